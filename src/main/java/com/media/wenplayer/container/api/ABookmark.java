/*
 * Simple XML maps each bookmark element onto this class. Because of strict = false, unknown
 * elements are skipped. Every field is optional, so a missing element leaves its field null. The
 * time string is parsed on demand and never stored as a number.
 */
package com.media.wenplayer.container.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 서버에 저장된 북마크 하나. time은 초 단위 문자열(예: "125.40"). 정렬은 시간 순이다.
 */
@Root(name = "bookmark", strict = false)
public class ABookmark implements Comparable<ABookmark> {

    @Element(required = false)
    private String markId;
    @Element(required = false)
    private String fileId;
    @Element(required = false)
    private String time;
    @Element(required = false)
    private String memo;
    @Element(required = false)
    private String imgUrl;

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * 시간의 정수 부분(초). "30"과 "125.40" 모두 읽는다.
     */
    public long timeToLong() {
        // The cast truncates toward zero, so "125.40" gives 125 and "-0.5" gives 0; a null time
        // throws NullPointerException at trim.
        return (long) Double.parseDouble(time.trim());
    }

    @Override
    public int compareTo(ABookmark o) {
        // Both times are parsed on every comparison, so sorting throws NumberFormatException if
        // any bookmark in the list has a non-numeric time.
        return Double.compare(Double.parseDouble(time.trim()), Double.parseDouble(o.time.trim()));
    }

    @Override
    public String toString() {
        return "ABookmark{markId='" + markId + "', fileId='" + fileId + "', time='" + time + "', memo='" + memo + "', imgUrl='" + imgUrl + "'}";
    }
}
