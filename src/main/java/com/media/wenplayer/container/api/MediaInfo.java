/*
 * Wraps a list reply: a result code, an optional message and a list of Vod entries, all filled by
 * Simple XML.
 */
package com.media.wenplayer.container.api;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class MediaInfo {
    @Element
    private String resultCode;
    @Element(required = false)
    private String resultMessage;

    /**
     * Without required=false, this list's wrapper element must be present, just like resultCode,
     * or reading the document fails.
     */
    @ElementList
    private List<Vod> vodList;

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setVodList(List<Vod> vodList) {
        this.vodList = vodList;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public List<Vod> getVodList() {
        return vodList;
    }

    @Override
    public String toString() {
        return "MediaInfo{" +
                "resultCode='" + resultCode + '\'' +
                ", resultMessage='" + resultMessage + '\'' +
                ", vodList=" + vodList +
                '}';
    }
}
