/*
 * Runs the regular lineup setup on top of LineupActivity2. The first page is LineupConfigFragment,
 * with a zip code search and a pager whose page 1 lists countries. CountryTask loads the countries
 * once, and they survive recreation through the saved state. State and city lists are pushed as
 * further back-stack steps. A zip code or city leads to the headend list, and picking a headend
 * opens StationPreviewFragment, filled by loadStations. Saving runs SaveTask, which rewrites the
 * preferences and the station database and then restarts MainActivity.
 */
package com.dalvelor.tvlistings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import app.database.DatabaseHolder;
import app.database.StationDao;
import app.fragments.CityListFragment;
import app.fragments.LineupConfigFragment;
import app.fragments.StateListFragment;
import app.fragments.StationPreviewFragment;
import app.reminders.BackgroundTask;

import com.dalvelor.models.City;
import com.dalvelor.models.Country;
import com.dalvelor.models.Headend;
import com.dalvelor.models.LocationInfo;
import com.dalvelor.models.State;
import com.dalvelor.models.Station;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import p6.LineupUtils;

/**
 * The regular lineup setup: location (zip code, or country/state/city) -> headend -> the
 * headend's channels -> saved, then back to MainActivity.
 */
public class LineupConfigActivity extends LineupActivity2 {

    /**
     * Null until CountryTask succeeds. It is carried across recreation by onSaveInstanceState.
     */
    private ArrayList<Country> countries = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lineup_config);
        // Only the first creation adds the zip code page; later the fragment manager restores the
        // current step.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lineup_container, new LineupConfigFragment()).commit();
        } else {
            // May come back null when recreation happened before loading finished; the check below
            // then loads again.
            countries = (ArrayList<Country>) savedInstanceState.getSerializable("countries");
        }
        // The zip code page's region button waits for the countries.
        if (countries == null) {
            loadCountries();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("countries", countries);
    }

    /** The zip code page's search button. */
    public void onZipCodeSearch(View view) {
        LineupConfigFragment fragment = findFragment(LineupConfigFragment.class);
        // Blank input is ignored. Passing an empty city id makes HeadendTask search by "zipCode".
        if (fragment != null && fragment.getZipCode().trim().length() > 0) {
            onLocationSelected(fragment.getZipCode().trim(), "");
        }
    }

    /** The zip code page's region button: the other countries page. */
    public void onSelectRegion(View view) {
        ((ViewPager2) findViewById(R.id.pager)).setCurrentItem(1);
    }

    public List<Country> getCountries() {
        return countries;
    }

    public void onCountriesLoaded(List<Country> list) {
        // Pushes the list only when the zip code page is present; otherwise it stays in countries
        // for getCountries.
        LineupConfigFragment fragment = findFragment(LineupConfigFragment.class);
        if (fragment != null) {
            fragment.setCountries(list);
        }
    }

    /** Loads the country list again. */
    public void loadCountries() {
        new CountryTask().execute();
    }

    public void showStates(List<State> states) {
        StateListFragment fragment = new StateListFragment();
        Bundle args = new Bundle();
        // The cast requires a list that is Serializable at runtime, such as the ArrayLists built
        // by CountryTask.
        args.putSerializable("ARG_STATES", (Serializable) states);
        showStep(fragment, args);
    }

    public void showCities(List<City> cities) {
        CityListFragment fragment = new CityListFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_CITIES", (Serializable) cities);
        showStep(fragment, args);
    }

    @Override
    public void onHeadendSelected(Headend headend, LocationInfo locationInfo) {
        showStationsStep(new StationPreviewFragment(), headend, locationInfo);
    }

    /**
     * The same list as getStations: the channels from the last successful loadStations, emptied by
     * showStationsStep.
     */
    public List<Station> getSelectedStations() {
        return stations;
    }

    /** Loads the channels of a headend for the preview. */
    public void loadPreviewStations(String headendId, String deviceFlag) {
        loadStations(headendId, deviceFlag);
    }

    @Override
    protected void showStations(List<Station> list, int total) {
        StationPreviewFragment fragment = findFragment(StationPreviewFragment.class);
        // If the preview is no longer shown, the loaded channels stay only in stations.
        if (fragment != null) {
            fragment.setStations(list, total);
        }
    }

    /** The preview's save button: the headend and its channels become the lineup. */
    public void onSaveLineup(View view) {
        StationPreviewFragment fragment = findFragment(StationPreviewFragment.class);
        // Saving needs a headend and at least one channel.
        if (fragment == null || fragment.getHeadend() == null || fragment.getStations().size() == 0) {
            return;
        }
        // Disabling the button keeps a second tap from starting another SaveTask. It stays
        // disabled because the activity finishes after saving.
        view.setEnabled(false);
        new SaveTask(fragment.getHeadend(), fragment.getLocationInfo(), fragment.getStations()).execute();
    }

    private class CountryTask extends BackgroundTask<Void, Void> {
        private final int[] resultCode = {0};
        private final ArrayList<Country> list = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            // The country list takes no parameters.
            JSONObject results = LineupUtils.requestJson(LineupConfigActivity.this, "countries", new HashMap<String, String>(), resultCode);
            if (results == null) {
                return null;
            }
            try {
                JSONArray array = results.getJSONArray("countries");
                // Countries nest states, which nest cities. A JSON error at any depth sets code 2,
                // so the partly filled list is never used.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject c = array.getJSONObject(i);
                    List<State> states = new ArrayList<>();
                    JSONArray stateArray = c.getJSONArray("states");
                    for (int j = 0; j < stateArray.length(); j++) {
                        JSONObject s = stateArray.getJSONObject(j);
                        List<City> cities = new ArrayList<>();
                        JSONArray cityArray = s.getJSONArray("cities");
                        for (int k = 0; k < cityArray.length(); k++) {
                            JSONObject city = cityArray.getJSONObject(k);
                            cities.add(new City(city.getInt("id"), city.getString("name")));
                        }
                        states.add(new State(s.getString("state"), cities));
                    }
                    list.add(new Country(c.getInt("id"), c.getString("name"), states));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resultCode[0] = 2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure, countries stays null and the retry calls loadCountries again.
            if (!loaded(resultCode[0], () -> loadCountries())) {
                return;
            }
            countries = list;
            onCountriesLoaded(countries);
        }
    }

    /** Stores the lineup as TransferFragment's restore does, then opens MainActivity. */
    private class SaveTask extends BackgroundTask<Void, Void> {
        private final Headend headend;
        private final LocationInfo locationInfo;
        private final List<Station> list;

        SaveTask(Headend headend, LocationInfo locationInfo, List<Station> list) {
            this.headend = headend;
            // A null location becomes a default LocationInfo, so the getters used for the
            // preferences have an object to read.
            this.locationInfo = locationInfo != null ? locationInfo : new LocationInfo();
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SharedPreferences.Editor editor = getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).edit();
            // Marks the lineup regular, so LineupChangeReviewActivity uses the regular key set.
            editor.putBoolean("UTILS_IS_LINEUP_CUSTOM", false);
            editor.putString("UTILS_HEADEND_ID", headend.getHeadendId());
            editor.putString("UTILS_DEVICE_FLAG", headend.getDeviceFlag());
            editor.putString("UTILS_HEADEND_TITLE", headend.getName());
            editor.putString("UTILS_DEVICE_NAME", headend.getDeviceName());
            editor.putFloat("UTILS_PRIME_TIME", (float) headend.getPrimeTime());
            editor.putString("UTILS_ZIP_CODE", locationInfo.getZipCode());
            editor.putInt("UTILS_COUNTRY_ID", locationInfo.getCountryId());
            editor.putInt("UTILS_CITY_ID", locationInfo.getCityId());
            // Zero times make the main screen's time-based steps start over for the new lineup.
            editor.putLong("UTILS_MAX_UPDATED_TIME", 0);
            editor.putLong("UTILS_LAST_UPDATE_REMINDER", 0);
            // lineupVersion comes from the last successful loadStations, so the next version check
            // starts from the lineup saved here.
            editor.putInt("STARTUP_CHECK_LINEUP_VERSION", lineupVersion);
            editor.putString("STARTUP_CONFIG", "STARTUP_VALUE_MAIN");
            // commit writes synchronously on this background thread, so the preferences are stored
            // before MainActivity starts.
            editor.commit();

            DatabaseHolder.release();
            StationDao stationDao = new StationDao(LineupConfigActivity.this, true);
            stationDao.openDatabase();
            // Clearing, inserting and the reminder step run in one transaction. If one of them
            // throws, the error is only printed, and the activity still opens MainActivity.
            stationDao.beginTransaction();
            try {
                stationDao.clearAll();
                stationDao.insertStations(list);
                stationDao.removeOrphanReminders();
                stationDao.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                stationDao.endTransaction();
                stationDao.closeDatabase();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after the database work. Clearing the task leaves MainActivity as the only
            // screen, so Back cannot return to the setup.
            Intent intent = new Intent(LineupConfigActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
