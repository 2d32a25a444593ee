/*
 * Provides an abstract menu panel built around its own WebView, where every link the page tries to
 * open is turned into a bridge command instead of a navigation. setHybridBridge supplies the
 * activity and the bridge, and hide and isShown rely on both. When a link is tapped while the menu
 * is visible, hide asks the activity to close the menu and hands the URL to the bridge 300 ms
 * later. Page load errors raise a retry dialog, and JavaScript alert and confirm use
 * CommonAlertDialog.
 */
package com.velsavik.lib.hybrid;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.velsavik.R;
import com.velsavik.lib.dialog.CommonAlertDialog;

import java.util.Map;

public abstract class HybridWebMenu extends LinearLayout {

	/**
	 * The WebView inflated from the layout. It is also handed to the bridge in setHybridBridge.
	 */
	protected WebView webView;

	/**
	 * The last URL passed to loadURL, reloaded by refresh.
	 */
	protected String url;
	protected Map<String, String> extraHeaders;

	protected HybridBridge bridge;

	private HybridActivity activity;

	public HybridWebMenu(Context context) {
		this(context, null);
	}
	/**
	 * Inflates the shared WebView layout into this view and installs the inner clients before
	 * configuring settings. Initial scale 1 with a wide viewport, no overview mode and no zoom
	 * makes the page lay itself out at device width.
	 */
	public HybridWebMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.velsavik_webview, this);

		webView = findViewById(R.id.ID_VELSAVIK_WEBVIEW);
		webView.setWebViewClient(new MenuWebClient());
		webView.setWebChromeClient(new MenuChromeClient());

		webView.setBackgroundColor(Color.BLACK);
		// History and cache are cleared, so each menu instance starts without earlier navigation
		// or cached content.
		webView.clearHistory();
		webView.clearCache(true);
		webView.setInitialScale(1);
		webView.setVerticalScrollBarEnabled(false);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setSupportZoom(false);
	}

	/**
	 * Must be called before hide or isShown, both of which dereference activity and bridge.
	 */
	public void setHybridBridge(HybridActivity activity, HybridBridge bridge) {
		this.activity = activity;
		this.bridge = bridge;
		this.bridge.setWebView(webView);
	}

	public void setExtraHeaders(Map<String, String> extraHeaders) {
		this.extraHeaders = extraHeaders;
	}

	public void loadURL(String url) {
		this.url = url;
		// extraHeaders is sent with this request and again on every refresh.
		webView.loadUrl(url, extraHeaders);
	}

	public void refresh() {
		webView.loadUrl(url, extraHeaders);
	}

	public void show() {
		if (isShown()) {

		}
	}

	/**
	 * If the menu is not visible the URL goes to the bridge at once. Otherwise the menu is hidden
	 * first, and a non-null URL is processed after 300 ms by a Handler on the calling thread's
	 * looper.
	 */
	public void hide(final String url) {
		if (!isShown()) {
			bridge.process(url);
		} else {
			activity.hideMenu();

			if (url != null) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						bridge.process(url);
					}
				}, 300);
			}
		}
	}

	@Override
	public boolean isShown() {
		return activity.isShownMenu();
	}


	private class MenuWebClient extends WebViewClient {

		public MenuWebClient() {}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				hide(url);

			} catch (Exception e) {
				e.printStackTrace();
				activity.popupAlert(null, activity.getString(R.string.velsavik_popup_msg_error_server), true);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			CommonAlertDialog dialog = new CommonAlertDialog(activity);
			dialog.init(
					"",
					activity.getString(R.string.velsavik_popup_msg_error_netowrk_retry),
					activity.getString(R.string.velsavik_button_retry),
					activity.getString(R.string.velsavik_button_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							view.loadUrl(failingUrl);
						}
					}, null);
			dialog.show();
		}
	}

	private class MenuChromeClient extends WebChromeClient {
		/**
		 * Returns true so the WebView waits for the dialog. OK confirms.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			CommonAlertDialog dialog = new CommonAlertDialog(activity);
			dialog.init(null, message, activity.getString(R.string.velsavik_button_ok), null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}, null);
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			CommonAlertDialog dialog = new CommonAlertDialog(activity);
			dialog.init(null, message, activity.getString(R.string.velsavik_button_ok), activity.getString(R.string.velsavik_button_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			dialog.show();
			return true;
		}
	}
}
