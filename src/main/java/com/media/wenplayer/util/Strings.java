/*
 * String helpers that prefix the library package name and format millisecond durations as clock
 * text.
 */
package com.media.wenplayer.util;

import java.util.Locale;

public class Strings {

    private static final String PKG = "com.media.wenplayer.";

    /**
     * 패키지 이름을 앞에 붙인 문자열. 예: "remote." → "com.media.wenplayer.remote."
     */
    public static String buildPkgString(String string) {
        return PKG + string;
    }

    /**
     * 밀리초를 재생 시간 문자열로 바꾼다. 예: 75000 → "01:15", 3675000 → "1:01:15"
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        // The sign is taken off here and put back at the end, and fractional seconds are dropped,
        // so -75999 gives "-01:15".
        millis = Math.abs(millis) / 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        // Hours do not wrap at 24: 90000000 ms gives "25:00:00".
        int hours = (int) (millis / 60);
        String time = hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, min, sec)
                : String.format(Locale.US, "%02d:%02d", min, sec);
        return negative ? "-" + time : time;
    }
}
