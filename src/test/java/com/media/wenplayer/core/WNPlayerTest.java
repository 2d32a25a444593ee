/*
 * Drives WNPlayer the way its screen does: it builds a player for a user against the stub media
 * server, waits for ready, opens sources, and advances Robolectric's main-looper clock to stand in
 * for playback. Each test then checks positions, callbacks and the requests the stub recorded.
 * setUp empties the stub's shared logs, bookmarks, settings and failure map under its monitor, and
 * resets the MediaDB singleton. Every callback goes through one Recorder into a thread-safe event
 * list, and the helpers near the end turn that list into strings compared with expected sequences.
 * waitFor mixes short real sleeps with looper idling, because server replies come in on network
 * threads and are posted back to the main thread.
 */
package com.media.wenplayer.core;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.jalvazo.guide.wenplayer.GuideScreenTest;
import com.media.wenplayer.addon.db.MediaDB;
import com.media.wenplayer.addon.obj.PlayFileInfo;
import com.media.wenplayer.container.inter.Bookmark;
import com.media.wenplayer.container.inter.Quality;
import com.media.wenplayer.container.inter.Repeat;
import com.media.wenplayer.container.inter.Subtitle;
import com.media.wenplayer.core.listener.OnContinueListener;
import com.media.wenplayer.core.listener.OnEventListener;
import com.media.wenplayer.core.listener.OnRepeatEventListener;
import com.media.wenplayer.core.listener.OnSetupListener;
import com.media.wenplayer.util.WNApplication;
import com.media.wenplayer.util.WenApi;
import com.media.wenplayer.util.mns.OnPlayStatusListener;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.MediaPart;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The WNPlayer engine's jobs, driven as its UI drives it, against the stub media server. */
@RunWith(RobolectricTestRunner.class)
// instrumented: its System.currentTimeMillis() follows the test clock; its own sandbox, whose Retrofit is first made here
@Config(instrumentedPackages = "com.media.wenplayer", shadows = WNPlayerTest.AudioParameters.class)
public class WNPlayerTest {
    /**
     * Platform setup shared with the guide screen tests, done once for the class.
     */
    @ClassRule
    public static final ExternalResource ANDROID_PLATFORM = GuideScreenTest.androidPlatform();

    /** Android takes "key=value" without the ';' that Robolectric's AudioManager insists on. */
    @Implements(AudioManager.class)
    public static class AudioParameters extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            // The ';' is appended only when missing, so strings that already end with one are
            // passed unchanged.
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

