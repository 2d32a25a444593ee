/*
 * Single callback that delivers one MediaFile object to its implementer.
 */
package com.media.wenplayer.util.listener;

import com.media.wenplayer.container.api.MediaFile;

public interface FileInfoCallback {

    void getFileInfo(MediaFile mediaFile);
}
