package com.jalrelix.skacademy.ui;

import com.jalrelix.skacademy.MainActivity;
import com.jalrelix.skacademy.api.ApiBridge;
import com.velsavik.lib.hybrid.HybridWebMenu;

/**
 * 메뉴 레이아웃
 *  - HybridWebMenu.class를 상속
 */
public class MenuUI extends HybridWebMenu {

	private MainActivity mainActivity;
	private ApiBridge bridge;

	public MenuUI(MainActivity baseActivity, final String url) {
		super(baseActivity);

		this.mainActivity = baseActivity;

		// 단말과 하이브리드웹을 연결하는 ApiBridge 설정
		this.bridge = new ApiBridge(this.mainActivity, "skma://");
		setHybridBridge(baseActivity, this.bridge);

		// ApiBridge의 ExtraHeaders를 설정합니다.
		// ApiBridge 내부에서 설정한 ExtraHeaders를 가져와서 WebView에 설정함.
		setExtraHeaders(this.bridge.getExtraHeaders());

		// 지연 후 메뉴 URL 로드
		mainActivity.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadURL(url);
			}
		}, 300);
	}

	@Override
	public void refresh() {
		bridge.setExtraHeaders(); // 로그인 정보 변경 반영
		super.refresh();
	}

}
