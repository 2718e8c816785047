package com.dalvelor.tvlistings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.fragments.HeadendListFragment;
import app.reminders.BackgroundTask;

import com.dalvelor.models.Headend;
import com.dalvelor.models.LocationInfo;
import com.dalvelor.services.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared host of the headend step, for the regular (LineupConfigActivity) and the custom
 * (CustomLineupConfigActivity) lineup setup. It loads the headends of a location and hands them to
 * the HeadendListFragment it shows.
 */
public abstract class LineupActivity2 extends AppCompatActivity implements HeadendSelectionListener {

    public abstract void onHeadendSelected(Headend headend, LocationInfo locationInfo);

    public void setTitleAndSubtitle(String title, String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    public void onLocationSearch(String title, String subtitle) {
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
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.lineup_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void loadHeadends(String postalCode, String cityId) {
        new HeadendTask().execute(postalCode, cityId);
    }

    /**
     * 1 no network, 2 server error, 3 the server answered 403: tells the user and offers to retry.
     */
    protected void handleResult(int resultCode, final Runnable retry) {
        int message = resultCode == 1 ? R.string.lineup_error_network
                : resultCode == 3 ? R.string.lineup_error_forbidden : R.string.lineup_error_server;
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.lineup_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retry.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Reads a JSON answer of the listings server; returns null and sets resultCode[0] on failure.
     */
    protected JSONObject requestJson(String path, Map<String, String> params, int[] resultCode) {
        String jsonStr = new HttpClient().request(getString(R.string.GUIDE_API_URL) + path, 1, params);
        Log.d("Response: ", "> " + jsonStr);
        if (null == jsonStr || "false".equalsIgnoreCase(jsonStr)) {
            resultCode[0] = (null == jsonStr && !HttpClient.isNetworkConnected(getApplicationContext())) ? 1 : 2;
            return null;
        }
        try {
            JSONObject results = new JSONObject(jsonStr);
            if (!results.getBoolean("success")) {
                resultCode[0] = (!results.isNull("code") && results.getInt("code") == 403) ? 3 : 2;
                return null;
            }
            return results;
        } catch (JSONException e) {
            e.printStackTrace();
            resultCode[0] = 2;
            return null;
        }
    }

    private HeadendListFragment findHeadendListFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HeadendListFragment) {
                return (HeadendListFragment) fragment;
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
            JSONObject results = requestJson("headends", params, resultCode);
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
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (resultCode[0] != 0) {
                handleResult(resultCode[0], new Runnable() {
                    @Override
                    public void run() {
                        loadHeadends(postalCode, cityId);
                    }
                });
                return;
            }
            HeadendListFragment fragment = findHeadendListFragment();
            if (fragment != null) {
                fragment.showHeadends(headends, locationInfo);
            }
        }
    }
}
