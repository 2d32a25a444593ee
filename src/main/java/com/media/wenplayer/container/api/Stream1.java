/*
 * Holds one stream entry from a media file response as plain text fields, which Simple XML fills
 * by matching element names, and it leaves any absent element's field null. MediaFile keeps these
 * entries in its stream list. Each getter and setter pair touches only its own field, so no call
 * order matters. toString prints all fifteen fields in the order they are declared.
 */
package com.media.wenplayer.container.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The entry type of MediaFile.streamList. It matches Stream minus file and label. Under the strict
 * default root, an entry carrying either of those elements fails the read of the whole MediaFile.
 */
@Root
public class Stream1 {

    /**
     * Every element is optional and kept as text. Numeric values such as fileSize and videoSize
     * need parsing and null checks by callers.
     */
    @Element(required = false)
    private String audioFormat;

    /**
     * No element name is given, so the element name defaults to the field name. Renaming this
     * field, or any other here, makes the old element unknown, which fails the strict read.
     */
    @Element(required = false)
    private String convertSeq;
    @Element(required = false)
    private String convertState;
    @Element(required = false)
    private String createDate;
    @Element(required = false)
    private String errorMessage;
    @Element(required = false)
    private String fileSize;
    @Element(required = false)
    private String preset;
    @Element(required = false)
    private String settName;
    @Element(required = false)
    private String settSeq;
    @Element(required = false)
    private String thumbTitle;
    /**
     * The url is stored exactly as read, and nothing here checks its form before callers use it.
     */
    @Element(required = false)
    private String url;
    @Element(required = false)
    private String userId;
    @Element(required = false)
    private String videoFormat;
    @Element(required = false)
    private String videoSize;
    /**
     * This is the last field declared, and toString prints it last as well.
     */
    @Element(required = false)
    private String xspos;

    /**
     * Plain accessors with no validation or copying. Setters accept null and store it as given.
     */
    public String getAudioFormat() {
        return audioFormat;
    }

    /**
     * The annotations sit on the fields, so a read sets each field directly rather than through
     * this setter. Logic added to a setter would not run on parsed data.
     */
    public void setAudioFormat(String audioFormat) {
        this.audioFormat = audioFormat;
    }

    public String getConvertSeq() {
        return convertSeq;
    }

    public void setConvertSeq(String convertSeq) {
        this.convertSeq = convertSeq;
    }

    public String getConvertState() {
        return convertState;
    }

    public void setConvertState(String convertState) {
        this.convertState = convertState;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * This returns text, so comparing sizes as strings orders them wrongly: "10".compareTo("9") is
     * negative. Callers must parse the value first.
     */
    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getPreset() {
        return preset;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public String getSettName() {
        return settName;
    }

    public void setSettName(String settName) {
        this.settName = settName;
    }

    public String getSettSeq() {
        return settSeq;
    }

    public void setSettSeq(String settSeq) {
        this.settSeq = settSeq;
    }

    public String getThumbTitle() {
        return thumbTitle;
    }

    public void setThumbTitle(String thumbTitle) {
        this.thumbTitle = thumbTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * videoFormat and videoSize are separate elements, and nothing here ties one to the other.
     */
    public String getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(String videoFormat) {
        this.videoFormat = videoFormat;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getXspos() {
        return xspos;
    }

    public void setXspos(String xspos) {
        this.xspos = xspos;
    }

    /**
     * MediaFile.toString uses this when it prints streamList, so changes here also change that
     * output.
     */
    @Override
    public String toString() {
        // A null field prints inside quotes as 'null', so an absent url and a url whose text is
        // null look the same in the output.
        return "Stream1{" +
                "audioFormat='" + audioFormat + '\'' +
                ", convertSeq='" + convertSeq + '\'' +
                ", convertState='" + convertState + '\'' +
                ", createDate='" + createDate + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", preset='" + preset + '\'' +
                ", settName='" + settName + '\'' +
                ", settSeq='" + settSeq + '\'' +
                ", thumbTitle='" + thumbTitle + '\'' +
                ", url='" + url + '\'' +
                ", userId='" + userId + '\'' +
                ", videoFormat='" + videoFormat + '\'' +
                ", videoSize='" + videoSize + '\'' +
                ", xspos='" + xspos + '\'' +
                '}';
    }
}
