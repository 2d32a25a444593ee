/*
 * Tests the lecture-piece player under Robolectric against the stub server. Each test starts
 * SLPlayerActivity with a GETJSONURL extra and waits for its WebView. It then plays by hand the
 * two events the player waits on, the page's onPageFinished and the VideoView's onPrepared. The
 * JsLog shadow records every URL given to a WebView's two-argument loadUrl, so js() can return the
 * javascript: calls made since it was last asked; progress and close scripts are checked that way.
 * Time moves with the paused main looper through idle(), while the player's own threads run for
 * real until tearDown stops them. Query parameters appended to the JSON URL make the stub serve a
 * variant of the lecture.
 */
package com.jalrelix.skacademy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalrelix.skacademy.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.SchoolPart;
import stubserver.SlpPart;
import stubserver.StubServer;

import static com.jalrelix.skacademy.AppStartTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SLPlayerActivity, the lecture-piece player a page opens with skma://_eduviewNew (issue 6). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SLPlayerActivityTest.JsLog.class)
public class SLPlayerActivityTest {

    /** Keeps every URL a WebView loads, the javascript: calls included (ShadowWebView keeps only the last). */
    @Implements(WebView.class)
    public static class JsLog extends ShadowWebView {
        /**
         * Static, so it is shared by every WebView and every test. start() and js() clear it.
         */
        static final List<String> urls = new ArrayList<>();

