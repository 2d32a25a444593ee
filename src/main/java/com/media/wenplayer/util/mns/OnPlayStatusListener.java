/*
 * One play-status callback: event type, file, user, play and start times, and the old and new
 * speed.
 */
package com.media.wenplayer.util.mns;

public interface OnPlayStatusListener {

    void onPlayStatus(String eventType, String fileSeq, String userId, int playTime, String startTime, float beforeSpeed, float speed);
}
