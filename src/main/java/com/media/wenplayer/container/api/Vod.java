/*
 * Describes one video item read by the Simple XML framework, with its stream and track lists and
 * file metadata. fileId, fileTitle, instanceId, playTime and previewFile are required elements, so
 * Simple rejects a document that lacks any of them. The remaining elements and both lists are
 * optional and stay null when absent. All scalar values are strings. The getters return the stored
 * list objects as they are, so changes made through them reach this object.
 */
package com.media.wenplayer.container.api;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Vod {

    /**
     * An absent streamList element leaves this null rather than empty, so callers of getStreamList
     * must check for null.
     */
    @ElementList(required = false)
    private List<Stream> streamList;
    @Element
    private String fileId;
    @Element
    private String fileTitle;
    @Element(required = false)
    private String drmYn;
    @Element
    private String instanceId;
    @Element(required = false)
    private String instanceName;
    @Element
    private String playTime;
    @Element
    private String previewFile;
    @Element(required = false)
    private String shareYN;
    @Element(required = false)
    private String smilFile;//smil파일 위치
    /**
     * The same holds for trackList: an absent element gives null, while a present one is read as a
     * list of Track objects.
     */
    @ElementList(required = false)
    private List<Track> trackList;
    @Element(required = false)
    private String thumbnail;
    @Element(required = false)
    private String videoSize;

    public String getDrmYn() {
        return drmYn;
    }

    public void setDrmYn(String drmYn) {
        this.drmYn = drmYn;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public void setPreviewFile(String previewFile) {
        this.previewFile = previewFile;
    }

    public void setShareYN(String shareYN) {
        this.shareYN = shareYN;
    }

    public void setSmilFile(String smilFile) {
        this.smilFile = smilFile;
    }

    /**
     * The setters store the given reference with no copy or check.
     */
    public void setStreamList(List<Stream> streamList) {
        this.streamList = streamList;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTrackList(List<Track> trackList) {
        this.trackList = trackList;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getPlayTime() {
        return playTime;
    }

    public String getPreviewFile() {
        return previewFile;
    }

    public String getShareYN() {
        return shareYN;
    }

    public String getSmilFile() {
        return smilFile;
    }

    public List<Stream> getStreamList() {
        return streamList;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<Track> getTrackList() {
        return trackList;
    }

    public String getVideoSize() {
        return videoSize;
    }

    @Override
    public String toString() {
        // Lists are printed through their own toString. Track declares none, so each track prints
        // as its class name and hash code.
        return "Vod{" +
                "drmYn='" + drmYn + '\'' +
                ", fileId='" + fileId + '\'' +
                ", fileTitle='" + fileTitle + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", instanceName='" + instanceName + '\'' +
                ", playTime='" + playTime + '\'' +
                ", previewFile='" + previewFile + '\'' +
                ", shareYN='" + shareYN + '\'' +
                ", smilFile='" + smilFile + '\'' +
                ", streamList=" + streamList +
                ", thumbnail='" + thumbnail + '\'' +
                ", trackList=" + trackList +
                ", videoSize='" + videoSize + '\'' +
                '}';
    }
}
