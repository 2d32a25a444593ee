/*
 * Robolectric tests that drive the lecture player end to end. Each test opens MainActivity with a
 * GETJSONURL that points at the local stub server, then follows the started intent to
 * PlayerWebViewActivity. From there it fakes media-player callbacks, clicks and touches, and
 * checks the video, seekbar, subtitles and the javascript: calls sent to the lecture page. The
 * ScriptLog shadow, registered for the whole class, records every loadUrl so a test can compare
 * exact call sequences. open fills the shared fields player, video and subtitle, so it must run
 * before prepare, click or chooseSubtitle. tearDown stops the player threads so they cannot post
 * into later tests.
 */
package com.dalmelio.sl.slplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalmelio.sl.slplayer.CustomPlayer.PlayerWebViewActivity;
import com.dalmelio.sl.slplayer.common.BaseWebViewSetting;
import com.dalmelio.sl.slplayer.common.CommonFucn;
import com.jalrelix.skacademy.WebFileTest;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.SlPlayerPart;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SL Player's jobs, each started as a user starts it: MainActivity with GETJSONURL of the stub's lecture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerWebViewActivityTest.ScriptLog.class)
public class PlayerWebViewActivityTest {

    /** ShadowWebView keeps only the last URL; this one keeps every URL and javascript: call. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so it is shared by every WebView and every test in the JVM; setUp clears it
         * before each test.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // The URL is recorded before delegating, so the base shadow's own bookkeeping for
            // getLastLoadedUrl still works.
            calls.add(url);
            super.loadUrl(url);
        }
    }

    StubServer server;
    ActivityController<PlayerWebViewActivity> controller;
    PlayerWebViewActivity player;
    /**
     * Holds every player opened in a test, because some tests call open more than once and
     * tearDown must stop the threads of each player, not only the last.
     */
    final List<PlayerWebViewActivity> players = new ArrayList<>();
    VideoView video;
    TextView subtitle;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Without this clear, calls logged by an earlier test would break assertions that compare
        // the whole list.
        ScriptLog.calls.clear();
    }

    /** Stops each player's seekbar and subtitle threads and waits for their end: one left would post into the next tests' looper. */
    @After
    public void tearDown() throws InterruptedException {
        for (PlayerWebViewActivity opened : players) {
            // These private flags are cleared by reflection; the test relies on the seekbar and
            // subtitle loops reading them and ending.
            ReflectionHelpers.setField(opened, "isThreadPlay", false);
            Object subtitles = ReflectionHelpers.getField(opened, "subtitleProcess");
            // subtitleProcess can be null when no subtitle was loaded, so it is checked before its
            // flag is set.
            if (subtitles != null) ReflectionHelpers.setField(subtitles, "smiTFlag", false);
        }
        // A thread is matched when the app's package appears in its stack, and each match is given
        // up to 10 s. join returns as soon as the thread ends, and the current thread is skipped
        // so it never waits on itself.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t != Thread.currentThread() && Arrays.toString(t.getStackTrace()).contains("com.dalmelio.sl.slplayer.")) t.join(10000);
    }

    /** Starts the launcher with GETJSONURL (query = keys the stub replaces) and follows it to the player. */
    void open(String query) {
        // The query is appended to the stub's JSON path so a test can override single keys, e.g.
        // "?LIVE=Y", or "?SUBTITLEKOR=" to blank the Korean file.
        Intent launch = new Intent().putExtra("GETJSONURL", server.url(SlPlayerPart.JSON + query));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // MainActivity only hands off to the player. The test checks that the next started
        // activity is the player, then builds from that exact intent so the player gets the extras
        // the launcher set.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerWebViewActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(PlayerWebViewActivity.class, next).setup();
        player = controller.get();
        players.add(player);
        video = player.findViewById(R.id.PLAYER_VIDEOPLAYER);
        FrameLayout frame = player.findViewById(R.id.PLAYER_VIDEO_FRAMEVIEW);
        // The subtitle TextView is found without an id, as the frame's last child, so the test
        // expects the player to add it on top of the video.
        subtitle = (TextView) frame.getChildAt(frame.getChildCount() - 1);
    }

    /** The media player reports the 60 s stream ready. */
    void prepare() {
        // The shadow VideoView has no real media, so the duration is set by hand and the prepared
        // listener is called directly. Idling the main looper then runs whatever the player posted
        // in response.
        shadowOf(video).setDuration(60000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String base() {
        // Prefix of the stub's lecture files; the expected URLs, such as high.mp4 and
        // lecture.html, are built from it.
        return server.url("/slplayer/");
    }

    String lastCall() {
        // Throws if nothing was loaded, so callers use it only after the page load has logged at
        // least one URL.
        return ScriptLog.calls.get(ScriptLog.calls.size() - 1);
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a looper idle plus a 20 ms sleep, about 20 s in all. Cues and
        // seekbar updates come from background threads that post to the main looper, so a single
        // check could run too early. The final assert fails the test if the condition is still
        // false.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    void click(int id) {
        // performClick runs the listener synchronously; the idle after it drains what the listener
        // posted, such as dialogs or web calls.
        player.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the subtitle dialog, checks its items and picks one. */
    void chooseSubtitle(int item, String... items) {
        click(R.id.PLAYER_BTN_SUBTITLE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("자막 선택", shadowOf(dialog).getTitle().toString());
        // Items are compared in order, so the index given to clickOnItem counts by position; in
        // every call here, 0 is the "없음" entry.
        assertEquals(Arrays.asList(items), Arrays.asList(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(item);
    }

    /** The SAMI files' last cue, &nbsp;, as the player shows it. */
    static final String CLEARED = "\u00a0";

    void showsCue(String text) throws InterruptedException {
        // The match is exact, so CLEARED, a no-break space, is told apart from the empty text
        // shown before the first cue.
        until(() -> subtitle.getText().toString().equals(text));
    }

    @Test
    public void opensThePlayerOfTheGivenJson() {
        // Opening alone checks the initial state: the JSON was fetched, high.mp4 is the video
        // source, the page is loaded, and the subtitle and controls stay hidden until prepare.
        open("");
        assertTrue(server.log.toString().contains("/slplayer/play.json"));
        assertEquals(base() + "high.mp4", shadowOf(video).getVideoURIString());
        WebView web = player.findViewById(R.id.PLAYER_WEBVIEW);
        assertEquals(base() + "lecture.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, subtitle.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.PLAYER_VIEW_CONTROL).getVisibility());
    }

    @Test
    public void firstPrepareStartsThePageResumesAndRunsTheSeekbar() throws Exception {
        open("");
        prepare();
        // The whole log is compared, so an extra or reordered javascript: call fails the test.
        // lectureJindo takes the position in seconds, the duration in ms, and a flag that the
        // tests below show is true while paused.
        assertEquals(Arrays.asList(base() + "lecture.html", "javascript:lectureStart();",
                "javascript:lectureJindo(0,60000,false);"), ScriptLog.calls);
        // After the first prepare the player is at 2000 ms; every later report of 2 s, such as
        // lectureJindo(2,…), comes from this position.
        assertEquals(2000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        assertNotEquals(View.GONE, player.findViewById(R.id.PLAYER_VIEW_CONTROL).getVisibility());
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        TextView time = player.findViewById(R.id.PLAYER_TEXT_TIME);
        // The seekbar thread updates progress and the "current\r\nduration" time text
        // asynchronously, so this polls rather than asserting once.
        until(() -> seekBar.getProgress() == 2000 && time.getText().toString().equals("00:00:02\r\n00:01:00"));
        assertEquals(60000, seekBar.getMax());
    }

    @Test
    public void controlsShowOnceTheVideoIsReadyAndATapHidesThem() {
        open("");
        prepare();
        View controls = player.findViewById(R.id.PLAYER_VIEW_CONTROL);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // Bottom padding follows the controls: 120 while they show, 20 when they are hidden.
        assertEquals(120, subtitle.getPaddingBottom()); // subtitles above the controls
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The same down event toggles the controls: the first tap hides them and the second shows
        // them again.
        player.onTouchEvent(down);
        assertEquals(View.INVISIBLE, controls.getVisibility());
        assertEquals(20, subtitle.getPaddingBottom());
        player.onTouchEvent(down);
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void playPauseReportsProgressBeforeToggling() {
        open("");
        prepare();
        click(R.id.PLAYER_BTN_PLAY);
        // Pausing reports 2 s of 60000 with true, and resuming reports the same position with
        // false.
        assertEquals("javascript:lectureJindo(2,60000,true);", lastCall());
        assertFalse(video.isPlaying());
        click(R.id.PLAYER_BTN_PLAY);
        assertEquals("javascript:lectureJindo(2,60000,false);", lastCall());
        assertTrue(video.isPlaying());
    }

    @Test
    public void seekbarSeeksUnlessSeekbarMoveIsN() {
        // Both values run in one test, with a new player opened each round; players keeps both so
        // tearDown stops the threads of each.
        for (String move : new String[]{"Y", "N"}) {
            open("?SEEKBARMOVE=" + move);
            prepare();
            SeekBar seekBar = player.findViewById(R.id.seekBar);
            SeekBar.OnSeekBarChangeListener l = shadowOf(seekBar).getOnSeekBarChangeListener();
            // Starting a drag pauses the video. With SEEKBARMOVE=N the drag to 30000 is ignored on
            // release, and the video stays at 2 s.
            l.onStartTrackingTouch(seekBar);
            assertFalse(video.isPlaying());
            l.onProgressChanged(seekBar, 30000, true);
            l.onStopTrackingTouch(seekBar);
            // The expected seconds are 30 when seeking is allowed and 2 otherwise. The report
            // carries true because the drag paused the video.
            int at = move.equals("Y") ? 30 : 2;
            assertEquals(at * 1000, video.getCurrentPosition());
            assertEquals("javascript:lectureJindo(" + at + ",60000,true);", lastCall());
        }
    }

    @Test
    public void qualityDialogSwitchesStreamAndKeepsThePosition() {
        open("");
        prepare();
        // The position is moved to 7 s so the test can see it carried over to the new stream.
        video.seekTo(7000);
        click(R.id.PLAYER_BTN_QUALITY);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("화질 선택", shadowOf(dialog).getTitle().toString());
        // Item 1 is the second quality; picking it sets low.mp4 as the URI and plays at once.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(base() + "low.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // The new stream's prepare callback is fired by hand; on it the player must seek back to
        // the 7000 ms held before the switch.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(7000, video.getCurrentPosition());
    }

    @Test
    public void subtitleDialogShowsTheCueOfTheChosenLanguage() throws Exception {
        open("");
        prepare();
        // Item 1 picks Korean, whose first cue is already due at the 2 s position.
        chooseSubtitle(1, "없음", "한글", "영어");
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        showsCue("첫번째 줄");
        chooseSubtitle(2, "없음", "한글", "영어");
        showsCue("First line");
        // 9 s is past the file's last cue at 5 s, so the view shows the no-break space.
        video.seekTo(9000);
        showsCue(CLEARED);
        // Choosing "없음" hides the view instead of blanking its text.
        chooseSubtitle(0, "없음", "한글", "영어");
        assertEquals(View.INVISIBLE, subtitle.getVisibility());
    }

    @Test
    public void cueShownIsTheLastWhoseTimeHasCome() throws Exception {
        open("");
        prepare();
        chooseSubtitle(1, "없음", "한글", "영어");
        // Seeks go both ways. Going back to 0.5 s, before the first cue, shows empty text. 2999
        // ms, one ms before the second cue's 3 s, still shows the first cue.
        int[] at = {2000, 3000, 500, 2999, 5000, 9000};
        String[] cue = {"첫번째 줄", "두번째 줄", "", "첫번째 줄", CLEARED, CLEARED}; // the file's last cue clears at 5 s
        for (int i = 0; i < at.length; i++) {
            video.seekTo(at[i]);
            showsCue(cue[i]);
        }
    }

    /** Loading the files leaves the TextView to the main thread: touched from the loading thread, it threw now and
     *  then while the main thread laid it out, and then the cue thread never started. */
    @Test
    public void onlyTheMainThreadSetsTheSubtitle() throws Exception {
        open("");
        // A copy-on-write list, because other threads may add to it while the main thread reads it
        // in the assert.
        List<String> offMain = new CopyOnWriteArrayList<>();
        // beforeTextChanged fires on each setText, so any write made off the main looper adds that
        // thread's name.
        subtitle.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (Looper.myLooper() != Looper.getMainLooper()) offMain.add(Thread.currentThread().getName());
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { }
        });
        // The watcher is added before prepare, so writes made while the subtitle files load are
        // caught as well.
        prepare();
        chooseSubtitle(1, "없음", "한글", "영어");
        showsCue("첫번째 줄");
        assertEquals(List.of(), offMain);
    }

    @Test
    public void englishOnlyLectureGetsEnglishSubtitles() throws Exception {
        // An empty SUBTITLEKOR drops Korean from the dialog, so item 1 is now English.
        open("?SUBTITLEKOR=");
        prepare();
        chooseSubtitle(1, "없음", "영어");
        showsCue("First line");
    }

    /** An English file given by a path alone can't be loaded: the Korean cues still show. */
    @Test
    public void koreanCuesShowWhenTheEnglishFileCantBeLoaded() throws Exception {
        // The dialog still lists English, since the JSON names it; only the Korean cues are
        // checked.
        open("?SUBTITLEENG=en.smi");
        prepare();
        chooseSubtitle(1, "없음", "한글", "영어");
        showsCue("첫번째 줄");
    }

    /** A subtitle file that can't be read leaves that language empty; the player and the other language go on. */
    @Test
    public void unreadableKoreanFileLeavesTheEnglishSubtitles() throws Exception {
        // A URL the stub does not serve; Korean stays in the dialog, and English, item 2, still
        // loads.
        open("?SUBTITLEKOR=" + base() + "gone.smi");
        prepare();
        chooseSubtitle(2, "없음", "한글", "영어");
        showsCue("First line");
    }

    @Test
    public void failedRequestReturnsNoText() {
        // Calls the static helper directly: a request that fails on the stub gives null, not text
        // and not an exception.
        assertNull(CommonFucn.HttpReturnGetString(base() + "gone.txt"));
    }

    @Test
    public void eachButtonShowsArtOfItsOwn() {
        open("");
        prepare();
        Set<Integer> art = new HashSet<>();
        // Each button must have a drawable whose source resource id is new to the set. add returns
        // false on a duplicate, and the button's entry name becomes the failure message.
        for (int id : new int[]{R.id.PLAYER_BTN_QUALITY, R.id.PLAYER_BTN_SUBTITLE, R.id.PLAYER_BTN_CLOSE, R.id.PLAYER_BTN_PLAY}) {
            ImageView button = player.findViewById(id);
            assertTrue(player.getResources().getResourceEntryName(id),
                    button.getDrawable() != null && art.add(shadowOf(button.getDrawable()).getCreatedFromResId()));
        }
    }

    @Test
    public void endOfVideoCallsEndScript() {
        open("");
        prepare();
        // The completion listener is fired by hand, since the shadow video never reaches its end.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("javascript:lectureEnd();", lastCall());
    }

    @Test
    public void closeCallsCloseScriptThenEndsThePlayer() {
        open("");
        prepare();
        // The close button reports through lectureClose with the same arguments as lectureJindo,
        // then finishes the activity.
        click(R.id.PLAYER_BTN_CLOSE);
        assertEquals("javascript:lectureClose(2,60000,false);", lastCall());
        assertTrue(player.isFinishing());

        // A second player in the same test: the first back press only shows the toast, and the
        // second closes the player the same way as the button.
        open("");
        prepare();
        player.onBackPressed();
        assertEquals("'뒤로'버튼을 한번 더 누르시면 플레이어가 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertEquals("javascript:lectureClose(2,60000,false);", lastCall());
        assertTrue(player.isFinishing());
    }

    /** Waits up to 3 s for each thread that runs the app's code and returns those still running. */
    static List<Thread> appThreads() throws InterruptedException {
        // Threads are picked by app frames in their stack at the time of the call. A thread that
        // ends within 3 s is dropped, so only threads that outlast the wait are returned.
        List<Thread> running = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t == Thread.currentThread() || !Arrays.toString(t.getStackTrace()).contains("com.dalmelio.sl.slplayer.")) continue;
            t.join(3000);
            if (t.isAlive()) running.add(t);
        }
        return running;
    }

    /** Ended by the system (no close), the player stops its seekbar and subtitle threads. */
    @Test
    public void destroyedPlayerStopsItsThreads() throws Exception {
        open("");
        prepare();
        // The lifecycle is driven to destroy without the close button, as when the system ends the
        // activity.
        controller.pause().stop().destroy();
        appThreads(); // a loading thread may start the subtitle thread before it ends
        // The second pass, after the first has waited out the loading threads, must find no app
        // thread left.
        assertEquals(List.of(), appThreads());
    }

    @Test
    public void liveLectureShowsLiveInsteadOfTheSeekbar() throws Exception {
        // LIVE=Y replaces the seekbar with a live label, which shows once the player's thread
        // writes the time text.
        open("?LIVE=Y");
        prepare();
        TextView time = player.findViewById(R.id.PLAYER_TEXT_TIME);
        until(() -> time.getText().toString().equals("● LIVE"));
        assertEquals(View.GONE, player.findViewById(R.id.seekBar).getVisibility());
    }

    @Test
    public void landscapeIsFullScreenWithTheTitle() {
        open("");
        prepare();
        TextView title = player.findViewById(R.id.PLAYER_TEXT_TITLE);
        RuntimeEnvironment.setQualifiers("+land");
        // Robolectric recreates the activity unless it handles the change itself, so the identity
        // check shows the player adapts in place. The title and video views fetched earlier
        // therefore stay valid.
        controller.configurationChange();
        assertTrue(player == controller.get());
        assertEquals("1강. 스마트 러닝 시작하기", title.getText().toString());
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup.LayoutParams p = video.getLayoutParams();
        // In landscape the title shows, the window is fullscreen and the video is wider than tall;
        // portrait clears the title and the flag.
        assertTrue(p.width > p.height);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals("", title.getText().toString());
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Checks the open dialog's title and message and presses one of its buttons. */
    void answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dialogs raised by the page use the app name as title and the page's text as message.
        assertEquals(player.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageAlertAndConfirmAreAnsweredBack() {
        open("");
        WebView web = player.findViewById(R.id.PLAYER_WEBVIEW);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        boolean[] confirmed = {false};
        // The JsResult callback stores getResult into confirmed, so a positive answer must leave
        // true there.
        chrome.onJsAlert(web, base(), "학습을 마쳤습니다.", new JsResult(r -> confirmed[0] = r.getResult()));
        answer("학습을 마쳤습니다.", DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        chrome.onJsConfirm(web, base(), "학습을 끝낼까요?", result);
        answer("학습을 끝낼까요?", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(result).wasCancelled()); // Robolectric's JsResult records cancel() instead of answering
    }

    /** A web view that BaseWebViewSetting sets up opens the chooser from its activity and gets the chosen file. */
    @Test
    public void fileInputOfAWebViewOfTheSettingGetsTheChosenFile() {
        // Built without GETJSONURL, because only an activity is needed to host the web view and
        // receive the result.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = new WebView(main);
        // Installs the WebChromeClient that is read back from the shadow below.
        BaseWebViewSetting.setStting(main, web);
        List<Uri[]> given = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, given::add, new WebFileTest.Accept("application/pdf"));
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The chooser is started with request code 767; the result is routed back through that
        // code to the file callback.
        assertEquals(767, chooser.requestCode);
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/3");
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The callback gets exactly one array, holding the chosen content Uri.
        assertArrayEquals(new Uri[]{picked}, given.get(0));
    }

    @Test
    public void fileInputOnThePageGetsTheChosenFileThePhotoOrNone() throws Exception {
        WebFileTest.camera();
        open("");
        WebView web = player.findViewById(R.id.PLAYER_WEBVIEW);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Uri[]> given = new ArrayList<>();

        // A true return tells the WebView that the app keeps the callback and will answer it.
        assertTrue(chrome.onShowFileChooser(web, given::add, new WebFileTest.Accept("application/pdf")));
        IntentForResult chooser = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(767, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The accept type becomes the MIME type of the picker intent wrapped inside
        // ACTION_CHOOSER.
        assertEquals("application/pdf", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/3");
        shadowOf(player).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, given.get(0));

        chrome.onShowFileChooser(web, given::add, new WebFileTest.Accept("image/*")); // the camera writes where it is told
        chooser = shadowOf(player).getNextStartedActivityForResult();
        Intent cam = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera runs, so the test writes bytes at that path itself. The result then comes back
        // with null data, and the player must answer with the photo Uri.
        Files.write(new File(photo.getPath()).toPath(), new byte[]{1, 2, 3});
        shadowOf(player).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, given.get(1));

        chrome.onShowFileChooser(web, given::add, new WebFileTest.Accept("application/pdf")); // backed out of
        // A cancel still calls the callback, with null, so the page's file input gets an answer;
        // given ends with three entries.
        shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, given.size());
        assertNull(given.get(2));
    }
}
