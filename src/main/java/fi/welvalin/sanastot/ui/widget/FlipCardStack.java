/*
 * Draws a stack of up to three rounded cards, each tilted by its own random angle, behind one text
 * view and audio button inflated from the card layout. The constructor reads screen size and card
 * dimensions, and init must then supply the card center and size before anything lines up. Each
 * set call drops the top card's angle and tops the list up toward the card count, so the remaining
 * cards keep their tilts as the stack shrinks. startScaleAnimation grows the top card and turns it
 * upright, then reports to the scale listener. onDraw paints the cards from the shared rotation
 * list and scale factor.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.ui.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stack of rotated flip cards. The topmost card of the stack can be scaled up to full size.
 */
public class FlipCardStack extends FrameLayout {

    /**
     * Called once at the end of each scale animation: onScaleUp after growing to full size,
     * onScaleDown after shrinking back.
     */
    public interface OnScaleListener {
        void onScaleUp();
        void onScaleDown();
    }

    /**
     * Scale of every card below the top one, and the top card's resting scale between animations.
     */
    private static final float SCALE_FACTOR = 0.7f;
    /**
     * Random tilts fall between -16 and 16 degrees.
     */
    private static final float MAX_ROTATION = 16f;
    /**
     * Caps the rotation list, so no more than three cards are drawn whatever count set receives.
     */
    private static final int MAX_STACK_SIZE = 3;

    private View wrapper;
    private AppCompatTextView textView;
    private PlayButton playButton;
    private Random mRandom = new Random();
    /**
     * One angle per drawn card; index 0 is the top card, painted last. An empty list means nothing
     * is drawn and scale animations are skipped.
     */
    private List<Float> mRotations = new ArrayList<>();

    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;
    private float mCenterX;
    private float mCenterY;
    /**
     * Only the top card uses this value; it moves between 0.7 and 1 and returns to 0.7 after each
     * scale animation.
     */
    private float mScaleFactor = SCALE_FACTOR;
    private OnScaleListener mListener;
    private int mTotalHeight;
    private int mTotalWidth;
    private float mCorners;
    private float mPadding;
    private float mStrokeWidth;

    public FlipCardStack(Context context) {
        this(context, null);
    }

    public FlipCardStack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipCardStack(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FlipCardStack(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.flip_card, this);
        this.wrapper = findViewById(R.id.wrapper);
        this.textView = findViewById(R.id.text);
        this.playButton = findViewById(R.id.audioButton);

        // GetDisplay size (HxW)
        Resources resources = context.getResources();
        // Looks up the platform's navigation bar height by resource name; when no such resource
        // exists the identifier is 0 and the height stays 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        float navigationBarHeight = 0;
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        mTotalWidth = ImageUtil.getDisplayWidth(getContext());
        // Usable height is the display height minus the actionBarHeight attribute and the
        // navigation bar.
        mTotalHeight = ((int) (ImageUtil.getDisplayHeight(getContext())
                - getActionBarHeight(attrs)
                - navigationBarHeight));

        mCorners = getResources().getDimension(R.dimen.flip_card_corners);
        mPadding = 0;
        mStrokeWidth = getResources().getDimension(R.dimen.flip_card_stroke_width);
    }

    /**
     * Defines the center positions of flip cardview stack in initial state.
     *
     */
    public void init(float centerX, float centerY, float size) {
        mCenterX = centerX;
        mCenterY = centerY;
        // Example: center (200, 300) with size 240 gives a card from (80, 180) to (320, 420).
        mLeft = centerX - size / 2f;
        mTop = centerY - size / 2f;
        mRight = centerX + size / 2f;
        mBottom = centerY + size / 2f;

        // Posted so the text view's layout params are changed after the current call returns
        // rather than during it.
        textView.post(this::setSizeUI);
    }

    // Fit the text view to the card area.
    private void setSizeUI() {
        ViewGroup.MarginLayoutParams flipCardParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();

        int top = (int) (mTop);
        int left = (int) (mLeft);

        // The text view covers the whole card square and is placed by its top and left margins;
        // with the example above it is 240 by 240 at margins 180 and 80.
        flipCardParams.height = (int) Math.abs(mTop - mBottom);
        flipCardParams.width = (int) Math.abs(mLeft - mRight);
        flipCardParams.topMargin = top;
        flipCardParams.leftMargin = left;

        textView.setLayoutParams(flipCardParams);
    }

