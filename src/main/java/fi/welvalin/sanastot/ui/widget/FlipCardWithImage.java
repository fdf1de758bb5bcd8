/*
 * Shows one square card with an image and an optional audio button, which the user can drag, fling
 * sideways or tap. init works out the card square once, from the display size minus the action bar
 * attribute and the system navigation bar. It stores that square in mLeft..mBottom and the two
 * rects, and onDraw paints the card shifted to mCurrentCenter and turned by mRotation.
 * onTouchEvent passes drag offsets to onMove, and on release it starts a swipe animation, starts a
 * move-back animation or calls onFlip. mSlowDown comes from the light attribute and is set again
 * by set; it damps horizontal drags, blocks flings and makes move-backs bounce.
 */
package fi.welvalin.sanastot.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.ui.util.ImageUtil;

public class FlipCardWithImage extends FrameLayout {

    /**
     * Degrees of tilt per pixel of horizontal offset from rest, so a 100 px offset tilts the card
     * 6 degrees.
     */
    private static final float ROTATION_FACTOR = 0.06F;
    /**
     * Divisor for drag offsets: vertical offsets are always divided by it, horizontal ones only
     * while mSlowDown is true; an 80 px drag then moves the card 20 px.
     */
    private static final int SLOW_DOWN_FACTOR = 4;
    /**
     * The card square in view pixels, fixed after init; ACTION_DOWN also uses it as the touch
     * area, unrotated and at rest.
     */
    private float mLeft;
    private float mRight;
    private float mTop;
    private float mBottom;
    private float mCenterX;
    private float mCenterY;
    /**
     * The drawn center, moved by drags and animations; every animation end puts it back on
     * mCenterX/mCenterY.
     */
    private float mCurrentCenterX;
    private float mCurrentCenterY;
    private float mStrokeWidth;
    private float mCorners;
    private float mPadding;
    private float mSize;
    /**
     * The card diagonal, size times the square root of 2, truncated; a 900 px card gives 1272.
     * Swipes move the center half of this past the side edges of mTotalWidth, so even a tilted
     * card lies entirely beyond the edge.
     */
    private float mMaxSpace;
    private float mRotation;
    private boolean mLight;
    /**
     * True while a light card is shown; a tap clears it before onFlip, and set restores it from
     * mLight.
     */
    private boolean mSlowDown;

    /**
     * Raw screen coordinates of the down event, so offsets do not shift as the card itself moves.
     */
    private float mDownX;
    private float mDownY;
    private int mTotalWidth;
    private int mTotalHeight;

    private VelocityTracker mVelocityTracker = null;
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    /**
     * Set once a drag passes the touch slop on either axis and not cleared until the next down; on
     * release it separates a tap from a drag.
     */
    private boolean mMoved;

    private FrameLayout mWrapper;
    private Paint paint;
    private RectF borderRect, backgroundRect;
    private OnSwipeListener mSwipeListener;
    private OnFlipListener mFlipListener;
    private AppCompatImageView imageView;
    private float bottomNavBarHeight;

    private PlayButton playButton;

