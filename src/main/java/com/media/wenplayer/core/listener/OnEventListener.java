/*
 * Player event callbacks: play, pause, stop, time and buffer updates, first frame, errors,
 * playlist item changes and completion, and seeks.
 */
package com.media.wenplayer.core.listener;

import com.media.wenplayer.core.MediaSource;

public interface OnEventListener {

    void onPlay();

    void onPause();

    void onStop();

    void onTime(long currentTime, long totalTime);

    void onBuffer(float percent);

    void onFirstFrame();

    void onError(int code, String msg);

    void onPlaylistItem(int index, MediaSource mediaSource);

    void onPlaylistComplete();

    void onSeek(long time, long beforeTime);
}
