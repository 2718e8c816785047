/*
 * Creates the SQLite schema for program listings, stations, per-station versions and reminders
 * when Android first creates the database file. onCreate builds six tables and three indexes in
 * one pass. onUpgrade only writes a log line and alters no table. The programreminder table copies
 * program and station columns, so a reminder row can be read without joins.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * A null cursor factory gives the platform's default cursors. The version passed here is
	 * compared with the stored one on open, which decides whether onCreate or onUpgrade runs.
	 */
	public DatabaseHelper(Context context, String dataBaseName, int dataBaseVersion) {
		super(context, dataBaseName, null, dataBaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {

        // programAutoId is an INTEGER PRIMARY KEY, so SQLite treats it as the rowid and assigns
        // one when an insert leaves it out. programId has no uniqueness rule, so it may repeat
        // across rows.
        database.execSQL("create table program(" +
				"programId text, " +
				"programTitle text, " +
				"programSubtitle text, " +
				"programAiringType text, " +
				"programCategory text, " +
				"programRating text, " +
				"startTimeUTC integer, " +
				"endTimeUTC integer, " +
				"seasonNumber integer, " +
				"episodeNumber integer, " +
				"tvObjectId text, " +
				"stationId text, " +
				"parentProgramId text, " +
				"programAutoId integer primary key )");

        database.execSQL("create table station(" +
				"stationId text primary key, " +
                "stationFilterNumber integer, " +
				"stationFullName text, " +
				"stationCallSign text, " +
                "stationNumber real, " +
				"stationIsHD integer default 0, " +
                "stationImgDir text, "+
                "stationImgName text, "+
                "stationPopular integer default 0, "+
                "stationSponsored integer default 0, "+
                "stationOrder integer default 0, "+
                "stationFavorite integer default 0, "+
                "stationLastModify integer, "+
				"stationActive integer default 1 )");

        database.execSQL("create table version(" +
                "stationId text primary key, " +
                "versionLastModify integer, " +
                "version integer )");

        // programAutoId is again the primary key, so a REPLACE with an existing programAutoId
        // overwrites that reminder instead of adding a second one.
        database.execSQL("create table programreminder(" +
				"programId text, " +
				"parentProgramId text, " +
				"stationId text, " +
				"programTitle text, " +
				"programSubtitle text, " +
				"startTimeUTC integer, " +
				"endTimeUTC integer, " +
				"seasonNumber integer, " +
				"episodeNumber integer, " +
				"programAiringType text, " +
				"programCategory text, " +
				"programRating text, " +
				"tvObjectId text, " +
				"stationCallSign text, " +
				"stationNumber real, " +
				"stationImgDir text, " +
				"stationImgName text, " +
				"showImgDir text, " +
				"showImgName text, " +
				"programAutoId integer primary key, " +
				"isAutoSet integer default 0, "+
				"programReminderBefore integer )");

		// The composite key allows one show reminder per show per station. lastUpdated starts at
		// 0, and ReminderDao's setters put it back to 0 on each change.
		database.execSQL("create table showreminder(" +
				"stationId text, " +
				"parentProgramId text, " +
				"tvObjectId text, " +
				"showTitle text, " +
				"showDes text, " +
				"showImgDir text, " +
				"showImgName text, " +
				"showReleaseYear integer, " +
				"autoSetReminder integer, " +
				"onlyNewEpisode integer, " +
				"includeWatchedEpisode integer, " +
				"showReminderBefore integer, "+
				"lastUpdated integer default 0, "+
				"primary key (tvObjectId,stationId))");

        // One row per season and episode of a show; watched stays 0 unless set.
        database.execSQL("create table showtracker(" +
				"tvObjectId text, " +
				"seasonNumber integer, " +
				"episodeNumber integer, " +
				"watched integer default 0, " +
				"primary key (tvObjectId,seasonNumber,episodeNumber)," +
				"FOREIGN KEY(tvObjectId) REFERENCES showreminder(tvObjectId))");

        database.execSQL("CREATE INDEX program_stationid_index ON program(stationId)");
        database.execSQL("CREATE INDEX program_endtime_index ON program(endTimeUTC)");
        database.execSQL("CREATE INDEX stationid_index ON station(stationId);");

        Log.w(DatabaseHelper.class.getName(), "Database Created!");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
	}
}
