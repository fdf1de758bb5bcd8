/*
 * Shows a list of Entry rows in a RecyclerView, each with a formatted head word, its formatted
 * targets and, optionally, a subheader that groups rows by the first character of their sort key.
 * The constructor reads the font sizes once and stores whether rows are clickable and whether
 * subheaders are shown. updateItems only replaces the backing list, so the caller has to notify
 * the RecyclerView afterwards. onBindViewHolder compares each row's subheader with the previous
 * row's, so that only the first row of a group shows it. When the adapter is clickable, clicks go
 * to the OnEntryClickListener.
 */
package fi.welvalin.sanastot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.model.pojo.Entry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * {@link RecyclerView.Adapter} for alphabetical index {@link RecyclerView}.
 */
public class AlphabeticalIndexAdapter extends RecyclerView.Adapter<AlphabeticalIndexAdapter.ViewHolder> {

    /**
     * ViewHolder for {@link AlphabeticalIndexAdapter}.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLayout;
        private TextView mTvSubheader;
        private TextView mTvHead;
        private TextView mTvTarget;

        /**
         * The subheader color is applied once when the holder is created, because every holder
         * comes from onCreateViewHolder with the same mColor.
         */
        public ViewHolder(View itemView, int primaryColor) {
            super(itemView);
            mTvSubheader = itemView.findViewById(R.id.text_subheader);
            mTvHead = itemView.findViewById(R.id.text_head);
            mTvTarget = itemView.findViewById(R.id.text_target);
            mLayout = itemView.findViewById(R.id.layout);
            mTvSubheader.setTextColor(primaryColor);
        }
    }

    /** Interface for entry click observer */
    public interface OnEntryClickListener {

        /** Called when user clicks an entry */
        void onEntryClick(Entry entry, View view);
    }

    /**
     * The adapter owns this list, and updateItems copies into it, so later changes to the caller's
     * list do not reach the adapter.
     */
    private List<Entry> mEntries = new ArrayList<>();
    private OnEntryClickListener mListener;
    /**
     * getSubheader uses these two patterns to sort the first character of a sort key into a
     * letter, digit or other group.
     */
    private Pattern mAlphaPattern = Pattern.compile("[\\p{Alpha}]+");
    private Pattern mDigitPattern = Pattern.compile("[\\p{Digit}]+");
    /**
     * These pixel sizes are read once here: medium and small format the head word, and small and
     * smaller format the targets.
     */
    private int mSmaller;
    private int mSmall;
    private int mMedium;
    /**
     * This is fixed at construction, so a non-clickable adapter never attaches a click listener to
     * any holder.
     */
    private boolean mClickable;
    private boolean mShowSubheader;
    private int mColor;

    public AlphabeticalIndexAdapter(Context context, boolean clickable, boolean showSubheader,
                                    int primaryColor) {
        mSmaller = context.getResources().getDimensionPixelSize(R.dimen.font_smaller);
        mSmall = context.getResources().getDimensionPixelSize(R.dimen.font_small);
        mMedium = context.getResources().getDimensionPixelSize(R.dimen.font_medium);
        mClickable = clickable;
        mShowSubheader = showSubheader;
        mColor = primaryColor;
    }

    /** Updates adapters item list */
    public void updateItems(List<Entry> items) {
        // The list is cleared first, so a null argument leaves the adapter empty.
        mEntries.clear();

        if (items != null) {
            mEntries.addAll(items);
        }
    }

    /** Sets on entry click observer */
    public void setOnEntryClickListener(OnEntryClickListener listener) {
        mListener = listener;
    }

    @Override
    public AlphabeticalIndexAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_alphabetical_index, parent, false);
        return new ViewHolder(rowView, mColor);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        final Entry entry = mEntries.get(position);

        if (mShowSubheader) {
            String subheader = getSubheader(entry.getSortKey());
            // The first row always shows its subheader because no row comes before it.
            if (position == 0) {
                holder.mTvSubheader.setVisibility(View.VISIBLE);
                holder.mTvSubheader.setText(subheader);
            } else {
                // Grouping only looks at the previous row, so a group letter repeats whenever
                // entries with the same first character are not next to each other in the list.
                String previousSubheader = getSubheader(mEntries.get(position - 1).getSortKey());
                if (subheader.equals(previousSubheader)) {
                    // The subheader is hidden explicitly because a recycled holder may still have
                    // it visible from an earlier row.
                    holder.mTvSubheader.setVisibility(View.GONE);
                } else {
                    holder.mTvSubheader.setVisibility(View.VISIBLE);
                    holder.mTvSubheader.setText(subheader);
                }
            }
        } else {
            holder.mTvSubheader.setVisibility(View.GONE);
        }

        holder.mTvHead.setText(entry.getFormatted(context, mMedium, mSmall, true));
        // Cleared without targets, as the holder may still show a recycled row's translation.
        if (entry.getTargs() != null && !entry.getTargs().isEmpty()) {
            holder.mTvTarget.setText(entry.getFormattedTargets(context, mSmall, mSmaller));
        } else {
            holder.mTvTarget.setText("");
        }

        if (mClickable) {
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after binding is still
                    // called.
                    if (mListener != null) {
                        // Each bind replaces the click listener, so a click reports the entry that
                        // is currently bound, not one from an earlier row.
                        mListener.onEntryClick(entry, v);
                    }
                }
            });
        }
    }

    /** Returns a subheader string based on given sort key */
    private String getSubheader(String sortKey) {
        // The sort key must be non-empty. For example, "kissa" gives "K", "7up" gives "1-9" and
        // "(x)" gives "#".
        String subheader = sortKey.substring(0, 1).toUpperCase();
        if (mAlphaPattern.matcher(subheader).find()) {
            return subheader;
        } else if (mDigitPattern.matcher(subheader).find()) {
            return "1-9";
        } else {
            return "#";
        }
    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }
}
