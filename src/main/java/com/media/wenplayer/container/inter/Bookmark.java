/*
 * Player-side bookmark that keeps time as whole seconds, unlike the string times of ABookmark.
 * Ordering and equality use different fields: two bookmarks at the same time compare as 0 yet stay
 * unequal when their markIds differ, and two bookmarks with null markIds are equal whatever their
 * times.
 */
package com.media.wenplayer.container.inter;

/**
 * 플레이어의 북마크. time은 초 단위. 정렬은 시간 순, 같은지는 markId로 판단한다.
 */
public class Bookmark implements Comparable<Bookmark> {

    private String markId = null;
    private long time = 0;
    private String memo = "";
    private String imgUrl = "";

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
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

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int compareTo(Bookmark o) {
        return Long.compare(time, o.time);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Bookmark)) return false;
        Bookmark b = (Bookmark) o;
        // A null markId equals only another null markId; hashCode uses the same field and gives 0
        // for null, so equal bookmarks hash alike.
        return markId == null ? b.markId == null : markId.equals(b.markId);
    }

    @Override
    public int hashCode() {
        return markId == null ? 0 : markId.hashCode();
    }

    @Override
    public String toString() {
        return "Bookmark{markId=" + markId + ", time=" + time + ", memo=" + memo + ", imgUrl=" + imgUrl + "}";
    }
}
