/*
 * Drives downloads and stored play data for one host and user. addDownload asks the server for
 * file info and then stream info, picks a stream, records a FileInfo in MediaDB, and starts the
 * subtitle downloads and then the file Downloader, all behind a ManagedDownload handle returned at
 * once. Listing, lookup and deletion go through MediaDB filtered by this user, while the
 * recent-play calls pass straight to it. Download and delete events are posted to the main looper.
 * Progress logs are sent by a static method using the service built by the last manager whose
 * setup passed.
 */
package com.media.wenplayer.core;

import android.os.Handler;
import android.os.Looper;

import com.media.wenplayer.addon.db.MediaDB;
import com.media.wenplayer.addon.obj.FileInfo;
import com.media.wenplayer.addon.obj.PlayFileInfo;
import com.media.wenplayer.container.api.JMediaSource;
import com.media.wenplayer.container.api.MediaFile;
import com.media.wenplayer.container.api.MediaInfo;
import com.media.wenplayer.container.api.Response;
import com.media.wenplayer.container.api.Stream;
import com.media.wenplayer.container.api.Track;
import com.media.wenplayer.core.listener.OnDownloadDeleteListener;
import com.media.wenplayer.core.listener.OnDownloadListener;
import com.media.wenplayer.core.listener.OnEventListener;
import com.media.wenplayer.core.listener.OnPlayPositionListener;
import com.media.wenplayer.core.listener.OnSetupListener;
import com.media.wenplayer.drmac.DownloadInterface;
import com.media.wenplayer.drmac.api.PlayLog;
import com.media.wenplayer.util.Downloader;
import com.media.wenplayer.util.WNApplication;
import com.media.wenplayer.util.WenApi;
import com.media.wenplayer.util.listener.FileInfoCallback;
import com.media.wenplayer.util.listener.FileStreamCallback;
import com.media.wenplayer.util.listener.OnDownloadStatusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import util.ErrorMessage;

/**
 * 다운로드(오프라인 재생용 파일과 자막), 다운로드 목록, 최근 재생 기록, 저장해 둔 진도 로그의 전송을 맡는다.
 * 리스너는 메인 스레드에서 불린다.
 */
public class WNPlayerManager {

    /**
     * 가장 최근에 만든 매니저의 서버. 진도 로그 전송(getUserPlayLog)이 쓴다.
     */
    private static WenApi.ApiService logService = null;

