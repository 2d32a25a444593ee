/*
 * Wraps a LibVLC MediaPlayer that loads content from five source types, plays it, and reports what
 * happens to listeners and to a play-status listener. Setup runs through the init overloads into
 * initSub, which builds the API client, the LibVLC instance and the player, then signals
 * readiness. setMedia, setMedias, next and previous send each MediaSource by its type to a loader
 * that sets media on the player. The player's event listener and the main-looper handlers share
 * playTime, psTime, pauseCalled, isBuffer, seekable and the study-progress fields. Together they
 * time status reports, retry seeks, offer resume positions and save periodic play logs, while
 * bookmarks, subtitles, qualities and repeat ranges live in fields that each load resets.
 */
package com.media.wenplayer.core;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;

import com.media.wenplayer.addon.db.MediaDB;
import com.media.wenplayer.addon.obj.FileInfo;
import com.media.wenplayer.addon.obj.PlayFileInfo;
import com.media.wenplayer.addon.obj.WeanMedia;
import com.media.wenplayer.container.api.ABookmark;
import com.media.wenplayer.container.api.ElearnSet;
import com.media.wenplayer.container.api.JChapter;
import com.media.wenplayer.container.api.JMediaSource;
import com.media.wenplayer.container.api.MediaFile;
import com.media.wenplayer.container.api.MediaInfo;
import com.media.wenplayer.container.api.ProgressInfo;
import com.media.wenplayer.container.api.Stream;
import com.media.wenplayer.container.api.StudyProgress;
import com.media.wenplayer.container.api.Track;
import com.media.wenplayer.container.api.UserInfo;
import com.media.wenplayer.container.inter.Bookmark;
import com.media.wenplayer.container.inter.Quality;
import com.media.wenplayer.container.inter.Repeat;
import com.media.wenplayer.container.inter.Subtitle;
import com.media.wenplayer.core.listener.OnChangeSettingListener;
import com.media.wenplayer.core.listener.OnContinueListener;
import com.media.wenplayer.core.listener.OnEventListener;
import com.media.wenplayer.core.listener.OnNewLayoutListener;
import com.media.wenplayer.core.listener.OnPlayPositionListener;
import com.media.wenplayer.core.listener.OnRepeatEventListener;
import com.media.wenplayer.core.listener.OnSetupListener;
import com.media.wenplayer.core.listener.OnSurfaceListener;
import com.media.wenplayer.core.listener.StudyProgressCallback;
import com.media.wenplayer.drmac.WDRMApis;
import com.media.wenplayer.drmac.WDRMAuthInfo;
import com.media.wenplayer.drmac.WDRMAuthListener;
import com.media.wenplayer.drmac.WDRMResultListener;
import com.media.wenplayer.drmac.api.PlayLog;
import com.media.wenplayer.ofdrmlibs.APIs;
import com.media.wenplayer.ofdrmlibs.DRMInfo;
import com.media.wenplayer.ofdrmlibs.DRMMonitor;
import com.media.wenplayer.util.MediaDoubleLinkedList;
import com.media.wenplayer.util.NetworkCheck;
import com.media.wenplayer.util.NetworkUtil;
import com.media.wenplayer.util.RyudUtils;
import com.media.wenplayer.util.WNApplication;
import com.media.wenplayer.util.WenApi;
import com.media.wenplayer.util.WenDrmApi;
import com.media.wenplayer.util.listener.BookmarkCallback;
import com.media.wenplayer.util.listener.FileInfoCallback;
import com.media.wenplayer.util.listener.FileStreamCallback;
import com.media.wenplayer.util.listener.OnBookmarkAddedListener;
import com.media.wenplayer.util.listener.OnBookmarkListener;
import com.media.wenplayer.util.listener.OnBookmarkRemovedListener;
import com.media.wenplayer.util.listener.OnElearnSetListener;
import com.media.wenplayer.util.listener.OnFileInfoListener;
import com.media.wenplayer.util.listener.OnPlayerInfoListener;
import com.media.wenplayer.util.listener.OnProgressCheckListener;
import com.media.wenplayer.util.listener.OnRequestContinueListener;
import com.media.wenplayer.util.mns.OnPlayStatusListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.libvlc.util.VLCUtil;

import util.ErrorMessage;

public class WNPlayer {

    public String TAG = "WNPlayer";


    public static int VOD = 0;


    public static int AOD = 1;

    /**
     * Values for the mode field, which starts at MODE_PLUS.
     */
    public static final int MODE_BASIC = 0;
    public static final int MODE_ADDON = 1;
    public static final int MODE_PLUS = 2;
    public static final int MODE_DRM = 3;

    /**
     * Seconds of play counted since the last status report. mnsHandler adds the whole seconds
     * elapsed since psTime and sends playTime * 1000, so listeners receive milliseconds. The C, S,
     * M and COMPLETE reports reset it to 0 after sending.
     */
    public int playTime = 0;
    /**
     * Player time in milliseconds, rewritten at the end of every message mnsHandler handles.
     */
    public long eventPosition = 0;
    /**
     * Wall-clock milliseconds at the end of the last handled mnsHandler message;
     * getPlayTime(psTime) measures play since then.
     */
    public long psTime = 0;
    /**
     * Message code placed on the messages built in play and initElearnSet when esync is Y.
     */
    public static final int E_SYNC_UPDATE = 100;

    public static final int E_SYNC_100_UPDATE = 101;

    /**
     * Time of day as HH:mm:ss, refreshed by resetTime before most reports and sent as the report's
     * start time.
     */
    public String startTime = "";
    /**
     * 재생 속도를 변경하기 전의 재생속도
     */
    public float beforeSpeed = 1.0F;
    /**
     * Y allows any seek, R allows seeks only up to studyProgress's position, and any other value
     * stops seek from doing anything. setSeekOption maps unknown values to Y, but
     * setExtrernalSettings copies the source's value as it is.
     */
    public String seekOption = "Y";
    /**
     * Becomes true once playback reaches studyProgress's position, or at once when that position
     * is 0. From then on TimeChanged moves the stored position forward with playback. seek in R
     * mode and setMedia(String) clear it.
     */
    public boolean reachStudyProgress = false;
    /**
     * In R mode this holds the furthest position, in seconds, that seek will accept. It comes from
     * the server in setMedia(String) or from the external source's last position in
     * setExtrernalSettings.
     */
    public StudyProgress studyProgress = null;


    public boolean isFirstSett = true;


    public OnChangeSettingListener onChangeSettingListener = null;


    public OnPlayPositionListener onPlayPositionListener = null;

    /**
     * 재생 상태 전송을 위한 리스너
     */
    public OnPlayStatusListener onPlayStatusListener = new OnPlayStatusListener() {

        @Override
        public void onPlayStatus(String event_type, String fileSeq, String usrId, int position, String startTime, float beforeSpeed, float speed) {

        }
    };

    /**
     * 북마크 리스너
     */
    public OnBookmarkListener onBookmarkListener = null;


    public Media currentMedia;


    /**
     * Rewritten by every report: P stores playTime in it, and the others store the player time in
     * seconds.
     */
    public int lastEventTime = 0;

    /**
     * Passed to connectionCheck when a network source reports an error.
     */
    public int timeOut = 30;


    public class ErrorEvent {
        public static final int FILE_NOT_FOUND = 0;
        public static final int FILE_IS_NOT_MEDIA = 1;
        public static final int URL_NOT_CONNETED = 2;
        public static final int NO_MEDIA_SOURCE = 10;


    }


    /**
     * Layout modes read by changeMediaPlayerLayout.
     */
    public static final int SURFACE_BEST_FIT = 0;

    public static final int SURFACE_FIT_SCREEN = 1;

    public static final int SURFACE_FILL = 2;

    public static final int SURFACE_16_9 = 3;

    public static final int SURFACE_4_3 = 4;

    public static final int SURFACE_ORIGINAL = 5;

