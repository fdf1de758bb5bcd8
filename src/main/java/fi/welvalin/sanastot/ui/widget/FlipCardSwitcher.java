package fi.welvalin.sanastot.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ViewSwitcher;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.ui.animation.Rotate3dAnimation;

public class FlipCardSwitcher extends ViewSwitcher {

	private float mCenterX;
	private float mCenterY;
	private float mDepthZ;

	public FlipCardSwitcher(Context context) {
		this(context, null);
	}

	public FlipCardSwitcher(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		mDepthZ = context.getResources().getDimension(R.dimen.flip_card_rotation_depth);
	}

	/**
	 *
	 * @param centerX x coordinate of the center point used as center point in rotate animation.
	 * @param centerY y coordinate of the center point used as center point in rotate animation.
	 */
	public void init(float centerX, float centerY) {
		mCenterX = centerX;
		mCenterY = centerY;
		setAnimations();
	}

	/**
	 * Set the cards' incoming and outgoing animations. Incoming animation includes combination
	 * of alpha and rotation animations.
	 */
	private void setAnimations() {
		int duration = getResources().getInteger(R.integer.flip_card_flip_anim_duration);

		// Rotation and alpha animations of the incoming set share one interpolator.
		AnimationSet setIn = new AnimationSet(true);

		// The incoming card turns from 180 to 360 degrees and the outgoing card from 0 to 180,
		// both about the init center.
		Animation rotateIn = new Rotate3dAnimation(180, 360, mCenterX, mCenterY, mDepthZ, false);
		rotateIn.setDuration(duration);

		AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
		// Alpha starts with 1ms duration and after half of the total duration has passed
		alphaIn.setDuration(1);
		alphaIn.setStartOffset(duration / 2);

		setIn.addAnimation(rotateIn);
		setIn.addAnimation(alphaIn);
		setInAnimation(setIn);

		// false lets each animation keep its own interpolator.
		AnimationSet setOut = new AnimationSet(false);

		Animation rotateOut = new Rotate3dAnimation(0, 180, mCenterX, mCenterY, mDepthZ, true);
		rotateOut.setDuration(duration);

		AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);
		alphaOut.setDuration(1);
		alphaOut.setStartOffset(duration / 2);

		setOut.addAnimation(rotateOut);
		setOut.addAnimation(alphaOut);
		setOutAnimation(setOut);
	}

	/**
	 * Flip to the next child, restoring the animations if they have been cleared.
	 */
	public void flip() {
		// resetFlip clears both animations, so they are rebuilt before the next animated flip.
		if(this.getInAnimation() == null || this.getOutAnimation() == null) {
			setAnimations();
		}
		showNext();
	}

	/**
	 * Show the first child directly without animations.
	 */
	public void resetFlip() {
		// Nothing happens on the first child, so the animations are kept.
		if(getDisplayedChild() != 0) {
			setInAnimation(null);
			setOutAnimation(null);
			setDisplayedChild(0);
		}
	}
}
