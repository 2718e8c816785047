/*
 * Shows a headend's channel lineup as a checkable list where the user can activate or deactivate
 * all channels, filter them by a filter-number bit, or long-press one to open a listings preview
 * dialog. Stations arrive through setStations, which must run after onCreateView because it writes
 * to the views built there. onActivityCreated either calls setStations or asks
 * LineupConfigActivity to load the stations. Each toggle changes the Station objects in place,
 * setting stationActive and marking them edited. Those same objects are held by the adapter and
 * returned by getStations. Headend, location and the channel count survive recreation in the
 * saved-state bundle, and the ListView scroll state is reapplied by a later setStations call.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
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

import app.adapter.StationPreviewAdapter2;
import app.dialog.StationListingsPreviewFragment;

import com.dalvelor.models.Headend;
import com.dalvelor.models.LocationInfo;
import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.LineupConfigActivity;
import com.dalvelor.tvlistings.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StationPreviewFragment extends Fragment {

    /**
     * Created by the first setStations call and reused after that; null means this instance has
     * not received stations yet, which onActivityCreated uses to decide whether to load.
     */
    StationPreviewAdapter2 adapter = null;
    View rootView = null;
    ListView stationListView;
    private CheckBox checkAll;
    private CheckBox checkHdOnly;
    private List<Station> stations = new ArrayList<>();
    private Headend headend = null;
    private LocationInfo locationInfo = null;
    /**
     * Scroll and selection state read back from the saved bundle; it is applied once, by the next
     * setStations call after needsRestore is set.
     */
    private Parcelable listViewState;
    /**
     * Set only when recreation found no stations and a reload was requested; setStations clears it
     * after reapplying the scroll state.
     */
    private boolean needsRestore = false;
    /**
     * Channel count for the action bar subtitle, passed in separately from the list, so it need
     * not equal stations.size(); a value of 0 or less gives an empty subtitle.
     */
    private int totalStations;
    private View hdOnlyGroup;

    public StationPreviewFragment() {
    }

    /**
     * Marks every station the adapter holds as inactive and edited, then redraws so each row's
     * checkbox matches.
     */
    private void deselectAll() {
        for (Station station : adapter.getStations()) {
            station.setStationActive(0);
            station.setEdited(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * When isHdOnly is true, stations whose filter number has the 16 bit set become active; when
     * it is false they are left as they were. All other stations get the opposite of isHdOnly. For
     * filter numbers 16, 17 and 4 with isHdOnly true, 16&16 and 17&16 both give 16, so those two
     * become active and 4 becomes inactive. Every station is marked edited.
     */
    private void sortByHdOnly(boolean isHdOnly) {
        boolean activateNonHd = !isHdOnly;
        for (Station station : stations) {
            if ((station.getFilterNumber() & 16) == 16)  {
                if (isHdOnly) {
                    station.setStationActive(1);
                }
            } else {
                station.setStationActive(activateNonHd ? 1 : 0);
            }
            station.setEdited(true);
        }
        // Checked moves active stations to the front, and because Collections.sort is stable,
        // stations with the same state keep their relative order. Unchecked sorts the list back
        // into ascending station number.
        if (isHdOnly) {
            Collections.sort(stations, new Comparator<Station>() {
                @Override
                public int compare(Station st1, Station st2) {
                    if (st1.getStationActive() == st2.getStationActive()) {
                        return 0;
                    }
                    return st1.getStationActive() > st2.getStationActive() ? -1 : 1;
                }
            });
        } else {
            Collections.sort(stations, new Comparator<Station>() {
                @Override
                public int compare(Station st1, Station st2) {
                    if (st1.getStationNumber() == st2.getStationNumber()) {
                        return 0;
                    }
                    return st1.getStationNumber() < st2.getStationNumber() ? -1 : 1;
                }
            });
        }
        checkAll.setChecked(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * The Station goes into the arguments bundle, so the dialog can still read it after
     * recreation.
     */
    private void showListingsPreview(Station station) {
        // Create an instance of the dialog fragment and show it
        FragmentManager fm = getActivity().getSupportFragmentManager();
        StationListingsPreviewFragment dialog = new StationListingsPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("DIALOG_STATION_OBJECT", station);
        dialog.setArguments(args);
        dialog.show(fm, "StationListingsPreviewDialogFragment");
    }

    /**
     * Marks every adapter station as active and edited, then redraws the rows.
     */
    private void selectAll() {
        for (Station station : adapter.getStations()) {
            station.setStationActive(1);
            station.setEdited(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The checkbox has already toggled when this runs. OK keeps the new state and applies it to
     * every station; Cancel, Back or a tap outside sets it back.
     */
    private void confirmCheckAll(final boolean checked, final CompoundButton buttonView) {
        // Builds a new dialog on every call; the title and message follow the checkbox's new
        // state.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (checked) {
                    selectAll();
                } else {
                    deselectAll();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                buttonView.setChecked(!checked);
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                buttonView.setChecked(!checked);
            }
        });
        if (checked) {
            builder.setMessage("Select all channels?")
                    .setTitle("Check All");
        } else {
            builder.setMessage("Uncheck all channels?")
                    .setTitle("Uncheck All");
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The station list itself is not stored here; on recreation it comes back from
     * LineupConfigActivity. stationListView must already exist, since it is read without a null
     * check.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("totalStation", totalStations);
        outState.putSerializable("headend", headend);
        outState.putSerializable("locationInfo", locationInfo);

        // Save ListView state @ onSaveInstanceState
        outState.putParcelable("listViewState", stationListView.onSaveInstanceState());
    }

    public Headend getHeadend() {
        return headend;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public List<Station> getStations() {
        return stations;
    }

    /**
     * Binds the delivered stations, hides the loading panel, shows or hides the empty message and
     * updates the action bar. rootView, stationListView and hdOnlyGroup are used without null
     * checks, so onCreateView must have run first.
     */
    public void setStations(List<Station> stations, int totalStations) {
        this.stations = stations;
        this.totalStations = totalStations;
        if (adapter == null) {
            adapter = new StationPreviewAdapter2(getActivity(), this.stations);
        } else {
            adapter.replaceStations(stations);
        }
        // The adapter is attached on every call, not just when it is created, because a rebuilt
        // view has a new ListView with no adapter.
        stationListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);

        String stationCount = "";
        // A total of 120 gives the subtitle "120 channels"; a total of 0 leaves it blank.
        if (this.totalStations > 0) {
            stationCount = this.totalStations + " channels";
        }

        if (this.stations.size() == 0) {
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
            Toast.makeText(getContext(), "Tip: long-click on any channel to see listings preview", Toast.LENGTH_LONG).show();
        }

        if (headend != null) {
            String actionBarTitle = headend.getName() + " (" + headend.getDeviceName() + ")";
            ((LineupConfigActivity) getActivity()).setTitleAndSubtitle(actionBarTitle, stationCount);
            // The HD-only option is shown for satellite headends and for cable headends whose
            // device flag equals exactly this string, with type and flag compared
            // case-insensitively. Without a headend, neither the title nor this group is changed.
            if ("satellite".equalsIgnoreCase(headend.getHeadendType()) || ("cable".equalsIgnoreCase(headend.getHeadendType())
                    && "16777216".equalsIgnoreCase(headend.getDeviceFlag()))) {
                hdOnlyGroup.setVisibility(View.VISIBLE);
            } else {
                hdOnlyGroup.setVisibility(View.GONE);
            }
        }

        // True only after onActivityCreated found no stations and requested a reload; clearing the
        // flag lets later calls keep the current scroll position.
        if (needsRestore && listViewState != null) {
            // Restore previous state (including selected item index and scroll position)
            stationListView.onRestoreInstanceState(listViewState);
            needsRestore = false;
        }
    }

    /**
     * Takes one of three paths: recreated with saved state, first creation with no adapter, or a
     * new view on an instance that already received stations.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Previously visited in this session.
            listViewState = savedInstanceState.getParcelable("listViewState");
            // Stations come from the activity, not the bundle; a non-empty list is shown right
            // away with the saved count.
            stations = ((LineupConfigActivity) getActivity()).getSelectedStations();
            headend = (Headend) savedInstanceState.getSerializable("headend");
            locationInfo = (LocationInfo) savedInstanceState.getSerializable("locationInfo");
            totalStations = savedInstanceState.getInt("totalStation");
            if (stations.size() > 0) {
                setStations(stations, totalStations);
            } else {
                needsRestore = true;
                // Without a headend nothing can be loaded, so setStations is not called from here.
                if (headend == null) return;
                ((LineupConfigActivity) getActivity()).loadPreviewStations(headend.getHeadendId(), headend.getDeviceFlag());
            }
            return;
        }

        // No adapter means stations were never delivered, so the headend and location are read
        // from the fragment arguments and the activity is asked to load that headend's stations.
        if (adapter == null) {
            Bundle args = getArguments();
            headend = (Headend) args.getSerializable("ARG_HEADEND");
            locationInfo = (LocationInfo) args.getSerializable("ARG_LOCATION_INFO");
            if (headend == null) return;
            ((LineupConfigActivity) getActivity()).loadPreviewStations(headend.getHeadendId(), headend.getDeviceFlag());
        } else {
            // This instance already received stations, so they are bound to the new views without
            // a reload.
            setStations(stations, totalStations);
        }
    }

    /**
     * Only inflates the layout and wires the listeners here; the list stays empty until
     * setStations is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_station_preview, container, false);
        checkAll = rootView.findViewById(R.id.check_all);
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chkBox = (CheckBox) view;
                confirmCheckAll(chkBox.isChecked(), chkBox);
            }
        });
        stationListView = rootView.findViewById(R.id.station_preview_list_view);
        stationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the list's current adapter, so the position matches the
                // current order, including after sorting. Returning true consumes the long click,
                // so no normal click follows it.
                Station station = (Station) stationListView.getAdapter().getItem(position);
                showListingsPreview(station);
                return true;
            }
        });
        checkHdOnly = rootView.findViewById(R.id.check_hd_only);
        checkHdOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chkBox = (CheckBox) view;
                // The box's new state is applied at once, without the confirmation that check-all
                // asks for.
                sortByHdOnly(chkBox.isChecked());
            }
        });
        hdOnlyGroup = rootView.findViewById(R.id.hd_only_group);
        return rootView;
    }
}
