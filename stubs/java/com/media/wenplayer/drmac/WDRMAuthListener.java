/*
 * Stand-in for the DRM client's WDRMAuthListener (proprietary DRM SDK that can't be had): the answer to a
 * content licence request.
 */
package com.media.wenplayer.drmac;

public interface WDRMAuthListener {

    void resFail(String apiName, int errorCode, String message);

    void resSuccess(String apiName, String streamUrl, WDRMAuthInfo authInfo);
}
