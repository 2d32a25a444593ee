/*
 * Bound service that keeps the media player, manager and DRM objects in static fields, which a
 * bound activity sets through the binder's instance, and ties them to audio focus and a custom
 * notification. changeAudioFocus requests or abandons focus, and the focus listener then plays,
 * pauses or stops the player. changeRemoteView builds the notification's views, starts a thumbnail
 * download when the content changes and posts the result through notifyNoti. The notification's
 * play/pause image and its delete action send broadcasts that mReceiver turns into player calls.
 * setPlayer must come before changeRemoteView or a focus change, because those paths read the
 * player.
 */
package com.jalvazo.guide.wenplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.media.wenplayer.core.WNPlayer;
import com.media.wenplayer.core.WNPlayerDrm;
import com.media.wenplayer.core.WNPlayerManager;
import com.media.wenplayer.util.Strings;
import com.jalrelix.skacademy.R;
import com.jalrelix.skacademy.WenPlayerActivity;
import com.velsavik.lib.net.HttpsByteLoader;
import com.velsavik.lib.util.SystemUtils;

public class GuideService extends Service {

    final String TAG = "GuideService";
    /**
     * Used both when building the notification and when creating its channel in notifyNoti, so the
     * two must match.
     */
    final String CHANNEL_ID = "skma_wmplayer2";


    /**
     * Returned from onBind; its getService hands out this instance so a bound caller can reach the
     * setters and notification methods.
     */
    GuideBinder guideBinder = new GuideBinder();

    private static Notification noti;
    private static Notification contiNoti;
    /**
     * The same id is used to post and to cancel, so each post replaces the previous notification
     * instead of adding one.
     */
    private static final int NOTIFICATION_ID = 601;
    private static RemoteViews customNoti;
    private static RemoteViews contiRemoteView;

    /**
     * Set only when a request is granted and cleared only when an abandon is granted, so
     * changeAudioFocus never requests twice in a row or abandons focus it does not hold.
     */
    boolean activeAudioFocus = false;
    /**
     * Static, so every instance of the service and every caller of the getters sees the same
     * objects.
     */
    static WNPlayerManager manager;
    static WNPlayerDrm drm;
    static WNPlayer player;

    /**
     * All actions share this prefix; only PLAYPAUSE and STOP are registered in onCreate and
     * handled by mReceiver.
     */
    public static final String ACTION_REMOTE_GENERIC = Strings.buildPkgString("remote.");
    public static final String ACTION_REMOTE_BACKWARD = ACTION_REMOTE_GENERIC + "Backward";
    public static final String ACTION_REMOTE_PLAY = ACTION_REMOTE_GENERIC + "Play";
    public static final String ACTION_REMOTE_PLAYPAUSE = ACTION_REMOTE_GENERIC + "PlayPause";
    public static final String ACTION_REMOTE_PAUSE = ACTION_REMOTE_GENERIC + "Pause";
    public static final String ACTION_REMOTE_STOP = ACTION_REMOTE_GENERIC + "Stop";
    public static final String ACTION_REMOTE_FORWARD = ACTION_REMOTE_GENERIC + "Forward";
    public static final String ACTION_REMOTE_LAST_PLAYLIST = ACTION_REMOTE_GENERIC + "LastPlaylist";
    public static final String ACTION_REMOTE_LAST_VIDEO_PLAYLIST =    ACTION_REMOTE_GENERIC + "LastVideoPlaylist";
    public static final String ACTION_REMOTE_SWITCH_VIDEO = ACTION_REMOTE_GENERIC + "SwitchToVideo";

