/*
 * Builds a plain alert from the fragment's arguments; OK has no listener and only closes it.
 */
package k6;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A message with a single OK button; arguments "dialogTitle" and "dialogMessage".
 */
public class MessageDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws if the fragment was shown without arguments; a missing key leaves the title or
        // message null.
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("dialogTitle"))
                .setMessage(args.getString("dialogMessage"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
