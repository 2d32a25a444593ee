package com.velsavik.lib.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.velsavik.R;
import com.velsavik.lib.anim.LayoutAnimation;
import com.velsavik.lib.dialog.CommonAlertDialog;
import com.velsavik.lib.dialog.CommonProgressDialog;
import com.velsavik.lib.layout.AbstractBaseLayout;

import java.io.File;

/**
 * VelsaVik Base 액티비티.
 * - 레이아웃 및 멀티레이어구조 생성.
 * - 레이아웃 애니매이션 제어.
 * - API 23 권한 취득/거부 이벤트 처리.
 * 
 * VelsaVik Base Activity.
 * - Create layout and multi layer structure.
 * - Layout animation control.
 * - API 23 Event Processing: Permission Approval / Rejection.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractBaseActivity extends FragmentActivity {

    /** 권한 요청코드 : 장치 정보 */
    public static final int PERMISSION_REQUEST_CODE_READ_PHONE = 200;

    /** 권한 요청코드 : 카메라/갤러리 */
    public static final int PERMISSION_REQUEST_CODE_CAMERA = 201;

    /** 권한 요청코드 : 갤러리(API<19) */
    public static final int PERMISSION_REQUEST_CODE_GALLERY = 202;

    /** 권한 요청코드 : 연락처 */
    public static final int PERMISSION_REQUEST_CODE_READ_CONTACTS = 203;

    /** 권한 요청코드 : SD카드 */
    public static final int PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE = 204;

    /** 권한 요청코드 : 파일다운로드 */
    public static final int PERMISSION_REQUEST_CODE_DOWNLOAD = 205;

    /** Google Play 서비스 요청코드: GCM */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /** 앱 업데이트 요청코드 : 앱업데이트 결과 */
    public static final int REQUEST_CODE_UPDATE = 4555;

    /** 앱 업데이트 요청코드 : 앱업데이트 모바일웹 설치 이동 결과*/
    public static final int REQUEST_CODE_UPDATE_FINISH = 4556;

    /** 멀티레이어 루트 레이아웃 */
    protected FrameLayout rootLayout;

    /** 레이아웃 애니매이션 정보 */
    protected LayoutAnimation layoutAnimation;

    /** 레이아웃 이벤트 핸들러 */
    protected Handler handler = new Handler();

    /** 현재 타겟 레이아웃 */
    protected AbstractBaseLayout targetLayout;

    /** 프로그레스 다이얼로그 */
    protected CommonProgressDialog progressDialog;

    /** Google GCM 프로젝트 넘버 */
    protected String gcmProjectNumber;

    /** 장치 스크린 넓이 */
    protected int screenWidth;

    /** 장치의 Context 데이터 */
    protected Context context;

	/* 앱 종료 팝업 표출 여부 */
	protected boolean isExitConfirm = true;

    /**
     * 베이스 액티비티 초기화.
     * - VelsaVik 베이스 레이아웃을 초기화한다.
     * 
     * Base Activity initialization.
     * - Initialize the VelsaVik base layout.
     * 
     * @param savedInstanceState 액티비티 보존 데이터 / Activity Saved Instance Data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // 레이아웃 애니매이션 객체 생성
		layoutAnimation = new LayoutAnimation(this);

        // 레이아웃 넓이정보 추출
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width in pixels is read once at creation and is not refreshed afterwards.
		screenWidth = dm.widthPixels;
    }

    /**
     * 기본 레이아웃 출력.
     * - 액티비티에서 베이스 레이아웃을 사용하려면 이 함수를 반드시 호출(오버라이드)해야 한다.
     * - velsavik_activity 레이아웃을 기본 사용한다.
     *
     * Output default layout.
     * - This function must be called (overridden) if the base layout is to be used in the activity.
     * - velsavik_activity layout is used by default.
     */
    public void setDefaultLayout() {

        // 액티비티 / 루트 레이아웃 구성
		setContentView(R.layout.velsavik_activity);
		// rootLayout is set only here or in setRootLayout(). Most stack methods use it without a
		// null check, so one of the two must run before layouts are added or the back key is
		// handled.
		rootLayout = findViewById(R.id.ID_VELSAVIK_ROOT_LAYOUT);
    }

    /**
     * 커스텀 레이아웃 설정
     * - 루트 레이아웃을 직접 구성할 경우.
     * - 기본 루트 레이아웃을 변경하기 위한 함수.
     *
     * Custom layout setting
     * - If you configure the root layout directly.
     * - A function to change the default root layout.
     *
     * @param layout 설정할 루트 레이아웃 / Root Layout to Set
     */
    public void setRootLayout(FrameLayout layout) {
        rootLayout = layout;
    }

    /**
     * 액티비티 시작 호출.
     *
     * Call activity start.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    }

    /**
     * 액티비티 재활성화.
     *
     * Reactivate activity.
     */
    @Override
	protected void onResume() {
        super.onResume();

        // There is no layout stack yet when neither setDefaultLayout() nor setRootLayout() has
        // been called.
        if (rootLayout != null) {
            AbstractBaseLayout base = getCurrentLayout();
            if (base != null) base.onResume();
        }
	}

    /**
     * 액티비티 비활성화.
     *
     * Deactivate activity.
     */
    @Override
	protected void onPause() {

        // Exceptions from the layout's onPause are swallowed so super.onPause() always runs.
        try {
            AbstractBaseLayout current = getCurrentLayout();
            if (current != null) current.onPause();
        }
        catch (Exception e) {
            // 앱 종료시 예외(메모리 해제)가 발생 할 수 있는 상황.
            // When kill application.
            // It can occur in an exception(Memory release)
        }

        super.onPause();
	}

    /**
     * 액티비티 종료.
     *
     * Kill activity
     */
    @Override
    protected void onDestroy() {

        // Without a root there are no layouts to notify.
        if (rootLayout == null) {
            super.onDestroy();
            return;
        }

        // 모든 레이아웃에 파괴 이벤트를 전달
        int count = rootLayout.getChildCount();
        for (int i=0; i<count; i++) {
            // Every child of rootLayout is cast to AbstractBaseLayout here and in the other stack
            // methods, so only AbstractBaseLayout views may ever be added to the root.
            AbstractBaseLayout layout = (AbstractBaseLayout)rootLayout.getChildAt(i);
            layout.onDestroy();
        }

        super.onDestroy();
    }

    /**
     * 액티비티 백버튼 처리.
     * - 입력창끼 숨기고 마지막창에서 백이벤트 처리시 종료확인 팝업이 출력된다(상세기능은 onExit 참조)
     * - 자식클래스에서 오버라이드 해야 한다.
     *
     * Activity back button processing.
     * - Input window is hidden and when the end window is processed, the end confirmation popup is displayed (refer to onExit for details)
     * - Need to override in child class.
     */
    @Override
    public void onBackPressed() {

        // 애니매이션 중이면 무시
        if (layoutAnimation.isAnimation())
            return;

        // 현재 레이어 최상단 화면객체 회득
        int count = rootLayout.getChildCount();
        // The child list works as a stack with the top at the last index. With no children,
        // getChildAt(-1) returns null, which is treated as an empty stack.
        AbstractBaseLayout top = (AbstractBaseLayout)rootLayout.getChildAt(count-1);

        // 종료 확인창을 표출.
        if (top == null) {
            onExit(isExitConfirm);
            return;
        }

        // 마지막 레이아웃인가?
        if (count <= 1) {
			// With a single layout, its onBack() is never consulted. The app exits instead, asking
			// for confirmation when isExitConfirm is set.
			onExit(isExitConfirm);
            return;
        }

        // 백 처리(처리 이벤트가 있을경우)
        if (top.onBack()) {
            return;
        }

        // 자동 레이아웃 삭제
        removeLayout(top, true);
    }

    /**
     * 다른 액티비티/브라우저 수신 결과.
     * - 다른 액티비티/브라우저로 부터 수신처리가 필요한 경우 자식 클래스에서 이 메소드를 호출해야 한다.
     *
     * Respond to other activity / browser.
     * - This method should be called in a child class when it is required to receive from another activity / browser.
     *
     * @param requestCode   리퀘스트 코드 / Resquest Code
     * @param resultCode    호출 결과 / Result Code
     * @param data          결과 데이터 / Result Data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This code comes back from a browser opened by invokeWebBrowser(url, true). The activity
        // then finishes without confirmation, and the result is not passed to any layout.
        if (requestCode == REQUEST_CODE_UPDATE_FINISH) {
        	onExit(false);
        	return;
		}

        // 액티비티/브라우저로 부터 전달된 결과를 현재 레이어 화면으로 전달한다.
        AbstractBaseLayout current = getCurrentLayout();
        // Results, including permission results relayed by onRequestPermissionsResult with null
        // data, go only to the top layout.
        if (current != null)
            current.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 앱 종료 팝업 표출 여부 설정.
     *
     * @param isExitConfirm 표출 여부
     */
    protected void setExitConfirm(boolean isExitConfirm) {
        this.isExitConfirm = isExitConfirm;
    }

    /**
     * 디바이스 네트워크 사용 여부 리턴
     * - API 21 이상에서 호출시 절전모드 여부도 검사
     *
     * Check if the network is available
     * - Power save mode check when calling on API 21 or above
     *
     * @return 네트워크 사용여부 / Network availability
     */
    public boolean isAvailableNetwork() {

        // Below API 21 no check is made at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        // 기기 절전모드 여부 검사
        // API 21 이상에서만 사용
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A null PowerManager or an active power save mode skips the connection check and reports
        // the network as available.
        if (powerManager != null && !powerManager.isPowerSaveMode()) {

            // 기기 네트워크 접속 여부 검사
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only mobile and Wi-Fi connections count; any other transport is reported as
            // unavailable.
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo niWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((ni != null && ni.isConnected()) || (niWifi != null && niWifi.isConnected())) {
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * 전체 화면 수 회득.
     *
     * Get total number.
     *
     * @return 전체 화면 수 / Total Number
     */
    public int getTotalViewCount() {
         if (rootLayout == null)
             return 0;

         return rootLayout.getChildCount();
    }

    /**
     * 현재 화면 회득.
     * - rootLayout의 최상단(마지막idx) 화면.
     *
     * Get current screen.
     * - rootLayout top-level (last idx) screen.
     *
     * @return 현재 화면 객체 / Top layout Object
     */
    public AbstractBaseLayout getCurrentLayout() {
        if (rootLayout == null)
            return null;

        int count = rootLayout.getChildCount();
        return (AbstractBaseLayout)rootLayout.getChildAt(count - 1);
    }

    /**
     * 이전 레이아웃 회득.
     *
     * Get previous layout
     * 
     * @return 이전 레이아웃 / Previous Layout
     */
    public AbstractBaseLayout getPrevLayout() {

        // Second from the top; null when fewer than two layouts exist.
        int count = rootLayout.getChildCount();
        if (count < 2)
            return null;

        return (AbstractBaseLayout)rootLayout.getChildAt(count-2);
    }

    /**
     * 레이아웃 검색.
     * - 현재 표출중인 레이아웃 에서 지정된 클래스 명으로 검색한다.
     *
     * Layout search.
     * - Search by specified class name in the currently displayed layout.
     *
     * @param clsName 클래스 명 / Class Name
     * @return 검색 레이아웃 / 레이아웃이 없으면 null / Search Layout / null if no layout
     */
    public AbstractBaseLayout findLayout(String clsName) {

        int count = rootLayout.getChildCount();
        for (int i=0; i<count; i++) {
            AbstractBaseLayout layout = (AbstractBaseLayout)rootLayout.getChildAt(i);

            // Compares the fully qualified class name and returns the lowest match in the stack.
            if (true == layout.getClass().getName().equals(clsName))
                return layout;
        }

        return null;
    }

    /**
     * 레이아웃 검색.
     * - 현재 표출중인 레이아웃 에서 지정된 인덱스로 검색한다.
     *
     * Layout search.
     * - Search by specified index in currently displayed layout.
     *
     * @param inx 레이아웃 인덱스 / Layout Index
     * @return 검색 레이아웃 / 레이아웃이 없으면 null / Search Layout / null if no layout
     */
    public AbstractBaseLayout findLayout(int inx) {

        // An index past the top returns null, and a negative index also yields null from
        // getChildAt.
        if (rootLayout.getChildCount()-1 < inx)
            return null;

        return (AbstractBaseLayout)rootLayout.getChildAt(inx);
    }

    /**
     * 자동 레이아웃 추가.
     * - 현재 레이아웃을 백그라운드로 보내고 매개변수로 넘어온 레이아웃을 출력한다.
     * - 애니매이션을 적용할 수 있다.
     *
     * Auto Layout add.
     * - Send the current layout to the background and output the layout passed as a parameter.
     * - Animation can be applied.
     *
     * @param layout 추가 레이아웃 / Layout
     * @param isAmimation 애니메이션 여부 / Animation On/Off
     */
    public void addLayout(AbstractBaseLayout layout, boolean isAmimation) {
        addLayout(layout, isAmimation, false);
    }

    /**
     * 자동 레이아웃 추가(onPause 생략 옵션).
     * - 현재 레이아웃을 백그라운드로 보내고 매개변수로 넘어온 레이아웃을 출력한다.
     * - 애니매이션을 적용할 수 있다.
     *
     * Auto Layout add.
     * - Send the current layout to the background and output the layout passed as a parameter.
     * - Animation can be applied.
     *
     * @param layout 추가 레이아웃 / Layout
     * @param isAmimation 애니메이션 여부 / Animation On/Off
     * @param isPauseSkip onPause 생략 여부 / Pause skip whether
     */
    public void addLayout(AbstractBaseLayout layout, boolean isAmimation, boolean isPauseSkip) {

        // 중복실행 체크
		if (isWorkingAdd)
			return;

		// Only the runnable posted by add() clears this flag, so any addLayout call made before
		// that runnable runs is dropped without notice.
		isWorkingAdd = true;

        // 현재 레이아웃 회득.
		AbstractBaseLayout current = getCurrentLayout();
        if (current != null && isPauseSkip == false) {
            // The old top is paused before the new one is added, unless isPauseSkip is set.
            current.onPause();
        }

        // 타겟 레이아웃 설정
        targetLayout = layout;
		// The new layout becomes the last child at once, so getCurrentLayout() returns it even
		// before its animation or onResume has run.
		rootLayout.addView(targetLayout);

		// 애니메이션 처리
		if (isAmimation) {
			layoutAnimation.add(current, targetLayout);
		}
		else {
			// Without animation, the new layout is resumed 30 ms later through add().
			add();
		}
	}

	boolean isWorkingAdd = false;

	/**
     * 레이아웃 추가처리.
     * - 내부용 메소드로 외부에서의 호출을 금한다.
     *
     * Layout add processing.
     */
    public void add() {

        // 레이아웃 추가 결과를 onResume() 함수로 전달.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

				// The flag is reset before onResume so the resumed layout can itself push another
				// layout.
				isWorkingAdd = false;
                
                // targetLayout is shared with removeLayout() and remove(), so onResume goes to
                // whatever it holds when this runs 30 ms later. That may be null after a remove.
                if (targetLayout != null)
                    targetLayout.onResume();
            }
        }, 30);
    }

    /**
     * 모든 레이아웃 삭제.
     *
     * Delete all layouts.
     */
    public void removeAllLayout() {

        // 모든 레이아웃 검색후 삭제처리한다.
        int count = rootLayout.getChildCount();
        for (int i=0; i<count; i++) {
            // Index 0 is read on every pass because each removal shifts the remaining children
            // down; count is taken once beforehand. Layouts get onDestroy only, with no onPause.
            AbstractBaseLayout layout = (AbstractBaseLayout)rootLayout.getChildAt(0);
            layout.onDestroy();
            rootLayout.removeView(layout);
        }

        // 자원해제 처리
        try {
            // System.gc() is only a hint to the runtime.
            System.gc();
        }
        catch (Exception e) {
            // 사용자 취소등에 의한 강제 종료시 예외발생이 있을 수 있음.
        }
    }

    /**
     * 자동 레이아웃 삭제.
     * - 매개변수로 넘어온 레이아웃을 삭제한다.
     * - 애니메이션 적용 가능.
     *
     * Auto Layout delete.
     * - Delete the layout which is passed as a parameter.
     * - Animation applicable.
     *
     * @param layout 삭제 레이아웃 / Layout
     * @param isAmimation 애니메이션 여부 / Animation On/Off
     */
    public void removeLayout(AbstractBaseLayout layout, boolean isAmimation) {
        
        // 마지막 레이아웃인가?
        int count = rootLayout.getChildCount();
        AbstractBaseLayout top = (AbstractBaseLayout)rootLayout.getChildAt(count-1);
        // An empty stack or a single layout is never removed; the app exits instead and the passed
        // layout is ignored.
        if (top == null)
            onExit(isExitConfirm);
        else if (count <= 1) {
            onExit(isExitConfirm);
        }
        else {

            // 타겟 레이아웃 설정
            targetLayout = layout;

            // 애니메이션 적용
            if (isAmimation) {

                // 삭제 애니메이션 후 위치하여할 레이아웃 회득
                count = rootLayout.getChildCount();
                // The layout shown after the animation is always the one just below the top,
                // whichever layout was passed in.
                AbstractBaseLayout resume = (AbstractBaseLayout)rootLayout.getChildAt(count-2);
                layoutAnimation.remove(resume, targetLayout);
            }
            else {
                remove();
            }
        }
    }

    /**
     * 레이아웃 삭제처리.
     * - 내부용 메소드로 외부에서의 호출을 금한다.
     *
     * Layout delete processing.
     */
    public void remove() {

        // 삭제 레이어 검출
        if (targetLayout == null)
            return;

        // 새로운 마지막 화녕에 resume 이벤트 전달
        handler.postDelayed(new Runnable() {
            // targetLayout is read when this runs, 30 ms later, not when remove() was called.
            @Override
            public void run() {

                // 타겟 레이아웃에 파괴 메세지 전달
                targetLayout.onDestroy();

                // 타겟 레이아웃 삭제처리
                rootLayout.removeView(targetLayout);

                // 자원해제.
                targetLayout = null;

                try {
                    System.gc();
                }
                catch (Exception e) {
                    // 사용자 취소등에 의한 강제 종료시 예외발생이 있을 수 있음.
                }

                // 레이아웃이 살아 있는지 여부 검사
                AbstractBaseLayout current = getCurrentLayout();
                if (current == null)
                    return;
                // The layout now on top receives onResume after the removed one has been destroyed
                // and detached.
                current.onResume();
            }
        }, 30);
    }

    /**
     * 상단 레이아웃 삭제.
     * - 앱 종료시: onExit 이벤트 전달.
     *
     * Delete top layout.
     * - At termination: onExit event transmission.
     */
    public void removeLayoutAtTop(boolean isAmimation) {
        AbstractBaseLayout top = getCurrentLayout();
        removeLayout(top, isAmimation);
    }

    /**
     * 매개변수로 넘어온 레이아웃으로 변경.
     * - 자식클래스에서 상태변경이 필요할 경우처리.
     *
     * Change to the layout passed as a parameter.
     * - Processing is required in the child class when state change is needed.
     *
     * @param layout 교채 레이아웃 / Layout
     */
    public void changeLayout(AbstractBaseLayout layout) {
        
        // While an add is pending addLayout drops the layout, so nothing is to be removed either.
        if (isWorkingAdd)
            return;

        // 레이아웃 추가.
        addLayout(layout, true);

        // After 500 ms the layout just below the top, the one that was current before the add, is
        // removed with animation so the new layout takes its place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 변경전 상태창 삭제
                AbstractBaseLayout top = (AbstractBaseLayout)rootLayout.getChildAt(rootLayout.getChildCount() - 2);
                removeLayout(top, true);
            }
        }, 500);
    }

    /**
     * 메인창으로 이동.
     * - 변경 설정되어 있는 메인창으로 이동한다.
     *
     * Move to the main window.
     * - Go to the main window.
     */
    public void gotoMain() {

        int count = rootLayout.getChildCount();
        // Already on the main layout: nothing is popped and no resume is sent.
        if (count == 1)
            return;

        // 마치막 화면으로 돌아가면서 상태창을 삭제.
        for (;;) {

            // 마지막 화면 회득
            count = rootLayout.getChildCount();
            // Layouts are popped from the top until one is left. Each gets onDestroy without
            // onPause, and the survivor is resumed through layoutAnimation.
            AbstractBaseLayout layout = (AbstractBaseLayout)rootLayout.getChildAt(count-1);

            //메인화면 여부 검사
            if (count == 1) {

                // 메인창을 활성화 시킨다.
                layoutAnimation.resume(layout);

                // 자원해제.
                try {
                    System.gc();
                }
                catch (Exception e) {
                    // 사용자 취소등에 의한 강제 종료시 예외발생이 있을 수 있음.
                }

                return;
            }

            // 서브창에 파과 메세지 전달
            layout.onDestroy();

            // 서브창 삭제
            rootLayout.removeView(layout);
        }
    }

    /**
     * 메인 레이아웃 회득.
     *
     * Get main layout
     *
     * @return 메인 레이아웃 / main layout
     */
    public AbstractBaseLayout getMain() {
        return (AbstractBaseLayout)rootLayout.getChildAt(0);
    }

    /**
     * 메인창 삭제후 매개변수로 넘어온 메인창으로 변경.
     * - 자식클래스에서 상태변경이 필요할 경우처리.
     *
     * Delete the main window and change to the main window which is passed to the parameter.
     * - Processing is required in the child class when state change is needed.
     *
     * @param layout 교체 레이아웃 / main layout
     */
    public void changeMain(AbstractBaseLayout layout) {
        // The new main goes in at index 0, so gotoMain() then destroys and removes everything
        // above it, including the previous main.
        rootLayout.addView(layout, 0);
        gotoMain();
    }

	/**
	 * Handler 리턴.
     *
     * Return Handler
     *
     * @return 핸들러 / Handler
	 */
	public Handler getHandler() {
		return handler;
	}
	
	/**
	 * 프로그래스바를 화면에 표출한다.
	 * -  cancle 가능
     *
     * Show progress bar on screen.
     * - Available cancel
	 */
    public void showProgress() {
        showProgress(true);
    }

    /**
     * 프로그래스바를 화면에 표출한다.
     *
     * Show progress bar on screen.
     *
     * @param isCancelable cancel 가능 여부 / Availability cancel
     */
    public void showProgress(boolean isCancelable) {

        try {
            if (progressDialog == null)
                progressDialog = new CommonProgressDialog(this);
            // One dialog instance is reused, and dismissing it first keeps repeated calls from
            // stacking. Errors while showing, such as a window that is already gone, are ignored.
            progressDialog.dismiss();
            progressDialog.show(isCancelable);
        }
        catch (Exception e) {
            // popup/unpopup 시점에서 예외가 발생할 수 있음.
        }
    }

	/**
	 * 프로그래스바를 사라지게 한다.
     *
     * Hide the progress bar.
	 */
	public void hideProgress() {
        try {
            if (progressDialog != null) progressDialog.dismiss();
        }
        catch (Exception e) {
            // 잘못된 아키넨트 표출/언표출 등의 에러처리를 위한 부분.
        }
    }
	
	/**
	 * 화면 넓이 회득.
     *
     * Get screen width.
     *
     * @return 디바이스 화면 넓이 / Screen width
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

    /**
     *  간편화된 토스트 출력.
     *
     * Output a simplified toast.
     *
     * @param msgID 문자열 리소스 ID / Message ID
     */
    public void showToast(int msgID) {
        Toast.makeText(this, msgID, Toast.LENGTH_SHORT).show();
    }

    /**
     *  간편화된 토스트 출력.
     * Output a simplified toast.
     *
     * @param message 토스트 문자열 / Message
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 키패드 제어.
     *
     * Keypad Control
     *
     * @param editor 키패드 창을 팝업 시킬 에디터 객체 / Edit Object
     * @param isShow 켜기/끄기 / On / Off
     */
    public void toogleKeypad(final EditText editor, final boolean isShow) {

        // Runs 300 ms later on handler, so the keypad changes only after this call has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // 키패드 시스템 객체 생성
                InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

                // 키패드실행
                if (isShow) {
                    // When showing, editor must not be null. Only the hide branch accepts null,
                    // and it then falls back to the focused view.
                    mgr.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
                    editor.requestFocus();
                }
                else {
                    if (editor != null) {
                        mgr.hideSoftInputFromWindow(editor.getWindowToken(), 0); // 에디터 기준
                    }
                    else {
                        if (getCurrentFocus() != null)
                            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); // 에디터가 없다면 현재 포커스 기준
                    }
                }
            }
        }, 300);
    }

    /**
     * 액티비티 인텐트 처리.
     *
     * Activity Intent Processing
     *
     * @param intent 인텐트 오브젝트 / Intent object
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 종료(Exit) 처리
        // Exit data in the intent
        boolean isExit = intent.getBooleanExtra("Exit", false);
        if (isExit) {
            finishWithAnimation();
            // System.exit ends the process right after finish(), so the closing animation and any
            // runnables still queued on handler never run. Callers request this with a boolean
            // "Exit" extra set to true.
            System.exit(0);
        }
    }

	/**
	 * 앱 종료 처리
	 *
	 * @param isConfirm 물어보기 여부
	 */
	protected void onExit(boolean isConfirm) {
		if (isConfirm) {

			// context is set in onCreate, so this dialog can only be built after onCreate has run.
			CommonAlertDialog dlg = new CommonAlertDialog(context);
			// Only the exit button finishes the activity; the process itself keeps running.
			dlg.init("", getString(R.string.velsavik_popup_msg_confirm_exit)
					, getString(R.string.velsavik_button_exit), getString(R.string.velsavik_button_cancel)
					, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					finishWithAnimation();
				}
			}
			, null);
			dlg.show();
		}
		else {
            finishWithAnimation();
		}
    }

    /**
     * 앱의 임시 폴더 삭제.
     *
     * Delete temporary folder of app.
     *
     * @param dir 삭제폴더(null이면 앱 캐시 폴더) / path(null for app cache folder)
     */
    protected void clearCache(File dir) {

        // 지정 폴더가 null이면 최상위 캐시폴더로 설정한다.
		if (dir == null)
			dir = getCacheDir();

        // 캐시 폴더가 삭제되었을 경우가 있읁로 검사한다.
        if (dir == null)
            return;

        // 폴더/개별파일 구분에 따라 분기 처리한다.
		File[] childs = dir.listFiles();
		// A null from listFiles(), for a missing folder or a read error, fails on childs.length
		// and ends in the catch below. Folders are only emptied, never deleted themselves.
		try {
			for (int i = 0; i < childs.length; i++) {
				if (childs[i].isDirectory()) {
					// 폴더 삭제 재귀호출.
					clearCache(childs[i]);
				} else {
					// 파일삭제.
					childs[i].delete();
				}
			}
		}
		catch (Exception e) {
			// SD카드 분리등 클리어 진행중 에러가 발생할 수 있슴.
			// SD card separation, etc. Clear may error
		}
	}

    /**
     * 브라우져 앱 호출.
     *
     * Browser App Call
     *
     * @param url 호출 사이트 / site
     * @param isResult        결과 수신 여부 / Whether to receive results
     */
    public void invokeWebBrowser(String url, boolean isResult) {

        // HTTP 패로토콜 검출
        if (url.startsWith("http") == false) {
            url = "http://" + url;
        }

        // 브라우져 호출
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (isResult) {
            // With isResult, the browser is started under REQUEST_CODE_UPDATE_FINISH, so returning
            // from it finishes this activity in onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_UPDATE_FINISH);
        }
        else {
            startActivity(intent);
        }
    }

    /**
     * 액티비티 시작(애니메이션).
     *
     * Activity start (animation)
     *
     * @param intent 액티비티 시작 데이터 / Activity Start Data
     */
    public void startWithAnimation(Intent intent) {
        startActivity(intent);
        // overridePendingTransition must directly follow startActivity or finish to apply to that
        // transition.
        overridePendingTransition(R.anim.layout_show, R.anim.layout_hide);
    }

    /**
     * 액티비티 시작(애니메이션 + 응답처리).
     *
     * Activity Start (Animation + Response)
     *
     * @param intent 액티비티 시작 데이터 / Activity Start Data
     * @param requestCode 응답처리 코드 / Response Code
     */
    public void startWithAnimation(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.layout_show, R.anim.layout_hide);
    }

    /**
     * 액티비티 종료(애니메이션)
     *
     * Activity termination (animation)
     */
    public void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.layout_resume, R.anim.layout_remove);
    }

	/**
	 * 확인팝업을 표시한다.
     *
     * popup a confirmation popup
	 * 
     * @param title 팝업창 타이틀 / Title
	 * @param message 팝업창 메세지 / Message
	 * @param isFinish 확인 팝업 닫힐때 현재 액티비티 kill 여부 / activity kill setting
	 */
	public void popupAlert(String title, String message, final boolean isFinish) {

		// Alert Dialog 설정
		CommonAlertDialog dlg = new CommonAlertDialog(context);
		// With isFinish, the OK button finishes the activity without a second confirmation.
		dlg.init(title, message, getString(R.string.velsavik_button_ok), null
				, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// finish
						if (isFinish) {
							onExit(false);
						}
					}
				}, null);
		dlg.show();
	}

	/**
	 * 확인팝업을 표시한다.
     *
     * popup a confirmation popup
	 * 
     * @param title 팝업창 타이틀 / Title
	 * @param message 팝업창 메세지 / Message
	 * @param isFinish 확인 팝업 닫힐때 현재 액티비티 kill 여부 / activity kill setting
	 */
	public void popupConfirm(String title, String message, final boolean isFinish) {

		// Alert Dialog 설정
		CommonAlertDialog dlg = new CommonAlertDialog(context);
		// Only the yes button gets a listener. With isFinish, it finishes the activity without
		// further confirmation.
		dlg.init(title, message, getString(R.string.velsavik_button_yes), getString(R.string.velsavik_button_no)
				, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// finish
				if (isFinish) {
					onExit(false);
				}
			}
		}, null);
		dlg.show();
	}

    /**
     * 단말기 API 23 이상 지원시 권한 체크.
     * - 권한이 없으면 권한 팝업을 요청한다.
     *
     * Terminal API 23 permission check
     * - Requests the permission popup if the permission is missing.
     *
     * @param permission 권한 요청 코드(Need Permission) / Request Permission Code
     * @param isRequest  사용하지 않음 / Unused
     * @return 권한 존재 여부 / permission check
     */
    public boolean requestPermission(int permission, boolean isRequest) {

        // Before API 23 permissions are granted at install time, so there is nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // 안드로이드 마시멜로 이상 버전부터는 런타임 권한 관리
        switch(permission) {
            case PERMISSION_REQUEST_CODE_READ_PHONE:
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Returning false means a request was issued; the answer arrives later in
                    // onActivityResult under the same request code.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, permission);
                    return false;
                }
                break;

            case PERMISSION_REQUEST_CODE_CAMERA:

                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    // Camera requests also ask for write storage, both in one request.
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, permission);
                    return false;
                }
                break;

            case PERMISSION_REQUEST_CODE_READ_CONTACTS:

                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, permission);
                    return false;
                }
                break;

            case PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE:

                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permission);
                    return false;
                }
                break;
            case PERMISSION_REQUEST_CODE_DOWNLOAD:

                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permission);
                    return false;
                }
                break;
        }

        // Codes not listed above, such as PERMISSION_REQUEST_CODE_GALLERY, report true without any
        // check. isRequest is never read.
        return true;
    }

    /**
     * 권한 요청 결과 처리.
     * - 결과를 onActivityResult 로 전달한다.
     *
     * Permission request result processing
     * - Forwards the result to onActivityResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first grant result decides. For the camera request, which asks for two
        // permissions, RESULT_OK reflects the camera permission alone. An empty array, as when the
        // request is interrupted, counts as cancelled.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onActivityResult(requestCode, RESULT_OK, null);
        }
        else {
            onActivityResult(requestCode, RESULT_CANCELED, null);
        }
    }
}
