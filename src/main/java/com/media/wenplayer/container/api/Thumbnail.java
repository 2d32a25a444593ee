/*
 * Holds one thumbnail entry, with its count, step, time and url as text, filled by Simple XML from
 * elements of the same names. MediaFile reads a list of these entries.
 */
package com.media.wenplayer.container.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Every element is optional and stored as text. With no toString defined, printing one shows only
 * the default Object form.
 */
@Root
public class Thumbnail {

    /**
     * Field names double as element names, so renaming one makes its element unknown and fails the
     * strict read.
     */
    @Element(required = false)
    private String thumbCount;
    @Element(required = false)
    private String thumbStep;
    @Element(required = false)
    private String thumbTime;
    @Element(required = false)
    private String url;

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

    /**
     * thumbTime stays raw text, so callers must parse it and handle null.
     */
    public String getThumbTime() {
        return thumbTime;
    }

    public void setThumbTime(String thumbTime) {
        this.thumbTime = thumbTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
