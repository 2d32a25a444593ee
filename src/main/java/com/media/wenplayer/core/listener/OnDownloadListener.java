/*
 * Download callbacks keyed by file id: downloaded and total counts, the finished file path, or a
 * failure reason and message.
 */
package com.media.wenplayer.core.listener;

public interface OnDownloadListener {

    void onDownloadStatus(String fileId, long downloaded, long total);

    void onDownloadComplete(String fileId, String filePath);

    void onDownloadFail(String fileId, int reason, String msg);
}
