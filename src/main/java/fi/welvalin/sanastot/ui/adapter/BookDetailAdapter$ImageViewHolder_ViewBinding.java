/*
 * Connects the image holder's cover field to the view with id image_cover in the given row, and
 * clears that field again on unbind.
 */
package fi.welvalin.sanastot.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fi.welvalin.sanastot.R;

public class BookDetailAdapter$ImageViewHolder_ViewBinding implements Unbinder {
    private BookDetailAdapter.ImageViewHolder target;

    public BookDetailAdapter$ImageViewHolder_ViewBinding(BookDetailAdapter.ImageViewHolder target, View source) {
        this.target = target;
        target.mImage = Utils.findRequiredViewAsType(source, R.id.image_cover, "field 'mImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        BookDetailAdapter.ImageViewHolder target = this.target;
        // Because target is nulled on the first call, a second unbind throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Clearing the field drops the holder's reference to the cover view after unbinding.
        target.mImage = null;
    }
}