    private StubServer server;
    private MediaPart media;
    private String host;
    private WNPlayer player;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        media = server.part(MediaPart.class);
        // Locked on the part, because the server's threads read and change these same collections.
        synchronized (media) {
            media.logs.clear();
            media.bookmarks.clear();
            media.settings.clear();
            media.failing.clear();
        }
        host = server.url("");
        WNApplication.setApplication(RuntimeEnvironment.getApplication());
        MediaDB.instanceDB = null;
    }

    @After
    public void tearDown() {
        media.failing.clear();
        // release() runs only if the player still holds a media player; the release test sets
        // player to null so tearDown skips it.
        if (player != null && player.mediaPlayer != null) player.release();
    }

    @Test
    public void setupWaitsForThePlayerSettingsAndRefusesAMissingUserOrHost() {
        // Seeded before ready(), which waits for setup to finish and so for these settings to be
        // read.
        media.settingsOf("u1").put("speed", "1.8");
        media.settingsOf("u1").put("repeatCnt", "2");
        ready();
        assertEquals(1.8f, player.getOneTouchSpeed(), 0);
        assertEquals(2, player.getRepeatCount());

        new WNPlayer(host, "", rec);
        new WNPlayer("", "u1", rec);
        // As with the manager: an empty user gives -2003 and an empty host gives -3101.
        assertTrue(events.toString(), events.contains("error -2003") && events.contains("error -3101"));
    }

    @Test
    public void lectureByContentIdPlaysWithItsStreamsTracksBookmarksAndContinueInfo() {
        // A stored position of 40 s in a 120 s lecture. The continue callback gets duration 120,
        // position 40 and progress 33, since 40 * 100 / 120 truncates to 33.
        media.logs.add(new MediaPart.Log("u1", "101", "7001", "40", "120", "4"));
        // The mark is stored at 25.5 s and listed at 25, so bookmark times are whole seconds.
        media.bookmarks.put("u1/101", new ArrayList<>(List.of(new MediaPart.Mark("900", "101", 25.5, "메모"))));
        ready();
        player.setOnContinueListener(rec);
        player.setMedia(new MediaSource().setContentId("101"));
        waitFor(() -> player.isPlaying() && events.contains("continue 120 40 33") && player.getBookmarkList().size() == 1);

        assertEquals("1강 오리엔테이션", player.getCurrentMediaSource().getSubject());
        // The lecture's 120 s, reported in milliseconds.
        assertEquals(120000, player.getLength());
        assertEquals("[720p, 360p]", names(player.getQualityList()));
        assertEquals("한국어", player.getSubtitleList().get(0).getName());
        assertEquals(25, player.getBookmarkList().get(0).getTime());
        assertEquals("Y", player.elearnSet.getEsync());
        // Three seconds of looper time produce a time callback at exactly 3000.
        play(3000);
        assertTrue(events.toString(), events.contains("time 3000"));
    }

    @Test
    public void localFileUrlAndLiveStreamPlay() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lecture.mp4");
        // A 20 s clip written to app storage, read back as 20000 ms.
        Files.write(file.toPath(), MediaPart.mp4(20, 640, 360));
        ready();

        open(new MediaSource().setType(1).setUrl(file.getPath()));
        assertEquals(20000, player.getLength());
        play(2000);
        assertEquals(2000, player.getPosition());
        player.setMedia(new MediaSource().setType(1).setUrl(file.getPath() + ".gone"));
        // A local path that does not exist fails with -2207.
        waitFor(() -> events.contains("error -2207"));

        open(new MediaSource().setType(2).setUrl(server.url("/vod/102/480p.mp4")));
        assertEquals(60000, player.getLength());
        assertTrue(player.hasVideo() && player.hasAudio());

        open(new MediaSource().setType(3).setUrl("rtmp://203.0.113.10/live/sample.stream")); // the guide screen's Live
        // A live stream reports length 0 and ignores the seek, so the position stays at the 5000
        // ms played.
        play(5000);
        player.seek(1000);
        idle();
        assertEquals(0, player.getLength());
        assertEquals(5000, player.getPosition());
    }

    @Test
    public void pauseSeekSkipAndSpeed() {
        ready();
        open(new MediaSource().setType(2).setUrl(server.url("/vod/101/720p.mp4")));
        play(10000);
        player.pause();
        // While paused, five seconds of looper time leave the position at 10000.
        play(5000);
        assertFalse(player.isPlaying());
        assertEquals(10000, player.getPosition());
        player.play();
        player.seek(50000);
        idle();
        assertEquals(50000, player.getPosition());
        player.fastFoward();
        idle();
        // A fast-forward jumps 30 s from 50000 to 80000, and the rewind below jumps back the same
        // 30 s.
        assertEquals(80000, player.getPosition());
        player.rewind();
        idle();
        assertEquals(50000, player.getPosition());
        player.setSpeed(2.0f);
        play(1000);
        // At speed 2.0, one second of looper time moves the position 2000 ms, from 50000 to 52000.
        assertEquals(52000, player.getPosition());
        player.setSpeed(player.getOneTouchSpeed());
        // The one-touch speed starts at 1.5 when no setting was stored.
        assertEquals(1.5f, player.getSpeed(), 0);
        // The seek callback carries the new time, then the time before the seek.
        assertTrue(events.contains("pause") && events.contains("seek 50000 10000"));
    }

    @Test
    public void qualitySwitchResumesAtTheSameTime() {
        ready();
        open(new MediaSource().setContentId("101"));
        play(20000);
        // Index 1 is 360p in the list [720p, 360p]; the wait checks that the new stream resumes at
        // the same 20000 ms.
        player.setQuality(player.getQualityList().get(1));
        waitFor(() -> uri().endsWith("/vod/101/360p.mp4") && player.isPlaying() && player.getPosition() == 20000);
        assertEquals("360p", player.getPlayingQuality());
    }

    @Test
    public void subtitleOnThenOff() {
        ready();
        open(new MediaSource().setContentId("101"));
        waitFor(() -> player.getSubtitleList().size() == 2);
        Subtitle korean = player.getSubtitleList().get(0);
        player.setSubtitle(korean);
        // The track path is built from the host, the track id and ";fileType=srt".
        assertEquals(host + "/rest/file/downTrack/901;fileType=srt", korean.getPath());
        assertEquals("한국어", player.getPlayingSubtitle().getName());
        player.removeSubtitle();
        // Removing the subtitle leaves a playing subtitle with an empty name, not null.
        assertEquals("", player.getPlayingSubtitle().getName());
    }

    @Test
    public void bookmarksAreAddedListedAndRemovedOnTheServer() {
        media.bookmarks.put("u1/101", new ArrayList<>(List.of(new MediaPart.Mark("900", "101", 50, ""))));
        ready();
        open(new MediaSource().setContentId("101"));
        waitFor(() -> player.getBookmarkList().size() == 1);
        Bookmark mark = new Bookmark();
        mark.setTime(30);
        mark.setMemo("중요");
        player.addBookmark(mark);
        // The server gives the new mark an id, which removeBookmark needs below.
        waitFor(() -> player.getBookmarkList().size() == 2 && mark.getMarkId() != null);
        // The list is kept sorted by time, so the new 30 s mark comes before the stored 50 s one.
        assertEquals(30, player.getBookmarkList().get(0).getTime());
        assertEquals("[30.0, 50.0]", serverMarks());

        player.removeBookmark(mark.getMarkId());
        waitFor(() -> player.getBookmarkList().size() == 1);
        assertEquals("[50.0]", serverMarks());
        player.removeBookmarkAll();
        waitFor(() -> player.getBookmarkList().isEmpty());
        assertEquals("[]", serverMarks());
    }

    @Test
    public void abRepeatGoesBackToAThenStopsAfterItsCount() {
        ready();
        open(new MediaSource().setType(2).setUrl(server.url("/vod/101/720p.mp4")));
        // A count of 1 means the A–B section plays twice: A at 5 s, B at 10 s.
        player.setRepeatCount(1);
        player.setRepeatStart(5000);
        player.setRepeatEnd(10000);
        play(10000);
        // Ten seconds of play reach B and jump back to A.
        assertEquals(5000, player.getPosition());
        play(5000);
        play(3000);
        // The second pass reaches B at 10000 and the repeat is removed without a jump; three more
        // seconds then give 13000.
        assertEquals(13000, player.getPosition());
        assertEquals("[repeat start, repeat end, repeat start, repeat end, repeat remove]", repeatEvents());
    }

    @Test
    public void seekOptionRRefusesSeeksBeyondTheStudyProgress() {
        // Study progress of 40 s in a 90 s lecture.
        media.logs.add(new MediaPart.Log("u1", "103", "7003", "40", "90", "4"));
        ready();
        // With option R, seeks past the study progress are refused: 60 s is refused and the
        // position stays 0, while 30 s is allowed.
        player.setSeekOption("R");
        open(new MediaSource().setContentId("103"));
        waitFor(() -> player.studyProgress != null);
        assertEquals(40, player.getStudyProgress().getPos());
        player.seek(60000);
        idle();
        assertEquals(0, player.getPosition());
        player.seek(30000);
        idle();
        assertEquals(30000, player.getPosition());
    }

    @Test
    public void playStatusReportsAndTheProgressLogAtEachSyncBoundary() {
        ready();
        open(new MediaSource().setContentId("101"));
        waitFor(() -> events.contains("status I 0") && "Y".equals(player.elearnSet.getEsync()));
        player.setSpeed(1.0f);   // the first change after a load is not reported
        // The reports are checked in order with their play times, across plain play, a pause, a
        // long pause, a speed change, a seek and the end of the lecture.
        play(30000);
        play(10000);
        player.pause();
        play(75000);
        player.setSpeed(2.0f);
        player.play();
        play(5000);
        player.seek(100000);
        play(10000);
        assertEquals("[status I 0, status I 30000, status S 40000, status C 75000, status P 0, status M 5000, "
                + "status COMPLETE 10000]", statusEvents());
        // The progress log is sent every 10 s of lecture time: 10 to 40 at 1x, then 50 after five
        // looper seconds at 2x, then 110 and 120 after the seek to 100 s.
        waitFor(() -> serverLogs().equals("[10, 20, 30, 40, 50, 100, 110, 120]"));
    }

    @Test
    public void settingsAreSavedToTheServer() {
        ready();
        open(new MediaSource().setContentId("101"));
        player.setSkipTime(15);
        waitFor(() -> "15".equals(media.settingsOf("u1").get("skipTime")));
        player.setOneTouchSpeed(2.0f);
        waitFor(() -> "2.0".equals(media.settingsOf("u1").get("speed")));
        player.setRepeatCount(3);
        waitFor(() -> "3".equals(media.settingsOf("u1").get("repeatCnt")));
        // The quality in use, 720p, is saved as well, though this test never sets it.
        assertEquals("720p", media.settingsOf("u1").get("quality"));
        // A new player reads the saved values back from the server.
        ready();
        assertEquals(2.0f, player.getOneTouchSpeed(), 0);
        assertEquals(3, player.getRepeatCount());
    }

    @Test
    public void aLectureOpenedIsRecordedAsARecentPlay() {
        ready();
        open(new MediaSource().setContentId("102"));
        List<PlayFileInfo> recent = MediaDB.getInstanceDB().getPlayFileInfoList();
        assertEquals(1, recent.size());
        assertEquals("102", recent.get(0).getFileId());
        // The recent play is stored with stream type -3580.
        assertEquals(-3580, recent.get(0).getStreamType());
    }

    @Test
    public void playlistNextPreviousAndComplete() {
        ready();
        MediaSource first = new MediaSource().setContentId("101"), second = new MediaSource().setContentId("102");
        player.setMedias(first, second);
        waitFor(() -> player.isPlaying() && uri().contains("/vod/101/"));
        assertEquals(2, player.getListSize());
        // 101 lasts 120 s, so this much looper time finishes it.
        play(120000);   // 101 ends and the list goes on with 102
        waitFor(() -> player.isPlaying() && uri().contains("/vod/102/"));
        player.previous();
        waitFor(() -> player.isPlaying() && uri().contains("/vod/101/"));
        player.next();
        waitFor(() -> player.isPlaying() && uri().contains("/vod/102/"));
        play(60000);
        // When the list ends, the item callback gets index -1 with no source, then the complete
        // callback.
        assertEquals("[item 1 102, item 0 101, item 1 102, item -1 null, complete]", playlistEvents());
        assertEquals("[complete of 101, complete of 102]", filter("complete of "));
    }

    @Test
    public void anOnScreenSeekWaitsUntilTheMediaIsSeekable() {
        ready();
        // Sent before any media is open; the seek to 50 s is held until the media becomes
        // seekable.
        player.onScreenHandler.sendMessage(player.onScreenHandler.obtainMessage(player.ON_SCREEN, 50000L));
        idle();
        open(new MediaSource().setType(2).setUrl(server.url("/vod/101/720p.mp4")));
        play(200);
        // Play started at 50000 and ran at most 200 ms after that.
        assertTrue("" + player.getPosition(), player.getPosition() >= 50000 && player.getPosition() <= 50200);
    }

    @Test
    public void aTransientFocusLossPausesWithTheFocusKeptAndItsEndResumes() {
        ready();
        open(new MediaSource().setType(2).setUrl(server.url("/vod/101/720p.mp4")));
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        play(1000);
        assertFalse(player.isPlaying());
        // A transient loss pauses playback but keeps the audio focus; focus would only be given up
        // for a full loss.
        assertNull(audio.getLastAbandonedAudioFocusListener());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void releaseEndsThePlayLogPollingAndTheStatusReportsAndGivesUpTheFocus() {
        ready();
        open(new MediaSource().setType(2).setUrl(server.url("/vod/101/720p.mp4")));
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE));
        // Messages are queued on the on-screen and continue handlers so the test can check that
        // release() removes them.
        player.onScreenHandler.sendMessage(player.onScreenHandler.obtainMessage(player.ON_SCREEN, 50000L));
        player.contHandler.sendEmptyMessage(player.CONT);
        player.release();
        assertFalse(player.playLogDeamon.hasMessages(0) || player.mnsHandler.hasMessages(5)
                || player.onScreenHandler.hasMessages(player.ON_SCREEN) || player.contHandler.hasMessages(player.CONT));
        // release() gives up focus with the player's own listener.
        assertEquals(player.onAudioFocusChangeListener, audio.getLastAbandonedAudioFocusListener());
        player = null;
    }

    @Test
    public void serverErrorsAndDroppedConnectionsReachTheListeners() {
        ready();
        // Failures are answered with the mapped status code for any path starting with the key.
        media.failing.put("/addon/rest/elearning/player/", 500);   // settings: nothing to report, nothing to crash on
        player.requestPlayerInfo();
        player.setSkipTime(15);
        media.failing.put("/rest/file/view/", 500);   // the file info, also asked before the study progress
        player.setMedia(new MediaSource().setContentId("101"));
        // Failed file info gives two errors, yet the lecture still plays.
        waitFor(() -> errors() == 2 && player.isPlaying());
        // Status 0 instead of 500 on the same path adds two more errors for the next lecture,
        // which also plays.
        media.failing.put("/rest/file/view/", 0);
        player.setMedia(new MediaSource().setContentId("102"));
        waitFor(() -> errors() == 4 && player.isPlaying() && uri().contains("/vod/102/"));

        media.failing.clear();
        media.failing.put("/addon/rest/file2/stream/", 500);
        media.failing.put("/addon/rest/elearning/instance/", 500);
        player.setMedias(new MediaSource().setContentId("101"), new MediaSource().setContentId("102"));
        // Failed stream and instance requests add one error, and the playlist is still filled from
        // the file info.
        waitFor(() -> errors() == 5 && !player.getPlaylist().contains(null) && player.getPlayListItem(0).getPlaytime() > 0);
        assertEquals("1강 오리엔테이션.mp4", player.getPlayListItem(0).getFileName());

        media.failing.clear();
        media.failing.put("/addon/rest/elearning/log/", 500);   // study progress, continue info, progress log
        media.failing.put("/addon/rest/elearning/bookmark/", 500);
        open(new MediaSource().setContentId("101"));
        waitFor(() -> "Y".equals(player.elearnSet.getEsync()));
        int served = server.log.size();
        // Looper time that crosses the first 10 s progress-log boundary.
        play(10500);   // past the 10 s sync boundary, whenever in the first 250 ms the clock started
        Bookmark mark = new Bookmark();
        mark.setTime(30);
        player.addBookmark(mark);
        player.removeBookmark("900");
        player.removeBookmarkAll();
        // The failing log and bookmark requests add four errors. The wait also needs an addlog
        // request after the count taken earlier, so the progress log really was tried.
        waitFor(() -> errors() == 9 && server.log.subList(served, server.log.size()).toString().contains("/log/addlog/"));

        media.failing.clear();
        media.failing.put("/addon/rest/elearning/player/view/", 0);
        WenApi.checkServer(host, "u1", rec);
        // checkServer reports to the same recorder, adding one error.
        waitFor(() -> errors() == 10);

        media.failing.clear();
        media.failing.put("/addon/rest/file2/stream/102", 0);   // the stream of the one played, the file info of the other
        media.failing.put("/rest/file/view/103", 0);
        player.setMedias(new MediaSource().setContentId("102"), new MediaSource().setContentId("103"));
        // One more error, and both playlist items are still filled in, the second keeping id 103.
        waitFor(() -> errors() == 11 && !player.getPlaylist().contains(null));
        assertEquals("103", player.getPlayListItem(1).getFileId());
    }

    // ---- driving the player

    private void ready() {
        // Each call releases the previous player and clears the events, so waits and checks only
        // see the new player.
        if (player != null) player.release();
        events.clear();
        player = new WNPlayer(host, "u1", rec);
        waitFor(() -> events.contains("ready"));
        player.setOnEventListener(rec);
        player.setOnPlayStatusListener(rec);
        player.setOnRepeatEventListener(rec);
    }

    private void open(MediaSource source) {
        player.setMedia(source);
        // Waits until playing and seekable, so seeks and position checks made afterwards take
        // effect.
        waitFor(() -> player.isPlaying() && player.seekable);
    }

    private String uri() {
        return player.getPlayer().getMedia().getUri().toString();
    }

    private void play(long ms) {
        // Advances the main looper's clock by ms and runs every task due until then, which stands
        // in for playing that long.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier done) {
        // A 10 s limit on how long the looper is idled and the condition re-checked.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                // One more idle runs callbacks posted by the step that met the condition.
                idle();
                return;
            }
            if (System.currentTimeMillis() > end) fail("timed out; events " + events);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String names(List<Quality> list) {
        List<String> out = new ArrayList<>();
        for (Quality q : list) out.add(q.getName());
        return out.toString();
    }

    private String serverMarks() {
        synchronized (media) {
            List<String> out = new ArrayList<>();
            // Bookmark times held by the server for lecture 101, in the server's order.
            for (MediaPart.Mark m : media.bookmarks.get("u1/101")) out.add("" + m.time);
            return out.toString();
        }
    }

    /** The positions logged for lecture 101 of 120 s, each once. */
    private String serverLogs() {
        synchronized (media) {
            TreeSet<Integer> out = new TreeSet<>();
            // The TreeSet drops logs sent twice and sorts them by position; only 120 s logs of
            // lecture 101 count.
            for (MediaPart.Log l : media.logs) if (l.fileSeq.equals("101") && l.dur.equals("120")) out.add(Integer.parseInt(l.pos));
            return out.toString();
        }
    }

    private String statusEvents() {
        return filter("status ");
    }

    /** Repeat events, each run of the same event once (time reports come several times a second). */
    private String repeatEvents() {
        List<String> out = new ArrayList<>();
        // Only compares with the last kept entry, so the same event can still appear again after a
        // different one.
        for (String e : events) if (e.startsWith("repeat ") && (out.isEmpty() || !out.get(out.size() - 1).equals(e))) out.add(e);
        return out.toString();
    }

    private String playlistEvents() {
        List<String> out = new ArrayList<>();
        for (String e : events) if (e.startsWith("item ") || e.equals("complete")) out.add(e);
        return out.toString();
    }

    private long errors() {
        // Counts only the -3000 errors.
        return events.stream().filter("error -3000"::equals).count();
    }

    private String filter(String prefix) {
        List<String> out = new ArrayList<>();
        for (String e : events) if (e.startsWith(prefix)) out.add(e);
        return out.toString();
    }

    /** Writes down what the player tells its UI. */
    private class Recorder implements OnSetupListener, OnEventListener, OnPlayStatusListener, OnRepeatEventListener,
            OnContinueListener {
        /**
         * Each callback adds one short string; buffering is ignored.
         */
        @Override public void onReady() { events.add("ready"); }
        @Override public void onError(int code, String msg) { events.add("error " + code); }
        @Override public void onPlay() { events.add("play"); }
        @Override public void onPause() { events.add("pause"); }
        @Override public void onStop() { events.add("stop"); }
        @Override public void onTime(long currentTime, long totalTime) { events.add("time " + currentTime); }
        @Override public void onBuffer(float percent) { }
        @Override public void onFirstFrame() { events.add("first frame"); }
        @Override public void onPlaylistItem(int index, MediaSource source) {
            events.add("item " + index + " " + (source == null ? null : source.getContentId()));
        }
        @Override public void onPlaylistComplete() { events.add("complete"); }
        @Override public void onSeek(long time, long beforeTime) { events.add("seek " + time + " " + beforeTime); }
        @Override public void onPlayStatus(String type, String fileSeq, String userId, int playTime, String startTime,
                                           float beforeSpeed, float speed) {
            events.add("status " + type + " " + playTime);
            // COMPLETE reports also add an entry naming the file.
            if (type.equals("COMPLETE")) events.add("complete of " + fileSeq);
        }
        @Override public void onStart(Repeat repeat) { events.add("repeat start"); }
        @Override public void onEnd(Repeat repeat) { events.add("repeat end"); }
        @Override public void onRemove(Repeat repeat) { events.add("repeat remove"); }
        @Override public void onContinue(String date, long duration, long position, int progress) {
            events.add("continue " + duration + " " + position + " " + progress);
        }
    }
}
