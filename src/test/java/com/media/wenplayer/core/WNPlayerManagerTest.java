package com.media.wenplayer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.media.wenplayer.addon.db.MediaDB;
import com.media.wenplayer.core.listener.OnDownloadDeleteListener;
import com.media.wenplayer.core.listener.OnDownloadListener;
import com.media.wenplayer.core.listener.OnSetupListener;
import com.media.wenplayer.drmac.api.PlayLog;
import com.media.wenplayer.util.WNApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.MediaPart;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WNPlayerManagerTest {

    private StubServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        WNApplication.setApplication(RuntimeEnvironment.getApplication());
        MediaDB.instanceDB = null;
    }

    @After
    public void tearDown() {
        MediaDB.getInstanceDB().mdb.close();
        MediaDB.instanceDB = null;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    @Test
    public void aDownloadFetchesItsSubtitlesAndIsListedForItsUserOnly() throws Exception {
        WNPlayerManager m = manager("kim");
        m.addDownload("101", "1");
        await(() -> events.stream().anyMatch(e -> e.startsWith("complete 101 ")));
        await(() -> MediaDB.getInstanceDB().selectSubtitles("101").size() == 2);

        assertEquals(1, m.getDownloadList().size());
        assertEquals(0, new WNPlayerManager(server.url(""), "lee", setup()).getDownloadList().size());
    }

    @Test
    public void failuresReachTheirListeners() throws Exception {
        new WNPlayerManager(server.url(""), "", setup());
        new WNPlayerManager("", "kim", setup());
        assertEquals(List.of("setup -2003", "setup -3101"), events);

        manager("kim").deleteDownloadFile("101");
        await(() -> events.contains("delete fail 101 -2207"));
    }

    @Test
    public void storedPlayLogsAreUploadedAndRefusedOnesKept() throws Exception {
        manager("kim");
        MediaPart media = server.part(MediaPart.class);
        int before = media.logs.size();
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
        MediaPart.Log sent = media.logs.get(before);
        assertEquals("kim 102 7002 30 60", sent.userId + " " + sent.fileSeq + " " + sent.instanceSeq + " " + sent.pos + " " + sent.dur);

        // the refused log stays stored and goes again at the next poll
        await(() -> {
            WNPlayerManager.getUserPlayLog("kim", null);
            return server.log.stream().filter(l -> l.endsWith("/addlog/kim")).count() >= 3;
        });
        assertEquals(1, MediaDB.getInstanceDB().selectPlayLog("kim").size());
        assertEquals("999", MediaDB.getInstanceDB().selectPlayLog("kim").get(0).getFileSeq());
        assertEquals(before + 1, media.logs.size());
    }
}
