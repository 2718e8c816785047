package com.dalvelor.tvlistings;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;

import app.database.StationDao;
import app.fragments.SearchFragment;
import app.reminders.BackgroundTask;
import app.reminders.TimeUtils;

import com.dalvelor.models.ProgramFull;
import com.dalvelor.models.Station;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import p6.LineupUtils;

/**
 * Searches the airings of the next days by program title. The search text is the fragment's
 * "search_key" argument.
 */
public class SearchActivity extends AppCompatActivity {
    private SearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(R.string.menu_search);

        FragmentManager fm = getSupportFragmentManager();
        searchFragment = (SearchFragment) fm.findFragmentByTag("fragmentSearch");
        if (searchFragment == null) {
            searchFragment = new SearchFragment();
            Bundle args = new Bundle();
            args.putString("search_key", "");
            searchFragment.setArguments(args);
            fm.beginTransaction().add(R.id.container, searchFragment, "fragmentSearch").commit();
        }

        SearchView searchView = findViewById(R.id.search_view);
        searchView.setQueryHint(getString(R.string.lists_search_hint));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchFragment.getArguments().putString("search_key", query.trim());
                searchFragment.refreshSearchState();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    public void runSearch(String searchKey) {
        new SearchTask().execute(searchKey);
    }

    private class SearchTask extends BackgroundTask<String, ArrayList<ProgramFull>> {
        private final int[] resultCode = {0};
        private String searchKey = "";

        @Override
        protected ArrayList<ProgramFull> doInBackground(String... strings) {
            searchKey = strings[0];
            Map<String, String> params = new HashMap<>();
            params.put("query", searchKey);
            params.put("startTime", String.valueOf(TimeUtils.getCurrentTimeSeconds()));
            return requestPrograms(getApplicationContext(), "search", params, resultCode);
        }

        @Override
        protected void onPostExecute(ArrayList<ProgramFull> programs) {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (programs == null) {
                LineupUtils.handleResult(SearchActivity.this, resultCode[0], new Runnable() {
                    @Override
                    public void run() {
                        runSearch(searchKey);
                    }
                });
            } else {
                searchFragment.showPrograms(programs);
            }
        }
    }

    /**
     * Asks the listings server for a list of programs (api/search, api/trending) on the lineup's
     * active stations. Returns null and sets resultCode[0] on failure: 1 no network, 2 server or
     * parse error, 3 the server answered 403.
     */
    static ArrayList<ProgramFull> requestPrograms(Context context, String path, Map<String, String> params, int[] resultCode) {
        // Only over the active stations of the lineup in use, as the home update asks.
        StationDao stationDao = new StationDao(context);
        stationDao.openDatabase();
        StringBuilder stationIds = new StringBuilder();
        for (Station station : stationDao.getActiveStations()) {
            stationIds.append(stationIds.length() > 0 ? "," : "").append(station.getStationId());
        }
        stationDao.closeDatabase();
        params.put("stationIds", stationIds.toString());
        JSONObject results = LineupUtils.requestJson(context, path, params, resultCode);
        if (results == null) {
            return null;
        }
        try {
            ArrayList<ProgramFull> programs = new ArrayList<>();
            JSONArray items = results.getJSONArray("programs");
            for (int i = 0; i < items.length(); i++) {
                JSONObject p = items.getJSONObject(i);
                ProgramFull program = new ProgramFull(p.optString("programId"), p.optString("programTitle"),
                        p.optString("programSubtitle"), p.optString("programAiringType"), p.optString("programCategory"),
                        p.optString("programRating"), p.optInt("seasonNumber"), p.optInt("episodeNumber"),
                        p.optLong("startTimeUTC"), p.optLong("endTimeUTC"), p.optString("tvObjectId"),
                        p.optString("stationId"), p.optString("parentProgramId"), p.optLong("programAutoId"),
                        p.optDouble("stationNumber", 0), p.optString("onScreenCallSign"), p.optString("stationImageDir"),
                        p.optString("stationImageName"), p.optString("stype"), p.optString("network"),
                        p.optInt("sduration"), p.optString("showImageDir"), p.optString("showImageName"));
                program.setGenres(p.optString("genres"));
                programs.add(program);
            }
            return programs;
        } catch (JSONException e) {
            e.printStackTrace();
            resultCode[0] = 2;
            return null;
        }
    }
}