        /**
         * Only calls made through this two-argument loadUrl are recorded.
         */
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            urls.add(url);
            // The super call keeps ShadowWebView's last URL and headers, which the tests also read
            // through shadowOf(page).
            super.loadUrl(url, headers);
        }
    }

    /** A lecture of the catalogue without subtitles and started afresh (SEEKBARMOVE Y, CHECKTIME 30). */
    static final String AFRESH = SlpPart.JSON + "102";
    StubServer server;
    ActivityController<SLPlayerActivity> controller;
    /**
     * Set by start() or startHeld(). It stays null in a test that never starts a player, which
     * tearDown checks.
     */
    SLPlayerActivity player;
    VideoView video;
    WebView page;

    @Before
    public void setUp() throws Exception {
        // The server's request log is read by the first test.
        server = StubServer.start();
        Field f = Preferences.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Clearing the singleton, then setting the login fields on the new instance, gives the
        // player's requests and page headers this member without saving anything.
        f.set(null, null);
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.idx = "1001";
        prefs.uid = "student01";
        prefs.loginKey = "key-1";
    }

    /** Stops the player's 1 s updater and subtitle threads, which the player stops only when destroyed (most tests
     *  leave it open), and waits for their end: a thread left would post into the next tests' looper. */
    @After
    public void tearDown() throws InterruptedException {
        if (player == null) return;
        // isThreadPlay false ends the updater's loop, and smiTFlag, set by reflection, ends the
        // subtitle thread's.
        player.isThreadPlay = false;
        if (player.subtitleProcess != null) ReflectionHelpers.setField(player.subtitleProcess, "smiTFlag", false);
        // Identifies the player's threads by their stacks: a frame in a nested or anonymous class
        // of SLPlayerActivity or SubtitleProcess, matched by the \$ after the name. Each such
        // thread is joined for at most 10 s.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t != Thread.currentThread() && Arrays.toString(t.getStackTrace()).matches(".*(SLPlayerActivity|SubtitleProcess)\\$.*")) t.join(10000);
    }

    /** Starts the player as ApiBridge.eduViewNew's intent does and waits for its JSON and page. */
    void start(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume, so the JSON call is underway when it returns.
        controller = Robolectric.buildActivity(SLPlayerActivity.class, intent).setup();
        player = controller.get();
        FrameLayout web = player.findViewById(R.id.PLAYER_WEBVIEW);
        // A child appearing in the PLAYER_WEBVIEW frame marks the page's WebView as added.
        waitFor(() -> web.getChildCount() > 0);
        page = AppStartTest.web(web.getChildAt(0));
        video = player.findViewById(R.id.PLAYER_VIDEOPLAYER);
        // Dropping what was loaded so far leaves js() with only the calls made after start.
        JsLog.urls.clear();
    }

    void start(String jsonUrl) throws InterruptedException {
        start(new Intent(RuntimeEnvironment.getApplication(), SLPlayerActivity.class).putExtra("GETJSONURL", jsonUrl));
    }

    /** The page has loaded (its WebViewClient's callback), as the WebView reports it. */
    void pageLoaded() {
        // Robolectric loads no pages, so the client's onPageFinished is called directly with the
        // last loaded URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    /** The 60 s stream is prepared, as the VideoView reports it (also after a new stream or a new surface). */
    MediaPlayer prepared() throws Exception {
        // The shadow VideoView reports a 60 000 ms duration. The media info registers the "stream"
        // source with that length and no preparation delay, so prepare() succeeds at once.
        shadowOf(video).setDuration(60000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("stream"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource("stream");
        mp.prepare();
        // Hands the prepared player to the VideoView's listener, as the VideoView would. Calling
        // this again plays a new stream or a new surface.
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        return mp;
    }

    /** The page asks the app: a link to skma://... as the WebView hands it to its client. */
    boolean pageCalls(String url) {
        // Returns true when the player's client handles the URL itself.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /** The javascript: calls since the last call of js(). */
    static List<String> js() {
        List<String> out = new ArrayList<>();
        // Keeps only javascript: URLs, in order. Every other load is dropped, and the log is
        // emptied either way.
        for (String u : JsLog.urls) if (u.startsWith("javascript:")) out.add(u);
        JsLog.urls.clear();
        return out;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        player.findViewById(id).performClick();
        // Runs the tasks posted by the click without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog(String title) throws InterruptedException {
        AlertDialog d = AppStartTest.dialog();
        // The dialog's title tells which of the player's dialogs is showing.
        assertEquals(title, shadowOf(d).getTitle().toString());
        return d;
    }

    /**
     * A POST to slplayer.asp fetches the lecture. The title, the 480p stream and the page follow
     * from its JSON, and the page's load carries the login headers and osType. The controls stay
     * GONE before the video is prepared, and the subtitle button stays GONE for a lecture without
     * subtitles.
     */
    @Test
    public void startPostsForTheJsonThenShowsTitleVideoAndPageWithLoginHeaders() throws Exception {
        server.log.clear();
        start(AFRESH); // the intent of ApiBridge.eduViewNew (BridgeTest: a page's skma://_eduviewNew makes it)
        assertTrue(server.log.contains("POST " + SchoolPart.HOST + " /skma/Mobile/_app/slplayer.asp"));
        assertEquals("2강 학습 방법", ((TextView) player.findViewById(R.id.PLAYER_TEXT_TITLE)).getText().toString());
        assertEquals("http://" + SchoolPart.HOST + "/vod/102/480p.mp4", shadowOf(video).getVideoURIString());
        assertEquals(SchoolPart.BASE + "/lecture.asp", shadowOf(page).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        assertEquals("1001", headers.get("idx"));
        assertEquals("student01", headers.get("uid"));
        assertEquals("key-1", headers.get("loginKey"));
        assertEquals("ANDROID", headers.get("osType"));
        assertEquals(View.GONE, player.findViewById(R.id.PLAYER_VIEW_CONTROL).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.PLAYER_BTN_SUBTITLE).getVisibility()); // no subtitles
    }

    @Test
    public void errorAnswerOrFailedCallShowsItsPopupAndEnds() throws Exception {
        // JSON 9 yields an error answer, shown with the message 오류가 발생했습니다. The missing asp page
        // fails the call, giving a message that starts with velsavik_popup_msg_error_server. Both
        // players finish.
        for (String url : new String[] {SlpPart.JSON + "9", SchoolPart.BASE + "/_app/none.asp"}) {
            SLPlayerActivity p = Robolectric.buildActivity(SLPlayerActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SLPlayerActivity.class).putExtra("GETJSONURL", url)).setup().get();
            String message = AppStartTest.answer(AlertDialog.BUTTON_POSITIVE);
            assertTrue(message, url.endsWith("9") ? message.equals("오류가 발생했습니다.")
                    : message.startsWith(p.getString(com.velsavik.R.string.velsavik_popup_msg_error_server)));
            assertTrue(p.isFinishing());
            // Reset so that the next round answers its own dialog rather than this one.
            ShadowAlertDialog.reset();
        }
    }

    /**
     * eduJindo's arguments, as the asserts show, are a first value from the lecture, the position
     * in whole seconds, the duration in seconds, and whether the video plays. A seek to 12000 ms
     * therefore reads 12, and the 60 000 ms stream reads 60.
     */
    @Test
    public void onceThePageAndTheVideoAreReadyStartScriptThenProgressEveryCheckTime() throws Exception {
        start(AFRESH);
        pageLoaded();
        idle(1000);
        // The page alone starts nothing: a second passes with no script call.
        assertTrue(js().isEmpty()); // the video is not ready yet
        prepared();
        assertEquals(List.of("javascript:eduJindo(0, 0,60,true);"), js()); // play("PLAY") on the first prepare
        idle(500);
        // Half a second after both are ready, eduStart runs and then another progress call.
        assertEquals(List.of("javascript:eduStart();", "javascript:eduJindo(0, 0,60,true);"), js());
        video.seekTo(12000);
        // The periodic call is timed from eduStart: nothing 29.5 s after it, one call 30.5 s after
        // it, and exactly one more in the next 30 s.
        idle(29000);
        assertTrue(js().isEmpty());
        idle(1000);
        assertEquals(List.of("javascript:eduJindo(0, 12,60,true);"), js()); // CHECKTIME 30
        idle(30000);
        assertEquals(1, js().size());
    }

    @Test
    public void closeEndsTheProgressCallsWhicheverOfPageAndVideoIsReadyFirst() throws Exception {
        // Runs once with the page ready first and once with the video ready first. tearDown()
        // stops the previous round's threads before a new player starts.
        for (boolean videoFirst : new boolean[] {false, true}) {
            tearDown();
            start(AFRESH);
            if (videoFirst) prepared();
            pageLoaded();
            if (!videoFirst) prepared();
            idle(500);
            js();
            player.onBackPressed();
            // Back sends a last progress call with playing false, then eduClose with the same
            // values.
            assertEquals(List.of("javascript:eduJindo(0, 0,60,false);", "javascript:eduClose(0, 0,60,false);"), js());
            // 90 s covers three CHECKTIME periods. No progress call comes although the player
            // stays open.
            idle(90000); // CHECKTIME 30, while the page has not yet closed the player
            assertEquals(List.of(), js());
        }
    }

    @Test
    public void playPauseAndSeekWithProgressCalls() throws Exception {
        start(AFRESH);
        prepared();
        js();
        // Each press toggles playback and sends a progress call with the new playing state.
        click(R.id.PLAYER_BTN_PLAY);
        assertFalse(video.isPlaying());
        click(R.id.PLAYER_BTN_PLAY);
        assertTrue(video.isPlaying());
        assertEquals(List.of("javascript:eduJindo(0, 0,60,false);", "javascript:eduJindo(0, 0,60,true);"), js());

        SeekBar bar = player.findViewById(R.id.seekBar);
        assertEquals(60000, bar.getMax());
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // Starting a drag pauses the video and sends playing false. With SEEKBARMOVE Y the drag
        // may go anywhere, and releasing it resumes at 30 000 ms, which is reported as 30.
        seek.onStartTrackingTouch(bar);
        assertFalse(video.isPlaying());
        seek.onProgressChanged(bar, 30000, true); // SEEKBARMOVE Y
        seek.onStopTrackingTouch(bar);
        assertTrue(video.isPlaying());
        assertEquals(30000, video.getCurrentPosition());
        assertEquals(List.of("javascript:eduJindo(0, 0,60,false);", "javascript:eduJindo(0, 30,60,true);"), js());
    }

    @Test
    public void lectureWithSubtitlesResumesShowsItsWatchedLimitAndSubtitlesInTheChosenLanguage() throws Exception {
        // Lecture 101 resumes at 5 s, allows seeking only up to 20 s, and offers Korean and
        // English subtitles.
        start(SlpPart.JSON + "101");
        prepared(); // before the page this time
        // With the video prepared before the page, eduStart waits for the page.
        assertTrue(js().stream().noneMatch(u -> u.contains("eduStart")));
        pageLoaded();
        idle(500);
        assertEquals(List.of("javascript:eduStart();", "javascript:eduJindo(1700000000, 5,60,true);"), js());
        assertEquals(5000, video.getCurrentPosition()); // RESUMETIME 5

        SeekBar bar = player.findViewById(R.id.seekBar);
        assertEquals(20000, bar.getSecondaryProgress()); // MAX_SEEK_POS 20, SEEKBARMOVE N
        // Seeks past MAX_SEEK_POS are clamped: 15000 stays 15000, while 40000 becomes 20000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 15000, true);
        assertEquals(15000, video.getCurrentPosition()); // within the watched part
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40000, true);
        assertEquals(20000, video.getCurrentPosition()); // no further

        click(R.id.PLAYER_BTN_SUBTITLE);
        AlertDialog d = dialog("자막 선택");
        assertArrayEquals(new CharSequence[] {"없음", "한글", "영어"}, shadowOf(d).getItems());
        // Item 1 is 한글. The subtitle thread updates the text on its own time, hence waitFor rather
        // than an assertion.
        shadowOf(d).clickOnItem(1);
        TextView subtitle = player.subtitle;
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        video.seekTo(3500);
        waitFor(() -> "두번째 줄".equals(subtitle.getText().toString()));
        click(R.id.PLAYER_BTN_SUBTITLE);
        shadowOf(dialog("자막 선택")).clickOnItem(2);
        waitFor(() -> "Second line".equals(subtitle.getText().toString()));
        click(R.id.PLAYER_BTN_SUBTITLE);
        shadowOf(dialog("자막 선택")).clickOnItem(0);
        // Item 0, 없음, hides the subtitle view without removing it.
        assertEquals(View.INVISIBLE, subtitle.getVisibility());
    }

    @Test
    public void englishOnlySubtitlesOfferNoneAndEnglish() throws Exception {
        // An empty SUBTITLEKOR drops 한글, so English becomes item 1 of a two-item list.
        start(SlpPart.JSON + "101&SUBTITLEKOR=");
        prepared();
        click(R.id.PLAYER_BTN_SUBTITLE);
        AlertDialog d = dialog("자막 선택");
        assertArrayEquals(new CharSequence[] {"없음", "영어"}, shadowOf(d).getItems());
        shadowOf(d).clickOnItem(1);
        video.seekTo(1500);
        waitFor(() -> "First line".equals(player.subtitle.getText().toString()));
        click(R.id.PLAYER_BTN_SUBTITLE);
        // Reopening the dialog checks the current choice at its index in the shortened list.
        assertEquals(1, dialog("자막 선택").getListView().getCheckedItemPosition()); // 영어 checked
    }

    @Test
    public void qualityDialogSwitchesTheStreamAtThePositionAndKeepsTheSubtitleChoice() throws Exception {
        // SEEKBARMOVE=Y lets seeks go anywhere, so the later seeks to 12 s and 30 s stand.
        start(SlpPart.JSON + "101&SEEKBARMOVE=Y");
        prepared();
        // Leaving and returning gives the VideoView a new surface, which prepares again.
        controller.pause(); // away at 5 s and back
        controller.resume();
        prepared();
        video.seekTo(3500);
        click(R.id.PLAYER_BTN_SUBTITLE);
        shadowOf(dialog("자막 선택")).clickOnItem(1);
        waitFor(() -> "두번째 줄".equals(player.subtitle.getText().toString()));

        video.seekTo(12000);
        click(R.id.PLAYER_BTN_QUALITY);
        AlertDialog d = dialog("화질 선택");
        assertArrayEquals(new CharSequence[] {"고화질", "저화질"}, shadowOf(d).getItems());
        // Item 1, 저화질, switches to the 360p stream. After its prepare, the position is back at
        // 12000 and playing goes on.
        shadowOf(d).clickOnItem(1);
        assertEquals("http://" + SchoolPart.HOST + "/vod/101/360p.mp4", shadowOf(video).getVideoURIString());
        prepared();
        assertEquals(12000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        video.seekTo(1500);
        // The earlier 한글 choice survives the switch: a seek to 1.5 s shows the first Korean line.
        waitFor(() -> "첫번째 줄".equals(player.subtitle.getText().toString()));

        // Pausing and resuming without a new prepare must not make the next switch restore the
        // position saved at the pause. The switch uses the position of 30 s.
        controller.pause(); // a window over the player: the surface stays, so no new prepare
        controller.resume();
        video.seekTo(30000);
        click(R.id.PLAYER_BTN_QUALITY);
        shadowOf(dialog("화질 선택")).clickOnItem(0);
        prepared();
        assertEquals(30000, video.getCurrentPosition()); // not the position it was paused at
    }

    @Test
    public void touchShowsAndHidesTheControlsWhichHideThemselvesAfterFiveSeconds() throws Exception {
        // Controls appear once the video is prepared, and a touch toggles them. The subtitle
        // padding follows the controls: 120 with them shown, 20 with them hidden.
        start(AFRESH);
        prepared();
        View controls = player.findViewById(R.id.PLAYER_VIEW_CONTROL);
        assertEquals(View.VISIBLE, controls.getVisibility()); // shown once the video is ready
        assertEquals(120, player.subtitle.getPaddingBottom()); // subtitles above the controls
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        player.onTouchEvent(down);
        assertEquals(View.INVISIBLE, controls.getVisibility());
        assertEquals(20, player.subtitle.getPaddingBottom());
        player.onTouchEvent(down);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Moving the recorded time of the last touch back 6 s puts it past five seconds. The 1 s
        // updater, running on its own thread, then hides the controls.
        player.controllerShowTiem -= 6000; // the last touch 6 s ago (the player reads the wall clock)
        waitFor(() -> controls.getVisibility() == View.INVISIBLE); // the 1 s updater hides them
    }

    @Test
    public void seekDragsLeaveOneUpdaterAndTheClosedPlayerEndsItsThreads() throws Exception {
        // Three drag start and stop pairs still leave exactly one updater thread. Destroying the
        // player ends the updater and the subtitle thread.
        start(SlpPart.JSON + "101");
        prepared();
        // The subtitle thread is read by reflection, and waiting until it is alive makes the final
        // count of zero meaningful.
        waitFor(() -> ((Thread) ReflectionHelpers.getField(player.subtitleProcess, "smiThread")).isAlive());
        SeekBar bar = player.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        for (int i = 0; i < 3; i++) {
            seek.onStartTrackingTouch(bar);
            seek.onStopTrackingTouch(bar);
        }
        waitFor(() -> threads("SLPlayerActivity") == 1);
        controller.pause().stop().destroy(); // e.g. the page's own close (skma://_educlo)
        waitFor(() -> threads("SLPlayerActivity|SubtitleProcess") == 0);
    }

    /**
     * Counts live threads, other than the caller, with a frame in a nested class of any name in
     * the given alternation.
     */
    static long threads(String classes) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t != Thread.currentThread())
                .filter(t -> Arrays.toString(t.getStackTrace()).matches(".*(" + classes + ")\\$.*")).count();
    }

    @Test
    public void liveLectureShowsLiveAndClosesAtOnce() throws Exception {
        start(SlpPart.JSON + "101&LIVE=Y&STREAMINGURLHIGH="
                + URLEncoder.encode("http://" + SchoolPart.HOST + "/live/lecture2/playlist.m3u8", StandardCharsets.UTF_8));
        assertEquals("rtsp://" + SchoolPart.HOST + "/live/lecture2", shadowOf(video).getVideoURIString());
        pageLoaded();
        prepared();
        idle(500);
        TextView time = player.findViewById(R.id.PLAYER_TEXT_TIME);
        // Live shows ● LIVE in place of a time and hides the seek bar.
        waitFor(() -> "● LIVE".equals(time.getText().toString()));
        assertEquals(View.GONE, player.findViewById(R.id.seekBar).getVisibility());
        js();
        // The close button finishes a live lecture at once with 4082, without an eduClose call.
        click(R.id.PLAYER_BTN_CLOSE);
        assertTrue(player.isFinishing());
        assertEquals(4082, shadowOf(player).getResultCode());
        assertTrue(js().stream().noneMatch(u -> u.contains("eduClose")));
        controller.destroy();
        // 30 s covers three CHECKTIME 10 periods after destroy, and no progress call comes.
        idle(30000); // CHECKTIME 10: the progress calls end with the player
        assertEquals(List.of(), js());
    }

    @Test
    public void rotationFillsTheScreenInLandscapeAnd16to9InPortrait() throws Exception {
        start(AFRESH);
        prepared();
        // Qualifiers switch to landscape, and configurationChange delivers it. The same instance
        // comes back because the activity handles the change itself.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(player.getResources().getConfiguration()));
        assertSame(player, controller.get()); // configChanges: no restart
        DisplayMetrics dm = player.getResources().getDisplayMetrics();
        assertNotEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Landscape sets FLAG_FULLSCREEN and gives the video the full display height.
        assertEquals(dm.heightPixels, video.getLayoutParams().height);
        assertEquals("2강 학습 방법", ((TextView) player.findViewById(R.id.PLAYER_TEXT_TITLE)).getText().toString());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(player.getResources().getConfiguration()));
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Portrait clears the flag and sizes the video to 16:9 of the width. For example, a width
        // of 1080 gives 1080 / 800 * 450 = 607.5, rounded to 608.
        assertEquals(Math.round(dm.widthPixels / 800f * 450), video.getLayoutParams().height);
    }

    /** Starts the player while its JSON call waits; the call returned sends it. */
    Runnable startHeld() {
        // AsyncTask runnables are collected instead of run, so the player's JSON call waits in the
        // list.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        controller = Robolectric.buildActivity(SLPlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SLPlayerActivity.class).putExtra("GETJSONURL", AFRESH)).setup();
        player = controller.get();
        // Restores the default executor for later tasks. held.get(0) is the first task queued
        // during setup, the JSON call.
        ShadowPausedAsyncTask.reset();
        return held.get(0);
    }

    @Test
    public void rotationBeforeTheLectureHasArrivedThenItOpensInTheNewOrientation() throws Exception {
        // Rotates to landscape and back while the JSON is held, then runs the call on its own
        // thread. The lecture then lays out for portrait.
        Runnable jsonCall = startHeld();
        for (String turn : new String[] {"+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(turn);
            controller.configurationChange(new Configuration(player.getResources().getConfiguration()));
        }
        new Thread(jsonCall).start();
        TextView title = player.findViewById(R.id.PLAYER_TEXT_TITLE);
        waitFor(() -> "2강 학습 방법".equals(title.getText().toString()));
        DisplayMetrics dm = player.getResources().getDisplayMetrics();
        assertEquals(Math.round(dm.widthPixels / 800f * 450), player.videoPlayer.getLayoutParams().height);
    }

    @Test
    public void leavingPausesWithAProgressCallAndReturningCallsTheCommentList() throws Exception {
        // A video paused by the user stays paused across leaving and returning. A playing one
        // resumes once the new surface is prepared.
        start(AFRESH);
        prepared();
        video.seekTo(12000);
        click(R.id.PLAYER_BTN_PLAY); // paused by the user
        js();
        // Leaving sends one progress call at 12 s with playing false.
        controller.pause();
        assertEquals(List.of("javascript:eduJindo(0, 12,60,false);"), js());
        controller.resume();
        // Returning calls the page's FuncCommentList(1).
        assertEquals(List.of("javascript:FuncCommentList(1);"), js());
        // The seek to 0 plays the new surface's player starting from the beginning. Its prepare
        // brings back 12000.
        video.seekTo(0);
        MediaPlayer mp = prepared(); // the surface is new: the VideoView prepares its new player
        assertEquals(12000, video.getCurrentPosition());
        assertFalse(video.isPlaying() || mp.isPlaying()); // stays paused

        click(R.id.PLAYER_BTN_PLAY);
        controller.pause();
        assertFalse(video.isPlaying());
        controller.resume();
        prepared();
        assertTrue(video.isPlaying());
    }

    @Test
    public void closeSendsCloseScriptAndThePageEndsThePlayerSoTheCallerRefreshes() throws Exception {
        // A WebActivity's page sends _eduviewNew, and the intent it starts for a result opens the
        // player. The player's result, delivered back, makes that page run MHI_Refresh().
        WebActivity caller = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", SchoolPart.MENU_URL)).setup().get();
        WebView menu = AppStartTest.web(caller.getCurrentLayout());
        shadowOf(menu).getWebViewClient().shouldOverrideUrlLoading(menu, "skma://_eduviewNew#@#@url=" + AFRESH);
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        start(next.intent);
        prepared();
        video.seekTo(12000);
        js();
        // Back pauses the video and sends the last progress call and eduClose at 12 s. The player
        // stays open until the page answers.
        player.onBackPressed();
        assertFalse(video.isPlaying());
        assertEquals(List.of("javascript:eduJindo(0, 12,60,false);", "javascript:eduClose(0, 12,60,false);"), js());
        assertFalse(player.isFinishing()); // the page decides
        // The page's _educlo finishes the player with 4082.
        assertTrue(pageCalls("skma://_educlo#@#@refresh=Y"));
        assertTrue(player.isFinishing());
        assertEquals(4082, shadowOf(player).getResultCode());

        shadowOf(caller).receiveResult(next.intent, shadowOf(player).getResultCode(), null);
        assertEquals("javascript:MHI_Refresh();", shadowOf(menu).getLastLoadedUrl());
    }

    @Test
    public void backBeforeTheLectureHasArrivedEndsThePlayer() throws Exception {
        // The held JSON call is never run. Back before the lecture arrives finishes the player at
        // once.
        startHeld();
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void closeWithoutCloseScriptEndsThePlayerAtOnce() throws Exception {
        // An empty CLOSESCRIPT means no script to wait for, so back finishes the player with 4082
        // right away.
        start(AFRESH + "&CLOSESCRIPT=");
        prepared();
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(4082, shadowOf(player).getResultCode());
    }

    @Test
    public void pageAsksForThePositionAndSendsProgress() throws Exception {
        start(AFRESH);
        prepared();
        video.seekTo(12345);
        js();
        // _eduviewPos calls the named callback with the position in milliseconds. _edujindo sends
        // a progress call with whole seconds: 12345 ms reads 12.
        assertTrue(pageCalls("skma://_eduviewPos#@#@callback=onPosition"));
        assertEquals(List.of("javascript:onPosition(12345);"), js());
        assertTrue(pageCalls("skma://_edujindo"));
        assertEquals(List.of("javascript:eduJindo(0, 12,60,true);"), js());
    }

    @Test
    public void downloadAndFileInputOnThePageGetTheirResults() throws Exception {
        start(AFRESH);
        String file = SchoolPart.BASE + "/files/guide.pdf";
        // A download first asks for WRITE_EXTERNAL_STORAGE. Once granted, the result under request
        // code 205 queues one DownloadManager request for the file's URL.
        shadowOf(page).getDownloadListener().onDownloadStart(file, "Mozilla/5.0", "attachment; filename=\"guide.pdf\"", "application/pdf", 3);
        String[] asked = shadowOf(player).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        player.onRequestPermissionsResult(205, asked, WebFileTest.GRANTED);
        DownloadManager dm = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(file, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        List<Uri[]> given = new ArrayList<>();
        WebChromeClient.FileChooserParams pdf = new WebFileTest.Accept("application/pdf");
        // onShowFileChooser returns true and starts a chooser for a result. The picked URI comes
        // back to the page's callback as a one-element array.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, given::add, pdf));
        ShadowActivity.IntentForResult chooser = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/3");
        shadowOf(player).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, given.get(0));
    }
}
