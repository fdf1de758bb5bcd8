/*
 * Holds a units-and-sections header row whose views ButterKnife binds from the layout once per
 * holder. bind tints the header container with the given material colour, using R.color.primary as
 * the fallback colour resource. The expand icon is bound here but is not changed by this class.
 */
package fi.welvalin.sanastot.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.ui.util.ColorUtil;

public class UnitsAndSectionsHeaderViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.units_header_container)
    View unitsContainer;

    @BindView(R.id.expand_icon)
    ImageView expandIcon;

    public UnitsAndSectionsHeaderViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public void bind(String primaryColor) {
        unitsContainer.setBackgroundColor(ColorUtil.getColor(primaryColor, R.color.primary));
    }

}
