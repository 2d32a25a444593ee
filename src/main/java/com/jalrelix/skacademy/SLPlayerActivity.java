/*
 * Plays a video whose settings come from a JSON response fetched from the URL in the intent's
 * "GETJSONURL" extra. The response fields are copied into a string map, and only then are the
 * views bound, the VideoView prepared, a side web view loaded and a subtitle overlay created.
 * Playback progress is reported by running JavaScript functions named in the map inside that web
 * view. Reports are sent on play and pause, on seeking, on completion, on close and on a repeating
 * timer. A background thread posts to a handler once per second to refresh the seek bar, the time
 * label and the play icon, and to hide idle controls. Static fields (playJsonData2, webView,
 * videoJindo) hold the latest map and views so that the static JindoCheckLOAD can report without
 * an instance.
 */
package com.jalrelix.skacademy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalrelix.skacademy.api.ApiBridge;
import com.jalrelix.skacademy.api.ApiConstant;
import com.jalrelix.skacademy.ui.WebviewUI;
import com.velsavik.lib.hybrid.HybridActivity;
import com.velsavik.lib.hybrid.HybridWebview;
import com.velsavik.lib.net.HttpsLoader;
import com.velsavik.lib.net.ResCode;
import com.velsavik.lib.util.StringUtils;
import com.dalmelio.sl.slplayer.Subtitle.SubtitleProcess;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Most view fields stay null until the JSON response succeeds, so callbacks that can run earlier
 * either check for null or catch the exception.
 */
public class SLPlayerActivity extends HybridActivity {

    /*=============================================*/
    /* View Declare */
    /*=============================================*/
    //레이아웃
    FrameLayout FrameVideoView;
    /**
     * Control overlay toggled by PlayerControlView; its visibility is tracked in flagShow and it
     * shares its layout params with the video view so it covers exactly the video area.
     */
    FrameLayout PlayerControl;

    /**
     * Filled from the "TITLE" field after loading and again on each orientation change.
     */
    TextView TextTitle;
    /**
     * Shows "current\r\nduration" as HH:MM:SS, or a red-dotted "● LIVE" label for live streams.
     */
    TextView TextTime;


    //객체
    VideoView videoPlayer; // 비디오 객체
    /**
     * Created in code by SubTitleCreate rather than inflated; its bottom padding of 120 or 20
     * keeps the text above or near the bottom depending on whether the controls are shown.
     */
    TextView subtitle; // 서브타이틀 객체
    /**
     * Max and progress are in milliseconds, matching VideoView positions; the secondary progress
     * marks the furthest point a user may seek to when seeking is limited.
     */
    SeekBar seekber; // 시크바 객체 
    /**
     * Its icon is switched between the play and pause images on every seek bar tick to match the
     * player state.
     */
    ImageButton btnPlay; // 플레이 버튼 이미지 체킹을 위한 객체

    /**
     * Hidden when neither "SUBTITLEKOR" nor "SUBTITLEENG" has a value.
     */
    ImageButton btnSubTitle; // 자막 선택 버튼 객체


    /**
     * 진도 (jindo) 반복 체킹용
     */
    Handler jindoRepeatHandler;
    Runnable jindoRepeatRunnable;
    /**
     * Cleared by jindoRepeatEnd; a pending repeat then returns without reporting or scheduling the
     * next one.
     */
    boolean jindoRepeatFlag = true;
    int jindoRepeatTime = 0;

    /*=============================================*/
    /* Param Declare */
    /*=============================================*/
    String TAG = "PLAYERVIEW";
    /**
     * Index into {"NON", "KOR", "ENG"}: 0 none, 1 Korean, 2 English. It picks the code for each
     * new SubtitleProcess and the checked item in the subtitle dialog.
     */
    int flagSubtitle = 0; // 서브타이틀 플래그
    // webview jindo 확인을 위한 정적 객체
    public static WebView webJindo;
    // VideoView jindo 확인을 위한 정적 객체
    public static VideoView videoJindo;

    /**
     * Every key of the successful response is stored as text here. The map stays empty until then,
     * which is how PlayerFinish tells whether playback info has arrived.
     */
    HashMap<String, String> playJsonData; // 재생 정보
    /**
     * Assigned the same map object, not a copy, so the static progress methods see exactly what
     * the instance sees.
     */
    static HashMap<String, String> playJsonData2;
    /**
     * Loop condition of the seek bar thread; cleared when the user starts dragging and in
     * onDestroy, set again by updateSeekBar.
     */
    Boolean isThreadPlay = true;   // Thread 중지를 위한 변수
    //시간설정
    int VideoCurrent; // 재생위치

    //서브타이틀 객체
    SubtitleProcess subtitleProcess;

    /**
     * Also picks the preselected item in the quality dialog: false selects index 0 (high), true
     * selects index 1 (low).
     */
    boolean flagQuality; // 퀄리티 체크용 (false 고화질 / true 저화질)
    /**
     * Set after the first onPrepared so that the initial seek, auto-start, control display, seek
     * thread and start script happen once, not on the re-prepare after a quality change.
     */
    boolean flagFristCheck; // 첫 실행 플래그
    /**
     * Read by the seek bar handler to decide whether the 5 second auto-hide applies.
     */
    boolean flagShow = false; // 컨트롤러 표시 플래그

    /**
     * Saved in onPause and applied in the next onPrepared, so playback resumes only if it was
     * running before.
     */
    boolean prevIsPlay = false; // 일시 정지 전 비디오 재생 여부
    /**
     * Zeroed once applied in onPrepared and by QualityChange, so a stale pause position is never
     * used twice.
     */
    int prevCurrentPosition = 0; // 일시 정지 전 비디오 재생 위치
    /**
     * Upper bound in ms for user seeks. It starts at the duration, or at MAX_SEEK_POS seconds ×
     * 1000 capped to the duration when SEEKBARMOVE is "N", and it is raised by the handler as
     * playback passes it.
     */
    int maxSeekTime = 0; // 최대 진행 값

