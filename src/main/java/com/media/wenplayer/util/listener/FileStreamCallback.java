/*
 * Single callback that delivers one MediaInfo object to its implementer.
 */
package com.media.wenplayer.util.listener;

import com.media.wenplayer.container.api.MediaInfo;

public interface FileStreamCallback {

    void getFileStream(MediaInfo mediaInfo);
}
