package com.media.wenplayer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.media.wenplayer.addon.db.MediaDB;
import com.media.wenplayer.addon.obj.FileInfo;
import com.media.wenplayer.addon.obj.PlayFileInfo;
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

import java.io.File;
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
    public void downloadListsTheFileWithItsSubtitlesThenDeletesItWithTheFile() throws Exception {
        WNPlayerManager m = manager("kim");
        m.addDownload("101", "1");
        await(() -> events.stream().anyMatch(e -> e.startsWith("complete 101 ")));

        int size = MediaPart.mp4(120, 1280, 720).length;
        assertTrue(events.contains("status 101 " + size + "/" + size));
        List<FileInfo> list = m.getDownloadList();
        assertEquals(1, list.size());
        FileInfo info = m.getDownloadFile("101");
        assertEquals("1강 오리엔테이션.mp4", info.getFileName());
        assertEquals("7001", info.getInstanceId());
        assertEquals(120, info.getPlaytime());
        assertTrue(info.isComp());
        File file = new File(info.getStreamUrl());
        assertEquals(size, file.length());
        assertTrue(events.contains("complete 101 " + file.getPath()));
        await(() -> MediaDB.getInstanceDB().selectSubtitles("101").size() == 2);

        assertEquals(0, new WNPlayerManager(server.url(""), "lee", setup()).getDownloadList().size());

        m.deleteDownloadFile("101");
        await(() -> events.contains("deleted 101 " + file.getPath()));
        assertFalse(file.exists());
        assertEquals(0, m.getDownloadList().size());
    }

    @Test
    public void failuresReachTheirListeners() throws Exception {
        new WNPlayerManager(server.url(""), "", setup());
        new WNPlayerManager("", "kim", setup());
        assertEquals(List.of("setup -2003", "setup -3101"), events);

        WNPlayerManager m = manager("kim");
        m.addDownload("999", "1");
        m.deleteDownloadFile("101");
        await(() -> events.contains("fail 999 4004") && events.contains("delete fail 101 -2207"));
    }

    @Test
    public void recentPlaysAreListedAndDeleted() throws Exception {
        WNPlayerManager m = manager("kim");
        for (String[] p : new String[][]{{"101", "-3580", "100"}, {"102", "-3581", "200"}}) {
            PlayFileInfo info = new PlayFileInfo();
            info.setFileId(p[0]);
            info.setUserId("kim");
            info.setStreamType(Integer.parseInt(p[1]));
            info.setPlayDate(Long.parseLong(p[2]));
            MediaDB.getInstanceDB().updatePlayFileInfo(info);
        }
        assertEquals("102", m.getRecentPlaylist().get(0).getFileId());

        m.deleteRecentPlaylist("102", -3581);
        assertEquals(1, m.getRecentPlaylist().size());
        m.deleteRecentPlaylistAll();
        assertEquals(0, m.getRecentPlaylist().size());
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
