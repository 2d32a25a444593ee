/*
 * Authorization result per file id: a WDRMAuthInfo on success, or a reason code and message on
 * failure.
 */
package com.media.wenplayer.core.listener;

import com.media.wenplayer.drmac.WDRMAuthInfo;

public interface OnWDrmAuthListener {

    void onWDrmAuthSuccess(String fileId, WDRMAuthInfo authInfo);

    void onWDrmAuthFail(String fileId, int reason, String msg);
}
