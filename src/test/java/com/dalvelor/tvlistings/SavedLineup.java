package com.dalvelor.tvlistings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.database.DatabaseHolder;
import app.database.StationDao;

import com.dalvelor.models.Station;
import com.dalvelor.services.HttpClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The main screen's test fixture: a regular lineup saved as the lineup setup saves it. */
final class SavedLineup {
    private SavedLineup() {
    }

    /** Saves the stand-in's NY10001CABLE lineup: its stations from api/stations and the setup's keys. */
    static List<Station> save(Context context) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("headendId", "NY10001CABLE");
        params.put("deviceFlag", "16777216");
        JSONObject results = new JSONObject(new HttpClient().request(context.getString(R.string.GUIDE_API_URL) + "stations", 1, params));
        List<Station> stations = LineupConfigActivity.parseStations(results.getJSONArray("stations"));

        context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putBoolean("UTILS_IS_LINEUP_CUSTOM", false)
                .putString("UTILS_HEADEND_ID", "NY10001CABLE")
                .putString("UTILS_DEVICE_FLAG", "16777216")
                .putString("UTILS_HEADEND_TITLE", "Metro Cable")
                .putString("UTILS_DEVICE_NAME", "Digital")
                .putString("UTILS_ZIP_CODE", "10001")
                .putInt("UTILS_COUNTRY_ID", 1)
                .putLong("UTILS_MAX_UPDATED_TIME", 0)
                .putInt("STARTUP_CHECK_LINEUP_VERSION", results.getInt("lineupVersion"))
                .putString("STARTUP_CONFIG", "STARTUP_VALUE_MAIN")
                .commit();

        DatabaseHolder.release();
        StationDao stationDao = new StationDao(context, true);
        stationDao.openDatabase();
        stationDao.insertStations(stations);
        stationDao.closeDatabase();
        return stations;
    }

    /** The title of the program the stand-in airs on the station at the given time. */
    static String titleAt(Context context, String stationId, long time) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("stationIds", stationId);
        params.put("startTime", String.valueOf(time));
        params.put("endTime", String.valueOf(time + 1));
        JSONObject results = new JSONObject(new HttpClient().request(context.getString(R.string.GUIDE_API_URL) + "programs", 1, params));
        return results.getJSONArray("stations").getJSONObject(0).getJSONArray("programs").getJSONObject(0).getString("programTitle");
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