    public FlipCardWithImage(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public FlipCardWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0, 0);
    }

    public FlipCardWithImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * Starts loading the image into the child view and gives the new card the light damping again.
     */
    public void set(String url) {
        Picasso.with(getContext())
                .load(url)
                .noFade()
                .into(imageView);

        mSlowDown = mLight;
    }

    /**
     * INVISIBLE rather than GONE, so a null URL hides the button but keeps its place in the
     * layout.
     */
    public void setAudio(String url) {
       playButton.setVisibility(url != null ? VISIBLE : INVISIBLE);

       if (url != null) {
           playButton.setUrl(url);
       }
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        inflate(context, R.layout.flip_card_with_image, this);

        imageView = findViewById(R.id.image);
        playButton = findViewById(R.id.audioButton);
        mWrapper = findViewById(R.id.wrapper);

        Resources resources = context.getResources();
        // The platform navigation bar height is looked up by resource name; when no such resource
        // exists it counts as 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            bottomNavBarHeight = resources.getDimensionPixelSize(resourceId);
        } else {
            bottomNavBarHeight = 0;
        }

        paint = new Paint();

        int marginHorizontal = getResources().getDimensionPixelSize(R.dimen.flip_card_min_margin_horizontal);

        // mLight comes from the FlipCard light attribute and defaults to true when it is not
        // set.
        mSlowDown = mLight = getIsLight(attrs);

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        mTotalWidth = ImageUtil.getDisplayWidth(getContext());
        mTotalHeight = (int) (ImageUtil.getDisplayHeight(getContext())
                - getActionBarHeight(attrs)
                - bottomNavBarHeight);
        mCorners = getResources().getDimension(R.dimen.flip_card_corners);
        mPadding = 0;
        mStrokeWidth = getResources().getDimension(R.dimen.flip_card_stroke_width);
        // The smaller of the usable height and width, less the margin on both sides, capped by the
        // max size dimension. With 1080 by 1700 px, 40 px margins and a 900 px cap this gives
        // min(1000, 900) = 900.
        mSize = Math.min(Math.min(mTotalHeight, mTotalWidth) - marginHorizontal * 2,
                getResources().getDimension(R.dimen.flip_card_max_size));
        mMaxSpace = (int) (mSize * Math.sqrt(2));
        // Centered horizontally; vertically a third of the free space goes above the card and two
        // thirds below. With the numbers above: left = 90, top = 800 / 3, about 266.7.
        mLeft = (mTotalWidth - mSize) / 2;
        mTop = (mTotalHeight - mSize) / 3;
        mRight = mLeft + mSize;
        mBottom = mTop + mSize;
        mCurrentCenterX = mCenterX = mLeft + mSize / 2;
        mCurrentCenterY = mCenterY = mTop + mSize / 2;
        mRotation = 0;

        borderRect = new RectF(mLeft, mTop, mRight, mBottom);
        // Inset by the stroke width on every side, so that after painting the white background
        // only a gray ring of the border stays visible.
        backgroundRect = new RectF(mLeft + mStrokeWidth, mTop + mStrokeWidth, mRight - mStrokeWidth, mBottom - mStrokeWidth);


        // Posted so the image view's layout params exist when they are edited.
        imageView.post(this::setImageSizeUI);

    }

    /**
     * Resting center and size, matching the parameters of FlipCardWithImageStack.init.
     */
    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public float getSize() {
        return mSize;
    }

    public void setOnFlipListener(OnFlipListener listener) {
        mFlipListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Turns the canvas around the current center, then shifts the resting rects onto that
        // center.
        canvas.rotate(mRotation, mCurrentCenterX, mCurrentCenterY);
        canvas.translate(mCurrentCenterX - mCenterX, mCurrentCenterY - mCenterY);
        paint.setAntiAlias(true);

        // Card border
        paint.setColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        canvas.drawRoundRect(borderRect, mCorners, mCorners, paint);
        // Card background
        paint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        canvas.drawRoundRect(backgroundRect, mCorners, mCorners, paint);

        super.onDraw(canvas);
    }

    /**
     * Makes the image fill the inside of the border, placed with margins. A 900 px card with a 4
     * px stroke gets an 892 px image at (94, 270).
     */
    private void setImageSizeUI() {
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) imageView.getLayoutParams();
        marginLayoutParams.height = (int) (borderRect.height() - (mStrokeWidth * 2));
        marginLayoutParams.width = (int) (borderRect.width() - (mStrokeWidth * 2));
        marginLayoutParams.topMargin = (int) (borderRect.top + (mStrokeWidth));
        marginLayoutParams.leftMargin = (int) (borderRect.left + (mStrokeWidth));
        imageView.setLayoutParams(marginLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_UP this is the lifted pointer, whose velocity is read below.
        final int index = event.getActionIndex();
        final int action = event.getActionMasked();
        final int pointerId = event.getPointerId(index);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a down outside the resting square lets the touch go to views
                // below, and the rest of that gesture is not delivered here.
                if (event.getX() < mLeft || event.getX() > mRight || event.getY() < mTop || event.getY() > mBottom) {
                    return false;
                }
                mMoved = false;
                // One tracker is kept across gestures and cleared on each down; a new one is
                // obtained only when there is none.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }
                mVelocityTracker.addMovement(event);

                mDownX = event.getRawX();
                mDownY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                final float dx = event.getRawX() - mDownX;
                final float dy = event.getRawY() - mDownY;
                if (Math.abs(dx) > mSlop || Math.abs(dy) > mSlop) {
                    mMoved = true;
                }
                // Called even inside the slop, so the card follows small movements too.
                onMove(dx, dy);
                break;

            case MotionEvent.ACTION_UP:
                // 1000 gives pixels per second, the unit of the ViewConfiguration fling limits.
                mVelocityTracker.computeCurrentVelocity(1000);
                final float xVelocity = mVelocityTracker.getXVelocity(pointerId);
                final float yVelocity = mVelocityTracker.getYVelocity(pointerId);
                // A fling needs no damping, a real drag, a horizontal speed within the fling
                // limits and more horizontal than vertical speed. For example, vx = -2500 and vy =
                // 800 within the limits starts a left swipe.
                if (!mSlowDown && mMoved && mMinFlingVelocity <= Math.abs(xVelocity) &&
                        Math.abs(xVelocity) <= mMaxFlingVelocity &&
                        Math.abs(yVelocity) < Math.abs(xVelocity)) {
                    if (xVelocity >= 0) {
                        startSwipeAnimation(true);
                    } else {
                        startSwipeAnimation(false);
                    }
                    if (mSwipeListener != null) {
                        mSwipeListener.onSwipeStart();
                    }
                } else if (mMoved) {
                    startMoveBackAnimation();
                } else {
                    // A tap with no flip listener does nothing and keeps the damping.
                    if (mFlipListener != null) {
                        mSlowDown = false; // Speed-up the move-back animation
                        mFlipListener.onFlip();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                try {
                    mVelocityTracker.recycle();
                    // A recycled tracker must not be reused; obtain a new one on the next touch
                    mVelocityTracker = null;
                } catch (IllegalStateException e) {
                    // Do nothing.
                }
                // A cancelled drag is moved back like a released one.
                if (mMoved) {
                    startMoveBackAnimation();
                }
                break;

        }

        // Every event that gets here is consumed, so after an accepted down the rest of the
        // gesture arrives.
        return true;
    }

    public void startMoveBackAnimation() {
        startAnimation(false, false);
    }

    public void startSwipeAnimation(boolean isRight) {
        startAnimation(true, isRight);
    }

    /**
     * Animates the card off screen to the right or left for a swipe, or back to rest for a
     * move-back.
     */
    private void startAnimation(boolean isSwipe, boolean isRight) {
        AnimatorSet animatorSet = new AnimatorSet();

        // toX is used only for swipes; for a move-back the X target is the rest center.
        float toX = 0;
        if (isRight) {
            toX = mTotalWidth + mMaxSpace / 2;
        } else {
            toX = 0 - mMaxSpace / 2;
        }

        ValueAnimator positionXAnimator = ValueAnimator.ofFloat(mCurrentCenterX, isSwipe ? toX : mCenterX);
        positionXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mCurrentCenterX = (Float) valueAnimator.getAnimatedValue();
                // Tilt follows the horizontal offset the same way as in onMove, so the card
                // straightens as it returns.
                mRotation = ROTATION_FACTOR * (mCurrentCenterX - mCenterX);
                postInvalidate();
            }
        });
        // A swipe leaves Y where the drag left it; a move-back also animates Y to rest.
        ValueAnimator positionYAnimator = null;
        if (!isSwipe) {
            positionYAnimator = ValueAnimator.ofFloat(mCurrentCenterY, mCenterY);
            positionYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mCurrentCenterY = (Float) valueAnimator.getAnimatedValue();
                    postInvalidate();
                }
            });
            // The bounce is only for move-backs of a damped card; the set's interpolator applies
            // to its child animators.
            if (mSlowDown) {
                animatorSet.setInterpolator(new BounceInterpolator());
            }
        }
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The card returns to rest even after a swipe, ready for the next content. For a
                // swipe, the flip listener is reset and then the direction is reported, but only
                // when a swipe listener is set.
                mCurrentCenterX = mCenterX;
                mCurrentCenterY = mCenterY;
                mRotation = 0;
                if (mSwipeListener != null && isSwipe) {
                    if (mFlipListener != null) {
                        mFlipListener.onResetFlip();
                    }
                    if (isRight) {
                        mSwipeListener.onSwipeRight();
                    } else {
                        mSwipeListener.onSwipeLeft();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

        });
        animatorSet.setDuration(getResources().getInteger(R.integer.flip_card_swipe_anim_duration));
        if (isSwipe) {
            animatorSet.play(positionXAnimator);
        } else {
            // Both axes run together, with the same duration and interpolator.
            animatorSet.play(positionXAnimator).with(positionYAnimator);
        }

        animatorSet.start();
    }

    private void onMove(float moveX, float moveY) {
        // Places the card at rest plus the offset. With damping, dx = 80 and dy = -40 give +20 and
        // -10 px and a tilt of 1.2 degrees; without damping the X shift is the full 80.
        mCurrentCenterX = mCenterX + (mSlowDown ? (moveX / SLOW_DOWN_FACTOR) : moveX);
        mCurrentCenterY = mCenterY + (moveY / SLOW_DOWN_FACTOR);
        mRotation = ROTATION_FACTOR * (mCurrentCenterX - mCenterX);
        invalidate();
    }

    private int getActionBarHeight(AttributeSet attrs) {
        // The FlipCard actionBarHeight attribute, with 0 as default.
        // The array is recycled even when reading fails.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.FlipCard);
        try {
            return array.getDimensionPixelSize(R.styleable.FlipCard_actionBarHeight, 0);
        } finally {
            array.recycle();
        }
    }

    private boolean getIsLight(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.FlipCard);
        try {
            return array.getBoolean(R.styleable.FlipCard_light, true);
        } finally {
            array.recycle();
        }
    }

    /**
     * onFlip is called on a release that did not drag; onResetFlip is called when a swipe
     * animation ends, before the swipe direction is reported.
     */
    public interface OnFlipListener {

        void onFlip();

        void onResetFlip();
    }

    /**
     * onSwipeStart is called right after a fling starts its animation; onSwipeLeft or onSwipeRight
     * is called when that animation ends.
     */
    public interface OnSwipeListener {

        void onSwipeStart();

        void onSwipeLeft();

        void onSwipeRight();
    }

}
