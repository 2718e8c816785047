package k6;

import androidx.fragment.app.DialogFragment;

/**
 * Callback of the channel edit dialog (StationInfoDialog) to its host activity.
 */
public class ProcessingDialogCallbacks {

    public interface ProcessingDialogListener {
        void onStationEdited(DialogFragment dialog);
    }
}
