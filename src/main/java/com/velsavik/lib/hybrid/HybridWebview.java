/*
 * Builds the main hybrid screen around a WebView that handles file downloads and file uploads for
 * web pages. A download request is stored in downloadBundle until storage permission is granted,
 * then turned into a DownloadManager request whose file name is parsed from Content-Disposition or
 * the URL. Uploads start in the chrome client, which saves the page's ValueCallback and opens a
 * chooser through processFileSelect. The offered choices can include camera apps that write into a
 * temp file. onActivityResult brings the permission and chooser results back: it either resumes
 * the pending download or upload, or passes bridge results to the page and to HybridBridge.
 */
package com.velsavik.lib.hybrid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsavik.R;
import com.velsavik.lib.activity.AbstractBaseActivity;
import com.velsavik.lib.dialog.CommonAlertDialog;
import com.velsavik.lib.layout.AbstractBaseLayout;
import com.velsavik.lib.util.MediaUtility;
import com.velsavik.lib.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HybridWebview extends AbstractBaseLayout {

	protected WebView webView;
	protected Map<String, String> extraHeaders;

	/**
	 * Holds the latest download request while permission is pending. fileDownload sets it to null,
	 * so each request is enqueued at most once.
	 */
	private Bundle downloadBundle;
	/**
	 * Directory for camera captures and renamed upload copies, created on demand by
	 * processFileSelect.
	 */
	private File tempDir;
	/**
	 * Camera output target. If it exists when the chooser returns, it is preferred over any URI in
	 * the result intent.
	 */
	private File tempFile;

	/**
	 * Single-URI callback used by the openFileChooser overloads. Both this and fileUploadValues
	 * are cleared once a chooser result is delivered.
	 */
	private ValueCallback<Uri> fileUploadValue;
	/**
	 * Multi-URI callback from onShowFileChooser.
	 */
	private ValueCallback<Uri[]> fileUploadValues;

	private HybridBridge bridge;

	public final static String VELSAVIK_KEY_PARAMS = "PARAMS";
	public final static String VELSAVIK_KEY_PUSH = "PUSH";
	public final static String VELSAVIK_KEY_URL = "URL";

	public  final static int VELSAVIK_REQUEST_BRIDGE = 0xFF;
	public  final static int VELSAVIK_REQUEST_FINISH = 0x3FF;
	public  final static int VELSAVIK_RESULT_RESET = 0xFF1;
	public  final static int VELSAVIK_RESULT_REFRESH_PARENT = 0xFF2;

	public  final static int VELSAVIK_REQUEST_FILECHOOSER = 0x2FF;


	public HybridWebview(AbstractBaseActivity activity) {
		super(activity, R.layout.velsavik_webview);

		setSoftInputModeToResize();

		webView = findViewById(R.id.ID_VELSAVIK_WEBVIEW);

		webView.clearHistory();
		webView.clearCache(true);
		webView.setWebChromeClient(new FileUploadChromeClient());

		//안드로이드에서 웹의 마지막 배경영역을 흰색으로 처리
		webView.setBackgroundColor(Color.WHITE);


		webView.setVerticalScrollBarEnabled(false);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(false);

		// Pages are always fetched from the network, while DOM storage and databases remain
		// available to scripts.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);

		// Before KitKat the database location must be set explicitly, so it is put under the app's
		// own data directory.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		// Download manager
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				downloadBundle = new Bundle();
				downloadBundle.putString("url", url);
				downloadBundle.putString("userAgent", userAgent);
				downloadBundle.putString("contentDisposition", contentDisposition);
				downloadBundle.putString("mimetype", mimetype);

				if(!baseActivity.requestPermission(AbstractBaseActivity.PERMISSION_REQUEST_CODE_DOWNLOAD, false))
					return;

				fileDownload();
			}
		});

		tempDir = new File(Environment.getExternalStorageDirectory() + File.separator + "temp");
	}

	public void setHybridBridge(HybridBridge bridge) {
		this.bridge = bridge;
	}

	public void setHybridWebviewClient(WebViewClient webViewClient){
		this.webView.setWebViewClient(webViewClient);
	}

	public void setExtraHeaders(Map<String, String> extraHeaders) {
		this.extraHeaders = extraHeaders;
	}

	public void loadURL(String url) {
		webView.loadUrl(url, extraHeaders);
	}

	public void reload() {
		webView.reload();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == AbstractBaseActivity.PERMISSION_REQUEST_CODE_CAMERA) {
			if(resultCode == Activity.RESULT_OK) {
				processFileSelect("image/*");
				return;
			}

			requestCode = VELSAVIK_REQUEST_FILECHOOSER;

		} else if(requestCode == AbstractBaseActivity.PERMISSION_REQUEST_CODE_READ_CONTACTS) {
			// do nothing

		} else if(requestCode == AbstractBaseActivity.PERMISSION_REQUEST_CODE_DOWNLOAD) {
			if(resultCode == Activity.RESULT_OK)
				fileDownload();

			return;
		}

		if(requestCode == VELSAVIK_REQUEST_BRIDGE) {
			if(bridge == null)
				return;

			if(resultCode == VELSAVIK_RESULT_REFRESH_PARENT) {
				// Asks the page to refresh itself by calling its global MHI_Refresh function.
				webView.loadUrl("javascript:MHI_Refresh();");

			} else if(resultCode == VELSAVIK_RESULT_RESET) {
				String[] params = data.getStringArrayExtra(VELSAVIK_KEY_PARAMS);
				bridge.reset(params);
			}

		} else if(requestCode == VELSAVIK_REQUEST_FILECHOOSER) {
			// Only continue if a page is waiting for an upload result.
			if(fileUploadValues == null && fileUploadValue == null)
				return;

			Uri returnUri = null;
			if(tempFile != null && tempFile.exists())
				returnUri = Uri.fromFile(tempFile);
			else if(data != null && resultCode == Activity.RESULT_OK)
				returnUri = data.getData();

			// From Lollipop on, the array callback receives one URI, or null when nothing was
			// picked or captured.
			if(fileUploadValues != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if(returnUri == null)
					fileUploadValues.onReceiveValue(null);
				else
					fileUploadValues.onReceiveValue(new Uri[] { returnUri });

			} else {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// Legacy path. On KitKat and later the picked URI is resolved to a file path
					// and returned as a file URI.
					String path = MediaUtility.getPath(context, returnUri);
					if(StringUtils.isNotEmpty(path)) {
						File file = new File(path);
						// If the path contains Hangul letters, the file is copied to a temp file
						// with an ASCII name that keeps the original extension. For example, a
						// path ending in a Hangul name with ".jpg" becomes something like
						// rename12345.jpg in tempDir. If the copy fails for any reason, including
						// a path with no dot, the original file URI is used instead.
						if(path.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*")) {
							try {
								tempFile = File.createTempFile("rename", path.substring(path.lastIndexOf(".")), tempDir);

								FileInputStream input = new FileInputStream(file);
								FileOutputStream output = new FileOutputStream(tempFile);

								FileChannel inChannel = input.getChannel();
								FileChannel outChannel = output.getChannel();

								inChannel.transferTo(0, inChannel.size(), outChannel);

								outChannel.close();
								inChannel.close();

								output.close();
								input.close();

								tempFile.deleteOnExit();

								returnUri = Uri.fromFile(tempFile);

							} catch (Exception e) {
								returnUri = Uri.fromFile(file);
							}

						} else {
							returnUri = Uri.fromFile(file);
						}
					}
				}

				fileUploadValue.onReceiveValue(returnUri);
			}

			// Both callbacks are cleared, so a later result with no pending request returns early
			// above.
			fileUploadValues = null;
			fileUploadValue = null;
		}
	}

	private void processFileSelect(String fileTypes) {
		if(tempFile != null) {
			tempFile.delete();
			tempFile = null;
		}

		if(!tempDir.exists())
			tempDir.mkdir();

		List<Intent> intents = null;
		if("image/*".compareTo(fileTypes) == 0) {
			String fileName = "photo_" + System.currentTimeMillis() + ".jpg";
			tempFile = new File(tempDir, fileName);

			intents = new ArrayList<Intent>();

			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(camera, 0);
			for(ResolveInfo info : infos) {
				String packageName = info.activityInfo.packageName;

				Intent intent = new Intent(camera);
				intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
				intent.setPackage(packageName);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				intents.add(intent);
			}
		}

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(fileTypes);

		Intent chooser = Intent.createChooser(intent, context.getString(R.string.velsavik_popup_title_file));
		if(intents != null)
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[] {}));

		// The chooser result comes back through onActivityResult under
		// VELSAVIK_REQUEST_FILECHOOSER.
		baseActivity.startActivityForResult(chooser, VELSAVIK_REQUEST_FILECHOOSER);
	}

	private void fileDownload() {
		if(downloadBundle == null)
			return;

		String url = downloadBundle.getString("url");
		String userAgent = downloadBundle.getString("userAgent");
		String contentDisposition = downloadBundle.getString("contentDisposition");
		String mimetype = downloadBundle.getString("mimetype");
		downloadBundle = null;

		MimeTypeMap mtm = MimeTypeMap.getSingleton();

		Uri source = Uri.parse(url);
		String fileName = source.getLastPathSegment();
		// The file name defaults to the last URL path segment and is replaced by the text after
		// the last "filename=" in Content-Disposition. For example, attachment; filename="a.txt";
		// size=3 becomes "a.txt"; size=3, then with quotes removed and the text cut at the last
		// semicolon it becomes a.txt.
		int pos = contentDisposition == null ? -1 : contentDisposition.toLowerCase().lastIndexOf("filename=");
		if(pos >= 0) {
			pos += 9;
			fileName = contentDisposition.substring(pos).replaceAll("\"", "");
			pos = fileName.lastIndexOf(";");
			if(pos > 0)
				fileName = fileName.substring(0, pos);
		}

		// The extension is the text after the last dot, lowercased, and is used to look up the
		// MIME type. If the name has no dot, lastIndexOf returns -1 and the whole name is used as
		// the extension.
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		String mime = mtm.getMimeTypeFromExtension(ext);

		DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request dmRequest = new DownloadManager.Request(source);

		// The page's extra headers are copied onto the download request, so DownloadManager sends
		// the same headers as the WebView.
		for(String name : extraHeaders.keySet()) {
			String value = extraHeaders.get(name);
			dmRequest.addRequestHeader(name, value);
		}

		try {
			fileName = URLDecoder.decode(fileName, "utf-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException uee) {}

		// Only the last path component is kept after decoding, and empty, "." or ".." names are
		// replaced by the platform's guessed name. Decoding happens first, so encoded separators
		// are removed as well.
		fileName = lastPathComponent(fileName);
		if(fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName))
			fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

		dmRequest.setTitle(fileName);
		dmRequest.setDescription(url);
		dmRequest.setMimeType(mime);
		dmRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			dmRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		// The public Downloads directory is created if missing before the request is enqueued.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
		dm.enqueue(dmRequest);

		baseActivity.showToast(context.getString(R.string.velsavik_popup_msg_download_start));
	}

	private static String lastPathComponent(String fileName) {
		// Splits on whichever separator comes last. For example, "a/b\c.txt" gives sep = max(1, 3)
		// = 3 and the result "c.txt". With no separator sep is -1 and the whole string is
		// returned.
		int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(sep + 1);
	}

	private class FileUploadChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			CommonAlertDialog dialog = new CommonAlertDialog(context);
			dialog.init(null, message, context.getString(R.string.velsavik_button_ok), null, new DialogInterface.OnClickListener() {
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
			CommonAlertDialog dialog = new CommonAlertDialog(context);
			dialog.init(null, message, context.getString(R.string.velsavik_button_ok), context.getString(R.string.velsavik_button_cancel), new DialogInterface.OnClickListener() {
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

		/**
		 * Page console output goes to the error log under the app name. Returning true marks the
		 * message as handled.
		 */
		public boolean onConsoleMessage(ConsoleMessage message) {
			Log.e(context.getString(R.string.app_name), message.message() + " -- From Line "
					+ message.lineNumber() + "of" + message.sourceId());
			return true;
		}
		public void onProgressChanged(WebView view, int newProgress) {
			Log.i("TEST", "progress=" + newProgress);
		}

		public void openFileChooser(ValueCallback<Uri> value) {
			openFileChooser(value, "*/*");
		}

		public void openFileChooser(ValueCallback<Uri> value, String fileTypes) {
			fileUploadValue = value;
			processFileSelect(fileTypes);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> value, String fileTypes, String capure) {
			openFileChooser(value, fileTypes);
		}

		@SuppressWarnings("unused")
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> value, FileChooserParams fileChooserParams) {
			fileUploadValues = value;

			String[] acceptTypes = fileChooserParams.getAcceptTypes();
			if(acceptTypes == null || acceptTypes.length == 0 || (acceptTypes.length == 1 && StringUtils.isEmpty(acceptTypes[0])))
				acceptTypes = new String[] { "*/*" };

			if("image/*".compareTo(acceptTypes[0]) == 0) {
				if(baseActivity.requestPermission(AbstractBaseActivity.PERMISSION_REQUEST_CODE_CAMERA, false))
					processFileSelect(acceptTypes[0]);

			} else {
				processFileSelect(acceptTypes[0]);
			}

			return true;
		}
	}
}
