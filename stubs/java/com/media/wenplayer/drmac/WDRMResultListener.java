/*
 * Stand-in for the DRM client's WDRMResultListener (proprietary DRM SDK that can't be had): the answer to a
 * licence request.
 */
package com.media.wenplayer.drmac;

public interface WDRMResultListener {

    void resFail(String apiName, int errorCode, String message);

    void resSuccess(String apiName);
}
