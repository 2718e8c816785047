/*
 * Edits the user's saved custom lineup in a RecyclerView, where stations can be dragged to
 * reorder, swiped away with undo, sorted by a chosen column and switched active or inactive
 * together. onActivityCreated asks the hosting CLSettingsActivity to loadStations, and setStations
 * installs the list and builds the adapter and the drag and swipe helper. isOrderUpdated and
 * isAddedFromSearch record that the shown order differs from what is stored. saveSettings uses
 * them to renumber every station from 1, then writes the edited rows and deletes removed stations
 * and their reminders in one transaction. The flags and sort column survive recreation through the
 * state bundle, and the stations are taken back from the activity.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StationRecyclerAdapter;
import app.database.ReminderDao;
import app.database.StationDao;
import app.dialog.SortDialog;
import app.recycler.ui.HolderCallbacks;
import app.recycler.ui.SwipeTouchCallback;
import app.reminders.TimeUtils;

import com.google.android.material.snackbar.Snackbar;
import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.CLSettingsActivity;
import com.dalvelor.tvlistings.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomLineupSettingsFragment extends Fragment implements HolderCallbacks {

    /**
     * Built together with the adapter; onStartDrag needs it, so dragging cannot start before a
     * station list has been installed.
     */
    private ItemTouchHelper itemTouchHelper;
    View rootView = null;
    StationRecyclerAdapter lineupAdapter;
    RecyclerView recyclerView;
    private List<Station> stations = new ArrayList<>();
    /**
     * Set by sorting, by moving inactive stations and by adding stations from search. It forces
     * saveSettings to renumber, and after a save it resets the stored primary sort to
     * stationOrder.
     */
    private boolean isOrderUpdated = false;
    /**
     * Also forces renumbering on save, and it goes into the state bundle.
     */
    private boolean isAddedFromSearch = false;
    private CheckBox checkAllBox;
    private ImageButton orderTipButton;
    private ImageButton optionOrderTipButton;

    /**
     * Empty means not yet known; showSortDialog then reads it from preferences, and
     * setPrimarySorting overwrites it.
     */
    private String primaryColumn = "";

    /**
     * Falls back to "stationOrder" when no sort preference is stored, and does nothing when the
     * fragment is detached.
     */
    private void showSortDialog(){
        if(getActivity() != null ){
            if("".equals(primaryColumn)){
                SharedPreferences utilPrefs = getActivity().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
                primaryColumn = utilPrefs.getString("pref_primary_sorting", "stationOrder");
            }
            SortDialog sortFragment = new SortDialog();
            Bundle bundle = new Bundle();
            bundle.putString("DIALOG_CURRENT_SORTING" , primaryColumn);
            sortFragment.setArguments(bundle);
            sortFragment.show(getActivity().getSupportFragmentManager(), "SortDialogFragment");
        }

    }

    /**
     * Each sorter below reorders the adapter's list in place, and the caller refreshes the view.
     * Higher favorite values come first, so 0,1,0 becomes 1,0,0. Collections.sort is stable, so
     * ties keep their current order.
     */
    private void sortByFavorite(){
        Collections.sort(lineupAdapter.getStations(), new Comparator<Station>() {
            public int compare(Station obj1, Station obj2) {
                if (obj1.getStationFavorite() == obj2.getStationFavorite()) {
                    return 0;
                } else if (obj1.getStationFavorite() > obj2.getStationFavorite()) {
                    return -1;
                }

                return 1;
            }
        });
    }

    /**
     * Ascending stored order, so orders 3,1,2 become 1,2,3.
     */
    private void sortByOrder(){
        Collections.sort(lineupAdapter.getStations(), new Comparator<Station>() {
            public int compare(Station obj1, Station obj2) {
                if (obj1.getStationOrder() == obj2.getStationOrder()) {
                    return 0;
                } else if (obj1.getStationOrder() < obj2.getStationOrder()) {
                    return -1;
                }

                return 1;
            }
        });
    }

    /**
     * Ascending station number; equal numbers keep their current order.
     */
    private void sortByNumber(){
        Collections.sort(lineupAdapter.getStations(), new Comparator<Station>() {
            public int compare(Station obj1, Station obj2) {
                if (obj1.getStationNumber() == obj2.getStationNumber()) {
                    return 0;
                } else if (obj1.getStationNumber() < obj2.getStationNumber()) {
                    return -1;
                }

                return 1;
            }
        });
    }

    /**
     * Call signs equal ignoring case keep their relative order. All others are compared ignoring
     * case too, so "abc" sorts before "XYZ".
     */
    private void sortByCallSign(){
        // Call signs must be non-null, because getCallSign() is dereferenced.
        Collections.sort(lineupAdapter.getStations(), new Comparator<Station>() {
            public int compare(Station obj1, Station obj2) {
                if (obj1.getCallSign().equalsIgnoreCase(obj2.getCallSign())) {
                    return 0;
                }
                return obj1.getCallSign().compareToIgnoreCase(obj2.getCallSign());
            }
        });
    }

    /**
     * Higher popularity values come first, the same way as favorites.
     */
    private void sortByPopular(){
        Collections.sort(lineupAdapter.getStations(), new Comparator<Station>() {
            public int compare(Station obj1, Station obj2) {
                if (obj1.getStationPopular() == obj2.getStationPopular()) {
                    return 0;
                } else if (obj1.getStationPopular() > obj2.getStationPopular()) {
                    return -1;
                }

                return 1;
            }
        });
    }

    /**
     * Active 1 sorts before active 0, so flags 0,1,1 become 1,1,0 and the active stations keep
     * their relative order. Unlike the other sorters, it refreshes the adapter and marks the order
     * as changed itself, because the button calls it directly.
     */
    private void sortByInactive(){
        Collections.sort(lineupAdapter.getStations(), new Comparator<Station>() {
            public int compare(Station obj1, Station obj2) {
                if (obj1.getStationActive() == obj2.getStationActive()) {
                    return 0;
                } else if (obj1.getStationActive() > obj2.getStationActive()) {
                    return -1;
                }

                return 1;
            }
        });
        lineupAdapter.notifyDataSetChanged();
        isOrderUpdated = true;
        Toast.makeText(getActivity(), "Inactive channels are moved to the end of the list", Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike the station picker, every station is marked edited here, so saveSettings writes each
     * row.
     */
    private void checkAllStations(){
        List<Station> stations = lineupAdapter.getStations();
        for(Station station : stations){
            station.setStationActive(1);
            station.setEdited(true);
        }
        lineupAdapter.notifyDataSetChanged();
    }

    private void uncheckAllStations(){
        List<Station> stations = lineupAdapter.getStations();
        for(Station station : stations){
            station.setStationActive(0);
            station.setEdited(true);
        }
        lineupAdapter.notifyDataSetChanged();
    }

    /**
     * The box already shows the new state. Cancel or back sets it to !isChecked, and OK applies
     * the bulk change.
     */
    private void confirmCheckAll(final boolean isChecked){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(isChecked){
                    checkAllStations();
                }else{
                    uncheckAllStations();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                checkAllBox.setChecked(!isChecked);
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                checkAllBox.setChecked(!isChecked);
            }
        });
        builder.setMessage(isChecked ? "Select all channels?" : "Uncheck all channels?").setTitle("Confirm");
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only flags and the sort column are saved; the stations come back from the activity.
        bundle.putBoolean("isUpdateOrder", isOrderUpdated);
        bundle.putBoolean("isAddedFromSearch", isAddedFromSearch);
        bundle.putString("primaryColumn", primaryColumn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_custom_lineup_settings, container, false);
        orderTipButton = rootView.findViewById(R.id.order_tip);
        orderTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves inactive stations to the end of the list.
                sortByInactive();
            }
        });

        optionOrderTipButton = rootView.findViewById(R.id.option_order_tip);
        optionOrderTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

        // The listener reads the box after the click, so the value passed is the new state.
        checkAllBox = rootView.findViewById(R.id.check_all);
        // A click listener, so setting the box back from the dialog opens no second dialog.
        checkAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCheckAll(checkAllBox.isChecked());
            }
        });

        recyclerView = rootView.findViewById(R.id.listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                recyclerView.getContext(), layoutManager.getOrientation());
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.listview_divider));
        recyclerView.addItemDecoration(itemDecoration);
        return rootView;
    }

    /**
     * Stations added here are marked not edited, but setting isAddedFromSearch makes saveSettings
     * renumber and mark every station edited anyway, so they are still written. With no adapter
     * yet, only isOrderUpdated is set. The adapter's list is then handed back to the activity.
     */
    public void addStationsFromSearch(List<Station> stations){
        isOrderUpdated = true;
        if(lineupAdapter != null){
            for(Station station :stations){
                station.setEdited(false);
                lineupAdapter.prependStation(station);
            }
            lineupAdapter.notifyDataSetChanged();
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
            isAddedFromSearch = true;
            ((CLSettingsActivity)getActivity()).setStations(lineupAdapter.getStations());

        }

    }

    /**
     * Returns the list given to setStations or taken from the activity on restore, not the
     * adapter's list.
     */
    public List<Station> getStations(){
        return this.stations;
    }

    public void refreshList(){
        lineupAdapter.notifyDataSetChanged();
    }

    /**
     * Reads both the kept list and the list of removed stations from the adapter. An exception is
     * printed and swallowed, which skips setTransactionSuccessful; the finally block always ends
     * the transaction and closes the database.
     */
    public void saveSettings(){
        List<Station> stations = lineupAdapter.getStations();
        List<Station> deleteStations = lineupAdapter.getRemovedStations();

        StationDao stationDao = new StationDao(getActivity(), true);
        stationDao.openDatabase();
        stationDao.beginTransaction();

        try{
            // True when some station still has order 0, meaning it was never placed.
            boolean hasUnplacedStation = false;
            for(Station station : stations){
                if(station.getStationOrder() == 0)
                {
                    hasUnplacedStation = true;
                    break;
                }
            }

            // Renumber the whole lineup when the order changed or a station has no order yet
            if(isAddedFromSearch || hasUnplacedStation || isOrderUpdated || lineupAdapter.isOrderChanged()){
                // For example, three stations get orders 1, 2 and 3 in their current list order,
                // and all are marked edited so every row is written.
                int order = 1;
                for(Station station : stations){
                    station.setEdited(true);
                    station.setStationOrder(order);
                    order++;
                }
            }

            // Counts updated rows plus deleted stations; the count is only logged.
            int total = 0;
            for (Station station : stations){
                if(station.isEdited()){
                    ContentValues values = new ContentValues();
                    values.put("stationActive", station.getStationActive());
                    values.put("stationFavorite", station.getStationFavorite());
                    values.put("stationNumber", station.getStationNumber());
                    values.put("stationCallSign", station.getCallSign());
                    values.put("stationOrder", station.getStationOrder());
                    stationDao.updateStationRow(station.getStationId(), values);
                    total++;
                }
            }

            // The current time in seconds goes to the reminder deletion together with each removed
            // station's id.
            long currentTimeSeconds = TimeUtils.getCurrentTimeSeconds();
            ReminderDao reminderDao = new ReminderDao(getActivity());
            reminderDao.openDatabase();

            for(Station station : deleteStations){
                reminderDao.deleteStationReminders(station.getStationId(), currentTimeSeconds);
                stationDao.deleteStation(station.getStationId());
                total++;
            }
            reminderDao.closeDatabase();

            stationDao.setTransactionSuccessful();
            Log.v("TVS", "saveSettings: " + total);

            // After a custom order is saved, the stored primary sort becomes stationOrder, so
            // later sorting follows the saved order.
            if(isOrderUpdated){
                SharedPreferences utilPrefs = getActivity().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = utilPrefs.edit();
                editor.putString("pref_primary_sorting", "stationOrder");
                editor.apply();
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }finally {
            stationDao.endTransaction();
            stationDao.closeDatabase();
        }
    }

    @Override
    public void showUndoSnackbar(final int position, String label){
        final Snackbar snackbar = Snackbar.make(getView(), label , Snackbar.LENGTH_LONG);
        snackbar.setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lineupAdapter.restoreStation(position);
            }
        });
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    /**
     * Needs lineupAdapter to exist. Unknown keys fall back to stored order. Because the order is
     * then marked as changed, a save stores the new order: sorting by "stationNumber" and saving
     * gives orders 1..n in number order.
     */
    public void setPrimarySorting(String primarySorting){
        this.primaryColumn = primarySorting;
        switch (primarySorting){
            case "stationNumber":
                sortByNumber();
                break;
            case "stationOrder":
                sortByOrder();
                break;
            case "stationFavorite":
                sortByFavorite();
                break;
            case "stationCallSign":
                sortByCallSign();
                break;
            case "stationPopular":
                sortByPopular();
                break;
            default:
                sortByOrder();
                break;
        }
        isOrderUpdated = true;
        lineupAdapter.notifyDataSetChanged();
    }

    /**
     * The first call builds the adapter, attaches the drag and swipe helper and keeps the list;
     * later calls replace the adapter's stations. The loading panel is hidden whether or not the
     * list is empty.
     */
    public void setStations(List<Station> stations){
        this.stations = stations;
        if(lineupAdapter == null){
            lineupAdapter = new StationRecyclerAdapter(getContext(), R.layout.listview_custom_lineup_settings_item,
                    this.stations, this);
            recyclerView.setAdapter(lineupAdapter);
            SwipeTouchCallback swipeTouchCallback = new SwipeTouchCallback(lineupAdapter, true);
            itemTouchHelper = new ItemTouchHelper(swipeTouchCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }else{
            lineupAdapter.replaceStations(this.stations);
        }
        lineupAdapter.notifyDataSetChanged();
        if(stations.size()  > 0){
            rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
            Toast.makeText(getContext(), "Tip: Swipe channel to delete", Toast.LENGTH_LONG).show();
        }else{
            rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On restore with stations, the adapter and helper are built here directly, so the swipe
        // tip is not shown again and no_data is not touched. An empty list asks the activity to
        // load stations again.
        if(null != savedInstanceState){
            isOrderUpdated = savedInstanceState.getBoolean("isUpdateOrder");
            isAddedFromSearch = savedInstanceState.getBoolean("isAddedFromSearch");
            stations = ((CLSettingsActivity)getActivity()).getStations();
            primaryColumn = savedInstanceState.getString("primaryColumn", "");

            if(stations.size() > 0){
                lineupAdapter = new StationRecyclerAdapter(getContext(), R.layout.listview_custom_lineup_settings_item,
                        this.stations, this);
                rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
                recyclerView.setAdapter(lineupAdapter);
                SwipeTouchCallback swipeTouchCallback = new SwipeTouchCallback(lineupAdapter, true);
                itemTouchHelper = new ItemTouchHelper(swipeTouchCallback);
                itemTouchHelper.attachToRecyclerView(recyclerView);

            }else{
                ((CLSettingsActivity)getActivity()).loadStations();
            }
        }else{
            ((CLSettingsActivity)getActivity()).loadStations();
        }
    }
}
