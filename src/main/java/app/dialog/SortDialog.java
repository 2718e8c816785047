package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Arrays;

/**
 * Lets the user pick the column the channel list is sorted by. The current column comes in the
 * argument "DIALOG_CURRENT_SORTING"; the chosen one goes to the host activity, which passes it to
 * the fragment that opened the dialog.
 */
public class SortDialog extends DialogFragment {

    public interface SortDialogListener {
        void onSortSelected(String primarySorting);
    }

    static final String[] COLUMNS = {"stationOrder", "stationNumber", "stationCallSign", "stationFavorite", "stationPopular"};
    static final String[] LABELS = {"Custom order", "Channel number", "Call sign", "Favorites first", "Most popular first"};

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String current = requireArguments().getString("DIALOG_CURRENT_SORTING", "stationOrder");
        int checked = Arrays.asList(COLUMNS).indexOf(current);
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Sort channels by")
                .setSingleChoiceItems(LABELS, checked, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((SortDialogListener) requireActivity()).onSortSelected(COLUMNS[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
