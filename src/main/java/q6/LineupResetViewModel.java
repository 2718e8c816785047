/*
 * Reads the stored stations on a background task and publishes them through LiveData. loadStations
 * must run first, because it stores the context that reset() and LoadTask reuse. The task's one
 * Boolean picks the path: false only reads the stations, while true first clears the reminder
 * store and zeroes UTILS_CUSTOM_MAX_UPDATED_TIME.
 */
package q6;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.database.ReminderDao;
import app.database.StationDao;
import app.reminders.BackgroundTask;

import com.dalvelor.models.Station;

import java.util.List;

/**
 * Holds the custom lineup's channels for CLSettingsActivity. reset() is run after the lineup's
 * channels changed outside the editor: the stored listings are dropped so the home screen fetches
 * them again, and the channels are read anew.
 */
public class LineupResetViewModel extends ViewModel {

    private final MutableLiveData<List<Station>> stations = new MutableLiveData<>();
    private Context context;

    public LiveData<List<Station>> getStations() {
        return stations;
    }

    public void loadStations(Context context) {
        // The application context is kept instead of the activity, because a ViewModel outlives
        // activity recreations.
        this.context = context.getApplicationContext();
        new LoadTask().execute(false);
    }

    public void reset() {
        new LoadTask().execute(true);
    }

    private class LoadTask extends BackgroundTask<Boolean, List<Station>> {
        @Override
        protected List<Station> doInBackground(Boolean... reset) {
            if (reset[0]) {
                ReminderDao reminderDao = new ReminderDao(context);
                reminderDao.openDatabase();
                reminderDao.clearAll();
                reminderDao.closeDatabase();
                SharedPreferences.Editor editor = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).edit();
                // Zero is the value updateLineupState also stores when the custom lineup is
                // chosen, which marks that lineup's listings as due to be fetched again.
                editor.putLong("UTILS_CUSTOM_MAX_UPDATED_TIME", 0);
                editor.apply();
            }
            StationDao stationDao = new StationDao(context);
            stationDao.openDatabase();
            List<Station> list = stationDao.getAllStations();
            stationDao.closeDatabase();
            return list;
        }

        @Override
        protected void onPostExecute(List<Station> result) {
            stations.setValue(result);
        }
    }
}
