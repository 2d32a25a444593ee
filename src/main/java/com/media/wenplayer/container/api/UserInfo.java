/*
 * Maps a user settings response, read by the Simple XML framework, into string fields. resultCode
 * and resultMessage are required elements, so Simple rejects a document that lacks either. The
 * other elements are optional and keep their initial values below when absent. Playback settings
 * such as repeat count, skip time and speed are kept as strings, so callers parse them.
 */
package com.media.wenplayer.container.api;

import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class UserInfo {


    @Element(required = false)
    private String autoLogin;
    @Element
    private String resultCode;
    @Element
    private String resultMessage;
    @Element(required = false)
    private String caption = "0";
    /**
     * Defaults to the device locale's language code, taken when the object is created.
     */
    @Element(required = false)
    private String language = Locale.getDefault().getLanguage();
    @Element(required = false)
    private String quality = "";
    @Element(required = false)
    private String repeatCnt = "0";
    @Element(required = false)
    private String skipTime = "10";
    @Element(required = false)
    private String speed = "1.4";
    @Element(required = false)
    private String userId;

    public String getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(String autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setLanguage(String language) {
        // Blank or whitespace-only values are ignored, so the current language stays. A null
        // argument throws NullPointerException from trim().
        if (!language.trim().equals("")) {
            this.language = language;
        }
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setRepeatCnt(String repeatCnt) {
        this.repeatCnt = repeatCnt;
    }

    public void setSkipTime(String skipTime) {
        this.skipTime = skipTime;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getCaption() {
        return caption;
    }

    public String getLanguage() {
        return language;
    }

    public String getQuality() {
        return quality;
    }

    public String getRepeatCnt() {
        return repeatCnt;
    }

    public String getSkipTime() {
        return skipTime;
    }

    public String getSpeed() {
        return speed;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // Lists every field, including userId, in declaration order.
        return "UserInfo{" +
                "autoLogin='" + autoLogin + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", resultMessage='" + resultMessage + '\'' +
                ", caption='" + caption + '\'' +
                ", language='" + language + '\'' +
                ", quality='" + quality + '\'' +
                ", repeatCnt='" + repeatCnt + '\'' +
                ", skipTime='" + skipTime + '\'' +
                ", speed='" + speed + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
