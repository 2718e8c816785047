/*
 * Adapter side of swiping: act on a swiped position, or report whether a move applied.
 */
package app.recycler.ui;

public interface SwipeActions {
    void onSwiped(int position);

    boolean onMove(int fromPosition, int toPosition);
}
