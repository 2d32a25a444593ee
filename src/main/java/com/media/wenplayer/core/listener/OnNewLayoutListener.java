/*
 * Single callback with new width, height, visible size and a sarNum/sarDen pair.
 */
package com.media.wenplayer.core.listener;

public interface OnNewLayoutListener {

    void onNewLayout(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
}
