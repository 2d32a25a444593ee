/*
 * Stand-in for libVLC's MediaPlayer (native Android code that cannot run on a JVM): the members WNPlayer calls,
 * played on a clock on the main looper. setMedia gives MediaChanged; play opens the media on a worker thread
 * (Opening, then Buffering 100, or EncounteredError where it can't be opened), then TimeChanged as the time
 * advances at the rate, up to EndReached at the length. pause, stop, setTime and the rate act on that clock.
 * Subtitle slaves are counted; getVLCVout() keeps its video view and callbacks.
 * Events are delivered on the main looper, as libVLC does; their type constants are this stand-in's own.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaPlayer {

    public static class Event {
        public static final int MediaChanged = 1;
        public static final int Opening = 2;
        public static final int Buffering = 3;
        public static final int Paused = 5;
        public static final int Stopped = 6;
        public static final int EndReached = 7;
        public static final int EncounteredError = 8;
        public static final int TimeChanged = 9;

        public final int type;
        private final float buffering;

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        public float getBuffering() {
            return buffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /** Player states as getPlayerState() gives them. */
    public static final int STATE_IDLE = 0, STATE_OPENING = 1, STATE_PLAYING = 3, STATE_PAUSED = 4,
            STATE_STOPPED = 5, STATE_ENDED = 6, STATE_ERROR = 7;

    private static final long TICK_MS = 250;
    private static final ExecutorService OPENER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "vlc-open");
        t.setDaemon(true);
        return t;
    });

    private final LibVLC libVLC;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private final Runnable tick = this::tick;
    private volatile EventListener listener;
    private Media media;
    private int state = STATE_IDLE;
    /** Bumped by setMedia, stop and release, so an open still running for an earlier media is dropped. */
    private int generation;
    private boolean opened;
    private boolean wantPlay;
    private long length;
    private long time;
    private long clockStart;
    private float rate = 1f;
    private int subtitleSlaves;
    private long spuDelay;
    private boolean released;
    boolean videoTrackEnabled = true;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setVideoTrackEnabled(boolean enabled) {
        videoTrackEnabled = enabled;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized Media getMedia() {
        return media;
    }

    public synchronized void setMedia(Media media) {
        generation++;
        main.removeCallbacks(tick);
        this.media = media;
        opened = false;
        wantPlay = false;
        length = 0;
        time = 0;
        subtitleSlaves = 0;
        state = STATE_IDLE;
        post(Event.MediaChanged, 0);
    }

    public synchronized void play() {
        if (media == null || released) return;
        if (state == STATE_PLAYING || state == STATE_OPENING) return;
        if (state == STATE_PAUSED && opened) {
            clockStart = SystemClock.uptimeMillis();
            state = STATE_PLAYING;
            main.postDelayed(tick, TICK_MS);
            return;
        }
        if (state == STATE_PAUSED) {  // paused while still opening: the open under way plays on
            wantPlay = true;
            state = STATE_OPENING;
            return;
        }
        open();
    }

    private void open() {
        final Media m = media;
        final int gen = ++generation;
        opened = false;
        wantPlay = true;
        time = 0;
        state = STATE_OPENING;
        post(Event.Opening, 0);
        OPENER.execute(() -> {
            Exception failure = null;
            try {
                m.open();
            } catch (Exception e) {
                failure = e;
            }
            synchronized (MediaPlayer.this) {
                if (gen != generation || released) return;
                if (failure != null) {
                    state = STATE_ERROR;
                    wantPlay = false;
                    post(Event.EncounteredError, 0);
                    return;
                }
                opened = true;
                length = m.length;
                post(Event.Buffering, 100f);
                if (wantPlay) {
                    state = STATE_PLAYING;
                    clockStart = SystemClock.uptimeMillis();
                    main.postDelayed(tick, TICK_MS);
                } else {
                    state = STATE_PAUSED;
                }
                main.post(vout::layout);
            }
        });
    }

    public synchronized void pause() {
        if (state == STATE_OPENING) {
            wantPlay = false;
            state = STATE_PAUSED;
            post(Event.Paused, 0);
        } else if (state == STATE_PLAYING) {
            time = now();
            state = STATE_PAUSED;
            main.removeCallbacks(tick);
            post(Event.Paused, 0);
        }
    }

    public synchronized void stop() {
        if (media == null || state == STATE_IDLE || state == STATE_STOPPED) return;
        generation++;
        main.removeCallbacks(tick);
        opened = false;
        wantPlay = false;
        time = 0;
        state = STATE_STOPPED;
        post(Event.Stopped, 0);
    }

    public synchronized void release() {
        generation++;
        main.removeCallbacks(tick);
        opened = false;
        wantPlay = false;
        released = true;
        listener = null;
        libVLC.release();
    }

    public synchronized boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public synchronized boolean isSeekable() {
        return opened && length > 0;
    }

    public synchronized int getPlayerState() {
        return state;
    }

    public synchronized long getTime() {
        return now();
    }

    public synchronized long setTime(long ms) {
        if (!isSeekable()) return -1;
        time = Math.max(0, Math.min(ms, length));
        clockStart = SystemClock.uptimeMillis();
        post(Event.TimeChanged, 0);
        post(Event.Buffering, 100f);
        return time;
    }

    public synchronized long getLength() {
        return length;
    }

    public synchronized float getRate() {
        return rate;
    }

    public synchronized void setRate(float rate) {
        if (rate <= 0) return;
        time = now();
        clockStart = SystemClock.uptimeMillis();
        this.rate = rate;
    }

    /**
     * The aspect ratio is ignored in this stub, unlike libVLC, which applies it to how the video
     * output is shaped.
     */
    public void setAspectRatio(String aspect) {
    }

    /**
     * The scale is ignored in this stub, unlike libVLC, which sets the video's scale factor with
     * it.
     */
    public void setScale(float scale) {
    }

    public synchronized Media.VideoTrack getCurrentVideoTrack() {
        return opened && videoTrackEnabled && media != null ? media.videoTrack() : null;
    }

    /** type 0 = a subtitle, 1 = an audio track. */
    public boolean addSlave(int type, String path, boolean select) {
        return addSlave(type, Uri.parse("file://" + path), select);
    }

    /**
     * Only subtitle slaves are counted here and nothing is added to the media, unlike libVLC,
     * which adds the slave as a track the player can select.
     */
    public synchronized boolean addSlave(int type, Uri uri, boolean select) {
        if (media == null || uri == null) return false;
        if (type == 0) subtitleSlaves++;
        return true;
    }

    public synchronized int getSpuTracksCount() {
        return subtitleSlaves;
    }

    public synchronized boolean setSpuTrack(int index) {
        return index >= -1 && index < subtitleSlaves;
    }

    /**
     * The delay is only stored in this stub and moves no subtitle, unlike libVLC, which shifts
     * subtitle timing by it.
     */
    public synchronized boolean setSpuDelay(long delay) {
        spuDelay = delay;
        return true;
    }

    public synchronized long getSpuDelay() {
        return spuDelay;
    }

    private long now() {
        if (state != STATE_PLAYING) return time;
        long t = time + (long) ((SystemClock.uptimeMillis() - clockStart) * rate);
        return length > 0 ? Math.min(t, length) : t;
    }

    private void tick() {
        synchronized (this) {
            if (state != STATE_PLAYING) return;
            long t = now();
            if (length > 0 && t >= length) {
                time = length;
                opened = false;
                state = STATE_ENDED;
                post(Event.TimeChanged, 0);
                post(Event.EndReached, 0);
                return;
            }
            post(Event.TimeChanged, 0);
            long next = TICK_MS;
            if (length > 0) next = Math.max(1, Math.min(next, (long) Math.ceil((length - t) / rate)));
            main.postDelayed(tick, next);
        }
    }

    private void post(int type, float buffering) {
        final Event event = new Event(type, buffering);
        main.post(() -> {
            EventListener l = listener;
            if (l != null) l.onEvent(event);
        });
    }

    /** The video output: its views, callbacks and window size. */
    private class Vout implements IVLCVout {
        private Object videoView;
        private boolean attached;
        private OnNewVideoLayoutListener layoutListener;
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            videoView = videoSurfaceView;
        }

        @Override
        public void setVideoView(TextureView videoTextureView) {
            videoView = videoTextureView;
        }

        /**
         * The subtitles view is ignored in this stub, unlike libVLC, which draws subtitles into
         * that surface.
         */
        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
        }

        /**
         * The subtitles view is ignored in this stub, unlike libVLC, which draws subtitles into
         * that texture.
         */
        @Override
        public void setSubtitlesView(TextureView subtitlesTextureView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            if (videoView == null) throw new IllegalStateException("a video view must be set first");
            if (attached) throw new IllegalStateException("views already attached");
            layoutListener = onNewVideoLayoutListener;
            attached = true;
            for (Callback c : callbacks) c.onSurfacesCreated(this);
            layout();
        }

        @Override
        public void detachViews() {
            if (!attached) return;
            attached = false;
            layoutListener = null;
            for (Callback c : callbacks) c.onSurfacesDestroyed(this);
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /**
         * The window size is ignored in this stub, unlike libVLC, whose video output sizes its
         * picture to that window.
         */
        @Override
        public void setWindowSize(int width, int height) {
        }

        /** Tells the layout listener the video's size once the views are attached and the video is known. */
        void layout() {
            Media.VideoTrack v = getCurrentVideoTrack();
            OnNewVideoLayoutListener l = layoutListener;
            if (attached && v != null && l != null) {
                l.onNewVideoLayout(this, v.width, v.height, v.width, v.height, v.sarNum, v.sarDen);
            }
        }
    }
}
