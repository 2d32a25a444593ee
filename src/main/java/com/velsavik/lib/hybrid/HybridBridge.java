package com.velsavik.lib.hybrid;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.velsavik.lib.layout.AbstractBaseLayout;

import java.net.URLDecoder;

/**
 * Handles URLs the web page uses to call the app. process() returns true only when the URL was
 * consumed.
 */
public abstract class HybridBridge {

	protected  WebView webView;
	protected  HybridActivity hybridActivity;

	protected final String TEL_SCHEME   = "tel";
	protected final String API_SCHEME;	        // 브릿지 호출 URL의 스킴 접두사
	protected final String API_DELIMETER= "#@#@";

	protected final String API_MENU 	= "_menu";			// 메뉴버튼 눌러서 생기는 슬라이딩 메뉴 활성화
	protected final String API_MAIN 	= "_main";			// 메인 화면으로 이동
	protected final String API_LOGOUT 	= "_logout";		// 로그아웃
	protected final String API_LOADING 	= "_loading";		// 로딩창 출력,숨기기
	protected final String API_RESET 	= "_reset";			// 페이징 초기화
	protected final String API_CHANGE_URL = "_change";		// 모바일넷 되는 WebView를 변경
	protected final String API_NEW_URL 	= "_new";			// 모바일 WebView 생성
	protected final String API_BACK 	= "_clo";			// 이전페이지로 이동	(팝함)
	protected final String API_SAVE 	= "_sav";			// 이미지/파일저장
	protected final String API_VIDEO 	= "_video";			// 동영상 재생
	protected final String API_IMAGE 	= "_image";			// 이미지 확대보기
	protected final String API_SHARE 	= "_share";			// 공유하기
	protected final String API_BROWSER 	= "_browser";		// 외부브라우져 열기
	protected final String API_BACKALERT= "_backAlert";		// 백버튼 클릭시 알림 메시지 설정
	protected final String API_EXIT 	= "_exit";			// 모바일넷 종료

	private String backAlertMsg;
	private String backAlertRefresh;

	public HybridBridge (HybridActivity activity, String API_SCHEME) {

		hybridActivity = activity;
		this.API_SCHEME = API_SCHEME;
	}
	
	public void setWebView(WebView v) {
		webView = v;
	}
	
	public boolean process(String url) {
		
		// Without a web view nothing is handled, and the caller treats the URL normally.
		if (webView ==null)	return false;

		// Encoded delimiters are decoded first. "%23@%23@refresh=Y" becomes "#@#@refresh=Y" before
		// splitting.
		url = url.replaceAll("%23", "#");
		Log.i("CHECKER Hybird", url);

		// Opens the dialer with the number filled in; it does not place the call.
		if (url.startsWith(TEL_SCHEME)) {

			Intent dial = new Intent(Intent.ACTION_DIAL);
			dial.setData(Uri.parse(url));
			hybridActivity.startActivity(dial);

			return true;

		} if(url.startsWith(API_SCHEME)) {

			String apiRequest = url.substring(API_SCHEME.length(), url.length());
			String[] values = apiRequest.split(API_DELIMETER);

            // values[0] must match a command name exactly. Unknown names return false.
            if (API_MENU.compareTo(values[0]) == 0) { 			// 메뉴 표시
				hybridActivity.showMenu();

            } else if (API_MAIN.compareTo(values[0]) == 0) {	// 메인화면으로 이동
				main(values);

            } else if (API_LOGOUT.compareTo(values[0]) == 0) { 	// 로그아웃
				logout(values);

			} else if (API_LOADING.compareTo(values[0]) == 0) {	// 로딩표시,숨기기
				loading(values);

			} else if (API_RESET.compareTo(values[0]) == 0) {	// 페이징 초기화
				reset(values);

			} else if (API_CHANGE_URL.compareTo(values[0]) == 0) { // 웹페이지 변경
				change(values);

			} else if (API_NEW_URL.compareTo(values[0]) == 0) { // 새로운 하이브리드 창열기
				openNew(values);

			} else if (API_BACK.compareTo(values[0]) == 0) { 	// 팝페이지
				historyBack(values);

			} else if (API_SAVE.compareTo(values[0]) == 0) { 	// 파일 저장하기
				save(values);

			} else if (API_VIDEO.compareTo(values[0]) == 0) { 	// 동영상 재생하기
				videoPlay(values);

			} else if (API_IMAGE.compareTo(values[0]) == 0) {	// 이미지 보여주기
				viewImage(values);

			} else if (API_SHARE.compareTo(values[0]) == 0) {	// 공유하기
				share(values);

            } else if (API_BROWSER.compareTo(values[0]) ==0) {  //외부 브라우져로 페이지열기
            	openBrowser(values);

			} else if (API_BACKALERT.compareTo(values[0]) ==0) {	//백버튼 클릭시 알람메시지
				setBackAlertMsg(values);

            } else if (API_EXIT.compareTo(values[0])==0) {		//하이브리드 창 종료
            	exit(values);

            } else {
            	return false;
            }

			return true;
		}
		return false;
	}
	
