/*
 * Draws a sticky header over the list for the section of the topmost visible item, and pushes it
 * up as the next header item scrolls in. onDrawOver takes the first child's adapter position and
 * asks the adapter for its header position. It then gets the cached header view for that header's
 * layout, binds it, measures and lays it out against the list, and draws it shifted by an offset.
 * The adapter decides which positions are headers, which layout each uses and how it is bound.
 */
package app.recycler.ui;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final HeaderAdapter adapter;
    /**
     * Keyed by layout resource: one view per layout is reused and rebound on every draw, so
     * headers sharing a layout share one view.
     */
    private final SparseArray<View> headers = new SparseArray<>();

    public interface HeaderAdapter {
        boolean isHeaderPosition(int itemPosition);

        int getHeaderId(int itemPosition);

        int getHeaderLayoutRes(int headerPosition);

        void bindHeader(View header, int headerPosition);
    }

    public StickyHeaderDecoration(RecyclerView parent, HeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View topChild = parent.getChildAt(0);
        if (topChild == null) {
            return;
        }
        int topPosition = parent.getChildAdapterPosition(topChild);
        if (topPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // Nothing is drawn when the position returned for the top item is not a header position.
        int headerPosition = adapter.getHeaderId(topPosition);
        if (!adapter.isHeaderPosition(headerPosition)) {
            return;
        }
        View header = getHeader(parent, adapter.getHeaderLayoutRes(headerPosition));
        adapter.bindHeader(header, headerPosition);
        // The inflated header is never attached to the list, so it has no size until measured
        // here; this runs each frame because rebinding can change its content.
        fixLayoutSize(parent, header);

        float offset = 0;
        View below = childAtY(parent, header.getBottom());
        if (below != null) {
            int belowPosition = parent.getChildAdapterPosition(below);
            if (belowPosition != RecyclerView.NO_POSITION && adapter.isHeaderPosition(belowPosition)) {
                // Example: with a header 48 high and the next header's top at 30, the offset is
                // -18. The sticky header is then drawn from -18 to 30, touching the incoming one.
                offset = below.getTop() - header.getHeight();
            }
        }
        // Save and restore keep the translation from affecting later drawing on the canvas.
        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
    }

    private View getHeader(RecyclerView parent, int layoutRes) {
        View header = headers.get(layoutRes);
        if (header == null) {
            header = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            headers.put(layoutRes, header);
        }
        return header;
    }

    private void fixLayoutSize(ViewGroup parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // An unspecified height lets the header take the height its layout asks for.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);
        view.measure(childWidth, childHeight);
        // Laid out at 0,0; its place on screen comes only from the canvas translation.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private View childAtY(RecyclerView parent, int y) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Top inclusive and bottom exclusive, so a y on a boundary between two children picks
            // the lower one.
            if (child.getTop() <= y && child.getBottom() > y) {
                return child;
            }
        }
        return null;
    }
}
