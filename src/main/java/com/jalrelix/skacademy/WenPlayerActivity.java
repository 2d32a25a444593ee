/*
 * Plays one lecture video in a WNPlayerFragment whose player lives in a bound GuideService, with a
 * WebviewUI page shown below it. Setup runs two asynchronous paths: initPlayer binds the service,
 * and starter downloads the lecture JSON named by the GETJSONURL extra. Both paths end in
 * initService, which starts playback only once the service is connected and isEduLoading is set,
 * so either path may finish first. Playback progress goes to the page as jindoCheck_new script
 * calls, and rotation switches between the 16:9 and full-screen layouts. restart tears everything
 * down and repeats the same setup for a new intent.
 */
package com.jalrelix.skacademy;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.media.wenplayer.container.inter.Repeat;
import com.media.wenplayer.core.MediaSource;
import com.media.wenplayer.core.WNPlayer;
import com.media.wenplayer.core.listener.OnRepeatEventListener;
import com.media.wenplayer.core.listener.OnSetupListener;
import com.media.wenplayer.util.mns.OnPlayStatusListener;
import com.jalrelix.skacademy.api.ApiBridge;
import com.jalrelix.skacademy.ui.WebviewUI;
import com.velsavik.lib.hybrid.HybridActivity;
import com.velsavik.lib.hybrid.HybridWebview;
import com.velsavik.lib.net.HttpsLoader;
import com.velsavik.lib.net.ResCode;
import com.velsavik.lib.util.StringUtils;
import com.jalvazo.guide.wenplayer.GuideService;
import com.jalvazo.guide.wenplayer.gui.WNPlayerFragment;
import com.jalvazo.guide.wenplayer.util.WNApplication;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * WEN PLAYER 재생 화면
 */
public class WenPlayerActivity extends HybridActivity {

    /**
     * The two alternative player containers; the ID_PLAYER_BTN click shows one and hides the
     * other.
     */
    private LinearLayout layoutMaxUi, layoutMinUi;

    private FrameLayout layoutPlayer2;
    private WNPlayerFragment wnPlayerFragment; // WEN PLAYER용 fragment
    private WebviewUI webView;
    /**
     * Holds every top-level field of the lecture JSON as a string; here only SEEKBARMOVE is read
     * back from it.
     */
    private HashMap<String, String> playJsonData = new HashMap<String, String>();

    private String host = "http://ncdn.media-host.example";
    private String userId = null;
    private MediaSource eduMediaSource = null;
    /**
     * Set only after the JSON has been parsed into eduMediaSource and userId; initService does
     * nothing until it is true.
     */
    private boolean isEduLoading = false;
    /**
     * Null until onServiceConnected runs, and set back to null by restart and by a disconnect.
     */
    private GuideService service = null;
    /**
     * Changed only in onConfigurationChanged, so it follows the actual orientation rather than the
     * requested one.
     */
    private boolean isFullScreen = false;
    /**
     * The inline (playerX, playerY) and landscape (playerFullX, playerFullY) player sizes,
     * computed once in initPlayer.
     */
    int playerX;
    int playerY;
    int playerFullX;
    int playerFullY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before initPlayer, which looks up fl_player inside it.
        setContentView(R.layout.activity_wenplayer);

        // initPlayer starts the service binding and starter starts the download; neither waits for
        // the other.
        initPlayer();
        permissionCheck();
        starter();

        layoutMaxUi = findViewById(R.id.ID_PLAYER);
        layoutMinUi = findViewById(R.id.ID_PLAYER_MIN);

        Button vodMax = findViewById(R.id.ID_PLAYER_BTN);

