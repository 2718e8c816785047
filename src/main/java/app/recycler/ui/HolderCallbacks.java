/*
 * Two callbacks: show an undo snackbar for a position and label, and start dragging a holder.
 */
package app.recycler.ui;

import androidx.recyclerview.widget.RecyclerView;

public interface HolderCallbacks {
    void showUndoSnackbar(int position, String label);

    void onStartDrag(RecyclerView.ViewHolder holder);
}
