/*
 * Single callback that delivers one UserInfo object to its implementer.
 */
package com.media.wenplayer.util.listener;

import com.media.wenplayer.container.api.UserInfo;

public interface OnPlayerInfoListener {

    void onPlayerInfo(UserInfo userInfo);
}
