package com.velsavik.lib.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.velsavik.R;
import com.velsavik.lib.layout.AbstractBaseLayout;
import com.velsavik.lib.layout.AbstractMenuUI;

/**
 * VelsaVik Drawable Activity for Menu
 * Velsavik 메뉴 지원용 액티비티.
 * - 액티비티 레이아웃에 좌우 메뉴 좌/우/끄기/매뉴선택 등을 추가.
 * - Mobile 메인 메뉴와 서브 메뉴로 구성.
 *
 * Activity for Velsavik menu support.
 * - Add left / right / off / menu selection to left and right menu layouts.
 * - Consists of mobile main menu and submenu.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractDrawableActivity extends AbstractBaseActivity {

    /** 메뉴 설정 영역 */
    private DrawerLayout drawerLayout;

    /** 메뉴 설정 영역 루트 */
    private FrameLayout drawerMenuLayout;

    /** 메뉴 액티비티 베이스 */
    protected AbstractMenuUI menuUI;

    /**
     * VelsaVikMenuActivity 초기화.
     *
     * VelsaVikMenuActivity initialization
     *
     * @param savedInstanceState 액티비티 보존 정보 / Activity Saved Data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 기본 레이아웃 설정.
     * - 부모 레이아웃을 설정하고 기본 레이아웃을 생성한다.
     *
     * Default layout setting
     * - Set the parent layout and create the default layout.
     */
    @Override
    public void setDefaultLayout() {

        // This layout resource must contain the drawer, menu and root ids looked up below.
        setContentView(R.layout.velsavik_drawable_activity);

        // 주요 객체 회득
        drawerLayout = findViewById(R.id.ID_VELSAVIK_DRAWER_LAYOUT);
        drawerMenuLayout = findViewById(R.id.ID_VELSAVIK_DRAWER_MENU_LAYOUT);
        // drawerLayout and drawerMenuLayout are set only here or by the two setters. isShownMenu,
        // showMenu, hideMenu and setMenuLayout use them without a null check.
        rootLayout = findViewById(R.id.ID_VELSAVIK_ROOT_LAYOUT);
    }

    /**
     * Drawable Layout 설정.
     *
     * Drawable Layout setting
     *
     * @param layout 설정 변수 / Layout
     */
    public void setDrawerLayout(DrawerLayout layout) {
        drawerLayout = layout;
    }

    /**
     * 메뉴 설정 영역 설정.
     *
     * Menu setting area setting
     *
     * @param layout 설정 변수 / Layout
     */
    public void setDrawerMenuLayout(FrameLayout layout) {
        drawerMenuLayout = layout;
    }

    /**
     * 드로어 메뉴 레이아웃 설정.
     * 좌/우/상/하 메뉴를 설정한다.
     *
     * Setting the drawer menu layout.
     * Set up the Left / Right / Top / Bottom menu.
     *
     * @param menuLayout 메뉴 액티비티 베이스 / Menu Base Layout
     */
    public void setMenuLayout(AbstractMenuUI menuLayout) {

        // Menu Layout 저장.
        menuUI = menuLayout;

        // Left Menu 설정.
        if (menuUI != null)
            drawerMenuLayout.addView(menuUI);
    }

    /**
     * 액티비티 터치 이벤트 전달 처리.
     *
     * Activity touch event delivery processing.
     *
     * @param ev 터치 이벤트 정보 / Touch Event Motion Data
     * @return 이벤트 처리후 다음 핸들러로의 전달 여부 / Whether to deliver the next handler after event processing
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // 메뉴 출력중인가?
        if (menuUI != null && menuUI.isShown()) {

            // 메뉴 액티비티로 결과 전달 및 처리결과 리턴.
            return menuUI.dispatchTouchEvent(ev);
        }

        // Reached only when no menu is shown. While it is shown, every touch goes to menuUI alone
        // and the layouts never see it.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 액티비티 재활성화.
     *
     * Reactivate activity.
     */
    @Override
    protected void onResume() {

        // Menu 출력상태인가?
        if (menuUI != null && menuUI.isShown()) {
            //- Menu 닫기 처리
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onResume runs on the main thread, where runOnUiThread executes this at once,
                    // so the drawer starts closing before super.onResume().
                    hideMenu();
                }
            });
        }

        super.onResume();
    }

    /**
     * 액티비티 백버튼 처리.
     * - 메인메뉴에서 백버튼을 눌렀는가? 종료여부 확인.
     *
     * Activity back button processing.
     * - Check whether the user has pressed the back button on the main menu or not.
     */
    @Override
    public void onBackPressed() {
        // 애니매이션이 동작중인가?
        if (layoutAnimation.isAnimation())
            return;

        // Menu 출력중인가?
        if (isShownMenu()) {
            // Back first closes an open menu and does nothing else.
            hideMenu();
            return;
        }

        // 현재 레이어 최상단 화면객체 회득
        int count = rootLayout.getChildCount();
        AbstractBaseLayout top = (AbstractBaseLayout) rootLayout.getChildAt(count - 1);

        // 현재 레이아웃 체크(종료처리)
        if (top == null) {
            // Exit here always asks for confirmation, ignoring isExitConfirm.
            onExit(true);
            return;
        }

        // 현재 레이아웃의 백 이벤트 처리 여부 검사.
        if (top.onBack()) {
            // Unlike the base class, the top layout's onBack() is consulted even when it is the
            // only layout, before any exit.
            return;
        }

        // 마지막 레이아웃인가?
        if (count == 1) {
            onExit(true);
            return;
        }

        // 자동 레이아웃 삭제
        removeLayout(top, true);
    }

    /**
     * 메인창으로 이동.
     * - 변경 설정되어 있는 메인창으로 이동한다.
     *
     * Move to the main window.
     * - Go to the main window.
     */
    @Override
    public abstract void gotoMain();

    /**
     * 메인 레이아웃을 회득.
     *
     * Get the main layout.
     *
     * @return 메인 레이아웃 / Main Layout
     */
    @Override
    public AbstractBaseLayout getMain() {
        return (AbstractBaseLayout) rootLayout.getChildAt(0);
    }

    /**
     * 메인창 삭제 후 매개변수로 넘어온 레이아웃으로 변경.
     *
     * @param layout 교체 레이아웃 / Layout
     */
    @Override
    public void changeMain(AbstractBaseLayout layout) {
        rootLayout.addView(layout, 0);
        // gotoMain() is abstract here, so whether the previous main, now at index 1, gets removed
        // depends on the subclass.
        gotoMain();
    }

    /**
     * 메뉴 출력상태를 리턴한다.
     *
     * Return menu output status
     *
     * @return 메뉴 출력 상태 / Displaying the menu status
     */
    public boolean isShownMenu() {
        // Reports the drawer's own open state for the menu container.
        return drawerLayout.isDrawerOpen(drawerMenuLayout);
    }

    /**
     * 메뉴를 화면에 표출한다.
     *
     * Display the menu on the screen.
     */
    public void showMenu() {

        // 메뉴출력시에는 키패드를 무조건 내린다.
        toogleKeypad(null, false);

        // Menu 출력상태인가?
        if (isShownMenu())
            return;

        // 메뉴 출력
        drawerLayout.openDrawer(drawerMenuLayout);

        // UI 업데이트
        menuUI.show();
    }

    /**
     * 메뉴를 화면에서 내린다.
     *
     * Lower the menu from the screen.
     */
    public void hideMenu() {
        // 메뉴 닫기
        drawerLayout.closeDrawers();
    }

    /**
     * 메뉴 출력상태에 따라 화면에 출력을 토글한다.
     *
     * Toggles the display on the screen according to the menu display status
     */
    public void toggleMenu() {
        // Decides by menuUI visibility rather than the drawer state read by isShownMenu(); menuUI
        // must be set.
        if (menuUI.isShown()) {
            hideMenu();
        } else {
            showMenu();
        }
    }
}
