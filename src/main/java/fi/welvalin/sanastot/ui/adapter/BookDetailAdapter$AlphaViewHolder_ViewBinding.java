/*
 * Connects the alpha row holder's container field to the view with id alpha_container in the given
 * row, and clears that field again on unbind.
 */
package fi.welvalin.sanastot.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.welvalin.sanastot.R;

public class BookDetailAdapter$AlphaViewHolder_ViewBinding implements Unbinder {
    private BookDetailAdapter.AlphaViewHolder target;

    public BookDetailAdapter$AlphaViewHolder_ViewBinding(BookDetailAdapter.AlphaViewHolder target, View source) {
        this.target = target;
        target.alphaContainer = Utils.findRequiredViewAsType(source, R.id.alpha_container, "field 'alphaContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        BookDetailAdapter.AlphaViewHolder target = this.target;
        // Because target is nulled on the first call, a second unbind throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Clearing the field drops the holder's reference to the row view after unbinding.
        target.alphaContainer = null;
    }
}
