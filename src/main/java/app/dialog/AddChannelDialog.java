/*
 * Builds a yes/no dialog around the station passed in the arguments. Both buttons report back
 * through AddChannelListener, which the host activity must implement, and only the positive button
 * writes to the database.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.database.StationDao;

import com.dalvelor.models.Station;

/**
 * Confirms adding a channel found by search (argument "DIALOG_STATION_OBJECT") to the custom
 * lineup. The channel is stored at once; the host is told either way.
 */
public class AddChannelDialog extends DialogFragment {

    public interface AddChannelListener {
        void onStationAdded(Station station);

        void onAddCancelled();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Station station = (Station) requireArguments().getSerializable("DIALOG_STATION_OBJECT");
        // Casting here makes a host without AddChannelListener fail with ClassCastException when
        // the dialog is created, not on a click.
        final AddChannelListener listener = (AddChannelListener) requireActivity();
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Add channel")
                .setMessage("Add " + station.getCallSign() + " (" + station.getStationFullName() + ") to your lineup?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // a channel the user adds is active, whatever the server's lineup says
                        station.setStationActive(1);
                        // The station is inserted and the database closed before the listener
                        // runs, so the host receives a station that is already stored.
                        StationDao stationDao = new StationDao(requireContext(), true);
                        stationDao.openDatabase();
                        stationDao.insertNewStation(station);
                        stationDao.closeDatabase();
                        // The edited flag is set on the same object that is then handed to the
                        // listener.
                        station.setEdited(true);
                        listener.onStationAdded(station);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onAddCancelled();
                    }
                })
                .create();
    }
}
