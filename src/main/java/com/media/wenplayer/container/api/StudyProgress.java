package com.media.wenplayer.container.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 학습 진도(getps 응답). pos는 지금까지 학습한 위치(초)를 문자열로 보관하고, getPos가 정수로 읽는다.
 */
@Root(strict = false)
public class StudyProgress {

    @Element
    private String resultCode;
    @Element(required = false)
    private String resultMessage;
    @Element(required = false)
    private String pos = "0";

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * 초 단위 위치. 소수점 이하는 버린다("125.4" → 125). 숫자가 아니면 NumberFormatException.
     */
    public int getPos() {
        return (int) Double.parseDouble(pos.trim());
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    @Override
    public String toString() {
        return "StudyProgress{resultCode='" + resultCode + "', resultMessage='" + resultMessage + "', pos='" + pos + "'}";
    }
}
