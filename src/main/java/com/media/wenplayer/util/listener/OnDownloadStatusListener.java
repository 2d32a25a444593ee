/*
 * Download status per file and user: written and total counts with a percent, an error code and
 * message, or completion.
 */
package com.media.wenplayer.util.listener;

public interface OnDownloadStatusListener {

    void onProgress(String fileId, String userId, long written, long total, int percent);

    void onError(String fileId, String userId, int code, String msg);

    void onComplete(String fileId, String userId);
}
