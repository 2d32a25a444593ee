/*
 * Slides a view sideways by a translation that grows with interpolated time, then writes the end
 * position into the view's FrameLayout margins. setCurrentView must be called before the animation
 * starts. It installs the listener that keeps the running flag, applies the final layout and
 * passes each event on to the listener given to the constructor.
 */
package com.velsavik.lib.anim;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * 화면을 드래그할때 사용하는 애니메이션
 */
public class FlipAnimation extends Animation {

	private final int fromXDelta;
	private final int toXDelta;
	/**
	 * Outside listener that receives each start, repeat and end event forwarded by the internal
	 * listener. It may be null.
	 */
	private AnimationListener listener;
	private View currentView;
	private boolean isAnimation;
	
	public FlipAnimation(AnimationListener listener, int fromXDelta,int toXDelta) {

		this.listener = listener;
		this.fromXDelta = fromXDelta;
		this.toXDelta = toXDelta;
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
	}
	
	public void setCurrentView(View currentView) {
		this.currentView = currentView;

		// This replaces any listener set on the animation earlier, which is why the outside
		// listener is forwarded by hand instead of being registered directly.
		setAnimationListener(new AnimationListener() {
		   
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimation = true;
				if (listener!=null)
					listener.onAnimationStart(animation);
			}
		   
			@Override
			public void onAnimationRepeat(Animation animation) {
				if (listener!=null)
					listener.onAnimationRepeat(animation);
			}
		   
			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimation = false;
				// The cast requires the view's parent to be a FrameLayout. Any other layout
				// parameters class throws ClassCastException here.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) FlipAnimation.this.currentView.getLayoutParams();

				if (FlipAnimation.this.fromXDelta > FlipAnimation.this.toXDelta) {
		    	
					layoutParams.leftMargin = 0;
					layoutParams.rightMargin = 0;
					layoutParams.width = FlipAnimation.this.currentView.getWidth();
				} else {
		    	
					layoutParams.leftMargin = FlipAnimation.this.currentView.getLeft()+(FlipAnimation.this.toXDelta+FlipAnimation.this.fromXDelta);
					layoutParams.rightMargin = FlipAnimation.this.currentView.getRight()+(FlipAnimation.this.toXDelta+FlipAnimation.this.fromXDelta);
					layoutParams.width = FlipAnimation.this.currentView.getWidth();
				}

				FlipAnimation.this.currentView.setLayoutParams(layoutParams);
				// Clearing the animation stops its translation from being drawn on top of the
				// margins that were just set.
				FlipAnimation.this.currentView.clearAnimation();
				if (listener!=null)
					listener.onAnimationEnd(animation);
			}
		});
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final Matrix matrix = t.getMatrix();
		// When fromXDelta is larger, the offset is the sum of both deltas scaled by time.
		// Otherwise it is their difference, so 0 to 200 moves the view 100 px at interpolatedTime
		// 0.5.
		if (fromXDelta>toXDelta)
			matrix.setTranslate((toXDelta+fromXDelta) * interpolatedTime, 0);
		else
			matrix.setTranslate((toXDelta-fromXDelta) * interpolatedTime, 0);
	}

	public boolean isAnimation() {
		return isAnimation;
	}
}
