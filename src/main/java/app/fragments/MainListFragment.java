/*
 * Shows the home screen's station list in a ListView and opens a station's listings when a row
 * with a station id is tapped. onCreateView inflates the layout and finds the views first.
 * onActivityCreated then either rebuilds the list from the stations the hosting MainActivity
 * already holds after a state restore, or, on a fresh start, attaches an empty adapter and either
 * sets the activity's task time or starts a lineup update, depending on how far the cached data
 * reaches. Data arrives later through showStations, which refills the shared stations list, hides
 * the loading panel and applies any deferred scroll position. The activity also drives
 * refreshAdapter, pauseAdapter, refreshViews, updateProgress and setNoDataMessage.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.adapter.BaseStationAdapter;
import app.adapter.ChannelGuideAdapter;
import app.adapter.StationListAdapter;
import app.database.LineupUpdateTask;
import app.reminders.TimeUtils;

import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.MainActivity;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.StationListingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainListFragment extends Fragment {
    View rootView = null;
    /**
     * The one list instance handed to every adapter created here; the methods clear and refill it
     * in place and never reassign it, so an adapter holding this reference sees each new set of
     * stations.
     */
    private List<Station> stations = new ArrayList<Station>();
    private ProgressBar progressBar;
    private TextView progressText;
    BaseStationAdapter adapter;
    ListView listView;
    /**
     * Kept here as well as in the adapter so it can be given to each newly built adapter and saved
     * across recreation.
     */
    private String noDataMessage = "";

    /**
     * Read from the saved state in onActivityCreated; it is applied to the list only in
     * showStations, and only while restoreScrollPending is set.
     */
    private Parcelable listViewState;
    private boolean restoreScrollPending = false;
    /**
     * Picks the adapter class from the STARTUP_HOME_MODE preference in UTILS_PREFERENCE:
     * VALUE_COMPACT gives a ChannelGuideAdapter, while VALUE_TRADITIONAL, a missing key or any
     * other value gives a StationListAdapter. Both adapters receive the shared stations list.
     */
    private BaseStationAdapter createAdapter() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        String homeMode = sharedPreferences.getString("STARTUP_HOME_MODE", "VALUE_TRADITIONAL");
        if (homeMode.equals("VALUE_TRADITIONAL")) {
            return new StationListAdapter(getActivity(), stations);
        } else if (homeMode.equals("VALUE_COMPACT")) {
            return new ChannelGuideAdapter(getActivity(), stations);
        }
        return new StationListAdapter(getActivity(), stations);
    }    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onActivityCreated.
        outState.putString("noData", noDataMessage);
        // listView is assigned in onCreateView, so this needs the view to exist when state is
        // saved.
        outState.putParcelable("listViewState", listView.onSaveInstanceState());
    }

    /**
     * Rebuilding the adapter makes a changed home-mode preference take effect. The stored no-data
     * message is reapplied before the adapter is attached.
     */
    public void refreshAdapter() {
        // The stations again, without the ad row the previous adapter put in.
        stations.clear();
        // The cast requires the host to be MainActivity; the activity's stations are copied into
        // the shared list rather than replacing it.
        stations.addAll(((MainActivity) getActivity()).getStations());
        adapter = createAdapter();
        adapter.setNoDataMessage(noDataMessage);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until both the view and an adapter exist; the adapter's onRefresh does the
     * work.
     */
    public void pauseAdapter() {
        if (listView != null && adapter != null) {
            adapter.onRefresh();
        }
    }
    /**
     * Calls the adapter's updateCurrentTime and then invalidateViews, which redraws the visible
     * rows without signalling a data-set change, so the scroll position is kept.
     */
    public void refreshViews() {
        if (listView != null && adapter != null) {
            adapter.updateCurrentTime();
            listView.invalidateViews();
        }
    }

    public void scrollToTop() {
        // Selects the first item after any header views, which moves the list back to its start.
        listView.setSelectionAfterHeaderView();
    }

    /**
     * The message is stored even when no adapter exists yet; every path that builds an adapter
     * applies the stored value to it.
     */
    public void setNoDataMessage(String noDataMessage) {
        this.noDataMessage = noDataMessage;
        if (adapter != null) {
            adapter.setNoDataMessage(noDataMessage);
        }
    }

    /**
     * The value is shown as given, with no clamping, e.g. 40 sets the bar to 40 and the text to
     * "40%".
     */
    public void updateProgress(int percentage) {
        progressBar.setProgress(percentage);
        progressText.setText(percentage + "%");
    }

    /**
     * The given list is copied into the shared list, so the caller keeps its own list. The first
     * call builds and attaches an adapter; later calls pass the same shared list to setStations
     * and rely on the notify below.
     */
    public void showStations(List<Station> stations)
    {
        this.stations.clear();
        this.stations.addAll(stations);

        if (adapter == null) {
            adapter = createAdapter();
            listView.setAdapter(adapter);
            adapter.setNoDataMessage(noDataMessage);
            
        } else {
            adapter.setStations(this.stations);
        }

        adapter.notifyDataSetChanged();
        // Non-empty data resets the bar to 0 and hides the loading panel; an empty list keeps the
        // panel visible and replaces its text with the no-channels message.
        if (this.stations.size() > 0) {
            updateProgress(0);
            rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
        } else {
            ((TextView) rootView.findViewById(R.id.loading_panel).findViewById(R.id.just_text)).setText("No active channels in Channel Settings");
        }
        // Restore scroll position after data is loaded
        if (restoreScrollPending && listViewState != null) {
            // restoreScrollPending is set only in onActivityCreated, when saved state arrives before any stations
            // exist. The saved position is applied once data comes in.
            listView.onRestoreInstanceState(listViewState);
            // Cleared so later data loads do not jump back to the saved position.
            restoreScrollPending = false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restore reuses the stations MainActivity already holds instead of starting a new load.
        if (savedInstanceState != null) {
            noDataMessage = savedInstanceState.getString("noData");
            listViewState = savedInstanceState.getParcelable("listViewState");
            List<Station> tmpstations = ((MainActivity)getActivity()).getStations();
            // With stations at hand the adapter is rebuilt at once; listViewState is not applied
            // on this path.
            if (tmpstations.size() > 0) {
                stations.clear();
                stations.addAll(((MainActivity)getActivity()).getStations());
                adapter = createAdapter();
                adapter.setNoDataMessage(noDataMessage);
                if (stations.size() > 0) {
                    rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
                }
                listView.setAdapter(adapter);
            } else {
                restoreScrollPending = true;
                ((MainActivity) getActivity()).syncTaskTime();
            }
        } else {
            // Fresh start: an empty adapter is attached now, so the first showStations updates it
            // instead of building one.
            adapter = createAdapter();
            listView.setAdapter(adapter);
            // Falls back to the current time in seconds when the arguments carry no currentTime.
            long currentTime = getArguments().getLong("currentTime", TimeUtils.getCurrentTimeSeconds());
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
            boolean isLineupCustom =  sharedPreferences.getBoolean("UTILS_IS_LINEUP_CUSTOM", false);
            // Which key is read depends on whether the lineup is custom; a missing value reads as
            // 0.
            long maxUpdatedTime =  sharedPreferences.getLong(isLineupCustom ? "UTILS_CUSTOM_MAX_UPDATED_TIME" : "UTILS_MAX_UPDATED_TIME", 0);
            // Cached data counts as current only when its max updated time lies after currentTime,
            // e.g. 1000 against 900 only sets the task time, while 0 (nothing stored) or any value
            // at or before currentTime starts an update.
            if (maxUpdatedTime > 0 && maxUpdatedTime > currentTime)
            {
                ((MainActivity) getActivity()).setTaskTime(currentTime);
            } else {

                //update lineup data
                int hoursLimit = 4;
                int activeDay = 0;
                // The update asks for the active day only, with no extra days, covering the next 4
                // hours from currentTime; every parameter is passed as a string.
                Map<String, String> params = new HashMap<>();
                params.put("numberNextDays", "0");
                params.put("numberNextHours", String.valueOf(hoursLimit));
                params.put("currentTime", String.valueOf(currentTime));
                params.put("activeDay", String.valueOf(activeDay));
                LineupUpdateTask.startUpdate(getActivity(), params);
            }
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflated anew on each call, so every view reference below is replaced when the view is
        // recreated.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        progressBar = rootView.findViewById(R.id.process_bar);
        progressText = rootView.findViewById(R.id.process_bar_text);

        listView = rootView.findViewById(R.id.main_list_view);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Station station = stations.get(position);
                String stationId = station.getStationId();

                // Rows whose station id is empty open nothing.
                if (!"".equals(stationId)) {
                    Intent intent = new Intent(getActivity(), StationListingsActivity.class);
                    intent.putExtra("STATION_ID", stationId);
                    intent.putExtra("activeDay", ((MainActivity)getActivity()).getActiveDay());
                    // Started through the activity with request code 2003, so the result goes to
                    // the activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(intent, 2003);
                }
            }
        });

        return rootView;
    }

}
