/*
 * Finds and reviews lineup changes for the saved headend. The static checkLineupVersion runs off
 * the main thread and compares the server's current station list with the saved stations and, when
 * available, with the list of the stored version. When channels were added or dropped, it starts
 * this activity with those lists. The activity shows an additions page and then a removals page.
 * Their fragments call confirmAdditions and confirmRemovals, which write through StationDao.
 * finishReview then stores the version and restarts MainActivity. Every preference key is picked
 * by "UTILS_IS_LINEUP_CUSTOM", so regular and custom lineups keep separate ids and versions.
 */
package com.dalvelor.tvlistings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.database.StationDao;
import app.fragments.LineupChangeAddFragment;
import app.fragments.LineupChangeDeleteFragment;
import app.reminders.BackgroundTask;

import com.dalvelor.models.Station;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import p6.LineupUtils;

/**
 * Reviews the channels that the server's lineup of the saved headend added ("ARG_ADDED") and
 * dropped ("ARG_REMOVED"), then stores the new lineup version ("ARG_LINEUP_VERSION").
 */
public class LineupChangeReviewActivity extends AppCompatActivity {

    /**
     * Read on every creation, including recreation, because confirmAdditions and showRemovals need
     * it even when the fragment manager restores the pages.
     */
    private ArrayList<Station> removed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lineup_config);
        removed = (ArrayList<Station>) getIntent().getSerializableExtra("ARG_REMOVED");
        // Only the first creation picks the page; after recreation the current page is restored by
        // the fragment manager.
        if (savedInstanceState == null) {
            ArrayList<Station> added = (ArrayList<Station>) getIntent().getSerializableExtra("ARG_ADDED");
            // With nothing added, the review starts at the removals page. checkLineupVersion never
            // sends two empty lists, so removed is not empty then.
            if (added.size() > 0) {
                Bundle args = new Bundle();
                args.putSerializable("ARG_STATIONS", added);
                // The button text tells the user whether a removals page follows.
                args.putString("ARG_BUTTON_TEXT", removed.size() > 0 ? "Continue" : "Done");
                showPage(new LineupChangeAddFragment(), args);
            } else {
                showRemovals();
            }
        }
    }

    private void showPage(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        // No back stack entry, so Back leaves the review instead of returning to the additions
        // page.
        getSupportFragmentManager().beginTransaction().replace(R.id.lineup_container, fragment).commit();
    }

    private void showRemovals() {
        Bundle args = new Bundle();
        args.putSerializable("ARG_STATIONS", removed);
        showPage(new LineupChangeDeleteFragment(), args);
    }

    public void updateActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /** Adds the new channels, active as the user left them ticked. */
    public void confirmAdditions(List<Station> stations) {
        StationDao stationDao = new StationDao(this);
        stationDao.openDatabase();
        stationDao.insertStations(stations);
        stationDao.closeDatabase();
        // The same check as in onCreate, so removals are shown only when there are some.
        if (removed.size() > 0) {
            showRemovals();
        } else {
            finishReview();
        }
    }

    /** Deletes the channels the lineup dropped. */
    public void confirmRemovals(List<Station> stations) {
        StationDao stationDao = new StationDao(this);
        stationDao.openDatabase();
        for (Station station : stations) {
            stationDao.deleteStation(station.getStationId());
        }
        // Runs once, after every deletion, while the database is still open.
        stationDao.removeOrphanReminders();
        stationDao.closeDatabase();
        finishReview();
    }

    /**
     * Stores the reviewed version and shows the main screen with the changed lineup, whose
     * listings are fetched again (the added channels have none yet).
     */
    private void finishReview() {
        // Storing the version is what stops checkLineupVersion from offering the same change
        // again.
        storeVersion(this, getIntent().getIntExtra("ARG_LINEUP_VERSION", 0));
        SharedPreferences pref = getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        // Only the active lineup's time is reset: for example, with the custom flag true,
        // "UTILS_CUSTOM_MAX_UPDATED_TIME" becomes 0 and the regular one is untouched.
        pref.edit().putLong(pref.getBoolean("UTILS_IS_LINEUP_CUSTOM", false) ? "UTILS_CUSTOM_MAX_UPDATED_TIME" : "UTILS_MAX_UPDATED_TIME", 0).apply();
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task leaves MainActivity as the only screen, dropping this review and the
        // activity that started it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * A stored version of 0 is read when none was stored yet.
     */
    private static String versionKey(SharedPreferences pref) {
        return pref.getBoolean("UTILS_IS_LINEUP_CUSTOM", false) ? "STARTUP_CUSTOM_CHECK_LINEUP_VERSION" : "STARTUP_CHECK_LINEUP_VERSION";
    }

    private static void storeVersion(Context context, int version) {
        SharedPreferences pref = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        pref.edit().putInt(versionKey(pref), version).apply();
    }

    /**
     * Off the main thread, compares the server's lineup version of the saved headend with the
     * stored one; when they differ, opens the review with the channels added and dropped since the
     * stored version (or, when the server no longer has it, since the saved lineup).
     */
    public static void checkLineupVersion(final Activity activity) {
        // Only the application context is used in the background. The activity is touched only in
        // onPostExecute, to start the review.
        final Context context = activity.getApplicationContext();
        final SharedPreferences pref = context.getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        final boolean custom = pref.getBoolean("UTILS_IS_LINEUP_CUSTOM", false);
        final String headendId = pref.getString(custom ? "UTILS_CUSTOM_HEADEND_ID" : "UTILS_HEADEND_ID", "");
        final String deviceFlag = pref.getString(custom ? "UTILS_CUSTOM_DEVICE_FLAG" : "UTILS_DEVICE_FLAG", "");
        final int storedVersion = pref.getInt(versionKey(pref), 0);
        // Without a saved headend there is no lineup to check.
        if ("".equals(headendId)) {
            return;
        }
        new BackgroundTask<Void, Intent>() {
            @Override
            protected Intent doInBackground(Void... voids) {
                try {
                    JSONObject current = requestStations(context, headendId, deviceFlag, "");
                    // A failed request, seen as null, ends the check silently. An unchanged
                    // version means nothing to review.
                    if (current == null || current.getInt("lineupVersion") == storedVersion) {
                        return null;
                    }
                    List<Station> newList = LineupUtils.readStations(current.getJSONArray("stations"));
                    StationDao stationDao = new StationDao(context);
                    stationDao.openDatabase();
                    List<Station> saved = stationDao.getAllStations();
                    stationDao.closeDatabase();

                    Set<String> savedIds = new HashSet<>();
                    for (Station station : saved) {
                        savedIds.add(station.getStationId());
                    }
                    // For a regular lineup, the saved stations stand in for the old list when the
                    // server has no list for the stored version.
                    Set<String> oldIds = savedIds;
                    JSONObject old = requestStations(context, headendId, deviceFlag, String.valueOf(storedVersion));
                    if (old == null && custom) {
                        // a custom lineup holds channels of other headends too: without the old
                        // list there is nothing to compare with
                        storeVersion(context, current.getInt("lineupVersion"));
                        return null;
                    } else if (old != null) {
                        oldIds = new HashSet<>();
                        for (Station station : LineupUtils.readStations(old.getJSONArray("stations"))) {
                            oldIds.add(station.getStationId());
                        }
                    }
                    Set<String> newIds = new HashSet<>();
                    ArrayList<Station> added = new ArrayList<>();
                    for (Station station : newList) {
                        newIds.add(station.getStationId());
                        // Added means new to both the old list and the saved stations. Example:
                        // saved {A,B}, old {A,B,C}, new {A,C,D}. D is added, while C was in the
                        // old list and is not offered again.
                        if (!oldIds.contains(station.getStationId()) && !savedIds.contains(station.getStationId())) {
                            added.add(station);
                        }
                    }
                    ArrayList<Station> removed = new ArrayList<>();
                    for (Station station : saved) {
                        // Removed means saved, in the old list, and missing from the new list. In
                        // the example above, that is B. Saved channels the old list never had are
                        // kept.
                        if (oldIds.contains(station.getStationId()) && !newIds.contains(station.getStationId())) {
                            removed.add(station);
                        }
                    }
                    int version = current.getInt("lineupVersion");
                    // When the diff is empty, the version is stored at once so the next check does
                    // not repeat the work.
                    if (added.isEmpty() && removed.isEmpty()) {
                        storeVersion(context, version);
                        return null;
                    }
                    // The lists are ArrayLists so they go into the extras as Serializable, and
                    // onCreate casts them back.
                    return new Intent(context, LineupChangeReviewActivity.class)
                            .putExtra("ARG_ADDED", added)
                            .putExtra("ARG_REMOVED", removed)
                            .putExtra("ARG_LINEUP_VERSION", version);
                } catch (JSONException e) {
                    // After a JSON error, no version is stored, so the check runs again next time.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Intent intent) {
                // No review is started once the calling activity is finishing.
                if (intent != null && !activity.isFinishing()) {
                    activity.startActivity(intent);
                }
            }
        }.execute();
    }

    /**
     * An empty version omits the "version" parameter and asks for the current list. The result
     * code array is thrown away, so any failure just returns null.
     */
    private static JSONObject requestStations(Context context, String headendId, String deviceFlag, String version) {
        Map<String, String> params = new HashMap<>();
        params.put("headendId", headendId);
        params.put("deviceFlag", deviceFlag);
        if (!"".equals(version)) {
            params.put("version", version);
        }
        return LineupUtils.requestJson(context, "stations", params, new int[1]);
    }
}