    /**
     * Static so that static methods such as getUserPlayLog can post too; it is bound to the main
     * looper, so posted listener calls run on the main thread.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    public String host;
    public String userId;
    public WenApi api = new WenApi();

    private OnDownloadListener onDownloadListener = null;
    private OnDownloadDeleteListener onDownloadDeleteListener = null;

    /**
     * 호스트와 사용자가 있으면 서버가 이 사용자의 플레이어 설정에 답하는지 확인하고 onReady를 부른다.
     */
    public WNPlayerManager(String host, String userId, OnSetupListener onSetupListener) {
        // On failure checkSetup has already called onError; host, userId and logService are left
        // untouched.
        if (!WNPInit.checkSetup(host, userId, onSetupListener)) return;
        this.host = host;
        this.userId = userId;
        api.init(host, userId, onSetupListener);
        WenApi.checkServer(host, userId, onSetupListener);

        // Replaces any service from an earlier manager, so getUserPlayLog always uses the one
        // built last; Simple XML parses its replies into Response.
        logService = new Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build()
                .create(WenApi.ApiService.class);
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    public void setOnDownloadDeleteListener(OnDownloadDeleteListener onDownloadDeleteListener) {
        this.onDownloadDeleteListener = onDownloadDeleteListener;
    }

    /**
     * 내려받은 파일이 저장되는 폴더.
     */
    static String getDownloadPath() {
        // Resolved under the app's internal files directory on each call, as <filesDir>/download.
        return new File(WNApplication.getAppContext().getFilesDir(), "download").getPath();
    }

    /**
     * 서버의 파일 정보와 스트림 목록을 받아 settId의 스트림(없으면 첫 스트림)을 내려받는다. 파일 정보는
     * 다운로드 전에 MediaDB에 모두 기록하고, 자막 트랙도 함께 내려받는다.
     */
    public DownloadInterface addDownload(final String fileId, final String settId) {
        // Created before any request, so the caller can cancel while the server calls are still
        // pending; startDownload checks it before doing anything.
        final ManagedDownload handle = new ManagedDownload();
        // A single failure sink for this fileId, shared by both server requests and the no-stream
        // case.
        final OnEventListener errorListener = new FailListener(fileId);
        api.requestFileInfo(fileId, new FileInfoCallback() {
            @Override
            public void getFileInfo(final MediaFile mediaFile) {
                api.requestFileStreamInfo(fileId, "http", new FileStreamCallback() {
                    @Override
                    public void getFileStream(MediaInfo mediaInfo) {
                        Stream stream = null;
                        if (mediaInfo != null && mediaInfo.getVodList() != null && mediaInfo.getVodList().size() > 0
                                && mediaInfo.getVodList().get(0).getStreamList() != null) {
                            // Only the first vod is searched. The first stream is taken as a
                            // fallback, and a later stream replaces it only when its settSeq
                            // equals settId. With settSeq values 1, 2, 3 and settId "2", the
                            // result is stream 2; with settId null or "9" it stays stream 1. If
                            // several streams match, the last one wins.
                            for (Stream s : mediaInfo.getVodList().get(0).getStreamList()) {
                                if (stream == null || (settId != null && settId.equals(s.getSettSeq()))) {
                                    stream = s;
                                }
                            }
                        }
                        // No vod or no stream at all ends here with -3012, and no record is
                        // written.
                        if (stream == null) {
                            errorListener.onError(-3012, ErrorMessage.getMessage(-3012));
                            return;
                        }
                        startDownload(handle, fileId, settId, mediaFile, stream.getFile());
                    }
                });
            }
        }, errorListener);
        return handle;
    }

    private void startDownload(final ManagedDownload handle, final String fileId, String settId, MediaFile mediaFile, String url) {
        // Holding the handle's lock makes the cancel check, the database write and start one step.
        // A cancel either comes first, and nothing is written, or it waits until the download has
        // started and then stops it.
        synchronized (handle) {
            if (handle.cancelled) {
                return;
            }
            final Downloader downloader = new Downloader(fileId, mediaFile.getRealFileName(), userId, getDownloadPath(), url,
                    new OnDownloadStatusListener() {
                        @Override
                        public void onProgress(String fileId, String userId, long written, long total, int percent) {
                            if (onDownloadListener != null) {
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onDownloadListener.onDownloadStatus(fileId, written, total);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(String fileId, String userId, int code, String msg) {
                            new FailListener(fileId).onError(code, msg);
                        }

                        @Override
                        public void onComplete(String fileId, String userId) {
                            if (onDownloadListener != null) {
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // start assigns handle.downloader before the download
                                        // runs, so it is not null here.
                                        onDownloadListener.onDownloadComplete(fileId, handle.downloader.realPath);
                                    }
                                });
                            }
                        }
                    });
            FileInfo info = new FileInfo();
            info.setFileId(fileId);
            info.setFileName(mediaFile.getRealFileName());
            info.setUserId(userId);
            info.setInstanceId(mediaFile.getInstanceId());
            // Both values arrive as strings. Long.parseLong throws NumberFormatException for empty
            // or non-numeric input, which ends this call before the record is inserted and before
            // anything is downloaded.
            info.setFileSize(Long.parseLong(mediaFile.getFileSize()));
            info.setPlaytime(Long.parseLong(mediaFile.getPlayTime()));
            // Stores the requested settId, which may be null or may name a stream that was not
            // found.
            info.setSettSeq(settId);
            // The record points at the Downloader's target path, which is fixed before the
            // download begins, so the entry exists even while the file is incomplete.
            info.setStreamUrl(downloader.realPath);
            info.setThumbnail(api.getThumbnailUri(fileId));
            info.setDownloadDate(System.currentTimeMillis());
            info.setType(-3571);
            MediaDB.getInstanceDB().insertFileInfo(info);

            // Subtitle downloads start right away and are not tied to the handle, so cancelling
            // the handle does not stop them.
            if (mediaFile.getTrackList() != null) {
                for (Track t : mediaFile.getTrackList()) {
                    startTrackDownload(fileId, api.getSubtitleUri(t.getTrackSeq()), t.getLanguage(), t.getTrackName());
                }
            }
            handle.start(downloader);
        }
    }

    /**
     * 이 사용자의 다운로드 목록. 파일이 없어진 항목은 MediaDB가 지운다.
     */
    public List<FileInfo> getDownloadList() {
        List<FileInfo> list = new ArrayList<>();
        for (FileInfo info : MediaDB.getInstanceDB().getFileInfoList()) {
            // Exact, case-sensitive match on userId; entries belonging to other users are left
            // out.
            if (info.getUserId().equals(userId)) {
                list.add(info);
            }
        }
        return list;
    }

    public FileInfo getDownloadFile(String fileId) {
        return MediaDB.getInstanceDB().getFileInfo(fileId, userId);
    }

