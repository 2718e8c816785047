/*
 * Reads and writes the program, reminder, show-reminder, episode-tracker and version tables
 * through the connection shared by DatabaseHolder. The constructor only sets up the holder.
 * openDatabase must be called before any query or write, because every method uses the database
 * field it sets, and closeDatabase gives the connection back. Private helpers turn cursor rows
 * into Program, Reminder and ShowReminder objects. Removing a station's or a show's reminders
 * first reads the upcoming rows to cancel their alarms through ReminderScheduler, then deletes the
 * rows.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.tvguide.db.DbColumns;
import app.reminders.ReminderScheduler;
import app.reminders.TimeUtils;

import com.dalvelor.models.Episode;
import com.dalvelor.models.Program;
import com.dalvelor.models.Reminder;
import com.dalvelor.models.ShowReminder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReminderDao {
    private DatabaseHolder dbManager;
    private Context context;
    /**
     * Set by openDatabase and null before it, so any query made first throws NullPointerException.
     */
    private SQLiteDatabase database;
    /**
     * toProgram reads these columns by position, so their order here must match the indexes used
     * there.
     */
    private String[] programColumns = {
            "programId", "programTitle",
            "programSubtitle",
            "programAiringType",
            "programCategory",
            "programRating",
            "startTimeUTC", "endTimeUTC",
            "seasonNumber", "episodeNumber",
            "tvObjectId", "stationId",
            "parentProgramId",
            "programAutoId" };

    /**
     * After the first DAO in the process, initialize does nothing, so only the first Context given
     * decides which database file is used.
     */
    public ReminderDao(Context context) {
        this.context = context;

        DatabaseHolder.initialize(context);
        dbManager = DatabaseHolder.getInstance();
    }

    /**
     * Reads by index, not by name, so it is only correct for cursors projected with
     * programColumns: index 0 is programId and index 13 is programAutoId.
     */
    private Program toProgram(Cursor cursor) {
        Program program = new Program();

        // program
        program.setProgramId(cursor.getString(0));
        program.setProgramTitle(cursor.getString(1));
        program.setProgramSubtitle(cursor.getString(2));
        program.setProgramAiringType(cursor.getString(3));
        program.setProgramCategory(cursor.getString(4));
        program.setProgramRating(cursor.getString(5));
        program.setStartTime(cursor.getLong(6));
        program.setEndTime(cursor.getLong(7));
        program.setSeason(cursor.getInt(8));
        program.setEpisode(cursor.getInt(9));
        program.setTvObjectId(cursor.getString(10));
        program.setStationId(cursor.getString(11));
        program.setParentProgramId(cursor.getString(12));
        program.setProgramAutoId(cursor.getLong(13));

        return program;
    }

    /**
     * Finds each column by name, so any projection works as long as it contains every column read
     * here.
     */
    private Reminder toReminder(Cursor cursor) {
        Reminder reminder = new Reminder();

        reminder.setEndTime(cursor.getLong(cursor
                .getColumnIndex("endTimeUTC")));
        reminder.setEpisode(cursor.getInt(cursor
                .getColumnIndex("episodeNumber")));
        reminder.setCallSign(cursor.getString(cursor
                .getColumnIndex("stationCallSign")));
        reminder.setProgramAiringType(cursor.getString(cursor
                .getColumnIndex("programAiringType")));
        reminder.setProgramAutoId(cursor.getLong(cursor
                .getColumnIndex("programAutoId")));
        reminder.setProgramCategory(cursor.getString(cursor
                .getColumnIndex("programCategory")));
        reminder.setProgramId(cursor.getString(cursor
                .getColumnIndex("programId")));
        reminder.setParentProgramId(cursor.getString(cursor
                .getColumnIndex("parentProgramId")));
        reminder.setTvObjectId(cursor.getString(cursor
                .getColumnIndex("tvObjectId")));
        reminder.setProgramRating(cursor.getString(cursor
                .getColumnIndex("programRating")));
        reminder.setProgramSubtitle(cursor.getString(cursor
                .getColumnIndex("programSubtitle")));
        reminder.setProgramTitle(cursor.getString(cursor
                .getColumnIndex("programTitle")));
        reminder.setReminderBefore(cursor.getLong(cursor
                .getColumnIndex("programReminderBefore")));
        reminder.setSeason(cursor.getInt(cursor
                .getColumnIndex("seasonNumber")));
        reminder.setStartTime(cursor.getLong(cursor
                .getColumnIndex("startTimeUTC")));
        reminder.setStationId(cursor.getString(cursor
                .getColumnIndex("stationId")));
        reminder.setStationImgDir(cursor.getString(cursor
                .getColumnIndex("stationImgDir")));
        reminder.setStationImgName(cursor.getString(cursor
                .getColumnIndex("stationImgName")));
        reminder.setShowImgDir(cursor.getString(cursor
                .getColumnIndex("showImgDir")));
        reminder.setShowImgName(cursor.getString(cursor
                .getColumnIndex("showImgName")));
        reminder.setStationNumber(cursor.getDouble(cursor
                .getColumnIndex("stationNumber")));
        reminder.setIsAutoSet(cursor
                .getInt(cursor.getColumnIndex("isAutoSet")));

        return reminder;
    }

    /**
     * Maps the showreminder columns by name; the station number, image and call-sign fields stay
     * unset here.
     */
    private ShowReminder toShowReminder(Cursor cursor) {
        ShowReminder showReminder = new ShowReminder();

        showReminder.setStationId(cursor.getString(cursor
                .getColumnIndex("stationId")));
        showReminder.setParentProgramId(cursor.getString(cursor
                .getColumnIndex("parentProgramId")));
        showReminder.setTvObjectId(cursor.getString(cursor
                .getColumnIndex("tvObjectId")));
        showReminder.setShowTitle(cursor.getString(cursor
                .getColumnIndex("showTitle")));
        showReminder.setShowDes(cursor.getString(cursor
                .getColumnIndex("showDes")));
        showReminder.setShowImgDir(cursor.getString(cursor
                .getColumnIndex("showImgDir")));
        showReminder.setShowImgName(cursor.getString(cursor
                .getColumnIndex("showImgName")));
        showReminder.setReleaseYear(cursor.getInt(cursor
                .getColumnIndex("showReleaseYear")));
        showReminder.setReminderBefore(cursor.getLong(cursor
                .getColumnIndex("showReminderBefore")));
        showReminder.setAutoSetReminder(cursor.getInt(cursor
                .getColumnIndex("autoSetReminder")));
        showReminder.setOnlyNewEpisode(cursor.getInt(cursor
                .getColumnIndex("onlyNewEpisode")));
        showReminder.setIncludeWatchedEpisode(cursor.getInt(cursor
                .getColumnIndex("includeWatchedEpisode")));
        showReminder.setLastUpdated(cursor.getLong(cursor
                .getColumnIndex("lastUpdated")));

        return showReminder;
    }

    /**
     * Adds the station columns from the joined station table. Through the LEFT JOIN, a show whose
     * station has no row gets nulls in those columns.
     */
    private ShowReminder toShowReminderWithStation(Cursor cursor) {
        ShowReminder showReminder = toShowReminder(cursor);

        showReminder.setStationNumber(cursor.getDouble(cursor
                .getColumnIndex("stationNumber")));
        showReminder
                .setStationImgDir(cursor.getString(cursor
                        .getColumnIndex("stationImgDir")));
        showReminder
                .setStationImgName(cursor.getString(cursor
                        .getColumnIndex("stationImgName")));
        showReminder.setOnScreenCallSign(cursor.getString(cursor
                .getColumnIndex("stationCallSign")));

        return showReminder;
    }

    /**
     * Returns the count of removed rows, which is 0 or 1 given the (tvObjectId, stationId) key.
     * Alarms and programreminder rows are left untouched.
     */
    public int deleteShowReminder(String showId, String stationId) {
        String[] params = {showId, stationId};
        return database.delete("showreminder", "tvObjectId = ? AND stationId = ?",params);
    }

    /**
     * Removes every show reminder on the station; programreminder rows are not touched here.
     */
    public int deleteShowRemindersByStation(String stationId) {
        String[] params = {stationId};
        return database.delete("showreminder", "stationId = ?", params);
    }

    /**
     * The comparison is strict, so a reminder starting exactly at now is left out; results come
     * earliest first.
     */
    public List<Reminder> getUpcomingReminders(long now) {
        List<Reminder> reminders = new ArrayList<Reminder>();

        String[] selectionArgs = { Long.toString(now) };
        Cursor cursor = database.query("programreminder",
                DbColumns.programColumns,
                "startTimeUTC > ? ", selectionArgs,
                null, null, "startTimeUTC ASC");

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Reminder reminder = toReminder(cursor);
            reminders.add(reminder);
            cursor.moveToNext();
        }

        cursor.close();

        return reminders;
    }

    /**
     * Returns every reminder for one show on one station that starts strictly after startTime,
     * earliest first.
     */
    public List<Reminder> getRemindersAfter(long startTime, String showId,
                                            String stationId) {
        List<Reminder> reminders = new ArrayList<Reminder>();

        String[] selectionArgs = { Long.toString(startTime), showId, stationId };
        Cursor cursor = database.query("programreminder",
                DbColumns.programColumns,
                "startTimeUTC > ? and tvObjectId = ? and stationId = ?",
                selectionArgs, null, null, "startTimeUTC ASC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Reminder reminder = toReminder(cursor);
            reminders.add(reminder);
            cursor.moveToNext();
        }

        cursor.close();

        return reminders;
    }

    /**
     * deleteStationReminders uses this list to find the alarms to cancel before rows are deleted.
     */
    public List<Reminder> getRemindersByStationAfter(long now,
                                                     String stationId) {
        List<Reminder> reminders = new ArrayList<Reminder>();

        String[] selectionArgs = { Long.toString(now), stationId };
        Cursor cursor = database.query("programreminder",
                DbColumns.programColumns,
                "startTimeUTC > ? and stationId = ?", selectionArgs,
                null, null, "startTimeUTC ASC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Reminder reminder = toReminder(cursor);
            reminders.add(reminder);
            cursor.moveToNext();
        }

        cursor.close();

        return reminders;
    }

    /**
     * Returns past and future reminders alike, sorted by start time.
     */
    public List<Reminder> getAllReminders() {
        List<Reminder> reminders = new ArrayList<Reminder>();

        Cursor cursor = database.query("programreminder",
                DbColumns.programColumns, null, null, null, null,
                "startTimeUTC ASC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Reminder reminder = toReminder(cursor);
            reminders.add(reminder);
            cursor.moveToNext();
        }

        cursor.close();

        return reminders;
    }

    public List<ShowReminder> getAllShowReminders() {
        List<ShowReminder> showReminders = new ArrayList<ShowReminder>();

        Cursor cursor = database.query("showreminder",
                DbColumns.showColumns, null, null, null, null,
                "showTitle ASC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ShowReminder showReminder = toShowReminder(cursor);
            showReminders.add(showReminder);
            cursor.moveToNext();
        }

        cursor.close();

        return showReminders;
    }

    /**
     * The subquery keeps only episodes of shows that have a show reminder. Columns are read by
     * index as tvObjectId, season, episode and watched, so watchedColumns must list them in that
     * order.
     */
    public List<Episode> getAllEpisodes() {
        List<Episode> episodes = new ArrayList<Episode>();

        String where = "tvObjectId in (select tvObjectId from showreminder)";
        Cursor cursor = database.query("showtracker",
                DbColumns.watchedColumns, where, null, null, null,
                "seasonNumber ASC, episodeNumber ASC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Episode episode = new Episode();

            episode.setTvObjectId(cursor.getString(0));
            episode.setSeasonNumber(cursor.getInt(1));
            episode.setEpisodeNumber(cursor.getInt(2));
            // Only a stored 1 counts as watched; 0, other numbers and NULL all give false.
            episode.setWatched(cursor.getInt(3) == 1);
            episodes.add(episode);
            cursor.moveToNext();
        }

        cursor.close();

        return episodes;
    }

    /**
     * Same filter as getRemindersAfter, but only the earliest row is mapped; returns null when no
     * reminder starts after startTime.
     */
    public Reminder getNextReminder(long startTime, String showId,
                                    String stationId) {
        Reminder nextReminder = null;

        String[] selectionArgs = { Long.toString(startTime), showId, stationId };
        Cursor cursor = database.query("programreminder",
                DbColumns.programColumns,
                "startTimeUTC > ? and tvObjectId = ? and stationId = ?",
                selectionArgs, null, null, "startTimeUTC ASC");

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            nextReminder = toReminder(cursor);
        }

        cursor.close();

        return nextReminder;
    }

    /**
     * Matches only rows where autoSetReminder equals 0; a NULL value does not match.
     */
    public List<ShowReminder> getAutoOffShowReminders() {
        List<ShowReminder> autoOffReminders = new ArrayList<ShowReminder>();

        String where = "autoSetReminder = 0 ";
        Cursor cursor = database.query("showreminder",
                DbColumns.showColumns, where, null, null, null,
                "showTitle ASC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ShowReminder showReminder = toShowReminder(cursor);
            autoOffReminders.add(showReminder);
            cursor.moveToNext();
        }

        cursor.close();

        return autoOffReminders;
    }

    /**
     * Groups by programAutoId and filters groups with HAVING on alarmTime, so alarmTime must come
     * from programAlarmColumns. The limit is appended to the ORDER BY text: now=1000 and limit=5
     * give HAVING alarmTime > 1000 ORDER BY alarmTime ASC LIMIT 5.
     */
    public List<Reminder> getAlarmReminders(long now, int limit) {
        List<Reminder> reminders = new ArrayList<Reminder>();

        String currentTime = Long.toString(now);
        Cursor cursor = database.query("programreminder",
                DbColumns.programAlarmColumns, null, null,
                "programAutoId", "alarmTime > "
                        + currentTime, "alarmTime ASC LIMIT "
                        + limit);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Reminder reminder = toReminder(cursor);
            reminders.add(reminder);
            cursor.moveToNext();
        }

        cursor.close();

        return reminders;
    }

    /**
     * Filters on the show only. When the show has rows on several stations, the first row after
     * sorting by title is returned, and equal titles leave that choice open.
     */
    public ShowReminder getShowReminder(String showId) {
        ShowReminder showReminder = null;

        String where = "tvObjectId = ? ";
        String[] selectionArgs = { showId };
        Cursor cursor = database.query("showreminder",
                DbColumns.showColumns, where, selectionArgs, null, null,
                "showTitle ASC");

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            showReminder = toShowReminder(cursor);
        }

        cursor.close();

        return showReminder;
    }

    /**
     * filter becomes the SQL LIMIT. For example, endTime=1000 and filter=3 return the first three
     * programs on the station, by start, that end after 1000, including one still airing at 1000.
     */
    public List<Program> getPrograms(String stationId, long endTime, int filter) {
        List<Program> programs = new ArrayList<Program>();

        String endTimeUTC = Long.toString(endTime);
        String[] selectionArgs = { stationId, endTimeUTC };
        Cursor cursor = database.query("program", programColumns,
                "stationId = ? AND endTimeUTC > ?", selectionArgs, null, null,
                "startTimeUTC ASC", Integer.toString(filter));

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Program program = toProgram(cursor);
            programs.add(program);
            cursor.moveToNext();
        }

        cursor.close();

        return programs;
    }

    /**
     * Keeps programs that overlap the range, with both ends inclusive. For the range 100–200, a
     * program from 50 to 100 is kept and one from 201 to 300 is not.
     */
    public List<Program> getProgramsInRange(String stationId, long startTime, long endTime) {
        List<Program> programs = new ArrayList<Program>();

        String[] selectionArgs = { stationId, Long.toString(startTime), Long.toString(endTime) };
        Cursor cursor = database.query("program", programColumns,
                "stationId = ? AND endTimeUTC >= ? AND startTimeUTC <= ?", selectionArgs, null, null,
                "startTimeUTC ASC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Program program = toProgram(cursor);
            programs.add(program);
            cursor.moveToNext();
        }
        cursor.close();

        return programs;
    }

    /**
     * The LEFT JOIN keeps show reminders with no station row. In SQLite, NULLs sort first in ASC,
     * so those rows come first, followed by rows grouped by call sign, then station, then title.
     */
    public List<ShowReminder> getShowRemindersWithStation() {
        List<ShowReminder> reminders = new ArrayList<ShowReminder>();

        String query = "SELECT " + DbColumns.showSelectColumns
                + ", st.stationCallSign, st.stationNumber, st.stationImgDir, st.stationImgName"
                + " FROM showreminder s LEFT JOIN station st  ON s.stationId = st.stationId"
                + " ORDER BY st.stationCallSign ASC, s.stationId ASC, s.showTitle ASC";

        Cursor cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ShowReminder showReminder = toShowReminderWithStation(cursor);
            reminders.add(showReminder);
            cursor.moveToNext();
        }

        cursor.close();

        return reminders;
    }

    /**
     * Same join and ordering as getShowRemindersWithStation, limited to rows with autoSetReminder
     * = 1.
     */
    public List<ShowReminder> getAutoSetShowReminders() {
        List<ShowReminder> reminders = new ArrayList<ShowReminder>();

        String query = "SELECT " + DbColumns.showSelectColumns
                + ", st.stationCallSign, st.stationNumber, st.stationImgDir, st.stationImgName"
                + " FROM showreminder s LEFT JOIN station st  ON s.stationId = st.stationId"
                + " WHERE autoSetReminder = 1 "
                + " ORDER BY st.stationCallSign ASC, s.stationId ASC, s.showTitle ASC";

        Cursor cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ShowReminder showReminder = toShowReminderWithStation(cursor);
            reminders.add(showReminder);
            cursor.moveToNext();
        }

        cursor.close();

        return reminders;
    }

    /**
     * Keys join season and episode as text with a hyphen, so season 2 episode 5 becomes "2-5". A
     * value is true only when watched is 1.
     */
    public Map<String, Boolean> getWatchedEpisodes(String showId) {
        Map<String, Boolean> watchedEpisodes = new HashMap<String, Boolean>();

        String[] selectionArgs = { showId };
        Cursor cursor = database.query("showtracker",
                DbColumns.watchedColumns,
                "tvObjectId = ?", selectionArgs, null,
                null, "seasonNumber ASC, episodeNumber ASC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // getString on the integer columns gives their decimal text, which builds the key.
            String key = cursor
                    .getString(1)
                    + "-"
                    + cursor.getString(2);
            boolean value = cursor.getInt(3) == 1;

            watchedEpisodes.put(key, value);
            cursor.moveToNext();
        }

        cursor.close();

        return watchedEpisodes;
    }

    /**
     * Each call raises the holder's open count by one, so each call needs exactly one
     * closeDatabase.
     */
    public void openDatabase() {
        database = dbManager.open();
    }

    /**
     * The filter is on tvObjectId only, so every station's row for the show changes. Setting
     * lastUpdated to 0 marks those rows as changed. Returns the number of rows updated.
     */
    public int setAutoSetReminder(String showId, boolean autoSet) {
        ContentValues values = new ContentValues();
        values.put("autoSetReminder", autoSet ? 1 : 0);
        values.put("lastUpdated", 0);
        String[] selectionArgs = { showId };
        return database.update("showreminder", values,
                "tvObjectId = ?", selectionArgs);
    }

    /**
     * Like setAutoSetReminder: updates every station's row of the show and resets lastUpdated to
     * 0.
     */
    public int setIncludeWatchedEpisode(String showId, boolean includeWatched) {
        ContentValues values = new ContentValues();
        values.put("includeWatchedEpisode", includeWatched ? 1 : 0);
        values.put("lastUpdated", 0);
        String[] selectionArgs = { showId };
        return database.update("showreminder", values,
                "tvObjectId = ?", selectionArgs);
    }

    /**
     * Stores the flag as 1 or 0 for every station's row of the show and resets lastUpdated.
     */
    public int setOnlyNewEpisode(String showId, boolean onlyNew) {
        ContentValues values = new ContentValues();
        values.put("onlyNewEpisode", onlyNew ? 1 : 0);
        values.put("lastUpdated", 0);
        String[] selectionArgs = { showId };
        return database.update("showreminder", values,
                "tvObjectId = ?", selectionArgs);
    }

    /**
     * Targets one reminder by programAutoId; returns 0 when no such reminder exists.
     */
    public int setReminderParentProgramId(long programAutoId,
                                          String parentProgramId) {
        String[] selectionArgs = { String.valueOf(programAutoId) };
        ContentValues values = new ContentValues();
        values.put("parentProgramId", parentProgramId);
        return database.update("programreminder", values,
                "programAutoId = ?", selectionArgs);
    }

    /**
     * Applies the lead time to every station's row of the show and resets lastUpdated to 0.
     */
    public int setShowReminderBefore(String showId, long reminderBefore) {
        ContentValues values = new ContentValues();
        values.put("showReminderBefore", reminderBefore);
        values.put("lastUpdated", 0);
        String[] selectionArgs = { showId };
        return database.update("showreminder", values,
                "tvObjectId = ?", selectionArgs);
    }

    /**
     * The only setter here that stores a nonzero lastUpdated; it narrows the update to one show on
     * one station.
     */
    public int setShowLastUpdated(String showId, String stationId,
                                  long lastUpdated) {
        ContentValues values = new ContentValues();
        values.put("lastUpdated", lastUpdated);
        String[] selectionArgs = { showId, stationId };
        return database.update("showreminder", values,
                "tvObjectId = ? AND stationId = ?", selectionArgs);
    }

    /**
     * Updates an existing version row only, stamping versionLastModify with the current time in
     * seconds. It returns 0 and stores nothing when the station has no row.
     */
    public int updateVersion(String stationId, long version) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        values.put("versionLastModify", TimeUtils.getCurrentTimeSeconds());
        String[] selectionArgs = { stationId };
        return database.update("version", values,
                "stationId = ?", selectionArgs);
    }

    public void beginTransaction() {
        // A non-exclusive transaction lets readers keep going under write-ahead logging. Changes
        // are kept only if setTransactionSuccessful is called before endTransaction.
        database.beginTransactionNonExclusive();
    }

    /**
     * count(*) always yields exactly one row, so the cursor is read at index 0 without checking
     * for emptiness.
     */
    public boolean hasReminder(long programAutoId) {
        boolean hasRecord = false;
        String query = "select count(*) from programreminder where programAutoId = "
                + programAutoId;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        if (count > 0) {
            hasRecord = true;
        }

        return hasRecord;
    }

    public boolean hasShowReminder(String showId, String stationId) {
        boolean hasRecord = false;
        String query = "select * from showreminder where tvObjectId = ? AND stationId = ?";
        // String.valueOf turns a null id into the text "null", so a null argument matches only
        // rows holding that literal text.
        Cursor cursor = database.rawQuery(query,
                new String[] { String.valueOf(showId), String.valueOf(stationId) });
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            hasRecord = true;
        }

        cursor.close();

        return hasRecord;
    }

    public boolean hasShowReminderForShow(String showId) {
        boolean hasRecord = false;
        String query = "select * from showreminder where tvObjectId = ?";
        // Checks whether the show has a reminder on any station.
        Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(showId) });
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            hasRecord = true;
        }

        cursor.close();

        return hasRecord;
    }

    public void closeDatabase() {
        // Lowers the holder's open count; it pairs with openDatabase.
        dbManager.close();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * replace deletes any row with the same (tvObjectId, stationId) and inserts a new one. Since
     * lastUpdated is not among the values, it goes back to its default 0. No transaction is opened
     * here, and the method returns true whatever the outcome.
     */
    public boolean saveShowReminders(List<ShowReminder> reminders) {
        for (ShowReminder reminder : reminders) {
            ContentValues values = new ContentValues();
            values.put("parentProgramId",
                    reminder.getParentProgramId());
            values.put("tvObjectId",
                    reminder.getTvObjectId());
            values.put("stationId",
                    reminder.getStationId());
            values.put("showTitle",
                    reminder.getShowTitle());
            values.put("showDes", reminder.getShowDes());
            values.put("showImgDir",
                    reminder.getShowImgDir());
            values.put("showImgName",
                    reminder.getShowImgName());
            values.put("showReleaseYear",
                    reminder.getReleaseYear());
            values.put("autoSetReminder",
                    reminder.getAutoSetReminder());
            values.put("onlyNewEpisode",
                    reminder.getOnlyNewEpisode());
            values.put("includeWatchedEpisode",
                    reminder.getIncludeWatchedEpisode());
            values.put("showReminderBefore",
                    reminder.getReminderBefore());

            database.replace("showreminder", null, values);
        }

        return true;
    }

    /**
     * All rows go into one transaction and are committed together at the end. The return value is
     * 1 whatever the number of episodes.
     */
    public long saveEpisodes(List<Episode> episodes) {
        beginTransaction();

        for (Episode episode : episodes) {
            ContentValues values = new ContentValues();
            values.put("tvObjectId",
                    episode.getTvObjectId());
            values.put("seasonNumber",
                    episode.getSeasonNumber());
            values.put("episodeNumber",
                    episode.getEpisodeNumber());
            values.put("watched",
                    (episode.isWatched()) ? 1 : 0);

            // Keyed on show, season and episode, so saving the same episode again overwrites its
            // watched flag.
            database.replace("showtracker", null, values);
        }

        setTransactionSuccessful();
        endTransaction();

        return 1;
    }

    public long saveReminder(ContentValues values) {
        // replace returns the new row id, or -1 if the insert fails.
        return database.replace("programreminder", null, values);
    }

    public long saveShowReminder(ContentValues values) {
        return database.replace("showreminder", null, values);
    }

    /**
     * Writes one episode outside any transaction opened here, overwriting an existing row with the
     * same key.
     */
    public long saveEpisode(Episode episode) {
        ContentValues values = new ContentValues();
        values.put("tvObjectId",
                episode.getTvObjectId());
        values.put("seasonNumber",
                episode.getSeasonNumber());
        values.put("episodeNumber",
                episode.getEpisodeNumber());
        values.put("watched",
                (episode.isWatched()) ? 1 : 0);

        return database.replace("showtracker", null, values);
    }

    public long saveProgram(ContentValues values) {
        // A row whose programAutoId is already present replaces the old program row.
        return database.replace("program", null, values);
    }

    /**
     * Reminders are read before they are deleted, so their programAutoIds are still there for
     * cancelling alarms. Only reminders starting after now have alarms cancelled. The delete that
     * follows then removes all of the station's reminders, past ones included, and after that its
     * show reminders.
     */
    public void deleteStationReminders(String stationId, long now) {
        List<Reminder> reminders = getRemindersByStationAfter(now, stationId);
        ReminderScheduler scheduler = new ReminderScheduler(context);

        for (Reminder reminder : reminders) {
            long programAutoId = reminder.getProgramAutoId();
            scheduler.cancelAlarm(programAutoId);
        }

        Log.v("TVS", "deleted alarms: " + reminders.size());

        int deletedReminders = deleteRemindersByStation(stationId);

        Log.v("TVS", "deleted reminders: " + deletedReminders);

        int deletedShowReminders = deleteShowRemindersByStation(stationId);

        Log.v("TVS", "deleted ShowReminders: " + deletedShowReminders);
    }

    /**
     * Reads the show's reminders on the station first to cancel their alarms by programAutoId,
     * then deletes those rows.
     */
    public void deleteShowAlarms(String showId, String stationId, long now) {
        List<Reminder> reminders = getRemindersAfter(now, showId, stationId);
        ReminderScheduler scheduler = new ReminderScheduler(context);

        for (Reminder reminder : reminders) {
            long programAutoId = reminder.getProgramAutoId();
            scheduler.cancelAlarm(programAutoId);
        }

        // Removes all of the show's reminders on the station, including ones at or before now,
        // whose alarms were not cancelled above.
        int deletedReminders = deleteRemindersByShow(showId, stationId);

        Log.v("TVS", "deleted reminders: " + deletedReminders);
    }

    public int deleteExpiredReminders() {
        // The cutoff is whatever TimeUtils.getTimeSeconds(-1, 0, 0) returns, compared as seconds
        // with startTimeUTC. Reminders starting strictly before it are removed.
        String[] args = { String.valueOf(TimeUtils.getTimeSeconds(-1, 0, 0)) };

        return database.delete("programreminder",
                "startTimeUTC < ? ", args);
    }

    /**
     * Matches on start time alone, with both ends inclusive. A program that began before
     * startTimeUTC and is still running stays, unlike the overlap test in getProgramsInRange.
     */
    public int deleteProgramsInRange(String stationId, long startTimeUTC, long endTimeUTC) {
        String[] args = { stationId , String.valueOf(startTimeUTC), String.valueOf(endTimeUTC) };

        return database.delete("program",
                "stationId = ? AND startTimeUTC >= ? AND startTimeUTC <= ? ", args);
    }

    /**
     * Removes programs whose end is strictly before the cutoff; one ending exactly at it stays.
     */
    public int deleteProgramsEndedBefore(long tillTimeUTC) {
        String[] args = {String.valueOf(tillTimeUTC)};

        return database.delete("program",
                "endTimeUTC < ? ", args);
    }

    /**
     * Deletes only the row; cancelling its alarm is the caller's job.
     */
    public int deleteReminderByProgramAutoId(long programAutoId) {
        String[] params = { String.valueOf(programAutoId) };

        return database.delete("programreminder",
                "programAutoId = ?", params);
    }

    /**
     * Removes the show's reminders on one station, past and future, without cancelling alarms.
     */
    public int deleteRemindersByShow(String showId, String stationId) {
        String[] params = { showId, stationId };

        return database.delete("programreminder",
                "tvObjectId = ? and stationId = ?", params);
    }

    /**
     * Removes every reminder on the station without cancelling alarms; deleteStationReminders
     * cancels them first.
     */
    public int deleteRemindersByStation(String stationId) {
        String[] params = { stationId };

        return database.delete("programreminder",
                "stationId = ?", params);
    }

    /**
     * Empties the program table and resets every version row to 0, without a transaction. Any
     * exception is caught and reported as false, and a delete already done is not undone.
     */
    public boolean clearAll(){
        try {

            database.delete("program",null,null);
            ContentValues values = new ContentValues();
            values.put("version", 0);
            values.put("versionLastModify", 0);
            database.update("version", values, null, null);

            return true;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

}