    /**
     * Gain resumes playback, full loss stops and releases the player, and both transient kinds
     * pause it.
     */
    AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
            switch (i) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d(TAG, "focus gain");
                    if (!player.isPlaying()) {
                        player.play();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d(TAG, "focus loss");
                    if (player.isPlaying()) {
                        player.stop();
                        player.release();
                        // From here getPlayer returns null until setPlayer is called again.
                        player = null;
                    }
                    // Abandoning clears activeAudioFocus, so a later changeAudioFocus(true) sends
                    // a fresh request.
                    changeAudioFocus(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d(TAG, "focus loss transient");
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    break;
                // Ducking is handled the same way as a transient loss: playback pauses rather than
                // getting quieter.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.d(TAG, "focus loss transient can duck");
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    break;
            }
        }
    };


    public GuideService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return guideBinder;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // notifyNoti relies on this manager, and onCreate runs before any bound caller can reach
        // the service.
        notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(ACTION_REMOTE_PLAYPAUSE);
        filter.addAction(ACTION_REMOTE_STOP);
        // Paired with unregisterReceiver in onDestroy; the receiver is live for the whole life of
        // the service.
        registerReceiver(mReceiver, filter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        notiRemove();

        // Focus is handed back first, so the listener hears no later change without a player.
        changeAudioFocus(false);

        // Only stops the player here, while the focus-loss path also releases it.
        if(player != null){
            player.stop();
            player = null;
        }

        unregisterReceiver(mReceiver);
    }

    // 액티비티 -> 서비스 인스턴스
    public class GuideBinder extends Binder {
        /**
         * Hands out the service object itself, so callers in the same process call its methods
         * directly.
         */
        public GuideService getService(){
            return GuideService.this;
        }
    }


    /**
     * player, manager and drm accessors
     */
    public WNPlayer getPlayer(){
        return player;
    }

    /**
     * Writes the static field, so the player is visible to every path in the service, including
     * the focus listener and mReceiver.
     */
    public void setPlayer(WNPlayer player){
        GuideService.player = player;
    }

    public WNPlayerManager getManager(){
        return manager;
    }

    public void setManager(WNPlayerManager manager){
        GuideService.manager = manager;
    }


    public WNPlayerDrm getDrm(){
        return drm;
    }

    public void setDrm(WNPlayerDrm drm){
        GuideService.drm = drm;
    }


    /**
     * A failed request or abandon leaves activeAudioFocus unchanged, so the same call can simply
     * be retried.
     */
    public void changeAudioFocus(boolean enable) {
        AudioManager mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (mAm == null) {
            return;
        }

        if (enable) {
            if (!activeAudioFocus) {
                Log.d(TAG, "focus on");
                int ret = mAm.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mAm.setParameters("bgm_state=true");
                    activeAudioFocus = true;
                }
            }
        } else {
            if (activeAudioFocus) {
                Log.d(TAG, "focus off");
                int ret = mAm.abandonAudioFocus(onAudioFocusChangeListener);
                if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mAm.setParameters("bgm_state=false");
                    activeAudioFocus = false;
                }
            }
        }
    }



    /**
     * Needs a non-null player. When there is no media source, the views are created but get no
     * title and no click action.
     */
    public void initRemoteView(){
        customNoti = new RemoteViews(getPackageName(), R.layout.noti);

        Intent rIntent = new Intent(ACTION_REMOTE_PLAYPAUSE);
        final PendingIntent rPendingIntent = PendingIntent.getBroadcast(this, 0, rIntent, 0);

        if(player.getCurrentMediaSource() != null) {
            String title = player.getCurrentMediaSource().getSubject();
            customNoti.setTextViewText(R.id.noti_txt_title, title);
            customNoti.setOnClickPendingIntent(R.id.noti_img_pp, rPendingIntent);
            customNoti.setImageViewResource(R.id.noti_img_pp, R.drawable.button_play);
        }
    }

    /**
     * Nulling customNoti makes the next changeRemoteView rebuild the views through initRemoteView.
     */
    public void notiRemove(){
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.cancel(NOTIFICATION_ID);
        customNoti = null;
    }

    /**
     * Last decoded thumbnail. It persists across calls, so the previous content's image stays
     * shown until a new download succeeds.
     */
    private Bitmap prevBitmap = null;

    /**
     * Does nothing unless a player with a media source exists. It runs twice per new content:
     * first with content id B after A, so the title is set and a download starts; then from
     * onLoadSuccess, when the ids match, so no download starts and the new bitmap is placed.
     */
    public void changeRemoteView(boolean isPlaying){
        if (player != null && player.getCurrentMediaSource() != null) {

            if(customNoti==null)initRemoteView();

            if(!prevContentId.equals(player.getCurrentMediaSource().getContentId())){
                prevContentId = player.getCurrentMediaSource().getContentId();
                String title = player.getCurrentMediaSource().getSubject();
                customNoti.setTextViewText(R.id.noti_txt_title, title);

                HttpsByteLoader imgLoader = new HttpsByteLoader(new HttpsByteLoader.IHttpByteLoaderListener() {
                    @Override
                    public void onLoadSuccess(byte[] imgBytes) {
                        // A failed load leaves the old bitmap in place and posts nothing new.
                        if(imgBytes == null) return;
                        prevBitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                        // Re-entry uses the isPlaying captured from the call that started the
                        // download.
                        changeRemoteView(isPlaying);
                    }
                });

                imgLoader.execute("http://media.example" + player.getCurrentMediaSource().getThumbnail());
            }

            if(prevBitmap != null){
                customNoti.setImageViewBitmap(R.id.noti_img_icon, prevBitmap);
            }else{
                customNoti.setImageViewResource(R.id.noti_img_icon, R.drawable.app_icon_status);
            }

            // The image shows the action a tap would take: pause while playing, play while paused.
            if(isPlaying){
                customNoti.setImageViewResource(R.id.noti_img_pp, R.drawable.button_pause);
            }else{
                customNoti.setImageViewResource(R.id.noti_img_pp, R.drawable.button_play);
            }
            
            
            // Used as the delete intent, so swiping the notification away sends STOP, which
            // mReceiver handles by pausing and cancelling the notification.
            Intent stopIntent = new Intent(ACTION_REMOTE_STOP);
            // Both broadcasts use request code 0; they remain separate PendingIntents because
            // their actions differ.
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0 , stopIntent, 0);
            
            noti = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.app_icon_status)
                    .setCustomContentView(customNoti)
                    .setDeleteIntent(stopPendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(PendingIntent.getActivity(getBaseContext(), 10,
                            new Intent(getBaseContext(), WenPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();


            notifyNoti(isPlaying);
        }
    }

    private NotificationManager notiManager;

    /**
     * Content id whose title and thumbnail were last requested; changeRemoteView compares against
     * it so each content is downloaded once.
     */
    private String prevContentId = "";

    /**
     * Posts nothing when SystemUtils.isActivtyAlive(this) is true or when the subject is blank.
     * For example, a subject of "  " trims to nothing and is skipped.
     */
    private void notifyNoti(boolean isPlaying){
        if(SystemUtils.isActivtyAlive(this)) return;
        if(player.getCurrentMediaSource() != null && !player.getCurrentMediaSource().getSubject().trim().equalsIgnoreCase("")) {

            if (isPlaying) {
                Log.d("CreNoti", "to Play");
            } else {
                Log.d("CreNoti", "to Pause");
            }

            // From Android O a channel is required; each time, the channel with the other id is
            // deleted and CHANNEL_ID is created at low importance. Creating an existing channel id
            // again is allowed by the platform.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notiManager.deleteNotificationChannel("skms_wmplayer");
                NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                        "skma notification",
                        NotificationManager.IMPORTANCE_LOW);

                notiManager.createNotificationChannel(chan);
            }


            notiManager.notify(NOTIFICATION_ID, noti);
        }
    }


    /**
     * Broadcasts are ignored while no player is set. STOP pauses rather than stops, and the
     * notification stays gone until changeRemoteView posts it again.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(player != null) {
                if (intent.getAction().equalsIgnoreCase(ACTION_REMOTE_PLAYPAUSE)) {
                    if (player.isPlaying())
                        player.pause();
                    else
                        player.play();
                }else if(intent.getAction().equals(ACTION_REMOTE_STOP)) {
                    player.pause();
                    notiRemove();

                }
            }
        }

    };

    private void test(){


    }
}
