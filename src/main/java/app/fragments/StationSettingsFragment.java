/*
 * Lets the user edit a saved channel lineup: activate or deactivate channels, reorder them by drag
 * or by a chosen sort key, undo through a snackbar, and write the result to the database. Stations
 * arrive through setStations, which creates the RecyclerView adapter and an ItemTouchHelper on
 * first use. This fragment is passed to the adapter as its HolderCallbacks, so the adapter can
 * start drags and show undo snackbars. The sort methods reorder the adapter's list in place and
 * set orderUpdated. saveStations then turns the current list order into stationOrder values before
 * writing the edited rows inside one transaction.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StationRecyclerAdapter2;
import app.database.StationDao;
import app.dialog.SortDialog;
import app.recycler.ui.HolderCallbacks;
import app.recycler.ui.SwipeTouchCallback;

import com.google.android.material.snackbar.Snackbar;
import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.R;
import com.dalvelor.tvlistings.StationSettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StationSettingsFragment extends Fragment implements HolderCallbacks {

    View rootView = null;
    RecyclerView stationList;
    StationRecyclerAdapter2 adapter;
    private ImageButton orderTip;
    private ImageButton optionOrderTip;
    private CheckBox checkAll;
    private List<Station> stations = new ArrayList<>();
    private ItemTouchHelper touchHelper;
    /**
     * True once any sort has run, or when restored from saved state; it makes saveStations
     * renumber every station even if the adapter reports no drag change.
     */
    private boolean orderUpdated = false;
    /**
     * The current sort key; an empty string means it is not known yet, and showSortDialog then
     * reads the saved preference.
     */
    private String primarySorting = "";

    public StationSettingsFragment() {
    }

    /**
     * Marks every adapter station as inactive and edited, then redraws the rows.
     */
    private void deselectAll() {
        for (Station station : adapter.getStations()) {
            station.setStationActive(0);
            station.setEdited(true);
        }
        adapter.notifyDataSetChanged();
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

    private void showSortDialog() {
        if (getActivity() == null) return;
        // The preference is read only while the key is still empty, and defaults to stationOrder
        // when nothing is stored; after applySorting or a restore, the key in memory is used
        // instead.
        if ("".equals(primarySorting)) {
            SharedPreferences p = getActivity().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
            primarySorting = p.getString("pref_primary_sorting", "stationOrder");
        }
        // Create an instance of the dialog fragment and show it
        SortDialog dialog = new SortDialog();
        Bundle args = new Bundle();
        args.putString("DIALOG_CURRENT_SORTING", primarySorting);
        dialog.setArguments(args);
        dialog.show(getActivity().getSupportFragmentManager(), "SortDialogFragment");
    }

    /**
     * Puts active stations first, with ties keeping their order because Collections.sort is
     * stable. Unlike the key sorts, it redraws and sets orderUpdated itself, since the button
     * calls it directly.
     */
    private void sortByActive() {
        Collections.sort(adapter.getStations(), new Comparator<Station>() {
            @Override
            public int compare(Station st1, Station st2) {
                if (st1.getStationActive() == st2.getStationActive()) {
                    return 0;
                }
                return st1.getStationActive() > st2.getStationActive() ? -1 : 1;
            }
        });
        adapter.notifyDataSetChanged();
        orderUpdated = true;
        Toast.makeText(getActivity(), "Inactive channels are moved to the end of the list", Toast.LENGTH_LONG).show();
    }

    /**
     * Sorts alphabetically, ignoring case; "abc" comes before "ABD" because compareToIgnoreCase
     * compares c with d. Like the other key sorts it does not notify the adapter; applySorting
     * does that once afterwards.
     */
    private void sortByCallSign() {
        Collections.sort(adapter.getStations(), new Comparator<Station>() {
            @Override
            public int compare(Station st1, Station st2) {
                if (st1.getCallSign().equalsIgnoreCase(st2.getCallSign())) {
                    return 0;
                }
                return st1.getCallSign().compareToIgnoreCase(st2.getCallSign());
            }
        });
    }

    /**
     * Puts higher favorite values first.
     */
    private void sortByFavorite() {
        Collections.sort(adapter.getStations(), new Comparator<Station>() {
            @Override
            public int compare(Station st1, Station st2) {
                if (st1.getStationFavorite() == st2.getStationFavorite()) {
                    return 0;
                }
                return st1.getStationFavorite() > st2.getStationFavorite() ? -1 : 1;
            }
        });
    }

    /**
     * Sorts by ascending station number.
     */
    private void sortByNumber() {
        Collections.sort(adapter.getStations(), new Comparator<Station>() {
            @Override
            public int compare(Station st1, Station st2) {
                if (st1.getStationNumber() == st2.getStationNumber()) {
                    return 0;
                }
                return st1.getStationNumber() < st2.getStationNumber() ? -1 : 1;
            }
        });
    }

    /**
     * Sorts by ascending stored stationOrder, which saveStations writes as 1 to n in list order.
     */
    private void sortByOrder() {
        Collections.sort(adapter.getStations(), new Comparator<Station>() {
            @Override
            public int compare(Station st1, Station st2) {
                if (st1.getStationOrder() == st2.getStationOrder()) {
                    return 0;
                }
                return st1.getStationOrder() < st2.getStationOrder() ? -1 : 1;
            }
        });
    }

    /**
     * Puts higher popularity values first.
     */
    private void sortByPopularity() {
        Collections.sort(adapter.getStations(), new Comparator<Station>() {
            @Override
            public int compare(Station st1, Station st2) {
                if (st1.getStationPopular() == st2.getStationPopular()) {
                    return 0;
                }
                return st1.getStationPopular() > st2.getStationPopular() ? -1 : 1;
            }
        });
    }

    /**
     * OK applies the box's new state to every station. Cancel, Back or a tap outside flips the box
     * back, because the click has already changed it.
     */
    private void confirmCheckAll(final boolean checked, final CompoundButton buttonView) {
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
     * The station list is not saved here; onActivityCreated reads it from StationSettingsActivity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("isUpdateOrder", orderUpdated);
        outState.putString("primaryColumn", primarySorting);
    }

    /**
     * Needs an adapter, so setStations must have run first. With the list in order C, A, B and a
     * pending reorder, the stations get stationOrder 1, 2 and 3 and are all marked edited. Without
     * a reorder, only stations already marked edited are written, each with its active, favorite
     * and order values.
     */
    public void saveStations() {
        List<Station> stations = adapter.getStations();
        StationDao stationDao = new StationDao(getActivity(), true);
        stationDao.openDatabase();
        stationDao.beginTransaction();
        try {
            if (orderUpdated || adapter.isOrderChanged()) {
                int stnOrder = 1;
                for (Station station : stations) {
                    station.setEdited(true);
                    station.setStationOrder(stnOrder++);
                }
            }
            for (Station station : stations) {
                if (station.isEdited()) {
                    ContentValues cv = new ContentValues();
                    cv.put("stationActive", station.getStationActive());
                    cv.put("stationFavorite", station.getStationFavorite());
                    cv.put("stationOrder", station.getStationOrder());
                    stationDao.updateStationRow(station.getStationId(), cv);
                }
            }
            // Reached only if every update returned normally; an exception is printed and not
            // rethrown, so the caller is not told that the save failed.
            stationDao.setTransactionSuccessful();
            // After renumbering, the stored order matches the screen, so the default sort key
            // becomes stationOrder.
            if (orderUpdated || adapter.isOrderChanged()) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE).edit();
                editor.putString("pref_primary_sorting", "stationOrder");
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on exception alike, so the transaction is ended and the database
            // closed either way.
            stationDao.endTransaction();
            stationDao.closeDatabase();
        }
    }

    public void setOrderUpdated(boolean orderUpdated) {
        this.orderUpdated = orderUpdated;
    }

    /**
     * Stores the key so showSortDialog and the saved state reuse it; an unknown key falls back to
     * sorting by stationOrder. orderUpdated is set whatever the key, so the next save renumbers
     * the stations.
     */
    public void applySorting(String primarySorting) {
        this.primarySorting = primarySorting;
        switch (primarySorting) {
            case "stationCallSign":
                sortByCallSign();
                break;
            case "stationOrder":
                sortByOrder();
                break;
            case "stationFavorite":
                sortByFavorite();
                break;
            case "stationPopular":
                sortByPopularity();
                break;
            case "stationNumber":
                sortByNumber();
                break;
            default:
                sortByOrder();
        }
        orderUpdated = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * The first call creates the adapter, attaches it, and sets up the ItemTouchHelper that
     * onStartDrag uses; later calls only swap in the new list. onCreateView must have run first.
     * The loading panel is hidden only when the list is not empty.
     */
    public void setStations(List<Station> stations) {
        this.stations = stations;
        if (adapter == null) {
            adapter = new StationRecyclerAdapter2(getContext(), R.layout.listview_station_settings_item, this.stations, this);
            stationList.setAdapter(adapter);
            SwipeTouchCallback callback = new SwipeTouchCallback(adapter, true);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(stationList);
        } else {
            adapter.replaceStations(stations);
        }
        adapter.notifyDataSetChanged();
        if (this.stations.size() > 0) {
            rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // touchHelper exists only after setStations has created the adapter.
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation, stations come from StationSettingsActivity. If there are none, or this
        // is the first creation, the activity loads them.
        if (savedInstanceState != null) {
            // Previously visited in this session.
            orderUpdated = savedInstanceState.getBoolean("isUpdateOrder");
            // A missing key gives an empty string, so showSortDialog reads the preference again.
            primarySorting = savedInstanceState.getString("primaryColumn", "");
            stations = ((StationSettingsActivity) getActivity()).getSelectedStations();
            if (stations.size() > 0) {
                setStations(stations);
            } else {
                ((StationSettingsActivity) getActivity()).loadStations();
            }
        } else {
            ((StationSettingsActivity) getActivity()).loadStations();
        }
    }

    @Override
    public void showUndoSnackbar(final int position, String msg) {
        // The position is fixed when the snackbar is created, and UNDO passes that same position
        // to the adapter's activateStation. getView needs the fragment's view to exist.
        Snackbar snackbar = Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG);
                snackbar.setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.activateStation(position);
            }
        });
        snackbar.setActionTextColor(Color.YELLOW).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // orderTip moves active stations to the front directly, while optionOrderTip opens the
        // sort-key picker.
        rootView = inflater.inflate(R.layout.fragment_station_settings, container, false);
        orderTip = rootView.findViewById(R.id.order_tip);
        orderTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortByActive();
            }
        });
        optionOrderTip = rootView.findViewById(R.id.option_order_tip);
        optionOrderTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });
        checkAll = rootView.findViewById(R.id.check_all);
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chkBox = (CheckBox) view;
                confirmCheckAll(chkBox.isChecked(), chkBox);
            }
        });
        stationList = rootView.findViewById(R.id.list_view);
        // Sets up a vertical list with the app's divider drawn between rows; setStations attaches
        // the adapter later.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        stationList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(stationList.getContext(), layoutManager.getOrientation());
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.listview_divider);
        dividerItemDecoration.setDrawable(divider);
        stationList.addItemDecoration(dividerItemDecoration);
        return rootView;
    }
}
