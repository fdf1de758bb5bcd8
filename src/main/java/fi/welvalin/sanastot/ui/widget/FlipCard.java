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
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.ui.util.ImageUtil;

/**
 * Card that the user can flip (tap) and swipe left or right. Layout contains {@code TextView}.
 * <br/>
 * When user moves or swipes the card, the card rotates. Based on the direction,
 * rotation is either clockwise or counter-clockwise.
 * <br/>
 * Swipe and move-back positions are animated using {@code ValueAnimator}.
 */
public class FlipCard extends FrameLayout {

    /**
     * onFlip fires on a tap without movement. onResetFlip fires when a swipe animation ends, just
     * before onSwipeLeft or onSwipeRight.
     */
    public interface OnFlipListener {
        void onFlip();
        void onResetFlip();
    }

    public interface OnSwipeListener {
        /**
         * onSwipeStart fires on release, right after the swipe animation starts. onSwipeLeft and
         * onSwipeRight follow when that animation ends.
         */
        void onSwipeStart();
        void onSwipeLeft();
        void onSwipeRight();
    }

    // Degrees of rotation per pixel the card is moved horizontally.
    private  static final float ROTATION_FACTOR = 0.06f;
    // Divisor applied to the drag distance. 1 => card follows touch. Higher value => card is moved more slowly.
    private static final int SLOW_DOWN_FACTOR = 4;

    private AppCompatTextView textView;
    private PlayButton playButton;
    private Paint paint;
    private RectF borderRect;
    private RectF backgroundRect;

    private float mDownX, mDownY;
    private boolean mMoved;
    private boolean mSlowDown;
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker = null;
    private OnFlipListener mFlipListener;
    private OnSwipeListener mSwipeListener;
    private FrameLayout mWrapper;
    private boolean mLight;

    private int mTotalHeight;
    private int mTotalWidth;
    private float mMaxSpace;
    private float mCorners;
    private float mPadding;
    private float mStrokeWidth;
    private float mSize;
    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;
    private float mCurrentCenterX;
    private float mCurrentCenterY;
    private float mCenterX;
    private float mCenterY;

    private float mRotation;


    public FlipCard(Context context) {
        this(context, null);
    }

    public FlipCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipCard(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FlipCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.flip_card, this);
        this.textView = findViewById(R.id.text);
        this.playButton = findViewById(R.id.audioButton);

        // GetDisplay size (HxW)
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform dimen is not defined. Then nothing is
        // subtracted from the height.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        float navigationBarHeight = 0;
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        paint = new Paint();
        int minMarginH = getResources().getDimensionPixelSize(R.dimen.flip_card_min_margin_horizontal);

        // The light style also starts in slow-down mode. Swiping is then blocked and horizontal
        // drag is damped until the card is tapped or set() restores the mode.
        mSlowDown = mLight = getIsLight(attrs);

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        mSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mTotalWidth = ImageUtil.getDisplayWidth(getContext());
        // All card geometry below is derived from this height: display height minus the attribute
        // action bar height minus that bar height.
        mTotalHeight = ((int) (ImageUtil.getDisplayHeight(getContext())
                - getActionBarHeight(attrs)
                - navigationBarHeight));

        mCorners = getResources().getDimension(R.dimen.flip_card_corners);
        mPadding = 0;
        mStrokeWidth = getResources().getDimension(R.dimen.flip_card_stroke_width);
        // Example: width 1080, height 1700, margin 40, cap 900 gives min(1080 - 80, 900) = 900.
        float cardSize = Math.min(Math.min(mTotalHeight, mTotalWidth)
                        - 2 * minMarginH,
                getResources().getDimension(R.dimen.flip_card_max_size));

        // Length of card's diagonal.
        mMaxSpace = (int) (Math.sqrt(2) * cardSize);

        // The location of card in initial state. Horizontally centered, the free space above
        // the card is 1/3 of the vertical free space.
        mLeft = ((float) mTotalWidth - cardSize) / 2f;
        // Example: height 1500 and card 900 leave 600 free, with 200 above and 400 below.
        mTop = ((float) mTotalHeight - cardSize) / 3f;
        mRight = mLeft + cardSize;
        mBottom = mTop + cardSize;
        mSize = cardSize;
        mCenterX = mLeft + cardSize / 2f;
        mCenterY = mTop + cardSize / 2f;
        mCurrentCenterX = mCenterX;
        mCurrentCenterY = mCenterY;

        mRotation = 0f;

