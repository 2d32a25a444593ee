/*
 * Two callbacks for when a surface is created and when it is destroyed.
 */
package com.media.wenplayer.core.listener;

public interface OnSurfaceListener {

    void onSurfaceCreated();

    void onSurfaceDestroyed();
}
