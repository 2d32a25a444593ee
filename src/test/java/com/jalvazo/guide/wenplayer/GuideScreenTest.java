/*
 * Robolectric tests drive the guide app's MainActivity tab by tab: they type into fields and click
 * buttons against a StubServer started fresh for each test. They then check the callback text
 * views, toasts, MediaDB records, files on disk and the player held in GuideService's static
 * fields. setUp clears those static singletons so every test builds its own service, database and
 * modules, and start binds a newly created GuideService before building the activity. Work
 * finished on other threads is awaited with waitFor, which keeps draining the main looper so
 * posted callbacks run. idle(ms) advances Robolectric's clock for timed playback.
 */
package com.jalvazo.guide.wenplayer;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalrelix.skacademy.R;
import com.jalvazo.guide.wenplayer.gui.WNPlayerFragment;
import com.jalvazo.guide.wenplayer.util.Continue;
import com.jalvazo.guide.wenplayer.util.Progress;
import com.jalvazo.guide.wenplayer.util.WNApplication;
import com.media.wenplayer.addon.db.MediaDB;
import com.media.wenplayer.core.WNPlayerTest;
import com.media.wenplayer.util.Downloader;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.MediaPart;
import stubserver.StubServer;
import stubserver.WenPlayerPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The WenPlayer guide screen's tabs, used as a user would, on the stub server (host cdn.example). */
@RunWith(RobolectricTestRunner.class)
// its own sandbox, whose Retrofit is first made here
@Config(instrumentedPackages = "com.jalvazo.guide.wenplayer", shadows = WNPlayerTest.AudioParameters.class)
public class GuideScreenTest {
    /**
     * Retrofit calls back on the main thread on a device (its Android platform, chosen by this name), as the player's
     * screens expect: set while a class runs, in its own sandbox whose Retrofit is first made there.
     */
    public static ExternalResource androidPlatform() {
        // The rule saves java.vm.name before the class's tests and puts it back after them. Per
        // the javadoc, Retrofit picks its Android platform, with main-thread callbacks, from this
        // name, so the swap has to be in place before Retrofit is first used in this class's
        // sandbox.
        return new ExternalResource() {
            String vm;

            @Override
            protected void before() {
                vm = System.getProperty("java.vm.name");
                System.setProperty("java.vm.name", "Dalvik");
            }

            @Override
            protected void after() {
                System.setProperty("java.vm.name", vm);
            }
        };
    }

    @ClassRule
    public static final ExternalResource ANDROID_PLATFORM = androidPlatform();

    /**
     * SAMPLE1 is the file the first download and the VOD buttons fetch, as the MediaDB checks
     * below show; SAMPLE2 is the one the second download button requests.
     */
    static final String SAMPLE1 = "e9d22c39-3001-46d8-99a7-0fbb5457ba28", SAMPLE2 = "9193a730-436e-480c-8189-2b6fd812e42e";
    StubServer server;
    MainActivity activity;

