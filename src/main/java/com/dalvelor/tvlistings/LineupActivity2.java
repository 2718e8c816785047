package com.dalvelor.tvlistings;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.fragments.HeadendListFragment;
import app.reminders.BackgroundTask;

import com.dalvelor.models.Headend;
import com.dalvelor.models.LocationInfo;
import com.dalvelor.models.Station;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import p6.LineupUtils;

/**
 * The shared host of the headend and channels steps, for the regular (LineupConfigActivity) and
 * the custom (CustomLineupConfigActivity) lineup setup. It loads the headends of a location and
 * hands them to the HeadendListFragment it shows, then loads the chosen headend's channels.
 */
public abstract class LineupActivity2 extends AppCompatActivity implements HeadendSelectionListener {

    protected List<Station> stations = new ArrayList<>();
    protected int lineupVersion = 0;

    public abstract void onHeadendSelected(Headend headend, LocationInfo locationInfo);

    public void setTitleAndSubtitle(String title, String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    public void showStepTitle(String title, String subtitle) {
        setTitleAndSubtitle(title, subtitle);
    }

    /**
     * Shows the headends of a zip code or of a city id in R.id.lineup_container.
     */
    public void onLocationSelected(String zipCode, String cityId) {
        HeadendListFragment fragment = new HeadendListFragment();
        Bundle args = new Bundle();
        args.putString("PARAM_ZIPCODE", zipCode);
        args.putString("PARAM_CITY_ID", cityId);
        showStep(fragment, args);
    }

    /** Shows the next step of the setup in R.id.lineup_container; Back returns to this one. */
    protected void showStep(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lineup_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** Shows the channels step (fragment) of the chosen headend; the channels are loaded anew. */
    protected void showStationsStep(Fragment fragment, Headend headend, LocationInfo locationInfo) {
        stations = new ArrayList<>();
        Bundle args = new Bundle();
        args.putSerializable("ARG_HEADEND", headend);
        args.putSerializable("ARG_LOCATION_INFO", locationInfo);
        showStep(fragment, args);
    }

    public void loadHeadends(String postalCode, String cityId) {
        new HeadendTask().execute(postalCode, cityId);
    }

    /** The channels of the chosen headend, once loaded. */
    public List<Station> getStations() {
        return stations;
    }

    /** Shows the loaded channels (stations) of the headend in the channels step. */
    protected abstract void showStations(List<Station> list, int total);

    /**
     * Loads the channels of a headend; on success they become stations and lineupVersion and
     * showStations shows them, on failure the user is told and may retry.
     */
    public void loadStations(final String headendId, final String deviceFlag) {
        new BackgroundTask<Void, List<Station>>() {
            final int[] resultCode = {0};
            int total = 0;
            int version = 0;

            @Override
            protected List<Station> doInBackground(Void... voids) {
                Map<String, String> params = new HashMap<>();
                params.put("headendId", headendId);
                params.put("deviceFlag", deviceFlag);
                JSONObject results = LineupUtils.requestJson(LineupActivity2.this, "stations", params, resultCode);
                if (results == null) {
                    return null;
                }
                try {
                    List<Station> list = LineupUtils.readStations(results.getJSONArray("stations"));
                    total = results.optInt("totalStations", list.size());
                    version = results.optInt("lineupVersion");
                    return list;
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCode[0] = 2;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<Station> result) {
                if (!loaded(resultCode[0], () -> loadStations(headendId, deviceFlag))) {
                    return;
                }
                stations = result;
                lineupVersion = version;
                showStations(result, total);
            }
        }.execute();
    }

    /**
     * Whether a load's result may be shown: not when the screen is gone, nor when it failed
     * (resultCode != 0), which is told to the user with the offer to retry.
     */
    protected boolean loaded(int resultCode, Runnable retry) {
        if (isFinishing() || isDestroyed()) {
            return false;
        }
        if (resultCode != 0) {
            LineupUtils.handleResult(this, resultCode, retry);
            return false;
        }
        return true;
    }

    protected <T extends Fragment> T findFragment(Class<T> type) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private class HeadendTask extends BackgroundTask<String, Void> {
        private final int[] resultCode = {0};
        private final List<Headend> headends = new ArrayList<>();
        private LocationInfo locationInfo = null;
        private String postalCode, cityId;

        @Override
        protected Void doInBackground(String... strings) {
            postalCode = strings[0];
            cityId = strings[1];
            Map<String, String> params = new HashMap<>();
            if (postalCode.length() > 0) {
                params.put("zipCode", postalCode);
            } else {
                params.put("cityId", cityId);
            }
            JSONObject results = LineupUtils.requestJson(LineupActivity2.this, "headends", params, resultCode);
            if (results == null) {
                return null;
            }
            try {
                JSONObject location = results.getJSONObject("location");
                locationInfo = new LocationInfo(location.optString("zipCode", ""), location.optInt("cityId", 0),
                        location.optString("city", ""), location.optString("state", ""), location.optInt("countryId", 0));
                JSONArray array = results.getJSONArray("headends");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject h = array.getJSONObject(i);
                    headends.add(new Headend(h.getString("headendId"), h.optString("deviceFlag", ""),
                            h.optString("deviceName", ""), h.optString("name", ""), h.optDouble("primeTime", 0),
                            h.optString("headendType", "")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resultCode[0] = 2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!loaded(resultCode[0], () -> loadHeadends(postalCode, cityId))) {
                return;
            }
            HeadendListFragment fragment = findFragment(HeadendListFragment.class);
            if (fragment != null) {
                fragment.showHeadends(headends, locationInfo);
            }
        }
    }
}
