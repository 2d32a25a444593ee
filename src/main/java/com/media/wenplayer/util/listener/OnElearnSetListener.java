/*
 * Single callback that delivers one ElearnSet object to its implementer.
 */
package com.media.wenplayer.util.listener;

import com.media.wenplayer.container.api.ElearnSet;

public interface OnElearnSetListener {

    void onElearnSet(ElearnSet elearnSet);
}
