/*
 * Connects ItemTouchHelper to a SwipeActions adapter. Only holders implementing Swipeable can
 * move: they can always be swiped left or right, and dragged up or down when dragEnabled is set.
 * During a swipe only the holder's foreground view is moved. The holder hears of selection through
 * onSelected and onCleared, and swipes and moves are forwarded to the adapter by position.
 */
package app.recycler.ui;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeTouchCallback extends ItemTouchHelper.Callback {
    private final SwipeActions adapter;
    private final boolean dragEnabled;

    public SwipeTouchCallback(SwipeActions adapter, boolean dragEnabled) {
        this.adapter = adapter;
        this.dragEnabled = dragEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof Swipeable)) {
            // Zero flags keep ItemTouchHelper from swiping or dragging this holder.
            return 0;
        }
        int dragFlags = dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        return makeMovementFlags(dragFlags, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long press does not start a drag, so drags have to be started from code through
        // ItemTouchHelper.startDrag.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The adapter's answer tells ItemTouchHelper whether the move took place.
        return adapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The direction is ignored, so left and right swipes lead to the same action.
        adapter.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When the state returns to idle the holder passed is null, and the instanceof check fails
        // for null.
        if (viewHolder instanceof Swipeable && actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ((Swipeable) viewHolder).onSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof Swipeable) {
            ((Swipeable) viewHolder).onCleared();
            // Resets the foreground view, since that view, not the whole item, was translated
            // during the swipe.
            getDefaultUIUtil().clearView(((Swipeable) viewHolder).getForegroundView());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder instanceof Swipeable) {
            // Moving only the foreground leaves the rest of the item in place under it; drags use
            // the default whole-item drawing.
            getDefaultUIUtil().onDraw(c, recyclerView, ((Swipeable) viewHolder).getForegroundView(), dX, dY, actionState, isCurrentlyActive);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
