/*
 * Configures a WebView for the app. It hides the scrollbars and installs a BaseWebChromeClient,
 * also handing it to a BaseActivity host so that file chooser results reach it. It clears history
 * and cache, enables JavaScript and DOM storage with caching off, and registers a download
 * listener. The listener hands each download to DownloadManager, saves it into the public
 * Downloads folder and shows a toast.
 */
package com.dalmelio.sl.slplayer.common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalmelio.sl.slplayer.R;

/**
 * WebView 관련 설정을 정의한다.
 */
public class BaseWebViewSetting {

	/**
	 * Only the two-argument overload sets this field, and the download listener reads it. Calling
	 * the three-argument overload directly leaves whatever was stored before.
	 */
	private static Context _context;

	public BaseWebViewSetting() {

	}

	public static void setStting(Context context, WebView webView) {
		_context = context;
		// No progress bar is passed.
		setStting(context, webView, null);
	}

	public static void setStting(Context context, WebView webView,	final ProgressBar progressBar) {
		// 스크롤 없애기 (공백부분 보이는 현상, 우측 + 하단에 스크롤바 보이는 현상)
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		BaseWebChromeClient webChromeClient = new BaseWebChromeClient(context, progressBar);
		if (context instanceof BaseActivity) ((BaseActivity) context).webChromeClient = webChromeClient; // 파일 선택 결과를 받도록
		webView.setWebChromeClient(webChromeClient);
		webView.clearHistory();
		webView.clearCache(true);
		// A 1 percent initial scale, together with wide viewport and overview mode, opens the page
		// zoomed out to fit the screen width.
		webView.setInitialScale(1);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setGeolocationEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(false);
		// Together with clearCache, this makes every page load come from the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAllowFileAccess(true);
		settings.setSupportMultipleWindows(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// On API 16 and later, pages loaded from file URLs cannot read other files or other
			// origins.
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}

		// 다운로드 추가
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				MimeTypeMap myMime = MimeTypeMap.getSingleton();
				DownloadManager dm = (DownloadManager) _context.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(url);
				String fileName = uri.getLastPathSegment();

				// The lowercase copy only locates "filename=", which sits at the same index in the
				// original string. For example, 'attachment; filename="report.pdf"; size=10'
				// becomes 'report.pdf; size=10' after the quotes are stripped, and then
				// 'report.pdf'.
				int idx = contentDisposition.toLowerCase().lastIndexOf("filename=");
				if (idx >= 0) {
					fileName = contentDisposition.substring(idx + "filename=".length()).replaceAll("\"", "");
					idx = fileName.lastIndexOf(";");
					if (idx > 0) {
						fileName = fileName.substring(0, idx);
					}
				}

				// Used when neither the header nor the URL path gives a name.
				if (fileName == null) fileName = URLUtil.guessFileName(url, null, mimetype);

				// Takes the text after the last dot, or the whole name when there is no dot. The
				// MIME type looked up from it may be null.
				String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
				String newMimetype = myMime.getMimeTypeFromExtension(extension);

				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setTitle(fileName);
				request.setDescription(url);
				request.setMimeType(newMimetype);
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				// Creates the Downloads folder if missing, so the destination exists before the
				// request is queued.
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
				dm.enqueue(request);
				Toast.makeText(_context, R.string.popup_msg_download_start, Toast.LENGTH_LONG).show();
			}
		}); // 다운로드 끝
	}
}
