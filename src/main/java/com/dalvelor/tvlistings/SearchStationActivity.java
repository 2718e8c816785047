package com.dalvelor.tvlistings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.dialog.AddChannelDialog;
import app.fragments.StationSearchFragment;
import app.reminders.BackgroundTask;

import com.dalvelor.models.Station;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import p6.LineupUtils;

/**
 * Finds channels on the server by name or call sign; the ones added go back to the custom lineup
 * editor as "STATION_ADDED_DATA_EXTRA".
 */
public class SearchStationActivity extends AppCompatActivity implements AddChannelDialog.AddChannelListener {

    private EditText searchText;
    private ArrayList<Station> addedStations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_station);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        searchText = findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showSearch(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        if (savedInstanceState == null) {
            showSearch("");
        } else {
            addedStations = (ArrayList<Station>) savedInstanceState.getSerializable("addedStations");
        }
    }

    /**
     * A new result page for the key; an empty key shows the welcome panel.
     */
    private void showSearch(String searchKey) {
        if (searchKey.length() > 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
        StationSearchFragment fragment = new StationSearchFragment();
        Bundle args = new Bundle();
        args.putString("search_key", searchKey);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, "fragmentStationSearch")
                .commit();
    }

    private StationSearchFragment getSearchFragment() {
        return (StationSearchFragment) getSupportFragmentManager().findFragmentByTag("fragmentStationSearch");
    }

    public void requestSearchFocus() {
        searchText.requestFocus();
    }

    public void runSearch(final String searchKey, final String expandTimeZone) {
        new BackgroundTask<Void, List<Station>>() {
            final int[] resultCode = {0};

            @Override
            protected List<Station> doInBackground(Void... voids) {
                Map<String, String> params = new HashMap<>();
                params.put("query", searchKey);
                params.put("expandTimeZone", expandTimeZone);
                JSONObject results = LineupUtils.requestJson(SearchStationActivity.this, "searchStations", params, resultCode);
                if (results == null) {
                    return new ArrayList<>();
                }
                try {
                    return LineupUtils.readStations(results.getJSONArray("stations"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCode[0] = 2;
                    return new ArrayList<>();
                }
            }

            @Override
            protected void onPostExecute(List<Station> stations) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                StationSearchFragment fragment = getSearchFragment();
                if (fragment != null && fragment.getView() != null) {
                    fragment.showStations(stations);
                }
                if (resultCode[0] != 0) {
                    new AlertDialog.Builder(SearchStationActivity.this)
                            .setTitle(resultCode[0] == 1 ? "No Internet Connection" : "Temporary Server Error")
                            .setMessage(resultCode[0] == 1 ? "Please check your internet connection and try again."
                                    : "Please try again in a few minutes. Thank you for being patient!")
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        }.execute();
    }

    @Override
    public void onStationAdded(Station station) {
        addedStations.add(station);
    }

    /**
     * The row already shows the channel as added, so the results are read again.
     */
    @Override
    public void onAddCancelled() {
        StationSearchFragment fragment = getSearchFragment();
        if (fragment != null) {
            fragment.reloadSearch();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("STATION_ADDED_DATA_EXTRA", addedStations);
        setResult(addedStations.size() > 0 ? RESULT_OK : RESULT_CANCELED, data);
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("addedStations", addedStations);
    }
}
