/*
 * Draws a pile of up to three tilted cards behind a card, using the same child layout for the
 * front card's image and audio button. init places the pile from a center and size. set loads the
 * next image and updates mRotations: it drops the front angle, then adds random angles until the
 * list holds count entries, at most three. onDraw paints the cards back to front, each turned by
 * its angle and scaled about the center. startScaleAnimation grows or shrinks the front card while
 * straightening it, then tells OnScaleListener.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.ui.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FlipCardWithImageStack extends FrameLayout {

    /**
     * Angles are spread evenly over the open range from -16 to 16 degrees.
     */
    private static final float MAX_ROTATION = 16F;
    /**
     * Scale of every card behind the front, and the resting scale of the front card.
     */
    private static final float SCALE_FACTOR = 0.7f;
    private static final int MAX_STACK_SIZE = 3;

    private float mTop;
    private float mLeft;
    private float mBottom;
    private float mRight;
    private float mCenterX;
    private float mCenterY;
    private float bottomNavBarHeight;

    /**
     * One angle per drawn card, with index 0 as the front card; when it is empty nothing is drawn
     * and scaling is skipped.
     */
    private List<Float> mRotations = new ArrayList<>();
    private float mScaleFactor = SCALE_FACTOR;
    private Random mRandom = new Random();
    private AppCompatImageView imageView;
    private PlayButton playButton;
    private int mTotalWidth;
    private int mTotalHeight;
    private float mCorners;
    private float mPadding;
    private float mStrokeWidth;
    private OnScaleListener mListener;
    private View wrapper;

    public FlipCardWithImageStack(Context context) {
        this(context, null, 0, 0);
    }

    public FlipCardWithImageStack(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public FlipCardWithImageStack(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Works out the same usable display area as FlipCardWithImage; the card square stays unset
     * until init is called.
     */
    public FlipCardWithImageStack(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.flip_card_with_image, this);
        wrapper = findViewById(R.id.wrapper);
        imageView = findViewById(R.id.image);
        playButton = findViewById(R.id.audioButton);

        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            bottomNavBarHeight = resources.getDimensionPixelSize(resourceId);
        } else {
            bottomNavBarHeight = 0;
        }
        mTotalWidth = ImageUtil.getDisplayWidth(getContext());
        mTotalHeight = (int) (ImageUtil.getDisplayHeight(getContext())
                - getActionBarHeight(attrs)
                - bottomNavBarHeight);
        mCorners = getResources().getDimension(R.dimen.flip_card_corners);
        mPadding = 0;
        mStrokeWidth = getResources().getDimension(R.dimen.flip_card_stroke_width);

    }

    private void setImageSizeUI() {
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) imageView.getLayoutParams();
        // Inner size of the border; a 900 px card with a 4 px stroke gives 892.
        marginLayoutParams.height = (int) (Math.abs(mTop - mBottom) - (mStrokeWidth * 2));
        marginLayoutParams.width = (int) (Math.abs(mLeft - mRight) - (mStrokeWidth * 2));
        marginLayoutParams.topMargin = (int) (mTop + (mStrokeWidth));
        marginLayoutParams.leftMargin = (int) (mLeft + (mStrokeWidth));
        imageView.setLayoutParams(marginLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

    }

    /**
     * Builds the square with side size around the center; center (540, 716.7) with size 900 gives
     * left 90 and top 266.7.
     */
    public void init(float centerX, float centerY, float size) {
        mCenterX = centerX;
        mCenterY = centerY;

        mLeft = centerX - size / 2;
        mTop = centerY - size / 2;
        mRight = centerX + size / 2;
        mBottom = centerY + size / 2;

        imageView.post(this::setImageSizeUI);
    }

    public void set(String imageUrl, String audioUrl, int count) {
        Picasso.with(getContext())
                .load(imageUrl)
                .into(imageView);
        playButton.setVisibility(audioUrl != null ? VISIBLE : INVISIBLE);
        // Dropping index 0 moves the next card to the front with its tilt kept. From [5, -3, 12]
        // with count 2 this leaves [-3, 12]; with count 5 one new angle is added, making three;
        // count 0 on a single entry empties the list.
        if (!mRotations.isEmpty()) {
            mRotations.remove(0);
        }
        for (int i = mRotations.size(); i < count && i < MAX_STACK_SIZE; i++) {
            mRotations.add(getRandomRotation());
        }
    }

    private float getRandomRotation() {
        // nextFloat gives a value in [0, 1), scaled by +16 or -16 with even odds.
        return mRandom.nextFloat() * (mRandom.nextBoolean() ? MAX_ROTATION : -MAX_ROTATION);
    }

    public void setOnScaleListener(OnScaleListener listener) {
        mListener = listener;
    }

    /**
     * Scales the front card from its current scale to 1 or back to SCALE_FACTOR while turning its
     * angle to 0, both at once; with no cards it returns without calling the listener.
     */
    public void startScaleAnimation(boolean isUpScale) {
        if (mRotations.isEmpty()) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(mScaleFactor, isUpScale ? 1 : SCALE_FACTOR);
        scaleAnimator.addUpdateListener(animation -> {
            mScaleFactor = (Float) animation.getAnimatedValue();
            postInvalidate();
        });
        ValueAnimator rotateAnimator = ValueAnimator.ofFloat(mRotations.get(0), 0);
        rotateAnimator.addUpdateListener(animation -> {
            // set can empty the list while the animation runs, so the angle is written only if
            // index 0 still exists.
            if (!mRotations.isEmpty()) {
                mRotations.set(0, (Float) animation.getAnimatedValue());
                postInvalidate();
            }
        });
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (mListener != null) {
                    if (isUpScale) {
                        mListener.onScaleUp();
                    } else {
                        mListener.onScaleDown();
                    }
                }
                // Reset after the listener runs, so the next front card starts at the small scale;
                // its straightened angle stays at index 0 until set drops it.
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
        animatorSet.play(scaleAnimator).with(rotateAnimator);
        animatorSet.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRotations.isEmpty()) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Back to front, so the front card, index 0, is painted last and lies on top.
        for (int i = mRotations.size() - 1; i >= 0; i--) {
            canvas.save();
            canvas.rotate(mRotations.get(i), mCenterX, mCenterY);
            // Only the front card uses the animated scale; the cards behind stay at SCALE_FACTOR.
            if (i == 0) {
                canvas.scale(mScaleFactor, mScaleFactor, mCenterX, mCenterY);
            } else {
                canvas.scale(SCALE_FACTOR, SCALE_FACTOR, mCenterX, mCenterY);
            }

            // Card border
            paint.setColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
            RectF borderRect = new RectF(mLeft, mTop, mRight, mBottom);
            canvas.drawRoundRect(borderRect, mCorners, mCorners, paint);
            // Card background
            paint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
            RectF backgroundRect = new RectF(mLeft + mStrokeWidth,
                    mTop + mStrokeWidth,
                    mRight - mStrokeWidth,
                    mBottom - mStrokeWidth);
            canvas.drawRoundRect(backgroundRect, mCorners, mCorners, paint);
            if (i != 0) {
                canvas.restore();
            }
        }
        super.onDraw(canvas);
    }

    /**
     * The FlipCard actionBarHeight attribute, defaulting to 0.
     */
    private int getActionBarHeight(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.FlipCard);
        try {
            return array.getDimensionPixelSize(R.styleable.FlipCard_actionBarHeight, 0);
        } finally {
            array.recycle();
        }
    }

    /**
     * Called when a scale animation ends, with the method matching its direction.
     */
    public interface OnScaleListener {

        void onScaleUp();

        void onScaleDown();
    }
}