    /**
     * 내려받은 파일과 그 기록을 지우고 결과를 OnDownloadDeleteListener로 알린다.
     */
    public void deleteDownloadFile(final String fileId) {
        FileInfo info = getDownloadFile(fileId);
        final int code;
        final String path = info == null ? "" : info.getStreamUrl();
        if (info == null) {
            code = -2207;
        } else {
            File file = new File(path);
            // A file that is already gone counts as deleted, so its record is still removed; only
            // a failed File.delete keeps the record and reports -3006.
            code = (!file.exists() || file.delete()) ? 0 : -3006;
            if (code == 0) {
                MediaDB.getInstanceDB().deleteFileInfo(fileId, userId);
            }
        }
        // The outcome is computed synchronously and only the listener call is posted; with no
        // listener, the deletion still happens silently.
        if (onDownloadDeleteListener != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        onDownloadDeleteListener.onDownloadDeleteComplete(fileId, path);
                    } else {
                        onDownloadDeleteListener.onDownloadDeleteFail(fileId, code, ErrorMessage.getMessage(code));
                    }
                }
            });
        }
    }

    /**
     * Returns MediaDB's list as it is, without the userId filter that getDownloadList applies.
     */
    public List<PlayFileInfo> getRecentPlaylist() {
        return MediaDB.getInstanceDB().getPlayFileInfoList();
    }

    /**
     * Deletes by fileId and streamType, so a file's network entry and local entry are removed
     * separately.
     */
    public void deleteRecentPlaylist(String fileId, int streamType) {
        MediaDB.getInstanceDB().deletePlayFileInfo(fileId, streamType);
    }

    public void deleteRecentPlaylistAll() {
        MediaDB.getInstanceDB().deleteAllPlayFileInfo();
    }

    /**
     * 외부 콘텐츠의 자막 트랙을 내려받는다. MediaDB의 subtitle 표에 기록된다.
     */
    public static void addTrackDownload(String contentId, List<JMediaSource.JTrack> tracks) {
        // tracks must not be null; each track starts its own download at once, and an empty list
        // starts nothing.
        for (JMediaSource.JTrack t : tracks) {
            startTrackDownload(contentId, t.url, t.language, t.name);
        }
    }

    private static void startTrackDownload(String fileId, String url, String lang, String name) {
        // Track files go to the cache directory, and no handle is kept, so these downloads cannot
        // be cancelled from here.
        new Downloader(Downloader.TYPE_TRACK, WNApplication.getAppContext().getCacheDir().getPath(), fileId, url, lang, name).start();
    }

    /**
     * 저장해 둔 사용자의 진도 로그를 서버(addlog)로 보낸다. 서버가 받은 로그는 MediaDB에서 지우고
     * 리스너(있으면)에 알린다. 보내지 못한 로그는 다음 호출에서 다시 보낸다. 매니저가 없으면 보낼 서버가 없다.
     */
    public static void getUserPlayLog(String userId, final OnPlayPositionListener listener) {
        // Returns silently when no manager has been built or userId is null; the listener then
        // hears nothing.
        if (logService == null || userId == null) {
            return;
        }
        // Each stored log is sent as its own asynchronous request; replies may arrive in any
        // order, and each reply deletes only its own log.
        for (final PlayLog log : MediaDB.getInstanceDB().selectPlayLog(userId)) {
            logService.postAddProgress(log.getUserId(), log.getPos(), log.getDur(), log.getFileSeq(),
                    log.getInstanceSeq() == null ? "" : log.getInstanceSeq())
                    .enqueue(new Callback<Response>() {
                        @Override
                        public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                            // A missing body, or any code other than the success code, leaves the
                            // log stored for the next call.
                            if (response.body() != null && "0000".equals(response.body().getResultCode())) {
                                MediaDB.getInstanceDB().deletePlaySuccessLogs(log);
                                if (listener != null) {
                                    main.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onPlayPosition(log.getFileSeq(), log.getPos(), log.getDur());
                                        }
                                    });
                                }
                            }
                        }

                        // A network failure does nothing here; the log stays in MediaDB and is
                        // sent again on the next call.
                        @Override
                        public void onFailure(Call<Response> call, Throwable t) {
                        }
                    });
        }
    }

    /**
     * addDownload와 WNPlayerDrm.downloadContent가 돌려주는 손잡이. 다운로드가 시작되기 전에 취소하면 시작하지 않는다.
     */
    static class ManagedDownload implements DownloadInterface {
        /**
         * Set once by cancelDownload and never cleared, so a handle cannot be restarted after a
         * cancel.
         */
        boolean cancelled = false;
        Downloader downloader = null;

        synchronized void start(Downloader d) {
            if (!cancelled) {
                downloader = d;
                d.start();
            }
        }

        @Override
        public synchronized void cancelDownload() {
            cancelled = true;
            if (downloader != null) {
                downloader.cancel();
            }
        }
    }

    /**
     * 서버 오류와 다운로드 오류를 onDownloadFail로 넘긴다.
     */
    private class FailListener implements OnEventListener {
        private final String fileId;

        FailListener(String fileId) {
            this.fileId = fileId;
        }

        @Override
        public void onError(int code, String msg) {
            if (onDownloadListener != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadListener.onDownloadFail(fileId, code, msg);
                    }
                });
            }
        }

        /**
         * The playback callbacks are empty because this listener only collects errors.
         */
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
        public void onBuffer(float percent) {
        }

        @Override
        public void onFirstFrame() {
        }

        @Override
        public void onPlaylistItem(int index, MediaSource mediaSource) {
        }

        @Override
        public void onPlaylistComplete() {
        }

        @Override
        public void onSeek(long time, long beforeTime) {
        }
    }
}
