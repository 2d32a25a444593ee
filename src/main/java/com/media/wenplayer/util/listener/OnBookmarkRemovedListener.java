/*
 * Result of removing a bookmark: success, or an error code string and message.
 */
package com.media.wenplayer.util.listener;

public interface OnBookmarkRemovedListener {

    void onBookmarkRemoved();

    void onError(String errorCode, String msg);
}
