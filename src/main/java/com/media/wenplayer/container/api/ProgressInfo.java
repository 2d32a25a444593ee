/*
 * Carries a playback progress record read from XML by Simple XML, with every field an optional
 * string. Two helpers, getDurTime and getPosition, turn the whole-second counts in dur and pos
 * into clock text. Each splits the count into hours, minutes and seconds and pads every part
 * through strTime. Both parse their field on each call, so the field must hold a decimal integer
 * before either is used.
 */
package com.media.wenplayer.container.api;

import android.util.Log;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ProgressInfo {

    @Element(required = false)
    private String create_date;
    @Element(required = false)
    private String dur;
    @Element(required = false)
    private String event;
    @Element(required = false)
    private String file_seq;

    @Element(required = false)
    private String instance_seq;

    @Element(required = false)
    private String playid;

    @Element(required = false)
    private String pos;

    @Element(required = false)
    private String progress;

    @Element(required = false)
    private String reserve1;
    @Element(required = false)
    private String reserve2;
    /**
     * Unlike the other reply classes, resultCode is optional here. A record without it still
     * reads, with the field left null.
     */
    @Element(required = false)
    private String resultCode;
    @Element(required = false)
    private String resultMessage;
    @Element(required = false)
    private String sett_seq;
    @Element(required = false)
    private String user_id;

    public String getResultCode() {
        return resultCode;
    }
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
    public String getResultMessage() {
        return resultMessage;
    }
    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
    public String getCreate_date() {
        return create_date;
    }
    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }
    public String getDur() {
        return dur;
    }
    // Duration in seconds formatted as HH:MM:SS
    public String getDurTime() {
        // Each part comes from integer division. For dur "3725": 3725/60/60 = 1, 3725/60%60 =
        // 62%60 = 2, and 3725%60 = 5, giving "01:02:05". A null or non-numeric dur makes
        // Integer.parseInt throw NumberFormatException. Hours are not capped, so "360000" yields
        // "100:00:00".
        return strTime(Integer.parseInt(dur)/60/60)+":"+strTime(Integer.parseInt(dur)/60%60)+":"+strTime(Integer.parseInt(dur)%60);
    }
    /**
     * Pads one clock part to two digits. 0 gives "00", and 1 to 9 get a leading zero, so 7 becomes
     * "07". Anything else, including 10 or more and negatives, is returned unpadded, so 42 stays
     * "42".
     */
    public String strTime(int time){
        if(time == 0){
            return "00";
        }else if(time > 0 && time < 10){
            return "0"+ time;
        }else{
            return ""+time;
        }
    }
    public void setDur(String dur) {
        this.dur = dur;
    }
    public String getEvent() {
        return event;
    }
    public void setEvent(String event) {
        this.event = event;
    }
    public String getFile_seq() {
        return file_seq;
    }
    public void setFile_seq(String file_seq) {
        this.file_seq = file_seq;
    }
    public String getInstance_seq() {
        return instance_seq;
    }
    public void setInstance_seq(String instance_seq) {
        this.instance_seq = instance_seq;
    }
    public String getPlayid() {
        return playid;
    }
    public void setPlayid(String playid) {
        this.playid = playid;
    }
    // Position in seconds formatted as HH:MM:SS
    public String getPosition(){
        // Logs the raw text before parsing, so a value that makes Integer.parseInt throw still
        // shows up under the Play_Continue tag.
        Log.d("Play_Continue", "Check Pos = " + pos );
        // Uses the same split as getDurTime. For pos "59" the parts are 0, 0 and 59, so the result
        // is "00:00:59".
        return strTime(Integer.parseInt(pos)/60/60)+":"+strTime(Integer.parseInt(pos)/60%60)+":"+strTime(Integer.parseInt(pos)%60);
    }
    public String getPos() {
        return pos;
    }
    public void setPos(String pos) {
        this.pos = pos;
    }
    public String getProgress() {
        return progress;
    }
    public void setProgress(String progress) {
        this.progress = progress;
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
    public String getSett_seq() {
        return sett_seq;
    }
    public void setSett_seq(String sett_seq) {
        this.sett_seq = sett_seq;
    }
    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    @Override
    public String toString() {
        // Labels itself Progress rather than ProgressInfo, and null fields print as the text null.
        return "Progress{" +
                "create_date='" + create_date + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", resultMessage='" + resultMessage + '\'' +
                ", dur='" + dur + '\'' +
                ", event='" + event + '\'' +
                ", file_seq='" + file_seq + '\'' +
                ", instance_seq='" + instance_seq + '\'' +
                ", playid='" + playid + '\'' +
                ", pos='" + pos + '\'' +
                ", progress='" + progress + '\'' +
                ", reserve1='" + reserve1 + '\'' +
                ", reserve2='" + reserve2 + '\'' +
                ", sett_seq='" + sett_seq + '\'' +
                ", user_id='" + user_id + '\'' +
                '}';
    }
}