        // Define the rectangles for corner shape (including stroke width).
        borderRect = new RectF(mLeft, mTop, mRight, mBottom);
        // Each side is inset by the stroke width, so the outer rectangle shows as a border of that
        // width.
        backgroundRect = new RectF(mLeft + mStrokeWidth,
                mTop + mStrokeWidth,
                mRight - mStrokeWidth,
                mBottom - mStrokeWidth);
        // This is queued on the text view so the layout params are changed after construction has
        // finished.
        textView.post(this::setSizeUI);
    }

    public void setAudio(String audioUrl)
    {
        // A null URL hides the button with GONE, so it takes no space. The URL is only passed on
        // when it is non-null.
        playButton.setVisibility(audioUrl == null ? GONE : VISIBLE);
        if(audioUrl != null)
            playButton.setUrl(audioUrl);
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public float getSize() {
        return mSize;
    }

    public float getTextWidth() {
        // mPadding is always 0 here, so this equals the card size.
        return mSize - mPadding * 2f;
    }

    /**
     * Set the text and restore the slow-down state from the light setting.
     */
    public void set(CharSequence text) {
        this.textView.setText(text);
        // With the light style, every new card must be tapped again before it can be swiped.
        mSlowDown = mLight;
    }

    /**
     * Set flip listener. Notify whenever user taps the card.
     */
    public void setOnFlipListener(OnFlipListener listener) {
        mFlipListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    /**
     * The canvas applies these in reverse. The resting rectangles are first shifted by the drag
     * offset, then rotated about the shifted center, so the card turns around its current middle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Rotate canvas on center point.
        canvas.rotate(mRotation, mCurrentCenterX, mCurrentCenterY);
        // Translate the card slightly when moving to left or right.
        canvas.translate(mCurrentCenterX - mCenterX, mCurrentCenterY - mCenterY);

        paint.setAntiAlias(true);

        // Color of the card.
        paint.setColor(ContextCompat.getColor(getContext(), mLight ? android.R.color.darker_gray
                                                                   : R.color.flipcard_dark_background));
        canvas.drawRoundRect(borderRect, mCorners, mCorners, paint);

        // Color of the "text area".
        paint.setColor(ContextCompat.getColor(getContext(), mLight ? android.R.color.white
                                                                   : R.color.flipcard_dark_background));
        canvas.drawRoundRect(backgroundRect, mCorners, mCorners, paint);

        textView.setTextColor(ContextCompat.getColor(getContext(), mLight ? R.color.text_on_white_primary
                                                                          : android.R.color.white));

        super.onDraw(canvas);
    }

    // Fit the text view to the card area.
    private void setSizeUI() {
        // The text view is sized to the card square and offset to its top-left corner by margins.
        // The cast throws ClassCastException if the params are not MarginLayoutParams.
        ViewGroup.MarginLayoutParams flipCardParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();

        int top = (int) (mTop);
        int left = (int) (mLeft);

        flipCardParams.height = (int) Math.abs(mTop - mBottom);
        flipCardParams.width = (int) Math.abs(mLeft - mRight);
        flipCardParams.topMargin = top;
        flipCardParams.leftMargin = left;

        textView.setLayoutParams(flipCardParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int index = ev.getActionIndex();
        int action = ev.getActionMasked();
        int pointerId = ev.getPointerId(index);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only gestures that start inside the resting card rectangle are handled.
                // Returning false here means the rest of the gesture is not delivered to this
                // view.
                if (ev.getX() < mLeft || ev.getX() > mRight || ev.getY() < mTop || ev.getY() > mBottom) {
                    // Touch outside the card area.
                    return false;
                }
                mMoved = false;
                if(mVelocityTracker == null) {
                    // Retrieve a new VelocityTracker object to watch the velocity of a motion.
                    mVelocityTracker = VelocityTracker.obtain();
                }
                else {
                    // Reset the velocity tracker back to its initial state.
                    mVelocityTracker.clear();
                }
                // Add a user's movement to the tracker.
                mVelocityTracker.addMovement(ev);

                // Raw screen coordinates are used; all MOVE deltas are measured against these.
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(ev);
                float deltaX = ev.getRawX() - mDownX;
                float deltaY = ev.getRawY() - mDownY;
                // Once either axis passes the slop, the flag stays set even if the finger returns.
                // Such a gesture never counts as a tap.
                if(Math.abs(deltaX) > mSlop || Math.abs(deltaY) > mSlop) {
                    mMoved = true;
                }
                // The card follows the finger even within the slop.
                onMove(deltaX, deltaY);
                break;
            case MotionEvent.ACTION_UP:
                // Compute velocity only when needed.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity(pointerId);
                float velocityY = mVelocityTracker.getYVelocity(pointerId);

                // A moved card that is released with a fast, mainly horizontal fling is swiped away.
                if (!mSlowDown && mMoved && mMinFlingVelocity <= Math.abs(velocityX)
                        && Math.abs(velocityX) <= mMaxFlingVelocity && Math.abs(velocityY) < Math.abs(velocityX)) {
                    // User is done with the toss gesture. Swipe direction can be determined by the x velocity.
                    if (velocityX >= 0f) {
                        startSwipeAnimation(true);
                    } else {
                        startSwipeAnimation(false);
                    }
                    if (mSwipeListener != null) {
                        mSwipeListener.onSwipeStart();
                    }
                }
                // In case the card has been moved ("hesitated") then it
                // should be moved back to its initial location.
                else if (mMoved)
                {
                    startMoveBackAnimation();
                }
                else {
                    // CASE: card was tapped. Flip the card ONLY if it hasn't moved.
                    if (mFlipListener != null) {
                        // Slow-down is cleared only when a flip listener is set.
                        mSlowDown = false;
                        mFlipListener.onFlip();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                try {
                    mVelocityTracker.recycle();
                    // A recycled tracker must not be reused; obtain a new one on the next touch
                    mVelocityTracker = null;
                }
                catch (IllegalStateException e)
                { }
                // A cancelled drag is moved back like a released one.
                if (mMoved) {
                    startMoveBackAnimation();
                }
                break;
            default:
                break;
        }
        // After an accepted DOWN, every event is consumed so that the whole gesture keeps coming
        // here.
        return true;
    }

    /**
     * Move the card back to its starting position.
     */
    public void startMoveBackAnimation() {
        startAnimation(false, false);
    }

    /**
     * Swipe the card to left or right and eventually release it.
     *
     * @param toRight true => moves right, otherwise moves left
     */
    public void startSwipeAnimation(boolean toRight) {
        startAnimation(true, toRight);
    }

    private void startAnimation(boolean isSwipeAnimation, boolean toRight) {
        AnimatorSet animatorSet = new AnimatorSet();

        float toX;
        // A swipe animates only X. Y stays where the drag left it until the end resets it.
        float toY = mCenterY;
        if(isSwipeAnimation) {
            // The target is half a diagonal beyond the screen edge, so even the rotated card ends
            // fully off-screen. Example: card 900 gives a diagonal of about 1272, so the right
            // target is width + 636.
            toX = toRight ? (float) mTotalWidth + (float) mMaxSpace / 2f : (float) -mMaxSpace / 2f;
        }
        else {
            toX = mCenterX;
        }

        ValueAnimator animatorX = ValueAnimator.ofFloat(mCurrentCenterX, toX);
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mCurrentCenterX = (float)valueAnimator.getAnimatedValue();
                // Rotate + and - degrees depending on movement direction.
                mRotation = (mCurrentCenterX - mCenterX) * ROTATION_FACTOR;
                invalidate();
            }
        });

        ValueAnimator animatorY = null;
        if (!isSwipeAnimation) {
            animatorY = ValueAnimator.ofFloat(mCurrentCenterY, toY);
            animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mCurrentCenterY = (float)valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });

            if(mSlowDown) {
                // Bounce is used only for move-back in slow-down mode. An interpolator set on the
                // AnimatorSet applies to its child animators.
                animatorSet.setInterpolator(new BounceInterpolator());
            }
        }

        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Both swipe and move-back end with the card snapped to the resting center and
                // unrotated. Listeners are notified after this reset.
                mCurrentCenterX = mCenterX;
                mCurrentCenterY = mCenterY;
                mRotation = 0f; // reset rotation
                // Swipe results are delivered only with a swipe listener set. A flip listener, if
                // set, is reset first.
                if(mSwipeListener != null) {
                    if(isSwipeAnimation) {
                        if (mFlipListener != null) {
                            mFlipListener.onResetFlip();
                        }
                        if(toRight) {
                            mSwipeListener.onSwipeRight();
                        }
                        else {
                            mSwipeListener.onSwipeLeft();
                        }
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

        // Swipe and move-back share one duration.
        animatorSet.setDuration(getResources().getInteger(R.integer.flip_card_swipe_anim_duration));
        if(isSwipeAnimation) {
            animatorSet.play(animatorX);
        }
        else {
            animatorSet.play(animatorX).with(animatorY);
        }
        animatorSet.start();
    }

    private void onMove(float deltaX, float deltaY) {
        // Vertical drag is always divided by 4; horizontal drag only in slow-down mode. Example: a
        // 200 px drag right moves the card 50 px (3°) when slowed, or 200 px (12°) otherwise.
        mCurrentCenterX = mCenterX + (mSlowDown ? deltaX / SLOW_DOWN_FACTOR : deltaX);
        mCurrentCenterY = mCenterY + deltaY / SLOW_DOWN_FACTOR;
        // Rotate + and - degrees depending on movement direction.
        mRotation = (mCurrentCenterX - mCenterX) * ROTATION_FACTOR;
        invalidate();
    }

    /**
     * Return the action bar height given in the view's attributes.
     */
    private int getActionBarHeight(AttributeSet attrs) {
        // The FlipCard actionBarHeight attribute, defaulting to 0.
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.FlipCard);
        try {
            return styledAttributes.getDimensionPixelSize(R.styleable.FlipCard_actionBarHeight, 0);
        }
        finally {
            styledAttributes.recycle();
        }
    }

    private boolean getIsLight(AttributeSet attrs) {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.FlipCard);
        try {
            // The card is light unless the attribute says otherwise.
            return styledAttributes.getBoolean(R.styleable.FlipCard_light, true);
        }
        finally {
            styledAttributes.recycle();
        }
    }
}
