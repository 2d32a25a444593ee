/*
 * Plays a video stream in a VideoView beside a WebView page, with a control overlay, a subtitle
 * layer and script calls into the page at key moments. starter() reads a string map from the
 * launch intent, wires the views, loads the high-quality stream and the page, builds the subtitle
 * view and hides the controls. The first onPrepared then runs the start script, begins playback
 * and starts a background ticker. The ticker posts to the handler about once a second, and the
 * handler refreshes the seek bar, time text and play icon and hides the controls five seconds
 * after controllerShowTiem. Playback state reaches the page through JINDOSCRIPT and CLOSESCRIPT,
 * and PlayerFinish stops both background threads before finishing.
 */
package com.dalmelio.sl.slplayer.CustomPlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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

import com.dalmelio.sl.slplayer.R;
import com.dalmelio.sl.slplayer.Subtitle.SubtitleProcess;
import com.dalmelio.sl.slplayer.common.BaseActivity;
import com.dalmelio.sl.slplayer.common.BaseWebChromeClient;
import com.dalmelio.sl.slplayer.common.BaseWebClient;
import com.dalmelio.sl.slplayer.parser.jsonParser;

import java.util.HashMap;

public class PlayerWebViewActivity extends BaseActivity {

    /**
     * VideoView
     */
    VideoView videoPlayer;
    WebView webView;
    SeekBar seekber;
    ImageButton btnPlay;
    TextView TextTitle;
    TextView TextTime;

    ImageButton btnSubTitle;

    FrameLayout PlayerControl;
    FrameLayout FrameVideoView;

    /** 종료 */
    private long backKeyPressedTime = 0;
    private Toast toast;

    /**
     *  시간체크
     */
    int VideoCurrent;
    /**
     * Wall-clock milliseconds of the last user or buffering event; VideoCurrent above is a
     * playback position in milliseconds, not a time of day.
     */
    Long controllerShowTiem;

    /**
     * flag
     */
    boolean flagFristCheck;
    /**
     * True while the control overlay is showing; the handler auto-hides only while it is set.
     */
    boolean flagShow;
    /**
     * Set by QualityChange so the next onPrepared keeps the captured VideoCurrent instead of
     * seeking to RESUMETIME; onPrepared clears it again.
     */
    boolean flagQuality;
    /**
     * Loop condition of the seek-bar ticker; cleared on drag start, finish and destroy, and set
     * again by updateSeekBar.
     */
    Boolean isThreadPlay = true;
    /**
     * The current ticker; a running loop exits once this field no longer refers to its own thread.
     */
    Thread seekBarThread;

    String TAG = "PLAYERVIEW";

    /**
     * Subtitle
     */
    SubtitleProcess subtitleProcess;

    TextView subtitle;

    /**
     * Values from the launch JSON keyed by name; the code calls isEmpty() or equals() on them
     * directly, so it expects every key it reads to be present.
     */
    HashMap<String, String> playJsonData;

