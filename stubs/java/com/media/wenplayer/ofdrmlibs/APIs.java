/*
 * Stand-in for the DRM file library's APIs (proprietary native library that can't be had). It holds no key and
 * encrypts no file, so it finds none encrypted; every licence operation (decrypt, encrypt) is refused with
 * ERR_NO_LICENCE. Its operations return 1 for success, as the callers expect; this one never does.
 */
package com.media.wenplayer.ofdrmlibs;

public class APIs {

    /** Returned by every licence operation: there is no licence to work with. */
    public static final int ERR_NO_LICENCE = -4000;

    public static boolean IsEncPrivateFile(String path) {
        return false;
    }

    public static boolean IsEncCommonFile(String path) {
        return false;
    }

    public static int DecPrivate(String path, String userId, String deviceId) {
        return ERR_NO_LICENCE;
    }

    public static int DecCommon(String path, String key) {
        return ERR_NO_LICENCE;
    }

    public static int EncPrivate(String path, String userId, String deviceId, long validDate, int validCount,
                                 int curCount, int threshold, int overThreshold, int curPlayTime) {
        return ERR_NO_LICENCE;
    }

    /** The licence values of an encrypted file; null, since no file is. */
    public static DRMInfo GetDRMInfo(String path, String userId, String deviceId) {
        return null;
    }
}
