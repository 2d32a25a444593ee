/*
 * Deletion result per file id: completed with its path, or failed with reason and message.
 */
package com.media.wenplayer.core.listener;

public interface OnWDrmDownloadDeleteListener {

    void onWDrmDownloadDeleteComplete(String fileId, String filePath);

    void onWDrmDownloadDeleteFail(String fileId, int reason, String msg);
}
