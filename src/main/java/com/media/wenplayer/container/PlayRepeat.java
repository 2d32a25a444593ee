package com.media.wenplayer.container;

/**
 * 화면의 A-B 구간 표시 상태. 시간은 초 단위 문자열이고, 정하지 않은 값은 "-1"이다.
 */
public class PlayRepeat {

    private int repeatMode = 0;
    private String startTime = "-1";
    private String endTime = "-1";

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
