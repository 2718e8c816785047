/*
 * Shows the stations found for one headend as a checkable list so the user can pick channels for a
 * custom lineup. On first creation it reads the headend and location from its arguments and asks
 * the hosting CustomLineupConfigActivity to search stations. Results are applied in setStations,
 * which marks stations already stored in the station database as edited, fills or refreshes the
 * adapter, and updates the channel count, the empty view and the step title. The check-all box
 * changes only stations not yet edited, after a confirmation dialog. On recreation, the headend,
 * location, total and list scroll state come from the state bundle, and the stations come from the
 * activity or from a fresh search.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.adapter.StationPreviewAdapter;
import app.database.StationDao;
import app.dialog.StationListingsPreviewFragment;

import com.dalvelor.models.Headend;
import com.dalvelor.models.LocationInfo;
import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.CustomLineupConfigActivity;
import com.dalvelor.tvlistings.R;

import java.util.ArrayList;
import java.util.List;

public class CustomLineupConfigFragment extends Fragment {

    /**
     * Stays null until the first setStations call; onActivityCreated uses that to tell a first
     * creation from a kept fragment instance whose view was rebuilt.
     */
    StationPreviewAdapter adapter = null;
    ListView stationListView;
    View rootView = null;
    private List<Station> stations = new ArrayList<>();
    /**
     * Mirrors whether the no_data view is shown; it goes into the state bundle.
     */
    private boolean isNoData = false;
    private Headend headend = null;
    private LocationInfo locationInfo = null;
    private TextView totalChannelText;
    private CheckBox checkAllBox;
    /**
     * Set when the list must be reloaded after recreation, so the saved scroll state is applied
     * once by the next setStations and then dropped.
     */
    private boolean pendingRestore = false;
    private Parcelable listViewState;
    /**
     * Channel count shown as "N channels". setStations reads the previous value before storing the
     * new one, so while it is 0 every incoming station of a custom lineup starts inactive.
     */
    private int totalStations;

    /**
     * Works on the adapter's list and skips edited stations, so stations already stored in the
     * database keep their active flag.
     */
    private void uncheckAllStations(){
        List<Station> stations = adapter.getStations();
        for(Station station : stations){
            if(! station.isEdited()){
                station.setStationActive(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The dialog receives the station as a serializable argument under the key it reads.
     */
    private void showStationPreview(Station station){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        StationListingsPreviewFragment fragment = new StationListingsPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DIALOG_STATION_OBJECT", station);
        fragment.setArguments(bundle);
        fragment.show(fm, "StationListingsPreviewDialogFragment");
    }

    private void checkAllStations(){
        List<Station> stations = adapter.getStations();
        for(Station station : stations){
            if(! station.isEdited()){
                station.setStationActive(1);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The box has already toggled when this runs, so isChecked is the new state. OK applies it.
     * Cancel or back sets the box to !isChecked, and because only a click listener is registered
     * that setChecked opens no second dialog.
     */
    private void confirmCheckAll(final boolean isChecked, final CompoundButton compoundButton){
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
                compoundButton.setChecked(!isChecked);
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                compoundButton.setChecked(!isChecked);
            }
        });

        if (isChecked) {
            builder.setMessage("Select all channels?").setTitle("Check All");
        } else {
            builder.setMessage("Uncheck all channels?").setTitle("Uncheck All");
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_custom_lineup_station_preview, container, false);
        checkAllBox = rootView.findViewById(R.id.check_all);
        checkAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCheckAll(((CheckBox) v).isChecked(), (CheckBox) v);
            }
        });

        stationListView = rootView.findViewById(R.id.station_preview_listview);
        stationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows the preview.
                Station station = (Station)stationListView.getAdapter().getItem(position);
                showStationPreview(station);
                return true;
            }
        });
        totalChannelText = rootView.findViewById(R.id.total_channel);
        return rootView;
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
     * Needs onCreateView to have run and the fragment to be attached, because it uses
     * stationListView, rootView, totalChannelText and getActivity().
     */
    public void setStations(List<Station> stations, int total) {
        SharedPreferences utilPrefs = getActivity().getSharedPreferences("UTILS_PREFERENCE", Context.MODE_PRIVATE);
        boolean isCustom = utilPrefs.getBoolean("UTILS_IS_LINEUP_CUSTOM", false);
        // Stations are only checked against the database when the lineup preference says the
        // lineup is custom.
        if(isCustom){
            StationDao stationDao = new StationDao(getContext(), true);
            stationDao.openDatabase();
            for(Station station : stations){
                if (totalStations == 0){
                    station.setStationActive(0);
                }

                // Marking stored stations as edited keeps check all and uncheck all from changing
                // them.
                if(stationDao.stationExists(station.getStationId())){
                    station.setEdited(true);
                }
            }
            stationDao.closeDatabase();
        }

        this.stations = stations;
        this.totalStations = total;
        // A new adapter is built when none exists or when a rebuilt ListView has none yet. The
        // loading panel is hidden only on this path, when the first results arrive.
        if(adapter == null || stationListView.getAdapter() == null){
            adapter = new StationPreviewAdapter(getActivity(), this.stations);
            stationListView.setAdapter(adapter);
            rootView.findViewById(R.id.loading_panel).setVisibility(View.GONE);
        }else{
            adapter.replaceStations(stations);
        }
        adapter.notifyDataSetChanged();

        // For example, a total of 45 gives "45 channels", and a total of 0 leaves the label empty.
        String totalChannelsText = "";
        if( totalStations > 0){
            totalChannelsText = totalStations + " channels";
        }
        totalChannelText.setText(totalChannelsText);

        if(this.stations.size() != 0) {
            // no_data is looked up in the activity's layout, not in this fragment's view.
            getActivity().findViewById(R.id.no_data).setVisibility(View.GONE);
            isNoData = false;
            Toast.makeText(getContext(), "Please select channels you want to add!", Toast.LENGTH_LONG).show();
        } else {
            getActivity().findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            isNoData = true;
        }

        if((null != headend) ){
            // For example, name "Main" and device name "Box" give the title "Main (Box)".
            String provider = headend.getName() + " (" + headend.getDeviceName() +")";
            ((CustomLineupConfigActivity)getActivity()).showStepTitle(provider, totalChannelsText);
        }

        // Runs on the first result set after recreation only, so later result sets do not reset
        // the scroll position.
        if(pendingRestore){
            if(listViewState != null){
                stationListView.onRestoreInstanceState(listViewState);
            }
            pendingRestore = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("isNodata", isNoData);
        bundle.putInt("totalStation", totalStations);
        bundle.putSerializable("headend", headend);
        bundle.putSerializable("locationInfo", locationInfo);
        // Needs the view to exist, because it stores the ListView scroll state.
        bundle.putParcelable("listViewState", stationListView.onSaveInstanceState());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(null != savedInstanceState){
            listViewState = savedInstanceState.getParcelable("listViewState");
            isNoData = savedInstanceState.getBoolean("isNodata");
            // Stations are not stored in the bundle; they are read back from the hosting activity.
            stations = ((CustomLineupConfigActivity)getActivity()).getStations();
            headend = (Headend)savedInstanceState.getSerializable("headend");
            locationInfo = (LocationInfo)savedInstanceState.getSerializable("locationInfo");
            totalStations = savedInstanceState.getInt("totalStation");

            if(stations.size() > 0){
                setStations(stations, totalStations);
            }else{
                // Stations are reloaded, the list position is restored once they arrive
                pendingRestore = true;
                // With no headend there is nothing to search, and pendingRestore stays set.
                if(headend == null){
                    return;
                }
                // Resetting the total makes the next setStations start every reloaded station as
                // inactive.
                totalStations = 0;
                ((CustomLineupConfigActivity)getActivity()).searchStations(headend.getHeadendId(), headend.getDeviceFlag());
            }
        }else{
            // A null adapter means this fragment instance has never shown results. Otherwise the
            // kept stations and total are applied again to the new view.
            if(adapter == null){
                Bundle bundle = getArguments();
                // getArguments must not be null on this path.
                headend = (Headend)bundle.getSerializable("ARG_HEADEND");
                locationInfo = (LocationInfo)bundle.getSerializable("ARG_LOCATION_INFO");
                if(headend == null){
                    return;
                }
                ((CustomLineupConfigActivity)getActivity()).searchStations(headend.getHeadendId(), headend.getDeviceFlag());
            }else{
                setStations(stations, totalStations);
            }
        }
    }
}
