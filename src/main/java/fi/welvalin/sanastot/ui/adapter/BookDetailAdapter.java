/*
 * Shows a material's detail list as three fixed rows (the cover image, the alphabetical index
 * entry and the units-and-sections header) followed by one row per unit. When any unit has more
 * than one section, each unit is also followed by rows for its sections. updateItems flattens the
 * units into ListItem wrappers, and each section records the mItems index of its unit. Adapter
 * positions map to mItems by subtracting HEADER_ITEM_COUNT. Clicks on the index entry, a unit or a
 * section go to OnUnitClickListener, and the caller must notify the RecyclerView after
 * updateItems.
 */
package fi.welvalin.sanastot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.model.pojo.ListItem;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.model.pojo.Section;
import fi.welvalin.sanastot.model.pojo.Unit;
import fi.welvalin.sanastot.ui.util.ColorUtil;
import fi.welvalin.sanastot.ui.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class BookDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The three callbacks match the clickable row kinds: the alphabetical index row, a unit row
     * and a section row.
     */
    public interface OnUnitClickListener {

        void onAlphaClick();

        void onUnitClick(Unit unit);

        void onSectionClick(Unit unit, Section section);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_cover) ImageView mImage;

        public ImageViewHolder(Context context, View view) {
            super(view);

            ButterKnife.bind(this, view);
            // The row was inflated with a parent and not attached, so it already has layout params
            // whose height can be overridden.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The cover row height is derived from the display width once, when the holder is
            // created, and the height then stays the same across rebinds.
            layoutParams.height = ImageUtil.getHeightBasedOnDisplayWidth(context);
            view.setLayoutParams(layoutParams);
        }
    }

    public static class AlphaViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.alpha_container) LinearLayout alphaContainer;

        public AlphaViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(Material material, View.OnClickListener listener) {
            alphaContainer.setOnClickListener(listener);
            alphaContainer.setBackgroundColor(
                    ColorUtil.getColor(material.getPrimaryColor(), R.color.primary));
        }
    }

    public static class UnitViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_unit) TextView mTvUnit;

        public UnitViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_section) TextView mTvSection;

        public SectionViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /** View types */
    public static final int VIEW_TYPE_IMAGE = 0;
    /**
     * Types 0 to 2 belong to the fixed positions 0 to 2. Units and sections get types 3 and 4 from
     * their ListItem.
     */
    public static final int VIEW_TYPE_ALPHA = 1;

    public static final int VIEW_TYPE_UNIT_HEADER = 2;

    public static final int VIEW_TYPE_UNIT = 3;
    public static final int VIEW_TYPE_SECTION = 4;

    /** Number of items coming before unit items */
    private static final int HEADER_ITEM_COUNT = 3;

    /** Observer for unit click events */
    private OnUnitClickListener mUnitListener;

    /** List of {@link ListItem}'s shown in the list */
    private List<ListItem> mItems = new ArrayList<>();

    /**
     * The material is fixed at construction and supplies the cover image and primary color for the
     * header rows.
     */
    private Material mMaterial;

    public BookDetailAdapter(Material material) {
        mMaterial = material;
    }

    /** Updates units that the adapter shows */
    public void updateItems(List<Unit> units) {
        // The new list is built fully before mItems is touched, so a failure part-way leaves the
        // old items in place.
        List<ListItem> newItems = new ArrayList<>();

        if (units != null) {
            // This is decided once for the whole list. With unit A (1 section) and unit B (2
            // sections), the result is A, A's section, B, B's two sections: 5 items and 8 adapter
            // rows.
            boolean shouldShowUnitSections = shouldShowSections(units);

            for (Unit unit : units) {
                ListItem unitListItem = new ListItem();
                unitListItem.setItem(unit);
                unitListItem.setViewType(VIEW_TYPE_UNIT);
                newItems.add(unitListItem);

                if (shouldShowUnitSections) {
                    // This is an index into mItems, not an adapter position. In the example above,
                    // B sits at index 2, so its sections store 2.
                    int parentIndex = newItems.size() - 1;

                    // getSections must not return null, because shouldShowSections also calls
                    // size() on it.
                    for (Section section : unit.getSections()) {
                        ListItem listSection = new ListItem();
                        listSection.setItem(section);
                        listSection.setViewType(VIEW_TYPE_SECTION);
                        listSection.setParentIndex(parentIndex);
                        newItems.add(listSection);
                    }
                }
            }
        }

        mItems.clear();
        mItems.addAll(newItems);
    }

    /** Check if one of units has more than one section */
    private boolean shouldShowSections(List<Unit> units) {
        // Returns on the first unit that has more than one section. An empty list returns false,
        // so no section rows are shown.
        for (Unit unit : units) {
            if (unit.getSections().size() > 1) {
                return true;
            }
        }
        return false;
    }

    /** Sets a listener for unit click events */
    public void setOnUnitClickListener(OnUnitClickListener listener) {
        mUnitListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any unknown type falls through to the section layout. The unit case is still matched by
        // its value even though it comes after default.
        switch (viewType) {
            case VIEW_TYPE_IMAGE:
                View imageView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_book_detail_image, parent, false);
                return new ImageViewHolder(parent.getContext(), imageView);
            case VIEW_TYPE_ALPHA:
                View alphaView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_book_detail_alpha, parent, false);
                return new AlphaViewHolder(alphaView);
            case VIEW_TYPE_UNIT_HEADER:
                View unitsAndSectionsHeaderView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_units_and_sections_header, parent, false);
                return new UnitsAndSectionsHeaderViewHolder(unitsAndSectionsHeaderView);
            case VIEW_TYPE_SECTION:
            default:
                View secView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .list_item_book_detail_section, parent, false);
                return new SectionViewHolder(secView);
            case VIEW_TYPE_UNIT:
                View unitView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_book_detail_unit, parent, false);
                return new UnitViewHolder(unitView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();

        // Dispatching on the same getItemViewType result used at creation keeps each cast in line
        // with the holder built for that type.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_IMAGE:
                onBindImageViewHolder(context, (ImageViewHolder) holder);
                break;
            case VIEW_TYPE_ALPHA:
                onBindAlphaViewHolder((AlphaViewHolder) holder);
                break;
            case VIEW_TYPE_UNIT_HEADER:
                onBindUnitsAndSectionsHeaderViewHolder((UnitsAndSectionsHeaderViewHolder) holder);
                break;
            case VIEW_TYPE_SECTION:
            default:
                onBindSectionViewHolder(context, (SectionViewHolder) holder, position);
                break;
            case VIEW_TYPE_UNIT:
                onBindUnitViewHolder(context, (UnitViewHolder) holder, position);
                break;
        }
    }

    private void onBindImageViewHolder(Context context, ImageViewHolder holder) {
        // The placeholder is shown until the cover loads.
        Picasso.with(context).load(mMaterial.getCoverImage())
                .placeholder(R.drawable.book_placeholder_large)
                .into(holder.mImage);
    }

    private void onBindAlphaViewHolder(AlphaViewHolder holder) {
        // The listener is looked up at click time, so one set after binding is still used.
        holder.bind(mMaterial, v -> {
            if (mUnitListener != null) {
                mUnitListener.onAlphaClick();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 2 are always the fixed header rows. Position 3 maps to mItems index 0.
        switch (position) {
            case 0:
                return VIEW_TYPE_IMAGE;
            case 1:
                return VIEW_TYPE_ALPHA;
            case 2:
                return VIEW_TYPE_UNIT_HEADER;
            default:
                return mItems.get(position - HEADER_ITEM_COUNT).getViewType();
        }
    }

    private void onBindUnitViewHolder(Context context, UnitViewHolder holder, int position) {
        // This cast holds because getItemViewType reported a unit for this position.
        final Unit unit = (Unit) mItems.get(position - HEADER_ITEM_COUNT).getItem();
        holder.mTvUnit.setText(unit.getUnitTitle());
        holder.mTvUnit.setTextColor(ContextCompat.getColor(context, R.color.text_on_white_primary));

        holder.itemView.setOnClickListener(view -> {
            if (mUnitListener != null) {
                mUnitListener.onUnitClick(unit);
            }
        });
    }

    private void onBindUnitsAndSectionsHeaderViewHolder(UnitsAndSectionsHeaderViewHolder holder) {
        holder.bind(mMaterial.getPrimaryColor());
    }

    private void onBindSectionViewHolder(Context context, SectionViewHolder holder, int position) {
        final ListItem listSection = mItems.get(position - HEADER_ITEM_COUNT);
        final Section section = (Section) listSection.getItem();
        // parentIndex already indexes mItems, so unlike the section's own lookup, no header offset
        // is subtracted.
        final Unit parentUnit = (Unit) mItems.get(listSection.getParentIndex()).getItem();
        holder.mTvSection.setText(section.getSectionTitle());
        holder.mTvSection.setTextColor(ContextCompat.getColor(context,
                R.color.text_on_white_primary));

        holder.itemView.setOnClickListener(view -> {
            if (mUnitListener != null) {
                mUnitListener.onSectionClick(parentUnit, section);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The three header rows are always counted, so null or empty units still give 3 rows.
        return mItems.size() + HEADER_ITEM_COUNT;
    }
}
