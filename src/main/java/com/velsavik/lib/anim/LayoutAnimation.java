/*
 * Runs the transitions between stacked layouts of an AbstractBaseActivity and calls back into the
 * activity when they finish. add and remove each animate an outgoing and an incoming layout at the
 * same time. When show, resume or reset ends, the shared target field decides which layout gets
 * focus and onResume. Only those three animations set and clear the running flag, and the hide and
 * remove animations leave it alone.
 */
package com.velsavik.lib.anim;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velsavik.R;
import com.velsavik.lib.activity.AbstractBaseActivity;
import com.velsavik.lib.layout.AbstractBaseLayout;

/**
 * 각 레이어들의 애니메이션처리(ADD,REMOVE)를 담당합니다.
 */
public class LayoutAnimation {

	private Animation showAni;
	private Animation hideAni;
	private Animation removeAni;
	private Animation resumeAni;
	private Animation resetAni;
	/**
	 * One shared field: each add, remove or resume call overwrites it. If a second call comes
	 * before the first animation ends, the end callback acts on the newer layout.
	 */
	private AbstractBaseLayout target;
	private boolean isAnimation;
	private AbstractBaseActivity activity;

	public LayoutAnimation(AbstractBaseActivity activity) {

		this.activity = activity;
		showAni = AnimationUtils.loadAnimation(activity, R.anim.layout_show);
		showAni.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				target.requestFocus();
				isAnimation = false;
				// Ending the show animation is what triggers activity.add(). If entry was null,
				// showAni never starts and add() is never called.
				addAnimationEnd();
			}
		});
		
		resumeAni = AnimationUtils.loadAnimation(activity, R.anim.layout_resume);
		resumeAni.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				target.requestFocus();
				isAnimation = false;
				target.onResume();
			}
		});
		
		resetAni = AnimationUtils.loadAnimation(activity, R.anim.layout_reset);
		resetAni.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				target.requestFocus();
				isAnimation = false;
				target.onResume();
			}
		});
		
		// hideAni has no listener, so its end causes no callback and does not change isAnimation.
		hideAni = AnimationUtils.loadAnimation(activity, R.anim.layout_hide);
		
		removeAni = AnimationUtils.loadAnimation(activity, R.anim.layout_remove);
		removeAni.setAnimationListener(new Animation.AnimationListener() {
			
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The activity's remove() runs only after the outgoing layout finishes animating.
				// isAnimation is not involved here.
				removeAnimationEnd();
			}
		});
	}
	
	public void add(AbstractBaseLayout origin, AbstractBaseLayout entry) {
		
		this.target = entry;
		
		if (origin!=null)
			origin.startAnimation(hideAni);
		if (entry!=null)
			entry.startAnimation(showAni);
	}

	public void remove(AbstractBaseLayout origin, AbstractBaseLayout target) {
		
		// On remove, the layout underneath becomes the target, so it gets focus and onResume when
		// resumeAni ends.
		this.target = origin;
		if (origin!=null)
			origin.startAnimation(resumeAni);
		if (target!=null)
			target.startAnimation(removeAni);
	}
	
	public void resume(AbstractBaseLayout target) {
		resume(target,true);
	}
	
	public void resume(AbstractBaseLayout target, boolean isRemove) {
		
		this.target = target;
		if (target!=null){
			// isRemove true plays the resume animation, and false plays the reset animation. Both
			// end the same way, with focus and onResume on the target.
			if (isRemove)
				target.startAnimation(resumeAni);
			else
				target.startAnimation(resetAni);
		}
	}

	private void addAnimationEnd() {
		
		activity.add();
	}
	
	private void removeAnimationEnd() {
		
        activity.remove();
	}

	public boolean isAnimation() {
		return isAnimation;
	}
}
