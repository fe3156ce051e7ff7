// Stand-in for the sticky-header RecyclerView library (stickyheader.*), which the registry does not
// serve: draws the header of the topmost visible item over the list, pushed up by the next header.
package stickyheader;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the header of the first attached child over the list, reusing one header holder created on
 * the first draw. Each draw rebinds that holder, measures it to the list width and lifts it by the
 * overlap when a later header's top falls inside it.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyAdapter adapter;
    private RecyclerView.ViewHolder header;

    public StickyHeaderDecoration(StickyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        View top = parent.getChildAt(0);
        if (top == null) return;
        int position = parent.getChildAdapterPosition(top);
        if (position == RecyclerView.NO_POSITION) return;
        int headerPosition = adapter.getHeaderPositionForItem(position);
        if (headerPosition == RecyclerView.NO_POSITION) return;

        if (header == null) header = adapter.onCreateHeaderViewHolder(parent);
        adapter.onBindHeaderViewHolder(header, headerPosition);
        View view = header.itemView;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        view.measure(childWidth, childHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // The next header, once it reaches the sticky one, pushes it up.
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition == RecyclerView.NO_POSITION || childPosition == headerPosition) continue;
            if (adapter.getHeaderPositionForItem(childPosition) == childPosition
                    && child.getTop() > 0 && child.getTop() < view.getHeight()) {
                offset = child.getTop() - view.getHeight();
                break;
            }
        }
        c.save();
        c.translate(0, offset);
        view.draw(c);
        c.restore();
    }
}
