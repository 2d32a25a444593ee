package com.media.wenplayer.addon.obj;

/**
 * 재생할 수 있는 미디어. streamUrl은 로컬 경로 또는 스트림 주소.
 */
public interface WeanMedia {

    String getStreamUrl();
}
