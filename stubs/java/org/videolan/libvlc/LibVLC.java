/*
 * Stand-in for libVLC's LibVLC (org.videolan.libvlc, native Android code that cannot run on a JVM).
 * Only what WNPlayer uses: the instance its MediaPlayer and Media are made from, holding its options.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {

    final Context context;
    final List<String> options;
    boolean released = false;

    public LibVLC(Context context, ArrayList<String> options) {
        this.context = context;
        this.options = options == null ? new ArrayList<String>() : new ArrayList<>(options);
    }

    public void release() {
        released = true;
    }
}
