package app.database;

import android.content.Context;

import app.reminders.BackgroundTask;
import app.reminders.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import p6.LineupUtils;

/**
 * Fetches one station's programs for the next days and replaces them in the program table. The
 * result is 0 on success, 1 no network, 2 server error, 3 the server answered 403.
 */
public class ProgramSyncTask extends BackgroundTask<Void, Integer> {
    /**
     * The syncs still running, by station id. A task leaves it before it signals completion.
     */
    private static final Map<String, ProgramSyncTask> running = new HashMap<>();

    private final Context appContext;
    private final String stationId;
    private final Map<String, String> params;
    private int resultCode = 0;

    private ProgramSyncTask(Context context, String stationId, Map<String, String> params) {
        this.appContext = context.getApplicationContext();
        this.stationId = stationId;
        this.params = params;
    }

    /**
     * Blocking. params: "numberNextDays" and "currentTime" (epoch seconds). A sync of the same
     * station that is already running is waited for instead of starting another.
     */
    public static int syncStation(Context context, String stationId, Map<String, String> params) {
        ProgramSyncTask task;
        boolean start = false;
        synchronized (running) {
            task = running.get(stationId);
            if (task == null) {
                task = new ProgramSyncTask(context, stationId, params);
                running.put(stationId, task);
                start = true;
            }
        }
        if (start) {
            task.executeSync();
        }
        return task.getResult();
    }

    /**
     * The sync of this station that is still running, or null.
     */
    public static BackgroundTask<Void, Integer> findRunning(Context context, String stationId) {
        synchronized (running) {
            return running.get(stationId);
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            resultCode = sync();
        } finally {
            synchronized (running) {
                running.remove(stationId);
            }
        }
        return resultCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
    }

    private int sync() {
        int numberNextDays = 7;
        long currentTime = TimeUtils.getTimeSeconds(0, 0, 0);
        try { numberNextDays = Integer.parseInt(params.get("numberNextDays")); } catch (Exception ex) { }
        try { currentTime = Long.parseLong(params.get("currentTime")); } catch (Exception ex) { }
        long startTime = currentTime;
        long endTime = TimeUtils.getTimeSecondsFrom(currentTime, numberNextDays, 0, 0);

        Map<String, String> request = new HashMap<>();
        request.put("stationIds", stationId);
        request.put("startTime", String.valueOf(startTime));
        request.put("endTime", String.valueOf(endTime));

        int[] code = {0};
        JSONObject results = LineupUtils.requestJson(appContext, "programs", request, code);
        if (results == null) {
            return code[0];
        }

        ReminderDao reminderDao = new ReminderDao(appContext);
        try {
            JSONArray stations = results.getJSONArray("stations");
            reminderDao.openDatabase();
            reminderDao.beginTransaction();
            try {
                for (int i = 0; i < stations.length(); i++) {
                    if (stationId.equals(stations.getJSONObject(i).optString("stationId"))) {
                        LineupUpdateTask.storePrograms(reminderDao, stations.getJSONObject(i), startTime, endTime);
                        // only the 7-day sync marks the channel as synced
                        reminderDao.updateVersion(stationId, stations.getJSONObject(i).optLong("version", 0));
                    }
                }
                reminderDao.setTransactionSuccessful();
            } finally {
                reminderDao.endTransaction();
                reminderDao.closeDatabase();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
        return 0;
    }
}
