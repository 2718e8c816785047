/*
 * Builds on the inherited lineup flow of LineupActivity2, which supplies onLocationSelected,
 * showStationsStep, loadStations, findFragment and lineupVersion. The zip search hands the code to
 * onLocationSelected. Picking a headend shows a CustomLineupConfigFragment, and loadStations
 * delivers its channel list back through showStations. The Done item runs saveChannels, which
 * writes the chosen stations in one transaction, then stores the headend and location in
 * UTILS_PREFERENCE and updates the lineup state before finishing.
 */
package com.dalvelor.tvlistings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.database.StationDao;
import app.fragments.CustomLineupConfigFragment;
import app.fragments.CustomLineupWelcomeFragment;

import com.dalvelor.models.Headend;
import com.dalvelor.models.LocationInfo;
import com.dalvelor.models.Station;

import java.util.ArrayList;
import java.util.List;

import p6.LineupUtils;

/**
 * Adds channels of an existing lineup to the custom lineup: welcome page with the zip code, the
 * headends of that zip code, then the headend's channels. Done stores the ticked new channels and
 * returns RESULT_OK.
 */
public class CustomLineupConfigActivity extends LineupActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_lineup_config);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Only on first creation; after recreation the fragment manager restores the current step
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lineup_container, new CustomLineupWelcomeFragment())
                    .commit();
        }
    }

    /**
     * The search button of the welcome page.
     */
    public void onCustomZipSearch(View view) {
        String zipCode = ((EditText) findViewById(R.id.custom_zip_code)).getText().toString().trim();
        // Blank or whitespace-only input is ignored without a message.
        if (zipCode.length() > 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            onLocationSelected(zipCode, "");
        }
    }

    @Override
    public void onHeadendSelected(Headend headend, LocationInfo locationInfo) {
        // The config fragment carries the headend and location that saveChannels later reads back.
        showStationsStep(new CustomLineupConfigFragment(), headend, locationInfo);
    }

    /**
     * Public entry point to the inherited loadStations.
     */
    public void searchStations(String headendId, String deviceFlag) {
        loadStations(headendId, deviceFlag);
    }

    @Override
    protected void showStations(List<Station> list, int total) {
        CustomLineupConfigFragment fragment = findFragment(CustomLineupConfigFragment.class);
        // The list is dropped when the config fragment is gone or has no view, for example after
        // the user has left that step.
        if (fragment != null && fragment.getView() != null) {
            fragment.setStations(list, total);
        }
    }

    /**
     * Stores the ticked channels that are not in the custom lineup yet, and the headend they came
     * from as the custom lineup's headend.
     */
    private void saveChannels() {
        CustomLineupConfigFragment fragment = findFragment(CustomLineupConfigFragment.class);
        if (fragment == null || fragment.getHeadend() == null) {
            return;
        }
        List<Station> newStations = new ArrayList<>();
        for (Station station : fragment.getStations()) {
            // Keeps stations whose active flag is 1 and that are not marked edited; all others are
            // skipped.
            if (station.getStationActive() == 1 && !station.isEdited()) {
                newStations.add(station);
            }
        }
        // With nothing selected, a toast is shown, nothing is stored and the screen stays open.
        if (newStations.size() == 0) {
            Toast.makeText(this, "Please select channels you want to add!", Toast.LENGTH_LONG).show();
            return;
        }

        StationDao stationDao = new StationDao(this, true);
        stationDao.openDatabase();
        stationDao.beginTransaction();
        // If an insert throws, setTransactionSuccessful is skipped, and the finally block still
        // ends the transaction and closes the database.
        try {
            for (Station station : newStations) {
                stationDao.insertNewStation(station);
            }
            stationDao.setTransactionSuccessful();
        } finally {
            stationDao.endTransaction();
            stationDao.closeDatabase();
        }

        Headend headend = fragment.getHeadend();
        LocationInfo locationInfo = fragment.getLocationInfo();
        SharedPreferences.Editor editor = getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).edit();
        editor.putString("UTILS_CUSTOM_HEADEND_ID", headend.getHeadendId());
        editor.putString("UTILS_CUSTOM_DEVICE_FLAG", headend.getDeviceFlag());
        editor.putString("UTILS_CUSTOM_HEADEND_TITLE", headend.getName());
        editor.putString("UTILS_CUSTOM_DEVICE_NAME", headend.getDeviceName());
        // SharedPreferences has no double type, so the prime time is stored as a float.
        editor.putFloat("UTILS_CUSTOM_PRIME_TIME", (float) headend.getPrimeTime());
        editor.putInt("STARTUP_CUSTOM_CHECK_LINEUP_VERSION", lineupVersion);
        // Without location info the three location keys are not written, so any earlier values
        // remain.
        if (locationInfo != null) {
            editor.putString("UTILS_CUSTOM_ZIP_CODE", locationInfo.getZipCode());
            editor.putInt("UTILS_CUSTOM_COUNTRY_ID", locationInfo.getCountryId());
            editor.putInt("UTILS_CUSTOM_CITY_ID", locationInfo.getCityId());
        }
        // commit writes synchronously, so the values are stored before updateLineupState runs and
        // the activity finishes.
        editor.commit();
        LineupUtils.updateLineupState(this, true);

        // RESULT_OK is set only on this path; leaving any other way sets no result here.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_lineup_config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up behaves the same as back.
            onBackPressed();
            return true;
        } else if (id == R.id.action_done_settings) {
            saveChannels();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
