package p6;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.database.DatabaseHolder;

import com.dalvelor.models.Station;
import com.dalvelor.services.HttpClient;
import com.dalvelor.tvlistings.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lineup state and the listings-server calls shared by the custom lineup screens.
 */
public class LineupUtils {

    /**
     * Makes the custom (true) or the regular (false) lineup the one the app shows. Choosing the
     * custom lineup also marks it as holding data and has its listings fetched again (its channels
     * may have changed); the regular lineup's are fetched again when it is switched back to.
     * DatabaseHolder is released so the next DAO opens that lineup's database.
     */
    public static void updateLineupState(Context context, boolean isCustom) {
        SharedPreferences utilPrefs = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        boolean wasCustom = utilPrefs.getBoolean("UTILS_IS_LINEUP_CUSTOM", false);
        SharedPreferences.Editor editor = utilPrefs.edit();
        editor.putBoolean("UTILS_IS_LINEUP_CUSTOM", isCustom);
        if (isCustom) {
            editor.putBoolean("UTILS_IS_HAS_DATA_LINEUP_CUSTOM", true);
            editor.putLong("UTILS_CUSTOM_MAX_UPDATED_TIME", 0);
        } else if (wasCustom) {
            editor.putLong("UTILS_MAX_UPDATED_TIME", 0);
        }
        editor.commit();
        DatabaseHolder.release();
    }

    /**
     * Asks the listings server. Returns null on failure with resultCode[0] set: 1 no network,
     * 2 server or parse error, 3 the server answered 403.
     */
    public static JSONObject requestJson(Context context, String path, Map<String, String> params, int[] resultCode) {
        String jsonStr = new HttpClient().request(context.getString(R.string.GUIDE_API_URL) + path, 1, params);
        Log.d("Response: ", "> " + jsonStr);
        if (null == jsonStr || "false".equalsIgnoreCase(jsonStr)) {
            resultCode[0] = (null == jsonStr && !HttpClient.isNetworkConnected(context.getApplicationContext())) ? 1 : 2;
            return null;
        }
        try {
            JSONObject results = new JSONObject(jsonStr);
            if (!results.getBoolean("success")) {
                resultCode[0] = (!results.isNull("code") && results.getInt("code") == 403) ? 3 : 2;
                return null;
            }
            return results;
        } catch (JSONException e) {
            e.printStackTrace();
            resultCode[0] = 2;
            return null;
        }
    }

    /** The text telling of a requestJson failure (resultCode). */
    public static int errorMessage(int resultCode) {
        return resultCode == 1 ? R.string.lineup_error_network
                : resultCode == 3 ? R.string.lineup_error_forbidden : R.string.lineup_error_server;
    }

    /**
     * Tells the user why a server call failed (requestJson's resultCode) and offers to retry.
     */
    public static void handleResult(Context context, int resultCode, final Runnable retry) {
        new AlertDialog.Builder(context)
                .setMessage(errorMessage(resultCode))
                .setPositiveButton(R.string.lineup_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retry.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Parses the stations of an api/stations (or api/searchStations) answer. */
    public static List<Station> readStations(JSONArray array) throws JSONException {
        List<Station> stations = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject s = array.getJSONObject(i);
            Station station = new Station(s.getString("stationId"), s.optInt("filterNumber"), s.optString("stationFullName"),
                    s.optString("callSign"), s.optDouble("stationNumber", 0), s.optInt("stationIsHD"),
                    s.optString("stationImgDir"), s.optString("stationImgName"), s.optInt("stationPopular"),
                    s.optInt("stationSponsored"), s.optInt("stationOrder"), 0, s.optInt("stationFavorite"),
                    s.optInt("stationActive", 1));
            station.setVersion(s.optLong("version"));
            stations.add(station);
        }
        return stations;
    }
}