    public Handler mnsHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {//P
                    mnsHandler.removeMessages(5);

                    // P refreshes startTime but adds no elapsed time, so the seconds spent paused
                    // since the S report are not counted.
                    resetTime();
                    onPlayStatusListener.onPlayStatus(
                            "P",
                            currentMediaSource.getContentId(), //fileseq
                            userId,
                            playTime * 1000,
                            startTime,
                            beforeSpeed,
                            getSpeed()
                    );

                    // P stores playTime here, not the player position as the other reports do.
                    lastEventTime = playTime;

                    Message m = new Message();
                    m.what = 5;
                    m.arg1 = 30;
                    mnsHandler.sendMessageDelayed(m, 30 * 1000);
                    break;
                }
                case 1: {//COMPLETE
                    mnsHandler.removeMessages(5);

                    playTime += getPlayTime(psTime);

                    onPlayStatusListener.onPlayStatus(
                            "COMPLETE",
                            (String) msg.obj, //fileseq of the item that ended
                            userId,
                            playTime * 1000,
                            startTime,
                            beforeSpeed,
                            getSpeed()
                    );
                    playTime = 0;
                    lastEventTime = (int) (mediaPlayer.getTime()/1000);
                    break;
                }
                case 2: {//C
                    mnsHandler.removeMessages(5);
                    resetTime();

                    // For example, with psTime 12 seconds ago and playTime 0, playTime becomes 12
                    // and the report sends 12000.
                    playTime += getPlayTime(psTime);

                    // A negative sum is sent as 0.
                    if (playTime < 0) {
                        playTime = 0;
                    }
                    onPlayStatusListener.onPlayStatus(
                            "C",
                            currentMediaSource.getContentId(), //fileseq
                            userId,
                            playTime * 1000,
                            startTime,
                            beforeSpeed,
                            getSpeed()
                    );
                    playTime = 0;
                    lastEventTime = (int) (mediaPlayer.getTime()/1000);

                    if (mediaPlayer.isPlaying()) {
                        Message m = new Message();
                        m.what = 5;
                        m.arg1 = 30;
                        mnsHandler.sendMessageDelayed(m, 30 * 1000);
                    }
                    break;
                }
                // Sent by pause. It covers the seconds played since the previous report.
                case 3: {//S
                    mnsHandler.removeMessages(5);
                    resetTime();

                    playTime += getPlayTime(psTime);

                    if (playTime < 0) {
                        playTime = 0;
                    }
                    onPlayStatusListener.onPlayStatus(
                            "S",
                            currentMediaSource.getContentId(), //fileseq
                            userId,
                            playTime * 1000,
                            startTime,
                            beforeSpeed,
                            getSpeed()
                    );
                    playTime = 0;
                    lastEventTime = (int) (mediaPlayer.getTime()/1000);

                    if (mediaPlayer.isPlaying()) {
                        Message m = new Message();
                        m.what = 5;
                        m.arg1 = 30;
                        mnsHandler.sendMessageDelayed(m, 30 * 1000);
                    }
                    break;
                }
                case 4: {//M
                    mnsHandler.removeMessages(5);
                    resetTime();

                    playTime += getPlayTime(psTime);
                    if (playTime < 0) {
                        playTime = 0;
                    }
                    onPlayStatusListener.onPlayStatus(
                            "M",
                            currentMediaSource.getContentId(), //fileseq
                            userId,
                            playTime * 1000,
                            startTime,
                            beforeSpeed,
                            getSpeed()
                    );

                    // msg.obj is the target in milliseconds from seek. The M report goes out
                    // first, so it covers play up to the old position, and only then does the
                    // player jump. lastEventTime therefore reads the new time.
                    long ms = (long) msg.obj;
                    mediaPlayer.setTime(ms);

                    playTime = 0;
                    lastEventTime = (int) (mediaPlayer.getTime()/1000);

                    if (mediaPlayer.isPlaying()) {
                        Message m = new Message();
                        m.what = 5;
                        m.arg1 = 30;
                        mnsHandler.sendMessageDelayed(m, 30 * 1000);
                    }

                    break;
                }
                case 5: {//I
                    if (isPlaying() || isFirstSett) {
                        mnsHandler.removeMessages(5);
                        // arg1 0, sent by the first full buffer after play() or by TimeChanged
                        // when no whole second has passed, starts a fresh count with a new
                        // startTime. Any other arg1 adds the seconds since psTime.
                        if (msg.arg1 != 0) {
                            playTime += getPlayTime(psTime);
                        } else {
                            resetTime();
                            playTime = 0;
                        }
                        onPlayStatusListener.onPlayStatus(
                                "I",
                                currentMediaSource.getContentId(), //fileseq
                                userId,
                                playTime * 1000,
                                startTime,
                                beforeSpeed,
                                getSpeed()
                        );
                        lastEventTime = (int) (mediaPlayer.getTime()/1000);

                        Message m = new Message();
                        m.what = 5;
                        m.arg1 = 30;
                        mnsHandler.sendMessageDelayed(m, 30 * 1000);
                    }
                    break;
                }
            }
            eventPosition = getPosition();
            psTime = System.currentTimeMillis();

            return false;
        }
    });


    public WNPInit check = new WNPInit();

    /**
     * Set to MODE_PLUS at construction.
     */
    public int mode = MODE_PLUS;

    public String host = null;

    /**
     * Sent with every status report and play log. initSub sets it, and setExtrernalSettings
     * replaces it with the external source's user id.
     */
    public String userId = null;

    public String language = null;

    public boolean elearning = false;

    /**
     * Set only by the constructors that take a Context. The other constructors leave it null when
     * init passes it to checkAuth.
     */
    public Context context;

    public int width;
    public int height;

    public int type;

    public OnSurfaceListener surfaceListener = null;

    public OnNewLayoutListener newLayoutListener = null;


    /**
     * Null until initSub completes. Apart from isPlaying, every member that uses it does so
     * without a null check, so initialisation must succeed first.
     */
    public MediaPlayer mediaPlayer = null;

    public LibVLC libVLC = null;


    /**
     * Created in initSub. setMedia and setMedias return without loading until it reports itself
     * initialized.
     */
    public WenApi playerApi;

    public UserInfo playerInfo = new UserInfo();

    public List<Stream> streams = new ArrayList<>();

    public List<ABookmark> serverBookmarks = new ArrayList<>();
    public List<Track> tracks = new ArrayList<>();

    public List<Quality> qualities = new ArrayList<Quality>();
    /**
     * addBookmark and removeBookmark re-sort this list after each change. setBookmarkList and the
     * server reply replace it without sorting.
     */
    public List<Bookmark> bookmarks = new ArrayList<Bookmark>();
    public List<Subtitle> subtitles = new ArrayList<Subtitle>();
    public List<JChapter> chapters = new ArrayList<JChapter>();
    public Repeat repeat = new Repeat();

    /**
     * Starts as a listener that does nothing, so checkRepeat can call it without a null check.
     */
    public OnRepeatEventListener onRepeatEventListener = new OnRepeatEventListener() {
        @Override
        public void onStart(Repeat repeat) {
        }

        @Override
        public void onEnd(Repeat repeat) {
        }

        @Override
        public void onRemove(Repeat repeat) {
        }
    };


    /**
     * Created lazily by initDrmMonitor. setDrmPlayInfo logs and returns null while it is absent.
     */
    public DRMMonitor monitor = null;


    // 카운트 체크를 위함
    public HashMap<String, Boolean> playMap = new HashMap<String, Boolean>();

    //DRM 관련

    /**
     * drmApi
     */
    public WenDrmApi drmApi;

    /**
     * True until a full buffer reports onFirstFrame. The loaders set it again, except
     * setMedia(String) during a quality change.
     */
    public boolean isFirstCalled = true;


    public WNPlayerDrm wnPlayerDrm;

    /**
     * Replaced by setMedia and setMedias. next and previous walk it, and next treats null as
     * having no playlist. getPlayIndex and getListSize need it to be non-null.
     */
    public MediaDoubleLinkedList mediaList;
    /**
     * Filled asynchronously by setFileInfo and never cleared. For an id whose reply has not
     * arrived yet, getPlayListItem and getPlaylist return null.
     */
    public Map<String, FileInfo> fileInfoMap = new HashMap<String, FileInfo>();


    /**
     * Replaced by the server reply in initElearnSet, or filled from an external source. Its esync,
     * esynctime and econtinue values drive savePlayLog, the continue checks and the resume offer.
     */
    public ElearnSet elearnSet = new ElearnSet();


    /**
     * Starts as a new MediaSource rather than null and is replaced by each load.
     */
    public MediaSource currentMediaSource = new MediaSource();


    public FileInfo currentFileInfo = new FileInfo();

    /**
     * The server subtitle track chosen through setSubtitle(Track, boolean). It is null when
     * subtitles are turned off and after each load.
     */
    public Track currentTrack = null;

    /**
     * Passed to attachViews in setScreen. It forwards the video layout to newLayoutListener when
     * one is set.
     */
    public IVLCVout.OnNewVideoLayoutListener newVideoLayoutListener = new IVLCVout.OnNewVideoLayoutListener() {
        @Override
        public void onNewVideoLayout(IVLCVout vout, int width, int height,
                                     int visibleWidth, int visibleHeight, int sarNum,
                                     int sarDen) {
            if (newLayoutListener != null) {
                newLayoutListener.onNewLayout(width, height,
                        visibleWidth, visibleHeight, sarNum,
                        sarDen);
            }
        }
    };

    /**
     * Registered with the video output in setScreen and removed in detachScreen. It passes surface
     * creation and destruction on to surfaceListener when one is set.
     */
    public IVLCVout.Callback surfaceCallback = new IVLCVout.Callback() {
        @Override
        public void onSurfacesCreated(IVLCVout vout) {
            if (surfaceListener != null) {
                surfaceListener.onSurfaceCreated();
            }
        }

        @Override
        public void onSurfacesDestroyed(IVLCVout vout) {
            if (surfaceListener != null) {
                surfaceListener.onSurfaceDestroyed();
            }
        }
    };

    /**
     * 사용자 재생 로그를 주기적으로 요청하는 핸들러
     */
    public final int PLAY_LOG_DEAMON_DELAY = 5000;
    /**
     * Each tick reschedules itself PLAY_LOG_DEAMON_DELAY ms later, so it keeps running until
     * release clears the queue. The constructor that takes width and height never starts it.
     */
    public Handler playLogDeamon = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            WNPlayerManager.getUserPlayLog(userId, onPlayPositionListener);
            playLogDeamon.sendEmptyMessageDelayed(0, PLAY_LOG_DEAMON_DELAY);
            return false;
        }
    });

    public final int CONT = 1000;
    /**
     * 이어 보기 제어
     */
    public Handler contHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Polls every 200 ms until the player knows the media length, then makes a single
            // resume offer. A length of 0 or less means the player does not know it yet.
            if (getLength() <= 0) {
                contHandler.sendEmptyMessageDelayed(CONT, 200);
            } else {
                // The offer needs a listener, econtinue set to Y and an external (type 4) source
                // whose first VOD entry has both a continue position and a last position.
                if (onContinueListener != null &&
                        elearnSet.getEcontinue().equalsIgnoreCase("Y") &&
                        currentMediaSource.getType() == 4) {
                    if (currentMediaSource.json.getVod().get(0).getContinuePos() != null &&
                            currentMediaSource.json.getVod().get(0).getLastPos() != null) {
                        // The offer passes the length in seconds and the percentage already
                        // watched. For example, a continue position of 300 with a length of
                        // 1200000 ms gives 1200 seconds and (300 * 100) / 1200 = 25 percent.
                        onContinueListener.onContinue(
                                currentMediaSource.json.getVod().get(0).getContinueDate(),
                                getLength() / 1000,
                                Long.parseLong(currentMediaSource.json.getVod().get(0).getContinuePos()),
                                ((int) ((Long.parseLong(currentMediaSource.json.getVod().get(0).getContinuePos()) * 100) / (getLength() / 1000)))
                        );
                    }
                }
            }
            return false;
        }
    });

    /**
     * Receives resume offers from contHandler and from initElearnSet. setExternalMedia starts
     * contHandler only when this listener is set.
     */
    public OnContinueListener onContinueListener;

    /**
     * Cleared while buffering is below 100 percent. seek requires both this flag and the player's
     * own isSeekable.
     */
    public boolean seekable = true;

    /**
     * Player time saved by setQuality. The next full buffer seeks back to it.
     */
    public long beforeTime = 0L;


    public OnEventListener onEventListener = new OnEventListener() {
        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onTime(long currentTime, long totalTime) {
        }

        @Override
        public void onBuffer(float per) {
        }

        @Override
        public void onFirstFrame() {
        }

        @Override
        public void onError(int error, String message) {
        }

        @Override
        public void onPlaylistItem(int index, MediaSource mediaSourceInfo) {
        }

        @Override
        public void onPlaylistComplete() {
        }

        @Override
        public void onSeek(long time, long beforeTime) {
        }
    };

    /**
     * Passed to postProgressInfo2 when savePlayLog posts progress for server content.
     */
    public OnProgressCheckListener onProgressCheckListener;

    /**
     * Set by setQuality. The next full buffer seeks to beforeTime and clears it, and while it is
     * set setMedia(String) leaves isFirstCalled alone.
     */
    public boolean isChangeStream = false;


    public final int ON_SCREEN = 0;
    /**
     * seek가 가능해질 때까지 재시도하는 핸들러
     */
    public Handler onScreenHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj must be a Long position in milliseconds. Until the player becomes seekable,
            // a copy made by Message.obtain is posted again every 200 ms, because the message
            // being handled cannot be sent a second time.
            if (msg.what == ON_SCREEN) {
                // Drops any other pending retries before seeking, so a single seek results. The
                // seek still passes through seek's seekOption checks.
                if (mediaPlayer.isSeekable()) {
                    onScreenHandler.removeMessages(msg.what);
                    seek((Long) msg.obj);
                } else {
                    onScreenHandler.sendMessageDelayed(Message.obtain(msg), 200);
                }
            }
            return false;
        }
    });



    /**
     * 같은 위치에서 재생 로그가 중복 저장되지 않도록 하기 위한 변수
     */
    public int lastLogPosition = 0;

    public boolean isBuffer = false;
    /**
     * Set by pause, so the next play() sends P instead of setting isBuffer. setMedia(String) and
     * the first full buffer clear it.
     */
    public boolean pauseCalled = false;

    /**
     * updateDuration adds 500 to it on each call. TimeChanged passes it to onTime as the total
     * time.
     */
    public long duration = 0;

    public float oneTouchSpeed = 1.5F;

    /**
     * Seconds moved by fastFoward and rewind. Server player info and external sources can replace
     * it.
     */
    public int skipTime = 30;


    /**
     * Label of the stream in use. It is set by setQuality, by the server stream reply and by
     * external sources.
     */
    public String playingQuality = "";


    /**
     * Attached again on every full buffer while its name is not empty.
     */
    public Subtitle playingSubtitle = new Subtitle();


    /**
     * Tracks whether audio focus is held; changeAudioFocus reads and updates it.
     */
    public boolean activeAudioFocus = false;

    /**
     * Set while a transient loss has paused playback: changeAudioFocus keeps the focus then, so the
     * gain that ends the loss reaches the listener.
     */
    public boolean transientFocusLoss = false;


    public AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            switch (focusChange) {
                // A gain resumes playback whenever the player is not playing.
                case AudioManager.AUDIOFOCUS_GAIN:
                    transientFocusLoss = false;
                    if (!mediaPlayer.isPlaying()) {
                        play();
                    }
                    break;

                // The flag is cleared before changeAudioFocus(false) so that this call actually
                // abandons focus after a permanent loss.
                case AudioManager.AUDIOFOCUS_LOSS:
                    transientFocusLoss = false;
                    if (mediaPlayer.isPlaying()) {
                        pause();
                    }
                    changeAudioFocus(false);
                    break;
                // The flag must be set before pause(), because pause calls
                // changeAudioFocus(false), and that call is what the flag makes keep focus.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isPlaying()) {
                        transientFocusLoss = true;
                        pause();
                    }
                    break;
                // Ducking is ignored; playback continues unchanged.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
            }
        }
    };

    /**
     * context is stored before init because the authorization check in init reads it.
     */
    public WNPlayer(Context context, OnSetupListener onSetupListener, ArrayList<String> options) {
        this.context = context;
        init(onSetupListener, options);
        playLogDeamon.sendEmptyMessageDelayed(0, PLAY_LOG_DEAMON_DELAY);
    }


    public WNPlayer(Context context, String host, String userId, OnSetupListener onSetupListener) {
        this.context = context;
        init(host, userId, onSetupListener);
        playLogDeamon.sendEmptyMessageDelayed(0, PLAY_LOG_DEAMON_DELAY);
    }

    public WNPlayer(OnSetupListener onSetupListener) {
        init(onSetupListener);
        playLogDeamon.sendEmptyMessageDelayed(0, PLAY_LOG_DEAMON_DELAY);
    }

    public WNPlayer(OnSetupListener onSetupListener, ArrayList<String> options) {
        init(onSetupListener, options);
        playLogDeamon.sendEmptyMessageDelayed(0, PLAY_LOG_DEAMON_DELAY);
    }

    public WNPlayer(String host, String userId, OnSetupListener onSetupListener) {
        init(host, userId, onSetupListener);
        playLogDeamon.sendEmptyMessageDelayed(0, PLAY_LOG_DEAMON_DELAY);
    }

    public WNPlayer(String host, String userId, OnSetupListener onSetupListener, ArrayList<String> options) {
        init(host, userId, onSetupListener, options);
        playLogDeamon.sendEmptyMessageDelayed(0, PLAY_LOG_DEAMON_DELAY);
    }

    /**
     * Stores the layout, type, e-learning and language values after init. Unlike the other
     * constructors, it does not start playLogDeamon.
     */
    public WNPlayer(String host, int width, int height, int type, MediaSource media, String userId, boolean elearning, String language,
                    OnSetupListener onSetupListener) {
        init(host, userId, onSetupListener);
        this.width = width;
        this.height = height;
        this.type = type;
        this.elearning = elearning;
        this.language = language;


    }


    public boolean checkInit() {
        return true;
    }


    /**
     * Authorization is checked here and again in initSub. If it fails, the listener receives -3101
     * and nothing is built.
     */
    public void init(OnSetupListener setupListener) {

        if (!WNPInit.checkAuth(context)) {
            setupListener.onError(-3101, ErrorMessage.getMessage(-3101));
            return;
        }

        ArrayList<String> options = new ArrayList<>();
        options.add("--network-caching=500");
        options.add("-vvv");
        init(setupListener, options);

    }


    public void init(OnSetupListener setupListener, ArrayList<String> options) {
        initSub(null, null, setupListener, options, false);
    }


    /**
     * Uses the same caching and verbosity options as the basic defaults, plus two freetype
     * background options, then continues setup in plus mode.
     */
    public void init(String host, String userId, OnSetupListener setupListener) {

        ArrayList<String> options = new ArrayList<>();
        options.add("--network-caching=500");
        options.add("-vvv");
        options.add("--freetype-background-color=16711680");
        options.add("--freetype-background-opacity=255");
        init(host, userId, setupListener, options);

    }


    public void init(String host, String userId, OnSetupListener setupListener, ArrayList<String> options) {
        initSub(host, userId, setupListener, options, true);
    }


    /**
     * Steps run in order: authorization, then the host and user checks in plus mode, then the API
     * client and the ready signal, then LibVLC and the player. Any early return leaves libVLC and
     * mediaPlayer null. In plus mode onReady waits for the player info reply. In basic mode it is
     * posted to the main looper 100 ms later.
     */
    private void initSub(String host, String userId, OnSetupListener setupListener, ArrayList<String> options, boolean isPlus) {

        if (!WNPInit.checkAuth(context)) {
            setupListener.onError(-3101, ErrorMessage.getMessage(-3101));
            return;
        }

        if (isPlus) {

            // An empty or null host is reported as -3101, and an empty or null user id as -2003.
            if (host == null || host.equals("")) {
                setupListener.onError(-3101, ErrorMessage.getMessage(-3101));
                return;
            }

            if (userId == null || userId.equals("")) {
                setupListener.onError(-2003, ErrorMessage.getMessage(-2003));
                return;
            }
        } else {
            // Basic mode stores empty strings, not null, for host and userId.
            host = "";
            userId = "";
        }

        playerApi = new WenApi();
        if (isPlus) {
            playerApi.init(host, userId, setupListener);
            playerApi.requestPlayerInfo(new OnPlayerInfoListener() {
                @Override
                public void onPlayerInfo(UserInfo playerInfo) {
                    // The reply's strings are trimmed before parsing. A non-numeric value throws
                    // inside this callback, and then onReady is never called.
                    WNPlayer.this.oneTouchSpeed = Float.parseFloat(playerInfo.getSpeed().trim());
                    WNPlayer.this.repeat.setMaxRepeat(Integer.parseInt(playerInfo.getRepeatCnt().trim()));
                    setupListener.onReady();
                }
            });
        } else {
            Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    setupListener.onReady();
                    return false;
                }
            });

            handler.sendEmptyMessageDelayed(0, 100);
        }


        this.host = host;
        this.userId = userId;

        // LibVLC receives the application context from WNApplication, not the context field, which
        // may be null here.
        this.libVLC = new LibVLC(WNApplication.getAppContext(), options);

        initMediaplayer();
    }


    /**
     * Connects VLC events to audio focus, play-status reports, DRM calls, play logs and listener
     * callbacks. Opening runs on into the Buffering code, and EncounteredError runs on into the
     * TimeChanged code.
     */
    private void initMediaplayer() {
        mediaPlayer = new MediaPlayer(libVLC);
        mediaPlayer.setVideoTrackEnabled(true);
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    // For server (type 0) and external (type 4) sources, each media change records
                    // a play entry in MediaDB with the current time.
                    case MediaPlayer.Event.MediaChanged: {
                        changeAudioFocus(true);
                        if (currentMediaSource.getType() == 0 || currentMediaSource.getType() == 4) {
                            PlayFileInfo playFileInfo = new PlayFileInfo();

                            // -3580: 네트워크 재생, -3581: 로컬 파일 재생
                            if (currentMediaSource.getType() == 4) {
                                playFileInfo.setUserId(userId);
                                playFileInfo.setFileId(currentMediaSource.getContentId());
                                playFileInfo.setFileName(currentMediaSource.getSubject());

                                // An external source counts as network play until MediaDB holds a
                                // file record for this content and user.
                                if (!MediaDB.getInstanceDB().hasFileInfo(currentMediaSource.getContentId(), userId)) {
                                    playFileInfo.setStreamType(-3580);
                                } else {
                                    playFileInfo.setStreamType(-3581);
                                }
                            } else {
                                playFileInfo.setFileName(currentMediaSource.getSubject());
                                playFileInfo.setUserId(currentFileInfo.getUserId());
                                playFileInfo.setFileId(currentFileInfo.getFileId());


                                // A stream URL that starts with / is treated as a local file. For
                                // example, "/storage/a.mp4" gives -3581, and an http URL gives
                                // -3580.
                                playFileInfo.setStreamType(currentFileInfo.getStreamUrl().startsWith("/") ?
                                        -3581 :
                                        -3580);
                            }

                            playFileInfo.setPlayDate(System.currentTimeMillis());
                            MediaDB.getInstanceDB().updatePlayFileInfo(playFileInfo);

                        }
                        break;
                    }
                    case MediaPlayer.Event.Opening: {
                        changeAudioFocus(true);

                        // For an external source that MediaDB already holds, encDrm rewrites the
                        // stored file's DRM record using the counters read back from it.
                        if (currentMediaSource.getType() == 4) {
                            if (MediaDB.getInstanceDB().hasFileInfo(currentMediaSource.getContentId(), userId)) {
                                WeanMedia media = MediaDB.getInstanceDB().getFileInfo(currentMediaSource.getContentId(), userId);
                                encDrm(media.getStreamUrl(), userId);
                            }
                        }

                        // A nonzero fromDate asks WDRMApis to encrypt the current file. Only
                        // failures reach the listener, with the API name appended to the message.
                        if (currentFileInfo.getFromDate() != 0) {
                            new WDRMApis().encryptContent(currentFileInfo.getFileId(), currentFileInfo.getStreamUrl(), new WDRMResultListener() {
                                @Override
                                public void resFail(String apiName, int errorCode, String message) {
                                    onEventListener.onError(errorCode, ErrorMessage.getMessage(errorCode) + " (" + apiName + ")");
                                }

                                @Override
                                public void resSuccess(String apiName) {

                                }
                            });
                        }
                        // falls through to Buffering
                    }
                    case MediaPlayer.Event.Buffering: {
                        // The float is truncated, so only exactly 100 counts as ready; 99.9 gives
                        // 99, which marks the player not seekable.
                        if ((int) event.getBuffering() == 100) {

                            seekable = true;

                            // After setQuality, the first full buffer restores the old position
                            // instead of reporting a first frame. That restore goes through seek,
                            // so the seekOption rules apply to it.
                            if (isChangeStream) {
                                seek(beforeTime);
                                isChangeStream = false;
                            } else {
                                if (isFirstCalled) {
                                    onEventListener.onFirstFrame();
                                    isFirstCalled = false;
                                }
                            }

                            // A named subtitle is added again on every full buffer, including
                            // after a stream switch.
                            if (!playingSubtitle.getName().equals("")) {
                                if (playingSubtitle != null) {
                                    setSubtitle(playingSubtitle);
                                }
                            }

                            if (isBuffer) {
                                Message m = new Message();
                                m.what = 5;
                                pauseCalled = false;
                                m.arg1 = 0;
                                mnsHandler.sendMessage(m);
                                isBuffer = false;
                            }
                        } else {
                            seekable = false;
                        }
                        // onBuffer receives the raw float percentage for every buffering event,
                        // full or not.
                        onEventListener.onBuffer(event.getBuffering());
                        break;
                    }
                    // Focus is released on pause and stop unless a transient loss is in progress.
                    case MediaPlayer.Event.Paused:
                    case MediaPlayer.Event.Stopped: {
                        changeAudioFocus(false);
                        break;
                    }
                    case MediaPlayer.Event.EndReached: {
                        // COMPLETE is queued, with the ending item's content id, before next()
                        // loads the following item. Type 3 sources do not advance.
                        mnsHandler.sendMessage(mnsHandler.obtainMessage(1, currentMediaSource.getContentId()));

                        // When no item follows, next() reports index -1 and then
                        // onPlaylistComplete.
                        if (currentMediaSource.getType() != 3) {
                            next();
                        }
                        changeAudioFocus(false);

                        if (elearnSet != null) {
                            // Both position and duration are the length in seconds, but
                            // savePlayLog still reads the live player position to decide whether
                            // to write.
                            savePlayLog((int) (getLength() / 1000), (int) (getLength() / 1000));

                        }
                        break;
                    }
                    case MediaPlayer.Event.EncounteredError: {
                        changeAudioFocus(false);
                        switch (currentMediaSource.getType()) {
                            case 1: {
                                String mediaUrl = mediaPlayer.getMedia().getUri().toString();
                                String filePath = mediaUrl.substring(7);
                                File f = new File(filePath);
                                if (f.exists()) {
                                    onEventListener.onError(-3005, ErrorMessage.getMessage(-3005));
                                } else {
                                    onEventListener.onError(-2207, ErrorMessage.getMessage(-2207));
                                }
                                break;
                            }
                            case 3: {
                                onEventListener.onError(-3013, ErrorMessage.getMessage(-3013));
                                break;
                            }
                            default: {
                                // For network sources, connectionCheck reports the outcome through
                                // onEventListener, using timeOut.
                                playerApi.connectionCheck(mediaPlayer.getMedia().getUri().toString(), timeOut, onEventListener);
                                break;
                            }
                        }
                        // After pausing, the TimeChanged code below also runs for the error.
                        mediaPlayer.pause();
                        // falls through to TimeChanged
                    }
                    case MediaPlayer.Event.TimeChanged: {
                        if (seekOption.equalsIgnoreCase("R")) {
                            if (studyProgress != null) {

                                try {
                                    if ((mediaPlayer.getTime() / 1000) != 0 && (studyProgress.getPos() != 0) && (studyProgress.getPos() == (int) (mediaPlayer.getTime() / 1000))) {

                                        if (!reachStudyProgress) {
                                            reachStudyProgress = true;
                                            mnsHandler.removeCallbacksAndMessages(null);
                                            Message m = new Message();
                                            m.what = 5;
                                            m.arg1 = getPlayTime(psTime);
                                            mnsHandler.sendMessage(m);
                                        }
                                    } else {
                                        // A stored position of 0 leaves nothing to reach, so
                                        // tracking starts at once.
                                        if (studyProgress.getPos() == 0) {
                                            reachStudyProgress = true;
                                        }
                                    }

                                    // The stored position only moves forward. At time 130 s with
                                    // position 120 it becomes "130", which widens the range seek
                                    // accepts.
                                    if (reachStudyProgress) {
                                        if (studyProgress.getPos() < (int) (mediaPlayer.getTime() / 1000)) {
                                            studyProgress.setPos("" + (int) (mediaPlayer.getTime() / 1000));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.toString();
                                }
                            }
                        }
                        // Runs on every time event. savePlayLog applies its own interval test.
                        if (elearnSet != null) {
                            savePlayLog((int) (getPosition() / 1000), (int) (getLength() / 1000));
                        }
                        onEventListener.onTime(mediaPlayer.getTime(), duration);
                        // The repeat range is checked on every time event, so its end is caught at
                        // the first event at or after it.
                        checkRepeat();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Playback is paused while the views are swapped. It resumes only if it was playing before and
     * the new views attached. If attachViews throws, the stack trace is printed and the player
     * stays paused.
     */
    public void setScreen(SurfaceView surfaceView, OnSurfaceListener onSurfaceListener, OnNewLayoutListener onNewLayoutListener) {
        IVLCVout vout = mediaPlayer.getVLCVout();
        if (surfaceView == null) {
            throw new NullPointerException("WENPLAYER - TextureView is NULL");
        } else {
            boolean isPlaying = mediaPlayer.isPlaying();
            mediaPlayer.pause();
            if (vout.areViewsAttached()) {
                detachScreen();
            }
            this.surfaceListener = onSurfaceListener;
            this.newLayoutListener = onNewLayoutListener;
            vout.setVideoView(surfaceView);
            vout.addCallback(surfaceCallback);
            try {
                vout.attachViews(newVideoLayoutListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isPlaying) {
                if (vout.areViewsAttached()) {
                    mediaPlayer.play();
                }
            }
        }
    }



    /**
     * Works like the single-view SurfaceView overload, but also sets a separate view for
     * subtitles.
     */
    public void setScreen(SurfaceView surfaceView, SurfaceView subtitleView, OnSurfaceListener onSurfaceListener, OnNewLayoutListener onNewLayoutListener) {
        IVLCVout vout = mediaPlayer.getVLCVout();
        if (surfaceView == null) {
            throw new NullPointerException("WENPLAYER - TextureView is NULL");
        } else {
            boolean isPlaying = mediaPlayer.isPlaying();
            mediaPlayer.pause();
            if (vout.areViewsAttached()) {
                detachScreen();
            }
            this.surfaceListener = onSurfaceListener;
            this.newLayoutListener = onNewLayoutListener;
            vout.setVideoView(surfaceView);
            vout.setSubtitlesView(subtitleView);
            vout.addCallback(surfaceCallback);
            try {
                vout.attachViews(newVideoLayoutListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isPlaying) {
                if (vout.areViewsAttached()) {
                    mediaPlayer.play();
                }
            }
        }
    }

    /**
     * Does nothing unless views are attached. Otherwise it detaches them and unregisters
     * surfaceCallback.
     */
    public void detachScreen() {
        IVLCVout vout = mediaPlayer.getVLCVout();
        if (vout.areViewsAttached()) {
            vout.detachViews();
            vout.removeCallback(surfaceCallback);
        }
    }

    /**
     * Unlike the SurfaceView overloads, playback is neither paused nor resumed around the swap.
     */
    public void setScreen(TextureView textureView, OnSurfaceListener onSurfaceListener, OnNewLayoutListener onNewLayoutListener) {
        IVLCVout vout = mediaPlayer.getVLCVout();
        if (textureView == null) {
            throw new NullPointerException("WENPLAYER - TextureView is NULL");
        } else {
            if (vout.areViewsAttached()) {
                detachScreen();
            }
            this.surfaceListener = onSurfaceListener;
            this.newLayoutListener = onNewLayoutListener;

            vout.setVideoView(textureView);
            vout.addCallback(surfaceCallback);

            try {
                vout.attachViews(newVideoLayoutListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setScreen(TextureView textureView, TextureView subtitleView, OnSurfaceListener onSurfaceListener, OnNewLayoutListener onNewLayoutListener) {
        IVLCVout vout = mediaPlayer.getVLCVout();
        if (textureView == null) {
            throw new NullPointerException("WENPLAYER - TextureView is NULL");
        } else {
            if (vout.areViewsAttached()) {
                detachScreen();
            }
            this.surfaceListener = onSurfaceListener;
            this.newLayoutListener = onNewLayoutListener;

            vout.setVideoView(textureView);
            vout.setSubtitlesView(subtitleView);
            vout.addCallback(surfaceCallback);

            try {
                vout.attachViews(newVideoLayoutListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Length in milliseconds; contHandler treats 0 or less as not yet known.
     */
    public long getLength() {
        return mediaPlayer.getLength();
    }



    public String getPlayingQuality() {
        return playingQuality;
    }

     public float getSpeed() {
        return mediaPlayer.getRate();
    }

    /**
     * beforeSpeed keeps the old rate for the C report. For example, going from 1.0 to 1.5 sends C
     * with beforeSpeed 1.0 and speed 1.5, but the first call after a load only clears isFirstSett
     * and sends nothing.
     */
    public void setSpeed(float rate) {
        beforeSpeed = mediaPlayer.getRate();
        mediaPlayer.setRate(rate);
        if (!isFirstSett) {
            mnsHandler.sendEmptyMessage(2);
        } else {
            isFirstSett = false;
        }
    }

    public long getPosition() {
        return mediaPlayer.getTime();
    }

    public FileInfo getCurrentFileInfo() {
        return currentFileInfo;
    }

    public MediaSource getCurrentMediaSource() {
        return currentMediaSource;
    }

    public String getHost() {
        return this.host;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * S is reported and pauseCalled is set, so the next play() reports P. Audio focus is released
     * even when there is no media, but kept during a transient loss.
     */
    public void pause() {
        if (currentMediaSource == null || mediaPlayer.getMedia() == null) {
            onEventListener.onError(-2212, ErrorMessage.getMessage(-2212));
        } else {
            onEventListener.onPause();
            mediaPlayer.pause();
            mnsHandler.sendEmptyMessage(3);

            pauseCalled = true;
        }
        changeAudioFocus(false);
    }

    /**
     * Types 0, 2 and 3 need a network connection. Without one, -3000 is reported and the method
     * returns before audio focus is requested.
     */
    public void play() {
        try {
            if (mediaPlayer.getMedia() == null || currentMediaSource == null) {
                onEventListener.onError(-2212, ErrorMessage.getMessage(-2212));
            } else {
                boolean toBlock = false;
                if (currentMediaSource.getType() == 0 || currentMediaSource.getType() == 2 || currentMediaSource.getType() == 3) {
                    if (NetworkUtil.getConnectivityStatus() == NetworkUtil.TYPE_NO_CONNECTED) {
                        toBlock = true;
                        onEventListener.onError(-3000, ErrorMessage.getMessage(-3000));
                        return;
                    }
                }

                if (!toBlock) {
                    mediaPlayer.play();
                    onEventListener.onPlay();
                    if (pauseCalled) {
                        Message m = new Message();
                        m.what = 0;
                        pauseCalled = false;
                        m.arg1 = 0;
                        mnsHandler.sendMessage(m);
                    } else {
                        if (!isBuffer) {
                            isBuffer = true;
                        }
                    }

                    if (currentMediaSource.getType() == 0 && elearnSet.getEsync().equals("Y")) {
                        Message msg = new Message();
                        msg.what = E_SYNC_UPDATE;
                        msg.obj = String.copyValueOf(getCurrentFileInfo().getFileId().toCharArray());
                    }
                }
            }
            // Focus is also requested after -2212 has been reported.
            changeAudioFocus(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Without a playlist, the method reports index -1 and releases focus. Otherwise the next item
     * becomes current and is loaded through setInterMedia before its index is reported.
     */
    public void next() {

        if (mediaList == null) {
            changeAudioFocus(false);
            onEventListener.onPlaylistItem(-1, null);
            return;
        }
        MediaSource info = mediaList.next();
        if (info != null) {
            currentMediaSource = info;
            setInterMedia(info);
            onEventListener.onPlaylistItem(getPlayIndex(), info);
            changeAudioFocus(true);
        } else {
            onEventListener.onPlaylistItem(-1, null);
            onEventListener.onPlaylistComplete();
            changeAudioFocus(false);
        }
    }

    /**
     * Works like next, but it leaves audio focus alone and sends no completion event at the start
     * of the list.
     */
    public void previous() {
        if (mediaList == null) {
            onEventListener.onPlaylistItem(-1, null);
            return;
        }
        MediaSource info = mediaList.previous();
        if (info != null) {
            currentMediaSource = info;
            setInterMedia(info);
            onEventListener.onPlaylistItem(getPlayIndex(), info);
        } else {
            onEventListener.onPlaylistItem(-1, null);
        }
    }

    public void stop() {
        mediaPlayer.stop();
    }

    /**
     * The target is clamped to the length: for example, time 590000, skipTime 30 and length 600000
     * give 620000, which becomes 600000. The move then goes through seek's seekOption rules.
     */
    public void fastFoward() {
        long position = this.mediaPlayer.getTime() + (skipTime * 1000);
        if (position > this.mediaPlayer.getLength()) {
            position = this.mediaPlayer.getLength();
        }
        seek(position);
    }

    /**
     * The target is clamped at 0: for example, 10000 - 30000 becomes 0.
     */
    public void rewind() {
        long position = this.mediaPlayer.getTime() - (skipTime * 1000);
        if (position < 0) {
            position = 0;
        }
        seek(position);
    }

    /**
     * In R mode a target past the stored position is ignored without notice: with position 120, a
     * seek to 125000 ms returns. An accepted R seek clears reachStudyProgress, so TimeChanged
     * waits to reach the stored position again. In N mode nothing happens.
     */
    public void seek(long seekPoint) {
        if (seekOption.equalsIgnoreCase("Y") || seekOption.equalsIgnoreCase("R")) {
            if (seekOption.equalsIgnoreCase("R")) {
                if (studyProgress != null) {
                    try {
                        if (studyProgress.getPos() < (int) (seekPoint / 1000)) {
                            return;
                        }

                    } catch (Exception e) {
                        e.toString();
                    }
                }
                reachStudyProgress = false;
            }
            // When the player is not seekable, the request is dropped without a retry. The M
            // report in mnsHandler performs the actual jump, and onSeek receives the target and
            // the time before the seek.
            if (mediaPlayer.isSeekable() && seekable) {

                Message m = new Message();
                m.what = 4;
                m.obj = seekPoint;
                mnsHandler.sendMessage(m);
                onEventListener.onSeek(seekPoint, mediaPlayer.getTime());
            }
        }

    }

    public boolean isSeekable() {
        return seekable;
    }

    /**
     * Frees the player and LibVLC, clears every handler queue, then clears transientFocusLoss so
     * that the final changeAudioFocus(false) does abandon focus.
     */
    public void release() {
        mediaPlayer.stop();
        mediaPlayer.release();
        libVLC.release();
        playLogDeamon.removeCallbacksAndMessages(null);
        mnsHandler.removeCallbacksAndMessages(null);
        onScreenHandler.removeCallbacksAndMessages(null);
        contHandler.removeCallbacksAndMessages(null);
        transientFocusLoss = false;
        changeAudioFocus(false);
    }


    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Needs a playlist; returns the list's index of currentMediaSource.
     */
    public int getPlayIndex() {
        return mediaList.indexOf(currentMediaSource);
    }

    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    /**
     * Returns true if any track of the current media is video. Any exception, such as one caused
     * by missing media, is printed and gives false.
     */
    public boolean hasVideo() {
        boolean hasVideo = false;

        try {
            for (int i = 0; i < mediaPlayer.getMedia().getTrackCount(); i++) {
                if (mediaPlayer.getMedia().getTrack(i).type == Media.Track.Type.Video) {
                    hasVideo = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasVideo;
    }

    public boolean hasAudio() {
        boolean hasAudio = false;
        for (int i = 0; i < mediaPlayer.getMedia().getTrackCount(); i++) {
            if (mediaPlayer.getMedia().getTrack(i).type == Media.Track.Type.Audio) {
                hasAudio = true;
            }
        }
        return hasAudio;
    }

    /**
     * Builds a fuller LibVLC option set for callers to pass to an init overload. The resampler is
     * "ugly" on machines with two processors or fewer and "soxr" otherwise. The keystore is
     * file_crypt on Android 6.0 and later and file_plaintext before that.
     */
    public ArrayList<String> getOption() {
        ArrayList<String> options = new ArrayList<>();

        options.add("--freetype-font");
        options.add("Serif Bold");
        options.add("--avcodec-skiploopfilter");
        options.add("" + -1);
        options.add("--subsdec-encoding");
        options.add("UTF-8");
        options.add("--directx-use-sysmem");

        options.add("--no-drop-late-frames");
        options.add("--no-skip-frames");

        options.add("--rtsp-tcp");
        options.add("--rtsp-frame-buffer-size=60000");

        options.add("--http-reconnect");
        options.add("--aout=opensles");
        options.add("--audio-time-stretch");
        options.add("-vvv");
        options.add("--stats");
        options.add("--network-caching=60000");

        options.add("--androidwindow-chroma");
        options.add("RV32");
        VLCUtil.MachineSpecs m = VLCUtil.getMachineSpecs();
        options.add("--audio-resampler");
        options.add((m != null && m.processors <= 2) ? "ugly" : "soxr");

        if (AndroidUtil.isMarshMallowOrLater) {
            options.add("--keystore");
            options.add("file_crypt,none");
            options.add("--keystore-file");
        } else {
            options.add("--keystore");
            options.add("file_plaintext,none");
            options.add("--keystore-file");
        }

        return options;
    }


    public Subtitle getPlayingSubtitle() {
        return playingSubtitle;
    }


    /**
     * activeAudioFocus makes this idempotent. Acquiring requests focus only when it is not held,
     * releasing abandons it only when it is held and no transient loss has paused playback, and the
     * flag changes only when the system grants the request. A denied request leaves the flag false,
     * so the next call retries.
     */
    public void changeAudioFocus(boolean acquire) {
        // Returns quietly when AudioManager is unavailable. The bgm_state parameter is set
        // together with each grant and each abandon.
        AudioManager am = (AudioManager) WNApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (am == null)
            return;
        if (acquire) {
            if (!activeAudioFocus && am.requestAudioFocus(onAudioFocusChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                am.setParameters("bgm_state=true");
                activeAudioFocus = true;
            }
        } else if (activeAudioFocus && !transientFocusLoss && am.abandonAudioFocus(onAudioFocusChangeListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            am.setParameters("bgm_state=false");
            activeAudioFocus = false;
        }
    }

    /**
     * @param surfacemode int
     * @param width       int
     * @param height      int
     */
    public void changeMediaPlayerLayout(int surfacemode, int width, int height) {

        // Scale 0 lets VLC fit the video to the surface, and a null aspect ratio keeps the video's
        // own.
        switch (surfacemode) {
            case SURFACE_BEST_FIT:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
                break;
            // Both modes need the current video track. Without one, the layout is left unchanged.
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL:
                Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                // 90도 회전된 영상은 가로/세로를 바꿔서 계산
                final boolean videoSwapped = vtrack.orientation == 5
                        || vtrack.orientation == 6;
                if (surfacemode == SURFACE_FIT_SCREEN) {
                    int videoWidth = vtrack.width;
                    int videoHeight = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoHeight;
                        videoHeight = videoWidth;
                        videoWidth = swap;
                    }

                    // apply the sample aspect ratio to the video width
                    float vw = vtrack.sarNum != vtrack.sarDen ? videoWidth * vtrack.sarNum / vtrack.sarDen : videoWidth;
                    float vh = videoHeight;
                    float sw = width;
                    float sh = height;

                    // fill the screen along the wider side
                    mediaPlayer.setScale(sw / sh >= vw / vh ? sw / vw : sh / vh);
                    mediaPlayer.setAspectRatio(null);
                } else {
                    // The aspect ratio is forced to the surface's own, so the video is stretched
                    // to fill it. For example, a 1080x2340 surface gives "1080:2340", or
                    // "2340:1080" for rotated video.
                    mediaPlayer.setScale(0);
                    mediaPlayer.setAspectRatio(videoSwapped ? "" + height + ":" + width : "" + width + ":" + height);
                }
                break;
            case SURFACE_16_9:
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
                break;
            case SURFACE_4_3:
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
                break;
            // Scale 1 shows the video at its own pixel size.
            case SURFACE_ORIGINAL:
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(1);
                break;
        }
    }


    /**
     * Sets media on the player without playing it and without changing currentMediaSource or any
     * list.
     */
    public void setFile(String path) {
        Media media = new Media(libVLC, path);
        mediaPlayer.setMedia(media);
    }


    /**
     * Errors from the request reach onEventListener.
     */
    public void requestFileInfo(String fileSeq) {
        playerApi.requestFileInfo(fileSeq, new FileInfoCallback() {
            @Override
            public void getFileInfo(MediaFile mediaFile) {

            }
        }, onEventListener);
    }

    /**
     * @param source MediaSource
     */
    public void setMedia(MediaSource source) {
        // Resets playMap, the playlist and the per-item lists, then loads the source by type.
        // Types 2 and 3 parse the URL as a URI, type 1 passes the URL string, type 0 loads server
        // content by id, and type 4 loads an external source. Any other type reports -3005. Every
        // type except 3 puts the source into mediaList.
        if (!playerApi.isInitialized()) {
            return;
        }


        initPlayMap(source);

        mediaList = new MediaDoubleLinkedList();

        serverBookmarks = new ArrayList<>();
        bookmarks = new ArrayList<Bookmark>();
        chapters = new ArrayList<JChapter>();
        tracks = new ArrayList<>();

        streams = new ArrayList<Stream>();

        currentTrack = null;

        currentMediaSource = source;
        switch (source.getType()) {
            case 3: {
                isFirstCalled = true;
                setMediaResource(Uri.parse(source.getUrl()));
                break;
            }
            case 2: {
                isFirstCalled = true;
                setMediaResource(Uri.parse(source.getUrl()));
                mediaList.setDatas(source);
                break;
            }
            case 1: {
                isFirstCalled = true;
                mediaList.setDatas(source);
                setMediaResource(source.getUrl());
                break;
            }

            case 0: {
                setMedia(source.getContentId());
                mediaList.setDatas(source);
                setFileInfo();
                break;
            }
            case 4: {
                setExternalMedia(source);
                mediaList.setDatas(source);
                break;
            }
            default: {
                onEventListener.onError(-3005, ErrorMessage.getMessage(-3005));
                break;
            }
        }

        // Reassigned after loading so that the given source is current whatever the loader set.
        currentMediaSource = source;
    }

    /**
     * @param sources MediaSource[]
     */
    public void setMedias(MediaSource... sources) {

        // The count is logged before the API check. An empty array leaves an empty playlist and
        // loads nothing.
        Log.e(TAG, "content의 갯수가 " + sources.length + "개입니다.");
        if (!playerApi.isInitialized()) {
            return;
        }

        initPlayMap(sources);

        mediaList = new MediaDoubleLinkedList();

        if (sources.length == 0) {
            Log.e(TAG, "content의 갯수가 0개입니다.");
            return;
        }
        mediaList.setDatas(sources);
        setFileInfo();

        currentMediaSource = mediaList.get(0);
        setInterMedia(sources[0]);
    }

    /**
     * Requests a FileInfo for every playlist item. Replies arrive asynchronously and are stored in
     * fileInfoMap under their file id.
     */
    public void setFileInfo() {
        MediaDoubleLinkedList.ListIterator iter = mediaList.listIterator();
        while (iter.hasNext()) {
            final MediaSource s = iter.next();

            playerApi.getFileInfo(s, userId, new OnFileInfoListener() {
                @Override
                public void onFileInfo(FileInfo info) {
                    fileInfoMap.put(info.getFileId(), info);
                }
            });
        }

    }

    public int getListSize() {

        return mediaList.size();

    }

    /**
     * The index is into mediaList. The result is null until the reply for that id has arrived.
     */
    public FileInfo getPlayListItem(int index) {
        return fileInfoMap.get(mediaList.get(index).getContentId());
    }

    /**
     * Returns an empty list when there is no playlist. Otherwise there is one entry per item, null
     * for replies still pending.
     */
    public List<FileInfo> getPlaylist() {
        List<FileInfo> list = new ArrayList<>();
        if (mediaList != null) {
            if (mediaList.size() > 0) {
                MediaDoubleLinkedList.ListIterator iter = mediaList.listIterator();

                while (iter.hasNext()) {
                    list.add(fileInfoMap.get(iter.next().getContentId()));
                }
            }
        }
        return list;
    }


    /**
     * There are three paths. A file stored with fromDate 0 plays its stored URL directly. A stored
     * file with a nonzero fromDate is decrypted by drmApi first, and nothing loads when drmApi is
     * null. An unknown id is streamed from the server, with study progress, file info, stream info
     * and bookmarks requested in parallel. The reset at the end runs before any of those replies
     * arrive.
     */
    private void setMedia(String fileSeq) {

        isFirstSett = true;

        if (!isChangeStream) {
            isFirstCalled = true;
        }
        currentTrack = null;

        final FileInfo media = MediaDB.getInstanceDB().getFileInfo(fileSeq);
        if (media != null) {
            if (media.getFromDate() == 0) {
                playerApi.requestFileInfo(fileSeq, new FileInfoCallback() {
                    @Override
                    public void getFileInfo(MediaFile mediaFile) {
                        // The thumbnail is filled only when the source has none.
                        if (currentMediaSource.getThumbnail().equals("")) {
                            currentMediaSource.setThumbnail(playerApi.getThumbnailUri(fileSeq));
                        }
                        initTracks(mediaFile.getTrackList());
                        initElearnSet(mediaFile);
                    }
                }, onEventListener);

                currentFileInfo = media;

                currentMedia = new Media(libVLC, media.getStreamUrl());

                mediaPlayer.setMedia(currentMedia);
                // onFirstFrame is reported as soon as the media is set, before any playback.
                onEventListener.onFirstFrame();
                initBookmarks(fileSeq);

            } else {
                if (drmApi != null) {
                    // Failures are reported with the DRM message. On success the same steps as the
                    // unencrypted path run.
                    drmApi.decrypt(fileSeq, media.getStreamUrl(), new WDRMAuthListener() {
                        @Override
                        public void resFail(String apiName, int errorCode, String message) {
                            onEventListener.onError(errorCode, message);
                        }

                        @Override
                        public void resSuccess(String apiName, String streamUrl, WDRMAuthInfo authInfo) {
                            playerApi.requestFileInfo(fileSeq, new FileInfoCallback() {
                                @Override
                                public void getFileInfo(MediaFile mediaFile) {
                                    if (currentMediaSource.getThumbnail().equals("")) {
                                        currentMediaSource.setThumbnail(playerApi.getThumbnailUri(fileSeq));
                                    }

                                    initTracks(mediaFile.getTrackList());
                                    initElearnSet(mediaFile);
                                }
                            }, onEventListener);
                            currentFileInfo = media;

                            currentMedia = new Media(libVLC, media.getStreamUrl());
                            mediaPlayer.setMedia(currentMedia);
                            onEventListener.onFirstFrame();
                            initBookmarks(fileSeq);
                        }
                    });
                }
            }
        } else {
            currentFileInfo = new FileInfo();
            // An empty or null id logs and returns before the reset at the end of this method.
            if (fileSeq == null || fileSeq.equals("")) {
                Log.e(TAG, "contentId가 반드시 필요합니다.");
                return;
            }
            currentFileInfo.setFileId(fileSeq);

            // studyProgress is replaced whenever this reply arrives, possibly after playback has
            // started.
            playerApi.requestStudyProgress(fileSeq, onEventListener, new StudyProgressCallback() {
                @Override
                public void getStudyProgress(StudyProgress progress) {
                    studyProgress = progress;
                }
            });
            playerApi.requestFileInfo(fileSeq, new FileInfoCallback() {
                @Override
                public void getFileInfo(MediaFile mediaFile) {
                    // Fills the FileInfo created above. Size and play time arrive as strings and
                    // are parsed with Long.parseLong.
                    currentFileInfo.setFileSize(Long.parseLong(mediaFile.getFileSize()));
                    currentFileInfo.setInstanceId(mediaFile.getInstanceId());
                    currentFileInfo.setPlaytime(Long.parseLong(mediaFile.getPlayTime()));
                    currentFileInfo.setThumbnail(getWenApi().getThumbnailUri(fileSeq));
                    currentFileInfo.setUserId(userId);
                    currentFileInfo.setType(-3571);
                    if (currentMediaSource.getThumbnail().equals("")) {
                        currentMediaSource.setThumbnail(playerApi.getThumbnailUri(fileSeq));
                    }
                    initTracks(mediaFile.getTrackList());
                    initElearnSet(mediaFile);
                }
            }, onEventListener);

            // Only the first stream of the first VOD entry is played, as the initial quality, and
            // setMediaInfo also starts playback. An empty list throws inside this callback; a reply
            // without a body is reported as -3000.
            playerApi.requestFileStreamInfo(fileSeq, "http", new FileStreamCallback() {
                @Override
                public void getFileStream(MediaInfo mediaInfo) {
                    if (mediaInfo == null) {
                        onEventListener.onError(-3000, ErrorMessage.getMessage(-3000));
                        return;
                    }
                    initQualities(mediaInfo.getVodList().get(0).getStreamList());
                    Uri uri = Uri.parse(mediaInfo.getVodList().get(0).getStreamList().get(0).getFile());
                    String quality = mediaInfo.getVodList().get(0).getStreamList().get(0).getLabel();
                    playingQuality = mediaInfo.getVodList().get(0).getStreamList().get(0).getLabel();
                    setMediaInfo(uri, quality, mediaInfo.getVodList().get(0).getStreamList());

                    // The URL, content id and subject are recorded after setMediaInfo has started
                    // playback. The subject is filled only when the source has none.
                    currentFileInfo.setStreamUrl(uri.toString());
                    currentMediaSource.setContentId(fileSeq);
                    if (currentMediaSource.getSubject().equals("")) {
                        currentMediaSource.setSubject(mediaInfo.getVodList().get(0).getFileTitle());
                        currentFileInfo.setFileName(mediaInfo.getVodList().get(0).getFileTitle());
                    }

                }
            });
            initBookmarks(fileSeq);

            playFileId = fileSeq;
        }

        reachStudyProgress = false;
        pauseCalled = false;
        removeSubtitle();
    }

    /**
     * Set only on the server-streaming path of setMedia(String).
     */
    public String playFileId;


    /**
     * Replaces elearnSet with the server's settings, then asks for continue info. The progress
     * string has its % removed, so "45%" becomes 45. Any parse failure drops the callback
     * silently, and a reply without a body keeps the previous settings.
     */
    private void initElearnSet(final MediaFile currentInfo) {
        if (playerPlusCheck()) {
            playerApi.requestElearnset(currentInfo.getInstanceId(), new OnElearnSetListener() {
                @Override
                public void onElearnSet(ElearnSet elearnSetInfo) {
                    if (elearnSetInfo == null) return;
                    elearnSet = elearnSetInfo;

                    if (elearnSetInfo.getEsync().equals("Y")) {
                        Message m = new Message();
                        m.what = E_SYNC_UPDATE;
                        m.obj = String.copyValueOf(getCurrentFileInfo().getFileId().toCharArray());
                    }

                    playerApi.requestContinueInfo(currentInfo.getId(), currentInfo.getInstanceId(), new OnRequestContinueListener() {
                            @Override
                            public void onContinue(ProgressInfo progressInfo) {
                                if (onContinueListener != null) {
                                    try {
                                        long dur = Long.parseLong(progressInfo.getDur());
                                        long pos = Long.parseLong(progressInfo.getPos());
                                        int progress = Integer.parseInt(progressInfo.getProgress().replaceAll("%", ""));

                                        onContinueListener.onContinue(
                                                progressInfo.getCreate_date(),
                                                dur,
                                                pos,
                                                progress
                                        );
                                    } catch (Exception ignored) {

                                    }
                                }
                            }
                    });

                }
            });
        }
    }

    /**
     * Used by setMedias, next and previous. It marks the id in playMap, then loads by type as
     * setMedia(MediaSource) does, without touching mediaList. Nothing loads until the API is
     * initialized.
     */
    private void setInterMedia(MediaSource source) {

        if (source.getContentId() != null) {
            playMap.put(source.getContentId(), true);
        }

        if (playerApi.isInitialized()) {

            // External sources clear their own lists inside setExternalMedia after loading, so
            // they are skipped here.
            if (4 != source.getType()) {
                serverBookmarks = new ArrayList<>();
                bookmarks = new ArrayList<Bookmark>();
                chapters = new ArrayList<JChapter>();
                tracks = new ArrayList<>();
                streams = new ArrayList<Stream>();
                currentTrack = null;

                currentMediaSource = source;
            }

            switch (source.getType()) {
                case 3: {
                    isFirstCalled = true;
                    setMediaResource(Uri.parse(source.getUrl()));
                    break;
                }
                case 2: {
                    isFirstCalled = true;
                    setMediaResource(Uri.parse(source.getUrl()));
                    break;
                }
                case 1: {

                    isFirstCalled = true;
                    setMediaResource(source.getUrl());
                    break;
                }

                case 0: {
                    setMedia(source.getContentId());
                    setFileInfo();
                    break;
                }
                case 4: {
                    setExternalMedia(source);
                    break;
                }
                default: {
                    onEventListener.onError(-3005, ErrorMessage.getMessage(-3005));
                    break;
                }
            }
            currentMediaSource = source;
        }
    }

    /**
     * Every id starts as true. Duplicate ids collapse into a single key.
     */
    private void initPlayMap(MediaSource... mediaSources) {
        playMap = new HashMap<>();
        for (MediaSource source : mediaSources) {
            playMap.put(source.getContentId(), true);
        }
    }

    /**
     * Goes through play(), so the network check, isBuffer and audio focus all apply, unlike
     * setMediaResource.
     */
    private void setMediaInfo(Uri uri, String quality, List<Stream> streams) {
        currentMedia = new Media(libVLC, uri);
        mediaPlayer.setMedia(currentMedia);

        this.streams = streams;
        playerInfo.setQuality(quality);

        play();
    }

    /**
     * Calls the player directly: no status report is sent and isBuffer is not set.
     */
    private void setMediaResource(Uri uri) {
        Media media = new Media(libVLC, uri);
        mediaPlayer.setMedia(media);

        mediaPlayer.play();
    }

    private void setMediaResource(String url) {
        Media media = new Media(libVLC, url);
        mediaPlayer.setMedia(media);

        mediaPlayer.play();
    }





    private WenApi getWenApi() {
        return playerApi;
    }


    /**
     * Each track also becomes a subtitle whose path is the API's subtitle URI for that track.
     */
    private void initTracks(List<Track> trackList) {
        tracks = new ArrayList<>();
        tracks.addAll(trackList);
        initSubtitles(tracks);
    }

    private void initSubtitles(List<Track> tracks) {
        subtitles = null;
        subtitles = new ArrayList<>();
        for (Track t : tracks) {
            subtitles.add(trackToSubtitle(t));
        }
    }

    /**
     * Each stream becomes a quality carrying the stream's label and file URL.
     */
    private void initQualities(List<Stream> streams) {
        qualities = null;
        qualities = new ArrayList<>();
        for (Stream stream : streams) {
            qualities.add(streamToQuality(stream));
        }

    }

    /**
     * The reply replaces both the server list and the converted list.
     */
    private void initBookmarks(String contentId) {
        if (playerPlusCheck()) {
            playerApi.requestBookmarkList(contentId, new BookmarkCallback() {
                @Override
                public void getBookmarkList(List<ABookmark> bookmarkList) {
                    bookmarkList.toString();
                    bookmarkList.size();
                    serverBookmarks = bookmarkList;
                    bookmarks = new ArrayList<>();
                    for (ABookmark b : bookmarkList) {
                        bookmarks.add(bookmarkToInterBookmark(b));
                    }
                }
            });

        }
    }

    private void initBookmarks(List<ABookmark> bookmarkList) {
        bookmarks = null;
        bookmarks = new ArrayList<>();

        for (ABookmark bookmark : bookmarkList) {
            bookmarks.add(bookmarkToInterBookmark(bookmark));
        }

    }

    /**
     * Returns true, so bookmark and e-learning requests always run.
     */
    private boolean playerPlusCheck() {
        return true;
    }


    /**
     * Returns false.
     */
    private boolean playerDrmCheck() {
        return false;
    }


    private Subtitle trackToSubtitle(Track track) {
        Subtitle s = new Subtitle();
        s.setLanguage(track.getLanguage());
        s.setName(track.getTrackName());

        s.setPath(playerApi.getSubtitleUri(track.getTrackSeq()));

        return s;
    }

    private Quality streamToQuality(Stream stream) {

        Quality q = new Quality();
        q.setName(stream.getLabel());
        q.setUrl(stream.getFile());

        return q;
    }

    private Bookmark bookmarkToInterBookmark(ABookmark b) {
        Bookmark bookmark = new Bookmark();
        bookmark.setImgUrl(b.getImgUrl());
        bookmark.setMemo(b.getMemo());
        bookmark.setMarkId(b.getMarkId());
        // Keeps the whole-second part of a decimal time: "125.40" gives 125. A time without a dot
        // makes indexOf return -1, and substring then throws.
        bookmark.setTime(Integer.parseInt(b.getTime().substring(0, b.getTime().indexOf("."))));
        return bookmark;
    }

    private boolean checkDrm(String path) {
        return APIs.IsEncPrivateFile(path);
    }

    /**
     * Succeeds only when DecPrivate returns 1. Any other code is passed to onError.
     */
    private boolean decDrm(String path, String userId) {
        int ret = -1;
        ret = APIs.DecPrivate(path, userId, RyudUtils.getDeviceId());
        if (ret != 1) {
            onEventListener.onError(ret, ErrorMessage.getMessage(ret));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Acts only on encrypted files, writing them back with the counters read from their DRM info.
     * Missing DRM info is reported as -1008.
     */
    private void encDrm(String path, String userId) {
        int ret = -1;
        boolean sucess = APIs.IsEncPrivateFile(path);
        if (sucess) {
            DRMInfo drmInfo = APIs.GetDRMInfo(path, userId, RyudUtils.getDeviceId());
            if (drmInfo != null) {
                ret = APIs.EncPrivate(path, userId, RyudUtils.getDeviceId(),
                        drmInfo.validDate, drmInfo.validCount,
                        drmInfo.curCount, drmInfo.threshold, drmInfo.overThreshold,
                        drmInfo.curPlayTime);
                if (ret != 1) {
                    onEventListener.onError(ret, ErrorMessage.getMessage(ret));
                }

            } else {
                onEventListener.onError(-1008, ErrorMessage.getMessage(-1008));
            }
        }
    }

    /**
     * Passes length and position in seconds to the monitor, which returns the updated DRM info.
     */
    private DRMInfo setDrmPlayInfo(int length, int pos) {
        if (monitor == null) {
            Log.e("WNPlayer-DRM", "monitor is null");
            return null;
        }

        return monitor.setPlayStatus(length, pos);
    }

    /**
     * Requires a monitor; closing it returns the library's result code.
     */
    private int updateDrmInfos() {
        return monitor.close();
    }

    private boolean isCounted(String path, String userId) {
        return APIs.GetDRMInfo(path, userId, RyudUtils.getDeviceId()).overThreshold == 1;
    }

    /**
     * Creates the monitor once and re-initialises it for every path.
     */
    private void initDrmMonitor(String path, String userId, String fileMD5, String deviceId, boolean checkOverThreshold) {
        if (monitor == null) {
            monitor = new DRMMonitor();
        }
        monitor.init(path, userId, deviceId, checkOverThreshold);
    }

    /**
     * 일정 간격(esynctime)마다 재생 로그를 저장하고 DRM 재생 정보를 갱신한다.
     */
    private void savePlayLog(int pos, int dur) {
        // Writes only for server and external content with esync set to Y.
        if ((currentMediaSource.getType() == 0 || currentMediaSource.getType() == 4)
                && elearnSet.getEsync().equalsIgnoreCase("Y")) {
            int syncTime = Integer.parseInt(elearnSet.getEsynctime());
            // Writes when the position in whole seconds is nonzero, a multiple of esynctime, and
            // different from the last one logged. For example, with esynctime "10", 30000 ms gives
            // 30 % 10 == 0. Repeated time events within second 30 write once.
            if (getPosition() / 1000 != 0 && getPosition() / 1000 % syncTime == 0
                    && lastLogPosition != getPosition() / 1000) {
                lastLogPosition = (int) (getPosition() / 1000);

                PlayLog log = new PlayLog();
                log.setUserId(userId);
                log.setPos("" + pos);
                log.setDur("" + dur);
                log.setFileSeq(currentMediaSource.getContentId());
                // Server logs also carry the instance id and event "4".
                if (currentMediaSource.getType() == 0) {
                    log.setInstanceSeq(currentFileInfo.getInstanceId());
                    log.setEvent("4");
                }
                MediaDB.getInstanceDB().insertPlayLog(log);

                WeanMedia fileInfo = MediaDB.getInstanceDB().getFileInfo(currentMediaSource.getContentId(), userId);
                // Applies only to files stored in MediaDB whose stream is encrypted.
                if (fileInfo != null && checkDrm(fileInfo.getStreamUrl())) {
                    DRMInfo drmInfo = setDrmPlayInfo((int) (getLength() / 1000), (int) (getPosition() / 1000));
                    String streamUrl = MediaDB.getInstanceDB().getFileInfo(currentMediaSource.getContentId()).getStreamUrl();
                    // Once over threshold, the monitor is closed and re-initialised without the
                    // threshold check. playMap is set to false so this happens once per load of
                    // the id.
                    if (drmInfo != null && drmInfo.overThreshold == 1
                            && playMap.get(currentMediaSource.getContentId()).booleanValue()) {
                        updateDrmInfos();
                        playMap.put(currentMediaSource.getContentId(), false);
                        initDrmMonitor(streamUrl, userId, currentMediaSource.getContentId(), RyudUtils.getDeviceId(), false);
                    }
                }

                // Server content also posts progress in seconds to the server.
                if (currentMediaSource.getType() == 0) {
                    getWenApi().postProgressInfo2("" + getPosition() / 1000, "" + getLength() / 1000,
                            currentMediaSource.getContentId(), onEventListener, onProgressCheckListener);
                }
            }
        }
    }

    /**
     * 마지막 이벤트 이후 경과 시간의 초 단위 값
     */
    private int getPlayTime(long since) {
        // Truncates to whole seconds: 4500 ms ago gives 4.
        long elapsed = System.currentTimeMillis() - since;
        return (int) (elapsed / 1000);
    }

    /**
     * Formats the current time of day as HH:mm:ss with the default locale.
     */
    private void resetTime() {
        Date date = new Date(System.currentTimeMillis());
        startTime = new SimpleDateFormat("HH:mm:ss").format(date);
    }

    private int getPlayerState() {
        return mediaPlayer.getPlayerState();
    }

    private void reportPlayStatus() {
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setQualityList(Quality... list) {
        this.qualities = new ArrayList<>();
        for (Quality q : list) {
            qualities.add(q);
        }
    }

    /**
     * Rebuilds the list from streams when it holds fewer entries than there are streams.
     */
    public List<Quality> getQualityList() {
        Log.e("WNPlayer", "qualityList - " + qualities.toString());
        if (qualities.size() < streams.size()) {
            qualities = new ArrayList<>();
            for (Stream stream : streams) {
                qualities.add(streamToQuality(stream));
            }
        }
        return qualities;
    }

    /**
     * Saves the time, swaps the media, and plays again only if playback was running.
     * isChangeStream makes the next full buffer seek back: at 95000 ms, that buffer calls
     * seek(95000), which sends an M report.
     */
    public void setQuality(Quality quality) {
        boolean isPlaying = isPlaying();
        beforeTime = mediaPlayer.getTime();
        playingQuality = quality.getName();
        mediaPlayer.pause();
        Media media = new Media(libVLC, Uri.parse(quality.getUrl()));

        mediaPlayer.setMedia(media);

        if (isPlaying) {
            mediaPlayer.play();
        }
        isChangeStream = true;
    }

    public Repeat getRepeat() {
        return repeat;
    }

    public List<Bookmark> getBookmarkList() {
        return bookmarks;
    }


    public List<Subtitle> getSubtitleList() {
        return subtitles;
    }

    public List<JChapter> getChapterList() {
        return chapters;
    }

    public int getRepeatCount() {
        return repeat.getMaxRepeat();
    }

    public float getOneTouchSpeed() {
        return oneTouchSpeed;
    }

    public String getSeekOption() {
        return seekOption;
    }

    /**
     * The check ignores case, so "r" is kept as "r" and still counts as R. "X" becomes "Y".
     */
    public void setSeekOption(String seekOption) {
        if (!seekOption.equalsIgnoreCase("Y") && !seekOption.equalsIgnoreCase("N") && !seekOption.equalsIgnoreCase("R")) {
            this.seekOption = "Y";
        } else {
            this.seekOption = seekOption;
        }
    }

    /**
     * Available only in R mode. Otherwise -3200 is reported and null returned.
     */
    public StudyProgress getStudyProgress() {
        if (seekOption.equalsIgnoreCase("R")) {
            return studyProgress;
        } else {
            onEventListener.onError(-3200, ErrorMessage.getMessage(-3200));
            return null;
        }
    }

    /**
     * When MediaDB holds this language for the content, the path is added as a local path. If that
     * file's length is 0, which File.length also returns for a missing file, it is added again as
     * a URI. Otherwise it is added as a URI. The subtitle delay is then reset to 0.
     */
    public void setSubtitle(Subtitle subtitle) {
        playingSubtitle = subtitle;

        if (MediaDB.getInstanceDB().hasSubtitle(currentMediaSource.getContentId(), subtitle.getLanguage())) {
            mediaPlayer.addSlave(0, subtitle.getPath(), true);

            if (new File(subtitle.getPath()).length() == 0) {
                mediaPlayer.addSlave(0, Uri.parse(subtitle.getPath()), true);
            }
        } else {
            mediaPlayer.addSlave(0, Uri.parse(subtitle.getPath()), true);
        }
        mediaPlayer.setSpuDelay(0);
    }

    /**
     * Language "0" or "" turns subtitles off, and does nothing at all when the media has no
     * subtitle tracks. Any other language adds the server subtitle URI for the track.
     */
    public void setSubtitle(Track track, boolean useNetwork) {

        if (track.getLanguage().equals("0") || track.getLanguage().equals("")) {
            if (mediaPlayer.getSpuTracksCount() == 0) {
                return;
            }
            mediaPlayer.setSpuTrack(-1);
            track = null;
        } else {
            mediaPlayer.addSlave(0, Uri.parse(playerApi.getSubtitleUri(track.getTrackSeq())), true);

        }
        currentTrack = track;
    }

    public int getSkipTime() {
        return skipTime;
    }

    /**
     * Unlike initSub, this reply replaces playerInfo and also the skip time, and its strings are
     * parsed without trimming.
     */
    public void requestPlayerInfo() {
        playerApi.requestPlayerInfo(new OnPlayerInfoListener() {
            @Override
            public void onPlayerInfo(UserInfo playerInfo) {
                WNPlayer.this.playerInfo = playerInfo;
                WNPlayer.this.oneTouchSpeed = Float.parseFloat(playerInfo.getSpeed());
                WNPlayer.this.repeat.setMaxRepeat(Integer.parseInt(playerInfo.getRepeatCnt()));
                WNPlayer.this.skipTime = Integer.parseInt(playerInfo.getSkipTime());
            }
        });
    }

    /**
     * Copies the current settings into playerInfo as strings before posting them.
     */
    public void updatePlayerInfo() {
        this.playerInfo.setSpeed(oneTouchSpeed + "");
        this.playerInfo.setSkipTime(skipTime + "");
        this.playerInfo.setRepeatCnt(repeat.getMaxRepeat() + "");
        getWenApi().postPlayerInfo(playerInfo);
    }

    /**
     * 서버 컨텐츠는 서버에, EVOD는 설정 리스너로 변경된 사용자 설정을 전달한다.
     */
    private void updatePlayerInfos() {
        if (currentMediaSource.getType() == 0) {
            updatePlayerInfo();
        } else if (currentMediaSource.getType() == 4) {
            if (onChangeSettingListener != null) {
                onChangeSettingListener.onChangeUserSetting(getOneTouchSpeed(), getSkipTime(), getRepeatCount(),
                        Locale.getDefault().getLanguage());
            }
        }
    }

    public void removeRepeat() {
        this.repeat = new Repeat();
    }

    public void setRepeat(Repeat repeat) {
        this.repeat = repeat;
    }

    public void setRepeatCount(int count) {
        repeat.setMaxRepeat(count);

        updatePlayerInfos();
    }

    public void setOneTouchSpeed(float speed) {
        this.oneTouchSpeed = speed;

        updatePlayerInfos();
    }

    public void setSkipTime(int skipTime) {
        this.skipTime = skipTime;

        updatePlayerInfos();
    }

    public void setRepeatStart(long startTime) {
        repeat.setStartTime(startTime);
    }

    public void setRepeatEnd(long endTime) {
        repeat.setEndTime(endTime);
    }

    /**
     * A range is active only when both ends are nonzero, so a range starting at 0 never loops. At
     * the end, onEnd fires, and then either the range is cleared or playback seeks back to the
     * start. maxRepeat 0 loops without limit. With max 2 and curRepeat starting at 0, two seeks
     * back run before the third end clears the range.
     */
    private void checkRepeat() {
        if (repeat.getEndTime() != 0 && repeat.getStartTime() != 0) {
            if (repeat.getEndTime() <= mediaPlayer.getTime()) {
                onRepeatEventListener.onEnd(repeat);
                if (repeat.getMaxRepeat() <= repeat.getCurRepeat() && repeat.getMaxRepeat() != 0) {
                    onRepeatEventListener.onRemove(repeat);
                    repeat.setStartTime(0);
                    repeat.setEndTime(0);
                } else {
                    seek(repeat.getStartTime());
                    repeat.setCurRepeat(repeat.getCurRepeat() + 1);
                }
            } else {
                // onStart fires on every time event that falls within the start second.
                if ((mediaPlayer.getTime() / 1000) == repeat.getStartTime() / 1000) {
                    onRepeatEventListener.onStart(repeat);
                }
            }
        }
    }


    /**
     * Replaces the list without sorting it.
     */
    public void setBookmarkList(Bookmark... list) {
        this.bookmarks = new ArrayList<>();
        for (Bookmark b : list) {
            bookmarks.add(b);
        }
    }

    public void setSubtitleList(Subtitle... list) {
        this.subtitles = new ArrayList<>();
        for (Subtitle s : list) {
            subtitles.add(s);
        }
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.onEventListener = eventListener;
    }

    public void setOnProgressCheckListener(OnProgressCheckListener onProgressCheckListener) {
        this.onProgressCheckListener = onProgressCheckListener;
    }

    public void setOnContinueListener(OnContinueListener onContinueListener) {
        this.onContinueListener = onContinueListener;
    }

    public void setOnChangeSettingListener(OnChangeSettingListener onChangeSettingListener) {
        this.onChangeSettingListener = onChangeSettingListener;
    }

    public void setOnBookmarkListener(OnBookmarkListener onBookmarkListener) {
        this.onBookmarkListener = onBookmarkListener;
    }

    public void setOnRepeatEventListener(OnRepeatEventListener repeatEventListener) {
        this.onRepeatEventListener = repeatEventListener;
    }

    public void setOnPlayPositionListener(OnPlayPositionListener onPlayPositionListener) {
        this.onPlayPositionListener = onPlayPositionListener;
    }

    public void setOnPlayStatusListener(OnPlayStatusListener onPlayStatusListener) {
        this.onPlayStatusListener = onPlayStatusListener;
    }


    public void updateDuration() {
        this.duration += 500;
    }

    public void setDrmPlayer(String userId, String path) {
    }

    /**
     * Reads the first VOD entry. A file stored for this user is decrypted if encrypted and played
     * from its path. A missing stored file reports -2207 and stops. Any exception falls back to
     * the first stream URL, as does a file that is not stored. Lists are reset and settings
     * applied only after loading.
     */
    private void setExternalMedia(MediaSource currentMediaSource) {

        isFirstSett = true;

        currentMediaSource.setContentId(currentMediaSource.json.getVod().get(0).getFileId());
        playMap.put(currentMediaSource.getContentId(), true);
        currentMediaSource.setSubject(currentMediaSource.json.getVod().get(0).getFileTitle());
        currentMediaSource.setThumbnail(currentMediaSource.json.getVod().get(0).getThumbnail());

        this.currentMediaSource = currentMediaSource;

        // The track download is queued only while a network is available.
        if (NetworkCheck.useNetwork()) {
            WNPlayerManager.addTrackDownload(currentMediaSource.getContentId(), currentMediaSource.json.getVod().get(0).getTrack());
        }
        String streamUrl = "";
        boolean isDec = true;
        if (MediaDB.getInstanceDB().hasFileInfo(currentMediaSource.json.getVod().get(0).getFileId(), currentMediaSource.json.getUserId())) {
            try {
                streamUrl = MediaDB.getInstanceDB().getFileInfo(currentMediaSource.json.getVod().get(0).getFileId(), currentMediaSource.json.getUserId()).getStreamUrl();
                File f = new File(streamUrl);
                if (f.exists()) {
                    if (checkDrm(streamUrl)) {
                        isDec = decDrm(streamUrl, currentMediaSource.json.getUserId());
                        if (isDec) {
                            setMediaResource(streamUrl);
                            // The monitor is started with the threshold check on. savePlayLog
                            // later restarts it without that check.
                            initDrmMonitor(streamUrl, userId, currentMediaSource.getContentId(), RyudUtils.getDeviceId(), true);
                        } else {
                            return;
                        }
                    } else {
                        setMediaResource(streamUrl);
                    }
                } else {
                    onEventListener.onError(-2207, ErrorMessage.getMessage(-2207));
                    return;
                }
            } catch (Exception e) {
                e.toString();
                setMediaResource(Uri.parse(currentMediaSource.json.getVod().get(0).getStream().get(0).getFile()));
            }
        } else {
            setMediaResource(Uri.parse(currentMediaSource.json.getVod().get(0).getStream().get(0).getFile()));
        }

        if (!isDec) return;

        // Cleared after loading, so the lists refilled below describe this source.
        serverBookmarks = new ArrayList<>();
        bookmarks = new ArrayList<Bookmark>();
        chapters = new ArrayList<JChapter>();
        tracks = new ArrayList<>();

        streams = new ArrayList<Stream>();

        currentTrack = null;

        setExtrernalSettings(currentMediaSource.json);

        onEventListener.onFirstFrame();
        // setExtrernalSettings has already run, so econtinue here is the source's own value.
        if (onContinueListener != null) {
            if (elearnSet.getEcontinue().equalsIgnoreCase("Y")) {
                contHandler.sendEmptyMessageDelayed(CONT, 200);
            }
        }
    }


    /**
     * EVOD 부가기능을 위한 매소드
     *
     * @param mediaSourceInfo MediaSourceInfo
     */
    private void setExtrernalSettings(JMediaSource mediaSourceInfo) {
        // A non-numeric speed, skip time or repeat count is logged and the previous value kept.
        try {
            this.oneTouchSpeed = Float.parseFloat(mediaSourceInfo.getSpeed());
        } catch (NumberFormatException e) {
            Log.e("ExternalLog", e.getMessage());
            e.printStackTrace();
        }

        this.seekOption = mediaSourceInfo.getSeekYn();

        try {
            this.skipTime = Integer.parseInt(mediaSourceInfo.getSkipTime());
        } catch (NumberFormatException e) {
            Log.e("ExternalLog", e.getMessage());
            e.printStackTrace();
        }
        try {
            this.repeat.setMaxRepeat(Integer.parseInt(mediaSourceInfo.getRepeatCnt()));
        } catch (NumberFormatException e) {
            Log.e("ExternalLog", e.getMessage());
            e.printStackTrace();
        }

        this.elearnSet.setEsync(mediaSourceInfo.getEsync());
        this.elearnSet.setEsynctime(mediaSourceInfo.getEsynctime());
        this.elearnSet.setEcontinue(mediaSourceInfo.getEcontinue());
        this.userId = mediaSourceInfo.getUserId();

        initBookmarks(mediaSourceInfo.getVod().get(0).convertBookmark());
        initQualities(mediaSourceInfo.getVod().get(0).convertQualities());
        Log.e("ExternalLog", "qualities - " + mediaSourceInfo.getVod().get(0).convertQualities().toString());

        // Subtitles stored in MediaDB take precedence. When there are none, or the list is empty,
        // the JSON tracks are used.
        ArrayList<Subtitle> subtitles = MediaDB.getInstanceDB().selectSubtitles(mediaSourceInfo.getVod().get(0).getFileId());

        this.subtitles = (subtitles == null) ? mediaSourceInfo.getVod().get(0).convertTrack() :
                (subtitles.size() == 0) ? mediaSourceInfo.getVod().get(0).convertTrack() : subtitles;

        this.chapters = mediaSourceInfo.getVod().get(0).getChapter();

        // Only R mode keeps a study position, taken from the entry's last position. Other modes
        // clear studyProgress.
        if (mediaSourceInfo.getSeekYn().equals("R")) {
            this.studyProgress = new StudyProgress();
            this.studyProgress.setPos(mediaSourceInfo.getVod().get(0).getLastPos());
        } else {
            this.studyProgress = null;
        }

        Log.e("ExternalLog", "media - " + Uri.parse(mediaSourceInfo.getVod().get(0).getStream().get(0).getFile()));

        // The first stream is the one setExternalMedia falls back to playing.
        this.playingQuality = mediaSourceInfo.getVod().get(0).getStream().get(0).getLabel();
        Log.e("ExternalLog", "files - " + mediaSourceInfo.toString());
    }


    public void subtitleTest() {

    }


    public void setSpuDelay(long delay) {
        this.mediaPlayer.setSpuDelay(delay);
    }

    public long getSpuDelay() {
        return this.mediaPlayer.getSpuDelay();
    }


    public void setAspectRatio(String ratio) {
        this.mediaPlayer.setAspectRatio(ratio);
    }

    /**
     * Scale 값을 결정한다. 0.0 이면 디바이스 화면의 사이즈를 따라가고 1.0이면 원본사이즈( 1.33, 0.75 이런 식으로 조절가능), 이 값 대신 setWindowSize도 사용가능
     *
     * @param scale 비디오 winodw scale
     */
    public void setScale(float scale) {
        this.mediaPlayer.setScale(scale);
    }

    /**
     * Sets the size of the VLC video output window directly.
     */
    public void setWindowSize(int width, int height) {
        this.mediaPlayer.getVLCVout().setWindowSize(width, height);
    }

    /**
     * For external content, a listener can veto the add: with one present, the bookmark is added
     * only if onAddBoomark returns true, and without one it is always added. Server content is
     * added locally only after the server confirms. Other types are added locally at once.
     */
    public void addBookmark(final Bookmark bookmark) {
        if (currentMediaSource.getType() == 4) {
            boolean hasJsListener, hasNoJsListener;

            hasJsListener = (onBookmarkListener != null) && onBookmarkListener.onAddBoomark(userId, currentMediaSource.getContentId(), bookmark.getTime());
            hasNoJsListener = (onBookmarkListener == null);

            if (hasNoJsListener | hasJsListener) {
                bookmarks.add(bookmark);
                Collections.sort(bookmarks);
                if (onBookmarkListener != null) {
                    onBookmarkListener.onBookmarkAdded(bookmark);
                }
            }
        } else if (currentMediaSource.getType() == 0) {
            getWenApi().addBookmark(bookmark, currentMediaSource.getContentId(), new OnBookmarkAddedListener() {
                @Override
                public void onBookmarkAdded() {
                    bookmarks.add(bookmark);
                    Collections.sort(bookmarks);
                    if (onBookmarkListener != null) {
                        onBookmarkListener.onBookmarkAdded(bookmark);
                    }
                }

                @Override
                public void onError(String errorCode, String msg) {
                    // The server's error code string is parsed to an int, so a non-numeric code
                    // throws here.
                    onEventListener.onError(Integer.parseInt(errorCode), msg);
                }
            });
        } else {
            bookmarks.add(bookmark);
            Collections.sort(bookmarks);
            if (onBookmarkListener != null) {
                onBookmarkListener.onBookmarkAdded(bookmark);
            }
        }
    }

    /**
     * The server list is sorted, then converted into a fresh bookmarks list.
     */
    public void updateBookmark() {
        playerApi.requestBookmarkList(currentMediaSource.getContentId(), new BookmarkCallback() {
            @Override
            public void getBookmarkList(List<ABookmark> bookmarkList) {
                bookmarkList.toString();
                serverBookmarks = bookmarkList;
                Collections.sort(bookmarkList);
                bookmarks = new ArrayList<Bookmark>();
                for (ABookmark b : serverBookmarks) {
                    bookmarks.add(bookmarkToInterBookmark(b));
                }
            }
        });
    }

    /**
     * The same three routes as addBookmark: veto by listener for external content, server
     * confirmation for server content, and immediate clearing for other types.
     */
    public void removeBookmarkAll() {
        if (currentMediaSource.getType() == 4) {
            boolean hasJsListener, hasNoJsListener;
            hasJsListener = (onBookmarkListener != null) && onBookmarkListener.onRemoveAllBookmark(userId, currentMediaSource.getContentId());
            hasNoJsListener = (onBookmarkListener == null);
            if (hasNoJsListener | hasJsListener) {
                bookmarks = new ArrayList<Bookmark>();
                if (onBookmarkListener != null) {
                    onBookmarkListener.onBookmarkRemovedAll();
                }
            }
        } else if (currentMediaSource.getType() == 0) {
            getWenApi().removeBookmarkAll(currentMediaSource.getContentId(), new OnBookmarkRemovedListener() {
                @Override
                public void onBookmarkRemoved() {
                    bookmarks = new ArrayList<Bookmark>();
                    if (onBookmarkListener != null) {
                        onBookmarkListener.onBookmarkRemovedAll();
                    }
                }

                @Override
                public void onError(String errorCode, String msg) {
                    onEventListener.onError(Integer.parseInt(errorCode), msg);
                }
            });
        } else {
            bookmarks = new ArrayList<Bookmark>();
            if (onBookmarkListener != null) {
                onBookmarkListener.onBookmarkRemovedAll();
            }
        }
    }

    public void removeBookmark(final Bookmark bookmark) {
        removeBookmark(bookmark.getMarkId());
    }

    public void removeBookmark(final String markId) {
        // target carries the id and, when a match is found, the time of the matching bookmark.
        // Listeners receive target.
        final Bookmark target = new Bookmark();
        target.setMarkId(markId);
        // With duplicate ids, the last match supplies the time. With no match, target keeps its
        // default time.
        for (Bookmark b : bookmarks) {
            if (b.getMarkId().equals(markId)) {
                target.setTime(b.getTime());
            }
        }
        if (currentMediaSource.getType() == 4) {
            boolean hasJsListener, hasNoJsListener;

            hasJsListener = (onBookmarkListener != null) && onBookmarkListener.onRemoveBookmark(userId, markId, currentMediaSource.getContentId());
            hasNoJsListener = (onBookmarkListener == null);

            if (hasNoJsListener | hasJsListener) {
                bookmarks.remove(target);
                Collections.sort(bookmarks);
                if (onBookmarkListener != null) {
                    onBookmarkListener.onBookmarkRemoved(target);
                }
            }
        } else if (currentMediaSource.getType() == 0) {
            getWenApi().removeBookmark(target, currentMediaSource.getContentId(), new OnBookmarkRemovedListener() {
                @Override
                public void onBookmarkRemoved() {
                    bookmarks.remove(target);
                    Collections.sort(bookmarks);
                    if (onBookmarkListener != null) {
                        onBookmarkListener.onBookmarkRemoved(target);
                    }
                }

                @Override
                public void onError(String errorCode, String msg) {
                    onEventListener.onError(Integer.parseInt(errorCode), msg);
                }
            });
        } else {
            bookmarks.remove(target);
            Collections.sort(bookmarks);
            if (onBookmarkListener != null) {
                onBookmarkListener.onBookmarkRemoved(target);
            }
        }
    }

    /**
     * Track -1 turns subtitle display off. playingSubtitle is replaced by a new blank Subtitle.
     */
    public void removeSubtitle() {
        this.mediaPlayer.setSpuTrack(-1);
        this.playingSubtitle = new Subtitle();
    }
}
