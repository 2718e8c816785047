/*
 * Opens a list dialog at once with an empty adapter and starts ListingsTask. The task requests the
 * station's programs for the next six hours and turns each into a start-time-and-title line, added
 * to the adapter when the task finishes. Errors and an empty answer also come back as a line of
 * text, so the finished task always leaves at least one row.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.reminders.BackgroundTask;
import app.reminders.TimeUtils;

import com.dalvelor.models.Program;
import com.dalvelor.models.Station;
import p6.LineupUtils;
import com.dalvelor.tvlistings.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A preview of the next hours of a station's listings (argument "DIALOG_STATION_OBJECT").
 */
public class StationListingsPreviewFragment extends DialogFragment {

    /**
     * Shared between onCreateDialog, which creates it empty, and ListingsTask.onPostExecute, which
     * fills it.
     */
    private ArrayAdapter<String> adapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Station station = (Station) getArguments().getSerializable("DIALOG_STATION_OBJECT");
        adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        // The task gets the application context, which it uses for the request and the string
        // lookups.
        new ListingsTask(requireActivity().getApplicationContext()).execute(station.getStationId());
        return new AlertDialog.Builder(requireActivity())
                .setTitle(station.getCallSign() + " - " + station.getStationFullName())
                .setAdapter(adapter, null)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    /**
     * An inner (non-static) class, so onPostExecute can reach the fragment's adapter.
     */
    private class ListingsTask extends BackgroundTask<String, List<String>> {
        private final Context context;

        ListingsTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<String> doInBackground(String... stationIds) {
            List<String> lines = new ArrayList<>();
            long now = TimeUtils.getCurrentTimeSeconds();
            Map<String, String> params = new HashMap<>();
            params.put("stationIds", stationIds[0]);
            params.put("startTime", String.valueOf(now));
            // 6 * 3600 = 21600 seconds, a window of six hours from now.
            params.put("endTime", String.valueOf(now + 6 * 3600));
            int[] resultCode = {0};
            JSONObject results = LineupUtils.requestJson(context, "programs", params, resultCode);
            if (results == null) {
                // LineupUtils.errorMessage maps the failure code to a string resource, shown as
                // the only line.
                lines.add(context.getString(LineupUtils.errorMessage(resultCode[0])));
                return lines;
            }
            try {
                JSONArray stations = results.getJSONArray("stations");
                for (int i = 0; i < stations.length(); i++) {
                    JSONArray programs = stations.getJSONObject(i).getJSONArray("programs");
                    for (int j = 0; j < programs.length(); j++) {
                        JSONObject p = programs.getJSONObject(j);
                        // A throwaway Program is built only to reuse its start-time formatting.
                        Program program = new Program();
                        program.setStartTime(p.getLong("startTimeUTC"));
                        lines.add(program.getFormattedStartTime() + "  " + p.optString("programTitle", ""));
                    }
                }
            } catch (JSONException e) {
                // Lines parsed before the exception are kept, and the error line is appended after
                // them.
                lines.add(context.getString(R.string.lineup_error_server));
                return lines;
            }
            if (lines.isEmpty()) {
                lines.add(context.getString(R.string.lineup_no_listings));
            }
            return lines;
        }

        @Override
        protected void onPostExecute(List<String> lines) {
            adapter.addAll(lines);
        }
    }
}
