/*
 * Stand-in for the DRM server glue WenDrmApi (part of the proprietary DRM SDK that can't be had): decrypting a
 * stored file asks the licence server, which refuses (see drmac.WDRMApis).
 */
package com.media.wenplayer.util;

import com.media.wenplayer.drmac.WDRMApis;
import com.media.wenplayer.drmac.WDRMAuthListener;

public class WenDrmApi {

    public void decrypt(String fileId, String streamUrl, WDRMAuthListener listener) {
        new WDRMApis().decryptContent(fileId, streamUrl, listener);
    }
}
