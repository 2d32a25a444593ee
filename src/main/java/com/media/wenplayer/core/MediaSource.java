/*
 * Holds the identifiers and display fields of one item to play. Each setter returns this, so a
 * source can be built in one chain, for example new
 * MediaSource().setType(1).setUrl(path).setSubject(title).
 */
package com.media.wenplayer.core;

import com.media.wenplayer.container.api.JMediaSource;

/**
 * 재생할 콘텐츠 하나. type 0 = 서버 콘텐츠(contentId), 1 = 로컬 파일, 2 = URL, 3 = 라이브, 4 = 외부(json).
 * 설정하지 않은 문자열은 "", type은 0. setter는 이어서 부를 수 있도록 자신을 돌려준다.
 */
public class MediaSource {

    private String contentId = "";
    private String subject = "";
    private String thumbnail = "";
    private String url = "";
    private int type = 0;

    /**
     * Public and without a fluent setter; it stays null unless assigned directly, and toString
     * leaves it out.
     */
    public JMediaSource json = null;

    public String getContentId() {
        return contentId;
    }

    public MediaSource setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public MediaSource setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public MediaSource setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public MediaSource setUrl(String url) {
        this.url = url;
        return this;
    }

    public int getType() {
        return type;
    }

    /**
     * There is no range check, so any int is stored and values outside 0 to 4 pass through
     * unchanged.
     */
    public MediaSource setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        return "MediaSource{contentId='" + contentId + "', subject='" + subject + "', thumbnail='" + thumbnail
                + "', url='" + url + "', type=" + type + "}";
    }
}
