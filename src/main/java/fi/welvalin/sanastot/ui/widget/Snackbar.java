/*
 * A bottom bar that slides in and out, can be dismissed by dragging it to the right, and reports
 * taps on its action view to a listener. It starts GONE. show and hide play slide animations and
 * switch visibility. Touch events shift the inner layout through its margins while the finger
 * drags. On release, a value animator either carries the bar off to the right and hides it, or
 * springs it back to zero offset. The flag mAnimating is set by that animator and blocks show,
 * hide and dragging while it runs.
 */
package fi.welvalin.sanastot.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.welvalin.sanastot.R;

public class Snackbar extends FrameLayout implements OnClickListener {

    /**
     * The only action code this class passes to the listener.
     */
    public static final int ACTION_PURCHASE = 0;

    public interface OnActionClickListener {
        void onActionClick(int action);
    }

    /**
     * Threshold in the same pixel units as MotionEvent.getX.
     */
    private static final int MIN_DISTANCE = 100;
    private static final int MIN_TIME = 100;

    private LinearLayout mLayout;
    private TextView mTvTitle;
    /**
     * Set only while a swipe animation runs, from its start and end callbacks. The slide
     * animations never set it.
     */
    private boolean mAnimating = false;

    /**
     * X of the last ACTION_DOWN. Every drag offset and the release distance are measured from it.
     */
    private float mDownX;
    private float mUpX;

    private OnActionClickListener mListener;

    public Snackbar(Context context) {
        this(context, null);
    }

    public Snackbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Snackbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Snackbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.snackbar, this);
        mLayout = (LinearLayout)findViewById(R.id.snackbar_layout);
        mTvTitle = (TextView)findViewById(R.id.text_exercises);
        findViewById(R.id.snackbar_action).setOnClickListener(this);
        // The bar starts hidden, so show() is what first reveals it.
        setVisibility(GONE);
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        mListener = listener;
    }

    public void show() {
        // Ignored while the bar is already visible or a swipe is still animating.
        if (!mAnimating && getVisibility() == GONE) {
            startSlideAnimation(true);
        }
    }

    public void hide() {
        if (!mAnimating && getVisibility() == VISIBLE) {
            Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_down);
            slideOut.setDuration(getResources().getInteger(R.integer.snackbar_anim_duration));
            startAnimation(slideOut);
            // Visibility changes right after the animation starts, so later show/hide checks see
            // GONE at once.
            setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        // The title is inserted into a format string resource.
        mTvTitle.setText(String.format(getResources().getString(R.string.in_app_billing_exercises), title));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float lastX;
        // Returning true for down, move and up keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                lastX = event.getX();
                // The delta is positive when the finger has moved left of the down point.
                onMove(mDownX - lastX);
                return true;
            case MotionEvent.ACTION_UP:
                mUpX = event.getX();
                // For example, down at 300 and up at 450 gives -150, which dismisses the bar. Up
                // at 350 gives -50, which springs it back.
                float distance = mDownX - mUpX;
                // only a long enough swipe to the right dismisses the bar
                if (Math.abs(distance) > MIN_DISTANCE && distance < 0) {
                    onSwipe();
                } else {
                    onLetGo();
                }
                return true;
        }
        return false;
    }

    private void onMove(float delta) {
        if (!mAnimating) {
            LayoutParams params = (LayoutParams)mLayout.getLayoutParams();
            // The left and right margins move by opposite amounts, so the width stays fixed. For
            // example, a drag 40 px right gives delta -40, left margin 40 and right margin -40.
            params.setMargins((int)-delta, 0, (int)delta, 0);
            mLayout.requestLayout();
        }
    }

    private void onSwipe() {
        if (!mAnimating) {
            startSwipeAnimation(true);
        }
    }

    private void onLetGo() {
        if (!mAnimating) {
            startSwipeAnimation(false);
        }
    }

    private void startSlideAnimation(boolean show) {
        Animation slide = AnimationUtils.loadAnimation(getContext(), show ? R.anim.slide_bottom_up : R.anim.slide_bottom_down);
        slide.setDuration(getResources().getInteger(R.integer.snackbar_anim_duration));
        startAnimation(slide);
        setVisibility(show ? VISIBLE : GONE);
    }

    private void startSwipeAnimation(final boolean swipe) {
        final LayoutParams params = (LayoutParams)mLayout.getLayoutParams();
        // Runs from the current left margin either to the full width, off the right edge, or back
        // to 0.
        ValueAnimator uiHide = ValueAnimator.ofInt(params.leftMargin, swipe ? getWidth() : 0);
        uiHide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.leftMargin = (Integer)animation.getAnimatedValue();
                // The right margin mirrors the left, as in onMove, to keep the width constant.
                params.rightMargin = -(Integer)animation.getAnimatedValue();
                mLayout.requestLayout();
            }
        });
        uiHide.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After a dismissal the margins are reset, so the next show() starts in place.
                if (swipe) {
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                    setVisibility(GONE);
                }
                mAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        uiHide.setDuration(getResources().getInteger(R.integer.snackbar_anim_duration));
        // Only the spring-back decelerates. The dismissal uses the animator's default
        // interpolator.
        if (!swipe) {
            uiHide.setInterpolator(new DecelerateInterpolator());
        }
        uiHide.start();
    }

    @Override
    public void onClick(View v) {
        // Registered only on the action view, so any tap there reports ACTION_PURCHASE.
        if (mListener != null) {
            mListener.onActionClick(ACTION_PURCHASE);
        }
    }
}
