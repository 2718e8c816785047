/*
 * Shows a save-or-discard question and passes the answer to the hosting activity through
 * ConfirmDialogListener, with this dialog as the argument.
 */
package k6;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks whether to save the channel changes before leaving. Save calls onSaveChanges, discard
 * calls onDiscardChanges on the host activity.
 */
public class ConfirmSettingsDialog extends DialogFragment {

    public interface ConfirmDialogListener {
        void onDiscardChanges(DialogFragment dialog);

        void onSaveChanges(DialogFragment dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity must implement ConfirmDialogListener, or this cast throws when the
        // dialog is built. The listener is read again on each creation, so a recreated activity
        // receives the answer.
        final ConfirmDialogListener listener = (ConfirmDialogListener) requireActivity();
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Save changes")
                .setMessage("Do you want to save the changes to your channels?")
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onSaveChanges(ConfirmSettingsDialog.this);
                    }
                })
                .setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onDiscardChanges(ConfirmSettingsDialog.this);
                    }
                })
                .create();
    }
}
