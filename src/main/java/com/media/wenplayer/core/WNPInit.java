package com.media.wenplayer.core;

import android.content.Context;

import com.media.wenplayer.util.WNApplication;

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
}
