/*
 * Wraps WDRMApis calls for one host and user. Each public method sends one request and turns its
 * callback into a call on the matching listener. The listener is read at callback time, so a
 * listener set after the request still hears the result. Device, auth and report results reach
 * their listeners directly inside the WDRMApis callback, while download progress, errors and
 * completion are posted to the main looper. downloadContent chains two steps: a license request
 * whose stream URL and limits feed a Downloader, started through a cancellable handle. The
 * constructor stores host and userId only when setup passes, and every request sends that userId.
 */
package com.media.wenplayer.core;

import android.os.Handler;
import android.os.Looper;

import com.media.wenplayer.core.listener.OnSetupListener;
import com.media.wenplayer.core.listener.OnWDrmAuthListener;
import com.media.wenplayer.core.listener.OnWDrmDeviceListener;
import com.media.wenplayer.core.listener.OnWDrmDownloadDeleteListener;
import com.media.wenplayer.core.listener.OnWDrmDownloadListener;
import com.media.wenplayer.core.listener.OnWDrmReportListener;
import com.media.wenplayer.drmac.DownloadInterface;
import com.media.wenplayer.drmac.WDRMApis;
import com.media.wenplayer.drmac.WDRMAuthInfo;
import com.media.wenplayer.drmac.WDRMAuthListener;
import com.media.wenplayer.drmac.WDRMResultListener;
import com.media.wenplayer.ofdrmlibs.DRMInfo;
import com.media.wenplayer.util.Downloader;
import com.media.wenplayer.util.RyudUtils;
import com.media.wenplayer.util.listener.OnDownloadStatusListener;

/**
 * DRM 기능: 기기 등록/해제, 콘텐츠 인증, DRM 다운로드, 재생 보고. 요청은 DRM 라이선스 서버(WDRMApis)로 가고,
 * 각 호출의 결과는 해당 리스너로 메인 스레드에서 알린다.
 */
public class WNPlayerDrm {

    /**
     * Posts onto the main looper; it is used for onReady and for the three download events.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public String host;
    public String userId;
    public WDRMApis drmApis = new WDRMApis();

    private OnWDrmAuthListener onWDrmAuthListener = null;
    private OnWDrmDeviceListener onWDrmDeviceListener = null;
    private OnWDrmDownloadListener onWDrmDownloadListener = null;
    private OnWDrmDownloadDeleteListener onWDrmDownloadDeleteListener = null;
    private OnWDrmReportListener onWDrmReportListener = null;

    public WNPlayerDrm(String host, String userId, final OnSetupListener onSetupListener) {
        // checkSetup has already reported the error to onSetupListener; returning here leaves host
        // and userId null and never posts onReady.
        if (!WNPInit.checkSetup(host, userId, onSetupListener)) return;
        this.host = host;
        this.userId = userId;
        // onReady is posted, not called directly, so it runs after the constructor returns and the
        // caller already holds this object.
        main.post(new Runnable() {
            @Override
            public void run() {
                onSetupListener.onReady();
            }
        });
    }

    /**
     * Listeners are plain fields with no synchronisation; when a listener is null, its events are
     * silently dropped.
     */
    public void setOnWdrmAuthListener(OnWDrmAuthListener listener) {
        this.onWDrmAuthListener = listener;
    }

    public void setOnWdrmDeviceListener(OnWDrmDeviceListener listener) {
        this.onWDrmDeviceListener = listener;
    }

    public void setOnWdrmDownloadListener(OnWDrmDownloadListener listener) {
        this.onWDrmDownloadListener = listener;
    }

    public void setOnWdrmDownloadDeleteListener(OnWDrmDownloadDeleteListener listener) {
        this.onWDrmDownloadDeleteListener = listener;
    }

    public void setOnWdrmReportListener(OnWDrmReportListener listener) {
        this.onWDrmReportListener = listener;
    }

    /**
     * 이 기기를 사용자의 DRM 기기로 등록한다.
     */
    public void addDevice() {
        // Read once into a final local, so both callbacks report the same device id that was sent.
        final String deviceId = RyudUtils.getDeviceId();
        drmApis.registerDevice(userId, deviceId, new WDRMResultListener() {
            @Override
            public void resFail(String apiName, int errorCode, String message) {
                if (onWDrmDeviceListener != null) {
                    onWDrmDeviceListener.onWDrmDeviceRegistFail(apiName, deviceId, errorCode, message);
                }
            }

            @Override
            public void resSuccess(String apiName) {
                if (onWDrmDeviceListener != null) {
                    onWDrmDeviceListener.onWDrmDeviceRegistSuccess(apiName, deviceId);
                }
            }
        });
    }

