/*
 * Reuses the parent grid spacing but counts positions within a subheader group: getPosition maps
 * the adapter position through getSubPosition, so the first-row and column checks restart for each
 * group.
 */
package fi.welvalin.sanastot.ui.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SubheaderSpaceItemDecoration extends SpaceItemDecoration {

    public SubheaderSpaceItemDecoration(int spaceSize, int spanCount, boolean borderDecoration) {
        super(spaceSize, spanCount, borderDecoration);
    }

    @Override
    public int getPosition(View view, RecyclerView parent) {
        int position = super.getPosition(view, parent);

        if (position != RecyclerView.NO_POSITION) {
            // The adapter must be a SubheaderRecyclerViewAdapter or this cast throws
            // ClassCastException; a result of NO_SUBPOSITION (-1) makes the base class set no
            // offsets.
            SubheaderRecyclerViewAdapter adapter = (SubheaderRecyclerViewAdapter)parent.getAdapter();
            position = adapter.getSubPosition(position);
        }

        return position;
    }
}
