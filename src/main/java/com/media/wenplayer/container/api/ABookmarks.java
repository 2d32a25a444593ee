/*
 * Response envelope for bookmark calls, read by Simple XML with unknown elements ignored.
 */
package com.media.wenplayer.container.api;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 북마크 목록/추가/삭제 응답. 목록이 없는 응답이면 빈 목록.
 */
@Root(strict = false)
public class ABookmarks {

    /**
     * This element is required, so Simple XML rejects a response that has no resultCode element.
     */
    @Element
    private String resultCode;
    @Element(required = false)
    private String resultMessage;
    /**
     * When bookmarkList is absent, the initial empty ArrayList stays, so in that case callers need
     * no null check.
     */
    @ElementList(name = "bookmarkList", entry = "bookmark", required = false)
    private List<ABookmark> bookmarks = new ArrayList<>();

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public List<ABookmark> getBookmarks() {
        return bookmarks;
    }

    @Override
    public String toString() {
        return "ABookmarks{resultCode='" + resultCode + "', resultMessage='" + resultMessage + "', bookmarks=" + bookmarks + "}";
    }
}
