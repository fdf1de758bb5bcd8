/*
 * Flattens a list of store materials into rows for a RecyclerView, with a language subheader row
 * placed before each run of materials that share a language. A material flagged hidden is shown
 * only when its product id is among the purchases. Each material row records its index within its
 * language group, which getSubPosition reports to the SubheaderRecyclerViewAdapter base class.
 * Callers must call updateItems before the list has rows, and must notify the adapter themselves
 * afterwards, because updateItems never does.
 */
package fi.welvalin.sanastot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.ui.recyclerview.SubheaderRecyclerViewAdapter;
import fi.welvalin.sanastot.ui.util.ColorUtil;
import fi.welvalin.sanastot.ui.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class StoreAdapter extends SubheaderRecyclerViewAdapter {

    public static final int VIEW_TYPE_SUBHEADER = 0;
    public static final int VIEW_TYPE_MATERIAL = 1;

    /**
     * Holds the flattened rows, one ListItem per adapter position, mixing subheaders and
     * materials.
     */
    private List<ListItem> mItems = new ArrayList<>();
    /**
     * Keeps the last materials list given to updateItems so that the two-argument overload can
     * rebuild the rows when only the purchases change.
     */
    private List<Material> mMaterials;
    private Set<String> mAllPurchases;

    private OnMaterialClickListener mListener;

    public void updateItems(Context context, List<Material> materials, Set<String> allPurchases) {
        mMaterials = materials;
        mAllPurchases = allPurchases;

        List<ListItem> items = new ArrayList<>();

        // Counts materials within the current language group and restarts at 0 after each new
        // subheader.
        int materialPosition = 0;
        if (materials != null) {
            // Language of the last material actually shown
            String previousLanguage = null;
            for (int i = 0; i < materials.size(); i++) {
                Material material = materials.get(i);
                String productId = material.getProductId();
                // Because of short-circuit evaluation, allPurchases is consulted only for hidden
                // materials, and only those materials need it to be non-null.
                if (!material.isHidden() || allPurchases.contains(productId)) {
                    // Grouping relies on the input already being ordered by language. For en, en,
                    // fi the rows become [subheader en, material 0, material 1, subheader fi,
                    // material 0]. A language that comes back after another one gets a second
                    // subheader.
                    if (previousLanguage == null || !material.getLanguage().equalsIgnoreCase(previousLanguage)) {
                        ListItem subHeaderItem = new ListItem();
                        subHeaderItem.setItem(null);
                        subHeaderItem.setViewType(VIEW_TYPE_SUBHEADER);
                        subHeaderItem.setSubheader(material.getLanguageFormatted(context));
                        subHeaderItem.setSubPosition(NO_SUBPOSITION);
                        items.add(subHeaderItem);
                        materialPosition = 0;
                    }
                    // Only shown materials update this value, so a skipped hidden material never
                    // splits or starts a group.
                    previousLanguage = material.getLanguage();

                    ListItem materialItem = new ListItem();
                    materialItem.setItem(material);
                    materialItem.setViewType(VIEW_TYPE_MATERIAL);
                    materialItem.setSubheader(null);
                    materialItem.setSubPosition(materialPosition);
                    items.add(materialItem);

                    materialPosition++;
                }
            }
        }
        // Rows are built in a separate list and then swapped in, so mItems changes only once the
        // new rows are complete.
        mItems.clear();
        mItems.addAll(items);
    }

    /**
     * Rebuilds the rows from the stored materials using new purchases. If no materials were ever
     * given, the result is an empty list.
     */
    public void updateItems(Context context, Set<String> allPurchases) {
        updateItems(context, mMaterials, allPurchases);
    }

    public interface OnMaterialClickListener {
        void onMaterialClick(Material material, View view);
    }

    public void setOnMaterialClickListener(OnMaterialClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }

    @Override
    public int getSubPosition(int position) {
        return mItems.get(position).getSubPosition();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every view type other than VIEW_TYPE_MATERIAL is treated as a subheader, both here and
        // in onBindViewHolder.
        if (viewType != VIEW_TYPE_MATERIAL) {
            View subheaderView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_subheader, viewGroup, false);
            return new SubheaderViewHolder(subheaderView);
        }
        View materialView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_store, viewGroup, false);
        return new MaterialViewHolder(materialView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Context context = viewHolder.itemView.getContext();
        int viewType = getItemViewType(position);
        if (viewType != VIEW_TYPE_MATERIAL) {
            onBindSubheaderViewHolder(context, (SubheaderViewHolder) viewHolder, position);
        } else {
            onBindMaterialViewHolder(context, (MaterialViewHolder) viewHolder, position);
        }
    }

    private void onBindMaterialViewHolder(Context context, MaterialViewHolder viewHolder, int position) {
        // The cast holds because only rows built with VIEW_TYPE_MATERIAL carry a Material, and the
        // others carry null.
        final Material material = (Material) mItems.get(position).getItem();

        Picasso.with(context)
                .load(material.getCoverImage())
                .placeholder(R.drawable.book_placeholder_medium)
                .into(viewHolder.mImage);

        // Title text-view has background
        viewHolder.mTextLayout.setBackgroundColor(ColorUtil.getColor(material.getPrimaryColor(), R.color.primary));
        viewHolder.mTvTitle.setText(StringUtil.CapitalizeText(material.getMaterialTitle()));

        // A new listener is set on every bind so that it captures the material now at this
        // position in the recycled holder.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onMaterialClick(material, view);
                }
            }
        });
    }

    private void onBindSubheaderViewHolder(Context context, SubheaderViewHolder viewHolder, int position) {
        // Subheader
        ListItem item = mItems.get(position);
        viewHolder.mTvSubheader.setText(StringUtil.CapitalizeText(item.getSubheader()));
    }

    /**
     * Gives both row holders a common type that is returned from onCreateViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View v) {
            super(v);
        }
    }

    public static class SubheaderViewHolder extends ViewHolder {

        private TextView mTvSubheader;

        public SubheaderViewHolder(View v) {
            super(v);
            mTvSubheader = (TextView) v.findViewById(R.id.text_subheader);
        }
    }

    public static class MaterialViewHolder extends ViewHolder {

        private ImageView mImage;
        private LinearLayout mTextLayout;
        private TextView mTvTitle;

        public MaterialViewHolder(View v) {
            super(v);
            mImage = (ImageView) v.findViewById(R.id.image_cover);
            mTextLayout = (LinearLayout) v.findViewById(R.id.text_layout);
            mTvTitle = (TextView) v.findViewById(R.id.text_title);
        }
    }

    /**
     * Describes one adapter row. Subheader rows have a null item and NO_SUBPOSITION, while
     * material rows have a null subheader and their index within the group.
     */
    private class ListItem {
        private Object mItem;
        private String mSubheader;
        private int mViewType;
        private int mSubPosition;

        public Object getItem() {
            return mItem;
        }

        public void setItem(Object item) {
            mItem = item;
        }

        public int getViewType() {
            return mViewType;
        }

        public void setViewType(int viewType) {
            mViewType = viewType;
        }

        public int getSubPosition() {
            return mSubPosition;
        }

        public void setSubPosition(int subPosition) {
            mSubPosition = subPosition;
        }

        public String getSubheader() {
            return mSubheader;
        }

        public void setSubheader(String subheader) {
            mSubheader = subheader;
        }
    }
}
