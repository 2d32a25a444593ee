/*
 * Base activity for hybrid screens that hosts the layout stack inside a DrawerLayout with a side
 * menu. setDefaultLayout inflates that structure and picks up the drawer, the menu container and
 * rootLayout, and setMenuLayout places a HybridWebMenu in the container. A back press is ignored
 * while a layout animation runs and first closes an open drawer. Otherwise it exits through onExit
 * when rootLayout is null, or passes to the base class. Subclasses supply processPushData.
 */
package com.velsavik.lib.hybrid;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.velsavik.R;
import com.velsavik.lib.activity.AbstractBaseActivity;

public abstract class HybridActivity extends AbstractBaseActivity{

	public static final int REQUEST_HYBRID_BRIDGE = 0xff;
	public static final int RESULT_REFRESH_PARENT = 0x1132;
	protected  HybridWebMenu menuUI;

	private DrawerLayout drawerLayout;
	private FrameLayout drawerMenuLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setDefaultLayout() {
		
		setContentView(R.layout.velsavik_drawable_activity);
		drawerLayout = findViewById(R.id.ID_VELSAVIK_DRAWER_LAYOUT);
		// ARGB color: black at alpha 0xa0 (160 of 255, about 63 percent) dims the content behind
		// an open drawer.
		drawerLayout.setScrimColor(0xa0000000);
		// Locked closed means the user cannot swipe the drawer open. showMenu still opens it, and
		// unlockMenu allows swiping.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerMenuLayout = findViewById(R.id.ID_VELSAVIK_DRAWER_MENU_LAYOUT);
		rootLayout = findViewById(R.id.ID_VELSAVIK_ROOT_LAYOUT);
	}
	
	public void setDrawerLayout(DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
	}
	
	public void setDrawerMenuLayout(FrameLayout drawerMenuLayout) {
		this.drawerMenuLayout = drawerMenuLayout;
	}
	
	/**
	 * drawerMenuLayout must already be set, through setDefaultLayout or setDrawerMenuLayout, or
	 * adding a non-null menu throws NullPointerException.
	 */
	public void setMenuLayout(HybridWebMenu menuUI) {

		this.menuUI = menuUI;
		if (menuUI!=null)
			drawerMenuLayout.addView(menuUI);
	}
	
	public HybridWebMenu getMenu() {
		
		return menuUI;
	}
	
	@Override
	protected void onResume() {
		
		if (rootLayout!=null) {
			
			// A menu left open when the activity comes back is closed before the base onResume
			// runs.
			if (menuUI!=null && menuUI.isShown()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						hideMenu();
					}
				});
			}
		}
		
		super.onResume();
	}

	@Override
	public void onBackPressed() {

		if (layoutAnimation.isAnimation())
			return;

		// Back closes an open drawer and stops there, so the layout stack is not popped in the
		// same press.
		if (isShownMenu()) {
			hideMenu();
			return;
		}

		if (rootLayout==null) {
			onExit(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean isShownMenu() {

		if (drawerLayout==null) return false;
		return drawerLayout.isDrawerOpen(drawerMenuLayout);
	}

	public void showMenu() {

		if (drawerLayout==null || menuUI ==null) return;

		toogleKeypad(null,false);

		// Returning here keeps menuUI.show() from running again while the drawer is already open.
		if (isShownMenu()) return;

		drawerLayout.openDrawer(drawerMenuLayout);
		menuUI.show();
	}

	public void hideMenu() {

		if (drawerLayout==null) return;
		// closeDrawers closes every drawer in the layout, not only the menu container.
		drawerLayout.closeDrawers();
	}

	/**
	 * 드로어 사용금지 설정
	 */
	public void lockMenu() {

		if (drawerLayout==null) return;
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * 드로어 사용가능 설정
	 */
	public void unlockMenu() {

		if (drawerLayout==null) return;
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}
	
	public void toggleMenu() {

		if (menuUI==null) return;
		// The choice depends on menuUI.isShown(), which is view visibility, rather than on the
		// drawer state checked by isShownMenu.
		if (menuUI.isShown())
			hideMenu();
		else
			showMenu();
	}

	public abstract void processPushData(Intent intent);
}
