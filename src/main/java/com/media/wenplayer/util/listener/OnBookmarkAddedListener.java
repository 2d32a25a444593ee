/*
 * Result of adding a bookmark: success, or an error code string and message.
 */
package com.media.wenplayer.util.listener;

public interface OnBookmarkAddedListener {

    void onBookmarkAdded();

    void onError(String errorCode, String msg);
}
