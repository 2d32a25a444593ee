package com.velsavik.lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.util.List;

public class SystemUtils {

    /**
     * OS version, e.g. "14".
     */
    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /**
     * The app's versionName, or "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when one of the su files listed in suPaths (separated by commas or white space) exists.
     */
    public static boolean isRooting(String suPaths) {
        if (StringUtils.isEmpty(suPaths)) return false;
        for (String path : suPaths.split("[,\\s]+")) {
            if (path.length() > 0 && new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * True while one of the app's activities is in the foreground (its process is a foreground one).
     */
    public static boolean isActivtyAlive(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == Process.myPid())
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        return false;
    }
}
