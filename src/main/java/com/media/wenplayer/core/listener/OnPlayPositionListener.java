package com.media.wenplayer.core.listener;

public interface OnPlayPositionListener {

    /**
     * 저장된 진도 로그 하나가 서버에 올라갔다.
     */
    void onPlayPosition(String fileSeq, String pos, String dur);
}
