/*
 * Value object for one downloaded file or playlist entry; WNPlayerManager fills it before a
 * download and stores it through MediaDB, and PlayFileInfo extends it with play-history fields.
 * Every string field starts as an empty string and every number as zero, so an unset field reads
 * as "" or 0 rather than null, unless a setter is given null. getStreamUrl satisfies WeanMedia, so
 * any FileInfo can be handed on as something playable by its path or address. The DRM record can
 * only be set here, not read back, and toString leaves it out.
 */
package com.media.wenplayer.addon.obj;

import com.media.wenplayer.ofdrmlibs.DRMInfo;

/**
 * 파일 정보(다운로드한 파일, 재생 목록 항목). streamUrl은 로컬 경로 또는 스트림 주소, fromDate/toDate는 DRM 사용 기간,
 * comp는 다운로드 완료 여부.
 */
public class FileInfo implements WeanMedia {

    /**
     * Together with userId, this is the key that MediaDB lookups and deletes use; WNPlayerManager
     * stores the server's file id here.
     */
    private String fileId = "";
    private String fileName = "";
    /**
     * fileSize and playtime arrive from the server as strings and are parsed with Long.parseLong
     * in WNPlayerManager.startDownload, so a non-numeric value throws there before the record is
     * stored.
     */
    private long fileSize = 0;
    private String instanceId = "";
    private long playtime = 0;
    /**
     * Holds the settId the caller requested, which may be null, not the setting of the stream that
     * was actually chosen when no stream matched.
     */
    private String settSeq = "";
    private String streamUrl = "";
    private String thumbnail = "";
    /**
     * Set from System.currentTimeMillis() when a download record is written.
     */
    private long downloadDate = 0;
    private long elearningTime = 0;
    private int playCnt = 0;
    private int maxPlayCnt = 0;
    private long fromDate = 0;
    private long toDate = 0;
    /**
     * WNPlayerManager writes -3571 here for its downloads.
     */
    private int type = 0;
    private String userId = "";
    private boolean comp = false;
    private DRMInfo drmInfo = null;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public long getPlaytime() {
        return playtime;
    }

    public void setPlaytime(long playtime) {
        this.playtime = playtime;
    }

    public String getSettSeq() {
        return settSeq;
    }

    public void setSettSeq(String settSeq) {
        this.settSeq = settSeq;
    }

    @Override
    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(long downloadDate) {
        this.downloadDate = downloadDate;
    }

    public long getElearningTime() {
        return elearningTime;
    }

    public void setElearningTime(long elearningTime) {
        this.elearningTime = elearningTime;
    }

    public int getPlayCnt() {
        return playCnt;
    }

    public void setPlayCnt(int playCnt) {
        this.playCnt = playCnt;
    }

    public int getMaxPlayCnt() {
        return maxPlayCnt;
    }

    public void setMaxPlayCnt(int maxPlayCnt) {
        this.maxPlayCnt = maxPlayCnt;
    }

    public long getFromDate() {
        return fromDate;
    }

    public void setFromDate(long fromDate) {
        this.fromDate = fromDate;
    }

    public long getToDate() {
        return toDate;
    }

    public void setToDate(long toDate) {
        this.toDate = toDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isComp() {
        return comp;
    }

    public void setComp(boolean comp) {
        this.comp = comp;
    }

    public void setDrmInfo(DRMInfo drmInfo) {
        this.drmInfo = drmInfo;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{fileId=" + fileId + ", fileName=" + fileName + ", fileSize=" + fileSize + ", instanceId=" + instanceId + ", playtime=" + playtime + ", settSeq=" + settSeq + ", streamUrl=" + streamUrl + ", thumbnail=" + thumbnail + ", downloadDate=" + downloadDate + ", elearningTime=" + elearningTime + ", playCnt=" + playCnt + ", maxPlayCnt=" + maxPlayCnt + ", fromDate=" + fromDate + ", toDate=" + toDate + ", type=" + type + ", userId=" + userId + ", comp=" + comp + "}";
    }
}
