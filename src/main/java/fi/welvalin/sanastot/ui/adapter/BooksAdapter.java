/*
 * Shows a selectable grid or list of owned materials, each with its cover image, a title panel
 * tinted by the material's colour, and its language. Callers fill the list with updateItems and
 * change it with addItem or deleteSelected. A long press toggles a material's id in the selection
 * set, and the edit listener hears the new selection count. The same set drives each row's
 * activated state when rows are bound, and clearSelected and deleteSelected empty it.
 */
package fi.welvalin.sanastot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.ui.util.ColorUtil;
import fi.welvalin.sanastot.ui.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.ViewHolder> {

    /**
     * Holds the adapter's own copy of the list; RecyclerView positions index straight into it.
     */
    private List<Material> mMaterials = new ArrayList<>();
    /**
     * Holds selected items by material id rather than by position, so the selection survives
     * inserts and removals that shift positions.
     */
    private Set<String> mSelectedMaterialIds = new HashSet<>();

    private OnMaterialClickListener mListener;
    private OnMaterialEditListener mEditListener;

    public interface OnMaterialClickListener {
        void onMaterialClick(Material material, View view);
    }

    public interface OnMaterialEditListener {
        void onUpdateEdit(int editSize);
    }

    /**
     * Copies the given references into the internal list, and a null argument leaves it empty;
     * passing notifyAdapter false lets the caller decide when the view is refreshed.
     */
    public void updateItems(List<Material> materials, boolean notifyAdapter) {
        mMaterials.clear();
        if (materials != null) {
            mMaterials.addAll(materials);
        }
        if (notifyAdapter) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds material item and notifies adapter about the insertion
     *
     * @param material material to insert
     */
    public void addItem(Material material) {
        // Material are sorted by language and title
        int position = 0;
        // Assumes mMaterials is already sorted by language and then title, ignoring case, and
        // counts how many entries must come before the new one; language and title must be
        // non-null. For example, with [en "A", en "C", fi "B"], inserting en "B" passes en "A"
        // (position 1), then stops at en "C" and lands at index 1. An equal title stops the scan,
        // so the new item goes before its existing match.
        for (Material m : mMaterials) {
            int languageOrder = material.getLanguage().compareToIgnoreCase(m.getLanguage());
            if (languageOrder == 0) {
                if (material.getMaterialTitle().compareToIgnoreCase(m.getMaterialTitle()) > 0) {
                    position++;
                } else {
                    break;
                }
            } else if (languageOrder > 0) {
                position++;
            } else {
                break;
            }
        }

        mMaterials.add(position, material);
        notifyItemInserted(position);
    }

    public void clearSelected() {
        // Rebinds only when something was selected, because a full notifyDataSetChanged is needed
        // to clear the activated state on every visible row. The edit listener is not called here.
        if (mSelectedMaterialIds.size() != 0) {
            mSelectedMaterialIds.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live set and not a copy, so changes made by the caller change which rows show as
     * selected.
     */
    public Set<String> getSelectedMaterials() {
        return mSelectedMaterialIds;
    }

    /**
     * Goes through materials to be able to notify proper items
     */
    public void deleteSelected() {
        // Walks backwards so that removing index i never shifts the items still to be visited, and
        // each notifyItemRemoved(i) names the item's current position. Matched ids leave the set;
        // ids with no matching material stay in it.
        for (int i = mMaterials.size() - 1; i >= 0; i--) {
            Material material = mMaterials.get(i);
            if (mSelectedMaterialIds.contains(material.getMaterialId())) {
                mMaterials.remove(i);
                mSelectedMaterialIds.remove(material.getMaterialId());
                notifyItemRemoved(i);
            }
        }
    }

    public boolean isEmpty() {
        return mMaterials.isEmpty();
    }

    public void setOnMaterialClickListener(OnMaterialClickListener listener) {
        mListener = listener;
    }

    public void setOnMaterialEditListener(OnMaterialEditListener listener) {
        mEditListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_books, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        final Material material = mMaterials.get(position);

        // Picasso shows the placeholder until the cover loads, and it replaces any pending load
        // for this recycled ImageView.
        Picasso.with(context)
                .load(material.getCoverImage())
                .placeholder(R.drawable.book_placeholder_medium)
                .into(holder.mImage);

        // Title text-view has background
        holder.mTextLayout.setBackgroundColor(ColorUtil.getColor(material.getPrimaryColor(), R.color.primary));

        // Title text-view
        holder.mTitle.setText(StringUtil.CapitalizeText(material.getMaterialTitle()));

        // Subtitle text-view
        holder.mLanguage.setText(StringUtil.CapitalizeText(material.getLanguageFormatted(context)));

        // Update activated state
        holder.mView.setActivated(mSelectedMaterialIds.contains(material.getMaterialId()));

        // Listeners are set again on every bind so they capture the material now shown by this
        // recycled holder.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onMaterialClick(material, holder.mView);
                }
            }
        });

        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Toggles selection in place and updates only this row's activated state, with no
                // adapter notify. Returning true consumes the long press.
                if (mSelectedMaterialIds.contains(material.getMaterialId())) {
                    mSelectedMaterialIds.remove(material.getMaterialId());
                    holder.mView.setActivated(false);
                } else {
                    mSelectedMaterialIds.add(material.getMaterialId());
                    holder.mView.setActivated(true);
                }
                if (mEditListener != null) {
                    mEditListener.onUpdateEdit(mSelectedMaterialIds.size());
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMaterials.size();
    }

    /**
     * Looks up the row's child views once per inflated layout so that binding does not search the
     * view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout mView;
        private ImageView mImage;
        private LinearLayout mTextLayout;
        private TextView mTitle;
        private TextView mLanguage;

        public ViewHolder(View v) {
            super(v);
            mView = (FrameLayout) v.findViewById(R.id.layout);
            mTextLayout = (LinearLayout) v.findViewById(R.id.text_layout);
            mImage = (ImageView) v.findViewById(R.id.image_cover);
            mTitle = (TextView) v.findViewById(R.id.text_title);
            mLanguage = (TextView) v.findViewById(R.id.text_language);
        }
    }
}
