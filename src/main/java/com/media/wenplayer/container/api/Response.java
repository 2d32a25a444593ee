/*
 * Minimal Simple XML result for calls that return only a status; unknown elements are skipped, and
 * only resultCode is required, so a body without it fails to parse.
 */
package com.media.wenplayer.container.api;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 결과 코드만 담긴 서버 응답(예: 진도 로그 addlog). "0000"이 성공.
 */
@Root(strict = false)
public class Response {

    @Element
    private String resultCode;
    @Element(required = false)
    private String resultMessage;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    @Override
    public String toString() {
        return "Response{resultCode='" + resultCode + "', resultMessage='" + resultMessage + "'}";
    }
}
