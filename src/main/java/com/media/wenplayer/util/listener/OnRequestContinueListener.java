/*
 * Single callback that delivers one ProgressInfo object to its implementer.
 */
package com.media.wenplayer.util.listener;

import com.media.wenplayer.container.api.ProgressInfo;

public interface OnRequestContinueListener {

    void onContinue(ProgressInfo progressInfo);
}
