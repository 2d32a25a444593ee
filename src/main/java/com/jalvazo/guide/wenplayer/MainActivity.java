/*
 * A single activity that works as a hand-driven test console for a media SDK, in five tabs:
 * download management, download and recent-play lists, DRM downloads, DRM device, authorization
 * and report calls, and a player. onCreate looks up every view and attaches click handlers.
 * onResume binds to GuideService. onServiceConnected stores the service and calls initService,
 * which creates the player, manager and DRM objects on the service only when they are missing and
 * registers listeners on them. Each listener reports SDK results by appending lines to a per-tab
 * text view through addText. Shared mutable state is the bound service, the two single-slot
 * download handles wnDownload and wnDrmDownload, and the full-screen flag used by
 * changeFullScreen.
 */
package com.jalvazo.guide.wenplayer;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.media.wenplayer.addon.obj.FileInfo;
import com.media.wenplayer.addon.obj.PlayFileInfo;
import com.media.wenplayer.container.inter.Repeat;
import com.media.wenplayer.core.MediaSource;
import com.media.wenplayer.core.WNPlayer;
import com.media.wenplayer.core.WNPlayerDrm;
import com.media.wenplayer.core.WNPlayerManager;
import com.media.wenplayer.core.listener.OnDownloadDeleteListener;
import com.media.wenplayer.core.listener.OnDownloadListener;
import com.media.wenplayer.core.listener.OnRepeatEventListener;
import com.media.wenplayer.core.listener.OnSetupListener;
import com.media.wenplayer.core.listener.OnWDrmAuthListener;
import com.media.wenplayer.core.listener.OnWDrmDeviceListener;
import com.media.wenplayer.core.listener.OnWDrmDownloadDeleteListener;
import com.media.wenplayer.core.listener.OnWDrmDownloadListener;
import com.media.wenplayer.core.listener.OnWDrmReportListener;
import com.media.wenplayer.drmac.DownloadInterface;
import com.media.wenplayer.drmac.WDRMAuthInfo;
import com.media.wenplayer.util.mns.OnPlayStatusListener;
import com.jalrelix.skacademy.R;
import com.jalvazo.guide.wenplayer.gui.WNPlayerFragment;
import com.jalvazo.guide.wenplayer.util.WNApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The view references below are filled by the init methods in onCreate. The SDK objects are held
 * on the bound service instead, so initService reuses whatever the service already has.
 */
public class MainActivity extends AppCompatActivity {


    /**
     * Used for the log line when initService finds no player; onPlayStatus declares a local TAG of
     * its own that shadows this one.
     */
    static final String TAG = "MA";
    /**
     * Stays null until onServiceConnected assigns it. onPause checks it for null, but the click
     * handlers dereference it directly and so rely on the service already being bound when a
     * button is pressed.
     */
    private GuideService service = null;

    /**
     * host and userId are passed unchanged to the WNPlayer, WNPlayerManager and WNPlayerDrm
     * constructors in initService.
     */
    private String host = "http://cdn.example";
    private String userId = "android";


    /*
     * Manager
     */
    //Module
    private Button btnManageModuleClear;
    /**
     * Shows the manager setup outcome; the setup callbacks call setText on it, which replaces its
     * content rather than appending.
     */
    private EditText tvModuleCallback;
    //Download
    private Button btnManageDownloadClear;
    private Button btnAddDownloadSample1;
    private Button btnAddDownloadSample2;
    private Button btnAddDownload;
    private Button btnDownCancel;
    private TextView tvDownloadCallback;
    private EditText etDownloadFileId;
    private EditText etDownloadSettId;
    /**
     * Single-slot handle for the manager download started from this tab; non-null blocks the three
     * add buttons until cancel, completion or a delete callback clears it.
     */
    private DownloadInterface wnDownload = null;

    /*
     * DRM(WebAnser)
     */
    //Module
    private Button btnDrmModuleClear;
    /**
     * Shows the DRM setup outcome; as on the manager tab, it is replaced with setText rather than
     * appended to.
     */
    private EditText tvDrmModuleCallback;
    //Download
    private Button btnDrmDownloadClear;
    private Button btnDrmAddDownloadSample1;
    private Button btnDrmAddDownloadSample2;
    private Button btnDrmAddDownload;
    private Button btnDrmDownCancel;
    private EditText tvDrmDownloadCallback;
    private EditText etDrmDownloadFileId;
    /**
     * Same single-slot rule as wnDownload, for DRM downloads. The DRM listener clears it on
     * completion, failure and delete-complete, and the cancel button clears it too.
     */
    private DownloadInterface wnDrmDownload = null;



    /*
     * Player
     */
    //Module
    /*Live
     *Vod
     *Aod
     *Local**/
    //Callback Event
    //GetPlaylist
    //GetPlayIndex
    private FrameLayout tabLayout;
    /**
     * Container whose layout size changeFullScreen switches between the portrait and full-screen
     * sizes computed in initPlayer.
     */
    private FrameLayout player;
    private Button btnLive;
    private Button btnVod;
    private Button btnAod;
    private Button btnLocal;
    private Button btnGetPlaylist;
    private Button btnGetPlayIndex;
    private Button btnGetPlaylistItem;
    private EditText etPlayIndex;
    /**
     * Receives player playlist dumps, repeat events and every play-status line.
     */
    private TextView tvPlayerCallback;
    private Button btnPlayerClear;

    /**
     * Portrait player size in pixels, filled once by initPlayer and reapplied whenever full screen
     * is left.
     */
    int playerX = 0;
    int playerY = 0;
    /**
     * Full-screen player size, also computed once in initPlayer from the portrait display size.
     */
    int playerFullX = 0;
    int playerFullY = 0;

    /**
     * Created in initPlayer, then placed into fl_player by initService once a player exists.
     */
    private WNPlayerFragment wnPlayerFragment;


    /*
     * only for test
     */
    private String sampleFileId1 = "e9d22c39-3001-46d8-99a7-0fbb5457ba28";
    /**
     * Settle ids go to addDownload as strings together with the matching sample file id; the
     * sample buttons skip the numeric check that the free-input button applies.
     */
    private String sampleSettId1="47";
    private String sampleFileId2 = "9193a730-436e-480c-8189-2b6fd812e42e";
    private String sampleSettId2="47";

