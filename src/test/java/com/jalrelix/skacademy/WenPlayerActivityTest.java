/*
 * Robolectric tests of WenPlayerActivity, the lecture player, against a stub server. Each test
 * goes through start(), which binds a GuideService and waits until the player plays or its
 * continue popup shows. start() then keeps the activity, its player fragment, the service's player
 * and the WebView below it. Controls are driven by clicks and synthetic touches. play() advances
 * the main looper's clock, so playback, timeouts and server replies happen in test time. Checks
 * read the player, the views, the stub's MediaPart records and the JS URLs logged by
 * SLPlayerActivityTest.JsLog. setUp clears those records and the static service, player and
 * database references, and tearDown puts the stub's flags back and releases the player.
 */
package com.jalrelix.skacademy;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvazo.guide.wenplayer.GuideScreenTest;
import com.jalvazo.guide.wenplayer.GuideService;
import com.jalvazo.guide.wenplayer.adapter.CaptionAdapter;
import com.jalvazo.guide.wenplayer.adapter.RateAdapter;
import com.jalvazo.guide.wenplayer.gui.WNPlayerFragment;
import com.jalvazo.guide.wenplayer.gui.contoller.CaptionControl;
import com.jalvazo.guide.wenplayer.gui.contoller.RateControl;
import com.jalvazo.guide.wenplayer.gui.view.VerticalProgressBar;
import com.jalvazo.guide.wenplayer.gui.view.WNScreenView;
import com.jalvazo.guide.wenplayer.util.WNApplication;
import com.media.wenplayer.addon.db.MediaDB;
import com.media.wenplayer.core.WNPlayer;
import com.media.wenplayer.core.WNPlayerTest;
import com.velsavik.lib.layout.AbstractBaseLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubserver.MediaPart;
import stubserver.SchoolPart;
import stubserver.StubServer;
import stubserver.WenPlayerPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jalvazo.guide.wenplayer.GuideScreenTest.idle;
import static com.jalvazo.guide.wenplayer.GuideScreenTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** WenPlayerActivity, the WNPlayer lecture player a page opens with skma://_eduview (issue 7), on the stub server. */
@RunWith(RobolectricTestRunner.class)
// its own sandbox (instrumented: the engine's clock follows the test's), whose Retrofit is first made here
@Config(instrumentedPackages = {"com.media.wenplayer", "com.jalvazo.guide.wenplayer"},
        shadows = {SLPlayerActivityTest.JsLog.class, WNPlayerTest.AudioParameters.class})
public class WenPlayerActivityTest {
    // The Android platform resource is shared with GuideScreenTest and set up once for the whole
    // class.
    @ClassRule
    public static final ExternalResource ANDROID_PLATFORM = GuideScreenTest.androidPlatform();

