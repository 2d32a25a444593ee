/*
 * Holds a settings reply read by Simple XML: a mandatory result code, an optional message, and
 * three optional string flags. Their field initializers supply "N", "N" and "10" when the reply
 * omits the matching element.
 */
package com.media.wenplayer.container.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ElearnSet {

    @Element
    private String          resultCode;
    @Element(required = false)
    private String          resultMessage;
    @Element(required = false)
    private String          econtinue    = "N";
    @Element(required = false)
    private String          esync        = "N";
    @Element(required = false)
    private String          esynctime    = "10";

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getEcontinue() {
        return econtinue;
    }

    public void setEcontinue(String econtinue) {
        this.econtinue = econtinue;
    }

    public String getEsync() {
        return esync;
    }

    public void setEsync(String esync) {
        this.esync = esync;
    }

    public String getEsynctime() {
        return esynctime;
    }

    public void setEsynctime(String esynctime) {
        this.esynctime = esynctime;
    }
    
}
