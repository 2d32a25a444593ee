/*
 * Single callback that delivers a list of ABookmark entries to its implementer.
 */
package com.media.wenplayer.util.listener;

import com.media.wenplayer.container.api.ABookmark;
import java.util.List;

public interface BookmarkCallback {

    void getBookmarkList(List<ABookmark> bookmarkList);
}
