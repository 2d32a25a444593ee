/*
 * Stand-in for libVLC's org.videolan.libvlc.util.AndroidUtil: the platform level flag WNPlayer reads.
 */
package org.videolan.libvlc.util;

import android.os.Build;

public class AndroidUtil {

    public static final boolean isMarshMallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
}