        // Each click moves the same fragment instance between the full container fl_player and the
        // small container ID_PLAYER_VOD2.
        vodMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(layoutMaxUi.getVisibility() == View.VISIBLE){
                    layoutMaxUi.setVisibility(View.GONE);
                    layoutMinUi.setVisibility(View.VISIBLE);

                    if (wnPlayerFragment != null) {
                        // The removal is committed synchronously so that the following add sees
                        // the fragment already detached.
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.remove(wnPlayerFragment); //fragment wnPlayerFragment 삭제
                        transaction.commitNow(); // 다른 컨테이너에 넣기 전에 먼저 빠져야 한다
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.ID_PLAYER_VOD2, wnPlayerFragment);
                        transaction.commit();
                    }
                }else{
                    layoutMaxUi.setVisibility(View.VISIBLE);
                    layoutMinUi.setVisibility(View.GONE);

                    if (wnPlayerFragment != null) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.remove(wnPlayerFragment); //fragment wnPlayerFragment 삭제
                        transaction.commitNow(); // 다른 컨테이너에 넣기 전에 먼저 빠져야 한다
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.fl_player, wnPlayerFragment);
                        transaction.commit();
                    }
                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Back does not call finish here; closing goes through PlayerFinish.
        PlayerFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // Does nothing until starter's callback has created webView.
            webView.loadURL("javascript:FuncCommentList(1);");
        }
    }

    /**
     * Each teardown step has its own try, so a failure while stopping the player does not skip
     * stopping the service or rebuilding the player.
     */
    public void restart(Intent intent) {
        try{
            if (service != null) {
                service.notiRemove();
                if (service.getPlayer() != null) {
                    service.getPlayer().stop();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            if (wnPlayerFragment != null) {
                wnPlayerFragment.onDestroy();
                wnPlayerFragment = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            stopService(new Intent(this, GuideService.class));
            if (connection != null) {
                unbindService(connection);
            }
            service = null; // 새로 연결될 때까지 멈춘 서비스를 쓰지 않는다
        }catch (Exception e){
            e.printStackTrace();
        }
        isEduLoading = false; // 새 재생 정보가 오기 전에 연결되면 이전 강의를 다시 걸지 않는다

        // Replacing the intent makes starter read the new GETJSONURL extra.
        setIntent(intent);
        initPlayer();
        permissionCheck();
        starter();
    }

    /**
     * 재생 정보(JSON)를 받아와 미디어와 웹뷰를 초기화한다.
     */
    void starter() {
        // Without a JSON URL there is nothing to play, so the screen closes right away.
        String jsonUrl = getIntent().getStringExtra("GETJSONURL");
        if (StringUtils.isEmpty(jsonUrl)) {
            PlayerFinish();
            return;
        }
        new HttpsLoader(context, new HttpsLoader.IHttpListener() {
            @Override
            public void onHttpSuccess(JSONObject json) throws Exception {
                // optInt returns 0 when "Res" is missing, so a response without it counts as
                // success only if ResCode.SUCCESS is also 0.
                if (json.optInt("Res") == ResCode.SUCCESS.getValue()) {
                    String key = "";

                    // Copies every key; later keys with the same name overwrite earlier values
                    // from a previous load.
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        key = keys.next();
                        playJsonData.put(key, json.getString(key));
                    }

                    eduMediaSource = new MediaSource();
                    // getString throws if a field is missing, which stops this method before
                    // isEduLoading is set, so playback never starts.
                    eduMediaSource.setContentId(json.getString("wowza_fiileid"));
                    eduMediaSource.setSubject(json.getString("TITLE"));

                    eduMediaSource.setThumbnail(json.getString("IMAGETHUMB"));

                    userId = json.getString("UID");

                    String webUrl = json.getString("SUBWEBURL");
                    initWebview(webUrl);
                    // The flag is set before initService: if the service is already connected,
                    // playback starts now; if not, onServiceConnected starts it later.
                    isEduLoading = true;
                    initService();

                } else popupAlert("", "오류가 발생했습니다.", true);
            }

            @Override
            public void onHttpError(ResCode code, String msg) {
                popupAlert("", msg, true);
            }

            @Override
            public void onHttpCancel() {
            }
        }, jsonUrl, false, false, null).execute(new HashMap());
    }

    void initWebview(String url) {
        Log.i("CHECKER", url);
        FrameLayout foot = findViewById(R.id.PLAYER_WEBVIEW);
        EduApiBridge webBridge = new EduApiBridge(this, "skma://");

        webView = new WebviewUI(this, url, false, webBridge);
        foot.addView(this.webView);
        webView.onResume();
    }

    @Override
    public void processPushData(Intent intent) {

    }

    void PlayerFinish() {
        // Marks the result so that the calling screen is asked to refresh. Closing is then handed
        // to the bridge's process with the _educlo command instead of calling finish here.
        setResult(HybridWebview.VELSAVIK_RESULT_REFRESH_PARENT);

        new EduApiBridge(this, "skma://").process("skma://_educlo#@#@refresh=Y");
    }

    /**
     * Retries every 200 ms until the page has finished loading, with no limit on retries. For
     * example, if the page finishes at 500 ms, the attempts at 0, 200 and 400 ms fail and the one
     * at 600 ms runs. Any exception, such as webView still being null, is logged and the call is
     * dropped.
     */
    void ScriptCall(String fnc) {
        try {
            if (webView.isPageLoadCompleted()) {
                Log.d("PLAYER", "ScriptCall:" + fnc);
                webView.loadURL("javascript:" + fnc + ";");
            } else {
                Log.d("PLAYER", "ScriptCall Fail:" + fnc);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScriptCall(fnc);
                    }
                }, 200);
            }
        } catch ( Exception e ) {
            Log.d("PLAYER", "ScriptCall Exception:" + e.getMessage());
        }
    }

    /**
     * Passes the raw getPosition value to the page; for example, callback "setPos" becomes
     * setPos(12345). Nothing is sent when no player exists.
     */
    public void bridgePositionCallback(String callback) {
        if (service != null && service.getPlayer() != null) {
            ScriptCall(callback + "(" + service.getPlayer().getPosition() + ")");
        }
    }

    private FrameLayout player;

    void initPlayer() {
        player = findViewById(R.id.fl_player);

        Point size = new Point();

        // The window size is read as it is at call time. Example for 1080x1920: playerX = 1080 and
        // playerY = 1080 * 9 / 16 = 607 (integer division). playerFullX = 1920 and playerFullY =
        // 1080, so the axes are swapped to fill a landscape screen.
        getWindowManager().getDefaultDisplay().getSize(size);
        //가로 사이즈에 맞춰서 독자적으로 16:9 비율로 재 조정한다.
        playerX = size.x;
        playerY = size.x * 9 / 16;

        playerFullX = size.y;
        // size.x * 100 / 100 equals size.x.
        playerFullY = size.x * 100 / 100;

        ViewGroup.LayoutParams lp = player.getLayoutParams();
        lp.width = playerX;
        lp.height = playerY;
        player.setLayoutParams(lp);

        // A new fragment is created on every call, so restart never reuses the old one.
        wnPlayerFragment = new WNPlayerFragment();
        wnPlayerFragment.setParentView(player);
        // isFull is ignored; any size request from the fragment toggles the orientation.
        wnPlayerFragment.setWnPlayerViewSizeListener(new WNPlayerFragment.WNPlayerViewSizeListener() {
            @Override
            public void onChangeFullSize(boolean isFull) {
                changeFullScreen();
            }
        });
        // A new connection is made on each call; restart unbinds the previous one before this runs
        // again.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.d("LOG", "onServiceConnected");
                service = ((GuideService.GuideBinder) binder).getService();
                // Also published in the static WNApplication.guideService for code outside this
                // activity.
                WNApplication.guideService = service;
                // Starts playback here if the JSON arrived before the binding completed.
                initService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("LOG", "onServiceDisconnected");
                if (service == null) return; // restart이 이미 멈추고 놓은 서비스
                service.notiRemove();
                service = null;
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(new Intent(this, GuideService.class), connection, android.content.Context.BIND_AUTO_CREATE);
    }

    ServiceConnection connection = null;

    /**
     * Called from both setup paths, and returns early until both are done. It builds a WNPlayer
     * the first time the service has none, and otherwise reuses the service's existing player with
     * the new media.
     */
    void initService() {
        if (service == null) return;
        if (isEduLoading) {
            if (service.getPlayer() == null) {
                service.setPlayer(new WNPlayer(host, userId, new OnSetupListener() {
                    @Override
                    public void onReady() {
                        // The media can be set and the fragment attached only once the player
                        // reports that it is ready.
                        service.getPlayer().setMedia(eduMediaSource);

                        wnPlayerFragment.setWnPlayer(service.getPlayer());
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fl_player, wnPlayerFragment);
                        transaction.commit();
                        wnPlayerFragment.setControlRemovable(true);
                        // "N" selects seek option "R"; any other value, including a missing one,
                        // selects "Y".
                        if("N".equals(playJsonData.get("SEEKBARMOVE"))){
                            service.getPlayer().setSeekOption("R");
                        } else{
                            service.getPlayer().setSeekOption("Y");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        showToast("플레이어 초기화 실패");
                    }
                }));

                // 진도체크용 리스너.
                service.getPlayer().setOnPlayStatusListener(new OnPlayStatusListener() {
                    @Override
                    public void onPlayStatus(final String code, String fileSeq, String userId, final int playTime, final String startTime, final float beforeSpeed, final float speed) {
                        Log.d("PLAYER", "code:" + code + ", pTime:" + playTime + ", sTime:" + startTime + ", bSpeed:" + beforeSpeed + ", speed:" + speed);
                        // Reports can still arrive after restart has cleared the service, so they
                        // are dropped then.
                        if (service == null || service.getPlayer() == null) return;
                        // playTime and the position are divided by 1000 using integer division, so
                        // 65432 becomes 65. Text values are wrapped in single quotes, and the
                        // speeds are written as floats, for example 1.0.
                        ScriptCall("jindoCheck_new('" + code + "', '" + fileSeq + "', '" + userId + "', " + playTime/1000 + ", '" + startTime + "', " + beforeSpeed + ", " + speed + ", " + service.getPlayer().getPosition()/1000 + ")");

                    }
                });

                //반복재생 리스너
                service.getPlayer().setOnRepeatEventListener(new OnRepeatEventListener() {
                    @Override
                    public void onStart(Repeat repeat) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onEnd(Repeat repeat) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }

                    @Override
                    public void onRemove(Repeat repeat) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                });

            } else {
                // This branch does not reapply the seek option; the player keeps the option it was
                // given when it was created.
                service.getPlayer().setMedia(eduMediaSource);
                wnPlayerFragment.setWnPlayer(service.getPlayer());
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_player, wnPlayerFragment);
                transaction.commit();
                wnPlayerFragment.setControlRemovable(true);
            }
        }
    }

    void permissionCheck() {
        /**
         * 권한 체크가 필요한 경우 아래와 같이 호출.
         * 일반적으로 INIT 에서 한번만 하면됨
         */
        requestPermission(PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE, true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //- 권한 요청 결과는 무시하고, 나머지(카메라, 앨범 등)는 웹뷰로 전달
        if( requestCode == PERMISSION_REQUEST_CODE_READ_EXTERNAL_STORAGE ) {
            return;
        }else if ( webView != null ) {
            // Results from other requests, such as file choosers started by the page, go to the
            // web view.
            webView.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only while the video is playing; onResume does not restart playback.
        if (service != null && service.getPlayer() != null && service.getPlayer().isPlaying()) {
            service.getPlayer().pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws if the connection is not bound; that exception is ignored.
            unbindService(connection);
        } catch (Exception e) {
        }
    }

    // 전체/일반 화면 전환.
    void changeFullScreen() {
        try {
            // Forces the opposite orientation, and after 5 s releases it to SENSOR so the device
            // can rotate freely again. isFullScreen itself changes only when the new configuration
            // arrives.
            if (isFullScreen) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 세로모드
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait restores the 16:9 size and shows the page again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup.LayoutParams lp = player.getLayoutParams();
            lp.width = playerX;
            lp.height = playerY;
            player.setLayoutParams(lp);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            isFullScreen = false;
        }
        // 가로모드
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses the swapped full-screen size and hides the page so the player fills
            // the screen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup.LayoutParams lp = player.getLayoutParams();
            lp.width = playerFullX;
            lp.height = playerFullY;
            player.setLayoutParams(lp);
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }
            isFullScreen = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Routes the page's history-back request to PlayerFinish, so going back from the page closes
     * the player.
     */
    private class EduApiBridge extends ApiBridge {
        public EduApiBridge(HybridActivity activity, String schemeHeader) {
            super(activity, schemeHeader);
            Log.i("CHECKER EduApiBridge", schemeHeader);
        }

        @Override
        public void historyBack(String[] params) {
            Log.i("CHECKER historyBack", "EduApiBridge");
            PlayerFinish();
        }
    }
}
