/*
 * Checks downloads, play-log upload, the Downloader and the local media database under Robolectric
 * against a stub HTTP server started for each test. The MediaDB singleton is cleared before each
 * test, and its database is closed and cleared after, so stored rows do not carry over between
 * tests. Listener callbacks append short strings to one shared event list. Those callbacks come
 * from download threads or are posted to the main thread, so await polls the list while draining
 * the main looper. Plain is an extra server part that always returns the whole body, and it can be
 * held back on a latch.
 */
package com.media.wenplayer.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.media.wenplayer.addon.db.MediaDB;
import com.media.wenplayer.addon.obj.PlayFileInfo;
import com.media.wenplayer.core.listener.OnDownloadDeleteListener;
import com.media.wenplayer.core.listener.OnDownloadListener;
import com.media.wenplayer.core.listener.OnSetupListener;
import com.media.wenplayer.drmac.api.PlayLog;
import com.media.wenplayer.util.Downloader;
import com.media.wenplayer.util.WNApplication;
import com.media.wenplayer.util.listener.OnDownloadStatusListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.MediaPart;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WNPlayerManagerTest {

    /**
     * Answers /plain/... with BODY and 200 whatever the Range asks, as a server without ranges does; while stall is
     * set, /plain/stall first waits for it to open (at most 30 s).
     */
    public static class Plain implements StubServer.Part {
        /**
         * Built once and shared, so the tests can compare saved files with it byte for byte.
         */
        static final byte[] BODY = MediaPart.mp4(10, 640, 360);
        /**
         * Volatile because the test thread sets it and the server's handler thread reads it; null
         * means no request is held back.
         */
        volatile CountDownLatch stall;

        @Override
        public boolean handle(StubServer.Request r) throws IOException {
            // Returning false lets the server offer the request to its other parts.
            if (!r.path.startsWith("/plain/")) return false;
            // Read once into a local, so the null check and the await use the same latch even if a
            // test swaps the field meanwhile.
            CountDownLatch s = stall;
            if (s != null && r.path.equals("/plain/stall")) {
                try {
                    // A timeout is not an error here: the body is still sent after 30 s, by which
                    // time the stalled downloader has given up.
                    s.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Always 200 with the full body, never a 206 slice, so a resuming client gets byte 0
            // onwards even after asking for a later range.
            r.send(200, "video/mp4", BODY);
            return true;
        }
    }

    private StubServer server;
    /**
     * Copy-on-write because listener threads add to it while the test thread reads and streams it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        WNApplication.setApplication(RuntimeEnvironment.getApplication());
        // getInstanceDB then opens a new database for this test instead of reusing the previous
        // test's.
        MediaDB.instanceDB = null;
    }

    @After
    public void tearDown() {
        MediaDB.getInstanceDB().mdb.close();
        MediaDB.instanceDB = null;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s; each round runs the tasks posted to the main
        // looper, so posted callbacks can add their events.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // One last idle and check; on failure the message shows every event seen so far.
        assertTrue(events.toString(), done.getAsBoolean());
    }

    private OnSetupListener setup() {
        return new OnSetupListener() {
            @Override
            public void onReady() {
                events.add("ready");
            }

            @Override
            public void onError(int code, String msg) {
                events.add("setup " + code);
            }
        };
    }

    private WNPlayerManager manager(String user) throws InterruptedException {
        // The manager is only used after its setup reports ready; listeners are attached
        // afterwards, so setup errors reach only the setup listener.
        WNPlayerManager m = new WNPlayerManager(server.url(""), user, setup());
        await(() -> events.contains("ready"));
        m.setOnDownloadListener(new OnDownloadListener() {
            @Override
            public void onDownloadStatus(String fileId, long downloaded, long total) {
                events.add("status " + fileId + " " + downloaded + "/" + total);
            }

            @Override
            public void onDownloadComplete(String fileId, String filePath) {
                events.add("complete " + fileId + " " + filePath);
            }

            @Override
            public void onDownloadFail(String fileId, int reason, String msg) {
                events.add("fail " + fileId + " " + reason);
            }
        });
        m.setOnDownloadDeleteListener(new OnDownloadDeleteListener() {
            @Override
            public void onDownloadDeleteComplete(String fileId, String filePath) {
                events.add("deleted " + fileId + " " + filePath);
            }

            @Override
            public void onDownloadDeleteFail(String fileId, int reason, String msg) {
                events.add("delete fail " + fileId + " " + reason);
            }
        });
        return m;
    }

    /**
     * Listener for a Downloader run on its own: progress is ignored, and errors and completions go
     * to the event list.
     */
    private OnDownloadStatusListener saved() {
        return new OnDownloadStatusListener() {
            @Override
            public void onProgress(String fileId, String userId, long written, long total, int percent) {
            }

            @Override
            public void onError(String fileId, String userId, int code, String msg) {
                events.add("error " + fileId + " " + code);
            }

            @Override
            public void onComplete(String fileId, String userId) {
                events.add("complete " + fileId);
            }
        };
    }

    @Test
    public void aDownloadFetchesItsSubtitlesAndIsListedForItsUserOnly() throws Exception {
        WNPlayerManager m = manager("kim");
        m.addDownload("101", "1");
        await(() -> events.stream().anyMatch(e -> e.startsWith("complete 101 ")));
        // Subtitles are stored separately from the completion callback, so they are awaited on
        // their own; file 101 has two tracks on the stub server.
        await(() -> MediaDB.getInstanceDB().selectSubtitles("101").size() == 2);

        assertEquals(1, m.getDownloadList().size());
        // A second user on the same database sees none of the first user's downloads.
        assertEquals(0, new WNPlayerManager(server.url(""), "lee", setup()).getDownloadList().size());
    }

    @Test
    public void failuresReachTheirListeners() throws Exception {
        new WNPlayerManager(server.url(""), "", setup());
        new WNPlayerManager("", "kim", setup());
        // No waiting is done, so both setup errors are reported during construction: an empty user
        // gives -2003 and an empty host gives -3101.
        assertEquals(List.of("setup -2003", "setup -3101"), events);

        // Deleting a file that was never downloaded fails with -2207.
        manager("kim").deleteDownloadFile("101");
        await(() -> events.contains("delete fail 101 -2207"));
    }

    @Test
    public void storedPlayLogsAreUploadedAndRefusedOnesKept() throws Exception {
        manager("kim");
        MediaPart media = server.part(MediaPart.class);
        int before = media.logs.size();
        // One log for a file the stub server accepts and one for a file it refuses.
        for (String file : new String[]{"102", "999"}) {
            PlayLog log = new PlayLog();
            log.setUserId("kim");
            log.setPos("30");
            log.setDur("60");
            log.setFileSeq(file);
            log.setInstanceSeq("7002");
            MediaDB.getInstanceDB().insertPlayLog(log);
        }

        WNPlayerManager.getUserPlayLog("kim", (fileSeq, pos, dur) -> events.add("sent " + fileSeq + " " + pos + "/" + dur));
        await(() -> events.contains("sent 102 30/60"));
        // The first log recorded after the count taken earlier is the one this upload added.
        MediaPart.Log sent = media.logs.get(before);
        assertEquals("kim 102 7002 30 60", sent.userId + " " + sent.fileSeq + " " + sent.instanceSeq + " " + sent.pos + " " + sent.dur);

        // the refused log stays stored and goes again at the next poll
        await(() -> {
            WNPlayerManager.getUserPlayLog("kim", null);
            // The first poll sends both stored logs, so a third addlog request can only be a
            // resend of the refused one.
            return server.log.stream().filter(l -> l.endsWith("/addlog/kim")).count() >= 3;
        });
        assertEquals(1, MediaDB.getInstanceDB().selectPlayLog("kim").size());
        assertEquals("999", MediaDB.getInstanceDB().selectPlayLog("kim").get(0).getFileSeq());
        // Only the accepted log ever reaches the server's list.
        assertEquals(before + 1, media.logs.size());
    }

    @Test
    public void aDownloadIsSavedWholeAlsoFromAServerThatIgnoresTheRange() throws Exception {
        server.part(Plain.class);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File whole = new File(dir, "whole.mp4");
        // This constructor takes only a path and no file id, which is why its completion is
        // recorded as "complete null".
        new Downloader(whole.getPath(), server.url("/plain/a"), saved()).run();

        // 500 bytes are saved, and the server sends the whole file again with 200
        File part = new File(dir, "kim/303/303.mp4");
        part.getParentFile().mkdirs();
        // The first 500 bytes stand for an earlier partial download. If the downloader appended
        // the 200 reply to them, the file would hold 500 + BODY.length bytes and fail the
        // comparison below.
        Files.write(part.toPath(), Arrays.copyOf(Plain.BODY, 500));
        new Downloader("303", "lecture", "kim", dir.getPath(), server.url("/plain/b"), saved()).run();

        assertEquals(List.of("complete null", "complete 303"), events);
        assertArrayEquals(Plain.BODY, Files.readAllBytes(whole.toPath()));
        assertArrayEquals(Plain.BODY, Files.readAllBytes(part.toPath()));
        // The stored file size is the whole body's length, not the 500 bytes that were already on
        // disk.
        assertEquals(Plain.BODY.length, MediaDB.getInstanceDB().getFileInfo("303", "kim").getFileSize());
    }

    @Test
    public void aPausedDownloadEndsWhenCancelledAndAStalledOneWhenItTimesOut() throws Exception {
        Plain plain = server.part(Plain.class);
        String dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        Downloader paused = new Downloader("304", "lecture", "kim", dir, server.url("/plain/c"), saved());
        // Paused before it starts. The test then waits for written bytes, and cancel() must still
        // end the thread.
        paused.pause();
        paused.start();
        await(() -> paused.byteWritten > 0);
        paused.cancel();
        paused.join(5000);
        assertFalse(paused.isAlive());

        plain.stall = new CountDownLatch(1);
        try {
            // The server holds this request on the latch, so the downloader only ends if its own
            // read timeout fires within the 15 s join.
            Downloader stalled = new Downloader("305", "lecture", "kim", dir, server.url("/plain/stall"), saved());
            stalled.start();
            stalled.join(15000);
            assertFalse(stalled.isAlive());
        } finally {
            // Opening the latch in finally lets the held server thread finish instead of waiting
            // out its 30 s.
            plain.stall.countDown();
        }
        // Only the stalled download reports an error, -3003; the cancelled one reports nothing.
        assertEquals(List.of("error 305 -3003"), events);
    }

    @Test
    public void eachUserKeepsItsOwnRecentPlay() {
        for (String user : new String[]{"kim", "lee"}) {
            PlayFileInfo play = new PlayFileInfo();
            play.setUserId(user);
            play.setFileId("101");
            play.setFileName("lecture");
            play.setStreamType(-3580);
            // Two users share the same file id with different play dates, so both rows must be
            // kept.
            play.setPlayDate(user.equals("kim") ? 1000 : 2000);
            MediaDB.getInstanceDB().updatePlayFileInfo(play);
        }
        List<PlayFileInfo> plays = MediaDB.getInstanceDB().getPlayFileInfoList();
        assertEquals(2, plays.size());
        // The newest play date comes first: 2000 sorts ahead of 1000.
        assertEquals("lee 2000", plays.get(0).getUserId() + " " + plays.get(0).getPlayDate());
    }
}
