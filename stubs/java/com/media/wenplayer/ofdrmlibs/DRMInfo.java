/*
 * Stand-in for the DRM file library's DRMInfo (proprietary native library that can't be had): the licence
 * values of an encrypted file. The stand-in library encrypts no file, so it never fills one in.
 */
package com.media.wenplayer.ofdrmlibs;

public class DRMInfo {
    public long validDate;
    public int validCount;
    public int curCount;
    public int threshold;
    /** 1 once the play threshold is passed. */
    public int overThreshold;
    public int curPlayTime;
}