    /**
     * Layout Listener
     */
    View.OnClickListener iBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any button press restarts the five-second auto-hide window.
            controllerShowTiem = System.currentTimeMillis();
            Log.i(TAG,v.getId()+"");
            int nId = v.getId();
            if (nId == R.id.PLAYER_BTN_CLOSE) {
                PlayerFinish();

            }else if (nId == R.id.PLAYER_BTN_SUBTITLE){
                SubtitleChoice();

            }else if (nId == R.id.PLAYER_BTN_QUALITY){
                QualityChange();

            }else if (nId == R.id.PLAYER_BTN_PLAY){
                // Runs before the toggle, so the page is told the playing flag as it was before
                // the click.
                JindoCheck();
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }else{
                    videoPlayer.start();
                }
            }
        }
    };


    /**
     * SeekBar Listener
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            // Only drags by the user seek; the handler's own setProgress each tick must not loop
            // back into seekTo.
            if (fromUser){
                try {
                    controllerShowTiem = System.currentTimeMillis();
                    LiveChecker();
                    // A SEEKBARMOVE value of "N" disables seeking, so the thumb moves but playback
                    // stays put; any exception here, such as a null value for the key, is
                    // swallowed.
                    if(!playJsonData.get("SEEKBARMOVE").equals("N")) {
                        // Progress and max are both in milliseconds (max is the duration set in
                        // onPrepared), so the value passes straight to seekTo.
                        videoPlayer.seekTo(progress);
                    }
                } catch (Exception e) { }
            }
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {
            Log.i("VOD","SEEK TOUCH Start");
            JindoCheck();
            videoPlayer.pause();
            // Stops the ticker so its once-a-second setProgress does not fight the user's thumb.
            isThreadPlay = false;

        }

        @Override public void onStopTrackingTouch(SeekBar seekBar) {
            Log.i("VOD","SEEK TOUCH Stop");
            videoPlayer.requestFocus();
            videoPlayer.start();
            // Runs after start, so the page is told the new position with a playing state.
            JindoCheck();
            // Starts a fresh ticker to replace the one stopped when the drag began.
            updateSeekBar();
        }
    };


    /**
     * Handler
     */
    Handler handler = new Handler(){
        // Runs on the looper of the thread that built the activity, which lets the ticker thread
        // drive view updates through empty messages.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 비디오 재생상태 업데이트하면서 현재 시간 출력
            seekber.setProgress(videoPlayer.getCurrentPosition());
            // Refreshes the time text each tick; for live streams it also swaps in the LIVE badge.
            LiveChecker();
                if(videoPlayer.isPlaying())
                    btnPlay.setImageResource(R.drawable.bt_pause);
                else
                    btnPlay.setImageResource(R.drawable.bt_play);
            try {
                // Example: controls shown at t=10000 with no touch since; the first tick after
                // t=15000 calls the toggle, which hides them.
                if (flagShow &&
                        System.currentTimeMillis() > controllerShowTiem + 5000){
                    PlayerControlView();
                }
            }catch (Exception e){
                Log.i(TAG,e.toString());
            }
        }
    };


    /**
     * onCreate() ( Start )
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_web_view);
        Log.i("START","PLAYER");

        /**
         * Progress Bar
         */
        starter();
        // showProgress comes from BaseActivity; the buffering-end case in Video() calls the
        // matching hideProgress.
        showProgress();

    }


    /**
     * Screen Orientation Change
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 세로 전체 화면 해제 (상태표시줄)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            TextTitle.setText("");
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 가로 전체 화면 (상태표시줄)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    , WindowManager.LayoutParams.FLAG_FULLSCREEN);
            TextTitle.setText(playJsonData.get("TITLE"));
        }
        // Resizes the video to the new display size in either orientation.
        viewRotation();
    }


    /**
     * onDestroy() : 시간변경, 자막 Thread 중지
     */
    @Override
    protected void onDestroy() {
        isThreadPlay = false;
        if (subtitleProcess != null)
            subtitleProcess.threadKill();
        super.onDestroy();
    }

    /**
     * onBackPressed()
     */
    @Override
    public void onBackPressed() {
        BackPressed();
        Log.i(TAG, "==================================== onBackPressed");
    }

    public void BackPressed(){
        // Two presses within 2000 ms finish the player: a press at t=0 shows the guide, a second
        // at t=1500 finishes, and one at t=2500 counts as a new first press.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
        }
        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            PlayerFinish();
            // toast is set here because the first call always takes the branch above, since
            // backKeyPressedTime starts at 0, and that branch runs showGuide.
            toast.cancel();
        }
    }

    private void showGuide() {
        toast = Toast.makeText(this,
                "'뒤로'버튼을 한번 더 누르시면 플레이어가 종료됩니다.", Toast.LENGTH_SHORT);
        toast.show();
    }


    /***************************************
     *
     *
     * 함수선언
     *
     *
     ***************************************/

    /**
     * 시작
     */
    void starter(){

        //Get JsonData
        playJsonData = jsonParser.parser(getIntent().getStringExtra("GETJSONURL"));

        // Must run before SubTitleCreate and PlayerControlView, which use FrameVideoView and
        // PlayerControl found here.
        viewSetting();

        // Playback always starts on the high-quality URL; QualityChange can switch to
        // STREAMINGURLLOW later.
        Video(playJsonData.get("STREAMINGURLHIGH"));
        Web(playJsonData.get("SUBWEBURL"));

        if (!playJsonData.get("LIVE").isEmpty()) {

            controllerShowTiem = System.currentTimeMillis();

        }

        // Must follow Video(), since it copies videoPlayer's layout params.
        SubTitleCreate();

        // Controls start hidden; the first onPrepared shows them.
        PlayerControlView("HIDE");

    }

    /**
     * 뷰설정
     */
    void viewSetting() {

        FrameVideoView = findViewById(R.id.PLAYER_VIDEO_FRAMEVIEW);
        PlayerControl = findViewById(R.id.PLAYER_VIEW_CONTROL);

        TextTitle = findViewById(R.id.PLAYER_TEXT_TITLE);
        TextTime = findViewById(R.id.PLAYER_TEXT_TIME);

        seekber = findViewById(R.id.seekBar);
        seekber.setOnSeekBarChangeListener(mSeekBarChangeListener);

        ImageButton btnQuality = findViewById(R.id.PLAYER_BTN_QUALITY);
        btnQuality.setOnClickListener(iBtnClickListener);

        btnSubTitle = findViewById(R.id.PLAYER_BTN_SUBTITLE);
        btnSubTitle.setOnClickListener(iBtnClickListener);

        ImageButton btnClose = findViewById(R.id.PLAYER_BTN_CLOSE);
        btnClose.setOnClickListener(iBtnClickListener);

        btnPlay = findViewById(R.id.PLAYER_BTN_PLAY);
        btnPlay.setOnClickListener(iBtnClickListener);

    }

    /**
     * 회전시 화면 사이즈 설정
     */
    void viewRotation(){

        // Sizes the video to the full display in pixels, read after the rotation, so it fills the
        // screen in both orientations.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        Display display;
        DisplayMetrics metrics = new DisplayMetrics();
        display = ((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        params.width = screenWidth;
        params.height = screenHeight;

        videoPlayer.setLayoutParams(params);

    }

    /**
     * 미디어플레이어
     */
    void Video(String url) {

        // Called once from starter; the listeners set here also serve the reloads that
        // QualityChange triggers through setVideoURI.
        videoPlayer = findViewById(R.id.PLAYER_VIDEOPLAYER);
        videoPlayer.setVideoURI(Uri.parse(url));
        videoPlayer.requestFocus();

        /**
         * 재생준비 완료
         */
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i(TAG,"재생준비완료");
                // Runs only on the first prepare: start script and subtitle worker, playback,
                // controls, then the ticker.
                if (!flagFristCheck){
                    StartCheck();
                    play("PLAY");
                    PlayerControlView("SHOW");
                    updateSeekBar();
                    flagFristCheck = true;
                }
                // After a quality switch it keeps the position captured in QualityChange;
                // otherwise it resumes from RESUMETIME seconds, so "90" becomes 90000 ms.
                if (flagQuality){
                    flagQuality = false;
                }else {
                    VideoCurrent = Integer.parseInt(playJsonData.get("RESUMETIME")) *1000 ;
                }
                videoPlayer.seekTo(VideoCurrent);
                // Max is the duration in milliseconds, matching getCurrentPosition in the handler.
                seekber.setMax(videoPlayer.getDuration());
            }
        });

        /**
         * 재생완료
         */
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG,"재생완료");
                EndCheck();
            }
        });

        videoPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what){
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Log.i(TAG,"MEDIA_INFO_BUFFERING_START");
                        // Resetting the timer during a stall delays the auto-hide while buffering
                        // goes on.
                        controllerShowTiem = System.currentTimeMillis();
                        showProgress();
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Log.i(TAG,"MEDIA_INFO_BUFFERING_END");
                        controllerShowTiem = System.currentTimeMillis();
                        // Reports the position to the page once playback can go on.
                        JindoCheck();
                        hideProgress();
                        break;
                }
                // Reports the info as not handled.
                return false;
            }
        });

    }

    /**
     * 웹
     * @param url
     */
    void Web(String url) {
        webView = findViewById(R.id.PLAYER_WEBVIEW);
        webView.setWebViewClient(new BaseWebClient());
        // webChromeClient is not declared in this class, so it is a field inherited from
        // BaseActivity.
        webChromeClient = new BaseWebChromeClient(this, this);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);
    }

    /**
     * 채팅
     */
    void Chatting(String Channel) {
        Log.i("LIVE", Channel);
    }

    /**
     * 자막표시GUI 형성
     */
    void SubTitleCreate() {
        // Overlays a text view on the video frame with the video's layout params; it stays
        // invisible until a subtitle language is chosen.
        subtitle = new TextView(this);
        subtitle.setLayoutParams(videoPlayer.getLayoutParams());
        subtitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        subtitle.setTextColor(Color.WHITE);
        // Bottom padding is 20 while the controls are hidden and 120 while they show, keeping the
        // text clear of the control bar.
        subtitle.setPadding(0,0,0,20);
        subtitle.setShadowLayer(6,3,3,Color.BLACK);
        subtitle.setTextSize(20);
        FrameVideoView.addView(subtitle);
        subtitle.setVisibility(View.INVISIBLE);
    }

    /************************************
     *
     *  제어용함수
     *
     *
     ************************************/

    /**
     * Player Control ( 터치시 )
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches not consumed by a child view reach here; each press toggles the controls.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            PlayerControlView();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Toggle used by touches and by the handler's auto-hide; hiding uses INVISIBLE, unlike the
     * GONE of the string form.
     */
    public void PlayerControlView() {
        controllerShowTiem = System.currentTimeMillis();
        if (!flagShow) {
            PlayerControl.setVisibility(View.VISIBLE);
            subtitle.setPadding(0,0,0,120);
        } else {
            PlayerControl.setVisibility(View.INVISIBLE);
            subtitle.setPadding(0,0,0,20);
        }
        subtitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        flagShow = !flagShow;
    }

    /**
     * Any value other than "SHOW" hides the controls.
     */
    public void PlayerControlView(String control) {
        controllerShowTiem = System.currentTimeMillis();
        if (control.equals("SHOW")){
            PlayerControl.setVisibility(View.VISIBLE);
            subtitle.setPadding(0,0,0,120);
            flagShow = true;
        }else {
            PlayerControl.setVisibility(View.GONE);
            subtitle.setPadding(0,0,0,20);
            flagShow = false;
        }
        subtitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /************************************
     *
     *
     * 각종 체크 & 스크립트 Call & 자막 플레이어콘트롤
     *
     *
     ************************************/
    /**
     * Script 호출부
     */
    void StartCheck() {
        Log.i(TAG,"StartCheck");
        Log.i(TAG,playJsonData.get("STARTSCRIPT"));
        // An empty STARTSCRIPT means no script is run.
        if(!playJsonData.get("STARTSCRIPT").isEmpty()){
            ScriptCall(playJsonData.get("STARTSCRIPT"));
        }
        // Created on the first prepare, so subtitleProcess stays null until playback has been
        // prepared once.
        subtitleProcess = new SubtitleProcess(videoPlayer,subtitle,playJsonData);
        subtitleProcess.START();
    }

    void EndCheck() {
        Log.i(TAG,"EndCheck");
        Log.i(TAG,playJsonData.get("ENDSCRIPT"));
        if(!playJsonData.get("ENDSCRIPT").isEmpty()){
            ScriptCall(playJsonData.get("ENDSCRIPT"));
        }
    }

    void JindoCheck() {
        Log.i(TAG,"JindoCall");
        Log.i(TAG,playJsonData.get("JINDOSCRIPT"));
        if(!playJsonData.get("JINDOSCRIPT").isEmpty()){
            // Example: JINDOSCRIPT "f" at 65400 ms of a 300000 ms stream while playing sends
            // f(65,300000,true), with the position in whole seconds and the duration in
            // milliseconds.
            ScriptCall(playJsonData.get("JINDOSCRIPT")
                    +"("+videoPlayer.getCurrentPosition()/1000
                    +","+videoPlayer.getDuration()
                    +","+videoPlayer.isPlaying()+")");
        }
    }

    void CloseCheck() {
        Log.i(TAG,"CloseCall");
        // Every Exception is caught, so a missing key or player error here still lets PlayerFinish
        // go on to finish.
        try {
            Log.i(TAG,playJsonData.get("CLOSESCRIPT"));
            if(!playJsonData.get("CLOSESCRIPT").isEmpty()){
                ScriptCall(playJsonData.get("CLOSESCRIPT")
                        +"("+videoPlayer.getCurrentPosition()/1000
                        +","+videoPlayer.getDuration()
                        +","+videoPlayer.isPlaying()+")");
            }
        } catch (Exception e) {}
    }

    /**
     * Script 호출
     */
    void ScriptCall(String script ) {
        Log.i(TAG,"ScriptCall : "+script);
        // Runs the call inside the page loaded by Web(), by loading it as a javascript: URL.
        webView.loadUrl("javascript:" +script + ";");
    }

    /**
     * 화질변경
     */
    void QualityChange(){
        Log.i(TAG,"QualityChange");
        Log.i(TAG,""+videoPlayer.getCurrentPosition()/1000);
        // Keeps the position in milliseconds for onPrepared to restore after the new stream loads.
        VideoCurrent = videoPlayer.getCurrentPosition();
        videoPlayer.pause();
        CharSequence[] quality = {"고화질","저화질"};
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerWebViewActivity.this);
        builder.setTitle("화질 선택");
        // No item is preselected; dismissing the dialog without a choice leaves playback paused.
        builder.setSingleChoiceItems(quality, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton){
                    case 0:
                        videoPlayer.setVideoURI(Uri.parse(playJsonData.get("STREAMINGURLHIGH")));
                        break;
                    case 1:
                        videoPlayer.setVideoURI(Uri.parse(playJsonData.get("STREAMINGURLLOW")));
                        break;
                }
                Log.i("SEEK TIME",""+VideoCurrent);
                // Set here so the onPrepared that follows the new URI skips the RESUMETIME seek.
                flagQuality = true;
                videoPlayer.seekTo(VideoCurrent);
                videoPlayer.start();
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 자막선택
     */
    void SubtitleChoice() {
        Log.i(TAG,"Subtitle");
        // Encodes the available tracks as a two-digit flag: 1 for Korean and 10 for English, so 11
        // means both.
        int languages = 0;
        if (!playJsonData.get("SUBTITLEKOR").isEmpty()) languages=1;
        if (!playJsonData.get("SUBTITLEENG").isEmpty()) languages+=10;
        CharSequence[] subTitle = new CharSequence[0];
        switch (languages){
            case 0: subTitle = new CharSequence[]{"없음"};
                // With no subtitles the button is hidden, while this dialog still opens with only
                // the none option.
                btnSubTitle.setVisibility(View.GONE);
                break;
            case 1: subTitle = new CharSequence[]{"없음", "한글"};
                break;
            case 10: subTitle = new CharSequence[]{"없음", "영어"};
                break;
            case 11: subTitle = new CharSequence[]{"없음", "한글", "영어"};
                break;
        }

        // With English alone it sits at list index 1, so engOnly shifts that choice to case 2.
        final boolean engOnly = languages == 10;
        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerWebViewActivity.this);
        builder.setTitle("자막 선택");
        builder.setSingleChoiceItems(subTitle, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Example: languages 10 and index 1 give case 2 (ENG); languages 11 and
                        // index 1 give case 1 (KOR).
                        switch (engOnly && whichButton == 1 ? 2 : whichButton){
                            case 0:
                                subtitle.setVisibility(View.INVISIBLE);
                                subtitleProcess.CODE = "NON";
                                break;
                            case 1:
                                subtitle.setVisibility(View.VISIBLE);
                                subtitleProcess.CODE = "KOR";
                                break;
                            case 2:
                                subtitle.setVisibility(View.VISIBLE);
                                subtitleProcess.CODE = "ENG" ;
                                break;
                        }
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 공유
     */
    void Share(String shareText){
        Log.i(TAG,"Share");
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(sendIntent, "Share with:"));
    }

    /**
     * Play / Pause
     */
    void play(String divition) {
        // Reports the state before start or pause takes effect.
        JindoCheck();
        if (divition.equals("PLAY")) {
            videoPlayer.start();
        }else {
            videoPlayer.pause();
        }
    }

    /**
     * Finish
     */
    void PlayerFinish() {
        // The pause reports progress with a playing flag first, then CloseCheck reports the paused
        // state before both threads stop.
        play("PAUSE");
        CloseCheck();
        if (subtitleProcess != null)
            subtitleProcess.threadKill();
        isThreadPlay = false;
        finish();
    }


    /***************************************
     *
     *
     *
     *  LIVE 체크
     *
     *
     *
     ***************************************/
    void LiveChecker() {
        // Each tick writes the current and total time on two lines; for live streams the block
        // below overwrites it with the badge.
        TextTime.setText(SetTextTime(videoPlayer.getCurrentPosition())+"\r\n"+SetTextTime(videoPlayer.getDuration()));

        LinearLayout timeView = findViewById(R.id.TimeView);

        // A non-empty LIVE value hides the seek bar and centres a red-dot LIVE label over the
        // whole time area.
        if (!playJsonData.get("LIVE").isEmpty()) {
            seekber.setVisibility(View.GONE);

            timeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            TextTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            setTextViewColorPartial(TextTime, "● LIVE", "●", Color.RED);
            TextTime.setTextSize(14);
            TextTime.setGravity(Gravity.CENTER);

        }
    }

    /**
     * Colours the first occurrence of subText; subText must appear in fullText, since indexOf
     * returns -1 otherwise.
     */
    public void setTextViewColorPartial(TextView view, String fullText, String subText, int color) {
        view.setText(fullText, TextView.BufferType.SPANNABLE);
        Spannable str = (Spannable) view.getText();
        int i = fullText.indexOf(subText);
        str.setSpan(new ForegroundColorSpan(color), i, i + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 시간변경 Thread
     */
    private void updateSeekBar() {
        // Set before starting, so the new loop runs even after a drag or finish had cleared the
        // flag.
        isThreadPlay = true;
        (seekBarThread = new Thread(new Runnable(){
            @Override
            public void run() {
                while (isThreadPlay && seekBarThread == Thread.currentThread()) { // 새 Thread가 시작되면 이전 Thread는 끝난다
                    try {
                        // Sleeps after each send, so the handler fires about once a second.
                        handler.sendEmptyMessage(0);
                        Thread.sleep(1000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        })).start();

    }

    /**
     * Example: 3725000 ms gives 3725 s, that is 1 hour, 2 minutes and 5 seconds, formatted
     * 01:02:05; hours are not capped, so 100 hours shows as 100.
     */
    private String SetTextTime(int time) {
        int iseconds = time / 1000;
        int ihours = iseconds / 3600;
        int iminutes = (iseconds % 3600) / 60;
        int iseconds2 = iseconds % 60;

        String hours = ihours < 10 ? "0" + Integer.toString(ihours) : Integer.toString(ihours);
        String minutes = iminutes < 10 ? "0" + Integer.toString(iminutes) : Integer.toString(iminutes);
        String seconds = iseconds2 < 10 ? "0" + Integer.toString(iseconds2) : Integer.toString(iseconds2);
        return hours +":"+ minutes +":"+ seconds;
    }




}
