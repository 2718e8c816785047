/*
 * Keeps a station table and its companion version table in an SQLite database in step with
 * incoming station lists, and reads stations back in a sort order chosen from a preference. Every
 * method works through the shared database field, so openDatabase must run first, and batch writes
 * can be wrapped in beginTransaction, setTransactionSuccessful and endTransaction. New stations
 * are inserted together with a version row at 0. Updates rewrite server-side fields but leave
 * favorite, order and active alone, and updateStations then deletes any station it did not touch
 * along with its version row. Reads map cursor rows by column position, and the class also prunes
 * reminder tables and looks up program start and end times.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.reminders.TimeUtils;

import com.dalvelor.models.Station;

import java.util.ArrayList;
import java.util.List;

public class StationDao {

	/**
	 * Comes from DatabaseHolder.getInstance() after initialize; openDatabase and closeDatabase
	 * both go through it.
	 */
	private DatabaseHolder dbManager ;
	/**
	 * Null until openDatabase assigns it; every query and write below dereferences it without a
	 * check.
	 */
	private SQLiteDatabase database ;

	/**
	 * The order is a contract: readStation reads these columns by index 0 to 13, so inserting or
	 * reordering a name here shifts every field.
	 */
	private String[] stationColumns = { "stationId",
			"stationFilterNumber",
			"stationFullName",
			"stationCallSign",
			"stationNumber",
			"stationIsHD",
			"stationImgDir",
			"stationImgName",
			"stationPopular",
			"stationSponsored",
			"stationOrder",
			"stationFavorite",
			"stationLastModify",
			"stationActive" } ;

	/**
	 * The same fourteen columns under the s alias for the join queries, in the same order so that
	 * v.version and v.versionLastModify land at indexes 14 and 15.
	 */
	private String qualifiedStationColumns = "s.stationId,s.stationFilterNumber,s.stationFullName,s.stationCallSign,s.stationNumber,s.stationIsHD,s.stationImgDir,s.stationImgName,s.stationPopular,s.stationSponsored,s.stationOrder,s.stationFavorite,s.stationLastModify,s.stationActive" ;
	
	/**
	 * Default ORDER BY for single-table queries; the first constructor may replace it, and the
	 * second constructor always keeps it.
	 */
	private String sortOrder = "stationOrder ASC ";

	/**
	 * Alias-qualified twin of sortOrder for the station/version join; any change to one must be
	 * mirrored in the other.
	 */
	private String qualifiedSortOrder = "s.stationOrder ASC ";
	
	/**
	 * Reads pref_primary_sorting from UTILS_PREFERENCE (default "stationOrder") and picks a
	 * matching pair of clauses; an unrecognised value leaves the field defaults. For example
	 * "stationPopular" sorts by popularity descending, then favorites first, then by station
	 * number.
	 */
	public StationDao(Context context) {
		DatabaseHolder.initialize(context);
		this.dbManager = DatabaseHolder.getInstance();
		SharedPreferences sp = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
		String pref_primary_sorting = sp.getString("pref_primary_sorting", "stationOrder");		
		if ("stationNumber".equals(pref_primary_sorting)) {
			sortOrder = "stationNumber ASC ";
			qualifiedSortOrder = "s.stationNumber ASC ";
		} else if ("stationCallSign".equals(pref_primary_sorting)) {
			sortOrder = "stationCallSign ASC, stationOrder ASC, stationFavorite DESC, stationNumber ASC ";
			qualifiedSortOrder = "s.stationCallSign ASC, s.stationOrder ASC, s.stationFavorite DESC, s.stationNumber ASC ";				
		} else if ("stationPopular".equals(pref_primary_sorting)) {
			sortOrder = "stationPopular DESC, stationFavorite DESC, stationNumber ASC ";
			qualifiedSortOrder = "s.stationPopular DESC, s.stationFavorite DESC, s.stationNumber ASC ";
		} else if ("stationFavorite".equals(pref_primary_sorting)) {
			sortOrder = "stationFavorite DESC, stationOrder ASC, stationNumber ASC, stationPopular DESC ";	
			qualifiedSortOrder = "s.stationFavorite DESC, s.stationOrder ASC, s.stationNumber ASC, s.stationPopular DESC ";	
		} else if ("stationOrder".equals(pref_primary_sorting)) {
			sortOrder = "stationOrder ASC, stationFavorite DESC, stationNumber ASC, stationPopular DESC ";
			qualifiedSortOrder = "s.stationOrder ASC, s.stationFavorite DESC, s.stationNumber ASC, s.stationPopular DESC ";
		}
		
	}
	
	/**
	 * The boolean is never read; this constructor only skips the preference lookup, so queries use
	 * the plain stationOrder ASC defaults.
	 */
	public StationDao(Context context, boolean dummy) {
		DatabaseHolder.initialize(context);
		this.dbManager = DatabaseHolder.getInstance();
	}
	
	/**
	 * Precondition: the cursor is on a row whose first fourteen columns follow stationColumns. The
	 * station number is read as a double, so a value such as 5.1 keeps its fraction.
	 */
	private Station readStation(Cursor cursor) {
		Station station = new Station();
		station.setStationId(cursor.getString(0));
		station.setFilterNumber(cursor.getInt(1));
		station.setStationFullName(cursor.getString(2));
		station.setCallSign(cursor.getString(3));
		station.setStationNumber(cursor.getDouble(4));
		station.setStationIsHD(cursor.getInt(5));
		station.setStationImgDir(cursor.getString(6));
		station.setStationImgName(cursor.getString(7));
		station.setStationPopular(cursor.getInt(8));
		station.setStationSponsored(cursor.getInt(9));
		station.setStationOrder(cursor.getInt(10));
		station.setStationFavorite(cursor.getInt(11));
		station.setStationLastModify(cursor.getLong(12));
		station.setStationActive(cursor.getInt(13));
		return station;
	}

	/**
	 * Needs the two extra columns at 14 and 15 that only the join queries select; calling it on a
	 * plain station cursor fails.
	 */
	private Station readStationWithVersion(Cursor cursor) {
		Station station = readStation(cursor);
		station.setVersion(cursor.getLong(14));
		station.setVersionLastModify(cursor.getLong(15));
		return station;
	}

	/**
	 * Must precede any other method, and the returned handle is cached for their use.
	 */
	public void openDatabase() {
		database = this.dbManager.open();	  
	}	

	/**
	 * Deletes shows that are no longer in the showreminder table and program reminders
	 * that started before the cutoff time.
	 */
	public boolean deleteExpiredReminders() {
		
		boolean success = true ;
		try {
			// Only trims showtracker to rows still referenced by showreminder; showreminder itself
			// is not touched here.
			database.delete("showtracker",
					"tvObjectId not in (select tvObjectId from showreminder)", null) ;
			String whereClause = "startTimeUTC < ? " ;
			// The cutoff in seconds comes from TimeUtils and is passed as a bind string; program
			// reminders whose startTimeUTC is below it are deleted.
			String cutoffSeconds = String.valueOf(TimeUtils.getTimeSeconds(-1, 0, 0));
			String[] whereArgs = new String[] { cutoffSeconds } ;

			database.delete("programreminder",
					whereClause, whereArgs) ;

		} catch (Exception e) {
			success = false ;
		}
		
		return success ;
	}
	
	/**
	 * Upserts each station, then deletes every station row whose stationLastModify is older than
	 * timeNow - 10. For example, with timeNow = 1000 every touched row is stamped 1000, and rows
	 * below 990 are removed, so a station missing from the list disappears. An empty list
	 * therefore removes all stations stamped more than ten seconds ago. The method always returns
	 * true, and exceptions propagate to the caller.
	 */
	public boolean updateStations(List<Station> stations) {

		long timeNow = TimeUtils.getCurrentTimeSeconds();	
		
		for (Station station : stations) {
			
			// if this station is already in the DB, update everything other than the user-selected items (favorite & order & active)
			if (stationExists(station.getStationId())) {				
				// Update path: favorite, order, active and sponsored are left as the user or an
				// earlier insert set them.
				ContentValues stationValues = new ContentValues();
				
				stationValues.put("stationNumber",station.getStationNumber());
				stationValues.put("stationFilterNumber", station.getFilterNumber());
				stationValues.put("stationFullName",station.getStationFullName());
				stationValues.put("stationCallSign",station.getCallSign());
				stationValues.put("stationIsHD", station.getStationIsHD());
				stationValues.put("stationImgDir",station.getStationImgDir());
				stationValues.put("stationImgName",station.getStationImgName());
				stationValues.put("stationPopular", station.getStationPopular());
				// Note that sponsored isn't being updated
				stationValues.put("stationLastModify",timeNow);
								
				// The fresh stationLastModify written here is what saves this row from the delete
				// pass below.
				updateStationRow(station.getStationId(), stationValues) ;
			} else {
				// if this station is not already there, then insert it			
				ContentValues stationValues = new ContentValues();

				stationValues.put("stationNumber",station.getStationNumber());
				stationValues.put("stationFilterNumber", station.getFilterNumber());
				stationValues.put("stationFullName",station.getStationFullName());
				stationValues.put("stationCallSign",station.getCallSign());
				stationValues.put("stationIsHD", station.getStationIsHD());
				stationValues.put("stationImgDir",station.getStationImgDir());
				stationValues.put("stationImgName",station.getStationImgName());
				stationValues.put("stationPopular", station.getStationPopular());
				stationValues.put("stationFavorite", station.getStationFavorite());
				stationValues.put("stationOrder", station.getStationOrder());
				stationValues.put("stationActive",station.getStationActive());
				stationValues.put("stationLastModify",timeNow);
				stationValues.put("stationId",station.getStationId());
				// Insert path writes the user fields from the incoming station and pairs each
				// station with a version row at 0.
				insertStation(stationValues);
				insertVersion(station.getStationId(),0);
			}
		}

		// Remove stations that were not touched by this update, with a 10 second margin
		long rowsDeleted = database.delete("station",
				"stationLastModify < ?",
				new String[] { String.valueOf(timeNow-10) }) ;		
		
		Log.v("Update Station","Station deleted: " +  String.valueOf(rowsDeleted));

		// Removes version rows orphaned by the delete above or by any earlier station removal.
		rowsDeleted = database.delete("version",
				"stationId not in (select stationId from station)",null) ;

		Log.v("Update Station","Station Version deleted: " +  String.valueOf(rowsDeleted));


		return true ;
	}

	/**
	 * Refreshes descriptive fields of stations that already exist; unknown IDs are skipped,
	 * nothing is inserted or deleted, and number, call sign and user choices stay untouched.
	 */
	public boolean updateExistingStations(List<Station> stations) {
		
		long timeNow = TimeUtils.getCurrentTimeSeconds();	
		
		for (Station station : stations) {
			
			// if this station is already in the DB, update everything other than station id, number, call sign and the user-selected items (favorite & order & active)
			if (stationExists(station.getStationId())) {				
				ContentValues stationValues = new ContentValues();
				
				stationValues.put("stationFilterNumber", station.getFilterNumber());
				stationValues.put("stationFullName",station.getStationFullName());
				stationValues.put("stationIsHD", station.getStationIsHD());
				stationValues.put("stationImgDir",station.getStationImgDir());
				stationValues.put("stationImgName",station.getStationImgName());
				stationValues.put("stationPopular", station.getStationPopular());
				// Note that sponsored isn't being updated

				stationValues.put("stationLastModify",timeNow);
								
				updateStationRow(station.getStationId(), stationValues) ;
			}
		}
		
		return true ;
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has this stationId.
	 */
	public long updateStationRow(String stationId, ContentValues stationValues) {
		return database.update("station", stationValues, 
				"stationId = ?", new String[] { stationId }) ;
	}

	/**
	 * Must be paired with endTransaction; the writes commit only if setTransactionSuccessful was
	 * called in between, otherwise they roll back.
	 */
	public void beginTransaction() {
		database.beginTransactionNonExclusive() ;
	}
	
	public boolean stationExists(String stationId) {
		
		String[] tableColumns = { "stationId" } ;
		String whereClause = "stationId = ?" ;
		String[] whereArgs = new String[] { stationId } ;

		// Fetching only the id column is enough; moveToFirst is true exactly when at least one row
		// matches.
		Cursor cursor = database.query("station", tableColumns, whereClause, whereArgs, null, null, null) ;
		boolean stationExists = cursor.moveToFirst() ;
		cursor.close() ;
		
		return stationExists ;
	}
	
	/**
	 * Empties station, program, version and programreminder, but leaves showreminder and
	 * showtracker; a failure part-way returns false with earlier deletes kept unless the caller's
	 * transaction rolls back.
	 */
	public boolean clearAll() {
		boolean success = true ;
		try {
			database.delete("station", null, null) ;
			database.delete("program", null, null) ;
			database.delete("version", null, null) ;
			database.delete("programreminder", null, null) ;
		} catch (Exception e) {
			success = false ;
		}
		
		return success ;
	}
	
	/**
	 * The order matters: showreminder is trimmed first so the showtracker prune sees the reduced
	 * set of tvObjectIds.
	 */
	public boolean removeOrphanReminders() {
		boolean success = true ;
		try {
			// get rid of any shows in the showreminder table with station id's that no longer exist in the database
			database.delete("showreminder",
					"stationId not in (select stationId from station)",null) ;
			
			// get rid of any shows in the showtracker table that no longer have reminders
			database.delete("showtracker",
					"tvObjectId not in (select tvObjectId from showreminder)",null) ;
		} catch (Exception e) {
			success = false ;
		}
		
		return success ;
	}
	
	public void closeDatabase() {
		this.dbManager.close() ;
	}

	/**
	 * Ends the current transaction, committing only when setTransactionSuccessful was called since
	 * beginTransaction.
	 */
	public void endTransaction() {
		database.endTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public int countActiveStations() {
		// count(*) always yields one row, so moveToFirst succeeds and an empty table gives 0.
		Cursor cursor = database.rawQuery("select count(*) from station WHERE stationActive = 1", null) ;
		cursor.moveToFirst(); 
		int count = cursor.getInt(0);
		cursor.close();
		
		return count ;
	}

	public int countStations() {
		Cursor cursor = database.rawQuery("select count(*) from station", null);
		cursor.moveToFirst(); 
		int count = cursor.getInt(0);
		cursor.close();
		
		return count ;
	}
	
	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert; callers in this class ignore
	 * the result.
	 */
	public long insertStation(ContentValues values) {		
		return database.insert("station", null, values) ;
	}
	
	/**
	 * Every station insert here is followed by a version row starting at 0, which keeps the inner
	 * joins below from dropping the station.
	 */
	public long insertVersion(String stationId, long version) {
		ContentValues versionValues = new ContentValues() ;
		
		versionValues.put("stationId", stationId);
		versionValues.put("version", version);
		// versionLastModify starts at 0, the same value getVersionLastModify returns when no
		// version row exists.
		versionValues.put("versionLastModify", 0);	
		
		return database.insert("version", null, versionValues) ;
	}
	
	/**
	 * Removes the version row too, but returns and logs only the count of deleted station rows.
	 */
	public int deleteStation(String stationId) {
		int rows = database.delete("station", "stationId = ?", new String[] { stationId }) ;
		int rowsDeleted = database.delete("version", "stationId = ?", new String[] { stationId }) ;
		Log.v("TVS","deleteStation: " + rows);
		Log.v("TVS","deleteVersion: " + rowsDeleted);
		return rows ;
	}

	public List<Station> getActiveStations() {
		List<Station> stations = new ArrayList<Station>();
		String whereClause = "stationActive = 1" ;

		Cursor stationCursor = database.query("station",
				stationColumns, whereClause, null, null, null, sortOrder) ;
		// On an empty result isAfterLast is true at once, so the loop is skipped and an empty list
		// is returned.
		stationCursor.moveToFirst() ;
		while (!stationCursor.isAfterLast()) {
			Station station = readStation(stationCursor) ;
			stations.add(station);
			stationCursor.moveToNext();
		}
		stationCursor.close();
		return stations ;
	}

	public List<Station> getAllStations() {
		List<Station> stations = new ArrayList<Station>();

		Cursor stationCursor = database.query("station",
				stationColumns, null, null, null, null, sortOrder) ;
		stationCursor.moveToFirst() ;
		while (!stationCursor.isAfterLast()) {
			Station station = readStation(stationCursor) ;
			stations.add(station);
			stationCursor.moveToNext();
		}
		stationCursor.close();
		return stations ;
	}

	/**
	 * The inner join drops any active station that lacks a version row.
	 */
	public List<Station> getActiveStationsWithVersions() {
		List<Station> stations = new ArrayList<Station>();
		
		String sql = "SELECT " + qualifiedStationColumns +
				", v.version, v.versionLastModify FROM station s INNER JOIN version v  ON s.stationId = v.stationId WHERE s.stationActive = 1  ORDER BY " +
				qualifiedSortOrder;

		// No placeholders in this SQL, so the bind array is empty.
		Cursor cursor = database.rawQuery(sql,new String[]{}) ;
		Log.v("StationDAO",sql);

		cursor.moveToFirst() ;
		while (!cursor.isAfterLast()) {
			Station station = readStationWithVersion(cursor) ;
			stations.add(station);
			cursor.moveToNext();
		}		
		cursor.close();
		return stations;
	}
	
	/**
	 * Returns up to two programs on the station that start before startTimeUTC, newest first, as
	 * {start, end} pairs, with {0, 0} for each missing one. For example, programs starting at 100,
	 * 200 and 300 with startTimeUTC = 300 give row 0 the program at 200 and row 1 the program at
	 * 100.
	 */
	public long[][] getAdjacentProgramTimes(String stationId, long startTimeUTC) {
		long[][] programTimes = new long[2][2];

		String whereClause = "stationId = ? AND startTimeUTC < ?" ;
		String[] whereArgs = new String[] { stationId, String.valueOf(startTimeUTC) } ;
		String[] tableColumns = new String[2];
		tableColumns[0] = "startTimeUTC";
		tableColumns[1] = "endTimeUTC";

		Cursor programCursor = database.query("program",
				tableColumns, whereClause, whereArgs, null, null, "startTimeUTC DESC", "2") ;

		programCursor.moveToFirst() ;
		if (!programCursor.isAfterLast()) {
			programTimes[0][0] = programCursor.getLong(0);
			programTimes[0][1] = programCursor.getLong(1);
		} else {
			programTimes[0][0] = 0;
			programTimes[0][1] = 0;			
		}
		// Moving past the only row, or on an empty cursor, leaves isAfterLast true, which fills
		// the second slot with zeros.
		programCursor.moveToNext();
		if (!programCursor.isAfterLast()) {
			programTimes[1][0] = programCursor.getLong(0);
			programTimes[1][1] = programCursor.getLong(1);
		} else {
			programTimes[1][0] = 0;
			programTimes[1][1] = 0;			
		}
		programCursor.close();

		return programTimes;
	}

	/**
	 * Finds the latest program that starts before endTimeUTC and also ends no later than it, or 0
	 * if none. For example, with programs [100, 200] and [200, 300] and endTimeUTC = 250, the
	 * second ends after 250 and is excluded, so 100 is returned.
	 */
	public long getLastProgramStartBefore(String stationId, long endTimeUTC) {
		String whereClause = "stationId = ? AND startTimeUTC < ? AND endTimeUTC <= ?";

		String[] whereArgs = new String[] { stationId, String.valueOf(endTimeUTC), String.valueOf(endTimeUTC)};

		String[] tableColumns = new String[1];

		tableColumns[0] = "startTimeUTC";

		Cursor programCursor = database.query("program", tableColumns, whereClause, whereArgs, null, null, "startTimeUTC DESC", "1") ;

		programCursor.moveToFirst() ;
		long startTimeUTC = 0 ;
		if (!programCursor.isAfterLast()) {
			startTimeUTC = programCursor.getLong(0);
		} 
		programCursor.close();
		
		return startTimeUTC ;			
	}

	/**
	 * When the id is not found this returns a blank new Station rather than null, unlike
	 * getStationWithVersion.
	 */
	public Station getStation(String stationId) {
		Station station = new Station() ; 
		
		String whereClause = "stationId = ?" ;
		Cursor stationCursor = database.query("station",
				stationColumns, whereClause, new String[] { stationId }, null, null, null) ;
		
		stationCursor.moveToFirst() ;
		if (!stationCursor.isAfterLast()) {
			station = readStation(stationCursor) ;
		}
		stationCursor.close();
		
		return station ;
	}

	/**
	 * Returns null when the station is absent or has no version row, because of the inner join.
	 */
	public Station getStationWithVersion(String stationId) {
		Station station;

		String sql = "SELECT " + qualifiedStationColumns +
				", v.version, v.versionLastModify FROM station s INNER JOIN version v  ON s.stationId = v.stationId WHERE s.stationId = ?";

		Cursor cursor = database.rawQuery(sql,new String[]{stationId}) ;
		Log.v("StationDAO",sql);
		cursor.moveToFirst() ;
		if (!cursor.isAfterLast()) {
			station = readStationWithVersion(cursor) ;
		} else {
			station = null;
		}
		cursor.close();
		return station;
	}

	/**
	 * Returns 0 when the station has no version row.
	 */
	public long getVersionLastModify(String stationId) {

		String[] tableColumns = { "versionLastModify" } ;
		String whereClause = "stationId = ?" ;
		Cursor cursor = database.query("version", tableColumns, whereClause, new String[] { stationId }, null, null, null) ;
		cursor.moveToFirst() ;
		long lastModify = 0 ;
		if (!cursor.isAfterLast()) {
			lastModify = cursor.getLong(0) ;
		}
		
		cursor.close(); 		

		return lastModify ;
	}

	/**
	 * Inserts without an existence check, and each insert's result is ignored. Favorite is not
	 * put, so that column takes whatever value the table supplies by default. Every station gets a
	 * version row at 0, and the method always returns true.
	 */
	public boolean insertStations(List<Station> stations) {

		// set the last modify time to the current time in seconds
		long timeNow = TimeUtils.getCurrentTimeSeconds() ;
		
		for (Station station : stations) {
			// insert the stations and versions into the DB
			ContentValues stationValues = new ContentValues() ;
			stationValues.put("stationNumber",station.getStationNumber());
			stationValues.put("stationFilterNumber", station.getFilterNumber());
			stationValues.put("stationFullName",station.getStationFullName());
			stationValues.put("stationCallSign",station.getCallSign());
			stationValues.put("stationIsHD", station.getStationIsHD());
			stationValues.put("stationImgDir",station.getStationImgDir());
			stationValues.put("stationImgName",station.getStationImgName());
			stationValues.put("stationPopular", station.getStationPopular());
			stationValues.put("stationOrder", station.getStationOrder());
			stationValues.put("stationActive",station.getStationActive());
			stationValues.put("stationLastModify", timeNow);
			stationValues.put("stationId", station.getStationId());
			
			insertStation(stationValues);
			
			insertVersion(station.getStationId(),0);
		
		}
		
		return true ;
	}

	/**
	 * Same as insertStations except that the incoming favorite flag is stored as well.
	 */
	public boolean insertStationsWithFavorites(List<Station> stations) {

		// set the last modify time to the current time in seconds
		long timeNow = TimeUtils.getCurrentTimeSeconds() ;
		
		for (Station station : stations) {
			// insert the stations and versions into the DB
			ContentValues stationValues = new ContentValues() ;
			stationValues.put("stationNumber",station.getStationNumber());
			stationValues.put("stationFilterNumber", station.getFilterNumber());
			stationValues.put("stationFullName",station.getStationFullName());
			stationValues.put("stationCallSign",station.getCallSign());
			stationValues.put("stationIsHD", station.getStationIsHD());
			stationValues.put("stationImgDir",station.getStationImgDir());
			stationValues.put("stationImgName",station.getStationImgName());
			stationValues.put("stationPopular", station.getStationPopular());
			stationValues.put("stationOrder", station.getStationOrder());
			stationValues.put("stationFavorite", station.getStationFavorite());
			stationValues.put("stationActive",station.getStationActive());
			stationValues.put("stationLastModify", timeNow);
			stationValues.put("stationId", station.getStationId());
			
			insertStation(stationValues);
			
			insertVersion(station.getStationId(),0);
		
		}
		
		return true ;
	}

	/**
	 * Adds a single station with its order forced to 0 and no favorite value, followed by a
	 * version row at 0.
	 */
	public boolean insertNewStation(Station station) {
			
		// set the last modify time to the current time in seconds
		long timeNow = TimeUtils.getCurrentTimeSeconds() ;
				
		// insert the station and version into the DB
		ContentValues stationValues = new ContentValues() ;
		stationValues.put("stationNumber",station.getStationNumber());
		stationValues.put("stationFilterNumber", station.getFilterNumber());
		stationValues.put("stationFullName",station.getStationFullName());
		stationValues.put("stationCallSign",station.getCallSign());
		stationValues.put("stationIsHD", station.getStationIsHD());
		stationValues.put("stationImgDir",station.getStationImgDir());
		stationValues.put("stationImgName",station.getStationImgName());
		stationValues.put("stationPopular", station.getStationPopular());
		stationValues.put("stationOrder", 0);
		stationValues.put("stationActive",station.getStationActive());
		stationValues.put("stationLastModify", timeNow);
		stationValues.put("stationId", station.getStationId());

		insertStation(stationValues);

		insertVersion(station.getStationId(),0);
				
		return true ;
	}

}
