/*
 * Single callback handing over new touch speed, skip time, repeat count and language.
 */
package com.media.wenplayer.core.listener;

public interface OnChangeSettingListener {

    void onChangeUserSetting(float oneTouchSpeed, int skipTime, int repeatCount, String language);
}
