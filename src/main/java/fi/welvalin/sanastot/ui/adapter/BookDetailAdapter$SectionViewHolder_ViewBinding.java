/*
 * Connects the section holder's text field to the view with id text_section in the given row, and
 * clears that field again on unbind.
 */
package fi.welvalin.sanastot.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.welvalin.sanastot.R;

public class BookDetailAdapter$SectionViewHolder_ViewBinding implements Unbinder {
    private BookDetailAdapter.SectionViewHolder target;

    public BookDetailAdapter$SectionViewHolder_ViewBinding(BookDetailAdapter.SectionViewHolder target, View source) {
        this.target = target;
        target.mTvSection = Utils.findRequiredViewAsType(source, R.id.text_section, "field 'mTvSection'", TextView.class);
    }

    @Override
    public void unbind() {
        BookDetailAdapter.SectionViewHolder target = this.target;
        // Because target is nulled on the first call, a second unbind throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Clearing the field drops the holder's reference to the section text view after
        // unbinding.
        target.mTvSection = null;
    }
}
