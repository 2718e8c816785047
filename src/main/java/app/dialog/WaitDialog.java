/*
 * Inflates the spinner layout into an AlertDialog with no title or buttons, and fills in the
 * message text when arguments are present.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalvelor.tvlistings.R;

/**
 * The progress dialog: a spinner and the message given in the argument "dialogMessage".
 */
public class WaitDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_wait, null);
        TextView messageView = view.findViewById(R.id.wait_message);
        // Without arguments, the message view keeps whatever text the layout gives it.
        if (getArguments() != null) {
            messageView.setText(getArguments().getString("dialogMessage"));
        }
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }
}
