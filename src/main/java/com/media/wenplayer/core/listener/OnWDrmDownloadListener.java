/*
 * Download callbacks per file id: downloaded and total counts, the completed file path, or a
 * failure reason and message.
 */
package com.media.wenplayer.core.listener;

public interface OnWDrmDownloadListener {

    void onWDrmDownloadStatus(String fileId, long downloaded, long total);

    void onWDrmDownloadComplete(String fileId, String filePath);

    void onWDrmDownloadFail(String fileId, int reason, String msg);
}
