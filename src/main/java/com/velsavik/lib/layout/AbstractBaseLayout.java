package com.velsavik.lib.layout;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velsavik.lib.activity.AbstractBaseActivity;

public abstract class AbstractBaseLayout extends LinearLayout {

	protected Context context;
	protected Handler handler;
	protected AbstractBaseLayout thisLayout;
	protected AbstractBaseActivity baseActivity;

	/**
	 * AbstractBaseLayout 생성자
	 *
	 * @param baseActivity
	 * @param layoutResId
	 */
	public AbstractBaseLayout(AbstractBaseActivity baseActivity, int layoutResId) {
		// The activity doubles as the Context; a null attribute set means no XML attributes apply.
		super(baseActivity, null);
		
		this.baseActivity = baseActivity;
		thisLayout = this;
		context = baseActivity;
		handler = baseActivity.getHandler();
		
		// A resource id of zero or below skips inflation and leaves the layout empty.
		if (layoutResId > 0) {
			try {
				inflate(context, layoutResId, this);
			} catch (Exception e) {
				e.printStackTrace();
				// A layout that cannot be inflated closes the whole screen instead of showing it
				// half built.
				baseActivity.finishWithAnimation();
			}
		}

		// Changes the soft input mode of the activity's whole window, not only this layout.
		setSoftInputModeToPan();
	}	

	public void onResume() {
		// onInitialize runs once per layout. An override that does not call super never sets the
		// flag, so it runs again on every resume.
		if (isInitialized == false) {
			onInitialize();
		}

		baseActivity.toogleKeypad(null, false);
	}

	public void onPause() {
	}

	public void onDestroy() {
		ImageView ivBg;
		WebView wvBg;

		// Only direct children are cleared; views nested inside child groups are left as they are.
		int cnt = getChildCount();
		for(int i=0; i<cnt; i++) {
			View view = getChildAt(i);
			if(view instanceof ImageView) {
				ivBg = (ImageView)view;
				ivBg.setImageDrawable(null);
				// View.setBackground exists only from API 16 (JELLY_BEAN).
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					ivBg.setBackground(null);
				}
				ivBg.setImageBitmap(null);
			} else if(view instanceof WebView) {
				wvBg = (WebView)view;
				wvBg.clearHistory();
				// True also deletes the disk cache, not only memory.
				wvBg.clearCache(true);
				wvBg.destroy();
			}
		}

		// Runs after the loop, so the children are still attached while they are cleared.
		super.removeAllViews();
	}

	protected boolean isInitialized = false;

	/**
	 * 화면 초기화
	 *
	 */
	public void onInitialize() {
		isInitialized = true;
	}

	/**
	 * Motion 이벤트
	 *
	 * @param event MotionEvent 객체
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every child gets every event whatever its position, in its own coordinates, and true
		// means this layout always claims the whole gesture.
		int cnt = getChildCount();
		for (int i = 0; i < cnt; i++) {
			View child = getChildAt(i);
			float dx = getScrollX() - child.getLeft(), dy = getScrollY() - child.getTop();
			event.offsetLocation(dx, dy);
			child.dispatchTouchEvent(event);
			event.offsetLocation(-dx, -dy);
		}

		return true;
	}

	protected boolean isUpdate = true;

	/**
	 * boolean 값 설정
	 *
	 */
	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	
	/**
	 * boolean 값 반환
	 *
	 * @return boolean 값
	 */
	public boolean isUpdate() {
		return isUpdate;
	}

	/**
	 * Android Activity는 기본적으로 SoftKeyboard가 올라오면 기존 레이아웃 크기를<br>
	 * Resize해서 View를 올린다.<br>
	 * 만약 Activity 전체 화면을 고정 시키고 싶다면 디자인에 AdjustPan 속성을 준다.<br>
	 *
	 * @param mode SoftInputMode
	 */
	public void setSoftInputMode(int mode) {
		if(baseActivity != null) {
			baseActivity.getWindow().setSoftInputMode(mode);
		}
	}
	
	/**
	 * AdjustNothing : 이전 모드를 유지시킨다.
	 * AdjustPan : 레이아웃 영역을 유지시킨다.
	 * AdjustRsize : 레이아웃 영역을 부드럽게 Resize해 준다.
	 * AlwaysVisible : 레이아웃을 보이고 있는 상태이면 윈도우에 포커스를 얻을때 SoftKeyboard를 보여준다.
	 * AlwaysHidden : 레이아웃이 보일때 윈도우에 포커스를 얻을때 SoftKeyboard를 숨겨준다.
	 */
	
	/**
	 * 소프트키보드 상태값 pan 설정
	 * 
	 */
	public void setSoftInputModeToPan() {
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
	}
	
	/**
	 * 소프트키보드 상태값 resize 설정
	 * 
	 */
	public void setSoftInputModeToResize() {
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	protected boolean isFirstResume = true;

	/**
	 * 하위에서 onActivityResult 를 사용하기 위해 메소드 호출<br/>
	 * 
	 * @param requestCode 요청 코드
	 * @param resultCode ok, cancel 결과값
	 * @param data Intent 객체
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	/**
	 * 하위에서 back key onBackPressed를 사용하기 위해 메소드 호출<br/>
	 * back key가 눌러지면 호출, 소비시 true 리턴
	 * 
	 * @return boolean 값
	 */
	public boolean onBack() {
		return false;
	}
	
	/**
	 * @param obj 아무거나
	 */
	public void onCallbackFromChild(Object obj) {
	}
}
