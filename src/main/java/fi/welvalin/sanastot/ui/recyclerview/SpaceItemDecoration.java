/*
 * Computes per-item offsets for a RecyclerView grid from a space size and a column count.
 * getItemOffsets asks the overridable getPosition for the item's index, so a subclass can change
 * which index the first-row and column checks use. Items with a negative position get no offsets.
 * With border decoration every item gets half the space on each side; otherwise outer columns get
 * an inner margin and middle columns a third on each side.
 */
package fi.welvalin.sanastot.ui.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds equal spacing between the items of a RecyclerView grid.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;
    private int mSpanCount;
    private boolean mBorderDecoration;

    public SpaceItemDecoration(int spaceSize, int spanCount, boolean borderDecoration) {
        mSpace = spaceSize;
        mSpanCount = spanCount;
        mBorderDecoration = borderDecoration;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int position = getPosition(view, parent);

        // RecyclerView.NO_POSITION is -1, so items without an adapter position are skipped and
        // outRect is not touched.
        if (position >= 0) {
            outRect.bottom = mSpace;

            // Only the first row, positions 0 to mSpanCount - 1, gets top space; later rows rely
            // on the bottom space of the row above.
            if (position < mSpanCount) {
                outRect.top = mSpace;
            }

            // Integer division truncates, so a space of 5 gives 2 on each side; with border
            // decoration off and a single column, no horizontal offsets are set.
            if (mBorderDecoration) {
                outRect.right = mSpace / 2;
                outRect.left = mSpace / 2;
            } else if (mSpanCount > 1) {
                int column = position % mSpanCount;

                // With mSpace 30 and 3 columns, column 0 gets right 20, a middle column 10 on each
                // side and the last column left 20, so neighbouring gaps add up to 30; with 2
                // columns each side gets 15.
                if (column == 0) {
                    outRect.right =
                            (int) (mSpace * (mSpanCount == 2 ? 0.5 : (double) 2 / 3));
                } else if ((position + 1) % mSpanCount == 0) {
                    outRect.left =
                            (int) (mSpace * (mSpanCount == 2 ? 0.5 : (double) 2 / 3));
                } else {
                    outRect.left = (int) ((double) mSpace * 1 / 3);
                    outRect.right = (int) ((double) mSpace * 1 / 3);
                }
            }
        }
    }

    public int getPosition(View view, RecyclerView parent) {
        return parent.getChildAdapterPosition(view);
    }
}
