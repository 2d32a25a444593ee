/*
 * Single callback that delivers one FileInfo object to its implementer.
 */
package com.media.wenplayer.util.listener;

import com.media.wenplayer.addon.obj.FileInfo;

public interface OnFileInfoListener {

    void onFileInfo(FileInfo fileInfo);
}
