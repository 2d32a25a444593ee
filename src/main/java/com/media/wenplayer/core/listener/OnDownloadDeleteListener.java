/*
 * Reports a download deletion: completion with the file path, or failure with reason and message.
 */
package com.media.wenplayer.core.listener;

public interface OnDownloadDeleteListener {

    void onDownloadDeleteComplete(String fileId, String filePath);

    void onDownloadDeleteFail(String fileId, int reason, String msg);
}
