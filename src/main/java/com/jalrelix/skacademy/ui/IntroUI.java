/*
 * Runs the startup screen: it shows the version label, stops on a rooted device, and after a short
 * delay either shows a first-run notice (Android 6.0 and up) or calls the init API. apiInit blanks
 * the stored URLs, marks the first run as done and posts device and token details. On success it
 * saves the returned menu URL, main URL and login key. A Version object in the response leads to
 * an update prompt; otherwise gotoNext waits out the intro, clears session cookies and opens the
 * menu and the main web view. Failures show an alert that closes the activity.
 */
package com.jalrelix.skacademy.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelix.skacademy.MainActivity;
import com.jalrelix.skacademy.R;
import com.jalrelix.skacademy.api.ApiConstant;
import com.jalrelix.skacademy.preferences.Preferences;
import com.velsavik.lib.activity.AbstractBaseActivity;
import com.velsavik.lib.dialog.CommonAlertDialog;
import com.velsavik.lib.layout.AbstractBaseLayout;
import com.velsavik.lib.net.HttpsLoader;
import com.velsavik.lib.net.ResCode;
import com.velsavik.lib.util.DisplayUtils;
import com.velsavik.lib.util.StringUtils;
import com.velsavik.lib.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 인트로 레이아웃
 *
 */
public class IntroUI extends AbstractBaseLayout {

	private MainActivity mainActivity;
	private long aniStartTime;
	private LinearLayout permissionLayout;
	private ImageView imgPermissionBtn;

