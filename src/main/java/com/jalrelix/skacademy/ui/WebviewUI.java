/*
 * Hosts one hybrid web page in the activity's layout stack. An ApiBridge supplies app-scheme URL
 * handling, extra request headers and back-button settings. The constructor picks or creates the
 * bridge, installs MainWebClient, and locks or unlocks the menu depending on whether a login key
 * is stored. MainWebClient lets the bridge claim URLs; when a page finishes, it hides progress,
 * handles push data and persists cookies. onResume reloads the page with fresh headers when the
 * inherited isUpdate flag is set.
 */
package com.jalrelix.skacademy.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.jalrelix.skacademy.R;
import com.jalrelix.skacademy.SLPlayerActivity;
import com.jalrelix.skacademy.api.ApiBridge;
import com.jalrelix.skacademy.api.ApiConstant;
import com.jalrelix.skacademy.preferences.Preferences;
import com.velsavik.lib.dialog.CommonAlertDialog;
import com.velsavik.lib.hybrid.HybridActivity;
import com.velsavik.lib.hybrid.HybridWebview;
import com.velsavik.lib.hybrid.HybridWebviewClient;
import com.velsavik.lib.util.StringUtils;

/**
 * 하이브리드 웹 레이아웃
 */
public class WebviewUI extends HybridWebview {

    private HybridActivity mainActivity;
    private ApiBridge bridge;
    private String url;
    /**
     * Reset when a MainWebClient is built and set true on the first finished page; later loads do
     * not reset it.
     */
    private boolean isPageLoadCompleted = false;

    public WebviewUI(HybridActivity mainActivity, String url) {
        this(mainActivity, url, true, null);
    }

    public WebviewUI(HybridActivity mainActivity, String url, boolean isShowProgress) {
        this(mainActivity, url, isShowProgress, null);
    }

    public WebviewUI(HybridActivity baseActivity, String url, boolean isShowProgress, ApiBridge apiBridge) {
        super(baseActivity);

        this.mainActivity = baseActivity;
        if(apiBridge == null) {
            this.bridge = new ApiBridge(this.mainActivity, "skma://");
        }
        else {
            this.bridge = apiBridge;
        }
        this.bridge.setWebView(this.webView);

        this.url = url;

        // 단말과 하이브리드웹을 연결하는 ApiBridge 설정
        setHybridBridge(this.bridge);

        // 하이브리드웹 통제용 MainWebClient 설정
        setHybridWebviewClient(new MainWebClient(mainActivity, isShowProgress));

        // ApiBridge의 ExtraHeaders를 설정합니다.
        // ApiBridge 내부에서 설정한 ExtraHeaders를 가져와서 WebView에 설정함.
        setExtraHeaders(this.bridge.getExtraHeaders());

        // An empty or missing login key keeps the menu locked.
        if(StringUtils.isEmpty(Preferences.getInstance(context).loginKey)) {
            this.mainActivity.lockMenu();
        }
        else {
            this.mainActivity.unlockMenu();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before reloading, so one update causes one reload of the current
        // url.
        if(isUpdate) {
            isUpdate = false;
            bridge.setExtraHeaders(); // 로그인 정보 변경 반영
            loadURL(url);
        }
    }

    // 디바이스에서 [뒤로가기] 버튼을 클릭했을 때 호출되는 이벤트 처리.
    @Override
    public boolean onBack() {

        // [뒤로가기] 클릭시 Alert 처리
        if(StringUtils.isNotEmpty(this.bridge.getBackAlertMsg())) {
            // With an alert message set, the page stays until the user taps Yes. No does nothing
            // more, and the back press is still consumed.
            CommonAlertDialog alert = new CommonAlertDialog(context);
            alert.init("", this.bridge.getBackAlertMsg(),
                    context.getString(R.string.velsavik_button_yes),
                    context.getString(R.string.velsavik_button_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if("Y".equals(bridge.getBackAlertRefresh())) {
                                // When getPrevLayout returns null, the refresh request is passed
                                // to the parent through the result code instead.
                                WebviewUI webview = ((WebviewUI)mainActivity.getPrevLayout());
                                if(webview != null) {
                                    webview.refresh();
                                }
                                else {
                                    mainActivity.setResult(VELSAVIK_RESULT_REFRESH_PARENT);
                                }
                            }
                            mainActivity.removeLayout(WebviewUI.this, true);
                        }
                    },
                    null);
            alert.show();
            return true;
        }
        else {
            // Without an alert, a refresh flag of "Y" still refreshes the previous page and
            // removes this one at once; otherwise the base class handles back.
            if("Y".equals(this.bridge.getBackAlertRefresh())) {
                WebviewUI webview = ((WebviewUI)mainActivity.getPrevLayout());
                if(webview != null) {
                    webview.refresh();
                }
                else {
                    mainActivity.setResult(VELSAVIK_RESULT_REFRESH_PARENT);
                }
                mainActivity.removeLayout(WebviewUI.this, true);
                return true;
            }
        }
        return super.onBack();
    }

    public void setURL(String url) {
        this.url = url;
    }

    public boolean isPageLoadCompleted() {
        return isPageLoadCompleted;
    }

    public void refresh() {
        // Asks the loaded page to refresh itself through its MHI_Refresh JavaScript function
        // instead of reloading the URL.
        webView.loadUrl("javascript:MHI_Refresh();");
    }


    /*
     * 하이브리드웹 통제용 HybridWebviewClient.class 이벤트 처리
     */
    private class MainWebClient extends HybridWebviewClient {

        public MainWebClient(HybridActivity baseActivity, boolean isShowProgress) {
            super(baseActivity);
            super.isShowProgress(isShowProgress);
            isPageLoadCompleted = false;
        }

        // shouldOverrideUrlLoading에서 웹에서 요청한 URL 정보를 가져옴.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // 웹으로 선언한 URL에 따라 ApiBridge 에서 디바이스 기능 처리
                // bridge에서 false를 받았다면 웹에서 요청한 URL을 처리하라는 의미
                // bridge에서 true를 받았다면 bridge에서 처리됨으로 기본 처리 금지를 의미.
                return WebviewUI.this.bridge.process(url);
            } catch (Exception e) {
                e.printStackTrace();
                // A bridge exception shows a server-error alert that closes the activity, and
                // false is returned.
                mainActivity.popupAlert(null, WebviewUI.this.context.getString(R.string.velsavik_popup_msg_error_server), true);
            }

            return false;
        }

        // 페이지 로드 완료 시, 호출되는 이벤트
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // 페이지 로드 완료 시, 상태값 변경
            isPageLoadCompleted = true;

            // 웹 페이지로딩 후 프로그레스 숨김 처리
            if(isShowProgress) {
                mainActivity.hideProgress();
            }

            // 푸시 데이터 처리
            mainActivity.processPushData(mainActivity.getIntent());

            SLPlayerActivity activity = mainActivity instanceof SLPlayerActivity ? (SLPlayerActivity) mainActivity : new SLPlayerActivity();
            // Calls StartCheck on the host activity if it is an SLPlayerActivity, otherwise on a
            // newly constructed one.
            if(ApiConstant.flagPlayerViewLoad) {
                ApiConstant.flagPlayerViewWebViewLoad = true;
                activity.StartCheck();
            }

            // Below Lollipop, CookieSyncManager persists cookies; from Lollipop on,
            // CookieManager.flush writes them to storage.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }


        }

    }
}
