package com.media.wenplayer.util;

import android.content.Context;

/**
 * 라이브러리가 사용하는 앱 컨텍스트를 보관한다. 앱의 Application.onCreate에서 setApplication으로 넘겨준다.
 */
public class WNApplication {

    private static Context appContext = null;

    public static void setApplication(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