    /**
     * DRM sample ids used by the DRM tab's sample buttons; they are reused as listVod5 and
     * listVod6.
     */
    private String drmSampleFileId1 = "68bf6ad2-c6aa-4f71-9810-28c9cb3bca30";
    private String drmSampleFileId2 = "cda9f33e-b7c0-4210-b7ca-ee4deaa96e5a";
    /**
     * Paired with setType(3) in the live button handler.
     */
    private String sampleLive = "rtmp://203.0.113.10/live/sample.stream";

    /**
     * Evaluated once, when the activity object is constructed, from the external storage root;
     * reading it depends on the storage permission requested in permissionCheck.
     */
    private String sampleFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "testVideo/" + "dev_test.mp4";

    /*
     * 1) 총6개 vod
     */
    private String listVod1 = sampleFileId1;
    /**
     * The first two vod ids reuse the manager samples and the last two reuse the DRM samples.
     */
    private String listVod2 = sampleFileId2;
    private String listVod3 = "19892f0a-fa97-466b-a433-ed75c420e0f5";
    private String listVod4 = "5b1ef218-c1c5-47d0-b20b-64f50d3cf8c3";
    private String listVod5 = drmSampleFileId1;
    private String listVod6 = drmSampleFileId2;

    /**
     * Six content-id sources; only the first one carries a subject.
     */
    MediaSource[] vodArr = new MediaSource[]{
            new MediaSource().setContentId(listVod1).setSubject("톡톡톡 트로피카나"),
            new MediaSource().setContentId(listVod2),
            new MediaSource().setContentId(listVod3),
            new MediaSource().setContentId(listVod4),
            new MediaSource().setContentId(listVod5),
            new MediaSource().setContentId(listVod6)
    };

    /*
     * 2) 총6개 aod
     */
    private String listAod1 = "25cc5363-5982-4b0e-bd87-af89ea6c9431";
    /**
     * Content ids gathered into aodArr for the AOD button.
     */
    private String listAod2 = "37c92c01-df63-438e-b10d-d3fba90de723";
    private String listAod3 = "a558408f-6c90-4e38-8b71-737ef11ab637";
    private String listAod4 = "6b1ffcac-cc1e-4758-897a-2f5d46903b28";
    private String listAod5 = "d323d55d-05a5-4cdb-8967-a072fe1fc0c3";
    private String listAod6 = "57d652c8-9dcb-4686-8bf5-abe9dcc64a6d";

    /**
     * Passed as a whole to setMedias by the AOD button, in this array order.
     */
    MediaSource[] aodArr = new MediaSource[]{
            new MediaSource().setContentId(listAod1),
            new MediaSource().setContentId(listAod2),
            new MediaSource().setContentId(listAod3),
            new MediaSource().setContentId(listAod4),
            new MediaSource().setContentId(listAod5),
            new MediaSource().setContentId(listAod6)
    };


    /*
     * DRM(WebAnswer)
     */

    // module
    private Button btnDrmDeviceClear;
    /**
     * Device register and unregister results from OnWDrmDeviceListener are appended here.
     */
    private EditText tvDrmDeviceCallback;
    private Button btnDrmAuthNReportClear;
    /**
     * Shared by the authorization and report listeners and by the percent range message.
     */
    private EditText tvDrmAuthNReportCallback;
    private Button btnAddDevice;
    private Button btnRemoveDevice;
    private Button btnAuthContent;
    private Button btnReportPlayStatus;
    private Button btnReportPlayEnd;
    /**
     * Parsed as an int and range-checked before reportPlayStatus is called.
     */
    private EditText etPlayPercentage;
    /**
     * One file id field feeds the auth, report-status and report-end buttons alike.
     */
    private EditText etDrmAuthNReportFileId;


    /**
     * Only delegates to the base class; touch handling is unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        return super.onTouchEvent(event);
    }

    /**
     * Must run before initManageClickEvent, which calls setOnClickListener on these buttons and
     * would otherwise dereference null fields.
     */
    void initManage() {
        btnManageModuleClear = findViewById(R.id.btn_manage_clear1);
        btnManageDownloadClear = findViewById(R.id.btn_manage_clear2);
        btnAddDownloadSample1 = findViewById(R.id.btn_manage_add_download1);
        btnAddDownloadSample2 = findViewById(R.id.btn_manage_add_download2);
        btnAddDownload = findViewById(R.id.btn_manage_add_download3);
        btnDownCancel = findViewById(R.id.btn_manage_cancel_download);

        tvModuleCallback = findViewById(R.id.tv_manage_callback1);
        // A scrolling movement method lets the text view scroll once appended lines exceed its
        // height.
        tvModuleCallback.setMovementMethod(new ScrollingMovementMethod());
        tvDownloadCallback = findViewById(R.id.tv_manage_callback2);
        tvDownloadCallback.setMovementMethod(new ScrollingMovementMethod());
        etDownloadFileId = findViewById(R.id.txt_manage_input_file_id);
        // The add-download handler reads this as the settle id.
        etDownloadSettId=findViewById(R.id.txt_manage_input_sett_id);
    }

    /*
     * Tab 2
     */
    void initManage2() {
        // These fields are declared near the end of the class; Java resolves them regardless of
        // where they are declared.
        btnManageListClear = findViewById(R.id.btn_manage2_clear1);
        btnManageInfoClear = findViewById(R.id.btn_manage2_clear2);
        btnGetDownloadList = findViewById(R.id.btn_manage2_get_download_list);
        btnGetRecentPlaylist = findViewById(R.id.btn_manage2_get_recent_playlist);
        btnGetDownloadFile = findViewById(R.id.btn_manage2_get_download_info);
        btnDeleteDownloadFile = findViewById(R.id.btn_manage2_delete_download_info);
        btnDeleteRecentFile = findViewById(R.id.btn_manage2_delete_recent_play);
        btnDeleteRecentPlaylist = findViewById(R.id.btn_manage2_delete_recent_play_all);

        tvListCallback = findViewById(R.id.tv_manage2_callback1);
        tvListCallback.setMovementMethod(new ScrollingMovementMethod());
        tvListControlCallback=findViewById(R.id.tv_manage2_callback2);
        tvListControlCallback.setMovementMethod(new ScrollingMovementMethod());
        // Index inputs for the lookup and delete buttons; each holds a position in the list
        // returned by the SDK, not a file id.
        etDownloadIndex = findViewById(R.id.et_download_index);
        etRecentIndex = findViewById(R.id.et_recent_index);

    }

