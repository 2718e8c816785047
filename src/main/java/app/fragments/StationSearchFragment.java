/*
 * Shows station search results in a ListView, marks stations already present in the local station
 * database as edited, and opens a listings preview dialog when a station is tapped.
 * SearchStationActivity runs the search with the search_key argument and the expand-time-zone
 * checkbox value, then passes results to showStations, which toggles the loading, welcome and
 * no-data panels. The result list is saved with the instance state and shown again on restore
 * without a new search.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapter.StationSearchAdapter;
import app.database.StationDao;
import app.dialog.StationListingsPreviewFragment;

import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.SearchStationActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StationSearchFragment extends Fragment {
    View rootView = null;
    private List<Station> stations = new ArrayList<Station>();
    StationSearchAdapter adapter;
    ListView listView;
    private CheckBox expandTimeZoneCheckBox;
    /**
     * Sent to runSearch as the string "true" or "false"; the checkbox listener keeps it in step
     * with the box.
     */
    private String expandTimeZoneValue = "false";
    
    /**
     * The dialog gets the whole station as a serialized argument under DIALOG_STATION_OBJECT and
     * is shown through the activity's fragment manager.
     */
    private void showStationPreview(Station station) {

        FragmentManager fm = getActivity().getSupportFragmentManager();

        // Create and show the dialog.
        StationListingsPreviewFragment newFragment = new StationListingsPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("DIALOG_STATION_OBJECT", station);
        newFragment.setArguments(args);
        newFragment.show(fm, "StationListingsPreviewDialogFragment");
    }




    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast succeeds only when the current list is Serializable; the list comes from
        // showStations or from a restore.
        outState.putSerializable("stations", (Serializable) stations);
    }

    /**
     * Shows loading and runs the search again with the current checkbox value; an empty key
     * returns to the welcome panel and hides no-data.
     */
    public void reloadSearch() {
        Bundle arguments = getArguments();
        String searchKey = arguments.getString("search_key", "");
        if (searchKey.length() > 0) {
            rootView.findViewById(R.id.loading_panel).setVisibility(View.VISIBLE);
            ((SearchStationActivity) getActivity()).runSearch(searchKey, expandTimeZoneValue);
        } else {
            rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
            rootView.findViewById(R.id.welcome).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        }
    }
    
    public void showStations(final List<Station> stations)
    {
        // Opens the database for each call and closes it after the loop; matching stations are
        // flagged edited before the adapter sees them, so the caller's Station objects are
        // changed.
        StationDao stationDao = new StationDao(getContext(), true);
        stationDao.openDatabase();
        for (Station station : stations) {
            if (stationDao.stationExists(station.getStationId())) {
                station.setEdited(true);
            }
        }
        stationDao.closeDatabase();
        // Kept by reference, not copied.
        this.stations = stations;
        // The first result set builds the adapter and clears the welcome panel; later sets only
        // hide loading and swap the list.
        if (adapter == null) {
            adapter = new StationSearchAdapter(getActivity(), this.stations);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
            rootView.findViewById(R.id.welcome).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
            adapter.setStations(this.stations);
            adapter.notifyDataSetChanged();
        }

        if (this.stations.size() == 0) {
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
            // Unchecking fires the checkbox listener, which resets expandTimeZoneValue to "false"
            // and asks the activity for search focus; a box that is already unchecked fires
            // nothing.
            expandTimeZoneCheckBox.setChecked(false);
            // The tip toast appears after every non-empty result.
            Toast.makeText(getContext(), "Tip: click on any channel to see preview of listings!", Toast.LENGTH_LONG).show();
        }
    }

    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The restored list is shown as saved; no database check runs on this path.
            stations = (List<Station>)savedInstanceState.getSerializable("stations");
            adapter = new StationSearchAdapter(getActivity(), stations);
            rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
            rootView.findViewById(R.id.welcome).setVisibility(View.GONE);
            listView.setAdapter(adapter);
        } else {
            // A fresh start drops any adapter, so the first showStations builds a new one and
            // hides the welcome panel.
            adapter = null;
            Bundle arguments = getArguments();
            String searchKey = arguments.getString("search_key", "");
            if (searchKey.length() > 0) {
                ((SearchStationActivity) getActivity()).runSearch(searchKey, expandTimeZoneValue);
            } else {
                rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
                rootView.findViewById(R.id.welcome).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_station, container, false);
        expandTimeZoneCheckBox = rootView.findViewById(R.id.expandTimeZone);
        expandTimeZoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the stored value changes here; no search runs until the activity calls
                // runSearch.
                expandTimeZoneValue = isChecked ? "true" : "false";

                SearchStationActivity searchStationActivity = (SearchStationActivity) getActivity();
                searchStationActivity.requestSearchFocus();
            }
        });

        // Get ListView object from xml
        listView = rootView.findViewById(R.id.listview);

        // ListView Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The item is read through the adapter's getItem, not from the stations field.
                Station item = (Station) listView.getAdapter().getItem(position);
                showStationPreview(item);
            }

        });
        
        return rootView;
    }
}