    /*=============================================*/
    /* OnCreate Methods */
    /*=============================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slplayer);
        
        Log.i("START", "PLAYER");

        //View 함수 모음
        starter();

        // Only the orientation at creation is handled here; later rotations go through
        // onConfigurationChanged.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // 가로모드
            Log.i("START", "가로");
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );


        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // 세로모드
            Log.i("START", "세로");
        }else{
            Log.i("START", "???");
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // TITLE reads null before the response arrives; the map itself always exists because
            // starter creates it.
            if (TextTitle != null) TextTitle.setText(playJsonData.get("TITLE"));
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The landscape branch guards with try because TextTitle is null until viewSetting has
            // run.
            try
            {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                TextTitle.setText(playJsonData.get("TITLE"));
            }catch(Exception e){
                Log.e("ERROR", "ERROR===================================================");
            }

        }
        if (videoPlayer == null) return; // 재생 정보를 받기 전: 뷰는 받은 뒤에 지금 방향으로 설정된다
        // Recomputes the 16:9 or full-screen size for the new metrics, then copies the video's
        // params to the subtitle view so the overlay follows.
        videoViewSizeSetting();
        SubTitleCtrl();
    }


    /**
     * Shared by the four player buttons; each tap restarts the 5 second auto-hide countdown
     * through controllerShowTiem.
     */
    View.OnClickListener iBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            controllerShowTiem = System.currentTimeMillis();
            Log.i(TAG,v.getId() +  "");
            switch (v.getId())
            {
                case R.id.PLAYER_BTN_QUALITY:
                    QualityChange();
                    break;
                case R.id.PLAYER_BTN_SUBTITLE:
                    SubtitleChoice();
                    break;
                case R.id.PLAYER_BTN_CLOSE:
                    PlayerFinish();
                    break;
                case  R.id.PLAYER_BTN_PLAY:
                    // Toggles the player, then JindoCheck reports the new state, since it passes
                    // isPlaying() to the page script.
                    if(videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }else {
                        videoPlayer.start();
                    }
                    JindoCheck();
                    break;
            }
          }
    };


    @Override
    public void onBackPressed() {
        // Back goes through the same close flow as the close button instead of finishing directly.
        PlayerFinish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // webView is static and null until Web has run; each resume re-runs FuncCommentList(1) in
        // the page.
        if (webView != null) {
            webView.loadURL("javascript:FuncCommentList(1);");
        }
    }


    @Override
    protected void onPause()
    {

        if(videoPlayer != null) {
            //데이터 잔존 처리
            try{
                // Position and play state are captured before pausing, so onPrepared can restore
                // both if the player is prepared again.
                prevIsPlay = videoPlayer.isPlaying();
                prevCurrentPosition = videoPlayer.getCurrentPosition();

                if (prevIsPlay) {
                    videoPlayer.pause();
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            //jindo 처리 일시 중지 처리
           JindoCheck();
        }
        // Progress is reported above while paused, so the page receives the position at the moment
        // of leaving.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops all three repeating sources: the progress timer chain, the seek bar thread loop
        // and the subtitle thread.
        jindoRepeatEnd();
        isThreadPlay = false; // 시크 바 갱신 Thread 종료
        if (subtitleProcess != null) subtitleProcess.threadKill(); // 자막 Thread 종료
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //- 결과(파일 선택, 권한 등)는 웹뷰로 전달
        if (webView != null) {
            // Results such as file picks or permissions are forwarded so the page can receive
            // them.
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }


    /*=============================================*/
    /* Views (View, Button, Video) Loader */
    /*=============================================*/
    /**
     * 기본 설정 호출
     */
    void starter(){

        // 플레이어 호출시 값 설정
        ApiConstant.flagPlayerViewLoad = true;
        // StartCheck runs the start script only when both load flags are true; the player flag is
        // set by the first onPrepared.
        ApiConstant.flagPlayerViewPlayerLoad = false;
        ApiConstant.flagPlayerViewWebViewLoad = false;

        String jsonUrl;
        // JSON 파일을 가져오기 위해 통신을 사용, 통신 주소를 인텐트에서 전달 받는다.
        Intent intent = getIntent();
        // Created before the request so that PlayerFinish can test isEmpty even if the user closes
        // before the response.
        playJsonData = new HashMap<>();
        jsonUrl = intent.getStringExtra("GETJSONURL");
        new HttpsLoader(context, new HttpsLoader.IHttpListener() {
            @Override
            public void onHttpSuccess(JSONObject resObj) throws Exception {
                // A "Res" value other than SUCCESS shows the generic error popup instead of
                // setting up the player.
                if(resObj.optInt("Res") == ResCode.SUCCESS.getValue()){
                    Log.d("SLPlayer", resObj.toString());
                    Iterator<String> keys = resObj.keys();
                    while(keys.hasNext()){
                        String key = keys.next();
                        // JSONObject.getString turns numeric values into text, which is why fields
                        // like RESUMETIME and CHECKTIME are parsed back with Integer.parseInt.
                        playJsonData.put(key, resObj.getString(key));
                    }
                    playJsonData2 = playJsonData;

                    // The order matters: Video sizes PlayerControl, FrameVideoView and TextTitle,
                    // so viewSetting must come first. SubTitleCreate copies the video's layout
                    // params, so it must follow Video.
                    viewSetting(); // View 설정
                    Video(playJsonData.get("STREAMINGURLHIGH")); // 획득한 주소를 사용하여 비디오 재생
                    Web(playJsonData.get("SUBWEBURL")); // 좌측 Web view 표시

                    // Gives the auto-hide check in seekBarHandler a start time before the seek
                    // thread begins posting.
                    controllerShowTiem = System.currentTimeMillis();
                    SubTitleCreate(); // Subview 설정

                    // Needs the subtitle view from SubTitleCreate, because it also adjusts
                    // subtitle padding.
                    PlayerControlView("HIDE"); // 컨트롤러 숨기기
                    TextTitle.setText(playJsonData.get("TITLE")); // 타이틀 텍스트 설정

                    //SUBTITLE SETTING  //0,1,10,11(Korea,English)
                    int subtitleCheck = 0;
                    if(!playJsonData.get("SUBTITLEKOR").isEmpty()) subtitleCheck += 1;
                    if(!playJsonData.get("SUBTITLEENG").isEmpty()) subtitleCheck += 10;
                    if(subtitleCheck == 0) btnSubTitle.setVisibility(View.GONE); // 서브타이틀 없을 경우 버튼 숨김
                }else{
                    popupAlert("", "오류가 발생했습니다.", true);
                }
            }

            @Override
            public void onHttpError(ResCode errorCode, String errorMessage) {
                popupAlert("", errorMessage, true);
            }

            @Override
            public void onHttpCancel() {

            }
        }, jsonUrl, false, false, null).execute(new HashMap<String, String>());
    }

    /**
     * 뷰 설정 및 클릭 설정
     */
    void viewSetting(){
        FrameVideoView = findViewById(R.id.PLAYER_VIDEO_FRAMEVIEW);
        // The video frame is made visible only once playback data has arrived.
        FrameVideoView.setVisibility(View.VISIBLE);
        PlayerControl = findViewById(R.id.PLAYER_VIEW_CONTROL);
        // 텍스트 설정
        TextTitle = findViewById(R.id.PLAYER_TEXT_TITLE); // 타이틀 뷰 초기화
        TextTime = findViewById(R.id.PLAYER_TEXT_TIME); // 시간 뷰 초기화

        
        //seekBar 설정
        seekber = findViewById(R.id.seekBar);
        seekber.setOnSeekBarChangeListener(mSeekBarChangeListener);


        //버튼 설정
        ImageButton iBtn;
        // One local variable is reused for each button; only the subtitle and play buttons are
        // kept in fields for later visibility and icon changes.
        iBtn = findViewById(R.id.PLAYER_BTN_QUALITY); //퀄리티 변경 버튼
        iBtn.setOnClickListener(iBtnClickListener);
        iBtn = findViewById(R.id.PLAYER_BTN_SUBTITLE); //자막 선택 버튼
        btnSubTitle = iBtn; //자막 선택 버튼 초기화
        btnSubTitle.setOnClickListener(iBtnClickListener);
        iBtn = findViewById(R.id.PLAYER_BTN_CLOSE); // 닫기 버튼
        iBtn.setOnClickListener(iBtnClickListener);
        iBtn = findViewById(R.id.PLAYER_BTN_PLAY); // 플레이 버튼
        btnPlay = iBtn;
        btnPlay.setOnClickListener(iBtnClickListener);
    }

    /**
     * 비디오 뷰를 설정 (전화기 / 가로 / 세로 등등 ... ) system 에 맞추어 설정
     */
    void videoViewSizeSetting() {
        // In portrait the height keeps an 800:450 ratio. For example, width 1080 gives 1080/800 =
        // 1.35, then 1.35 × 450 = 607.5, rounded to 608. Landscape uses the full display. The same
        // params object goes to the video and control views so they overlap exactly. The title is
        // given 70% of the width (756 px for 1080).
        Log.i(TAG, "viewSizeSetting");
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        Log.i(TAG, "W : " + width + " / H : " + height);
        float Vwidth = 800;
        float Vheight = 450;
        float sizeWidth = width / Vwidth;
        float sizeHeight = sizeWidth * Vheight;
        Log.i(TAG, "Change size : " + width + " / " + Math.round(sizeHeight) + " / " + getResources().getConfiguration().orientation);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams((int)(width * 0.7),FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = width;
            params.height = Math.round(sizeHeight);
            frameParams.width = width;
            frameParams.height = Math.round(sizeHeight);

        } else {
            params.width = width;
            params.height = height;
            frameParams.width = width;
            frameParams.height = height;
        }
        videoPlayer.setLayoutParams(params);
        PlayerControl.setLayoutParams(params);
        FrameVideoView.setLayoutParams(frameParams);
        TextTitle.setLayoutParams(titleParams);
    }
    void viewRotation(){
        // Stretches only the video view to the full display size, using the application context's
        // window manager.
        Log.i(TAG, "viewRotation");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        DisplayMetrics displaymetrics = new DisplayMetrics(); //디스플레이에 대한 정보를 가져올 객체 생성
        WindowManager mWinMgr = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mWinMgr.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        params.width = width;
        params.height = height;
        videoPlayer.setLayoutParams(params);
    }

    /*=============================================*/
    /* View Methods */
    /*=============================================*/
    /**
     * 비디오 로드 및 설정
     * @param url
     */
    void Video(String url){

        //비디오 설정
        videoPlayer = findViewById(R.id.PLAYER_VIDEOPLAYER);
        // Kept static so JindoCheck and the static JindoCheckLOAD read position and duration from
        // the latest player.
        videoJindo = videoPlayer;

        //비디오 주소 추출
        //=====================================================
        Log.i(TAG, "Org Video URL : " + url);
        // On LGE devices or API 26+, a live stream (non-empty LIVE) has its URL rewritten: the
        // http scheme becomes rtsp, the ":9080" port after "co.kr" is dropped and "/playlist.m3u8"
        // is removed. Other cases play the URL as given.
        if(Build.MANUFACTURER.equals("LGE") || android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O  ){
            //LG 전자 디바이스의 경우 rtsp 구조 사용
            if(!playJsonData.get("LIVE").isEmpty()) {
                url = url.replace("http://", "rtsp://").replace("co.kr:9080", "co.kr").replace("/playlist.m3u8", "");
            }
        }
        Log.i(TAG, "Converted Video URL : " + url);

        // Setting the URI starts preparation; setup that needs duration or a ready player waits
        // for onPrepared.
        videoPlayer.setVideoURI(Uri.parse(url)); // 소스 입력
        videoPlayer.requestFocus(); // 포커스 설정

        // 재생 전 설정
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // RESUMETIME is in seconds and is multiplied into milliseconds for seekTo; for
                // example, "90" becomes 90000.
                Log.i(TAG, "setOnPreparedListener / "+Integer.parseInt(playJsonData.get("RESUMETIME"))*1000 );
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // First prepare only: it seeks to the resume point, starts, shows controls, starts
                // the seek thread and marks the player loaded for StartCheck.
                if (!flagFristCheck) {
                    // 초기 설정 값을 설정합니다.
                    VideoCurrent = Integer.parseInt(playJsonData.get("RESUMETIME"))*1000;
                    videoPlayer.seekTo(VideoCurrent); // 비디오의 위치를 설정합니다... 이어 보기 등을 위해서 사용

                    play("PLAY"); // 비디오 재생을 시작합니다.
                    PlayerControlView("SHOW");// 플레이어 컨트롤을 표시합니다.
                    updateSeekBar(); // 시크 바 설정을 갱신합니다... 실시간 변경
                    flagFristCheck = true;
                    ApiConstant.flagPlayerViewPlayerLoad = true;
                    StartCheck();
                }
                // Reset on every prepare. Without a limit it is the full duration, so SEEKBARMOVE
                // "Y" allows seeking anywhere.
                maxSeekTime = videoPlayer.getDuration();
                Log.i("SEEKBAR TEST", playJsonData.get("SEEKBARMOVE") + " // " + playJsonData.get("MAX_SEEK_POS"));
                if ("N".equals(playJsonData.get("SEEKBARMOVE"))
                        && StringUtils.isNotEmpty(playJsonData.get("MAX_SEEK_POS"))) {
                    try {
                        // For example, MAX_SEEK_POS "300" gives 300000 ms, and with a 240000 ms
                        // video it is capped to 240000. If parsing fails, the catch leaves
                        // maxSeekTime at the duration.
                        maxSeekTime = Integer.parseInt(playJsonData.get("MAX_SEEK_POS")) * 1000;
                        if (maxSeekTime > videoPlayer.getDuration()) {
                            maxSeekTime = videoPlayer.getDuration();
                        }
                        seekber.setSecondaryProgress(maxSeekTime);
                    } catch (Exception e) {

                    }
                } else {
                    seekber.setSecondaryProgress(0);
                }

                // Max is set in ms so it lines up with getCurrentPosition values set as progress.
                seekber.setMax(videoPlayer.getDuration());
                // A position saved by onPause wins over VideoCurrent; QualityChange zeroes it so
                // its own saved position is used instead.
                if (prevCurrentPosition != 0) {
                    videoPlayer.seekTo(prevCurrentPosition);
                    prevCurrentPosition = 0;
                } else {
                    videoPlayer.seekTo(VideoCurrent); // 비디오의 위치를 설정합니다... 이어 보기 등을 위해서 사용
                }
                if(prevIsPlay){
                    videoPlayer.start();
                    JindoCheck();
                }


                // The previous subtitle thread is stopped before a new one is bound to the
                // re-prepared player, so one runs at a time. The code comes from flagSubtitle; for
                // example, 2 gives "ENG".
                if( subtitleProcess != null){
                    subtitleProcess.threadKill();
                }
                subtitleProcess = new SubtitleProcess(videoPlayer, subtitle, playJsonData);
                subtitleProcess.CODE = new String[] {"NON", "KOR", "ENG"}[flagSubtitle];
                subtitleProcess.START();
            }
        });
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // 종료 시점
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Pauses, reports the final position, then runs the end script, in that order, so
                // the page sees the finished state first.
                if(mp != null) mp.pause();
                Log.i(TAG, "setOnCompletionListener");
                JindoCheck();
                EndCheck();
            }
        });
        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i(TAG, "setOnErrorListener " + what + " : "+ extra);
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and the completion listener is not called for it.
                return true;
            }
        });

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
        // Buffering start and end both show or hide progress and restart the control auto-hide
        // timer.
        videoPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() { // 지연 시 progressbar 출력 하기 위한 Listener (sdk 19 이상)
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START: // 버퍼링 시작 설정
                        Log.i(TAG, "MEDIA_INFO_BUFFERING_START");
                        controllerShowTiem = System.currentTimeMillis();
                        showProgress();
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END: // 버퍼링 끝 설정
                        Log.i(TAG, "MEDIA_INFO_BUFFERING_END");
                        controllerShowTiem = System.currentTimeMillis();
                        hideProgress();
                        break;
                }
                return false;
            }
        });
        } else {
            // Below API 19 no buffering listener is set, and the user is warned that playback may
            // not work properly.
            Toast.makeText(this, "현재 OS 버전에서는 정상적인 작동이 안 될 수 있습니다.\nOS 업데이트 혹은 다른 기기를 이용하여 시청을 부탁드립니다.", Toast.LENGTH_LONG).show();
        }

        // Runs last because it needs videoPlayer, which is bound at the top of this method.
        videoViewSizeSetting();
    }

    /**
     * 좌측 Web View 로드
     * @param url
     */
    static WebviewUI webView;
    void Web(String url){
        Log.i("CHECKER",url);
        //Webview 설정
        FrameLayout web_frame;
        web_frame = findViewById(R.id.PLAYER_WEBVIEW); // 좌측 webview
        EduApiBridge apiBridge = new EduApiBridge(this, "skma://");
        webView = new WebviewUI(this, url, false, apiBridge);
        web_frame.addView(webView);
        webView.onResume();

    }

    void Chatting(String url){
        // Only logs the URL.
        Log.i("LIVE",url);
    }
    /**
     * 서브 타이틀 설정
     */
    void SubTitleCreate(){
        //자막 설정
        subtitle = new TextView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


        subtitle.setTextColor(Color.WHITE);
        subtitle.setPadding(0,0,0,20);
        subtitle.setShadowLayer(6, 3, 3, Color.BLACK);
        subtitle.setTextSize(20);
        FrameVideoView.addView(subtitle);
        // Kept invisible until a subtitle language is chosen.
        subtitle.setVisibility(View.INVISIBLE);
        SubTitleCtrl();
    }

    /**
     * 서브 타이틀 위치 설정
     */
    void SubTitleCtrl(){
        try {
            // Shares the video view's params object, so the subtitle area matches the video size;
            // the try covers calls made before both views exist.
            subtitle.setLayoutParams(videoPlayer.getLayoutParams());
            subtitle.setGravity(Gravity.CENTER|Gravity.BOTTOM);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /*=============================================*/
    /* Player Controller Methods */
    /*=============================================*/
    /**
     * 기본 디바이스 터치 Listener
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Each touch-down that reaches the activity toggles the controls.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            PlayerControlView();
        }
        return super.onTouchEvent(event);
    }

    /*=============================================*/
    /* Controller Methods */
    /*=============================================*/
    Long controllerShowTiem;
    /**
     * 플레이어 컨트롤러 표기 유무 설정 (터치 시점)
     */
    public void PlayerControlView() {
        // Touches can arrive before the data loads, when both views are still null.
        if(PlayerControl != null && subtitle != null) {

            controllerShowTiem = System.currentTimeMillis();
            if (flagShow == false) { // 기존에 표기되지 않은 상태라면
                PlayerControl.setVisibility(View.VISIBLE);
                // Padding 120 lifts the subtitles above the visible controls; 20 is used when they
                // are hidden.
                subtitle.setPadding(0,0,0,120);
            } else { //기존에 표기 되어 있는 상태라면~
                PlayerControl.setVisibility(View.INVISIBLE);
                subtitle.setPadding(0,0,0,20);
            }
            subtitle.setGravity(Gravity.CENTER | Gravity.BOTTOM);
            flagShow = !(flagShow);
        }
    }

    /**
     * 플레이어 컨틀롤러 표기 유무 설정 ( 상태 값 매개 변수로 전달)
     * @param setFlage
     */
    public void PlayerControlView(String setFlage) {
        // Any value other than "SHOW" hides, using GONE rather than INVISIBLE. There is no null
        // check, so viewSetting and SubTitleCreate must have run.
        controllerShowTiem = System.currentTimeMillis();
        if (setFlage.equals("SHOW")) {
            PlayerControl.setVisibility(View.VISIBLE);
            //SubTitle 위치 조절
            subtitle.setPadding(0,0,0,120);
            flagShow = true;
        } else {
            PlayerControl.setVisibility(View.GONE);
            //SubTitle 위치 조절
            subtitle.setPadding(0,0,0,20);
            flagShow = false;
        }
        //SubTitle 위치 조절
        subtitle.setGravity(Gravity.CENTER | Gravity.BOTTOM);
    }

    /*=============================================*/
    /* Event Methods */
    /*=============================================*/
    //START
    /**
     * 플레이어 / 웹뷰 로드 체크
     */
    public void StartCheck(){
        Log.i(TAG, "StartCheck");
        Log.i(TAG, "p : " + ApiConstant.flagPlayerViewPlayerLoad);
        Log.i(TAG, "w : " + ApiConstant.flagPlayerViewWebViewLoad);
        // Runs once both the player and the web view have loaded. After this, all three flags are
        // cleared even when STARTSCRIPT is empty, so the script runs at most once per load.
        if(ApiConstant.flagPlayerViewWebViewLoad && ApiConstant.flagPlayerViewPlayerLoad) {
            Log.i(TAG, "Load Finish");
            try {
                Log.i(TAG, playJsonData2.get("STARTSCRIPT"));
                if (!playJsonData2.get("STARTSCRIPT").isEmpty()) {
                    // After 500 ms the start function is called with no arguments, progress is
                    // reported, and the repeating progress timer starts. With an empty
                    // STARTSCRIPT, the timer never starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 0.5초 후에 실행될 구문

                            ScriptCall(playJsonData2.get("STARTSCRIPT") + "()");
                            JindoCheck();
                            jindoRepeatStart();
                        }
                    }, 500);
                }
                ApiConstant.flagPlayerViewLoad = false;
                ApiConstant.flagPlayerViewPlayerLoad = false;
                ApiConstant.flagPlayerViewWebViewLoad = false;
            } catch (Exception e) {
                Log.i(TAG, "StartCheck ERR : " + e.toString());
            }
        }
    }

    //END
    /**
     * 영상 종료 이벤트 체크
     */
    void EndCheck(){
        Log.i(TAG, "EndCheck");
        try {
            Log.i(TAG, playJsonData.get("ENDSCRIPT"));
            // A value X in ENDSCRIPT runs as "javascript:X();" in the side page.
            if (!playJsonData.get("ENDSCRIPT").isEmpty()) {
                ScriptCall(playJsonData.get("ENDSCRIPT") + "()");
            }
        }catch(Exception e){
            Log.i(TAG, "EndCheck ERR : " + e.toString());
        }
    }
    //JINDO CATCH KEY
    /**
     * 진도 체크
     */
    void JindoCheck(){
        Log.i(TAG, "JindoCall");
        try {
            Log.i(TAG, playJsonData2.get("JINDOSCRIPT"));
            if (!playJsonData2.get("JINDOSCRIPT").isEmpty()) {
                // Calls JINDOSCRIPT(PLAY_STIME, seconds, durationSeconds, isPlaying). Integer
                // division truncates; for example, 125400 ms of 600000 ms while playing passes
                // 125,600,true. Errors before the data loads are only logged.
                ScriptCall(playJsonData2.get("JINDOSCRIPT") + "(" + playJsonData2.get("PLAY_STIME") + ", " + videoJindo.getCurrentPosition()/1000 + "," + videoJindo.getDuration()/1000 + "," + videoJindo.isPlaying() + ")");
            }
        }catch(Exception e){
            Log.i(TAG, "JindoCheck ERR : " + e.toString());
        }
    }
    /**
     * 진도 체크 (정적 객체를 사용하는 static 메소드)
     */
    public static void JindoCheckLOAD(){
        // Same report as JindoCheck, built and loaded directly through the static webView and
        // videoJindo, so it can be called without an instance.
        Log.i("PLAYERVIEW", "JindoCheckLOAD");
        try {
            Log.i("PLAYERVIEW", playJsonData2.get("JINDOSCRIPT"));
            if (!playJsonData2.get("JINDOSCRIPT").isEmpty()) {
                Log.i("PLAYERVIEW", "ScriptCall : " + playJsonData2.get("JINDOSCRIPT") + "(" +  playJsonData2.get("PLAY_STIME") + ", " + videoJindo.getCurrentPosition()/1000 + "," + videoJindo.getDuration()/1000 + "," + videoJindo.isPlaying() + ")");
                webView.loadURL("javascript:" + playJsonData2.get("JINDOSCRIPT") + "(" + playJsonData2.get("PLAY_STIME") + ", " + videoJindo.getCurrentPosition()/1000 + "," + videoJindo.getDuration()/1000 + "," + videoJindo.isPlaying() + ");");
            }
        }catch(Exception e){Log.i("PLAYERVIEW", "JindoCheck ERR : " + e.toString());}
    }
    //CLOSE KEY
    /**
     * 닫기 버튼 이벤트 체크
     */
    void CloseCheck(){
        Log.i(TAG, "CloseCall");
        try {
            Log.i(TAG, playJsonData.get("CLOSESCRIPT"));
            // With a close script, the page decides what happens next; without one, the activity
            // finishes at once.
            if (!playJsonData.get("CLOSESCRIPT").isEmpty()) {
                ScriptCall(playJsonData.get("CLOSESCRIPT") + "(" + playJsonData.get("PLAY_STIME") + ", " + videoPlayer.getCurrentPosition()/1000 + "," + videoPlayer.getDuration()/1000 + "," + videoPlayer.isPlaying() + ")");
            } else {
                finishWithAnimation(); // 닫기 스크립트가 없으면 페이지를 기다리지 않고 닫는다
            }
            // The progress timer is stopped on both paths.
            jindoRepeatEnd();
        }catch(Exception e){
            Log.i(TAG, "CloseCall ERR : " + e.toString());
        }
    }

    @Override
    public void processPushData(Intent intent) {

    }

    private class EduApiBridge extends ApiBridge {
        public EduApiBridge(HybridActivity activity, String scheme) {
            super(activity, scheme);
            Log.i("CHECKER EduApiBridge", scheme);
        }

        @Override
        public void historyBack(String[] params){
            Log.i("CHECKER historyBack","EduApiBridge");
            SLPlayerActivity.this.PlayerFinish();
        }
    }

    /**
     * 웹뷰 내 스크립트 호출 (JS 호출)
     * @param JSFunctionName
     */
    public void bridgePositionCallback(String JSFunctionName){
        try {
            // Unlike the progress reports, this passes the position in milliseconds; failures are
            // ignored.
            ScriptCall(JSFunctionName + "(" + videoPlayer.getCurrentPosition() + ")");
        }catch(Exception e) {
        }
    }

    /**
     * 웹뷰 내 스크립트 호출 (JS 호출)
     * @param JSFunctionName
     */
    void ScriptCall(String JSFunctionName){
        try {
            Log.i(TAG, "ScriptCall : " + JSFunctionName);
            // Wraps the given call as "javascript:" + text + ";" and loads it into the shared web
            // view.
            webView.loadURL("javascript:" + JSFunctionName + ";");
        } catch (Exception e) {
            Log.i("ERR", e.toString());
        }
    }

    /**
     * 비디오 퀄리티 변경
     */
    void QualityChange(){
        try {
            Log.i(TAG, "QualityChange");
            Log.i(TAG, videoPlayer.getCurrentPosition() / 1000 + "");

            // The position is saved before pausing so the new stream can resume from it.
            VideoCurrent = videoPlayer.getCurrentPosition();
            videoPlayer.pause();

            AlertDialog alert_confirm;
            int flag;
            if(flagQuality) {
                flag = 1;
            }else {
                flag = 0;
            }

            final CharSequence[] qualityItems = {"고화질", "저화질"};

            AlertDialog.Builder alert_confirm_builder = new AlertDialog.Builder(this);
            alert_confirm_builder.setTitle("화질 선택");
            // Item 0 loads STREAMINGURLHIGH and item 1 loads STREAMINGURLLOW. Setting the URI
            // re-prepares the player; onPrepared skips its first-time block and seeks to
            // VideoCurrent because prevCurrentPosition is zeroed. If the dialog is closed without
            // a choice, the video stays paused.
            alert_confirm_builder.setSingleChoiceItems(qualityItems, flag, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    switch (position) {
                        case 0:
                            videoPlayer.setVideoURI(Uri.parse(playJsonData.get("STREAMINGURLHIGH"))); // 소스 입력
                            flagQuality = false;
                            break;
                        case 1:
                            videoPlayer.setVideoURI(Uri.parse(playJsonData.get("STREAMINGURLLOW"))); // 소스 입력
                            flagQuality = true;
                            break;
                    }
                    Log.i("SEEK TIME", "" + VideoCurrent);
                    prevCurrentPosition = 0; // 일시 정지 때의 위치가 아닌 지금 위치로
                    videoPlayer.seekTo(VideoCurrent); // 비디오의 위치를 설정합니다... 이어 보기 등을 위해서 사용
                    videoPlayer.start();
                    dialog.cancel();
                }
            });

            alert_confirm = alert_confirm_builder.create();
            alert_confirm.show();
        }catch(Exception e){e.printStackTrace();}

    }

    /**
     * 서브 타이틀 설정 메소드
     */
    void SubtitleSet(){
        //0 : NONE / 1 : KOREA / 2 : ENGLISH
        if(!playJsonData.get("SUBTITLEKOR").isEmpty()) {
            // Requires subtitleProcess, which exists only after the first onPrepared.
            subtitleProcess.CODE = "KOR";
            flagSubtitle = 1;
            subtitle.setVisibility(View.VISIBLE);
        }
        playJsonData.get("SUBTITLEENG").isEmpty();
    }

    /**
     * 서브타이틀 변경 설정 메소드 (flagSubtitle Flag를 사용하여 CODE 변경)
     */
    void SubtitleChoice(){
        Log.i(TAG, "Subtitle");
        AlertDialog alert_confirm;

        int subcase = 0;
        // Same 1/10 encoding as in starter. For example, English only gives 10, which shows "없음"
        // and "영어".
        if(!playJsonData.get("SUBTITLEKOR").isEmpty()) subcase += 1;
        if(!playJsonData.get("SUBTITLEENG").isEmpty()) subcase += 10;
        CharSequence[] subtitleItems = new CharSequence[0];
        switch (subcase){
            case 0:
                subtitleItems = new CharSequence[]{"없음"};
                btnSubTitle.setVisibility(View.GONE); // 서브 타이틀이 없을 경우 없음만 표시
                break;
            case 1:
                subtitleItems = new CharSequence[]{"없음", "한글"};
                subtitle.setVisibility(View.VISIBLE);
                break;
            case 10:
                subtitleItems = new CharSequence[]{"없음", "영어"};
                break;
            case 11:
                subtitleItems = new CharSequence[]{"없음", "한글", "영어"};
                subtitle.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        AlertDialog.Builder alert_confirm_builder = new AlertDialog.Builder(this);
        alert_confirm_builder.setTitle("자막 선택");
        // The checked item is clamped to the list. For example, flagSubtitle 2 with two items
        // checks index 1.
        alert_confirm_builder.setSingleChoiceItems(subtitleItems, Math.min(flagSubtitle, subtitleItems.length - 1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // In the English-only list, index 1 means English, so it is remapped to case 2.
                if (position == 1 && playJsonData.get("SUBTITLEKOR").isEmpty()) position = 2; // 영어만 있는 경우
                switch(position){
                    case 0:
                        subtitle.setVisibility(View.INVISIBLE);
                        // Changes the code on the running subtitle process, so the language
                        // switches without re-preparing the video.
                        subtitleProcess.CODE = "NON";
                        flagSubtitle = 0;
                        break;
                    case 1:
                        subtitle.setVisibility(View.VISIBLE);
                        subtitleProcess.CODE = "KOR";
                        flagSubtitle = 1;
                        break;
                    case 2:
                        subtitle.setVisibility(View.VISIBLE);
                        subtitleProcess.CODE = "ENG";
                        flagSubtitle  = 2;
                        break;
                }
                dialog.cancel();
            }
        });
        alert_confirm = alert_confirm_builder.create();
        alert_confirm.show();
    }

    /**
     * 공유하기
     * @param url
     */
    void Share(String url){
        Log.i(TAG, "Share");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,url);
        sendIntent.setType("text/plain");
        // Sends the given text as plain text through the system share chooser.
        startActivity(Intent.createChooser(sendIntent, "Share with:"));
    }


    /*=============================================*/
    /* Video Controller Methods (Play/Stop) */
    /*=============================================*/
    void play(String str){
        try {
            // Any value other than "PLAY" pauses; each call then reports progress.
            if (str.equals("PLAY")) {
                videoPlayer.start();
            } else {
                videoPlayer.pause();
            }
            JindoCheck();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /*=============================================*/
    /* Player Finish */
    /*=============================================*/
    void PlayerFinish(){
        // The result code is set before any finishing path, so the caller receives it however the
        // player closes.
        play("PAUSE");
        if( subtitleProcess != null){
            subtitleProcess.threadKill();
        }
        this.setResult(HybridWebview.VELSAVIK_RESULT_REFRESH_PARENT);
        // Three paths. No data yet: close at once. Live stream: report, then send a refresh
        // request through the bridge. VOD: CloseCheck runs the close script or finishes.
        if(playJsonData.isEmpty()){
            //재생 정보를 받기 전
            finishWithAnimation();
        }else if(!playJsonData.get("LIVE").isEmpty()){
            //라이브
            JindoCheck();
            new EduApiBridge(this, "skma://").process("skma://_educlo#@#@refresh=Y");
        }else{
            CloseCheck();
        }
    }

    /*=============================================*/
    /* Video Controller (SEEKBAR THREAT) */
    /*=============================================*/
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // Only drags by the user seek. With SEEKBARMOVE "Y" or "N", targets past
                // maxSeekTime are clamped; for example, limit 300000 and a drag to 420000 seek to
                // 300000. Other values do not seek, and the next tick moves the bar back.
                if (fromUser == true) {
                    // Y: 끝까지 (maxSeekTime = 길이), N: 학습한 위치(maxSeekTime)까지
                    if ("Y".equals(playJsonData.get("SEEKBARMOVE")) || "N".equals(playJsonData.get("SEEKBARMOVE"))) {
                        if (maxSeekTime < progress) {
                            videoPlayer.seekTo(maxSeekTime);
                        } else {
                            videoPlayer.seekTo(progress);
                        }
                    }
                    controllerShowTiem = System.currentTimeMillis();
                    LiveChecker();
                }
            } catch (Exception e) {
                Toast.makeText(context, "이동할 수 없는 영상입니다.", Toast.LENGTH_SHORT).show();

            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.i("VOD", "SEEK TOUCH Start");

            // Dragging pauses playback, reports progress and stops the refresh loop so ticks don't
            // fight the drag.
            videoPlayer.pause();
            JindoCheck();
            isThreadPlay = false;
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i("VOD", "SEEK TOUCH Stop");
            videoPlayer.requestFocus();
            // Resumes, reports, and starts a new refresh thread because the old loop has exited.
            videoPlayer.start();
            JindoCheck();
            updateSeekBar();
        }
    };

    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity, and its updates run there.
     */
    Handler seekBarHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {

                 //SeekBar 와 TextView 시간 설정을 해줍니다.
                seekber.setProgress(videoPlayer.getCurrentPosition());
                LiveChecker();

                // Raises the limit to the furthest position played, so in "N" mode the seekable
                // range grows as the video is watched.
                if (maxSeekTime < seekber.getProgress()) {
                    maxSeekTime = seekber.getProgress();
                }
                if ("N".equals(playJsonData.get("SEEKBARMOVE"))) {
                    seekber.setSecondaryProgress(maxSeekTime);
                } else {
                    seekber.setSecondaryProgress(0);
                }

                if (videoPlayer.isPlaying()) {
                    btnPlay.setImageResource(R.drawable.bt_pause);
                } else {
                    btnPlay.setImageResource(R.drawable.bt_play);
                }


                try {
                    // Controls shown for more than 5000 ms since the last interaction are hidden
                    // by toggling.
                    if (flagShow == true && System.currentTimeMillis() > controllerShowTiem + 5000) {
                        PlayerControlView();
                    }
                }catch(Exception e){
                    Log.i(TAG, e.toString());
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        };
    };

    /*=============================================*/
    /* Video Controller (LIVE TIME) */
    /*=============================================*/
    void LiveChecker(){
        try {
            // Rebuilt on every tick. For live streams the seek bar is hidden and the time text is
            // replaced by the red-dot label each time.
            TextTime.setText(SetTextTime(videoPlayer.getCurrentPosition()) + "\r\n" + SetTextTime(videoPlayer.getDuration()));
            LinearLayout timeView = findViewById(R.id.TimeView);
            if(!playJsonData.get("LIVE").isEmpty()) {
                seekber.setVisibility(View.GONE);
                timeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                TextTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                setTextViewColorPartial(TextTime,"● LIVE" , "●", Color.RED);
                TextTime.setTextSize(14);
                TextTime.setGravity(Gravity.CENTER);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setTextViewColorPartial(TextView view, String fulltext, String subtext, int color) {
        view.setText(fulltext, TextView.BufferType.SPANNABLE);
        Spannable str = (Spannable) view.getText();
        // The first occurrence of subtext is coloured, so subtext must occur in fulltext or the
        // span range is invalid.
        int i = fulltext.indexOf(subtext);
        str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    /**
     * Each thread checks it every loop.
     */
    Thread seekBarThread; // 지금 시크 바를 갱신하는 Thread (이전 것은 끝난다)
    private void updateSeekBar() {
        isThreadPlay = true;
        seekBarThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends when isThreadPlay is false or when a newer thread has replaced
                // seekBarThread, so at most one thread keeps posting.
                while (isThreadPlay && seekBarThread == Thread.currentThread()) {
                    try {
                        seekBarHandler.sendEmptyMessage(0);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        seekBarThread.start();
    }

    private String SetTextTime(int time){
        // Milliseconds become HH:MM:SS; for example, 3725000 gives 3725 s, which is 1 h, 2 min, 5
        // s, shown as "01:02:05".
        time = time / 1000;
        String timeTxt;
        int hour = time / 60 / 60;
        int min = time % 3600 / 60;
        int sec = time % 3600 % 60;


        if(hour < 10){ timeTxt = "0" + Integer.toString(hour); }
        else { timeTxt = Integer.toString(hour);}
        timeTxt = timeTxt + ":";
        if(min < 10){ timeTxt = timeTxt + "0" + Integer.toString(min); }
        else { timeTxt = timeTxt + Integer.toString(min); }
        timeTxt = timeTxt + ":";
        if(sec < 10){ timeTxt = timeTxt + "0" + Integer.toString(sec); }
        else { timeTxt = timeTxt + Integer.toString(sec); }
        return timeTxt;
    }

    /*=============================================*/
    /* Class Methods */
    /*=============================================*/

    /**
     * 진도 (jindo) 함수를 입력된 시간 간격으로 체킹하도록 설정
     */
    private void jindoRepeatStart(){
        Log.i("TAG", playJsonData2.get("CHECKTIME"));
        // CHECKTIME is in seconds; for example, "30" schedules the next report after 30000 ms. A
        // value of 0 or less schedules nothing. Posting on the web view runs the report on its
        // thread.
        int repeatTime = Integer.parseInt(playJsonData2.get("CHECKTIME"));
        if(repeatTime > 0) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    jindoRepeatProcess();
                }
            },repeatTime * 1000 );
        }
    }

    private void jindoRepeatProcess() {
        // Each step reports, then schedules the next one, so the chain continues until
        // jindoRepeatEnd clears the flag.
        if (!jindoRepeatFlag) return;
        JindoCheck();
        jindoRepeatStart();
    }
    private void jindoRepeatEnd() {
        jindoRepeatFlag = false;
    }
}
