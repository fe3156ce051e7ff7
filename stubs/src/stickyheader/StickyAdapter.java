// Stand-in for the sticky-header RecyclerView library (stickyheader.*), which the registry does not
// serve: an adapter that also names, creates and binds the header of each item.
package stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StickyAdapter<SVH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /** Adapter position of the header that item itemPosition falls under, or RecyclerView.NO_POSITION. */
    public abstract int getHeaderPositionForItem(int itemPosition);

    public abstract SVH onCreateHeaderViewHolder(ViewGroup parent);

    public abstract void onBindHeaderViewHolder(SVH holder, int headerPosition);
}
