/*
 * Bookmark hooks in pairs: boolean-returning requests to add one, remove one or remove all, each
 * with a matching notification afterwards.
 */
package com.media.wenplayer.util.listener;

import com.media.wenplayer.container.inter.Bookmark;

public interface OnBookmarkListener {

    boolean onAddBoomark(String userId, String contentId, long time);

    void onBookmarkAdded(Bookmark bookmark);

    boolean onRemoveAllBookmark(String userId, String contentId);

    void onBookmarkRemovedAll();

    boolean onRemoveBookmark(String userId, String markId, String contentId);

    void onBookmarkRemoved(Bookmark bookmark);
}
