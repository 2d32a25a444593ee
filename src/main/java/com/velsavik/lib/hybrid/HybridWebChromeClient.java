/*
 * Hosts web pages in an activity and answers JavaScript dialogs and HTML5 video fullscreen for the
 * WebView. Each alert or confirm is shown as a CommonAlertDialog, and every way of closing it
 * settles the JsResult so the page's script can resume. Fullscreen video goes through a fixed
 * sequence. onShowCustomView saves the activity orientation, wraps the video view in a black
 * holder on the window's decor view, and switches to fullscreen landscape. onHideCustomView undoes
 * those steps and tells the saved callback that the view is gone. customView,
 * mFullscreenContainer, customViewCallback and originalOrientation carry this state between the
 * two calls.
 */
package com.velsavik.lib.hybrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.velsavik.R;
import com.velsavik.lib.dialog.CommonAlertDialog;

public class HybridWebChromeClient extends WebChromeClient {

	/**
	 * One shared MATCH_PARENT params object is used to size both the video view in its holder and
	 * the holder in the decor view.
	 */
	private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Saved when fullscreen starts and told about the hide in onHideCustomView.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Non-null exactly while a video is fullscreen, and it guards both show and hide against
	 * running twice.
	 */
	private View customView;
	private FrameLayout mFullscreenContainer;
	/**
	 * Orientation requested before fullscreen, restored by setFullscreen(false).
	 */
	private int originalOrientation;
	private HybridActivity activity;

	public HybridWebChromeClient(HybridActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		CommonAlertDialog dialog = new CommonAlertDialog(activity);
		dialog.init(null, message, activity.getString(R.string.velsavik_button_ok), null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		}, null);
		dialog.setCancelable(true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				result.confirm();
			}
		});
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
		dialog.setCancelable(true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				result.cancel();
			}
		});
		dialog.show();

		return true;
	}
	//Video
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Below this API level nothing is set up here and only the superclass handler runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// 이미 전체화면 상태이면 무시
			if (customView != null) {
				// A second request while one video is already fullscreen is refused at once, so
				// the caller is not left waiting.
				callback.onCustomViewHidden();
				return;
			}

			originalOrientation = activity.getRequestedOrientation();
			FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
			mFullscreenContainer = new FullscreenHolder(activity);
			mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
			decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
			customView = view;
			setFullscreen(true);
			customViewCallback = callback;
		}
		super.onShowCustomView(view, callback);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView() {
		if (customView == null) {
			return;
		}

		// This must run before customView is cleared, because setFullscreen(false) resets system
		// UI visibility only while customView is still set.
		setFullscreen(false);
		FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
		decor.removeView(mFullscreenContainer);
		mFullscreenContainer = null;
		customView = null;
		customViewCallback.onCustomViewHidden();
	}

	/**
	 * Toggles FLAG_FULLSCREEN on a copy of the window attributes and writes it back with
	 * setAttributes. For example, enabled=true ORs the flag in, and false clears it with AND NOT,
	 * leaving all other flags untouched.
	 */
	private void setFullscreen(boolean enabled) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
		if (enabled) {
			winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (customView != null) {
				customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
			activity.setRequestedOrientation(originalOrientation);
		}
		window.setAttributes(winParams);
	}

	private static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			this.setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
		}

		/**
		 * Consuming every touch stops taps on the black area around the video from reaching the
		 * WebView underneath.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}

	}
}
