package com.velsavik.lib.hybrid;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsavik.R;
import com.velsavik.lib.dialog.CommonAlertDialog;

/**
 * <pre>
 * com.velsavik.lib.hybrid
 *
 * HybridWebviewClient.java
 *
 * 웹뷰와 통신하는 클래스
 * </pre>
 */
public class HybridWebviewClient extends WebViewClient {

	protected HybridActivity hybridActivity;
	protected boolean isShowProgress = true;

	/**
	 * HybridWebviewClient 생성자
	 * @param hybridActivity
	 */
	public HybridWebviewClient(HybridActivity hybridActivity) {
		this.hybridActivity = hybridActivity;
	}

	/**
	 * 프로그래스 호출 설정
	 * @param isShow
	 */
	public void isShowProgress(boolean isShow) {
		isShowProgress = isShow;
	}

	/**
	 * 웹 page 로딩시작
	 *
	 * @param url PageStart url, page = webView
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Runs before the progress check so the base WebViewClient still sees every page start.
		super.onPageStarted(view, url, favicon);

		// Shown here and hidden in onPageFinished. If isShowProgress is turned off between the two
		// calls, the progress shown here is never hidden.
		if(isShowProgress) {
			hybridActivity.showProgress(true);
		}
	}

	/**
	 * 웹 page 로딩 종료
	 *
	 * @param url PageFinished url, page = webView
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if(isShowProgress) {
			hybridActivity.hideProgress();
		}
	}

	/**
	 * 웹 page 로딩 에러
	 *
	 * @param view
	 * @param errorCode
	 * @param description
	 * @param failingUrl
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		// Load errors also end the progress, because onPageFinished may not be the last callback
		// after a failure.
		if(isShowProgress) {
			hybridActivity.hideProgress();
		}
	}

	/**
	 * 웹 page 로딩 에러
	 *
	 * @param view
	 * @param req
	 * @param rerr
	 */
	@Override
	public void onReceivedError(WebView view, WebResourceRequest req,
			WebResourceError rerr) {

		// Routes the request-based error callback into the older overload, so progress is hidden
		// in one place for both forms.
		this.onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
	}

	/**
	 * 웹 페이지 보안인증서 오류 처리
	 *
	 * @param view
	 * @param handler
	 * @param error
	 */
	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

		// Hidden before super, which by default cancels the load on any certificate error.
		if(isShowProgress) {
			hybridActivity.hideProgress();
		}

		super.onReceivedSslError(view, handler, error);
	}

	/**
	 *
	 * @param view
	 * @param url Link url, page = webView
	 * @return true : 새로운 웹뷰 출력 making, false : 해당 웹뷰 출력
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// False lets this WebView load every link itself instead of handing it to another app.
		return false;
	}
}
