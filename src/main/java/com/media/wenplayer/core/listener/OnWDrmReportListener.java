/*
 * Report outcome per file id: success, or failure with a reason and message.
 */
package com.media.wenplayer.core.listener;

public interface OnWDrmReportListener {

    void onWDrmReportSuccess(String fileId);

    void onWDrmReportFail(String fileId, int reason, String msg);
}
