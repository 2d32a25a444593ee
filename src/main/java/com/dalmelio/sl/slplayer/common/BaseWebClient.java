package com.dalmelio.sl.slplayer.common;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * <pre>
 * 기본 WebViewClient 설정
 * </pre>
 * - 페이지의 링크를 외부 브라우저가 아닌 WebView 안에서 연다.
 */
public class BaseWebClient extends WebViewClient {

    public BaseWebClient() {
        super();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