    /**
     * Must run before initDrmClickEvent for the same null-field reason as initManage.
     */
    void initDrm() {
        btnDrmModuleClear = findViewById(R.id.btn_drm_clear1);
        btnDrmDownloadClear = findViewById(R.id.btn_drm_clear2);
        btnDrmAddDownloadSample1 = findViewById(R.id.btn_drm_add_download1);
        btnDrmAddDownloadSample2 = findViewById(R.id.btn_drm_add_download2);
        btnDrmAddDownload = findViewById(R.id.btn_drm_add_download3);
        btnDrmDownCancel = findViewById(R.id.btn_drm_download_cancel);

        tvDrmModuleCallback = findViewById(R.id.tv_drm_callback1);
        tvDrmModuleCallback.setMovementMethod(new ScrollingMovementMethod());
        tvDrmDownloadCallback = findViewById(R.id.tv_drm_callback2);
        tvDrmDownloadCallback.setMovementMethod(new ScrollingMovementMethod());
        etDrmDownloadFileId = findViewById(R.id.txt_drm_input_file_id);
    }

    /*
     * Tab 4
     */
    void initDrm2() {
        // Tab four's views, used by initDrm2ClickEvent.
        btnDrmDeviceClear = findViewById(R.id.btn_drm2_clear1);
        btnDrmAuthNReportClear = findViewById(R.id.btn_drm2_clear2);
        btnAddDevice = findViewById(R.id.btn_drm2_add_device);
        btnRemoveDevice = findViewById(R.id.btn_drm2_remove_device);
        btnAuthContent = findViewById(R.id.btn_drm2_auth);
        btnReportPlayStatus = findViewById(R.id.btn_drm2_report);
        btnReportPlayEnd = findViewById(R.id.btn_drm2_report_end);

        tvDrmDeviceCallback = findViewById(R.id.tv_drm2_callback1);
        tvDrmDeviceCallback.setMovementMethod(new ScrollingMovementMethod());
        tvDrmAuthNReportCallback = findViewById(R.id.tv_drm2_callback2);
        tvDrmAuthNReportCallback.setMovementMethod(new ScrollingMovementMethod());
        etPlayPercentage = findViewById(R.id.txt_drm2_play_percent);
        etDrmAuthNReportFileId = findViewById(R.id.et_drm2_input_file_id);
    }

    /**
     * Computes both player sizes from the display size at startup, applies the portrait size, and
     * creates the fragment that initService later attaches.
     */
    void initPlayer() {
        player = findViewById(R.id.fl_player);

        Point point = new Point();
        // Reads the display size while in portrait, so point.x is the short side and point.y the
        // long side.
        getWindowManager().getDefaultDisplay().getSize(point);
        // For a 1080-pixel-wide display, playerX = 1080 - 20 = 1060.
        playerX = point.x - 20;
        // Height for a 16:9 frame, less 14: with a width of 1080, 1080*9 = 9720, /16 = 607
        // (integer division), -14 = 593.
        playerY = ((point.x * 9) / 16) - 14;

        // Full-screen width is taken from the portrait height, because the activity turns to
        // landscape; for a height of 1920 this gives 1906.
        playerFullX = point.y - 14;
        // Full-screen height is 85 percent of the portrait width, so 1080 gives 1080*85/100 = 918.
        playerFullY = (point.x * 85) / 100;

        // Applies the portrait size right away, so the frame is sized before any player is
        // attached.
        ViewGroup.LayoutParams params = player.getLayoutParams();
        params.width = playerX;
        params.height = playerY;
        player.setLayoutParams(params);

        btnLive = findViewById(R.id.btn_player_live);
        btnVod = findViewById(R.id.btn_player_vod);
        btnAod = findViewById(R.id.btn_player_aod);
        btnLocal = findViewById(R.id.btn_player_local);
        btnGetPlaylist = findViewById(R.id.btn_player_get_list);
        btnGetPlayIndex = findViewById(R.id.btn_player_get_index);
        btnGetPlaylistItem = findViewById(R.id.btn_player_get_item);

        tvPlayerCallback = findViewById(R.id.tv_player_callback);
        tvPlayerCallback.setMovementMethod(new ScrollingMovementMethod());

        btnPlayerClear = findViewById(R.id.btn_player_clear);
        etPlayIndex = findViewById(R.id.et_play_index);

        // The fragment is created before any service exists; initService gives it a player later.
        wnPlayerFragment = new WNPlayerFragment();
        // Hands the container frame to the fragment.
        wnPlayerFragment.setParentView(player);

        // The callback's isFullSize argument is ignored; changeFullScreen flips its own
        // isFullScreen flag each time it is called.
        wnPlayerFragment.setWnPlayerViewSizeListener(new WNPlayerFragment.WNPlayerViewSizeListener() {
            @Override
            public void onChangeFullSize(boolean isFullSize) {
                changeFullScreen();
            }
        });
    }

