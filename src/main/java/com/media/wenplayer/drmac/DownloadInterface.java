package com.media.wenplayer.drmac;

/**
 * 진행 중인 다운로드 하나를 취소하는 손잡이.
 */
public interface DownloadInterface {

    void cancelDownload();
}