    /**
     * Set the card text and show the audio button if there is audio.
     *
     * @param cardCount Number of cards displayed in card stack
     */
    public void set(CharSequence cardText, String audioUrl, int cardCount) {
        this.textView.setText(cardText);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        this.playButton.setVisibility(audioUrl == null ? INVISIBLE : VISIBLE);

        // Dropping the first angle removes the card just shown, so the next card keeps the tilt it
        // already had; on the first call the list is empty and nothing is removed.
        if(!mRotations.isEmpty()) {
            mRotations.remove(0);
        }
        // Keep a rotation angle for each card, at most MAX_STACK_SIZE cards.
        for(int i = mRotations.size(); i < cardCount && i < MAX_STACK_SIZE; i ++) {
            // Example: list [a, b, c] with cardCount 3 becomes [b, c, d]; with cardCount 1 it
            // stays [b, c], because the loop starts at 2 and never shrinks the list.
            mRotations.add(getRandomRotation());
        }
    }

    public void setOnScaleListener(OnScaleListener listener) {
        mListener = listener;
    }

    /**
     * Make the topmost flip card less rotated and larger. Card is always rotated
     * around the center point.
     * @param isScaleUp true -> scale to 1f, otherwise scale to 0.7f
     *
     */

    public void startScaleAnimation(boolean isScaleUp) {
        // Card has been removed from the view, do not update
        if(mRotations.isEmpty()) {
            // Without this check, get(0) below would throw on an empty list.
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // Starts from the current scale, so an animation begun mid-way continues from the card's
        // present size.
        ValueAnimator zoomAnimator = ValueAnimator.ofFloat(mScaleFactor, (isScaleUp ? 1f : SCALE_FACTOR));

        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mScaleFactor = (float)animator.getAnimatedValue();
                invalidate();
            }
        });
        // Rotate the topmost card back to 0 degrees.

        ValueAnimator rotateAnimator = ValueAnimator.ofFloat(mRotations.get(0), 0f);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Card has been removed from the view, do not update
                if(mRotations.isEmpty()) {
                    // set may empty the list while this animation is still running.
                    return;
                }

                // The rotation always heads for 0, so after either direction the top card ends
                // upright.
                mRotations.set(0, (Float)animator.getAnimatedValue());

                invalidate();
            }
        });

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs before the scale is reset, so every later animation starts again from 0.7.
                if (mListener != null) {
                    if(isScaleUp) {
                        mListener.onScaleUp();
                    }
                    else {
                        mListener.onScaleDown();
                    }
                }
                // Reset the scale for the next card.
                mScaleFactor = SCALE_FACTOR;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.setDuration(getResources().getInteger(R.integer.flip_card_scale_anim_duration));
        // Zoom and rotation share the duration and run together.
        animatorSet.play(zoomAnimator).with(rotateAnimator);
        animatorSet.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mRotations.isEmpty()) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        float left, top, right, bottom;

        left = mLeft;
        top = mTop;
        right = mRight;
        bottom = mBottom;

        // Walks from the bottom card to the top one, so the top card is painted over the rest.
        for (int i  = mRotations.size() -1; i >= 0; i --) {
            canvas.save();
            // Rotation and scale both pivot on the center, so a shrunk card stays centered: at 0.7
            // a 240-pixel card appears as 168 pixels.
            canvas.rotate(mRotations.get(i), mCenterX, mCenterY);
            if(i == 0) {
                canvas.scale(mScaleFactor, mScaleFactor, mCenterX, mCenterY);
            }
            else {
                canvas.scale(SCALE_FACTOR, SCALE_FACTOR, mCenterX, mCenterY);
            }
            paint.setColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));

            RectF borderRect = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(borderRect, mCorners, mCorners, paint);

            paint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));

            RectF backgroundRect = new RectF(left + mStrokeWidth,
                    top + mStrokeWidth,
                    right - mStrokeWidth,
                    bottom - mStrokeWidth);
            canvas.drawRoundRect(backgroundRect, mCorners, mCorners, paint);

            // Only the lower cards are restored; the top card's rotation and scale are left on the
            // canvas for the drawing that follows.
            if(i != 0) {
                canvas.restore();
            }
        }

        // The text color is set again on every draw.
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_on_white_primary));
        super.onDraw(canvas);
    }

    private int getActionBarHeight(AttributeSet attrs) {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.FlipCard);
        try {
            // Reads the FlipCard actionBarHeight attribute in pixels, or 0 when it is not given.
            return styledAttributes.getDimensionPixelSize(R.styleable.FlipCard_actionBarHeight, 0);
        }
        finally {
            styledAttributes.recycle();
        }
    }

    private float getRandomRotation() {
        // A value in [0, 1) times plus or minus 16; for example 0.5 with false gives -8 degrees.
        return mRandom.nextFloat() * (mRandom.nextBoolean() ? MAX_ROTATION : -MAX_ROTATION);
    }
}
