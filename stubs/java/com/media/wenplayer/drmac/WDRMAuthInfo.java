/*
 * Stand-in for the DRM client's WDRMAuthInfo (proprietary DRM SDK that can't be had): the terms of a content
 * licence. The stand-in licence server grants none, so none is ever filled in.
 */
package com.media.wenplayer.drmac;

import java.util.Date;

public class WDRMAuthInfo {
    public Date stime;
    public Date etime;
    public int maxplaycnt;
    public int playcnt;
}
