package fi.welvalin.sanastot.ui.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter that enables grouping by subposition.
 */
public abstract class SubheaderRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int NO_SUBPOSITION = -1;

    /**
     * Maps an adapter position to the item's position within its group, or NO_SUBPOSITION when it
     * has none.
     */
    abstract public int getSubPosition(int position);
}
