/*
 * Label and stream address for one selectable quality; both start as empty strings, and toString
 * prints both.
 */
package com.media.wenplayer.container.inter;

/**
 * 화질 하나: 이름(라벨)과 스트림 주소.
 */
public class Quality {

    private String name = "";
    private String url = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Quality{name=" + name + ", url=" + url + "}";
    }
}
