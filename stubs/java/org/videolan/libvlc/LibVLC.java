/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc, native Android code that cannot run on a JVM).
 * Only what WNPlayer uses: the instance its MediaPlayer and Media are made from.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {

    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void release() {
    }
}
