package com.media.wenplayer.util;

import android.provider.Settings;

/**
 * 단말 식별 값. DRM 파일을 이 단말에 묶을 때 사용한다.
 */
public class RyudUtils {

    /**
     * 단말의 ANDROID_ID. 읽을 수 없으면 "".
     */
    public static String getDeviceId() {
        String id = null;
        if (WNApplication.getAppContext() != null) {
            id = Settings.Secure.getString(WNApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
