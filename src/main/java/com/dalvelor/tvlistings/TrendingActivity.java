/*
 * Fetches the programs of the server's "trending" request for the current time on a background
 * task and shows them in one TrendingFragment. loadPrograms puts the fragment in its loading state
 * and starts TrendingTask. On success the task keeps the list in programs and hands it to the
 * fragment. On failure it shows the error dialog, whose retry calls loadPrograms again.
 */
package com.dalvelor.tvlistings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.fragments.TrendingFragment;
import app.reminders.BackgroundTask;
import app.reminders.TimeUtils;

import com.dalvelor.models.ProgramFull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import p6.LineupUtils;

/**
 * The programs airing now on the most popular channels, grouped by channel.
 */
public class TrendingActivity extends AppCompatActivity {
    private TrendingFragment trendingFragment;
    /**
     * Starts empty, so getPrograms returns an empty list rather than null before the first load
     * succeeds.
     */
    private List<ProgramFull> programs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists);
        setTitle(R.string.menu_trending);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the fragment itself; looking
        // it up by tag first keeps a second one from being added.
        trendingFragment = (TrendingFragment) fm.findFragmentByTag("fragmentTrending");
        if (trendingFragment == null) {
            trendingFragment = new TrendingFragment();
            fm.beginTransaction().add(R.id.container, trendingFragment, "fragmentTrending").commit();
        }
    }

    public List<ProgramFull> getPrograms() {
        return programs;
    }

    public void loadPrograms() {
        trendingFragment.showLoading();
        new TrendingTask().execute();
    }

    private class TrendingTask extends BackgroundTask<Void, ArrayList<ProgramFull>> {
        /**
         * A one-element array so requestPrograms can report why it returned null; if it stays 0,
         * handleResult falls through to the server-error text.
         */
        private final int[] resultCode = {0};

        @Override
        protected ArrayList<ProgramFull> doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            params.put("currentTime", String.valueOf(TimeUtils.getCurrentTimeSeconds()));
            return SearchActivity.requestPrograms(getApplicationContext(), "trending", params, resultCode);
        }

        @Override
        protected void onPostExecute(ArrayList<ProgramFull> result) {
            // The task can finish after the activity has gone away, and showing a dialog or
            // updating the fragment then would act on a window that no longer exists.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (result == null) {
                LineupUtils.handleResult(TrendingActivity.this, resultCode[0], new Runnable() {
                    @Override
                    public void run() {
                        loadPrograms();
                    }
                });
            } else {
                programs = result;
                trendingFragment.showPrograms(programs);
            }
        }
    }
}
