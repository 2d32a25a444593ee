/*
 * Setup outcome callbacks: ready, or an error with code and message.
 */
package com.media.wenplayer.core.listener;

public interface OnSetupListener {

    void onReady();

    void onError(int code, String msg);
}
