package com.dalvelor.tvlistings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.database.StationDao;
import app.dialog.SortDialog;
import app.fragments.StationSettingsFragment;
import app.reminders.BackgroundTask;

import com.dalvelor.models.Station;

import java.util.ArrayList;
import java.util.List;

import k6.ConfirmSettingsDialog;
import p6.LineupUtils;

/**
 * Channel settings of the regular lineup: hosts StationSettingsFragment, hands it the stations and
 * the sort dialog's choice, and saves on Done or when the user confirms leaving with Save.
 */
public class StationSettingsActivity extends AppCompatActivity implements ConfirmSettingsDialog.ConfirmDialogListener, SortDialog.SortDialogListener {

    StationSettingsFragment stationFragment;
    List<Station> stations = new ArrayList<>();
    int resultCode = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            // These are the regular lineup's settings, so the regular lineup is the one in use.
            LineupUtils.updateLineupState(this, false);
            stationFragment = new StationSettingsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, stationFragment, "fragmentStationSettings")
                    .commit();
        } else {
            resultCode = savedInstanceState.getInt("resultCode");
            stationFragment = (StationSettingsFragment) getSupportFragmentManager().findFragmentByTag("fragmentStationSettings");
        }
    }

    public List<Station> getSelectedStations() {
        return stations;
    }

    /**
     * Reads the lineup's stations and hands them to the fragment.
     */
    public void loadStations() {
        new BackgroundTask<Void, List<Station>>() {
            @Override
            protected List<Station> doInBackground(Void... params) {
                StationDao stationDao = new StationDao(StationSettingsActivity.this);
                stationDao.openDatabase();
                List<Station> list = stationDao.getAllStations();
                stationDao.closeDatabase();
                return list;
            }

            @Override
            protected void onPostExecute(List<Station> result) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                stations = result;
                stationFragment.setStations(result);
            }
        }.execute();
    }

    @Override
    public void onSortSelected(String primarySorting) {
        stationFragment.applySorting(primarySorting);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.station_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_done_settings) {
            stationFragment.saveStations();
            resultCode = RESULT_OK;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        new ConfirmSettingsDialog().show(getSupportFragmentManager(), "confirmStationSettingsDialogFragment");
    }

    @Override
    public void onDiscardChanges(DialogFragment dialog) {
        finish();
    }

    @Override
    public void onSaveChanges(DialogFragment dialog) {
        stationFragment.saveStations();
        resultCode = RESULT_OK;
        finish();
    }

    @Override
    public void finish() {
        setResult(resultCode);
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("resultCode", resultCode);
    }
}