    /**
     * Manager tab handlers. The add and cancel buttons keep at most one tracked download, using
     * wnDownload as the slot.
     */
    void initManageClickEvent() {
        btnManageModuleClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvModuleCallback.setText("");
            }
        });
        btnManageDownloadClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvDownloadCallback.setText("");
            }
        });
        btnAddDownloadSample1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-null handle means a download started here has not been cleared yet, so a
                // second one is refused with a message.
                if (wnDownload == null) {
                    // The handle returned by addDownload is kept so that the cancel button can
                    // call cancelDownload on it.
                    wnDownload = service.getManager().addDownload(sampleFileId1, sampleSettId1);
                } else {
                    addText(tvDownloadCallback, "현재 다운로드 중인 컨탠츠가 있습니다.");
                }
            }
        });
        btnAddDownloadSample2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (wnDownload == null) {
                    wnDownload = service.getManager().addDownload(sampleFileId2,sampleSettId2);
                } else {
                    addText(tvDownloadCallback, "현재 다운로드 중인 컨탠츠가 있습니다.");
                }
            }
        });
        btnAddDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (wnDownload == null) {
                    try {
                        // The file id is sent exactly as typed, without trimming.
                        String inputId = etDownloadFileId.getText().toString();
                        // 강제적 쌤id 숫자 확인용 - 추 후 삭제
                        Integer.parseInt(etDownloadSettId.getText().toString());
                        // The raw text must first parse as an int, and only then is the trimmed
                        // value sent: "47" passes, while "4a" or an empty field jumps to the catch
                        // and nothing is queued.
                        String sett = etDownloadSettId.getText().toString().trim();
                        wnDownload = service.getManager().addDownload(inputId, sett);
                    } catch (NumberFormatException nfe) {
                        // Only a NumberFormatException is caught here; exceptions from addDownload
                        // itself are not.
                        addText(tvDownloadCallback, "SettId 에 숫자를 입력해주세요.");
                    }

                } else {
                    addText(tvDownloadCallback, "현재 다운로드 중인 컨탠츠가 있습니다.");
                }
            }
        });
        btnDownCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancels through the stored handle and then empties the slot, so the add buttons
                // work again.
                if(wnDownload!=null){

                    wnDownload.cancelDownload();
                    wnDownload=null;
                }else{
                    addText(tvDownloadCallback,"현재 다운로드중인 컨탠츠가 없습니다.");
                }
            }
        });
    }

    /*
     * Tab 2 event
     */

    void initManage2ClickEvent() {
        btnManageListClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvListCallback.setText("");
            }
        });
        btnManageInfoClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvListControlCallback.setText("");
            }
        });
        /*
        * 다운로드 리스트 가져오기
        * */
        btnGetDownloadList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list, only the "no files" message is appended.
                if (service.getManager().getDownloadList().size() > 0) {

                    String totalNum = "total - " + service.getManager().getDownloadList().size() + " 개\n\n\n";
                    addText(tvListCallback, totalNum);
                    // The printed index is the position in the list, which is the same position
                    // the lookup and delete buttons pass to get(idx).
                    int j = 0;
                    for (FileInfo mfi : service.getManager().getDownloadList()) {
                        String text = "index - " + j++ + "\n";
                        text += "fileId - " + mfi.getFileId() + "\n";
                        text += "fileName - " + mfi.getFileName() + "\n";
                        text += "fileSize - " + mfi.getFileSize() + "\n";
                        // The line labelled filePath actually prints getStreamUrl.
                        text += "filePath - " + mfi.getStreamUrl() + "\n";
                        text += "playtime - " + mfi.getPlaytime() + "\n";
                        text += "settSeq - " + mfi.getSettSeq() + "\n";
                        text += "thumbnail - " + mfi.getThumbnail() + "\n";
                        text += "downloadDate - " + mfi.getDownloadDate() + "\n";
                        text += "type - " + mfi.getType() + "\n";
                        text += "userId - " + mfi.getUserId() + "\n";

                        addText(tvListCallback, text);
                    }
                } else {
                    String text = "다운로드 받은 파일이 없습니다.";
                    addText(tvListCallback, text);
                }
            }
        });

        /*
         * 최근재생 리스트 가져오기
         */
        btnGetRecentPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the download list: a total line first, then one block per entry.
                if (service.getManager().getRecentPlaylist().size() > 0) {
                    String totalNum = "total - " + service.getManager().getRecentPlaylist().size() + " 개\n\n\n";
                    addText(tvListCallback, totalNum);
                    int j = 0;
                    for (PlayFileInfo pfi : service.getManager().getRecentPlaylist()) {

                        String text = "index - " + j++ + "\n";
                        text += "fileId - " + pfi.getFileId() + "\n";
                        text += "fileName - " + pfi.getFileName() + "\n";
                        text += "playtime - " + pfi.getPlaytime() + "\n";
                        // This label has no " - " separator, unlike the other lines.
                        text += "playdate" + pfi.getPlayDate() + "\n";
                        // An entry whose stream type equals -3581 is labelled DOWNLOAD; every
                        // other value is labelled STREAM.
                        String type = pfi.getStreamType() == -3581 ? "DOWNLOAD" : "STREAM";
                        text += "streamType - " + type + "\n";
                        addText(tvListCallback, text);
                    }
                } else {
                    String text = "최근재생 정보가 없습니다.";
                    addText(tvListCallback, text);
                }
            }
        });

        /*
         * 파일하나 가져오기
         */
        btnGetDownloadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Input is trimmed before parsing, so " 2" is read as 2.
                    int idx = Integer.parseInt(etDownloadIndex.getText().toString().trim());

                    // The index is turned into a file id through the list, and then
                    // getDownloadFile fetches that single entry.
                    String fileId = service.getManager().getDownloadList().get(idx).getFileId();
                    FileInfo info=service.getManager().getDownloadFile(fileId);

                    String text = "";
                    text += "fileId - " + info.getFileId() + "\n";
                    text += "fileName - " + info.getFileName() + "\n";
                    text += "fileSize - " + info.getFileSize() + "\n";
                    text += "filePath - " + info.getStreamUrl() + "\n";
                    text += "playtime - " + info.getPlaytime() + "\n";
                    text += "settSeq - " + info.getSettSeq() + "\n";
                    text += "thumbnail - " + info.getThumbnail() + "\n";
                    text += "downloadDate - " + info.getDownloadDate() + "\n";
                    text += "type - " + info.getType() + "\n";
                    text += "userId - " + info.getUserId() + "\n";

                    addText(tvListControlCallback, text);

                } catch (Exception e) {
                    // Any exception, such as a non-numeric index or an index past the end of the
                    // list, ends up here; if getMessage returns null, the string "null" is
                    // appended.
                    addText(tvListControlCallback,e.getMessage());
                }

            }
        });

        /*
         * 파일 하나 삭제
         */
        btnDeleteDownloadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int idx = Integer.parseInt(etDownloadIndex.getText().toString().trim());
                    // Index 0 selects the first entry of getDownloadList.
                    String fileId = service.getManager().getDownloadList().get(idx).getFileId();

                    // The outcome comes back asynchronously through the OnDownloadDeleteListener
                    // that initService registered, which writes to tvListControlCallback.
                    service.getManager().deleteDownloadFile(fileId);

                } catch (Exception e) {
                    addText(tvListControlCallback,e.getMessage());
                }
            }
        });

        /*
         * 최근재생기록 하나 삭제
         */
        btnDeleteRecentFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int idx = Integer.parseInt(etRecentIndex.getText().toString().trim());
                    // fileId and streamType are both read from the same index, and
                    // deleteRecentPlaylist takes them as a pair.
                    String fileId = service.getManager().getRecentPlaylist().get(idx).getFileId();
                    int streamType = service.getManager().getRecentPlaylist().get(idx).getStreamType();

                    service.getManager().deleteRecentPlaylist(fileId, streamType);

                } catch (Exception e) {
                    // A bad index or parse failure is reported here, and nothing is deleted.
                    addText(tvListControlCallback,e.getMessage());
                }
            }
        });

        /*
         * 최근재생기록 전체 삭제
         */
        btnDeleteRecentPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No confirmation is asked and no result is written to any view.
                service.getManager().deleteRecentPlaylistAll();
            }
        });
    }

    /*
     * DRM(WebAnswer) - Tab 3
     */
    void initDrmClickEvent() {
        // DRM tab three handlers, which mirror the manager tab but call downloadContent with only
        // a file id.
        btnDrmModuleClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvDrmModuleCallback.setText("");
            }
        });
        btnDrmDownloadClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvDrmDownloadCallback.setText("");
            }
        });
        btnDrmAddDownloadSample1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (wnDrmDownload == null) {
                    // The returned handle occupies the DRM slot until a listener callback or the
                    // cancel button clears it.
                    wnDrmDownload = service.getDrm().downloadContent(drmSampleFileId1);
                } else {
                    addText(tvDrmDownloadCallback, "현재 다운로드 중인 컨탠츠가 있습니다.");
                }
            }
        });
        btnDrmAddDownloadSample2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (wnDrmDownload == null) {
                    wnDrmDownload = service.getDrm().downloadContent(drmSampleFileId2);
                } else {
                    addText(tvDrmDownloadCallback, "현재 다운로드 중인 컨탠츠가 있습니다.");
                }
            }
        });
        btnDrmAddDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wnDrmDownload == null) {
                    //강제로 ID 지정.
                    String inputId = etDrmDownloadFileId.getText().toString();

                    wnDrmDownload = service.getDrm().downloadContent(inputId);
                } else {
                    addText(tvDrmDownloadCallback, "현재 다운로드 중인 컨탠츠가 있습니다.");
                }
            }
        });
        btnDrmDownCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(wnDrmDownload!=null){

                    // The slot is cleared right after cancelDownload is called, without waiting
                    // for any callback.
                    wnDrmDownload.cancelDownload();
                    wnDrmDownload=null;
                }else{
                    addText(tvDrmDownloadCallback,"현재 다운로드 중인 컨탠츠가 없습니다.");
                }
            }
        });

    }

    /**
     * Tab four handlers. Each call returns nothing here; its result shows up later through the DRM
     * listeners registered in initService.
     */
    void initDrm2ClickEvent() {
        btnDrmDeviceClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvDrmDeviceCallback.setText("");
            }
        });
        btnDrmAuthNReportClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvDrmAuthNReportCallback.setText("");
            }
        });

        btnAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Success or failure is reported through OnWDrmDeviceListener to
                // tvDrmDeviceCallback.
                service.getDrm().addDevice();
            }
        });
        btnRemoveDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service.getDrm().removeDevice();
            }
        });
        btnAuthContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileId = etDrmAuthNReportFileId.getText().toString().trim();
                // The result comes back through OnWDrmAuthListener to tvDrmAuthNReportCallback.
                service.getDrm().authContent(fileId);
            }
        });
        btnReportPlayStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String fileId = etDrmAuthNReportFileId.getText().toString().trim();
                    // The percent text is not trimmed before parsing.
                    int percent = Integer.parseInt(etPlayPercentage.getText().toString());
                    // The range is inclusive: 0 and 100 are sent, while 101 or -1 only produce the
                    // range message.
                    if (percent >= 0 && percent <= 100)
                        service.getDrm().reportPlayStatus(fileId, percent);
                    else
                        addText(tvDrmAuthNReportCallback, "0 - 100 사이의 정수를 입력해주세요.");
                } catch (NumberFormatException nfe) {
                    addText(tvDrmAuthNReportCallback, "percent 에 숫자를 입력해주세요.");
                }
            }
        });
        btnReportPlayEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileId = etDrmAuthNReportFileId.getText().toString().trim();
                // Uses the same file id field as the auth and report-status buttons.
                service.getDrm().reportPlayEnd(fileId);
            }
        });
    }


    /**
     * Player tab handlers. The live and local buttons call play() after setMedia, whereas the VOD
     * and AOD buttons only hand the player its media.
     */
    void initPlayerClickEvent() {
        btnPlayerClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPlayerCallback.setText("");
            }
        });
        btnLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the media type to 3 with a URL instead of a content id.
                service.getPlayer().setMedia(new MediaSource().setType(3).setUrl(sampleLive));
                service.getPlayer().play();
            }
        });
        btnVod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets a single content-id source with a subject; play() is not called here.
                service.getPlayer().setMedia(new MediaSource().setContentId(sampleFileId1).setSubject("톡톡톡"));
            }
        });
        btnAod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the player's media with all six AOD sources.
                service.getPlayer().setMedias(aodArr);
            }
        });
        btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the media type to 1 with the file path built at construction, then starts
                // playback.
                service.getPlayer().setMedia(new MediaSource().setType(1).setUrl(sampleFilePath));
                service.getPlayer().play();
            }
        });
        btnGetPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = "";
                int j = 0;
                // The playlist is fetched once for the count and again for the loop.
                text += "total - " + service.getPlayer().getPlaylist().size() + "개\n\n";
                addText(tvPlayerCallback, text);

                for (FileInfo mfi : service.getPlayer().getPlaylist()) {
                    String text2 = "index - " + j++ + "\n";
                    text2 += "fileName - " + mfi.getFileName() + "\n";
                    text2 += "fileSize - " + mfi.getFileSize() + "\n";
                    text2 += "filePath - " + mfi.getStreamUrl() + "\n";
                    text2 += "playtime - " + mfi.getPlaytime() + "\n";
                    text2 += "settSeq - " + mfi.getSettSeq()+ "\n";
                    text2 += "thumbnail - " + mfi.getThumbnail() + "\n";
                    text2 += "downloadDate - " + mfi.getDownloadDate() + "\n";
                    text2 += "type - " + mfi.getType() + "\n";
                    text2 += "userId - " + mfi.getUserId() + "\n";

                    addText(tvPlayerCallback, text2);
                }
            }
        });
        btnGetPlayIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = "";
                try {
                    // Starts from the play index, but the next check replaces the text whenever
                    // the current source's type is not 0.
                    text = "PlayIndex : " + service.getPlayer().getPlayIndex();
                    if (wnPlayerFragment.getWnPlayer().getCurrentMediaSource()
                            .getType() != 0) {
                        text = "is Not JALVAZO MediaSource";
                    }
                } catch (Exception e) {
                    // Any failure, for example a missing player or current source, turns the text
                    // into the exception's string.
                    text = e.toString();
                } finally {
                    // Runs whether or not an exception occurred, so a press always appends exactly
                    // one line.
                    addText(tvPlayerCallback, text);
                }
            }
        });
        btnGetPlaylistItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Indexes the playlist positions printed by the playlist button.
                    int index = Integer.parseInt(etPlayIndex.getText().toString().trim());
                    FileInfo mfi = service.getPlayer().getPlayListItem(index);

                    String text = "";
                    text += "fileId - " + mfi.getFileId() + "\n";
                    text += "fileName - " + mfi.getFileName() + "\n";
                    text += "fileSize - " + mfi.getFileSize() + "\n";
                    text += "filePath - " + mfi.getStreamUrl() + "\n";
                    text += "playtime - " + mfi.getPlaytime() + "\n";
                    text += "settSeq - " + mfi.getSettSeq() + "\n";
                    text += "thumbnail - " + mfi.getThumbnail() + "\n";
                    text += "downloadDate - " + mfi.getDownloadDate() + "\n";
                    text += "type - " + mfi.getType() + "\n";
                    text += "userId - " + mfi.getUserId() + "\n";

                    addText(tvPlayerCallback, text);
                } catch (NumberFormatException nfe) {
                    // This catch must come before the general Exception catch, because a subclass
                    // catch placed after its superclass's catch will not compile.
                    addText(tvPlayerCallback, "숫자를 입력해주세요.");
                } catch (Exception e) {
                    addText(tvPlayerCallback, e.toString());
                }

            }
        });
    }

    /*
     * callback view 에 텍스트 추가
     */
    void addText(TextView tv, String newLine) {
        // Appends a line to any of the callback views from any thread. The final copies let the
        // anonymous Runnable capture the arguments.
        final TextView textView = tv;

        final String line = newLine;
        // runOnUiThread runs the block at once when called on the UI thread and posts it
        // otherwise, so listener callbacks arriving on other threads can still touch the views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.append(line + "\n");
            }
        });
    }

    /*
     * tab class
     */
    void initTab() {
        // Kept as a field so changeFullScreen can hide and show the whole tab area.
        tabLayout = findViewById(R.id.fl_tabs);
        TabHost tabs = findViewById(R.id.tabHost);
        // A TabHost obtained by id needs setup() before addTab can be called.
        tabs.setup();

        // Tabs appear in the order they are added; the first one, manager, is selected initially.
        TabHost.TabSpec spec = tabs.newTabSpec("manager");
        spec.setContent(R.id.tab1);
        spec.setIndicator("Manager1");
        tabs.addTab(spec);

        spec = tabs.newTabSpec("manager2");
        spec.setContent(R.id.tab2);
        spec.setIndicator("Manager2");
        tabs.addTab(spec);

        spec = tabs.newTabSpec("drm");
        spec.setContent(R.id.tab3);
        spec.setIndicator("DRM1");
        tabs.addTab(spec);

        spec = tabs.newTabSpec("drm2");
        spec.setContent(R.id.tab4);
        spec.setIndicator("DRM2");
        tabs.addTab(spec);

        spec = tabs.newTabSpec("player");
        spec.setContent(R.id.tab5);
        spec.setIndicator("Player");
        tabs.addTab(spec);
    }

    /**
     * Runs on every service connection. Each SDK object is created and its listeners registered
     * only when the service lacks it; an existing player is simply reattached to the fragment.
     */
    void initService() {

        // On the first connection no player exists yet, so one is built and the fragment
        // attachment is deferred until onReady.
        if (service.getPlayer() == null) {
            Log.d(TAG, "Player is Null");

            // Construction takes an OnSetupListener; the fragment can only be given the player
            // once onReady reports that setup finished.
            service.setPlayer(new WNPlayer(host, userId, new OnSetupListener() {
                @Override
                public void onReady() {
                    // The fragment must receive the player before the transaction puts it into
                    // fl_player.
                    wnPlayerFragment.setWnPlayer(service.getPlayer());
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.fl_player, wnPlayerFragment);
                    ft.commit();

                    wnPlayerFragment.setControlRemovable(true);
                    // Seek option applied only on first setup; the reattach branch below does not
                    // repeat it.
                    service.getPlayer().setSeekOption("R");
                }

                @Override
                public void onError(int code, String msg) {
                    // Setup failure is only logged; the fragment is not attached in that case.
                    Log.d("fail", "reason = " + code + ", " + msg);
                }
            }));
            // Listeners are registered immediately after construction, without waiting for
            // onReady.
            service.getPlayer().setOnPlayStatusListener(onPlayStatusListener);
            service.getPlayer().setOnRepeatEventListener(new OnRepeatEventListener() {
                @Override
                public void onStart(final Repeat repeat) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // addText posts to the UI thread again, and since this block already
                            // runs there, the append happens at once.
                            addText(tvPlayerCallback, "onStart");
                        }
                    });
                }

                @Override
                public void onEnd(final Repeat repeat) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addText(tvPlayerCallback, "onEnd");
                        }
                    });
                }

                @Override
                public void onRemove(final Repeat repeat) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addText(tvPlayerCallback, "onRemove");
                        }
                    });
                }
            });
        } else {
            // A player already exists on the service, for example from an earlier binding, so it
            // is reattached without new listeners.
            wnPlayerFragment.setWnPlayer(service.getPlayer());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_player, wnPlayerFragment);
            ft.commit();

            wnPlayerFragment.setControlRemovable(true);
        }

        // The manager is created once per service; its listeners write to views held by whichever
        // activity instance created it.
        if (service.getManager() == null) {
            service.setManager(new WNPlayerManager(
                    host, userId, new OnSetupListener() {
                @Override
                public void onReady() {
                    // setText replaces any earlier text in the module view.
                    tvModuleCallback.setText("Manager module setup completed");
                }

                @Override
                public void onError(int code, String msg) {
                    tvModuleCallback.setText("Manager module setup failed(" + code + ":" + msg + ")");
                }
            }));
            service.getManager().setOnDownloadListener(new OnDownloadListener() {
                @Override
                public void onDownloadStatus(String fileId, long downloaded, long total) {
                    // Multiplying by 100 before dividing keeps the long division from truncating
                    // to 0: downloaded 250 of total 1000 gives 25000/1000 = 25 percent.
                    String stateStr = "Download progress(" + (int) (100 * downloaded / total) + "%)";
                    stateStr += " size - " + downloaded + "/" + total;
                    addText(tvDownloadCallback, stateStr);
                }

                @Override
                public void onDownloadComplete(String fileId, String filePath) {
                    // Frees the single download slot so another add button press is accepted.
                    wnDownload = null;
                    String stateStr = "Download completed - " + filePath;
                    addText(tvDownloadCallback, stateStr);
                }

                @Override
                public void onDownloadFail(String fileId, int reason, String msg) {
                    String stateStr = "Download failed(" + reason + ":" + msg + ")";
                    addText(tvDownloadCallback, stateStr);
                }
            });
            service.getManager().setOnDownloadDeleteListener(new OnDownloadDeleteListener() {
                @Override
                public void onDownloadDeleteComplete(String fileId, String filePath) {
                    // A delete completion also clears the manager download slot, whichever file
                    // was deleted.
                    wnDownload = null;
                    String stateStr = fileId+" file is deleted successful";
                    // Delete results go to the tab-two control view, not to the download progress
                    // view.
                    addText(tvListControlCallback,stateStr);
                }

                @Override
                public void onDownloadDeleteFail(String fileId, int reason, String msg) {
                    String stateStr = fileId+" file deleting is failed";
                    addText(tvListControlCallback,stateStr);
                }
            });
        }

        // The DRM object is created once per service, following the same pattern as the manager.
        if (service.getDrm() == null) {

            service.setDrm(new WNPlayerDrm(host, userId, new OnSetupListener() {
                @Override
                public void onReady() {
                    tvDrmModuleCallback.setText("DRM module setup completed");

                }

                @Override
                public void onError(int code, String msg) {
                    tvDrmModuleCallback.setText("DRM module setup failed(" + code + ":" + msg + ")");
                }
            }));
            service.getDrm().setOnWdrmAuthListener(new OnWDrmAuthListener() {
                @Override
                public void onWDrmAuthSuccess(String fileId, WDRMAuthInfo wdrmAuthInfo) {
                    String stateStr = "[Authorize Success] : " + fileId + "\n";
                    stateStr += "start date : " + dateToString(wdrmAuthInfo.stime) + "\n";
                    stateStr += "end date : " + dateToString(wdrmAuthInfo.etime) + "\n";
                    stateStr += "max play cnt : " + wdrmAuthInfo.maxplaycnt + "\n";
                    stateStr += "play cnt : " + wdrmAuthInfo.playcnt + "\n";
                    addText(tvDrmAuthNReportCallback, stateStr);
                }

                @Override
                public void onWDrmAuthFail(String fileId, int reason, String msg) {
                    // The reason code is left out of this line; only the message is shown.
                    String stateStr = "[Authorize Failed] : " + fileId + "(" + msg + ")";
                    addText(tvDrmAuthNReportCallback, stateStr);
                }
            });
            service.getDrm().setOnWdrmDeviceListener(new OnWDrmDeviceListener() {
                @Override
                public void onWDrmDeviceUnregistSuccess(String msg, String result) {
                    addText(tvDrmDeviceCallback, "Delete device success");
                }

                @Override
                public void onWDrmDeviceUnregistFail(String msg, String result, int reason, String message) {
                    String stateStr = "Delete device fail(" + reason + ":" + message + ")";
                    addText(tvDrmDeviceCallback, stateStr);
                }

                @Override
                public void onWDrmDeviceRegistSuccess(String msg, String result) {
                    addText(tvDrmDeviceCallback, "Register device success");
                }

                @Override
                public void onWDrmDeviceRegistFail(String msg, String result, int reason, String message) {
                    String stateStr = "Register device fail(" + reason + ":" + message + ")";
                    addText(tvDrmDeviceCallback, stateStr);
                }
            });
            service.getDrm().setOnWdrmDownloadListener(new OnWDrmDownloadListener() {
                @Override
                public void onWDrmDownloadStatus(String fileId, long downloaded, long total) {
                    // Uses the same percent formula as the manager listener, so 500 of 2000 bytes
                    // prints 25 percent.
                    String stateStr = "Download progress(" + (int) (100 * downloaded / total) + "%)";
                    stateStr += " size - " + downloaded + "/" + total;
                    addText(tvDrmDownloadCallback, stateStr);
                }

                @Override
                public void onWDrmDownloadComplete(String fileId, String filePath) {
                    // Completion frees the DRM slot.
                    wnDrmDownload = null;
                    String stateStr = "Download completed - " + filePath;
                    addText(tvDrmDownloadCallback, stateStr);
                }

                @Override
                public void onWDrmDownloadFail(String fileId, int reason, String msg) {
                    // Failure frees the DRM slot too, so a new DRM download can be started.
                    wnDrmDownload = null;
                    String stateStr = "Download failed(" + reason + ":" + msg + ")";
                    addText(tvDrmDownloadCallback, stateStr);
                }
            });
            service.getDrm().setOnWdrmDownloadDeleteListener(new OnWDrmDownloadDeleteListener() {
                @Override
                public void onWDrmDownloadDeleteComplete(String fileId, String filePath) {
                    // Any DRM delete completion clears the slot.
                    wnDrmDownload = null;

                    String stateStr = fileId+" file is deleted successful";
                    addText(tvDrmDownloadCallback,stateStr);
                }

                @Override
                public void onWDrmDownloadDeleteFail(String fileId, int reason, String msg) {
                    String stateStr = fileId+" file deleting is failed "+"("+reason+":"+msg+")";
                    addText(tvDrmDownloadCallback,stateStr);
                }
            });
            service.getDrm().setOnWdrmReportListener(new OnWDrmReportListener() {
                @Override
                public void onWDrmReportSuccess(String fileId) {
                    // Report success and failure for both status and end reports arrive through
                    // this single listener.
                    String stateStr = "[Report Success] : " + fileId;
                    addText(tvDrmAuthNReportCallback, stateStr);
                }

                @Override
                public void onWDrmReportFail(String fileId, int reason, String msg) {
                    String stateStr = "[Report Failed(code)] : " + fileId + "(" + reason + ":" + msg + ")";
                    addText(tvDrmAuthNReportCallback, stateStr);
                }
            });
        }
    }

    /*
     * 텍스트 뷰 컨텐츠 업데이트
     */
    void updateText(TextView tv, String newLine) {
        // Works the same way as addText: it appends the line plus a newline on the UI thread.
        final TextView textView = tv;
        final String line = newLine;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.append(line + "\n");
            }
        });
    }

    void permissionCheck() {
        // The permission is requested only on API 22 and above; on older versions nothing is
        // asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    Toast.makeText(MainActivity.this, "획득", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    Toast.makeText(MainActivity.this, "사망", Toast.LENGTH_SHORT).show();
                }
            };

            // Requests external storage read access, which the local-file player button depends
            // on; the outcome is only shown as a toast.
            TedPermission.with(this)
                    .setPermissionListener(permissionlistener)
                    .setDeniedMessage("어쩌구 저쩌구 \n저쩌구 어쩌구")
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .check();
        }
    }

    /**
     * Pauses playback when the activity leaves the foreground, checking each link in the chain for
     * null because the service may not have connected yet.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Cycle", "onPause()");

        if (service != null) {
            if (service.getPlayer() != null) {
                if (service.getPlayer().isPlaying()) {
                    service.getPlayer().pause();
                }
            }
        }

    }

    @Override
    protected void onStop() {
        // Only logs; playback was already paused in onPause.
        super.onStop();

        Log.d("Cycle", "onStop()");

    }

    /**
     * Releases the binding made through the connection field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unbindService(connection);

        Log.d("Cycle", "onDestroyed");
    }

    /*
     * 매니저 01
     * 매니저 02
     * DRM 01
     * DRM(WA) 02
     * PLAYER
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups must run before their click-event methods, since the handlers are
        // attached to fields those lookups fill.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.d("Cycle", "onCreate");
        initManage();
        initManageClickEvent();
        initManage2();
        initManage2ClickEvent();

        initDrm();
        initDrmClickEvent();
        initDrm2();
        initDrm2ClickEvent();

        // Must run before the service connects, because initService uses wnPlayerFragment.
        initPlayer();
        initPlayerClickEvent();

        // Sets up the tabs and stores tabLayout for the full-screen toggle.
        initTab();

        // Asks for the storage permission at startup, before the local-file button can be used.
        permissionCheck();
    }

    /*
     * ServiceConnection
     */
    ServiceConnection connection = new ServiceConnection() {
        // Arrives after onResume's bindService call; the binder is cast to
        // GuideService.GuideBinder to obtain the service instance.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GuideService.GuideBinder binder = (GuideService.GuideBinder) service;
            // The qualified name is needed because the parameter named service shadows the field.
            MainActivity.this.service = binder.getService();

            // Also published through a static field on WNApplication so other code can reach the
            // same service.
            WNApplication.guideService = MainActivity.this.service;

            // The SDK objects are created or reattached here, after the service reference is in
            // place.
            initService();
            Toast.makeText(MainActivity.this, "Service is Start", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Binds on every resume. BIND_AUTO_CREATE starts the service if it is not already running, and
     * the connection triggers onServiceConnected and then initService.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Cycle", "onResume");

        Intent intent = new Intent(this, GuideService.class);
        bindService(intent, connection, Service.BIND_AUTO_CREATE);
    }

    /**
     * False means portrait with tabs visible, true means landscape full screen.
     */
    private boolean isFullScreen = false;

    /**
     * Toggles between the two modes: it shows or hides the tabs, requests the matching orientation
     * and applies the sizes stored by initPlayer.
     */
    void changeFullScreen() {
        if (isFullScreen) {
            tabLayout.setVisibility(View.VISIBLE);
            // Leaving full screen restores portrait and the playerX by playerY size, for example
            // 1060 by 593.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            ViewGroup.LayoutParams params = player.getLayoutParams();
            params.width = playerX;
            params.height = playerY;
            player.setLayoutParams(params);
        } else {
            tabLayout.setVisibility(View.GONE);
            // Entering full screen hides the tabs, forces landscape and applies playerFullX by
            // playerFullY, for example 1906 by 918.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            ViewGroup.LayoutParams params = player.getLayoutParams();
            params.width = playerFullX;
            params.height = playerFullY;
            player.setLayoutParams(params);
        }

        // The flag is flipped only after the layout change, so the check above always sees the
        // mode being left.
        isFullScreen = !isFullScreen;
    }

    /*Manager*/
    private Button btnManageInfoClear;

    /**
     * Holds the full list dumps from the two list buttons.
     */
    private EditText tvListCallback;

    /**
     * Holds single-item lookups, errors from the index buttons, and delete results from the
     * manager delete listener.
     */
    private EditText tvListControlCallback;
    private EditText etRecentIndex;
    private EditText etDownloadIndex;
    private Button btnGetDownloadList;
    private Button btnGetDownloadFile;
    private Button btnGetRecentPlaylist;

    private Button btnDeleteRecentFile;
    private Button btnDeleteDownloadFile;
    private Button btnDeleteRecentPlaylist;

    private Button btnManageListClear;

    /**
     * Registered on the player in initService; it logs and appends one line for every status
     * event.
     */
    OnPlayStatusListener onPlayStatusListener = new OnPlayStatusListener() {
        @Override
        public void onPlayStatus(String action, String fileId, String contentId, int err, String msg, float play, float remain) {
            // status codes reported by the player; none is handled separately
            switch (action) {
                // Every listed action falls through to default, so all actions are handled the
                // same way.
                case "C":
                case "I":
                case "M":
                case "P":
                case "S":
                case "COMPLETE":
                default:
                    break;
            }
            // The fileId parameter is not part of the line; contentId, the error code, the message
            // and the two float values are.
            String text = action + " , " + contentId + " , " + err + " , " + msg + " , " + play + " , " + remain;

            String TAG = "PlayStatusReport";
            Log.d(TAG, text);

            // The same text goes both to the log and to the player tab's callback view.
            addText(tvPlayerCallback, text);
        }
    };

    /**
     * Formats a date with a two-digit year, two-digit month and day and a short weekday name in
     * the default locale, with the literal Korean unit words from the pattern placed between the
     * fields.
     */
    String dateToString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yy년 MM월 dd일 E요일");
        return format.format(date);
    }

    /**
     * Only delegates to the base class; the layout is not changed here when the orientation
     * changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
