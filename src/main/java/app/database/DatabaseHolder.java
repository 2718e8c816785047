/*
 * Keeps one process-wide holder that picks the database file and shares a single writable
 * SQLiteDatabase among callers. initialize must run before getInstance. Each open() must be
 * matched by one close().
 */
package app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHolder {
	private static DatabaseHolder instance;

	private DatabaseHelper helper;
	private SQLiteDatabase database;

	// Reference count: the database is opened on first use and closed when the last user releases it.
	private int openCount;

	/**
	 * A shared-preferences flag picks one of two database names. It is read only when the holder
	 * is built, so a change takes effect after release and initialize.
	 */
	public DatabaseHolder(Context ctx) {
        SharedPreferences utilsSharedPrefs = ctx.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        boolean isLineupCustom = utilsSharedPrefs.getBoolean("UTILS_IS_LINEUP_CUSTOM", false);

        helper = isLineupCustom?new DatabaseHelper(ctx,"tvlistingspluscustom",1):new DatabaseHelper(ctx, "dalvelor", 1);
	}

	public static synchronized DatabaseHolder getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseHolder.class.getSimpleName() +
					" is not initialized, call initializeInstance(..) method first.");
		}

		return instance;
	}

	public static synchronized void initialize(Context ctx) {
		if (instance == null) {
			instance = new DatabaseHolder(ctx);
		}
	}

	public static synchronized void release() {
		instance = null;
	}

	public synchronized SQLiteDatabase open() {
		openCount++;

		if (openCount == 1) {
			// Write-ahead logging is switched on only when the connection is first opened.
			database = helper.getWritableDatabase();
            database.enableWriteAheadLogging();
		}

		return database;
	}

	public synchronized void close() {
		openCount--;

		if (openCount == 0) {
			database.close();
		}
	}
}
