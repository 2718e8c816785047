package k6;

import androidx.fragment.app.DialogFragment;

/**
 * Callback of the progress dialog to its host activity.
 */
public class ProcessingDialogCallbacks {

    public interface ProcessingDialogListener {
        void i(DialogFragment dialog);
    }
}
