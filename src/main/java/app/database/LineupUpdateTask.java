/*
 * Refreshes the stored listings of the active stations with a single programs request.
 * doInBackground reads the active stations through StationDao and asks LineupUtils.requestJson for
 * the window. It then rewrites each returned station's programs inside one ReminderDao
 * transaction, publishing a percentage after each station. The end of the window goes to
 * preferences only after the whole answer has parsed; any earlier exit returns its code instead.
 * storePrograms, which ProgramSyncTask also calls, does the per-station rewrite. onPostExecute
 * reports a non-zero code to MainActivity and passes it the start time on every result.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import app.reminders.BackgroundTask;

import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import p6.LineupUtils;

/**
 * Fetches the home list's programs of the active stations for the asked window ("currentTime" on,
 * "numberNextDays" days and "numberNextHours" hours), stores them, and has MainActivity show the
 * stations. Result codes as in HelpFragment: 0 done, 1 no network, 2 server error, 3 the server
 * answered 403.
 */
public class LineupUpdateTask extends BackgroundTask<Map<String, String>, Integer> {
    private final MainActivity activity;
    private final Context appContext;
    /**
     * Set in doInBackground and read again in onPostExecute, so it is a field rather than a local.
     */
    private long currentTime;

    /**
     * The context must be a MainActivity: the cast throws ClassCastException otherwise, and the
     * progress and result callbacks go to it.
     */
    private LineupUpdateTask(Context context) {
        activity = (MainActivity) context;
        // Database and network work use the application context, not the activity.
        appContext = context.getApplicationContext();
    }

    public static void startUpdate(Context context, Map<String, String> params) {
        new LineupUpdateTask(context).execute(params);
    }

    @Override
    protected Integer doInBackground(Map<String, String>... params) {
        // All three keys are required: Long.parseLong throws NumberFormatException on a missing
        // (null) or non-numeric value. Example: currentTime 1000, numberNextDays 1 and
        // numberNextHours 2 give endTime 1000 + 86400 + 7200 = 94600 seconds.
        currentTime = Long.parseLong(params[0].get("currentTime"));
        long endTime = currentTime + Long.parseLong(params[0].get("numberNextDays")) * 86400
                + Long.parseLong(params[0].get("numberNextHours")) * 3600;

        StationDao stationDao = new StationDao(appContext);
        stationDao.openDatabase();
        List<Station> stations = stationDao.getActiveStationsWithVersions();
        stationDao.closeDatabase();

        // No active station: nothing to fetch, MainActivity shows the empty list.
        if (stations.isEmpty()) {
            return 0;
        }

        StringBuilder stationIds = new StringBuilder();
        for (Station station : stations) {
            // Adds a comma only once the builder is non-empty, so stations 10, 20 and 30 give
            // "10,20,30" with no leading or trailing separator.
            stationIds.append(stationIds.length() > 0 ? "," : "").append(station.getStationId());
        }

        Map<String, String> request = new HashMap<>();
        request.put("stationIds", stationIds.toString());
        request.put("startTime", String.valueOf(currentTime));
        request.put("endTime", String.valueOf(endTime));

        // One-element array used as an out parameter: when requestJson returns null it has filled
        // in the failure code, which is returned unchanged.
        int[] resultCode = {0};
        JSONObject results = LineupUtils.requestJson(appContext, "programs", request, resultCode);
        if (results == null) {
            return resultCode[0];
        }

        ReminderDao reminderDao = new ReminderDao(appContext);
        reminderDao.openDatabase();
        // All stations are rewritten in one transaction; an exception before
        // setTransactionSuccessful leaves it unmarked as successful when endTransaction runs in
        // the finally block.
        reminderDao.beginTransaction();
        try {
            JSONArray stationArray = results.getJSONArray("stations");
            for (int i = 0; i < stationArray.length(); i++) {
                storePrograms(reminderDao, stationArray.getJSONObject(i), currentTime, endTime);
                // Share of stations stored so far, by integer division: with 3 stations it
                // publishes 33, 66 and 100.
                publishProgress((i + 1) * 100 / stationArray.length());
            }
            reminderDao.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed answer returns the server-error code. This includes a program missing
            // startTimeUTC, endTimeUTC or programAutoId, which programValues reads with getLong.
            // The finally block still ends the transaction and closes the database, and the
            // preferences below are not written.
            return 2;
        } finally {
            reminderDao.endTransaction();
            reminderDao.closeDatabase();
        }

        // The listings are stored up to the end of the asked window.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        boolean isLineupCustom = sharedPreferences.getBoolean("UTILS_IS_LINEUP_CUSTOM", false);
        // Reached only on full success; the custom-lineup flag picks which of two keys holds the
        // end of the stored window.
        sharedPreferences.edit()
                .putLong(isLineupCustom ? "UTILS_CUSTOM_MAX_UPDATED_TIME" : "UTILS_MAX_UPDATED_TIME", endTime)
                .apply();
        return 0;
    }

    /**
     * Replaces the station's stored programs that start in [startTime, endTime) with those of its
     * api/programs answer.
     */
    static void storePrograms(ReminderDao reminderDao, JSONObject stationObj, long startTime, long endTime) throws JSONException {
        // getString and getJSONArray throw JSONException when stationId or programs is absent, and
        // it propagates into the caller's transaction.
        String stationId = stationObj.getString("stationId");
        JSONArray programs = stationObj.getJSONArray("programs");
        // Old rows are deleted before the new ones are saved, so a second run over the same window
        // replaces the programs starting within it rather than adding copies.
        reminderDao.deleteProgramsInRange(stationId, startTime, endTime - 1);
        for (int j = 0; j < programs.length(); j++) {
            reminderDao.saveProgram(programValues(programs.getJSONObject(j), stationId));
        }
    }

    /** The stored row of a program of an api/programs answer, aired by the station. */
    static ContentValues programValues(JSONObject programObj, String stationId) throws JSONException {
        ContentValues values = new ContentValues();
        // optString and optInt turn missing text fields into "" and a missing season or episode
        // into 0; only the three getLong fields throw when absent or not numeric.
        values.put("programId", programObj.optString("programId"));
        values.put("programTitle", programObj.optString("programTitle"));
        values.put("programSubtitle", programObj.optString("programSubtitle"));
        values.put("programAiringType", programObj.optString("programAiringType"));
        values.put("programCategory", programObj.optString("programCategory"));
        values.put("programRating", programObj.optString("programRating"));
        values.put("startTimeUTC", programObj.getLong("startTimeUTC"));
        values.put("endTimeUTC", programObj.getLong("endTimeUTC"));
        values.put("seasonNumber", programObj.optInt("seasonNumber"));
        values.put("episodeNumber", programObj.optInt("episodeNumber"));
        values.put("tvObjectId", programObj.optString("tvObjectId"));
        // The station id comes from the enclosing station object, not from the program.
        values.put("stationId", stationId);
        values.put("parentProgramId", programObj.optString("parentProgramId"));
        values.put("programAutoId", programObj.getLong("programAutoId"));
        return values;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the percentage published in doInBackground, from 0 to 100.
        activity.updateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A result of 0, including the early return for no active stations, shows no error;
        // setTaskTime runs for every result.
        if (result != 0) {
            activity.showUpdateError(result);
        }
        activity.setTaskTime(currentTime);
    }
}
