/*
 * A button clipped to a rounded rectangle, whose shadow depth and text color follow its enabled
 * state. Each constructor passes on to the four-argument one, which installs the outline provider
 * and turns on clipping. onSizeChanged refreshes that outline whenever the size changes, and
 * setEnabled swaps elevation and text color together.
 */
package fi.welvalin.sanastot.ui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import fi.welvalin.sanastot.R;

public class RaisedButton extends AppCompatButton {

    public RaisedButton(Context context) {
        this(context, null, 0, 0);
    }

    public RaisedButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public RaisedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RaisedButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {

            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is rebuilt from the view's current width and height each time it is
                // queried. The corner radius comes from a dimension resource.
                outline.setRoundRect(0, 0, getWidth(), getHeight(), getResources().getDimension(R.dimen.raised_button_corners));
            }
        });
        // Drawing is clipped to the rounded outline, so the background corners are cut as well as
        // the shadow.
        setClipToOutline(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without this call the cached outline keeps its old size after a resize.
        invalidateOutline();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button gets zero elevation and so casts no shadow.
        setElevation(enabled ? getResources().getDimension(R.dimen.raised_button_elevation) : 0);
        setTextColor(ContextCompat.getColor(getContext(), enabled ? android.R.color.white : R.color.raised_button_disabled_light_text));
    }
}
