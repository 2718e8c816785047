/*
 * Holder side of swiping: selection and clear notifications, plus the view that moves.
 */
package app.recycler.ui;

import android.view.View;

public interface Swipeable {
    void onSelected();

    void onCleared();

    View getForegroundView();
}
