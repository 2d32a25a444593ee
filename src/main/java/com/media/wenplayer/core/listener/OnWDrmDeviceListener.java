/*
 * Device registration and unregistration outcomes; each success passes msg and result strings, and
 * each failure adds a reason code and message.
 */
package com.media.wenplayer.core.listener;

public interface OnWDrmDeviceListener {

    void onWDrmDeviceRegistSuccess(String msg, String result);

    void onWDrmDeviceRegistFail(String msg, String result, int reason, String message);

    void onWDrmDeviceUnregistSuccess(String msg, String result);

    void onWDrmDeviceUnregistFail(String msg, String result, int reason, String message);
}
