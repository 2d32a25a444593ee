/*
 * Three callbacks, each given the Repeat that started, ended or was removed.
 */
package com.media.wenplayer.core.listener;

import com.media.wenplayer.container.inter.Repeat;

public interface OnRepeatEventListener {

    void onStart(Repeat repeat);

    void onEnd(Repeat repeat);

    void onRemove(Repeat repeat);
}