	public IntroUI(MainActivity mainActivity)  {
		super(mainActivity, R.layout.layout_intro);

		this.mainActivity = mainActivity;

		// 버전
		TextView tvVersion = findViewById(R.id.ID_INTRO_VERSION);
		// Only an exact match with the fixed production address shows the plain version; any other
		// server gets a "Dev" prefix.
		if(ApiConstant.SERVER_URL.compareTo("http://mobile.service.example/api/Mobile") == 0)
			tvVersion.setText("v"+SystemUtils.getVersionName(mainActivity));
		else
			tvVersion.setText("Dev v"+SystemUtils.getVersionName(mainActivity));

		permissionLayout = findViewById(R.id.ID_INTRO_PERMISSION);
		permissionLayout.setVisibility(View.GONE);

		imgPermissionBtn = findViewById(R.id.ID_INTRO_PERMISSION_BTN);
		imgPermissionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The button only hides the notice and starts initialisation; no permission
                // request is made here.
                permissionLayout.setVisibility(View.GONE);
                apiInit();
			}
		});

		// The menu stays locked during the intro; WebviewUI unlocks it later only when a login key
		// exists.
		mainActivity.lockMenu();
	}


	@Override
	public void onInitialize() {
		super.onInitialize();

		// 루팅 단말 검사
		if(SystemUtils.isRooting(context.getString(R.string.velsavik_rooting_su))) {
			// The true flag makes the OK button finish the activity, and returning here skips the
			// timer so nothing else starts.
			popupAlert("", "루팅된 폰에서는 실행되지 않습니다.", true);
			return;
		}

		// gotoNext reads this start time to keep the intro visible for at least one second.
		this.aniStartTime = System.currentTimeMillis();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// isFirstExec stays true until apiInit stores false, so the notice appears
					// once per install, or again after the preferences are cleared.
					if(Preferences.getInstance(context).isFirstExec){
						permissionLayout.setVisibility(View.VISIBLE);
					}
					else {
						apiInit();
					}
				}
				else {
					// Android 6.0 미만은 권한이 기본적으로 부여되어 있음
					// 초기 실행 IF
					apiInit();
				}
			}
		}, 300);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A granted read-phone result continues startup, and any other result for this request
		// closes the activity; other request codes are ignored.
		if (requestCode == AbstractBaseActivity.PERMISSION_REQUEST_CODE_READ_PHONE) {
			if (resultCode == Activity.RESULT_OK) {
				apiInit();
			}
			else {
				baseActivity.finish();
			}
		}
	}

	// 앱 초기화 API 호출
	private void apiInit() {
		// The URLs are blanked and saved before the request, so only values returned by this call
		// are used afterwards.
		Preferences.getInstance(context).menuURL = "";
		Preferences.getInstance(context).mainURL = "";
		Preferences.getInstance(context).isFirstExec = false;
		Preferences.getInstance(context).storeSharedPreference();

		// 앱 초기화 API 전송
		Map<String, String> param = new HashMap<String, String>();
		param.put("idx", Preferences.getInstance(context).idx);
		param.put("uid", Preferences.getInstance(context).uid);
		param.put("osType", "ANDROID");
		param.put("osVersion", SystemUtils.getOsVersionName());
		// The server receives newTokenID under the key tokenID; the older tokenID field is not
		// sent.
		param.put("tokenID", Preferences.getInstance(context).newTokenID);
		param.put("resolution", DisplayUtils.getScreenWidth(context) + "x" + DisplayUtils.getScreenHeight(context));
		param.put("model", SystemUtils.getModel(context));
		param.put("appVersion", SystemUtils.getVersionName(context));
		// schemeParam goes out with this request and is cleared right after, so a later init does
		// not send it again.
		param.put("param", Preferences.getInstance(context).schemeParam);

		Log.d("SKMA", "tokenId set : " + StringUtils.isNotEmpty(Preferences.getInstance(context).newTokenID));
		Preferences.getInstance(context).schemeParam = null;

		new HttpsLoader(context, new HttpsLoader.IHttpListener() {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) throws Exception {
				// Success requires Res to equal the SUCCESS code; a missing Res reads as 0 through
				// optInt.
				if(jsonObject.optInt("Res")==ResCode.SUCCESS.getValue()) {
					Preferences.getInstance(context).menuURL = jsonObject.optString("MenuURL");
					Preferences.getInstance(context).mainURL = jsonObject.optString("MainURL");
					Preferences.getInstance(context).loginKey = jsonObject.optString("LoginKey");
					Preferences.getInstance(context).storeSharedPreference();

					JSONObject jsonVersion = jsonObject.optJSONObject("Version");
					if(jsonVersion!=null) {
						popupUpdate(jsonVersion);
					}
					else {
						gotoNext();
					}
				}
				else {
					// Falls back to a generic message when ErrMsg is missing or empty. In both
					// cases, OK closes the activity.
					if(StringUtils.isEmpty(jsonObject.optString("ErrMsg"))) {
						popupAlert("", "오류가 발생했습니다.", true);
					}
					else {
						popupAlert("", jsonObject.optString("ErrMsg"), true);
					}
				}
			}

			@Override
			public void onHttpError(ResCode resCode, String errMsg) {
				// Transport or HTTP failures also close the activity after OK.
				popupAlert("", errMsg, true);
			}

			@Override
			public void onHttpCancel() { }
		}, ApiConstant.API_URL_INIT, false, false, null).execute(param);

	}

	// 업데이트 팝업
	private void popupUpdate(final JSONObject jsonVersion) {
		CommonAlertDialog alert = new CommonAlertDialog(context);
		alert.init(context.getString(R.string.velsavik_popup_title_notice)
				, jsonVersion.optString("comment")
				, context.getString(R.string.velsavik_button_yes)
				, context.getString(R.string.velsavik_button_no)
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						// Yes opens updateURL in whatever app handles ACTION_VIEW and closes this
						// activity.
						i.setData(Uri.parse(jsonVersion.optString("updateURL")));
						baseActivity.startActivity(i);
						baseActivity.finish();
					}
				}
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No closes the activity when updateYN is exactly "Y"; otherwise it
						// continues to the main screen.
						if("Y".compareTo(jsonVersion.optString("updateYN"))==0) {
							baseActivity.finish();
						}
						else {
							gotoNext();
						}
					}
				}
		);
		alert.show();
	}

	// 팝업
	public void popupAlert(String title, String body, final boolean isFinish) {
		CommonAlertDialog alert = new CommonAlertDialog(context);
		alert.init(title
				, body
				, context.getString(R.string.velsavik_button_ok)
				, null
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When isFinish is false, OK only dismisses the dialog.
						if(isFinish) {
							baseActivity.finish();
						}
					}
				}
				, null
		);
		alert.show();
	}

	// 애니메이션 완료하고 메인 페이지 이동
	private void gotoNext() {
		// Pads the intro to one second from aniStartTime. A response after 400 ms waits 1000-400 =
		// 600 ms; a response after 1500 ms gives -500, which is clamped to 0.
		long timegap = 1000-(System.currentTimeMillis()-this.aniStartTime);
		if(timegap < 0) {
			timegap = 0;
		}

		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				try {
					// Web Cookie 삭제
					CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					// Only session cookies are removed. Exceptions here are printed and ignored,
					// so navigation still happens.
					cookieManager.removeSessionCookie();
					cookieSyncManager.sync();
				}
				catch(Exception e) {
					e.printStackTrace();
				}

				// Both layouts use the URLs just saved from the init response.
				mainActivity.setMenuLayout(new MenuUI(mainActivity, Preferences.getInstance(context).menuURL));

				baseActivity.changeLayout(new WebviewUI(mainActivity, Preferences.getInstance(context).mainURL));
			}
		}, timegap);
	}


}
