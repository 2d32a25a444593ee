package com.media.wenplayer.core;

import android.content.Context;

import com.media.wenplayer.core.listener.OnSetupListener;
import com.media.wenplayer.util.WNApplication;

import util.ErrorMessage;

/**
 * 플레이어 초기화 확인.
 */
public class WNPInit {

    /**
     * 플레이어가 동작할 컨텍스트가 있는지 답한다: 주어진 컨텍스트, 없으면 라이브러리의 앱 컨텍스트
     * (WNApplication.setApplication). 둘 다 없으면 false이고, 호출하는 쪽이 -3101을 알린다.
     */
    public static boolean checkAuth(Context context) {
        return context != null || WNApplication.getAppContext() != null;
    }

    /**
     * 매니저와 DRM 모듈의 설정 확인: 컨텍스트나 호스트가 없으면 -3101, 사용자가 없으면 -2003을 알리고 false.
     */
    static boolean checkSetup(String host, String userId, OnSetupListener onSetupListener) {
        if (!checkAuth(null) || host == null || host.equals("")) {
            onSetupListener.onError(-3101, ErrorMessage.getMessage(-3101));
            return false;
        }
        if (userId == null || userId.equals("")) {
            onSetupListener.onError(-2003, ErrorMessage.getMessage(-2003));
            return false;
        }
        return true;
    }
}
