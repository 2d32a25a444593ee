/*
 * Classifies the active network as not connected, Wi-Fi or mobile using ConnectivityManager and
 * the context held by WNApplication, and maps that result to a Korean status string.
 */
package com.media.wenplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 현재 네트워크 연결 상태.
 */
public class NetworkUtil {

    public static final int TYPE_NO_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static int getConnectivityStatus() {
        // Until WNApplication.setApplication supplies a context this is null, and the status falls
        // back to not connected.
        Context context = WNApplication.getAppContext();
        if (context == null) {
            return TYPE_NO_CONNECTED;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NO_CONNECTED;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // Any connected type other than Wi-Fi, Ethernet for example, is also reported as mobile.
        return TYPE_MOBILE;
    }

    public static String getConnectivityStatusString() {
        switch (getConnectivityStatus()) {
            case TYPE_WIFI:
                return "Wifi 연결됨";
            case TYPE_MOBILE:
                return "모바일 데이터 연결됨";
            default:
                return "인터넷 연결 안됨";
        }
    }
}
