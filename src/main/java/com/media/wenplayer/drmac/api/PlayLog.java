/*
 * Mutable holder for one play-progress record, with a getter and setter for each of its ten string
 * fields and a toString that prints all of them.
 */
package com.media.wenplayer.drmac.api;

/**
 * 저장해 두었다가 서버(addlog)로 보내는 학습 진도 로그 하나. sn은 DB의 일련번호.
 */
public class PlayLog {

    /**
     * userId, pos, dur, fileSeq and sn start as null, so code reading them before a setter runs
     * must handle null; the other fields start as empty strings or "N".
     */
    private String userId = null;
    private String pos = null;
    private String dur = null;
    private String fileSeq = null;
    private String instanceSeq = "";
    private String event = "";
    private String reserve1 = "";
    private String reserve2 = "";
    /**
     * Starts as "N"; nothing in this class changes it except setSendYn.
     */
    private String sendYn = "N";
    private String sn = null;

    public String getUserId() {
        return userId;
    }

    /**
     * Setters store values as given, including null; nothing is checked or trimmed.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getDur() {
        return dur;
    }

    public void setDur(String dur) {
        this.dur = dur;
    }

    public String getFileSeq() {
        return fileSeq;
    }

    public void setFileSeq(String fileSeq) {
        this.fileSeq = fileSeq;
    }

    public String getInstanceSeq() {
        return instanceSeq;
    }

    public void setInstanceSeq(String instanceSeq) {
        this.instanceSeq = instanceSeq;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public String getSendYn() {
        return sendYn;
    }

    public void setSendYn(String sendYn) {
        this.sendYn = sendYn;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        // Plain concatenation prints null fields as the text "null", so a fresh object shows
        // pos=null but event= with nothing after it.
        return "PlayLog{userId=" + userId + ", pos=" + pos + ", dur=" + dur + ", fileSeq=" + fileSeq + ", instanceSeq=" + instanceSeq + ", event=" + event + ", reserve1=" + reserve1 + ", reserve2=" + reserve2 + ", sendYn=" + sendYn + ", sn=" + sn + "}";
    }
}