	/**
	 * The first entry starting with key wins. What follows the key is URL-decoded as UTF-8, so
	 * "msg=a%20b" gives "a b". A missing key or a decode failure gives "".
	 */
	public String getParamValue(String[] params, String key) {

		for (String s : params) {

			if (s.startsWith(key)) {

				try {
					return URLDecoder.decode(s.substring(key.length()),"UTF-8");
				} catch (Exception e) {
					return "";
				}
			}
		}
		return "";
	}

	/**
	 * 해당 데이터, 로그인 정보 등을 웹페이지와 동기화처리
	 * 각 클래스에서 구현해야 함
	 *
	 * @param appInfo
	 */
	public abstract void appInfo(String appInfo);

	public abstract void logout(String arr[]);
	
	public void main(String arr[]) {

		// Only an exact "Y" refreshes. The menu, where the activity has one, reloads too.
		if("Y".compareTo(getParamValue(arr, "refresh="))==0){
			AbstractBaseLayout base = hybridActivity.getMain();
			base.setUpdate(true);
			base.onResume();
			if (hybridActivity.getMenu() != null)
				hybridActivity.getMenu().refresh();
		}
		
		hybridActivity.gotoMain();
	}
	
	public void loading(String arr[]) {
		
		// Any value other than "Y", including a missing one, hides the progress.
		if("Y".compareTo(getParamValue(arr, "show="))==0){
			hybridActivity.showProgress(true);
		} else {
			hybridActivity.hideProgress();
		}
	}
	
	public void reset(String arr[]) {

		// Returns to the main screen first, then opens the requested page as a new view with the
		// same parameters.
		hybridActivity.gotoMain();
		openNew(arr);
	}

	public abstract void change(String arr[]);

	public abstract void openNew(String arr[]);

	public void historyBack(String arr[]) {

		// Web history is used first. The layout or activity closes only when there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {

			boolean isRefresh = "Y".compareTo(getParamValue(arr, "refresh=")) == 0;
			// With one view or none, the whole activity finishes. refresh=Y sets result
			// VELSAVIK_RESULT_REFRESH_PARENT for the caller.
			if (hybridActivity.getTotalViewCount() <=1) {

				if (isRefresh) {
					hybridActivity.setResult(HybridWebview.VELSAVIK_RESULT_REFRESH_PARENT);
				}
				hybridActivity.finishWithAnimation();

			} else {

				if (isRefresh) {	//부모창 하위창 구조 새로고침
					// Index count - 2 is the layout just below the top one; it is flagged to
					// update when shown again.
					AbstractBaseLayout parentLayout = hybridActivity.findLayout(hybridActivity.getTotalViewCount()-2);
					if (parentLayout!=null)
						parentLayout.setUpdate(true);
				}
				hybridActivity.removeLayoutAtTop(true);
			}
		}
	}
	
	public abstract void save(String arr[]);
	
	public abstract void videoPlay(String arr[]);
	
	public abstract void viewImage(String arr[]);
	
	public void share(String arr[]) {

		String msg = getParamValue(arr, "msg=");
		// Only the exact "<br/>" form becomes a line break.
		msg = msg.replaceAll("<br/>", "\n");
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, msg);
		hybridActivity.startActivity(Intent.createChooser(i, null));
	}
	
	public void openBrowser(String arr[]) {

		String param = getParamValue(arr, "url=");
		String finishYN = getParamValue(arr, "finishYN=");
		// The activity finishes only when finishYN is exactly "Y".
		hybridActivity.invokeWebBrowser(param, "Y".equals(finishYN));
	}

	/**
	 * 백버튼 클릭시 사용할 알림 메시지와 새로고침 여부 설정
	 * @param arr(msg, refresh)
	 */
	public void setBackAlertMsg(String arr[]) {

		// Both values are replaced on every call; missing keys store "".
		backAlertMsg = getParamValue(arr, "msg=");
		backAlertRefresh = getParamValue(arr, "refresh=");
	}

	/**
	 * 하이브리드 창 종료
	 * @param arr(refresh)
	 */
	public void exit(String arr[]) {
    	// Same result code as historyBack uses on refresh.
    	if("Y".compareTo(getParamValue(arr, "refresh="))==0){
    		hybridActivity.setResult(HybridWebview.VELSAVIK_RESULT_REFRESH_PARENT);
    	}

		hybridActivity.finishWithAnimation();
	}

	public String getBackAlertMsg() {
		return backAlertMsg;
	}

	public String getBackAlertRefresh() {
		return backAlertRefresh;
	}
}
