/*
 * Catches URLs loaded in the hybrid web view and lets the base bridge try each one first. It then
 * dispatches app commands by the first "#@#@"-separated token to handlers that open player, card
 * or web screens, close screens, show toasts or store login data. The header map copies the login
 * fields kept in Preferences and adds device details. save and logout write Preferences first and
 * then rebuild the map, so anyone holding getExtraHeaders sees the new values. Each handler reads
 * its arguments through getParamValue with "name=" prefixes.
 */
package com.jalrelix.skacademy.api;

import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.jalrelix.skacademy.EduCardActivity;
import com.jalrelix.skacademy.SLPlayerActivity;
import com.jalrelix.skacademy.WebActivity;
import com.jalrelix.skacademy.WenPlayerActivity;
import com.jalrelix.skacademy.preferences.Preferences;
import com.jalrelix.skacademy.ui.WebviewUI;
import com.velsavik.lib.hybrid.HybridActivity;
import com.velsavik.lib.hybrid.HybridBridge;
import com.velsavik.lib.hybrid.HybridWebMenu;
import com.velsavik.lib.hybrid.HybridWebview;
import com.velsavik.lib.util.DisplayUtils;
import com.velsavik.lib.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiBridge extends HybridBridge {

    /**
     * Cleared and refilled in place by setExtraHeaders, so the map object handed out by
     * getExtraHeaders stays the same and shows each update.
     */
    private Map<String, String> headers;

    private HybridActivity activity;

    public ApiBridge(HybridActivity activity, String scheme) {
        super(activity, scheme);

        headers = new HashMap<String, String>();
        this.activity = activity;

        // Must run after headers and activity are assigned, because setExtraHeaders clears the map
        // and reads Preferences through the activity.
        setExtraHeaders();
    }

    public void setExtraHeaders() {
        // Refills every entry from the current Preferences values, so cleared login fields become
        // empty strings. The resolution entry reads like "1080x1920", width then height.
        headers.clear();
        headers.put("idx", Preferences.getInstance(activity).idx);
        headers.put("uid", Preferences.getInstance(activity).uid);
        headers.put("loginKey", Preferences.getInstance(activity).loginKey);
        headers.put("osType", ApiConstant.PARAM_OSTYPE);
        headers.put("osVersion", SystemUtils.getOsVersionName());
        headers.put("tokenID", Preferences.getInstance(activity).newTokenID);
        headers.put("resolution", DisplayUtils.getScreenWidth(activity) + "x" + DisplayUtils.getScreenHeight(activity));
        headers.put("model", SystemUtils.getModel(activity));
        headers.put("appVersion", SystemUtils.getVersionName(activity));
    }

    public Map<String, String> getExtraHeaders() {
        return headers;
    }

    @Override
    public boolean process(String url) {
        // When the base bridge handles the URL, none of the commands below run.
        if (super.process(url)) return true;

        // Turns an encoded "#" back into the real character before splitting, so a separator sent
        // as "%23@%23@" still splits. "%23" has no regex metacharacters, so replaceAll matches it
        // literally.
        url = url.replaceAll("%23", "#"); // %23을 # 문자로 치환함

        Log.i("CHECKER Api", url);

        if (url.startsWith(API_SCHEME)) {
            // After the scheme prefix is stripped, a remainder of "_eduview#@#@url=a" gives
            // rawValues ["_eduview", "url=a"]. Element 0 picks the handler, and the rest are
            // "name=value" arguments.
            String rawValue = url.substring(API_SCHEME.length(), url.length());
            String rawValues[] = rawValue.split("#@#@");

            /* 화면으로 이동 호출 */
            if("_eduview".compareTo(rawValues[0]) == 0){
                eduView(rawValues);
            }else if("_educard".compareTo(rawValues[0]) == 0){
                eduCardView(rawValues);
            }else if("_educlo".compareTo(rawValues[0]) == 0){
                eduClose(rawValues);
            }else if("_edujindo".compareTo(rawValues[0]) == 0){
                eduJindo(rawValues);
            }else if("_toast".compareTo(rawValues[0]) == 0){
                eduToast(rawValues);
            }else if("_eduviewNew".compareTo(rawValues[0]) == 0){
                eduViewNew(rawValues); //학습조각보기
            }else if("_eduviewPos".compareTo(rawValues[0]) == 0){
                eduViewPosition(rawValues); //학습조각 재생시점 Get
            }

            // Every URL with this scheme is reported as handled, even when its command matches no
            // branch.
            return true;
        }

        // URLs outside the scheme fall through with false.
        return false;
    }

    @Override
    public void appInfo(String rawValue) {
    }

    @Override
    public void viewImage(String rawValue[]) {

    }

    @Override
    public void videoPlay(String rawValue[]) {

    }

    @Override
    public void logout(String rawValue[]) {
        // Logout empties the three login fields and persists them, so the next header rebuild
        // sends empty idx, uid and loginKey.
        Preferences hp = Preferences.getInstance(activity);
        hp.idx = "";
        hp.uid = "";
        hp.loginKey = "";
        hp.storeSharedPreference();

        setExtraHeaders(); // 헤더 변경

        // The menu may be absent, so it is only refreshed when present.
        if (hybridActivity.getMenu() != null)
            hybridActivity.getMenu().refresh();

        String url = getParamValue(rawValue, "url=");
        // Replaces the main content with a web view at the url argument.
        activity.changeMain(new WebviewUI(activity, url));
    }

    @Override
    public void openNew(String rawValue[]) {
        String url = getParamValue(rawValue, "url=");
        String actYN = getParamValue(rawValue, "actYN=");

        // Only an exact "Y" opens a separate WebActivity with the bridge request code. Any other
        // value, including a missing one, stacks a WebviewUI inside the current activity.
        if("Y".equals(actYN)){
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", url);
            activity.startWithAnimation(intent, HybridWebview.VELSAVIK_REQUEST_BRIDGE);
        }else{
            activity.addLayout(new WebviewUI(activity, url), true);
        }
    }

    @Override
    public void change(String rawValue[]) {
        String url = getParamValue(rawValue, "url=");
        // Swaps the current layout for a web view at the url argument instead of stacking a new
        // one.
        activity.changeLayout(new WebviewUI(activity, url));
    }
   


    @Override
    public void save(String rawValue[]) {
        String idx = getParamValue(rawValue, "idx=");
        String uid = getParamValue(rawValue, "uid=");
        String loginKey = getParamValue(rawValue, "loginKey=");

        // func is optional. The guard below runs it only if it looks like a dotted identifier:
        // "app.onSaved" becomes "javascript:app.onSaved();", while "alert(1)" fails the pattern
        // and nothing runs.
        String func = getParamValue(rawValue, "func=");

        Preferences hp = Preferences.getInstance(activity);
        hp.idx = idx;
        hp.uid = uid;
        hp.loginKey = loginKey;
        hp.storeSharedPreference();

        // Runs after storeSharedPreference, so the rebuilt headers carry the values just saved.
        setExtraHeaders(); // 헤더 변경


        HybridWebMenu menu = hybridActivity.getMenu();

        if (menu != null)
            menu.refresh();

        // 함수 이름 형식일 때만 호출 (스크립트 삽입 방지)
        if (func != null && func.matches("[A-Za-z_$][A-Za-z0-9_$.]*"))
            webView.loadUrl("javascript:" + func + "();");
    }

    /* SKMA S */

    private final String API_EDU_VIEW = "_eduview";
    private final String API_EDU_CARD = "_educard";
    private final String API_EDU_CLOSE = "_educlo";
    private final String API_EDU_JINDO = "_edujindo";
    private final String API_EDU_TOAST = "_toast";

    private final String API_EDU_VIEW_NEW = "_eduviewNew";              //학습조각 보기

    private final String API_EDU_VIEW_POS = "_eduviewPos";              //학습조각 재생시점 가져오기

    /**
     * The JSON url is passed as GETJSONURL. If the current screen is already a WenPlayerActivity,
     * it restarts with the intent instead of stacking a second player.
     */
    public void eduView(String[] rawValues){
        String url = getParamValue(rawValues, "url=");
        Intent intent = new Intent(activity, WenPlayerActivity.class);
        intent.putExtra("GETJSONURL", url);

        if(activity instanceof WenPlayerActivity){
            ((WenPlayerActivity)activity).restart(intent);

        }else{
            activity.startWithAnimation(intent, HybridWebview.VELSAVIK_REQUEST_BRIDGE);
        }
    }

    /* 함수명 : eduViewNew 함수
     * 설  명 : 학습조각보기 Activity 호출 */
    public void eduViewNew(String[] rawValues){
        String url = getParamValue(rawValues, "url=");
        Intent intent = new Intent(activity, SLPlayerActivity.class);
        intent.putExtra("GETJSONURL", url);

        if(activity instanceof SLPlayerActivity) {  // 현재 화면이 동일 액티비티 일 경우 화면의 인스턴스를 갱신한다.
            // FLAG_ACTIVITY_FORWARD_RESULT hands the new instance's result to whoever started this
            // one, and finish then removes the old instance. The original caller therefore gets
            // the result from the replacement.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            activity.startWithAnimation(intent);
            activity.finish();

        } else {
            activity.startWithAnimation(intent, HybridWebview.VELSAVIK_REQUEST_BRIDGE);
        }
    }

    /* 함수명 : eduViewPosition 함수
    * 설  명 : 학습조각 재생 위치 값을 WebView로 콜백 */
    public void eduViewPosition(String[] rawValues){
        // Only the two player activities answer the position request. From any other screen the
        // callback name is ignored.
        String callback = getParamValue(rawValues, "callback=");

        if (activity instanceof WenPlayerActivity) {
            ((WenPlayerActivity) activity).bridgePositionCallback(callback);
        }else if (activity instanceof SLPlayerActivity){
            ((SLPlayerActivity) activity).bridgePositionCallback(callback);
        }
    }

    public void eduCardView(String[] rawValues){
        String url = getParamValue(rawValues, "url=");
        Intent intent = new Intent(activity, EduCardActivity.class);
        intent.putExtra("url", url);

        // Uses the same replace-in-place pattern as eduViewNew: forward the result, start the new
        // card screen, finish the old one.
        if(activity instanceof EduCardActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            activity.startWithAnimation(intent);
            activity.finish();

        } else {
            activity.startWithAnimation(intent, HybridWebview.VELSAVIK_REQUEST_BRIDGE);
        }
    }

    public void eduClose(String[] rawValues){
        // Only an exact "Y" sets the refresh-parent result before closing. Otherwise the activity
        // closes with whatever result it already had.
        if("Y".compareTo(getParamValue(rawValues, "refresh=")) == 0){
            activity.setResult(HybridWebview.VELSAVIK_RESULT_REFRESH_PARENT);
        }
        activity.finishWithAnimation();
    }

    /* 함수명 : eduJindo 함수
     * 설  명 : 스크롤 형태의 Scheme를 호출 시 발동 */
    public void eduJindo(String[] rawValues){
        // JindoCheckLOAD is called on a newly constructed instance, not on the current activity.
        SLPlayerActivity play = new SLPlayerActivity();
        play.JindoCheckLOAD();
    }

    /* 함수명 : eduToast 함수
     * 설  명 : 토스트 메시지 출력 (디버그 용)*/
    public void eduToast(String[] rawValues){
        String str_ToastMsg = getParamValue(rawValues, "msg=");


            // createInstance sets up cookie syncing on older platforms before CookieManager is
            // read.
            CookieSyncManager.createInstance(activity);

            CookieManager cookieManager = CookieManager.getInstance();
            String str_refidx = cookieManager.getCookie("REF_IDX");

            // The toast text is the msg argument, then " : ", then whatever getCookie returns for
            // "REF_IDX", which prints as "null" when nothing is stored.
            Toast.makeText(activity.getApplicationContext(), str_ToastMsg+" : "+str_refidx, Toast.LENGTH_LONG).show();


    }


    /* SKMA E */
}
