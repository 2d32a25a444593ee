/*
 * Describes one stream entry read from XML by Simple XML. It holds seventeen optional string
 * fields whose accessors neither check nor convert values. Because every element has
 * required=false, even an empty element yields an instance with all fields null, so callers must
 * null-check each one. Sizes, dates and sequence numbers stay as text.
 */
package com.media.wenplayer.container.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Stream {

    /**
     * Field order here only shapes toString. Simple XML matches elements by name, so the XML need
     * not list them in this order.
     */
    @Element(required = false)
    private String audioFormat;

    @Element(required = false)
    private String file;

    @Element(required = false)
    private String label;
    
    /**
     * convertSeq, convertState and errorMessage are independent strings. Nothing here ties an
     * error message to a particular state value.
     */
    @Element(required = false)
    private String convertSeq;
    @Element(required = false)
    private String convertState;
    @Element(required = false)
    private String createDate;
    @Element(required = false)
    private String errorMessage;
    /**
     * Raw text. Parse it before any arithmetic, since a missing element leaves null and parsing
     * null throws NumberFormatException.
     */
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
     * url and file are separate optional elements, and neither is derived from the other. A
     * consumer wanting a location must check which one the reply filled.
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
     * Stored unparsed, like every other field in this class.
     */
    @Element(required = false)
    private String xspos;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAudioFormat() {
        return audioFormat;
    }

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

    @Override
    public String toString() {
        // Prints every field by name and shows absent ones as null, so log output reveals which
        // elements the reply omitted.
        return "Stream{" +
                "audioFormat='" + audioFormat + '\'' +
                ", file='" + file + '\'' +
                ", label='" + label + '\'' +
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
