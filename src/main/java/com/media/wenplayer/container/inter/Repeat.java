/*
 * Mutable state for section repeat: bounds in milliseconds, a repeat limit and a counter. Nothing
 * here advances or checks the counter; callers set it and compare it, for example against
 * maxRepeat.
 */
package com.media.wenplayer.container.inter;

/**
 * 구간 반복. 시작/끝은 밀리초(0 = 정하지 않음), maxRepeat 0은 무제한.
 */
public class Repeat {

    private long startTime = 0;
    private long endTime = 0;
    private int maxRepeat = 0;
    /**
     * Starts at 0; when maxRepeat is 0 there is no limit to compare it against.
     */
    private int curRepeat = 0;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMaxRepeat() {
        return maxRepeat;
    }

    public void setMaxRepeat(int maxRepeat) {
        this.maxRepeat = maxRepeat;
    }

    public int getCurRepeat() {
        return curRepeat;
    }

    public void setCurRepeat(int curRepeat) {
        this.curRepeat = curRepeat;
    }

    @Override
    public String toString() {
        return "Repeat{start=" + startTime + ", end=" + endTime + ", max=" + maxRepeat + ", cur=" + curRepeat + "}";
    }
}
