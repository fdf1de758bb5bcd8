/*
 * Connects the unit holder's text field to the view with id text_unit in the given row, and clears
 * that field again on unbind.
 */
package fi.welvalin.sanastot.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.welvalin.sanastot.R;

public class BookDetailAdapter$UnitViewHolder_ViewBinding implements Unbinder {
    private BookDetailAdapter.UnitViewHolder target;

    public BookDetailAdapter$UnitViewHolder_ViewBinding(BookDetailAdapter.UnitViewHolder target, View source) {
        this.target = target;
        target.mTvUnit = Utils.findRequiredViewAsType(source, R.id.text_unit, "field 'mTvUnit'", TextView.class);
    }

    @Override
    public void unbind() {
        BookDetailAdapter.UnitViewHolder target = this.target;
        // Because target is nulled on the first call, a second unbind throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Clearing the field drops the holder's reference to the unit text view after unbinding.
        target.mTvUnit = null;
    }
}
