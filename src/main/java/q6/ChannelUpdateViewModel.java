package q6;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.database.StationDao;
import app.reminders.BackgroundTask;

import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.CLSettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import p6.LineupUtils;

/**
 * Updates the custom lineup's channels (name, logo, HD, popularity) with the server's current
 * data. The result is an error code: 0 done, 1 no network, 2 server error.
 */
public class ChannelUpdateViewModel extends ViewModel {

    private Context context;
    private MutableLiveData<Integer> result = new MutableLiveData<>();
    private boolean running = false;

    /**
     * Only keeps the application context for the update; it starts nothing.
     */
    public void setActivity(CLSettingsActivity activity) {
        this.context = activity.getApplicationContext();
    }

    /**
     * Starts an update unless one is running, and returns its result.
     */
    public LiveData<Integer> updateResult() {
        if (!running) {
            running = true;
            result = new MutableLiveData<>();
            new UpdateTask().execute();
        }
        return result;
    }

    /**
     * The result of the last update, without starting one.
     */
    public LiveData<Integer> lastResult() {
        return result;
    }

    private class UpdateTask extends BackgroundTask<Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            StationDao stationDao = new StationDao(context, true);
            stationDao.openDatabase();
            List<Station> stations = stationDao.getAllStations();
            stationDao.closeDatabase();

            // The server finds channels by call sign; the answer's entry with the same id is kept.
            List<Station> updated = new ArrayList<>();
            int[] resultCode = {0};
            for (Station station : stations) {
                Map<String, String> params = new HashMap<>();
                params.put("query", station.getCallSign());
                JSONObject results = LineupUtils.requestJson(context, "searchStations", params, resultCode);
                if (results == null) {
                    return resultCode[0] == 1 ? 1 : 2;
                }
                try {
                    for (Station found : LineupUtils.readStations(results.getJSONArray("stations"))) {
                        if (found.equals(station)) {
                            updated.add(found);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return 2;
                }
            }

            stationDao.openDatabase();
            stationDao.beginTransaction();
            try {
                stationDao.updateExistingStations(updated);
                stationDao.setTransactionSuccessful();
            } finally {
                stationDao.endTransaction();
                stationDao.closeDatabase();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer code) {
            running = false;
            result.setValue(code);
        }
    }
}
