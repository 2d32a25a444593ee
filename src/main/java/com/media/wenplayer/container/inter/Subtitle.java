/*
 * Holds one subtitle's display name, language and path; JMediaSource.JVod.convertTrack fills path
 * from a track's download address. All three fields start as empty strings.
 */
package com.media.wenplayer.container.inter;

/**
 * 자막 하나. 새로 만든 자막은 이름이 ""이다(선택된 자막 없음).
 */
public class Subtitle {

    private String name = "";
    private String language = "";
    private String path = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "Subtitle{name=" + name + ", language=" + language + ", path=" + path + "}";
    }
}