    /**
     * Each static reset stops a player, manager, DRM module, service link or database from one
     * test from leaking into the next one in the same sandbox.
     */
    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        WenPlayerPart.guideSamples(server.part(MediaPart.class));
        GuideService.player = null;
        GuideService.manager = null;
        GuideService.drm = null;
        WNApplication.guideService = null;
        MediaDB.instanceDB = null;
    }

    /**
     * The hold latch and failing routes are cleared so a stalled or failing server part cannot
     * carry over, and the player is released so its playback stops before the next test.
     */
    @After
    public void tearDown() {
        server.part(WenPlayerPart.class).hold = null;
        server.part(MediaPart.class).failing.clear();
        if (GuideService.player != null) GuideService.player.release();
    }

    /**
     * Without the storage permission a toast appears, yet both modules still report setup.
     * start(true) then builds a second activity, which shows the other toast.
     */
    @Test
    public void startChecksTheStoragePermission() {
        start(false);
        assertTrue(ShadowToast.showedToast("사망"));
        assertEquals("Manager module setup completed", text(R.id.tv_manage_callback1));
        assertEquals("DRM module setup completed", text(R.id.tv_drm_callback1));
        start(true);
        assertTrue(ShadowToast.showedToast("획득"));
    }

    /**
     * Traced: cancelling with nothing downloading logs the first line, and a non-numeric sett id
     * makes download3 log the second. download1 then runs to completion with the 60-second
     * sample's byte size.
     */
    @Test
    public void manager1DownloadsWithProgressAndReportsFailures() {
        start(true);
        click(R.id.btn_manage_cancel_download);
        type(R.id.txt_manage_input_file_id, SAMPLE2);
        type(R.id.txt_manage_input_sett_id, "다섯");
        click(R.id.btn_manage_add_download3);
        click(R.id.btn_manage_add_download1);
        waitFor(() -> text(R.id.tv_manage_callback2).contains("Download completed"));
        String log = text(R.id.tv_manage_callback2);
        assertTrue(log, log.startsWith("현재 다운로드중인 컨탠츠가 없습니다.\nSettId 에 숫자를 입력해주세요.\n"));
        int size = MediaPart.mp4(60, 640, 360).length;
        assertTrue(log, log.contains("Download progress(100%) size - " + size + "/" + size));
        // 21 is the length of "Download completed - ", so the rest of the line is the saved file's
        // path.
        File file = new File(log.substring(log.indexOf("Download completed - ") + 21).trim());
        assertEquals(size, file.length());

        // An unknown file id fails with code 4004. The last line of the log is then checked
        // exactly after download2 is clicked.
        type(R.id.txt_manage_input_file_id, "no-such-file");
        type(R.id.txt_manage_input_sett_id, "47");
        click(R.id.btn_manage_add_download3);
        waitFor(() -> text(R.id.tv_manage_callback2).contains("Download failed(4004:"));
        click(R.id.btn_manage_add_download2);
        assertTrue(text(R.id.tv_manage_callback2).endsWith("현재 다운로드 중인 컨탠츠가 있습니다.\n"));
    }

    /**
     * The hold latch makes the server stall the SAMPLE2 response until it is counted down. The
     * cancel therefore lands while the request is open, as seen in the server log.
     */
    @Test
    public void aCancelledDownloadIsNotCompleteAndTheNextTryFinishesIt() throws Exception {
        start(true);
        CountDownLatch stalled = new CountDownLatch(1);
        server.part(WenPlayerPart.class).hold = stalled;
        click(R.id.btn_manage_add_download2);
        waitFor(() -> server.log.stream().anyMatch(l -> l.contains("/vod/" + SAMPLE2)));
        click(R.id.btn_manage_cancel_download);
        stalled.countDown();
        // Waiting on the Downloader threads to die, not on text, is needed because a cancelled
        // download writes nothing to the log.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof Downloader && t.isAlive()));
        assertFalse(text(R.id.tv_manage_callback2), text(R.id.tv_manage_callback2).contains("Download"));
        assertFalse(MediaDB.getInstanceDB().isCompFileInfo(SAMPLE2, "android"));

        click(R.id.btn_manage_add_download2);
        waitFor(() -> text(R.id.tv_manage_callback2).contains("Download completed"));
        assertTrue(MediaDB.getInstanceDB().isCompFileInfo(SAMPLE2, "android"));
        // The retry finishes the same record, with the byte size of the 40-second sample.
        assertEquals(MediaPart.mp4(40, 640, 360).length, MediaDB.getInstanceDB().getFileInfo(SAMPLE2, "android").getFileSize());
    }

    /**
     * Both lists start empty. One download and one VOD play later, the database holds one download
     * and one recent play.
     */
    @Test
    public void manager2ListsShowsAndDeletesDownloadsAndRecentPlays() {
        start(true);
        click(R.id.btn_manage2_get_download_list);
        click(R.id.btn_manage2_get_recent_playlist);
        assertEquals("다운로드 받은 파일이 없습니다.\n최근재생 정보가 없습니다.\n", text(R.id.tv_manage2_callback1));
        click(R.id.btn_manage_add_download1);
        waitFor(() -> text(R.id.tv_manage_callback2).contains("Download completed"));
        click(R.id.btn_player_vod);
        waitFor(() -> MediaDB.getInstanceDB().getPlayFileInfoList().size() == 1);

        // clear1 runs before each listing so the view starts with the "total" line asserted below.
        click(R.id.btn_manage2_clear1);
        click(R.id.btn_manage2_get_download_list);
        click(R.id.btn_manage2_get_recent_playlist);
        String lists = text(R.id.tv_manage2_callback1);
        assertTrue(lists, lists.startsWith("total - 1 개\n\n\n\nindex - 0\nfileId - " + SAMPLE1 + "\nfileName - 톡톡톡 트로피카나.mp4\n"));
        assertTrue(lists, lists.contains("fileId - " + SAMPLE1 + "\nfileName - 톡톡톡\n") && lists.contains("streamType - DOWNLOAD"));

        type(R.id.et_download_index, "0");
        click(R.id.btn_manage2_get_download_info);
        String info = text(R.id.tv_manage2_callback2);
        assertTrue(info, info.startsWith("fileId - " + SAMPLE1 + "\nfileName - 톡톡톡 트로피카나.mp4\nfileSize - "));
        // The path is read before deleting, because the record it comes from is removed with the
        // file.
        File file = new File(MediaDB.getInstanceDB().getFileInfo(SAMPLE1, "android").getStreamUrl());
        click(R.id.btn_manage2_delete_download_info);
        waitFor(() -> text(R.id.tv_manage2_callback2).contains(SAMPLE1 + " file is deleted successful"));
        assertFalse(file.exists());
        // Index 3 with no downloads left yields the out-of-bounds message asserted further down.
        type(R.id.et_download_index, "3");
        click(R.id.btn_manage2_get_download_info);
        type(R.id.et_recent_index, "0");
        click(R.id.btn_manage2_delete_recent_play);

        click(R.id.btn_manage2_clear1);
        click(R.id.btn_manage2_get_download_list);
        click(R.id.btn_manage2_get_recent_playlist);
        assertEquals("다운로드 받은 파일이 없습니다.\n최근재생 정보가 없습니다.\n", text(R.id.tv_manage2_callback1));
        assertTrue(text(R.id.tv_manage2_callback2).contains("Index 3 out of bounds for length 0"));

        click(R.id.btn_player_aod);
        waitFor(() -> MediaDB.getInstanceDB().getPlayFileInfoList().size() == 1);
        // The count is checked right after the click with no wait, so delete-all must empty the
        // recent list before the click returns.
        click(R.id.btn_manage2_delete_recent_play_all);
        assertEquals(0, MediaDB.getInstanceDB().getPlayFileInfoList().size());
    }

    /**
     * The stub license server refuses each DRM request with -4001. The comparisons cover the whole
     * text of each view, so the click order fixes the expected strings.
     */
    @Test
    public void drmTabsShowEachRefusalWithItsCode() {
        start(true);
        click(R.id.btn_drm_add_download1);
        waitFor(() -> text(R.id.tv_drm_callback2).contains("Download failed"));
        click(R.id.btn_drm2_add_device);
        click(R.id.btn_drm2_remove_device);
        type(R.id.et_drm2_input_file_id, SAMPLE1);
        click(R.id.btn_drm2_auth);
        // 101 is outside 0 to 100, so it is rejected on the screen with the range message and only
        // the 50 reaches the server.
        type(R.id.txt_drm2_play_percent, "101");
        click(R.id.btn_drm2_report);
        type(R.id.txt_drm2_play_percent, "50");
        click(R.id.btn_drm2_report);
        click(R.id.btn_drm2_report_end);
        // Flushes any callbacks still queued so the exact comparisons see every line.
        idle();
        String refused = "(-4001:DRM 라이선스 서버가 요청을 거부했습니다.)";
        assertEquals("Download failed" + refused + "\n", text(R.id.tv_drm_callback2));
        assertEquals("Register device fail" + refused + "\nDelete device fail" + refused + "\n", text(R.id.tv_drm2_callback1));
        assertEquals("[Authorize Failed] : " + SAMPLE1 + "(DRM 라이선스 서버가 요청을 거부했습니다.)\n0 - 100 사이의 정수를 입력해주세요.\n"
                + "[Report Failed(code)] : " + SAMPLE1 + refused + "\n[Report Failed(code)] : " + SAMPLE1 + refused + "\n",
                text(R.id.tv_drm2_callback2));
    }

    @Test
    public void playerTabPlaysVodTheAodPlaylistLiveAndALocalFileInTheFragment() throws Exception {
        // A 20-second file is written under external storage before start, so the local-file
        // button has something to play.
        File local = new File(Environment.getExternalStorageDirectory(), "testVideo/dev_test.mp4");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), MediaPart.mp4(20, 640, 360));
        start(true);
        click(R.id.btn_player_vod);
        waitFor(() -> GuideService.player.isPlaying());
        // Advances the clock 31 seconds of playback before the title and index are read.
        idle(31000);
        assertEquals("톡톡톡", ((TextView) activity.findViewById(R.id.play_title)).getText().toString());
        click(R.id.btn_player_get_index);
        assertTrue(text(R.id.tv_player_callback), text(R.id.tv_player_callback).contains("\nI , android , "));
        assertTrue(text(R.id.tv_player_callback), text(R.id.tv_player_callback).endsWith("PlayIndex : 0\n"));

        // Full screen hides the tab frame and asks for landscape; a second click restores the
        // tabs.
        activity.findViewById(R.id.play_size).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_tabs).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(R.id.play_size).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_tabs).getVisibility());
        // full screen again until the lecture ends: the player leaves it with the screen
        activity.findViewById(R.id.play_size).performClick();
        // With the 31 seconds above this makes 61 seconds of clock, enough for the lecture to end
        // and the player to leave full screen on its own.
        idle(30000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_tabs).getVisibility());
        assertFalse(((WNPlayerFragment) activity.getSupportFragmentManager().getFragments().get(0)).isFullScreen());

        click(R.id.btn_player_clear);
        click(R.id.btn_player_aod);
        // The playlist check also waits until no entry is null, so all six audio items have loaded
        // before listing.
        waitFor(() -> GuideService.player.isPlaying() && !GuideService.player.getPlaylist().contains(null));
        click(R.id.btn_player_get_list);
        type(R.id.et_play_index, "2");
        click(R.id.btn_player_get_item);
        // A non-numeric index makes the item lookup end the log with the number request.
        type(R.id.et_play_index, "둘");
        click(R.id.btn_player_get_item);
        String list = text(R.id.tv_player_callback);
        assertTrue(list, list.contains("total - 6개\n\n\nindex - 0\nfileName - 오디오 1"));
        assertTrue(list, list.contains("index - 5\nfileName - 오디오 6"));
        assertTrue(list, list.contains("fileId - a558408f-6c90-4e38-8b71-737ef11ab637\nfileName - 오디오 3"));
        assertTrue(list, list.endsWith("숫자를 입력해주세요.\n"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_next).getVisibility());

        click(R.id.btn_player_live); // its rtmp address, reached through the runs' proxy setting
        waitFor(() -> GuideService.player.isPlaying());
        idle(5000);
        // The seek is made on purpose: it must have no effect, so after 5 seconds of clock the
        // position is still at least 5000.
        GuideService.player.seek(1000);
        idle();
        assertEquals(0, GuideService.player.getLength()); // a live stream: running time, no length, no seek
        assertTrue("" + GuideService.player.getPosition(), GuideService.player.getPosition() >= 5000);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_seekbar).getVisibility());
        click(R.id.btn_player_local);
        // 20000 ms matches the 20-second file written at the start of the test.
        waitFor(() -> GuideService.player.isPlaying() && GuideService.player.getLength() == 20000);
        click(R.id.btn_player_get_index);
        assertTrue(text(R.id.tv_player_callback).endsWith("is Not JALVAZO MediaSource\n"));
        assertEquals("dev_test.mp4", ((TextView) activity.findViewById(R.id.play_title)).getText().toString());
    }

    /**
     * The log route answers 500, and Continue and Progress each send one request to it. Only the
     * Progress failure callback may be heard, carrying code 500.
     */
    @Test
    public void theGuidePlayersProgressCallsTakeAnErrorStatusAsAFailure() {
        server.part(MediaPart.class).failing.put("/addon/rest/elearning/log/", 500);
        int before = server.log.size();
        List<String> heard = new CopyOnWriteArrayList<>();
        Continue.request("http://cdn.example", "student01", "101", "7001", info -> heard.add("continue " + info.getPos()));
        Progress.post("http://cdn.example", "student01", "10", "120", "101", "7001", new Progress.OnProgressListener() {
            @Override
            public void OnSuccessProgress(String fileId, String time, String duration) {
                heard.add("saved " + time);
            }

            @Override
            public void OnFailProgress(String fileId, String resultCode, String resultMessage) {
                heard.add("failed " + fileId + " " + resultCode);
            }
        });
        // Both requests must reach the server and at least one callback must arrive before the
        // check goes on.
        waitFor(() -> server.log.subList(before, server.log.size()).stream().filter(l -> l.contains("/log/")).count() == 2
                && !heard.isEmpty());
        // One more real second, spent draining the looper, gives a late success or Continue
        // callback time to show up and break the exact list.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(List.of("failed 101 500"), heard);
    }

    /**
     * Takes audio focus, then destroys the service. The listener last abandoned must be the
     * service's own, so the focus is given back on destroy.
     */
    @Test
    public void theServiceHandsAudioFocusBackWhenItEnds() {
        ServiceController<GuideService> service = Robolectric.buildService(GuideService.class).create();
        service.get().changeAudioFocus(true);
        service.destroy();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(service.get().onAudioFocusChangeListener, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    /**
     * Only the permitted path grants READ_EXTERNAL_STORAGE. Binding GuideService hands out the
     * binder of a separately created instance. setup() takes the activity through create, start
     * and resume, and the wait covers the fragment being attached and the manager's userId being
     * set asynchronously.
     */
    void start(boolean permitted) {
        Application app = RuntimeEnvironment.getApplication();
        if (permitted) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GuideService.class),
                Robolectric.buildService(GuideService.class).create().get().onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty() && GuideService.manager.userId != null);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    void click(int id) {
        // performClick returns false when the view has no click listener, so a button with nothing
        // attached fails the test. The idle then runs the work the click posted.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    /**
     * Runs main-looper tasks already due, without moving the clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward by ms, running each task that falls due in that span.
     */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Polls for up to 20 seconds of wall time. Background threads post results to the main looper,
     * which only runs when idled, so each pass drains it first. After the condition holds, one
     * more idle runs the work it triggered. An interrupt ends the test as an AssertionError.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                idle();
                return;
            }
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
