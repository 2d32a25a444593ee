package com.velsavik.lib.layout;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velsavik.lib.activity.AbstractDrawableActivity;

/**
 * <b>com.velsavik.lib.layout</b><br/>
 * <b>AbstractMenuUI</b><br/>
 * <br/>
 */
public abstract class AbstractMenuUI extends LinearLayout {

	/** 부모 액티비티 */
	private AbstractDrawableActivity activity;

	/**
	 * AbstractMenuUI 생성자
	 *
	 * @param context App context
	 */
	public AbstractMenuUI(Context context) {
		super(context, null);
	}

	/**
	 * AbstractMenuUI 생성자
	 *
	 * @param context App context
	 * @param attrs AttributeSet 객체
	 */
	public AbstractMenuUI(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 메뉴 초기사 1회 실행
	 * 
	 * @param activity 부모 액티비티
	 * @param layoutId 레이아웃 리소스 id
	 */
	public void init(AbstractDrawableActivity activity, int layoutId) {
		// Must run before show, hide or isShown, since they read the activity set on the next
		// line.
		inflate(activity, layoutId, this);
		this.activity = activity;
	}

	/**
	 * 자기 자신 보여준다.
	 * 
	 */
	public void show() {
		if(isShown() == true) {

		}
	}

	/**
	 * 화면에서 자기 자신 감춘다.
	 * 
	 */
	public void hide(final AbstractBaseLayout targetLayout) {
		if(!isShown()) {
			return;
		}
		
		// The menu closes at once; the target layout is added only after the delay.
		activity.hideMenu();
		
		if(targetLayout != null) {
			// The Handler binds to the calling thread's Looper, so hide must be called from a
			// thread that has one, such as the main thread.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					activity.getCurrentLayout();

					activity.addLayout(targetLayout,true);
				}
			},300); 
		}
	}

	/**
	 * 좌측 메뉴 보여주고 있으면 true, 아니면 false
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isShown() {
		// Overrides View.isShown to report the menu's open state, not this view's visibility.
		return activity.isShownMenu();
	}	
}
