/*
 * Holds one track entry read by the Simple XML framework; every element is optional, so a missing
 * one leaves its field null.
 */
package com.media.wenplayer.container.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Track {
    /**
     * All values stay strings, including size and sequence, so any numeric use needs parsing by
     * the caller and must handle null.
     */
    @Element(required = false)
    private String fileSize;
    @Element(required = false)
    private String language;
    @Element(required = false)
    private String realFileName;
    @Element(required = false)
    private String trackName;
    @Element(required = false)
    private String trackSeq;
    @Element(required = false)
    private String trackType;

    /**
     * The setters and getters below store and return the fields unchanged, with no checks.
     */
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRealFileName(String realFileName) {
        this.realFileName = realFileName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public void setTrackSeq(String trackSeq) {
        this.trackSeq = trackSeq;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getLanguage() {
        return language;
    }

    public String getRealFileName() {
        return realFileName;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getTrackSeq() {
        return trackSeq;
    }

    public String getTrackType() {
        return trackType;
    }


}
