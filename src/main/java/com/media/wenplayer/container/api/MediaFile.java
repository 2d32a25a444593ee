/*
 * Maps one media file record from an XML reply onto flat string fields through Simple XML, and
 * binds three nested collections as element lists. Only resultCode is mandatory. Every other
 * element is optional and stays null when the reply omits it. Values that look numeric or dated,
 * such as fileSize, playTime, createDate or thumbCount, are kept as raw text, so any arithmetic or
 * comparison on them needs parsing by the caller. The accessors do no conversion, and toString
 * joins every field for logging.
 */
package com.media.wenplayer.container.api;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class MediaFile {

    @Element
    private String resultCode;
    @Element(required = false)
    private String resultMessage;

    @Element(required = false)
    private String audioCodec;
    @Element(required = false)
    private String audioFormat;
    @Element(required = false)
    private String convertFileName;
    @Element(required = false)
    private String convertState;
    @Element(required = false)
    private String createDate;
    /**
     * Raw text of the size. Nothing here checks that it is numeric, so a caller must parse it and
     * handle a null or non-numeric value.
     */
    @Element(required = false)
    private String fileSize;
    @Element(required = false)
    private String folderId;
    @Element(required = false)
    private String id;
    @Element(required = false)
    private String instanceId;
    @Element(required = false)
    private String instanceName;
    @Element(required = false)
    private String language;
    @Element(required = false)
    private String orgFileExists;
    @Element(required = false)
    private String physicalPath;
    /**
     * Kept exactly as received, with no unit or format applied. By contrast, ProgressInfo turns
     * its second counts into HH:MM:SS.
     */
    @Element(required = false)
    private String playTime;
    @Element(required = false)
    private String realFileName;

    @Element(required = false)
    private String settName;
    /**
     * The sequence value is a string. Compared as text, "10" sorts before "9", so convert it to a
     * number before ordering records by it.
     */
    @Element(required = false)
    private String settSeq;
    /**
     * Holds whatever flag text the reply carries. No mapping to a boolean happens in this class.
     */
    @Element(required = false)
    private String shareYn;
    @Element(required = false)
    private String smilFile;
    @Element(required = false)
    private String state;

    /**
     * Simple XML reads this as a wrapping streamList element whose children become the entries.
     * When the wrapper is absent, the field is null rather than an empty list, so iterate only
     * after a null check.
     */
    @ElementList(required = false)
    private List<Stream1> streamList;

    /**
     * Stored apart from thumbnailList. Nothing here checks this count against the list's size.
     */
    @Element(required = false)
    private String thumbCount;
    @Element(required = false)
    private String thumbStep;
    /**
     * Follows the same null-when-absent rule as streamList. thumbCount and thumbStep sit beside it
     * as separate strings and are not derived from the list.
     */
    @ElementList(required = false)
    private List<Thumbnail> thumbnailList;

    /**
     * Also null when the reply has no trackList wrapper. The single-track fields below are read
     * independently of this list.
     */
    @ElementList(required = false)
    private List<Track> trackList;
    @Element(required = false)
    private String trackName;
    @Element(required = false)
    private String trackSeq;
    @Element(required = false)
    private String trackType;

    @Element(required = false)
    private String videoCodec;
    @Element(required = false)
    private String videoFormat;
    @Element(required = false)
    private String videoSize;
    @Element(required = false)
    private String viewCount;
    /**
     * The three water fields are separate optional strings. No parsing of the address or rectangle
     * text happens in this class.
     */
    @Element(required = false)
    private String waterAddr;
    @Element(required = false)
    private String waterFile;
    @Element(required = false)
    private String waterRect;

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

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(String audioFormat) {
        this.audioFormat = audioFormat;
    }

    public String getConvertFileName() {
        return convertFileName;
    }

    public void setConvertFileName(String convertFileName) {
        this.convertFileName = convertFileName;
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

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getOrgFileExists() {
        return orgFileExists;
    }

    public void setOrgFileExists(String orgFileExists) {
        this.orgFileExists = orgFileExists;
    }

    public String getPhysicalPath() {
        return physicalPath;
    }

    public void setPhysicalPath(String physicalPath) {
        this.physicalPath = physicalPath;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getRealFileName() {
        return realFileName;
    }

    public void setRealFileName(String realFileName) {
        this.realFileName = realFileName;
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

    public String getShareYn() {
        return shareYn;
    }

    public void setShareYn(String shareYn) {
        this.shareYn = shareYn;
    }

    public String getSmilFile() {
        return smilFile;
    }

    public void setSmilFile(String smilFile) {
        this.smilFile = smilFile;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Hands back the same list reference held in the field, with no copy.
     */
    public List<Stream1> getStreamList() {
        return streamList;
    }

    /**
     * Stores the given reference as is. Passing null clears the list, and toString then prints
     * null for it.
     */
    public void setStreamList(List<Stream1> streamList) {
        this.streamList = streamList;
    }

    public String getThumbCount() {
        return thumbCount;
    }

    public void setThumbCount(String thumbCount) {
        this.thumbCount = thumbCount;
    }

    public String getThumbStep() {
        return thumbStep;
    }

    public void setThumbStep(String thumbStep) {
        this.thumbStep = thumbStep;
    }

    public List<Thumbnail> getThumbnailList() {
        return thumbnailList;
    }

    public void setThumbnailList(List<Thumbnail> thumbnailList) {
        this.thumbnailList = thumbnailList;
    }

    public List<Track> getTrackList() {
        return trackList;
    }

    public void setTrackList(List<Track> trackList) {
        this.trackList = trackList;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getTrackSeq() {
        return trackSeq;
    }

    public void setTrackSeq(String trackSeq) {
        this.trackSeq = trackSeq;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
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

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getWaterAddr() {
        return waterAddr;
    }

    public void setWaterAddr(String waterAddr) {
        this.waterAddr = waterAddr;
    }

    public String getWaterFile() {
        return waterFile;
    }

    public void setWaterFile(String waterFile) {
        this.waterFile = waterFile;
    }

    public String getWaterRect() {
        return waterRect;
    }

    public void setWaterRect(String waterRect) {
        this.waterRect = waterRect;
    }

    @Override
    public String toString() {
        // String concatenation turns each null field into the text null, and the nested lists
        // render through their own toString. The result suits logging but is not meant to be
        // parsed back.
        return "MediaFile{" +
                "audioCodec='" + audioCodec + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", resultMessage='" + resultMessage + '\'' +
                ", audioFormat='" + audioFormat + '\'' +
                ", convertFileName='" + convertFileName + '\'' +
                ", convertState='" + convertState + '\'' +
                ", createDate='" + createDate + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", folderId='" + folderId + '\'' +
                ", id='" + id + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", instanceName='" + instanceName + '\'' +
                ", language='" + language + '\'' +
                ", orgFileExists='" + orgFileExists + '\'' +
                ", physicalPath='" + physicalPath + '\'' +
                ", playTime='" + playTime + '\'' +
                ", realFileName='" + realFileName + '\'' +
                ", settName='" + settName + '\'' +
                ", settSeq='" + settSeq + '\'' +
                ", shareYn='" + shareYn + '\'' +
                ", smilFile='" + smilFile + '\'' +
                ", state='" + state + '\'' +
                ", streamList=" + streamList +
                ", thumbCount='" + thumbCount + '\'' +
                ", thumbStep='" + thumbStep + '\'' +
                ", thumbnailList=" + thumbnailList +
                ", trackList=" + trackList +
                ", trackName='" + trackName + '\'' +
                ", trackSeq='" + trackSeq + '\'' +
                ", trackType='" + trackType + '\'' +
                ", videoCodec='" + videoCodec + '\'' +
                ", videoFormat='" + videoFormat + '\'' +
                ", videoSize='" + videoSize + '\'' +
                ", viewCount='" + viewCount + '\'' +
                ", waterAddr='" + waterAddr + '\'' +
                ", waterFile='" + waterFile + '\'' +
                ", waterRect='" + waterRect + '\'' +
                '}';
    }
}
