/*
 * Stand-in for the DRM file library's DRMMonitor (proprietary native library that can't be had): it follows the
 * play of one encrypted file and writes its counts back. With no file encrypted it has no licence values:
 * setPlayStatus gives none, and close() is refused like every licence operation.
 */
package com.media.wenplayer.ofdrmlibs;

public class DRMMonitor {

    private String path;
    private String userId;
    private String deviceId;

    public void init(String path, String userId, String deviceId, boolean checkOverThreshold) {
        this.path = path;
        this.userId = userId;
        this.deviceId = deviceId;
    }

    public DRMInfo setPlayStatus(int lengthSec, int posSec) {
        return path == null ? null : APIs.GetDRMInfo(path, userId, deviceId);
    }

    public int close() {
        path = null;
        return APIs.ERR_NO_LICENCE;
    }
}
