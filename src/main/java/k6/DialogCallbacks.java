package k6;

/**
 * Callbacks that dialogs hand to their host activity.
 */
public class DialogCallbacks {

    public interface LineupDialogListener {
        void setSearchText(String text);
    }
}
