package com.media.wenplayer.addon.obj;

/**
 * 최근 재생 기록. streamType -3580은 네트워크 재생, -3581은 로컬 파일 재생. playDate는 밀리초.
 */
public class PlayFileInfo extends FileInfo {

    private int streamType = 0;
    private long playDate = 0;

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public long getPlayDate() {
        return playDate;
    }

    public void setPlayDate(long playDate) {
        this.playDate = playDate;
    }

    @Override
    public String toString() {
        return super.toString() + "{streamType=" + streamType + ", playDate=" + playDate + "}";
    }
}
