/*
 * Works through the followed shows with one programs request each, all on a single ReminderDao
 * connection that is opened at the start and closed in a finally block. A failed request or parse
 * skips only that show and records its code. The returned code is therefore that of the last
 * failing show, or 0 when none failed. Each program that passes the filters is passed with the
 * show and the DAO to ReminderScheduler.setProgramReminder. onPostExecute writes the last-update
 * preference only for 0, but reschedules alarms for every result.
 */
package app.database;

import android.content.Context;
import android.content.SharedPreferences;

import app.reminders.BackgroundTask;
import app.reminders.ReminderScheduler;
import app.reminders.TimeUtils;

import com.dalvelor.models.Program;
import com.dalvelor.models.ShowReminder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import p6.LineupUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the automatic reminders of the followed shows: the upcoming reminders of shows without
 * autoSetReminder are removed; for each show with autoSetReminder, its airings of the next 7 days
 * on its station are fetched, filtered by the show's settings (new episodes only, watched
 * episodes) and saved as auto-set reminders, those of a show whose settings changed (lastUpdated
 * 0) replacing its earlier ones; then the alarms are rescheduled and
 * UTILS_[CUSTOM_]LAST_UPDATE_REMINDER is written.
 */
public class ReminderSyncTask extends BackgroundTask<Void, Integer> {
    private final Context appContext;
    private final Map<String, String> params;

    private ReminderSyncTask(Context context, Map<String, String> params) {
        this.appContext = context.getApplicationContext();
        this.params = params;
    }

    /**
     * Starts the sync in the background. Extra request parameters may be given in params, or null.
     */
    public static void startSync(Context context, Map<String, String> params) {
        new ReminderSyncTask(context, params).execute();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int resultCode = 0;
        // One timestamp serves the whole run: it starts every request window, decides which
        // airings have already started and becomes each show's lastUpdated.
        long now = TimeUtils.getCurrentTimeSeconds();
        ReminderScheduler reminderScheduler = new ReminderScheduler(appContext);
        ReminderDao reminderDao = new ReminderDao(appContext);
        reminderDao.openDatabase();
        try {
            // Shows whose automatic reminders are off keep no upcoming reminder.
            for (ShowReminder showReminder : reminderDao.getAutoOffShowReminders()) {
                reminderDao.deleteShowAlarms(showReminder.getTvObjectId(), showReminder.getStationId(), now);
            }
            List<ShowReminder> showReminders = reminderDao.getAutoSetShowReminders();

            for (ShowReminder showReminder : showReminders) {
                Map<String, String> request = new HashMap<>();
                // Caller parameters are copied first, so the per-show keys below overwrite any of
                // the same name.
                if (params != null) request.putAll(params);
                request.put("stationIds", showReminder.getStationId());
                request.put("tvObjectId", showReminder.getTvObjectId());
                request.put("startTime", String.valueOf(now));
                // 7 * 24 * 3600 = 604800 seconds; the L suffix keeps the product in long
                // arithmetic.
                request.put("endTime", String.valueOf(now + 7 * 24 * 3600L));

                int[] code = {0};
                JSONObject results = LineupUtils.requestJson(appContext, "programs", request, code);
                // The show is skipped before its reminders are cleared or its lastUpdated is set,
                // so its existing reminders stay and a lastUpdated of 0 is still 0 on the next
                // run.
                if (results == null) {
                    resultCode = code[0];
                    continue;
                }
                // Changed settings (lastUpdated 0): the show's reminders are set anew.
                if (showReminder.getLastUpdated() == 0) {
                    reminderDao.deleteShowAlarms(showReminder.getTvObjectId(), showReminder.getStationId(), now);
                }

                try {
                    Map<String, Boolean> watchedEpisodes = reminderDao.getWatchedEpisodes(showReminder.getTvObjectId());
                    JSONArray stations = results.getJSONArray("stations");
                    for (int i = 0; i < stations.length(); i++) {
                        JSONArray programs = stations.getJSONObject(i).getJSONArray("programs");
                        for (int j = 0; j < programs.length(); j++) {
                            Program program = toProgram(programs.getJSONObject(j));

                            // Airings starting at or before now are skipped; a program without
                            // startTimeUTC reads as 0 through optLong and is skipped here as well.
                            if (program.getStartTime() <= now) continue;
                            // Substring test: any airing type containing "NEW" passes, and a
                            // missing type ("" from optString) never does.
                            if (showReminder.getOnlyNewEpisode() == 1 && !program.getProgramAiringType().contains("NEW")) continue;
                            // Watched episodes are keyed "season-episode", so season 2, episode 5
                            // looks up "2-5"; Boolean.TRUE.equals treats an absent key (null) as
                            // not watched.
                            if (showReminder.getIncludeWatchedEpisode() == 0
                                    && Boolean.TRUE.equals(watchedEpisodes.get(program.getSeason() + "-" + program.getEpisode()))) continue;
                            // Programs that already have a reminder under their programAutoId are
                            // skipped, so repeated runs do not add duplicates.
                            if (reminderDao.hasReminder(program.getProgramAutoId())) continue;

                            reminderScheduler.setProgramReminder(showReminder, program, reminderDao, false);
                        }
                    }
                    // Reached only when the whole answer parsed; after a JSONException, reminders
                    // set before it remain but lastUpdated is left unchanged.
                    reminderDao.setShowLastUpdated(showReminder.getTvObjectId(), showReminder.getStationId(), now);
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCode = 2;
                }
            }
        } finally {
            reminderDao.closeDatabase();
        }
        return resultCode;
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
        // Only a fully successful run records the update time, under the key chosen by the
        // custom-lineup flag.
        if (resultCode == 0) {
            SharedPreferences settings = appContext.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
            boolean isCustomLineup = settings.getBoolean("UTILS_IS_LINEUP_CUSTOM", false);
            settings.edit().putLong(isCustomLineup ? "UTILS_CUSTOM_LAST_UPDATE_REMINDER" : "UTILS_LAST_UPDATE_REMINDER",
                    TimeUtils.getCurrentTimeSeconds()).apply();
        }
        new ReminderScheduler(appContext).rescheduleReminders();
    }

    /**
     * Every field is read with an opt method, so a missing value becomes "" or 0 instead of
     * throwing, unlike programValues in LineupUpdateTask.
     */
    private static Program toProgram(JSONObject p) {
        return new Program(p.optString("programId"), p.optString("programTitle"), p.optString("programSubtitle"),
                p.optString("programAiringType"), p.optString("programCategory"), p.optString("programRating"),
                p.optInt("seasonNumber"), p.optInt("episodeNumber"), p.optLong("startTimeUTC"), p.optLong("endTimeUTC"),
                p.optString("tvObjectId"), p.optString("stationId"), p.optString("parentProgramId"),
                p.optLong("programAutoId"));
    }
}
