/*
 * Drives a media player screen on top of a WNPlayer instance, which must be supplied through
 * setWnPlayer before the fragment attaches, because onAttach and onCreateView both use it.
 * onCreateView binds the layout, routes every button to onClick and builds the sub-panel
 * controllers. Three main-looper handlers share state: mHandler refreshes the seekbar every 500 ms
 * and hides the overlay 3000 ms after the last interaction, repeatHandler polls for A-B repeat
 * jumps, and zoomHandler hides the zoom minimap and percentage label. Player callbacks arrive
 * through eventListener and onNewLayout, and onNewLayout feeds the video geometry into
 * updateVideoSurfaces. Touches go to a scale detector and a gesture detector, which together give
 * double-tap and pinch zoom, long-press panning and a minimap while in full screen.
 */
package com.jalvazo.guide.wenplayer.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.media.wenplayer.container.PlayRepeat;
import com.media.wenplayer.container.inter.Bookmark;
import com.media.wenplayer.container.inter.Quality;
import com.media.wenplayer.container.inter.Repeat;
import com.media.wenplayer.container.inter.Subtitle;
import com.media.wenplayer.core.MediaSource;
import com.media.wenplayer.core.WNPlayer;
import com.media.wenplayer.core.listener.OnEventListener;
import com.media.wenplayer.core.listener.OnNewLayoutListener;
import com.media.wenplayer.core.listener.OnRepeatEventListener;
import com.media.wenplayer.core.listener.OnSurfaceListener;
import com.media.wenplayer.util.Strings;
import com.jalrelix.skacademy.R;
import com.media.wenplayer.container.api.ProgressInfo;
import com.jalvazo.guide.wenplayer.gui.contoller.BookmarkControl;
import com.jalvazo.guide.wenplayer.gui.contoller.CaptionControl;
import com.jalvazo.guide.wenplayer.gui.contoller.RateControl;
import com.jalvazo.guide.wenplayer.gui.contoller.RepeatControl;
import com.jalvazo.guide.wenplayer.gui.contoller.SearchControl;
import com.jalvazo.guide.wenplayer.gui.contoller.SettingControl;
import com.jalvazo.guide.wenplayer.gui.contoller.SpeedControl;
import com.jalvazo.guide.wenplayer.gui.view.CustomSeekbar;
import com.jalvazo.guide.wenplayer.util.BookmarkManager;
import com.jalvazo.guide.wenplayer.util.Continue;
import com.jalvazo.guide.wenplayer.util.WNApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * WNPlayer Layout
 *
 */
