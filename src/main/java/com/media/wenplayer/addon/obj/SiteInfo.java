/*
 * Holds one user's site fields behind getters only; each of the eight strings starts as an empty
 * string, and nothing shown here changes it after construction.
 */
package com.media.wenplayer.addon.obj;

/**
 * 사용자별 사이트 정보.
 */
public class SiteInfo {

    private String siteId = "";
    private String userId = "";
    private String siteName = "";
    private String siteImg = "";
    private String mediaHost = "";
    private String dateTime = "";
    private String returnUrl = "";
    private String custDate = "";

    public String getSiteId() {
        return siteId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSiteImg() {
        return siteImg;
    }

    public String getMediaHost() {
        return mediaHost;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getCustDate() {
        return custDate;
    }
}
