package com.media.wenplayer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.media.wenplayer.core.listener.OnSetupListener;
import com.media.wenplayer.core.listener.OnWDrmAuthListener;
import com.media.wenplayer.core.listener.OnWDrmDeviceListener;
import com.media.wenplayer.core.listener.OnWDrmDownloadListener;
import com.media.wenplayer.core.listener.OnWDrmReportListener;
import com.media.wenplayer.drmac.WDRMApis;
import com.media.wenplayer.drmac.WDRMAuthInfo;
import com.media.wenplayer.util.WNApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WNPlayerDrmTest {

    private final List<String> events = new ArrayList<>();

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

    @Test
    public void withoutAContextOrUserSetupFails() {
        WNApplication.setApplication(null);
        new WNPlayerDrm("http://media.example", "kim", setup());
        WNApplication.setApplication(RuntimeEnvironment.getApplication());
        new WNPlayerDrm("http://media.example", "", setup());
        assertEquals(List.of("setup -3101", "setup -2003"), events);
    }

    @Test
    public void everyRequestEndsInItsListenerWithTheRefusal() {
        WNApplication.setApplication(RuntimeEnvironment.getApplication());
        WNPlayerDrm drm = new WNPlayerDrm("http://media.example", "kim", setup());
        drm.setOnWdrmDeviceListener(new OnWDrmDeviceListener() {
            @Override
            public void onWDrmDeviceRegistSuccess(String msg, String result) {
                events.add("regist");
            }

            @Override
            public void onWDrmDeviceRegistFail(String msg, String result, int reason, String message) {
                events.add("regist fail " + reason);
            }

            @Override
            public void onWDrmDeviceUnregistSuccess(String msg, String result) {
                events.add("unregist");
            }

            @Override
            public void onWDrmDeviceUnregistFail(String msg, String result, int reason, String message) {
                events.add("unregist fail " + reason);
            }
        });
        drm.setOnWdrmAuthListener(new OnWDrmAuthListener() {
            @Override
            public void onWDrmAuthSuccess(String fileId, WDRMAuthInfo authInfo) {
                events.add("auth " + fileId);
            }

            @Override
            public void onWDrmAuthFail(String fileId, int reason, String msg) {
                events.add("auth fail " + fileId + " " + reason);
            }
        });
        drm.setOnWdrmReportListener(new OnWDrmReportListener() {
            @Override
            public void onWDrmReportSuccess(String fileId) {
                events.add("report " + fileId);
            }

            @Override
            public void onWDrmReportFail(String fileId, int reason, String msg) {
                events.add("report fail " + fileId + " " + reason);
            }
        });
        drm.setOnWdrmDownloadListener(new OnWDrmDownloadListener() {
            @Override
            public void onWDrmDownloadStatus(String fileId, long downloaded, long total) {
                events.add("status " + fileId);
            }

            @Override
            public void onWDrmDownloadComplete(String fileId, String filePath) {
                events.add("complete " + fileId);
            }

            @Override
            public void onWDrmDownloadFail(String fileId, int reason, String msg) {
                events.add("download fail " + fileId + " " + reason);
            }
        });

        drm.addDevice();
        drm.removeDevice();
        drm.authContent("101");
        drm.reportPlayStatus("101", 50);
        drm.reportPlayEnd("101");
        drm.downloadContent("103");
        shadowOf(Looper.getMainLooper()).idle();

        int r = WDRMApis.ERR_REFUSED;
        assertEquals(List.of("ready", "regist fail " + r, "unregist fail " + r, "auth fail 101 " + r, "report fail 101 " + r,
                "report fail 101 " + r, "download fail 103 " + r), events);
        assertFalse(new File(WNPlayerManager.getDownloadPath()).exists());
    }
}
