/*
 * Stores the running Application in a static field when onCreate runs and passes it to the
 * library's own WNApplication. getAppContext returns null before that happens.
 */
package com.jalvazo.guide.wenplayer.util;

import android.app.Application;
import android.content.Context;

import com.jalvazo.guide.wenplayer.GuideService;

public class WNApplication extends Application {
    public static WNApplication instance;
    public static GuideService guideService;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        com.media.wenplayer.util.WNApplication.setApplication(this);
    }

    public static Context getAppContext() {
        return instance;
    }
}
