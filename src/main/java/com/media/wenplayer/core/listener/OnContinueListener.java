/*
 * Single callback carrying a date string, a duration, a position and an integer progress.
 */
package com.media.wenplayer.core.listener;

public interface OnContinueListener {

    void onContinue(String date, long duration, long position, int progress);
}
