/*
 * Two no-argument callbacks, named for posted and for saved progress info.
 */
package com.media.wenplayer.util.listener;

public interface OnProgressCheckListener {

    void OnPostProgressInfo();

    void OnSavedProgressInfo();
}