    /**
     * Mirrors addDevice against unregisterDevice; success and failure go to the unregister methods
     * of the same device listener.
     */
    public void removeDevice() {
        final String deviceId = RyudUtils.getDeviceId();
        drmApis.unregisterDevice(userId, deviceId, new WDRMResultListener() {
            @Override
            public void resFail(String apiName, int errorCode, String message) {
                if (onWDrmDeviceListener != null) {
                    onWDrmDeviceListener.onWDrmDeviceUnregistFail(apiName, deviceId, errorCode, message);
                }
            }

            @Override
            public void resSuccess(String apiName) {
                if (onWDrmDeviceListener != null) {
                    onWDrmDeviceListener.onWDrmDeviceUnregistSuccess(apiName, deviceId);
                }
            }
        });
    }

    /**
     * 콘텐츠의 라이선스(사용 기간, 재생 횟수)를 받는다.
     */
    public void authContent(final String fileId) {
        // The listener receives the fileId passed in rather than apiName, and the success path
        // drops the stream URL and keeps only authInfo.
        drmApis.authContent(userId, fileId, new WDRMAuthListener() {
            @Override
            public void resFail(String apiName, int errorCode, String message) {
                if (onWDrmAuthListener != null) {
                    onWDrmAuthListener.onWDrmAuthFail(fileId, errorCode, message);
                }
            }

            @Override
            public void resSuccess(String apiName, String streamUrl, WDRMAuthInfo authInfo) {
                if (onWDrmAuthListener != null) {
                    onWDrmAuthListener.onWDrmAuthSuccess(fileId, authInfo);
                }
            }
        });
    }

    /**
     * percent is passed through as given; both report calls share ReportListener, so the report
     * listener cannot tell a status report from an end report.
     */
    public void reportPlayStatus(String fileId, int percent) {
        drmApis.reportPlayStatus(userId, fileId, percent, new ReportListener(fileId));
    }

    public void reportPlayEnd(String fileId) {
        drmApis.reportPlayEnd(userId, fileId, new ReportListener(fileId));
    }

    /**
     * 라이선스를 받은 뒤 그 스트림을 내려받아 이 사용자와 기기에 묶어 암호화한다(Downloader TYPE_DRM).
     */
    public DownloadInterface downloadContent(final String fileId) {
        // This handle is returned before the license arrives; cancelling it early makes
        // handle.start skip the download.
        final WNPlayerManager.ManagedDownload handle = new WNPlayerManager.ManagedDownload();
        drmApis.authContent(userId, fileId, new WDRMAuthListener() {
            @Override
            public void resFail(String apiName, int errorCode, String message) {
                // A license failure is delivered directly, not through main, unlike the download
                // events below.
                if (onWDrmDownloadListener != null) {
                    onWDrmDownloadListener.onWDrmDownloadFail(fileId, errorCode, message);
                }
            }

            @Override
            public void resSuccess(String apiName, String streamUrl, WDRMAuthInfo authInfo) {
                DRMInfo info = new DRMInfo();
                // A null expiry becomes 0; otherwise the Date is stored as epoch milliseconds, and
                // the count limit and current count are copied as given.
                info.validDate = authInfo.etime == null ? 0 : authInfo.etime.getTime();
                info.validCount = authInfo.maxplaycnt;
                info.curCount = authInfo.playcnt;
                // fileId is passed as both of the first two arguments. The Downloader is built
                // even if the handle was already cancelled; in that case start simply does not run
                // it.
                handle.start(new Downloader(fileId, fileId, userId, WNPlayerManager.getDownloadPath(), streamUrl, info,
                        new OnDownloadStatusListener() {
                            @Override
                            public void onProgress(String fileId, String userId, long written, long total, int percent) {
                                if (onWDrmDownloadListener != null) {
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onWDrmDownloadListener.onWDrmDownloadStatus(fileId, written, total);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(String fileId, String userId, int code, String msg) {
                                if (onWDrmDownloadListener != null) {
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onWDrmDownloadListener.onWDrmDownloadFail(fileId, code, msg);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onComplete(String fileId, String userId) {
                                if (onWDrmDownloadListener != null) {
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // start sets handle.downloader before the Downloader
                                            // runs, so it is not null when completion is reported.
                                            onWDrmDownloadListener.onWDrmDownloadComplete(fileId, handle.downloader.realPath);
                                        }
                                    });
                                }
                            }
                        }));
            }
        });
        // The caller gets the same handle for cancellation whether or not the license has arrived
        // yet.
        return handle;
    }

    /**
     * Routes report results to onWDrmReportListener, tagged with the fileId given at creation;
     * apiName is discarded.
     */
    private class ReportListener implements WDRMResultListener {
        private final String fileId;

        ReportListener(String fileId) {
            this.fileId = fileId;
        }

        @Override
        public void resFail(String apiName, int errorCode, String message) {
            if (onWDrmReportListener != null) {
                onWDrmReportListener.onWDrmReportFail(fileId, errorCode, message);
            }
        }

        @Override
        public void resSuccess(String apiName) {
            if (onWDrmReportListener != null) {
                onWDrmReportListener.onWDrmReportSuccess(fileId);
            }
        }
    }
}
