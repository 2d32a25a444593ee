/*
 * Stand-in for the DRM client and its licence server (proprietary DRM SDK and server that can't be had).
 * Every licence request (content licence, decrypt, encrypt, device registration and removal, play reports) is
 * refused with ERR_REFUSED: its listener's resFail, on the main looper as an answer from the server would come.
 * It holds no key and no setting lets a request through.
 */
package com.media.wenplayer.drmac;

import android.os.Handler;
import android.os.Looper;

public class WDRMApis {

    /** The licence server's answer to every request. */
    public static final int ERR_REFUSED = -4001;
    public static final String MSG_REFUSED = "DRM 라이선스 서버가 요청을 거부했습니다.";

    private final Handler main = new Handler(Looper.getMainLooper());

    public void authContent(String userId, String fileId, WDRMAuthListener listener) {
        refuse("authContent", listener);
    }

    public void decryptContent(String fileId, String path, WDRMAuthListener listener) {
        refuse("decryptContent", listener);
    }

    public void encryptContent(String fileId, String path, WDRMResultListener listener) {
        refuse("encryptContent", listener);
    }

    public void registerDevice(String userId, String deviceId, WDRMResultListener listener) {
        refuse("registerDevice", listener);
    }

    public void unregisterDevice(String userId, String deviceId, WDRMResultListener listener) {
        refuse("unregisterDevice", listener);
    }

    public void reportPlayStatus(String userId, String fileId, int percent, WDRMResultListener listener) {
        refuse("reportPlayStatus", listener);
    }

    public void reportPlayEnd(String userId, String fileId, WDRMResultListener listener) {
        refuse("reportPlayEnd", listener);
    }

    private void refuse(String apiName, WDRMAuthListener listener) {
        main.post(() -> listener.resFail(apiName, ERR_REFUSED, MSG_REFUSED));
    }

    private void refuse(String apiName, WDRMResultListener listener) {
        main.post(() -> listener.resFail(apiName, ERR_REFUSED, MSG_REFUSED));
    }
}