public class WNPlayerFragment extends Fragment implements View.OnClickListener, OnSurfaceListener,
        TextureView.SurfaceTextureListener, OnNewLayoutListener,
        View.OnLongClickListener, View.OnTouchListener {


	/**
	 * Panel ids for showControl(int), which maps each one to the matching controller's view. They
	 * share a number space with FADE_OUT_CONTROL (107) and SEEKBAR_UPDATE (200), which are
	 * mHandler message codes.
	 */
	public static final int SETTING_CONTROL = 100;
	public static final int BOOKMARK_CONTROL = 101;
	public static final int CAPTION_CONTROL = 102;
	public static final int RATE_CONTROL = 103;
	public static final int REPEAT_CONTROL = 104;
	public static final int SEARCH_CONTROL = 105;
	public static final int SPEED_CONTROL = 106;

	/**
	 * Milliseconds that controlDelayTime waits before posting FADE_OUT_CONTROL. Every interaction
	 * that calls it restarts the full 3 s.
	 */
	public static final int CONTROL_DELAY_TIME = 3000;

    /**
     * Rows whose visibility setUI switches by player type, media type and mode; seekbarArea also
     * gets its side margins from setSeekbarUi.
     */
    LinearLayout seekbarArea;
    LinearLayout speedArea;
    LinearLayout bookmarkArea;

    LinearLayout top;
    LinearLayout center;
    ImageView btnAodPlay;

    // Bottom
    RelativeLayout bottom;
    /**
     * Views of the resume popup filled by requestContinue; btnConYes and btnConNo get their click
     * handlers only when the popup is shown.
     */
    private TextView tvWriteDate;
    private TextView tvTotalLength;
    private TextView tvCurrentTime;
    private TextView tvProgress;
    private TextView tvPopDesc;
    private Button btnConYes;
    private Button btnConNo;
    private View popupView;

	/**
	 * Minimap scale relative to the surface size used by zoom. For example, a 2400 px side gives a
	 * 600 px minimap side in initMiniMap.
	 */
	public static final float MINIMIZE_SCALE = 0.25f;
	SurfaceView surfaceView;
	FrameLayout layoutControl;
	ImageView btnSetting;
	ImageView btnSpeedUp;
	TextView txtSpeed;
	ImageView btnSpeedDn;
	ImageView btnPrevious;
	ImageView btnRewind;
	ImageView btnPlayPause;
	ImageView btnForward;
	ImageView btnNext;
	ImageView btnBack;
	ImageView btnBookmarks;
	ImageView btnBookmarkUp;
	ImageView btnBookmarkDn;
	ImageView btnBookmarkAdd;
	ImageView btnLock;
	ImageView btnUnLock;
	ImageView unlockSpace;
	ImageView playSize;
	ImageView playRepeat;
	TextView playTitle;

	RelativeLayout playerControl;
    LinearLayout lockControl;
    RelativeLayout rootLayout;

    public SurfaceView getSurfaceView() { return surfaceView; }

	TextView playTime;
	TextView playLength;
	CustomSeekbar playSeekbar;

	/**
	 * The TextureView pair is the one handed to the player in onResume and resized by
	 * updateVideoSurfaces and the zoom code. The SurfaceView pair is only configured for layering
	 * in onCreateView.
	 */
	TextureView mVideoSurface;
	FrameLayout mVideoSurfaceFrame;
	TextureView mSubtitlesSurface;
	SurfaceView mVideoSurfaceView;
	SurfaceView mSubtitlesSurfaceView;
	/**
	 * Reference size for the zoom and pan math, filled by initMiniMap. displayZoom shows a toast
	 * and does nothing while it is still null.
	 */
	Point surfacePoint;

	/**
	 * Sub-panel controllers created with this fragment in onCreateView; showControl(int) places
	 * one of their views into layoutControl.
	 */
	BookmarkControl bookmarkControl;
	SettingControl settingControl;
	CaptionControl captionControl;
	RateControl rateControl;
	RepeatControl repeatControl;
	SearchControl searchControl;
	SpeedControl speedControl;

	/**
	 * Fed from onTouch unless the resume popup is showing; its listener handles tap, double tap
	 * and long press.
	 */
	GestureDetector gestureDetector;

	/**
	 * Used only by onButtonPressed and cleared in onDetach.
	 */
	private OnFragmentInteractionListener mListener;

    private String TAG = "WNPlayerFragment";
	/**
	 * True between onPause and onResume. The player callbacks update the notification's remote
	 * view only while it is true.
	 */
	boolean background = false;

	/**
	 * When true, a tap on playerControl cancels the pending fade and hides the overlay at once
	 * instead of restarting the timer.
	 */
	private boolean isControlRemovable 	= 	false;

	/**
	 * isLocked selects which panel showControl and fadeOutControl act on: lockControl when locked,
	 * playerControl otherwise. isControlShowed tracks whether that panel was last shown, and
	 * single taps use it to toggle.
	 */
	private boolean isLocked        	= 	false;
	private boolean isControlShowed 	= 	false;

	private FrameLayout frameLayoutOut;
	private FrameLayout frameLayoutIn;
	/**
	 * Static, so one screen mode is shared by every instance of this fragment. setScreenMode
	 * writes it, and updateVideoSurfaces reads it and passes it to the player.
	 */
	static private int CURRENT_SIZE;

	private ScaleGestureDetector sgd;
	/**
	 * Message codes for zoomHandler: hide the minimap frame, or hide the zoom percentage label.
	 */
	private static final int MINIMIZE_GONE = 16;
	private static final int TEXT_SWIPE_GONE = 15;
	/**
	 * Upper bound for scaleValue. Views are scaled by 1 + scaleValue, so the largest zoom is 3x.
	 */
	private static final float ZOOM_MAX = 2.0f;
	private TextView tvSwipe;

	/**
	 * A-B repeat states. Successive calls to repeat() cycle NONE to START to END and back to NONE,
	 * and the same value is stored on repeatSection, where repeatHandler reads it.
	 */
	private static final int REPEAT_NONE = 0;
	private static final int REPEAT_START = 1;
	private static final int REPEAT_END = 2;
	private static final int UPDATE_REPEAT = 10;
	private int repeatMode = REPEAT_NONE;
	/**
	 * In repeatHandler, -1 jumps back to the A point every time the end is reached, a positive
	 * value jumps back and counts down, and 0 stops jumping.
	 */
	private int repeatCount = -1;

	private WNPlayer wnPlayer = null;

	private boolean isFullScreen = false;
	private boolean canFullScreen = true;
	/**
	 * Holds the A and B points as strings of whole seconds; the end is "-1" until B is set.
	 * repeat() and repeatHandler parse them with Integer.parseInt.
	 */
	private PlayRepeat repeatSection = new PlayRepeat();
	public static final int SEEKBAR_UPDATE = 200;
	public static final int FADE_OUT_CONTROL = 107;
	/**
	 * dragging is true while the user holds the seekbar thumb. It stops the periodic seekbar
	 * refresh and the repeat check, so they do not fight the drag.
	 */
	private boolean dragging = false;
	/**
	 * Whether playback was running when the drag began, so onStopTrackingTouch resumes only in
	 * that case.
	 */
	private boolean dragPlayStatus = false;
	private float currentSpeed = 1;

    private boolean subtitleScreen = false;

    //제스처 추가 변수
    View parentView = null;
    /**
     * Set by onLongPress and cleared on ACTION_UP. ACTION_MOVE pans the zoomed video only while it
     * is true.
     */
    boolean longPress = false;
    /**
     * Offset of the current drag from the press point, in pixels, passed to displayMove.
     */
    int x = 0, y = 0;
    /**
     * Despite the names, displayMove stores the last clamped translation here. While both are
     * non-zero, ScaleListener keeps them as the zoom focus instead of the pinch focus, until
     * ACTION_UP zeroes them.
     */
    float scaleX = 0, scaleY = 0;
    /**
     * Press coordinates taken at ACTION_DOWN; ACTION_MOVE subtracts them from the raw coordinates.
     */
    float scrollX, scrollY;
    /**
     * Zoom focus normalised to -1..1 around the screen centre. displayZoom derives it from a tap,
     * and displayMove derives it back from a pan.
     */
    float transFocusX, transFocusY;
    /**
     * True during a double-tap or pinch zoom; it blocks panning on ACTION_MOVE until ACTION_UP
     * clears it.
     */
    boolean scaleing = false;
    /**
     * Extra zoom above 1x: 0 means unzoomed, and ZOOM_MAX gives 3x.
     */
    float scaleValue = 0;
    int leftMargin = 0 ,topMargin =0;
    /**
     * Decor view size, read on the first double tap or pinch and then kept, used to normalise the
     * zoom focus.
     */
    int layoutX = 0 ,layoutY = 0 ;
    /**
     * When true, the next displayZoom recomputes transFocusX and transFocusY from its focus
     * arguments; otherwise the previous focus is kept.
     */
    boolean zFocus = false;
    /**
     * Video translation at ACTION_DOWN. displayMove adds the drag offset to it, so panning
     * continues from where the last pan ended.
     */
    float translationX = 0, translationY = 0;

    /**
     * Replaces the default listener, which only logs. setScreenFullSize notifies this listener of
     * full-screen changes.
     */
    public void setWnPlayerViewSizeListener(WNPlayerViewSizeListener wnPlayerViewSizeListener) {
		this.wnPlayerViewSizeListener = wnPlayerViewSizeListener;
	}

	public float getCurrentSpeed() {
		return currentSpeed;
	}

	/**
	 * setSpeed writes currentSpeed again, updates the speed label and pushes the value to the
	 * player.
	 */
	public void setCurrentSpeed(float currentSpeed) {
		this.currentSpeed = currentSpeed;
		setSpeed(currentSpeed);
	}

	/**
	 * Called from onFirstFrame for each new media item. It resets speed to 1x, restarts the
	 * seekbar refresh, applies the VOD layout for the source's type, redraws bookmark markers and
	 * may pause playback for the resume popup.
	 */
	public void setNewMedia() {
        setSpeed(1);
        currentSpeed = 1;
        setPlayUI(true);

		String title = wnPlayer.getCurrentMediaSource().getSubject();
        Log.d("NewMedia", wnPlayer.getCurrentMediaSource().toString());
		Log.d("TitleLog", title + "");

        // An empty subject falls back to the last '/'-separated segment of the URL. For example,
        // "media/a/clip.mp4" gives "clip.mp4"; an empty URL has no tokens, so the title stays "".
        if (title.equals("")) {
            String url = wnPlayer.getCurrentMediaSource().getUrl();
            StringTokenizer tok = new StringTokenizer(url, "/");
            while (tok.hasMoreTokens()) {
                title = tok.nextToken();
            }
        }

        playTitle.setText(title);
        // The title text is set but kept hidden for new media; setMediaInfo leaves its visibility
        // unchanged.
        playTitle.setVisibility(View.INVISIBLE);

        setUI(WNPlayer.VOD, wnPlayer.getCurrentMediaSource().getType());
        updateProgressText(wnPlayer.getPosition(), wnPlayer.getLength());

        // Runs after the UI is set, because it may pause the player and overlay the popup on the
        // finished layout.
        requestContinue();
        refreshBookmark();
        setScreen();
    }

    /**
     * Same refresh as setNewMedia but without the resume request. onCreateView uses it when the
     * view is rebuilt while the player is already playing.
     */
    public void setMediaInfo() {
        setSpeed(1);
        currentSpeed = 1;
        setPlayUI(true);

        String title = wnPlayer.getCurrentMediaSource().getSubject();
        Log.d("NewMedia", wnPlayer.getCurrentMediaSource().toString());
        Log.d("TitleLog", title + "");

        if (title.equals("")) {
            String url = wnPlayer.getCurrentMediaSource().getUrl();
            StringTokenizer tok = new StringTokenizer(url, "/");
            while (tok.hasMoreTokens()) {
                title = tok.nextToken();
            }
        }

        playTitle.setText(title);

        setUI(WNPlayer.VOD, wnPlayer.getCurrentMediaSource().getType());
        updateProgressText(wnPlayer.getPosition(), wnPlayer.getLength());
        refreshBookmark();
        setScreen();
    }

	/**
	 * While the AOD play button is visible the overlay is never hidden. Otherwise only the panel
	 * that matches the lock state is hidden, its sub-panel views are removed, and isControlShowed
	 * becomes false either way.
	 */
	public void fadeOutControl() {
        if (btnAodPlay.getVisibility() == View.VISIBLE) {
            return;
        }
		if (!isLocked) {
			if (playerControl.getVisibility() == View.VISIBLE) {
				playerControl.setVisibility(View.GONE);

				layoutControl.removeAllViews();
				layoutControl.setVisibility(View.GONE);
			}
		} else {
			if (lockControl.getVisibility() == View.VISIBLE) {
				lockControl.setVisibility(View.GONE);
				layoutControl.removeAllViews();
				layoutControl.setVisibility(View.GONE);
			}
		}

		isControlShowed = false;
	}

	/**
	 * Shows the panel that matches the lock state. The fade timer restarts only if that panel was
	 * hidden; showing it again while visible only sets the flag.
	 */
	public void showControl() {

	    Log.d("TouchEvent", "Show Control");
		isControlShowed = true;

		if (isLocked) {
			if (lockControl.getVisibility() == View.GONE) {
                lockControl.setVisibility(View.VISIBLE);
				layoutControl.setVisibility(View.VISIBLE);
				controlDelayTime();
			}
		} else {
			if (playerControl.getVisibility() == View.GONE) {
                playerControl.setVisibility(View.VISIBLE);
                layoutControl.setVisibility(View.VISIBLE);
				controlDelayTime();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		initContainer();
	}

	public List<Bookmark> getBookmarks() {
		return wnPlayer.getBookmarkList();
	}

	/**
	 * Must run before the fragment attaches, because onAttach throws without a player. It builds a
	 * BookmarkManager for the player's host and user and routes its results to
	 * bookmarkEventListener. Calling it again replaces both the manager and the player event
	 * listener.
	 */
	public void setWnPlayer(WNPlayer player) {
		if (player == null) {
			throw new NullPointerException("WNPlayer is NULL");
		}

		wnPlayer = player;
		bookmarkManager = new BookmarkManager(wnPlayer.getHost(), wnPlayer.getUserId());
		bookmarkManager.setBookmarkEventListener(bookmarkEventListener);
		wnPlayer.setOnEventListener(eventListener);
	}

	public void changeQuality(Quality quality) {
		wnPlayer.setQuality(quality);
	}

	public void changeSubtitle(Subtitle subtitle) {
		wnPlayer.setSubtitle(subtitle);
	}

	public WNPlayerFragment() {
		// Required empty public constructor
	}

	/**
	 * Both parameters are ignored and the arguments bundle is empty; setWnPlayer still has to be
	 * called before the fragment is attached.
	 */
	public static WNPlayerFragment newInstance(String param1, String param2) {
		WNPlayerFragment fragment = new WNPlayerFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with wnPlayer, isFullScreen and the zoom state, across
		// configuration changes, so the onAttach check still passes after a rotation while
		// onCreateView rebuilds the views.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "cycle - onCreateView");
		View view = inflater.inflate(R.layout.layout_wenplayer_main, container, false);

        btnBack = view.findViewById(R.id.btn_back);
		playTitle = view.findViewById(R.id.play_title);

		btnLock = view.findViewById(R.id.btn_lock);
		btnUnLock = view.findViewById(R.id.btn_unlock);
		unlockSpace = view.findViewById(R.id.btn_unlock_space);
		btnSetting = view.findViewById(R.id.btn_setting);
		btnSpeedUp = view.findViewById(R.id.btn_speed_up);
		txtSpeed = view.findViewById(R.id.txt_speed);
		btnSpeedDn = view.findViewById(R.id.btn_speed_dn);
		btnPrevious = view.findViewById(R.id.btn_previous);
		btnRewind = view.findViewById(R.id.btn_rewind);
		btnPlayPause = view.findViewById(R.id.btn_play_pause);
		btnForward = view.findViewById(R.id.btn_forward);
		btnNext = view.findViewById(R.id.btn_next);
		btnBookmarks = view.findViewById(R.id.btn_bookmarks);
		btnBookmarkUp = view.findViewById(R.id.btn_bookmark_up);
		btnBookmarkDn = view.findViewById(R.id.btn_bookmark_dn);
		btnBookmarkAdd = view.findViewById(R.id.btn_bookmark_add);
		playSize = view.findViewById(R.id.play_size);
		Log.d("PlayStatus", "isFullScreen? "+isFullScreen);

		// isFullScreen survives view recreation because the instance is retained, so the size icon
		// is restored to match it.
		if (isFullScreen) {
            playSize.setImageResource(R.mipmap.btn_original);
        } else {
            playSize.setImageResource(R.mipmap.btn_fullscreen);
        }

		playRepeat = view.findViewById(R.id.play_repeat);

		playerControl = view.findViewById(R.id.player_control);
		lockControl = view.findViewById(R.id.layout_lock);
		rootLayout = view.findViewById(R.id.player_root);
        playTime = view.findViewById(R.id.play_time);
        playLength = view.findViewById(R.id.play_length);

        layoutControl = view.findViewById(R.id.control);
		playSeekbar = view.findViewById(R.id.play_seekbar);
		seekbarArea = view.findViewById(R.id.ll_seekbar);

		mVideoSurfaceFrame = view.findViewById(R.id.screen_frame);
		mVideoSurface = view.findViewById(R.id.ap_tev_screen);
		mSubtitlesSurface = view.findViewById(R.id.ap_tev_subtitle);
		// Non-opaque so the video beneath shows through the subtitle layer.
		mSubtitlesSurface.setOpaque(false);
		mSubtitlesSurface.setAlpha(1F);

		mVideoSurfaceView = view.findViewById(R.id.screen_play);
		mSubtitlesSurfaceView = view.findViewById(R.id.screen_subtitle);
		// Places the subtitle SurfaceView above the video surface, with a translucent format so
		// its empty pixels stay see-through.
		mSubtitlesSurfaceView.setZOrderMediaOverlay(true);
		mSubtitlesSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);


        speedArea = view.findViewById(R.id.ll_speed_area);

		bookmarkArea = view.findViewById(R.id.ll_bookmark_area);

		top = view.findViewById(R.id.top);
		center = view.findViewById(R.id.center);
		btnAodPlay = view.findViewById(R.id.btn_aod_play);

		// Bottom
		bottom = view.findViewById(R.id.rl_bottom);
		tvWriteDate = view.findViewById(R.id.tv_write_date);
		tvTotalLength = view.findViewById(R.id.tv_total_length);
		tvCurrentTime = view.findViewById(R.id.tv_play_record);
		tvProgress = view.findViewById(R.id.tv_play_progress);
		tvPopDesc = view.findViewById(R.id.tv_pop_desc);
		btnConYes = view.findViewById(R.id.btn_con_yes);
		btnConNo  = view.findViewById(R.id.btn_con_no);
		popupView = view.findViewById(R.id.rl_popup);


		// Touch events on the whole view drive the gestures
		view.setOnTouchListener(this);

        // Setting Event Listener
		mVideoSurface.setSurfaceTextureListener(this);
		mVideoSurface.setOpaque(false);
        mVideoSurface.setKeepScreenOn(true);

        btnBack.setOnClickListener(this);
		btnLock.setOnClickListener(this);
        btnUnLock.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		btnSpeedUp.setOnClickListener(this);
		btnSpeedDn.setOnClickListener(this);
		txtSpeed.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnRewind.setOnClickListener(this);
		btnPlayPause.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnBookmarks.setOnClickListener(this);
		btnBookmarkUp.setOnClickListener(this);
		btnBookmarkDn.setOnClickListener(this);
		btnBookmarkAdd.setOnClickListener(this);

		btnLock.setOnClickListener(this);
		btnUnLock.setOnClickListener(this);

		playerControl.setOnClickListener(this);
		playSize.setOnClickListener(this);
		playRepeat.setOnClickListener(this);

		// The label reads, for example, "1.0x" for the default speed.
		txtSpeed.setText(currentSpeed + "x");

		bookmarkControl = new BookmarkControl(this);
		settingControl = new SettingControl(this);
		captionControl = new CaptionControl(this);
		rateControl = new RateControl(this);
		repeatControl = new RepeatControl(this);
		searchControl = new SearchControl(this);
		speedControl = new SpeedControl(this);

		// Uses media type 0 until a source is known; setNewMedia and setMediaInfo call setUI again
		// with the source's real type.
		setUI(wnPlayer.type, 0);

		gestureDetector = new GestureDetector(WNApplication.getAppContext(), gestureListener);
		sgd = new ScaleGestureDetector(getContext(), new ScaleListener());

		frameLayoutOut = view.findViewById(R.id.ap_fl_map_out);
		frameLayoutIn = view.findViewById(R.id.ap_fl_map_in);
        tvSwipe = view.findViewById(R.id.ap_txt_alert);

        if (mVideoSurface == null) {
			throw new NullPointerException("WNPlayer is NULL");
		} else {
            // Posting the fade immediately makes the overlay start hidden.
            mHandler.sendEmptyMessage(FADE_OUT_CONTROL);

            wnPlayer.requestPlayerInfo();
        }

		// Registered on each view creation, so the player calls the listener bound to this
		// fragment.
		wnPlayer.setOnRepeatEventListener(onRepeatEventListener);
		playSeekbar.setOnSeekBarChangeListener(seekBarChangeListener);

		if (wnPlayer.isPlaying()) {
			setMediaInfo();
		}

		return view;
	}

	/**
	 * Sets the seekbar row's margins to 45 dp: on both sides when the speed controls are shown,
	 * otherwise on the right only. At density 2.0 that is 90 px; any exception is printed and the
	 * old layout is kept.
	 */
	private void setSeekbarUi(boolean isSpeedSetting) {
	    try {
            RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            float px = 45 * (getResources().getDisplayMetrics().density);
            int dp45 = Math.round(px);
            if (isSpeedSetting) {
                pl.setMargins(dp45, 0, dp45, 0);
            } else {
                pl.setMargins(0, 0, dp45, 0);
            }

            seekbarArea.setLayoutParams(pl);
        } catch (Exception e) {
	        e.printStackTrace();
        }
    }

	public WNPlayer getWnPlayer() {
		return wnPlayer;
	}

	public void setBottomUI(int value) {
        seekbarArea.setVisibility(value);
    }

	/**
	 * Shows previous and next only for a playlist of more than one item. A NullPointerException,
	 * for example from a missing media list, is logged and the buttons keep their state.
	 */
	public void setUI() {
        try {
            if (wnPlayer.getListSize() > 1) {
                btnNext.setVisibility(View.VISIBLE);
                btnPrevious.setVisibility(View.VISIBLE);
            } else {
                btnNext.setVisibility(View.GONE);
                btnPrevious.setVisibility(View.GONE);
            }
        } catch (NullPointerException npe) {
            Log.d(TAG, "SET_UI - MEDIA LIST IS NULL");
        }
	}

	/**
	 * AOD hides the top and centre rows and shows the AOD play button. VOD branches on media type:
	 * 1 or 2 and 0 show the seek controls, and MODE_PLUS or above adds speed and repeat, with type
	 * 0 also adding bookmarks. Type 3 hides every seek control. Whatever branch ran, the four
	 * views below end up INVISIBLE before setUI() adjusts previous and next.
	 */
	public void setUI(int playerType, int mediaType) {
	    if (playerType == WNPlayer.AOD) {
		    top.setVisibility(View.GONE);
		    center.setVisibility(View.GONE);
		    playSize.setVisibility(View.GONE);
		    playRepeat.setVisibility(View.GONE);

		    btnAodPlay.setVisibility(View.VISIBLE);
		    btnAodPlay.setOnClickListener(this);

		    RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    float px = 45 * (getResources().getDisplayMetrics().density);
		    int dp45 = Math.round(px);
            // AOD indents the seekbar row 45 dp on the left only.
            pl.setMargins(dp45, 0, 0, 0);
            seekbarArea.setLayoutParams(pl);
        } else if (playerType == WNPlayer.VOD) {

	        boolean showSubtitle = wnPlayer.elearning;

	        if (mediaType == 2 || mediaType == 1) {
		        unlockSpace.setVisibility(View.INVISIBLE);
		        btnSetting.setVisibility(View.VISIBLE);
	            bookmarkArea.setVisibility(View.GONE);
		        btnBookmarks.setVisibility(View.GONE);

		        if (wnPlayer.mode >= WNPlayer.MODE_PLUS) {
			        speedArea.setVisibility(View.VISIBLE);
			        playRepeat.setVisibility(View.VISIBLE);
			        setSeekbarUi(true);
		        } else {
			        speedArea.setVisibility(View.GONE);
			        playRepeat.setVisibility(View.GONE);
			        setSeekbarUi(false);
		        }

		        btnRewind.setVisibility(View.VISIBLE);
		        btnForward.setVisibility(View.VISIBLE);
		        setBottomUI(View.VISIBLE);
            } else if (mediaType == 3) {
		        btnBookmarks.setVisibility(View.GONE);
		        unlockSpace.setVisibility(View.GONE);
		        btnSetting.setVisibility(View.GONE);

		        bookmarkArea.setVisibility(View.GONE);
		        speedArea.setVisibility(View.GONE);
		        playRepeat.setVisibility(View.GONE);

		        btnRewind.setVisibility(View.GONE);
		        btnForward.setVisibility(View.GONE);
		        btnNext.setVisibility(View.GONE);
		        btnPrevious.setVisibility(View.GONE);
		        setBottomUI(View.GONE);
            } else if (mediaType == 0) {
		        unlockSpace.setVisibility(View.INVISIBLE);
		        btnSetting.setVisibility(View.VISIBLE);

				btnRewind.setVisibility(View.VISIBLE);
		        btnForward.setVisibility(View.VISIBLE);
		        setBottomUI(View.VISIBLE);

		        if (wnPlayer.mode >= WNPlayer.MODE_PLUS) {
			        bookmarkArea.setVisibility(View.VISIBLE);
			        speedArea.setVisibility(View.VISIBLE);
			        btnBookmarks.setVisibility(View.VISIBLE);
			        playRepeat.setVisibility(View.VISIBLE);
			        setSeekbarUi(true);
		        } else {
			        bookmarkArea.setVisibility(View.GONE);
			        speedArea.setVisibility(View.GONE);
			        btnBookmarks.setVisibility(View.GONE);
			        playRepeat.setVisibility(View.GONE);
			        setSeekbarUi(false);
		        }

            }
        }

	    btnRewind.setVisibility(View.INVISIBLE);
	    btnForward.setVisibility(View.INVISIBLE);
	    btnBookmarks.setVisibility(View.INVISIBLE);
	    bookmarkArea.setVisibility(View.INVISIBLE);

        setUI();

        // Mirrors the speed row's final visibility into the public displaySpeedSetting flag.
        if (speedArea.getVisibility() == View.GONE) {
	        displaySpeedSetting = false;
        } else {
	        displaySpeedSetting = true;
        }
        // Writes both types back: the player's type field and this fragment's playType.
        wnPlayer.type = playerType;
        this.playType = mediaType;
    }

    /**
     * Bookmark times are whole seconds, so they are converted to milliseconds for seek. Only the
     * sub-panel is hidden, not the main controls.
     */
    public void moveBookmark(Bookmark mark) {
        wnPlayer.seek(mark.getTime() * 1000L);
        hideControl();
    }

	/**
	 * Rebuilds the seekbar markers from the player's current bookmark list, so stale markers are
	 * cleared first.
	 */
	public void refreshBookmark() {
		// Bookmark Event For SEEKBAR
		// Initial : Bookmark List
        // Add Bookmark
		Log.d("BookmarkEvent", "Refresh (ListSize - " + wnPlayer.getBookmarkList().size() + ")");
		playSeekbar.clearBookmark();

        for (Bookmark m : wnPlayer.getBookmarkList()) {
            playSeekbar.addBookmark(m);
            Log.d("Frag_Bookmark", m.toString());
        }
	}

	public void setBookmark(List<Bookmark> bookmarks) {
        playSeekbar.clearBookmark();
        for (Bookmark s : bookmarks) {
            playSeekbar.addBookmark(s);
        }
    }

	/**
	 * Receives BookmarkManager results and applies them to both the seekbar markers and the
	 * player's list. OnRemove redraws every marker except those whose markId matches the removed
	 * one; OnRemoveAll empties both.
	 */
	BookmarkManager.OnBookmarkEventListener bookmarkEventListener = new BookmarkManager.OnBookmarkEventListener() {

		@Override
		public void OnAdd(Bookmark bookmark) {
			playSeekbar.addBookmark(bookmark);
			wnPlayer.addBookmark(bookmark);
		}

		@Override
		public void OnRemove(Bookmark bookmark) {

			playSeekbar.clearBookmark();
			wnPlayer.removeBookmark(bookmark);
			for (Bookmark bm : wnPlayer.getBookmarkList()) {
				if (!bm.getMarkId().equals(bookmark.getMarkId())) {
					playSeekbar.addBookmark(bm);
				}
			}
        }

        @Override
        public void OnRemoveAll() {
            playSeekbar.clearBookmark();
            wnPlayer.setBookmarkList();
        }
	};

	/**
	 * The seekbar progress is in milliseconds, so dividing by 1000 gives whole seconds. A new mark
	 * is refused when it is strictly within 10 s of an existing one: with a mark at 100, a new
	 * mark at 95 is refused but one at 110 is accepted. The request goes to the BookmarkManager,
	 * and the seekbar changes only when its OnAdd callback arrives.
	 */
	public void addBookmark() {

        Bookmark mark = new Bookmark();
		int nowPos = playSeekbar.getProgress()/1000;

		List<Bookmark> list = wnPlayer.getBookmarkList();
		for (Bookmark saved: list) {

			// 기존 북마크와 추가 위치가 10초 이내이면 추가하지 않음
			int svDur = (int) saved.getTime();

			if (svDur + 10 > nowPos) {
				if (svDur - 10 < nowPos) {
                    Toast.makeText(getContext(), "10초 이내 간격으로 북마크를 추가할 수 없습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
			}
		}

		mark.setMemo("");
		mark.setTime(nowPos);

		com.media.wenplayer.container.api.ABookmark bk = new com.media.wenplayer.container.api.ABookmark();
		bk.setFileId(wnPlayer.getCurrentMediaSource().getContentId());
        bk.setTime(nowPos+"");
		bk.setMemo("");
		bookmarkManager.add(bk);
    }

	/**
	 * The removal request carries the mark's time, the current content id and its markId; the
	 * seekbar is redrawn in OnRemove.
	 */
	public void removeBookmark(Context context, Bookmark bookmark) {
        com.media.wenplayer.container.api.ABookmark bk = new com.media.wenplayer.container.api.ABookmark();
        bk.setTime(bookmark.getTime()+"");
        bk.setFileId(wnPlayer.getCurrentMediaSource().getContentId());
        bk.setMarkId(bookmark.getMarkId());
        bookmarkManager.remove(bk);
    }

    public void removeBookmarkAll() {
        bookmarkManager.removeAll(wnPlayer.getCurrentMediaSource().getContentId());
    }

	/**
	 * Removing before re-posting keeps at most one pending fade, so each call restarts the 3 s
	 * countdown.
	 */
	public void controlDelayTime() {
		Log.d(TAG, "control delayed");
		mHandler.removeMessages(FADE_OUT_CONTROL);
		mHandler.sendEmptyMessageDelayed(FADE_OUT_CONTROL, CONTROL_DELAY_TIME);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("lifecycle", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	/**
	 * Fails early if setWnPlayer was not called, because onCreateView dereferences the player
	 * without checks.
	 */
	@Override
	public void onAttach(Context context) {
		Log.d("lifecycle", "onAttach");
		super.onAttach(context);
        if (wnPlayer == null) {
            throw new NullPointerException("WNPlayerFragment must set WNPlayer");
        }
    }

    /**
     * Every 300 ms it compares the playback second with the B point while a full A-B section is
     * set and no drag is in progress. At or past B it seeks back to A and resets the time label.
     * It re-posts itself after each message unless the player is null, and parse or player errors
     * are printed and swallowed.
     */
    private final Handler repeatHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (wnPlayer == null) return true;

            if (msg.what == UPDATE_REPEAT) {
                if (!dragging) {
                    try {
                        int pos = (int) Math.ceil(wnPlayer.getPosition() / 1000);

                        if (repeatSection != null && repeatSection.getRepeatMode() == REPEAT_END) {
                            int end = Integer.parseInt(repeatSection.getEndTime());
                            int start = Integer.parseInt(repeatSection.getStartTime());

                            if (pos >= end && repeatCount == -1) {
                                wnPlayer.seek(start * 1000);
                                playTime.setText(Strings.millisToString(start * 1000L));
                            } else if (pos >= end && repeatCount > 0) {
                                wnPlayer.seek(start * 1000);
                                repeatCount--;

                                playTime.setText(Strings.millisToString(start * 1000L));
                            } else if (pos >= end && repeatCount == 0) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            repeatHandler.sendEmptyMessageDelayed(UPDATE_REPEAT, 300);

            return true;
        }
    });

	/**
	 * SEEKBAR_UPDATE refreshes the seekbar and re-posts itself every 500 ms, but only while not
	 * dragging; onStopTrackingTouch and setPlayUI restart it. FADE_OUT_CONTROL hides the overlay.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case SEEKBAR_UPDATE:
					if (!dragging) {
						updateProgressBar();

						mHandler.sendEmptyMessageDelayed(SEEKBAR_UPDATE, 500);
					}
					break;
				case FADE_OUT_CONTROL:
					fadeOutControl();
					break;
				default:
					break;
			}
			return false;
		}
	});

	private final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only while the thumb is held does the time label follow the thumb; the periodic
            // refresh updates the label itself through updateProgressBar.
            if (dragging) {
                updateProgressText(progress, wnPlayer.getLength());
            }
        }

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Playback pauses for the drag and the periodic refresh is cancelled, so the thumb is
			// not pulled back to the playing position.
			dragging = true;

			if (wnPlayer.isPlaying()) {
				dragPlayStatus = true;
			} else {
				dragPlayStatus = false;
			}
            wnPlayer.pause();

			mHandler.removeMessages(SEEKBAR_UPDATE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			dragging = false;
			// Seekbar progress is in milliseconds, because updateProgressBar sets the maximum to
			// the duration in milliseconds, so it is passed to seek unchanged.
			long newPosition = playSeekbar.getProgress();

            if (dragPlayStatus) {
                wnPlayer.play();
            }
			wnPlayer.seek(newPosition);
			controlDelayTime();

			mHandler.sendEmptyMessage(SEEKBAR_UPDATE);
		}
	};

	/**
	 * Steps through eight fixed speeds from 0.5x to 2.0x. If the current speed is not in the list,
	 * the index stays 0, so speeding up gives 0.8x. The ends clamp: at 2.0x speeding up changes
	 * nothing. From 1.0x speeding up gives 1.2x. Afterwards the setting and speed panels re-read
	 * their state.
	 */
	public void setSpeed(boolean isSpeedUp) {

		List<Float> speedList = new ArrayList<>();
		speedList.add(0.5f);
		speedList.add(0.8f);
		speedList.add(1.0f);
		speedList.add(1.2f);
		speedList.add(1.4f);
		speedList.add(1.6f);
		speedList.add(1.8f);
		speedList.add(2.0f);

		int index = 0;

		for (int i = 0; i < speedList.size(); i++) {
			if (speedList.get(i) == currentSpeed) {
				index = i;
				break;
			}
		}

        if (isSpeedUp) {
			if (index+1 < speedList.size()) {
				setSpeed(speedList.get(index+1));
            }
		} else {
			if (index-1 >= 0) {
				setSpeed(speedList.get(index-1));
			}
        }

		settingControl.initSetting();
		speedControl.initSetting();
	}

	/**
	 * Does nothing until the label view and the player exist. The speed that equals the player's
	 * one-touch speed is shown green and underlined; for example, with a one-touch speed of 1.5
	 * the label reads an underlined "1.5x".
	 */
	public void setSpeed(float speed) {

	    if (txtSpeed != null && wnPlayer != null) {
            currentSpeed = speed;
            if (speed == wnPlayer.getOneTouchSpeed()) {
                txtSpeed.setTextColor(Color.parseColor("#00A500"));
                txtSpeed.setText(Html.fromHtml("<u>" + speed + "x" + "</u>"));
            } else {
                txtSpeed.setTextColor(Color.parseColor("#FFFFFF"));
                txtSpeed.setText(speed + "x");
            }

			wnPlayer.setSpeed(speed);
        }
    }

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public void setMedia(MediaSource mediaSource) {
        playTitle.setText(mediaSource.getSubject());
    }

	/**
	 * Playing restarts the seekbar refresh 500 ms later, and removing first keeps a single loop
	 * running. Both play buttons swap icons together, so the VOD and AOD layouts agree.
	 */
	public void setPlayUI(boolean isPlaying) {
        if (isPlaying) {
			mHandler.removeMessages(SEEKBAR_UPDATE);
			mHandler.sendEmptyMessageDelayed(SEEKBAR_UPDATE, 500);

            btnPlayPause.setImageResource(R.drawable.ic_btn_movie_play);
            btnAodPlay.setImageResource(R.drawable.ic_btn_movie_play);

        } else {
            btnPlayPause.setImageResource(R.drawable.ic_btn_movie_pause);
            btnAodPlay.setImageResource(R.drawable.ic_btn_movie_pause);
        }
    }

    /**
     * Returns false, with a toast, when the current source has neither a URL nor a content id. It
     * is true when either one is non-empty.
     */
    public boolean checkPlayer() {
	    MediaSource ms = wnPlayer.getCurrentMediaSource();

        if (wnPlayer != null && ms != null) {
               if (ms.getUrl().equals("") && ms.getContentId().equals("")) {
                Toast.makeText(getContext(), "설정된 컨탠츠가 없습니다.", Toast.LENGTH_SHORT).show();
                   return false;
               } else {
                   return true;
               }
        } else if (ms == null) {
            Toast.makeText(getContext(), "설정된 컨탠츠가 없습니다.", Toast.LENGTH_SHORT).show();
        } else {
			Toast.makeText(getContext(), "플레이어가 정상적으로 초기화되지 않았습니다.", Toast.LENGTH_SHORT).show();
		}

	    return false;
    }

	/**
	 * All clicks are ignored while checkPlayer fails. Every case except a tap on a removable
	 * playerControl falls through to controlDelayTime, so any button press keeps the overlay up
	 * for another 3 s.
	 */
	@Override
	public void onClick(View v) {
        if(!checkPlayer()) return;

		switch (v.getId()) {

            case R.id.btn_back:
                break;

            case R.id.btn_play_pause:
            case R.id.btn_aod_play:
                if (!wnPlayer.isPlaying()) {
					wnPlayer.play();
				} else {
					wnPlayer.pause();
				}
                break;

            case R.id.btn_forward:
				wnPlayer.fastFoward();
                break;

            case R.id.btn_rewind:
                wnPlayer.rewind();
                break;

            case R.id.btn_previous:
                wnPlayer.previous();
                break;

            case R.id.btn_next:
                wnPlayer.next();
                break;

			case R.id.btn_speed_up:
				setSpeed(true);
				break;

			case R.id.btn_speed_dn:
				setSpeed(false);
				 break;

			// Tapping the speed label toggles between 1.0x and the player's one-touch speed.
			case R.id.txt_speed:

			    if (currentSpeed == 1.0f) {
					setSpeed(wnPlayer.getOneTouchSpeed());
				} else {
					setSpeed(1.0f);
				}
				break;

            case R.id.btn_setting:
                showControl(SETTING_CONTROL);
                break;

            case R.id.btn_bookmarks:
                showControl(BOOKMARK_CONTROL);
                break;

            case R.id.play_repeat:
                repeat();
                break;

            case R.id.btn_bookmark_add:
                addBookmark();
                break;

            // Up jumps to the earlier bookmark and down to the later one; getBookmark returns
            // times in seconds.
            case R.id.btn_bookmark_up:
                Bookmark uPBookmark = getBookmark(false);
                if (uPBookmark != null) {
                    wnPlayer.seek(uPBookmark.getTime() * 1000L);
                }
                break;

            case R.id.btn_bookmark_dn:
                Bookmark dnBookmark = getBookmark(true);
                if (dnBookmark != null) {
                    wnPlayer.seek(dnBookmark.getTime() * 1000L);
                }
                break;

            case R.id.play_size:
                if(canFullScreen) {
                    // setScreenFullSize returns the negation of its argument, so passing the
                    // current state flips it: true becomes false and false becomes true. The
                    // surfaces are then resized for the new state.
                    isFullScreen = isFullScreen ? setScreenFullSize(true) : setScreenFullSize(false);
                    updateVideoSurfaces();
                } else {
                    Toast.makeText(getContext(), "AOD 재생중에는 전체화면을 할 수 없습니다.", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.btn_lock:
                // The visible panel is hidden before the flag flips, and then the panel for the
                // new state is shown, so both panels are never visible together.
                fadeOutControl();
				isLocked = !isLocked;
                showControl();

                break;

            case R.id.btn_unlock:
                fadeOutControl();
				isLocked = !isLocked;
                showControl();

                break;

			case R.id.player_control:

			    if (isControlRemovable) {
                    mHandler.removeMessages(FADE_OUT_CONTROL);
                    fadeOutControl();
                    return;
                }

                break;

            default:
                break;
        }

		controlDelayTime();
	}

	public void setScreenFull(boolean isFullScreen) {
        // The return value is dropped, so the isFullScreen field is not updated by this call.
        setScreenFullSize(isFullScreen);
    }

    /**
     * The argument is the current state: true means leave full screen, so the fullscreen icon is
     * shown. The listener receives the argument unchanged, and with a null listener only the icon
     * changes. Any zoom is reset, and the return value is the new state.
     */
    private boolean setScreenFullSize(boolean isFullScreen) {
        Log.d("click_full", isFullScreen+"");
        if (isFullScreen || wnPlayerViewSizeListener == null) {
            playSize.setImageResource(R.mipmap.btn_fullscreen);
            if (wnPlayerViewSizeListener != null) {
                wnPlayerViewSizeListener.onChangeFullSize(isFullScreen);
            }
        } else {
            playSize.setImageResource(R.mipmap.btn_original);
            wnPlayerViewSizeListener.onChangeFullSize(isFullScreen);
        }
        clearZoom();
        return !isFullScreen;
    }

	public void savePlayerInfo() {
		wnPlayer.updatePlayerInfo();
	}

	/**
	 * Replaces the sub-panel area's contents with the chosen controller's view and restarts the
	 * fade timer.
	 */
	public void showControl(int control) {

		layoutControl.setVisibility(View.VISIBLE);
		layoutControl.removeAllViews();

	    ViewGroup controller = null;

		switch (control) {
            case SETTING_CONTROL:
                controller = settingControl.getControl();
                break;
            case BOOKMARK_CONTROL:
                controller = bookmarkControl.getControl();
                break;
            case CAPTION_CONTROL:
                controller = captionControl.getControl();
                break;
            case RATE_CONTROL:
                controller = rateControl.getControl();
                break;
            case REPEAT_CONTROL:
                controller = repeatControl.getControl();
                break;
            case SEARCH_CONTROL:
                controller = searchControl.getControl();
                break;
            case SPEED_CONTROL:
                controller = speedControl.getControl();
                break;

        }

		layoutControl.addView(controller);
		controlDelayTime();
	}

	/**
	 * Hides only the sub-panel area; the main panel and isControlShowed are untouched.
	 */
	public void hideControl() {
		layoutControl.setVisibility(View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
    }

	/**
	 * Attaches the video TextureView to the player on every resume, pairing with detachScreen in
	 * onStop. Errors are printed only, the service notification is removed and background mode
	 * ends.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "cycle - onResume");
		if (mVideoSurface == null) {
			Log.d(TAG, "View is NULL");
		}
		try {
		    wnPlayer.setScreen(mVideoSurface, this, this);

        } catch (Exception e) {
			e.printStackTrace();
		}

		if (WNApplication.guideService != null) {
            WNApplication.guideService.notiRemove();
        }

		background = false;
        Log.d(TAG, "isBackground : " + background);
	}

	/**
	 * The minimap border uses the active style while zooming or panning and the inactive one after
	 * release.
	 */
	private void setZoomLayoutColor(boolean isActive) {
        if (!isActive) {
            frameLayoutOut.setBackgroundResource(R.drawable.minimap_nonactive);
        } else {
            frameLayoutOut.setBackgroundResource(R.drawable.minimap_active);
        }
    }

    /**
     * Schedules hiding the zoom label 2 s after release if it is visible; onLongPress and
     * onDoubleTap cancel that schedule.
     */
    private void fadeOutSwipe() {
        if (tvSwipe.getVisibility() == View.VISIBLE) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    zoomHandler.sendEmptyMessageDelayed(TEXT_SWIPE_GONE, 2000);
                }
            });
        }
    }

    private void fadeOutMap() {
        Log.d("fadeOutMap", "called");
        if (frameLayoutOut != null && frameLayoutOut.getVisibility() == View.VISIBLE) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    zoomHandler.sendEmptyMessageDelayed(MINIMIZE_GONE, 2000);
                }
            });
        }
    }

    /**
     * The pinch detector always sees the event, and the gesture detector sees it unless the resume
     * popup is up. Panning is skipped while the popup, the overlay or the lock is active. Every
     * event is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        Log.d("TouchEvent", "called");

        sgd.onTouchEvent(event);

        if (!onPopup) {
            gestureDetector.onTouchEvent(event);
        }
        if (onPopup || isControlShowed || isLocked) return true;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                // Snapshots the surface's margins and translation at the press, so each later move
                // is relative to this press.
                FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) mVideoSurface.getLayoutParams();
                leftMargin = layoutparams.leftMargin;
                topMargin = layoutparams.topMargin;
                scrollX = event.getX();
                scrollY = event.getY();

                translationX = mVideoSurface.getTranslationX();
                translationY = mVideoSurface.getTranslationY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (longPress) {
                    mHandler.removeMessages(MINIMIZE_GONE);
                    // Pans only when zoomed and not mid-pinch; at 1x there is nothing to reveal.
                    if (scaleValue != 0 && !scaleing) {
                        x = (int) (event.getRawX() - scrollX);
                        y = (int) (event.getRawY() - scrollY);

                        displayMove(x, y, mVideoSurface);
                        setZoomLayoutColor(true);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {

                // Ends the gesture: it clears the drag and pinch state, saves the final
                // translation as the base for the next pan, and schedules hiding the label and
                // minimap.
                setZoomLayoutColor(false);
                scaleing = false;
                scaleX = 0;
                scaleY = 0;
                scrollX = 0;
                scrollY = 0;
                longPress = false;
                translationX = mVideoSurface.getTranslationX();
                translationY = mVideoSurface.getTranslationY();

                fadeOutSwipe();
                fadeOutMap();
                break;
            }
            default:
                break;
        }
        return true;
    }

    //제스처 추가 리스너

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Long press turns on drag mode, shows the minimap if zoomed, and cancels any pending hide
        // so they stay up during the pan.
        @Override
        public void onLongPress(MotionEvent e) {

            Log.d("GestureListener", "onLongPress Called");

            if (frameLayoutOut.getVisibility() == View.GONE && scaleValue != 0) {
                frameLayoutOut.setVisibility(View.VISIBLE);
            }

            longPress = true;
            setZoomLayoutColor(true);
            zoomHandler.removeMessages(MINIMIZE_GONE);
            zoomHandler.removeMessages(TEXT_SWIPE_GONE);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        // Zooms only in full screen with the overlay hidden and unlocked. Each double tap cycles
        // scaleValue 0, 1, 2, 0, which gives views at 1x, 2x, 3x and back to 1x, with labels of
        // 200%, 300% and 100%.
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (layoutX == 0) {
                layoutX = getActivity().getWindow().getDecorView().getWidth();
                layoutY = getActivity().getWindow().getDecorView().getHeight();
            }

            Log.d("DoubleTap", "lock = " + isLocked + " control show = " + isControlShowed + " fullscreen = " + isFullScreen);
            if (!isLocked && !isControlShowed && isFullScreen ) {
                //줌 insert
                zoomHandler.removeMessages(MINIMIZE_GONE);
                zoomHandler.removeMessages(TEXT_SWIPE_GONE);

                View target = mVideoSurface;

                scaleing = true;
                float scrollY = e.getRawY();
                float scrollX = e.getRawX();

                // Starting from 1x, the next zoom centres on the tapped point instead of a
                // previous focus.
                if (scaleValue == 0) zFocus = true;

                Log.d("DoubleTap", "x = " + scrollX + " , y = " + scrollY);
                if (scaleValue < 1) {
                    scaleValue = 1;
                    displayZoom((int) scrollX, (int) scrollY, scaleValue, target, true);
                } else if (scaleValue < ZOOM_MAX) {
                    scaleValue = ZOOM_MAX;
                    displayZoom((int) scrollX, (int) scrollY, ZOOM_MAX, target, true);
                } else {
                    scaleValue = 0;
                    displayZoom(0, 0, 0, target, true);
                }

                return false;
            }

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Log.d("GestureListener", "onDoubleTapEvent Called");
            return super.onDoubleTapEvent(e);
        }

        // A confirmed single tap toggles the overlay; the gesture detector waits to rule out a
        // double tap first.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d("Touch SingleTap", "is Show? " + isControlShowed);
            Log.d("Touch SingleTap", "is Removable? " + isControlRemovable);
            if (!isControlShowed)
                showControl();
            else
                fadeOutControl();
            return true;
        }

        @Override
        public boolean onContextClick(MotionEvent e) {
            return super.onContextClick(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };

    /**
     * Runs the delayed hides of the minimap frame and the zoom percentage label.
     */
    private Handler zoomHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MINIMIZE_GONE:
                    frameLayoutOut.setVisibility(View.GONE);
                    zoomHandler.removeMessages(MINIMIZE_GONE);
                    break;
                case TEXT_SWIPE_GONE:
                    tvSwipe.setVisibility(View.GONE);
                    zoomHandler.removeMessages(TEXT_SWIPE_GONE);

                    break;
            }
            return false;
        }
    });

    /**
     * The focus is normalised against half the decor size: a tap at x=810 on a 1080 px wide screen
     * gives (810-540)/540 = 0.5. The translation uses the field scaleValue, which callers set to
     * the scale argument first. With scaleValue 1 and surfacePoint.x 1080, that gives -0.5 * 1 *
     * 540 = -270 px, which keeps the tapped point in view.
     */
    private void displayZoom(int fx, int fy, float scale, View target, boolean showZoomInfo) {
        Log.d("doubleTap", "fx = " + fx + "  fy = " + fy);

        if(!isFullScreen) {
            return;
        }

        if(surfacePoint == null) {
            Toast.makeText(getContext(), "플레이어의 화면이 초기화 되지 않았습니다.", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d("displayZoom", "call zoom");
        setZoomLayoutColor(true);
        View v = mVideoSurface;

        if (scale == 0) zFocus = true;

        if (zFocus) {
            Log.d("displayZoom", "lX = " + layoutX + " , lY = " + layoutY);
            Log.d("displayZoom", "" + (fx - layoutX / 2));
            Log.d("displayZoom", "" + (fx - layoutX / 2) / (float) (layoutX / 2));

            transFocusX = (fx - layoutX / 2) / (float) (layoutX / 2);
            transFocusY = (fy - layoutY / 2) / (float) (layoutY / 2);

            Log.d("displayZoom", "transFocusX = " + transFocusX + " , transFocusY = " + transFocusY);
            zFocus = false;
        }

        float transX;
        float transY;

        // Scale is 1 + scale, so scale 0 restores the natural size.
        v.setScaleX(1 + scale);
        v.setScaleY(1 + scale);

        transX = -(transFocusX) * scaleValue * (surfacePoint.x / 2);
        transY = -(transFocusY) * scaleValue * (surfacePoint.y / 2);
        target.setTranslationX(transX);
        target.setTranslationY(transY);

        changeMiniMap(scale, transX, transY, MINIMIZE_SCALE);

        if (showZoomInfo) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (frameLayoutOut.getVisibility() == View.GONE)
                        frameLayoutOut.setVisibility(View.VISIBLE);

                    if (tvSwipe.getVisibility() == View.GONE)
                        tvSwipe.setVisibility(View.VISIBLE);

                    tvSwipe.setText((int) ((scaleValue + 1) * 100) + "%");
                }
            });
        }

        // After a reset to 1x, the next zoom takes a fresh focus.
        if (scale == 0) zFocus = true;
    }

    /**
     * The inner frame is the visible viewport inside the minimap: its size shrinks by 1 + scale
     * and it moves opposite to the video. With surfacePoint.x 1080, a mini scale of 0.25 and scale
     * 1, the width is 135 px, and a translation of -270 moves it by 270 * 0.25 / 2 = 33.75 px.
     */
    void changeMiniMap(float scale, float x, float y, float miniScale) {
        Log.d("TouchEvent", "Called changeMiniMap scale = " + scale + " transX = " + x + " transY " + y + " scale = " + miniScale);
        if (frameLayoutIn != null) {
            frameLayoutIn.setTranslationX(-(x) * miniScale / (1 + scale));
            frameLayoutIn.setTranslationY(-(y) * miniScale / (1 + scale));
            frameLayoutIn.getLayoutParams().width = (int) ((surfacePoint.x) * miniScale / (1 + scale));
            frameLayoutIn.getLayoutParams().height = (int) ((surfacePoint.y) * miniScale / (1 + scale));
        }

        Log.d("MINIMINI", "transX = " + (x * miniScale) + " , transY = " + (y * miniScale));
    }

    /**
     * The width and height arguments are only logged; sizes come from the decor view. When the
     * decor is wider than tall, both sides are multiplied by width/height. surfacePoint.x receives
     * the height and .y the width, so a 1080x2400 portrait decor gives (2400, 1080) and a 600x270
     * minimap at scale 0.25.
     */
    private void initMiniMap(int width, int height, float miniSize) {

        Log.d("TouchEvent", "Called initMiniMap width = " + width + " height = " + height + " scale = " + miniSize);
        int dWidth = getActivity().getWindow().getDecorView().getWidth();
        int dHeight = getActivity().getWindow().getDecorView().getHeight();

        if (dHeight < dWidth) {
            float ratio = dWidth / (float) dHeight;
            dHeight *= ratio;
            dWidth *= ratio;
        }

        if (surfacePoint == null) {
            surfacePoint = new Point(dHeight, dWidth);
        } else {
            surfacePoint.x = dHeight;
            surfacePoint.y = dWidth;
        }

        if (frameLayoutOut != null) {
            frameLayoutOut.getLayoutParams().width = (int) (dHeight * miniSize);
            frameLayoutOut.getLayoutParams().height = (int) (dWidth * miniSize);

            frameLayoutIn.getLayoutParams().width = (int) (dHeight * miniSize);
            frameLayoutIn.getLayoutParams().height = (int) (dWidth * miniSize);
        }
    }

    /**
     * Pans by the drag offset from the translation at ACTION_DOWN and clamps each axis to
     * ±scaleValue * half the reference size. With scaleValue 1 and surfacePoint.x 1080 that is
     * ±540 px. The focus is then derived back from the translation, so a later zoom keeps the
     * panned centre.
     */
    private void displayMove(int x, int y, View v) {

        tvSwipe.setVisibility(View.VISIBLE);

        float transX = translationX + x;
        float transY = translationY + y;

        if (transX > ((scaleValue) * surfacePoint.x / 2) && transX > 0) {
            transX = (scaleValue) * surfacePoint.x / 2;
        } else if (transX < -((scaleValue) * surfacePoint.x / 2) && transX < 0) {
            transX = -((scaleValue) * surfacePoint.x / 2);
        }

        if (transY > ((scaleValue) * surfacePoint.y / 2) && transY > 0) {
            transY = (scaleValue) * surfacePoint.y / 2;
        } else if (transY < -((scaleValue) * surfacePoint.y / 2) && transY < 0) {
            transY = -((scaleValue) * surfacePoint.y / 2);
        }

        v.setTranslationX(transX);
        v.setTranslationY(transY);

        scaleX = transX;
        scaleY = transY;

        changeMiniMap(scaleValue, transX, transY, MINIMIZE_SCALE);

        transFocusX = -(transX) / ((surfacePoint.x / 2) * scaleValue);
        transFocusY = -(transY) / ((surfacePoint.y / 2) * scaleValue);

        if (v != null)
            v.invalidate();
    }

	/**
	 * Resets the scale to 1 and the focus to 0, so the computed translation is 0. scaleValue
	 * itself is left unchanged. Exceptions, such as surfacePoint still being null, are printed and
	 * ignored.
	 */
	public void clearZoom() {

        try {
            Log.d("displayZoom", "call zoom");
            setZoomLayoutColor(true);
            View v = mVideoSurface;
            View p = mVideoSurface;

            zFocus = true;

            if (zFocus) {
                transFocusX = 0;
                transFocusY = 0;

                Log.d("displayZoom", "transFocusX = " + transFocusX + " , transFocusY = " + transFocusY);

                zFocus = false;
            }

            p.setScaleX(1);
            p.setScaleY(1);

            float transX;
            float transY;

            transX = -(transFocusX) * scaleValue * (surfacePoint.x / 2);
            transY = -(transFocusY) * scaleValue * (surfacePoint.y / 2);

            v.setTranslationX(transX);
            v.setTranslationY(transY);

            zFocus = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * A plain FrameLayout with a black background.
     */
    private static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context context) {
            super(context);
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
        }
    }

    /**
     * Each pinch event moves scaleValue by 0.05 in the pinch direction, clamped to 0..ZOOM_MAX.
     * For example, ten spreading events from 0 give 0.5, a 1.5x view and a "150%" label. The focus
     * is taken from the first event of the gesture.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Don't let the object get too small or too large.
            Log.d("SCALE", "CALLED");
            View v = mVideoSurface;

            if (layoutX == 0) {
                layoutX = getActivity().getWindow().getDecorView().getWidth();
                layoutY = getActivity().getWindow().getDecorView().getHeight();
            }

            if (scaleX == 0 && scaleY == 0) {
                scaleX = detector.getFocusX();
                scaleY = detector.getFocusY();
            }

            scaleing = true;

            if (detector.getScaleFactor() > 1) {
                scaleValue += 0.05;
            } else {
                scaleValue -= 0.05;
            }

            scaleValue = Math.max(0, Math.min(scaleValue, ZOOM_MAX));
            displayZoom((int) scaleX, (int) scaleY, scaleValue, v, true);

            return true;
        }
    }

    /**
     * Created in setWnPlayer for the player's host and user; all add and remove requests go
     * through it.
     */
    private BookmarkManager bookmarkManager;


    /**
     * Set to true by setAodPlayer.
     */
    boolean aodMod = false;

    public void setAodPlayer() {
	    aodMod = true;
    }

    /**
     * Scans the player's bookmark list in order and compares times in seconds. Ascending returns
     * the first mark after now. Descending returns the mark just before the first one later than
     * now - 5 s. With marks at 10, 30 and 60 s and now at 32 s, ascending gives 60 and descending
     * gives 10, skipping the mark just passed. It returns null when none qualifies.
     */
    private Bookmark getBookmark(boolean ascending) {

	    int currentTime = (int) (wnPlayer.getPosition() / 1000);

	    Bookmark bookmark = null;

	    if (ascending) {
            for (Bookmark b : wnPlayer.getBookmarkList()) {
                if (b.getTime() > currentTime) {
                    return b;
                }
            }
        } else {
            for (Bookmark b : wnPlayer.getBookmarkList()) {
                if (b.getTime() > currentTime - 5) {
					return bookmark;
                }

                bookmark = b;
            }
        }

	    return bookmark;
    }

    public interface WNPlayerViewSizeListener {
        void onChangeFullSize(boolean isFullSize);
    }

    /**
     * The default only logs, so setScreenFullSize always has a listener unless null is set
     * explicitly.
     */
    private WNPlayerViewSizeListener wnPlayerViewSizeListener = new WNPlayerViewSizeListener() {
        @Override
        public void onChangeFullSize(boolean isFullSize) {
            Log.d("CHANGE_FULL", isFullSize+"");
        }
    };

    /**
     * Video geometry from the last onNewLayout: buffer size, visible size and sample aspect ratio
     * as a numerator and denominator.
     */
    private int mVideoHeight = 0;
    private int mVideoWidth = 0;
    private int mVideoVisibleHeight = 0;
    private int mVideoVisibleWidth = 0;
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;

    /**
     * The target size comes from parentView's layout params if one was set, otherwise from the
     * decor view, and a zero area aborts. The player is always told the window size first; the
     * geometry block or the MATCH_PARENT fallback then sizes the views.
     */
    private void updateVideoSurfaces() {
        int sw;
        int sh;

        if (parentView == null) {
            sw = getActivity().getWindow().getDecorView().getWidth();
            sh = getActivity().getWindow().getDecorView().getHeight();
        } else {
            sw = parentView.getLayoutParams().width;
            sh = parentView.getLayoutParams().height;
        }

        if (sw * sh == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        wnPlayer.setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = mVideoSurface.getLayoutParams();

        if (mVideoWidth * mVideoHeight != 0 && mVideoWidth * mVideoHeight == 0) {
            if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                /* We handle the aspect ratio ourself */
                wnPlayer.setAspectRatio(null);
                wnPlayer.setScale(0);
            }

            double dw = sw, dh = sh;
            boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            /* sanity check */
            if ((sw > sh && isPortrait) || (sw < sh && !isPortrait)) {
                dw = sh;
                dh = sw;
            }

            /* compute the aspect ratio */
            double ar, vw;
            // An equal numerator and denominator means square pixels, so the visible width is used
            // as is. Otherwise the width is stretched by the SAR: 720 px at 4/3 gives 960, and
            // with 576 rows ar = 1.667.
            if (mVideoSarDen == mVideoSarNum) {
                /* No indication about the density often mean square pixels */
                vw = mVideoVisibleWidth;
                ar = (double)mVideoVisibleWidth / (double) mVideoVisibleHeight;
            } else {
                /* Use the specified aspect ratio */
                vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
                ar = vw / mVideoVisibleHeight;
            }

            /* compute the display aspect ratio */
            double dar = dw / dh;

            // BEST_FIT letterboxes: a 1920x1080 display (dar 1.778) with ar 1.333 keeps dh 1080
            // and sets dw = 1440. FIT_SCREEN does the opposite and fills the display, overflowing
            // one side. FILL keeps the display size, the fixed ratios replace ar, and ORIGINAL
            // uses the video's own visible size.
            switch (CURRENT_SIZE) {
                case WNPlayer.SURFACE_BEST_FIT:
                    if (dar < ar)
                        dh = dw / ar;
                    else
                        dw = dh * ar;
                    break;
                case WNPlayer.SURFACE_FIT_SCREEN:
                    if (dar >= ar)
                        dh = dw / ar; /* horizontal */
                    else
                        dw = dh * ar; /* vertical */
                    break;
                case WNPlayer.SURFACE_FILL:
                    break;
                case WNPlayer.SURFACE_16_9:
                    ar = 16.0 / 9.0;
                    if (dar < ar)
                        dh = dw / ar;
                    else
                        dw = dh * ar;
                    break;
                case WNPlayer.SURFACE_4_3:
                    ar = 4.0 / 3.0;
                    if (dar < ar)
                        dh = dw / ar;
                    else
                        dw = dh * ar;
                    break;
                case WNPlayer.SURFACE_ORIGINAL:
                    dh = mVideoVisibleHeight;
                    dw = vw;
                    break;
            }

            // The surface is enlarged from the visible area to the full buffer, so padding rows or
            // columns fall outside the frame, which is sized to the visible area below.
            lp.width  = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
            lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
            mVideoSurface.setLayoutParams(lp);
            if (mSubtitlesSurface != null) {
                // In subtitle full-screen mode the subtitle layer covers the whole window instead
                // of matching the video.
                if (subtitleScreen) {
                    if (parentView == null) {
                        lp.width = getActivity().getWindow().getDecorView().getWidth();
                        lp.height = getActivity().getWindow().getDecorView().getHeight();
                    } else {
                        lp.width = parentView.getLayoutParams().width;
                        lp.height = parentView.getLayoutParams().height;
                    }
                }

                mSubtitlesSurface.setLayoutParams(lp);
            }

            ViewGroup.LayoutParams frameLp = mVideoSurfaceFrame.getLayoutParams();
            frameLp.width = (int) Math.floor(dw);
            frameLp.height = (int) Math.floor(dh);
            mVideoSurfaceFrame.setLayoutParams(frameLp);
            Log.d("MediaScreen", "width = " + frameLp.width + ", height = " + frameLp.height);

            mVideoSurface.invalidate();
            mSubtitlesSurface.invalidate();
            return;
        }

        // The fallback stretches both the surface and its frame to their parent and leaves the
        // layout to the player through changeMediaPlayerLayout with the shared screen mode.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mVideoSurface.setLayoutParams(lp);
        lp = mVideoSurfaceFrame.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mVideoSurfaceFrame.setLayoutParams(lp);

        wnPlayer.changeMediaPlayerLayout(CURRENT_SIZE, sw, sh);
    }

    /**
     * Player callbacks. The ones that touch views are run here directly except onError, which
     * posts its toast to the UI thread. Exceptions in onError, for example after the fragment
     * detaches, are swallowed.
     */
    OnEventListener eventListener = new OnEventListener() {

        @Override
        public void onBuffer(float percent) {

        }

        @Override
        public void onError(int error, String message) {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "onError(" + error + ":" + message + ")", Toast.LENGTH_SHORT).show();
                    }
                });

                if (WNApplication.guideService != null) {
                    WNApplication.guideService.notiRemove();
                }
            } catch (Exception e) {
            }
        }

        // Each new item's first frame triggers the full UI refresh, including the resume popup
        // request.
        @Override
        public void onFirstFrame() {
            Log.d("NewMedia", "Called OnFirstFrame");
            if (wnPlayer != null) {
                setNewMedia();
            }
		}

		// The notification's remote view is switched only while the fragment is in the background;
		// in the foreground the buttons alone reflect the state.
		@Override
		public void onPause() {

            btnPlayPause.setImageResource(R.drawable.ic_btn_movie_pause);
            btnAodPlay.setImageResource(R.drawable.ic_btn_movie_pause);

            if (WNApplication.guideService != null) {
                if (background) {
                    Log.d(TAG, "isBackground : " + background);
                    WNApplication.guideService.changeRemoteView(false);
                }
            }
		}

		@Override
		public void onPlay() {

            btnPlayPause.setImageResource(R.drawable.ic_btn_movie_play);
            btnAodPlay.setImageResource(R.drawable.ic_btn_movie_play);

            if(WNApplication.guideService != null){
                if(background) {
                    Log.d(TAG, "isBackground : "+background);
                    WNApplication.guideService.changeRemoteView(true);
                }
            }
		}

		@Override
		public void onPlaylistItem(int index, MediaSource item) {
			Log.d(TAG, "onPlaylistItem : " + index + " - " + item);
            // index -1 is handled like completion for the notification.
            if (index == -1) {
                if (WNApplication.guideService != null) {
                    if (background)
                        WNApplication.guideService.changeRemoteView(false);
                }
            }
		}

		@Override
		public void onPlaylistComplete() {
            if (WNApplication.guideService != null) {
                if (background) {

                    WNApplication.guideService.changeRemoteView(false);
                }
            }

            // When playback ends in the foreground, full screen is left: setScreenFullSize(true)
            // returns false.
            if(!background && isFullScreen) {
                isFullScreen = setScreenFullSize(true);
                updateVideoSurfaces();
            }
			Log.d("WNPlayerFragment", "PlaylistComplete");
		}

		@Override
		public void onSeek(long position, long length) {

		}

		@Override
		public void onStop() {
		}

		@Override
		public void onTime(long position, long length) {

		}

    };

	/**
	 * Runs on every 500 ms refresh. The seekbar works in milliseconds, with its maximum equal to
	 * the duration. With seek option "R", the secondary bar shows study progress, converted from
	 * seconds to milliseconds. The surfaces are also resized on each tick, and
	 * IllegalStateException from the player is ignored.
	 */
	public void updateProgressBar() {
		if (wnPlayer.isSeekable()) {
			try {
			    if (wnPlayer == null) {
			        return;
                }
                if (wnPlayer.isPlaying()) {
                    wnPlayer.updateDuration();
                }

                long progress = wnPlayer.getPosition();
                long duration = wnPlayer.getLength();

                playSeekbar.setMax((int) duration);
                playSeekbar.setVideoDuration((int) wnPlayer.getLength());
                playSeekbar.setProgress((int) progress);

                if(wnPlayer.getSeekOption().equals("R") && wnPlayer.getStudyProgress() != null) {
                    playSeekbar.setSecondaryProgress(wnPlayer.getStudyProgress().getPos()*1000);
                }

                updateProgressText(progress, duration);

                updateVideoSurfaces();
            } catch (IllegalStateException e) {

			}
		}
	}

	/**
	 * A negative value leaves the matching label unchanged, so an unknown duration does not
	 * overwrite the last shown length.
	 */
	public void updateProgressText(long progress, long duration) {
        if (progress >= 0) {
            playTime.setText(Strings.millisToString(progress));
        }

        if (duration >= 0) {
            playLength.setText(Strings.millisToString(duration));
        }
    }

    /**
     * The first press sets A at the current whole second with B = "-1". The second press sets B
     * only if it is strictly after A: with A at 30, a press at 30.8 s gives 30 - 30 = 0 and is
     * ignored, while one at 31 s sets B = 31. The third press clears the section. The player
     * receives positions in milliseconds.
     */
    public void repeat() {

        if (repeatMode == REPEAT_NONE) {
            playSeekbar.clearRepeat();
			repeatSection.setRepeatMode(REPEAT_START);
			repeatMode = REPEAT_START;
			repeatSection.setStartTime(String.valueOf( (playSeekbar.getProgress() / 1000)));
			repeatSection.setEndTime("-1");
			playRepeat.setImageResource(R.mipmap.btn_ab_on1);
			playSeekbar.addRepeat(repeatSection);
			wnPlayer.setRepeatStart(wnPlayer.getPosition());
		} else if (repeatMode == REPEAT_START) {
            if(Integer.parseInt(repeatSection.getStartTime()) > -1 &&
                    playSeekbar.getProgress()/1000 - Integer.parseInt(repeatSection.getStartTime()) > 0) {
                repeatSection.setRepeatMode(REPEAT_END);
                repeatMode = REPEAT_END;
                repeatSection.setEndTime(String.valueOf( (playSeekbar.getProgress() / 1000)));
                playRepeat.setImageResource(R.mipmap.btn_ab_on2);
                playSeekbar.addRepeat(repeatSection);
                wnPlayer.setRepeatEnd(wnPlayer.getPosition());
            }
		} else if (repeatMode == REPEAT_END) {
            playRepeat.setImageResource(R.mipmap.btn_ab_off);
			repeatMode = REPEAT_NONE;
			repeatSection = new PlayRepeat();
			playSeekbar.clearRepeat();
			playSeekbar.addRepeat(repeatSection);
			wnPlayer.removeRepeat();
		}
    }

    /**
     * Switches a tap on the control panel between hiding immediately and restarting the fade
     * timer.
     */
    public void setControlRemovable(boolean controlRemovable) {
        isControlRemovable = controlRemovable;
    }

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "cycle - onPause");
		// Enters background mode, so player callbacks start updating the notification's remote
		// view.
		background = true;
        Log.d(TAG, "isBackground : " + background);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Detaches the video surface while invisible; onResume attaches it again.
		wnPlayer.detachScreen();
		Log.d(TAG, "cycle - onStop");
	}

	@Override
	public void onDestroy() {
		// The seekbar refresh loop ends with the fragment.
		mHandler.removeMessages(SEEKBAR_UPDATE);
		super.onDestroy();
		Log.d(TAG, "cycle - onDestroy");
	}

	private void initContainer() {
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onSurfaceCreated() {
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public void onSurfaceDestroyed() {

	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

    /**
     * Because CURRENT_SIZE is static, the mode also applies to other instances the next time they
     * lay out.
     */
    public void setScreenMode(int screen) {
        CURRENT_SIZE = screen;
        updateVideoSurfaces();
    }

	/**
	 * Stores the new video geometry, then resizes the surfaces and rebuilds the minimap for it.
	 */
	@Override
	public void onNewLayout(int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;

        updateVideoSurfaces();
        initMiniMap(width, height, MINIMIZE_SCALE);
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Takes effect on the next updateVideoSurfaces; the value passed in is returned unchanged.
     */
    public boolean setSubtitleFullScreen(boolean isSubtitleScreen) {
        this.subtitleScreen = isSubtitleScreen;

        return subtitleScreen;
    }

    /**
     * Once set, its layout params size replaces the decor view size in updateVideoSurfaces.
     */
    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void toggleLockControl() {
    }

    /**
     * Kept equal to the speed row's visibility by setUI.
     */
    public boolean displaySpeedSetting = true;

	@Override
    public void onDestroyView() {
	    Log.d("lifecycle", "");
        super.onDestroyView();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The media type last applied by setUI.
     */
    public int playType = 0;

    /**
     * 반복재생
     */
    OnRepeatEventListener onRepeatEventListener = new OnRepeatEventListener() {

        @Override
        public void onEnd(Repeat repeat) {

        }

        // The player removed the section itself, so the button, state and seekbar are reset as on
        // the third press of repeat().
        @Override
        public void onRemove(Repeat repeat) {
            playRepeat.setImageResource(R.mipmap.btn_ab_off);
            repeatMode = REPEAT_NONE;
            repeatSection = new PlayRepeat();
            playSeekbar.clearRepeat();
            playSeekbar.addRepeat(repeatSection);
            wnPlayer.removeRepeat();
        }

        @Override
        public void onStart(Repeat repeat) {

        }
    };

    /**
     * Only sources of type 0 ask the server for saved progress. When progress exists and the
     * duration is not "0", the player pauses and the popup is shown; onPopup then blocks the
     * gesture detector. Yes seeks to the saved second unless progress is "100%", and then plays.
     * No plays from the current position. Both close the popup.
     */
    void requestContinue() {
	    Log.d("Continue", "Called");
        if (wnPlayer.getCurrentMediaSource().getType() == 0) {
            Log.d("PLAYER", "Called - JALVAZO");
            String fileId = wnPlayer.getCurrentFileInfo().getFileId();
            String userId = wnPlayer.getUserId();

            Continue.request(wnPlayer.getHost(), userId, fileId, wnPlayer.getCurrentFileInfo().getInstanceId(), new Continue.OnContinueInfo() {
                @Override
                public void OnGetContinueInfo(ProgressInfo progressInfo) {

                    Log.d("PLAYER", "Continue.request");

                    if (progressInfo.getProgress() != null &&
                        progressInfo.getDur() != null &&
                            !progressInfo.getDur().equals("0")) {
                        Log.d("PLAYER", "Continue.request--2");

                        getWnPlayer().pause();

                        onPopup = true;
                        popupView.setVisibility(View.VISIBLE);
                        // The last two characters of the creation date are dropped before display.
                        tvWriteDate.setText(progressInfo.getCreate_date().substring(0, progressInfo.getCreate_date().length() - 2));
                        tvTotalLength.setText(progressInfo.getDurTime());
                        tvCurrentTime.setText(progressInfo.getPosition());
                        tvProgress.setText(progressInfo.getProgress());
                        tvPopDesc.setText(progressInfo.getProgress().equals("100%") ? "처음부터 다시 시청하시겠습니까?" : "이어서 시청하시겠습니까?");

                        btnConYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!progressInfo.getProgress().equals("100%")) {
                                    getWnPlayer().seek(Long.parseLong(progressInfo.getPos()) * 1000);
                                }

                                getWnPlayer().play();
                                popupView.setVisibility(View.GONE);
                                onPopup = false;
                            }
                        });

                        btnConNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getWnPlayer().play();
                                popupView.setVisibility(View.GONE);
                                onPopup = false;
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Without video, both surfaces are hidden and full-screen toggling is refused with a toast in
     * onClick.
     */
    public void setScreen() {
	    if (!wnPlayer.hasVideo()) {
	        mVideoSurface.setVisibility(View.GONE);
            mSubtitlesSurface.setVisibility(View.GONE);
            canFullScreen = false;
        } else {
            mVideoSurface.setVisibility(View.VISIBLE);
            mSubtitlesSurface.setVisibility(View.VISIBLE);
            canFullScreen = true;
        }
    }

    /**
     * True while the resume popup is up. onTouch then skips the gesture detector and all panning,
     * though pinch events still reach the scale detector.
     */
    private boolean onPopup = false;
}