    StubServer server;
    MediaPart media;
    // Kept so tests can drive the lifecycle (pause, configuration change, destroy) of the activity
    // that start() built.
    ActivityController<WenPlayerActivity> controller;
    WenPlayerActivity activity;
    WNPlayerFragment fragment;
    // Taken from the bound GuideService, not from the fragment, so it is the player that
    // broadcasts and the notification act on.
    WNPlayer player;
    WebView page;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        media = server.part(MediaPart.class);
        // Holds media's monitor while the lists are cleared, so the clear is not interleaved with
        // other code that locks media.
        synchronized (media) {
            media.logs.clear();
            media.bookmarks.clear();
            media.settings.clear();
        }
        // The field is set through reflection; clearing these statics keeps a player, service or
        // database from an earlier test from being reused.
        setStatic(GuideService.class, "player", null);
        WNApplication.guideService = null;
        MediaDB.instanceDB = null;
        // JsLog's URL list is static, so calls from an earlier test would otherwise still be in
        // it.
        SLPlayerActivityTest.JsLog.urls.clear();
    }

    @After
    public void tearDown() {
        // Only the controls test sets Y, and it is put back here whether that test passed or
        // failed.
        server.part(WenPlayerPart.class).seekbarMove = "N";
        media.failing.clear();
        // player is null when a test never reached start().
        if (player != null) player.release();
    }


    @Test
    public void schoolPagesLectureLinkPlaysTheLectureUnderItsPageReportsToThePageAndBackEnds() throws Exception {
        BridgeTest.reset();
        MainActivity main = BridgeTest.mainScreen("1001", "student01");
        AbstractBaseLayout home = main.getCurrentLayout();
        // The link is sent through the bridge, which starts the player screen for a result; that
        // intent is then started here.
        assertTrue(BridgeTest.send(home, BridgeTest.link(BridgeTest.page(home), "1강 보기")));
        start(shadowOf(main).getNextStartedActivityForResult().intent);
        assertEquals(SchoolPart.BASE + "/lecture.asp", shadowOf(page).getLastLoadedUrl());
        assertEquals("101", player.getCurrentMediaSource().getContentId());
        assertEquals(WenPlayerPart.PLAYER_JSON.substring(0, 7) + "ncdn.media-host.example", player.getHost());
        assertEquals("1강 오리엔테이션", text(R.id.play_title));
        // After 31 s of looper time, the page must have been sent a jindoCheck_new call for
        // lecture 101 that ends in 30.
        play(31000);
        assertTrue(js().toString(), js().stream().anyMatch(u -> u.startsWith("javascript:jindoCheck_new('I', '101', 'student01', ") && u.endsWith(", 30);")));
        // The position request names its callback, and the player answers by loading
        // javascript:posCb with the current position.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "skma://_eduviewPos#@#@callback=posCb");
        assertEquals("javascript:posCb(" + player.getPosition() + ");", shadowOf(page).getLastLoadedUrl());
        // the page's link to the next lecture plays it in this player, and only it
        int served = server.log.size();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "skma://_eduview#@#@url=" + WenPlayerPart.PLAYER_JSON + "103");
        // The new lecture plays in the service's player; the test waits until that player reports
        // 103 and is playing.
        waitFor(() -> WNApplication.guideService != null && WNApplication.guideService.getPlayer() != null
                && "103".equals(WNApplication.guideService.getPlayer().getCurrentMediaSource().getContentId()) && WNApplication.guideService.getPlayer().isPlaying());
        assertTrue(WNApplication.guideService.getPlayer().getPlayer().getMedia().getUri().toString().endsWith("/vod/103/720p.mp4"));
        List<String> log = new ArrayList<>(server.log);
        String asked = log.subList(served, log.size()).toString();
        // Any request for 101's stream or video after the link would mean the old lecture was
        // loaded again.
        assertFalse(asked, asked.contains("/stream/101") || asked.contains("/vod/101/")); // only 101's last progress report may follow the link
        activity.onBackPressed();
        // Back ends the player and returns this result code to the screen that opened it.
        assertEquals(4082, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controlsPlaySkipSpeedLockSeekFullScreenAndZoom() {
        // Set before start so the lecture is loaded with Y; the drag-seek below is checked with it
        // in place.
        server.part(WenPlayerPart.class).seekbarMove = "Y";
        start("101");
        click(R.id.btn_play_pause);
        assertFalse(player.isPlaying());
        click(R.id.btn_play_pause);
        assertTrue(player.isPlaying());
        // The skip starts near 0 and, with the default 10 s skip the settings panel shows, lands
        // at 10 s or more.
        click(R.id.btn_forward);
        play(600);
        assertTrue("" + player.getPosition(), player.getPosition() >= 10000);
        click(R.id.btn_rewind);
        play(600);
        assertTrue("" + player.getPosition(), player.getPosition() < 5000);
        // Each speed step is 0.2: 1.0 goes up to 1.2, then two steps down give 0.8.
        click(R.id.btn_speed_up);
        assertEquals("1.2x", text(R.id.txt_speed));
        click(R.id.btn_speed_dn);
        click(R.id.btn_speed_dn);
        assertEquals(0.8f, player.getSpeed(), 0.001);
        // Two taps on the speed text take 0.8 to 1.5, both in the label and in the player.
        click(R.id.txt_speed);
        click(R.id.txt_speed);
        assertEquals("1.5x", text(R.id.txt_speed));
        assertEquals(1.5f, player.getSpeed(), 0.001);

        click(R.id.btn_lock);
        assertEquals(View.GONE, activity.findViewById(R.id.player_control).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_lock).getVisibility());
        click(R.id.btn_unlock);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_control).getVisibility());
        // With no touch, the controls hide again within 3.5 s.
        play(3500);
        assertEquals(View.GONE, activity.findViewById(R.id.player_control).getVisibility());
        tap(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_control).getVisibility());

        SeekBar seek = activity.findViewById(R.id.play_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        // A drag is delivered as start, change and stop; during it the time label follows the
        // thumb, so 60000 ms reads 01:00.
        drag.onStartTrackingTouch(seek);
        seek.setProgress(60000);
        drag.onProgressChanged(seek, 60000, true);
        assertEquals("01:00", text(R.id.play_time));
        drag.onStopTrackingTouch(seek);
        play(600);
        // By the end of the drag plus 0.6 s, the player has moved to the dragged position.
        assertTrue("" + player.getPosition(), player.getPosition() >= 60000);

        click(R.id.play_size);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The orientation request does not change the configuration by itself here, so the
        // landscape configuration is applied through the controller.
        controller.configurationChange(land);
        // In landscape, the page under the player is hidden.
        assertEquals(View.GONE, ((FrameLayout) activity.findViewById(R.id.PLAYER_WEBVIEW)).getChildAt(0).getVisibility());
        play(3500);
        // A double tap zooms to 200%, and a pinch after it goes above that.
        doubleTap();
        assertEquals("200%", text(R.id.ap_txt_alert));
        pinch();
        assertTrue(text(R.id.ap_txt_alert), Integer.parseInt(text(R.id.ap_txt_alert).replace("%", "")) > 200);
        // The zoom map shows while zoomed and hides again within 2.5 s.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ap_fl_map_out).getVisibility());
        play(2500);
        assertEquals(View.GONE, activity.findViewById(R.id.ap_fl_map_out).getVisibility());
        click(R.id.play_size);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void panelsChangeSkipCaptionQualityRepeatAndSpeed() {
        start("101");
        click(R.id.btn_setting);
        // Default settings as shown: 10 s skip, captions off, 720p, 1.0x, and unlimited repeat.
        assertEquals("10초 사용안함 720p 1.0x 무제한", text(R.id.search) + " " + text(R.id.caption) + " " + text(R.id.quality)
                + " " + text(R.id.speed) + " " + text(R.id.repeat));
        click(R.id.search_area);
        click(R.id.search_30);
        click(R.id.caption_area);
        // Row 0's view is handed back for position 1, and must show position 1's text, which
        // checks that the adapter rewrites recycled rows.
        assertEquals("English", recycled(R.id.trackListView, 0, 1, R.id.lrc_tv_caption).getText().toString());
        clickRow(R.id.trackListView, 0);
        click(R.id.quality_area);
        TextView recycled = recycled(R.id.stream_list, 0, 1, R.id.lrc_tv_rate);
        // A recycled quality row must also get its colour reset to white, not keep the old row's
        // colour.
        assertEquals("360p " + Color.WHITE, recycled.getText() + " " + recycled.getCurrentTextColor());
        clickRow(R.id.stream_list, 1);
        click(R.id.repeat_area);
        click(R.id.repeat_03);
        click(R.id.speed_area);
        click(R.id.speed_14);
        // Settings are saved to the server under student01; the test waits until skipTime and
        // speed are stored there.
        waitFor(() -> "30".equals(media.settingsOf("student01").get("skipTime")) && "1.4".equals(media.settingsOf("student01").get("speed")));
        assertEquals("30초 한국어 360p 1.4x 3회", text(R.id.search) + " " + text(R.id.caption) + " " + text(R.id.quality)
                + " " + text(R.id.speed) + " " + text(R.id.repeat));
        assertEquals(3, player.getRepeat().getMaxRepeat());
        // Choosing 360p reloads the stream from the 360p file.
        assertTrue(player.getPlayer().getMedia().getUri().toString().endsWith("/vod/101/360p.mp4"));

        // Fresh adapters built from the player's lists with addAll show two captions and two
        // qualities.
        CaptionAdapter captions = new CaptionAdapter(activity, new ArrayList<>(), new CaptionControl(fragment));
        captions.addAll(new ArrayList<>(player.getSubtitleList()));
        RateAdapter rates = new RateAdapter(activity, new ArrayList<>(), new RateControl(fragment));
        rates.addAll(new ArrayList<>(player.getQualityList()));
        assertEquals("2 2", captions.getCount() + " " + rates.getCount());
    }

    @Test
    public void theCaptionPanelsNoneRowTurnsSubtitlesOff() {
        start("102");
        click(R.id.btn_setting);
        click(R.id.caption_area);
        // Row 0 of the caption list is the "none" row.
        assertEquals("사용안함", ((TextView) row(R.id.trackListView, 0).findViewById(R.id.lrc_tv_caption)).getText().toString());
        clickRow(R.id.trackListView, 0);
        // Choosing the "none" row leaves a playing subtitle whose name is empty.
        assertEquals("", player.getPlayingSubtitle().getName());
    }

    @Test
    public void bookmarksAndABRepeatOnTheSeekbar() {
        start("101");
        play(5000);
        click(R.id.btn_bookmark_add);
        waitFor(() -> fragment.getBookmarks().size() == 1);
        // A second bookmark within 10 s of the first is refused, and a toast explains why.
        click(R.id.btn_bookmark_add);
        assertEquals("10초 이내 간격으로 북마크를 추가할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        play(25000);
        click(R.id.btn_bookmark_add);
        waitFor(() -> fragment.getBookmarks().size() == 2);
        // Bookmarks are stored on the server under "user/lecture".
        assertEquals(2, media.bookmarks.get("student01/101").size());
        click(R.id.btn_bookmarks);
        // Bookmark times are in seconds; the first is near 5 s, so the %02d seconds field alone
        // gives the label.
        assertEquals(String.format("00:00:%02d", fragment.getBookmarks().get(0).getTime()),
                ((TextView) row(R.id.bookmark_list, 0).findViewById(R.id.bookmark_position)).getText().toString());
        clickRow(R.id.bookmark_list, 0);
        play(600);
        assertTrue("" + player.getPosition(), player.getPosition() < 7000);
        // Moving to the next bookmark lands at its time, converted from seconds to milliseconds.
        click(R.id.btn_bookmark_dn);
        play(600);
        assertTrue("" + player.getPosition(), player.getPosition() >= fragment.getBookmarks().get(1).getTime() * 1000);
        click(R.id.btn_bookmarks);
        // The row view is kept from before the removal, so its button can be tapped after the list
        // has changed.
        View last = row(R.id.bookmark_list, 1);
        assertTrue(row(R.id.bookmark_list, 0).findViewById(R.id.bookmark_remove).performClick());
        waitFor(() -> media.bookmarks.get("student01/101").size() == 1 && fragment.getBookmarks().size() == 1);
        click(R.id.btn_bookmarks);
        // the old last row's remove, tapped again before the list redraws, has no bookmark left
        assertTrue(last.findViewById(R.id.bookmark_remove).performClick());
        // Delete-all is made to fail with 500 once the request reaches the server.
        media.failing.put("/addon/rest/elearning/bookmark/deleteall/", 500);
        int before = server.log.size();
        click(R.id.btn_all_remove);
        waitFor(() -> server.log.subList(before, server.log.size()).stream().anyMatch(l -> l.contains("/deleteall/")));
        // One second of wall time lets the failed reply come back; the bookmark must still be
        // there afterwards.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, fragment.getBookmarks().size());
        media.failing.clear();
        click(R.id.btn_bookmarks);
        click(R.id.btn_all_remove);
        waitFor(() -> media.bookmarks.get("student01/101").isEmpty() && fragment.getBookmarks().isEmpty());

        play(10000);
        // The first tap sets A at about 10 s, and the second, 5 s later, sets B at about a+5000.
        click(R.id.play_repeat);
        long a = player.getPosition();
        play(5000);
        click(R.id.play_repeat);
        play(1500);
        // 1.5 s past B, the player has jumped back, so it is under a+2000.
        assertTrue(a + " " + player.getPosition(), player.getPosition() < a + 2000);
        // A third tap clears the repeat, so after 6 s playback runs past B.
        click(R.id.play_repeat);
        play(6000);
        assertTrue(a + " " + player.getPosition(), player.getPosition() > a + 5000);
    }

    /** Each control shows art of its own; the art the fragment sets for states (play/pause, A-B, full screen) stays apart. */
    @Test
    public void eachControlShowsArtOfItsOwnInEachState() {
        start("101");
        // Maps each drawable resource id to the name of the control that first showed it.
        Map<Integer, String> art = new HashMap<>();
        int[] controls = {R.id.btn_back, R.id.btn_lock, R.id.btn_setting, R.id.btn_previous, R.id.btn_rewind, R.id.btn_play_pause,
                R.id.btn_forward, R.id.btn_next, R.id.btn_speed_dn, R.id.btn_speed_up, R.id.btn_bookmark_up, R.id.btn_bookmark_add,
                R.id.btn_bookmark_dn, R.id.btn_bookmarks, R.id.play_repeat, R.id.play_size, R.id.btn_unlock};
        for (int id : controls) ownArt(art, activity.findViewById(id));
        click(R.id.play_repeat);
        ownArt(art, activity.findViewById(R.id.play_repeat));
        play(5000);
        click(R.id.play_repeat);
        ownArt(art, activity.findViewById(R.id.play_repeat));
        click(R.id.btn_play_pause);
        ownArt(art, activity.findViewById(R.id.btn_play_pause));
        click(R.id.play_size);
        ownArt(art, activity.findViewById(R.id.play_size));
        click(R.id.btn_bookmark_add);
        waitFor(() -> fragment.getBookmarks().size() == 1);
        click(R.id.btn_bookmarks);
        View panel = activity.findViewById(R.id.layout_bookmark);
        // The bookmark panel's back button has the id btn_back, so it may share art with the
        // player's back button.
        ownArt(art, panel.findViewById(R.id.btn_back));
        ownArt(art, panel.findViewById(R.id.btn_all_remove));
        ownArt(art, row(R.id.bookmark_list, 0).findViewById(R.id.bookmark_remove));
    }

    /** The control's art is no other control's (the panels' back shows the player's back). */
    void ownArt(Map<Integer, String> art, View control) {
        String name = activity.getResources().getResourceEntryName(control.getId());
        // put returns the name stored earlier for this drawable; the test fails only when that
        // name belongs to another control.
        String other = art.put(shadowOf(((ImageView) control).getDrawable()).getCreatedFromResId(), name);
        assertTrue(name + " shows the art of " + other, other == null || other.equals(name));
    }

    @Test
    public void continuePopupSeeksToTheSavedPositionOrPlaysOn() throws Exception {
        // With a saved record for lecture 103, the player waits paused behind the continue popup.
        media.logs.add(new MediaPart.Log("student01", "103", "7003", "40", "90", "4"));
        start("103");
        waitFor(() -> activity.findViewById(R.id.rl_popup).getVisibility() == View.VISIBLE);
        assertFalse(player.isPlaying());
        assertEquals("00:00:40 44% 이어서 시청하시겠습니까?", text(R.id.tv_play_record) + " " + text(R.id.tv_play_progress) + " " + text(R.id.tv_pop_desc));
        click(R.id.btn_con_yes);
        play(600);
        assertTrue(player.isPlaying() && player.getPosition() >= 40000);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_popup).getVisibility());

        // mHandler is private, so it is read through reflection.
        java.lang.reflect.Field handler = WNPlayerFragment.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        Handler refresh = (Handler) handler.get(fragment);
        assertTrue(refresh.hasMessages(WNPlayerFragment.SEEKBAR_UPDATE));
        // While playing, seekbar updates stay queued; after destroy none are left, so nothing runs
        // on the dead fragment.
        controller.pause().stop().destroy();
        assertFalse(refresh.hasMessages(WNPlayerFragment.SEEKBAR_UPDATE));
        start("103");
        waitFor(() -> activity.findViewById(R.id.rl_popup).getVisibility() == View.VISIBLE);
        // Declining the popup plays the lecture from the start.
        click(R.id.btn_con_no);
        play(600);
        assertTrue(player.isPlaying() && player.getPosition() < 5000);
    }

    @Test
    public void miniPlayerAndTheBackgroundNotificationWithItsControls() {
        start("101");
        click(R.id.ID_PLAYER_BTN);
        assertEquals(View.GONE, activity.findViewById(R.id.ID_PLAYER).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ID_PLAYER_MIN).getVisibility());
        // Mini mode moves the fragment's view into the small container, and leaving it moves the
        // view back to fl_player.
        assertEquals(R.id.ID_PLAYER_VOD2, ((View) fragment.getView().getParent()).getId());
        click(R.id.ID_PLAYER_BTN);
        assertEquals(R.id.fl_player, ((View) fragment.getView().getParent()).getId());

        Application app = RuntimeEnvironment.getApplication();
        // Reporting the app's process as cached makes it count as being in the background when it
        // is paused.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));
        controller.pause();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's bitmap icon may arrive later, so the test waits for it rather than
        // checking at once.
        waitFor(() -> notification(nm) != null && notification(nm).findViewById(R.id.noti_img_icon) instanceof ImageView
                && ((ImageView) notification(nm).findViewById(R.id.noti_img_icon)).getDrawable() instanceof BitmapDrawable);
        assertFalse(player.isPlaying());
        assertEquals("1강 오리엔테이션", ((TextView) notification(nm).findViewById(R.id.noti_txt_title)).getText().toString());
        // The remote play/pause broadcast resumes playback and switches the notification button to
        // the pause image.
        app.sendBroadcast(new Intent(GuideService.ACTION_REMOTE_PLAYPAUSE));
        idle();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.button_pause, shadowOf(((ImageView) notification(nm).findViewById(R.id.noti_img_pp)).getDrawable()).getCreatedFromResId());
        // Stop pauses playback and removes the notification.
        app.sendBroadcast(new Intent(GuideService.ACTION_REMOTE_STOP));
        idle();
        assertFalse(player.isPlaying());
        assertEquals(null, notification(nm));
        // Play/pause after stop, and then resuming the activity, brings no notification back.
        app.sendBroadcast(new Intent(GuideService.ACTION_REMOTE_PLAYPAUSE));
        idle();
        controller.resume();
        assertEquals(null, notification(nm));
    }

    @Test
    public void thePinchZoomAndTheVerticalBarKeepTheirPictureInTheView() {
        WNScreenView screen = new WNScreenView(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        // The fingers go down 300 apart at 150 and 450. They spread to 0 and 600 at step 5, then
        // close in to 190 and 410 at step 15, which is 220 apart.
        screen.onTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 150));
        screen.onTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 450));
        for (int i = 1; i <= 15; i++) {
            int half = i <= 5 ? 150 + i * 30 : 130 - (i - 5) * 2; // spread, then closer than at the start
            screen.onTouchEvent(fingers(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, 300 - half, 300 + half));
        }
        // Ending closer than the start still leaves the scale at exactly 1, with no shift.
        assertEquals(1, screen.getScaleX(), 0.001);
        assertEquals(0, screen.getTranslationX(), 0.001);
        assertEquals(0, screen.getTranslationY(), 0.001);

        VerticalProgressBar bar = new VerticalProgressBar(RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal);
        bar.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        // Measured at 20 by 200, the progress drawable's bounds come out as 200 by 20, with width
        // and height swapped.
        assertEquals(new Rect(0, 0, 200, 20), bar.getProgressDrawable().getBounds());
    }

    View notification(NotificationManager nm) {
        // Null when nothing is posted; otherwise the notification under id 601 is read.
        if (shadowOf(nm).getAllNotifications().isEmpty()) return null;
        Notification n = shadowOf(nm).getNotification(601);
        // The notification's RemoteViews are inflated into a real view so its parts can be found
        // by id.
        return n.contentView.apply(activity, new FrameLayout(activity));
    }

    List<String> js() {
        return SLPlayerActivityTest.JsLog.urls;
    }

    View row(int list, int position) {
        ListView view = activity.findViewById(list);
        // A null convertView makes the adapter inflate a fresh row.
        return view.getAdapter().getView(position, null, view);
    }

    /** The text of a row whose view is handed back (recycled) for another position. */
    TextView recycled(int list, int from, int to, int text) {
        ListView view = activity.findViewById(list);
        // Row from's view is passed as the convertView for position to.
        return view.getAdapter().getView(to, row(list, from), view).findViewById(text);
    }

    void clickRow(int list, int position) {
        ListView view = activity.findViewById(list);
        // The item id passed is the position, and the call must reach a listener.
        assertTrue(view.performItemClick(row(list, position), position, position));
        idle();
    }

    /** Two fingers spread apart on the player. */
    void pinch() {
        View root = activity.findViewById(R.id.player_root);
        long t = SystemClock.uptimeMillis();
        // The fingers go down at 300 and 320. Each move spreads them 40 px further, to 100 and 520
        // at the fifth step, and they lift there.
        root.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 300));
        root.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 320));
        for (int i = 1; i <= 5; i++) root.dispatchTouchEvent(fingers(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, 300 - i * 40, 320 + i * 40));
        root.dispatchTouchEvent(fingers(t, t + 140, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 520));
        root.dispatchTouchEvent(fingers(t, t + 150, MotionEvent.ACTION_UP, 100));
        idle();
    }

    static MotionEvent fingers(long down, long at, int action, int... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the array order, so the pointer index and the id match; every
            // finger is at y 200.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Each pointer has pressure and size 1. The precision values are 1, and the meta state,
        // buttons, device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(down, at, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    void doubleTap() {
        View root = activity.findViewById(R.id.player_root);
        long t = SystemClock.uptimeMillis();
        // Two 30 ms taps start 100 ms apart, close enough to count as a double tap.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300, 200, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 300, 200, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 130, MotionEvent.ACTION_UP, 300, 200, 0));
        play(400);
    }

    /** A tap on the player; the gesture detector confirms a single tap once the double-tap time has passed. */
    void tap(int at) {
        View root = activity.findViewById(R.id.player_root);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at, at, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, at, at, 0));
        play(400);
    }

    void start(String lecture) {
        // The player loads the lecture from the JSON URL: PLAYER_JSON followed by the lecture id.
        start(new Intent(RuntimeEnvironment.getApplication(), WenPlayerActivity.class).putExtra("GETJSONURL", WenPlayerPart.PLAYER_JSON + lecture));
    }

    void start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // bindService for GuideService connects to the binder of a freshly created service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GuideService.class),
                Robolectric.buildService(GuideService.class).create().get().onBind(null));
        controller = Robolectric.buildActivity(WenPlayerActivity.class, intent).setup();
        activity = controller.get();
        FrameLayout web = activity.findViewById(R.id.PLAYER_WEBVIEW);
        // start() returns only once the page view exists and the bound service has a player. That
        // player must be either playing or showing the continue popup, which appears when there is
        // a saved position.
        waitFor(() -> web.getChildCount() > 0 && WNApplication.guideService != null
                && WNApplication.guideService.getPlayer() != null && (WNApplication.guideService.getPlayer().isPlaying()
                || activity.findViewById(R.id.rl_popup) != null && activity.findViewById(R.id.rl_popup).getVisibility() == View.VISIBLE));
        player = WNApplication.guideService.getPlayer();
        fragment = (WNPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_player);
        page = AppStartTest.web(web.getChildAt(0));
        // The shadow WebView does not finish loads on its own, so the page-finished callback is
        // sent by hand.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        // performClick is true only when a click listener ran, so a control with no handler fails
        // here.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    static void play(long ms) {
        // Advances the main looper's clock by ms and runs everything due by then.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
