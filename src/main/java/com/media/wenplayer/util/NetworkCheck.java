package com.media.wenplayer.util;

/**
 * 네트워크를 사용할 수 있는지 확인한다.
 */
public class NetworkCheck {

    public static boolean useNetwork() {
        return NetworkUtil.getConnectivityStatus() != NetworkUtil.TYPE_NO_CONNECTED;
    }
}
