/*
 * Shows the channel's current number and call sign in editable fields. On OK, it writes the parsed
 * values back into the Station object from the arguments and then notifies the host through
 * ProcessingDialogListener. Cancel changes nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalvelor.models.Station;
import com.dalvelor.tvlistings.R;

import java.util.Locale;

import k6.ProcessingDialogCallbacks;

/**
 * Edits the number and call sign of a channel of the custom lineup (argument
 * "DIALOG_STATION_OBJECT", the list's own Station). Saving marks the channel edited and has the
 * host redraw the list.
 */
public class StationInfoDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Station station = (Station) requireArguments().getSerializable("DIALOG_STATION_OBJECT");
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_station_info, null);
        ((TextView) view.findViewById(R.id.station_info_title)).setText(station.getStationFullName());
        final EditText numberText = view.findViewById(R.id.station_info_number);
        final EditText callSignText = view.findViewById(R.id.station_info_callsign);
        // Whole numbers drop the decimal part, so 7.0 shows as "7", while 7.1 keeps
        // String.valueOf's "7.1". Locale.US fixes the format regardless of the device locale.
        numberText.setText(station.getStationNumber() % 1 == 0
                ? String.format(Locale.US, "%.0f", station.getStationNumber()) : String.valueOf(station.getStationNumber()));
        callSignText.setText(station.getCallSign());
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Edit channel")
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty or non-numeric number leaves the old one in place; the rest is
                        // still saved and the host still notified.
                        try {
                            station.setStationNumber(Double.parseDouble(numberText.getText().toString().trim()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        String callSign = callSignText.getText().toString().trim();
                        // A call sign that is blank after trimming keeps the previous one.
                        if (callSign.length() > 0) {
                            station.setCallSign(callSign);
                        }
                        // The station is marked edited on every OK, even when neither field
                        // changed, and the host receives the dialog itself rather than the
                        // station.
                        station.setEdited(true);
                        ((ProcessingDialogCallbacks.ProcessingDialogListener) requireActivity()).onStationEdited(StationInfoDialog.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
