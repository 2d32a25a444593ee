/*
 * Client for a media server's e-learning REST endpoints, between the player and the network. init
 * stores host and userId and probes the host. The instance request methods then go through
 * getInstance, which builds one Retrofit client from host on first use and parses XML replies into
 * the api container types, so init must run before the first request. All requests are sent with
 * enqueue, so results arrive later through listener or callback interfaces. Many handlers pass on
 * only result code "0000" and report -3000 for a failed request or a reply without a body.
 * getFileInfo prefers a local MediaDB record and falls back to chained file and stream requests,
 * and postProgressInfo2 skips repeated reports of the same position.
 */
package com.media.wenplayer.util;

import android.content.Context;

import com.media.wenplayer.addon.db.MediaDB;
import com.media.wenplayer.addon.obj.FileInfo;
import com.media.wenplayer.container.api.ABookmarks;
import com.media.wenplayer.container.api.ElearnSet;
import com.media.wenplayer.container.api.MediaFile;
import com.media.wenplayer.container.api.MediaInfo;
import com.media.wenplayer.container.api.ProgressInfo;
import com.media.wenplayer.container.api.StudyProgress;
import com.media.wenplayer.container.api.UserInfo;
import com.media.wenplayer.container.inter.Bookmark;
import com.media.wenplayer.core.MediaSource;
import com.media.wenplayer.core.listener.OnEventListener;
import com.media.wenplayer.core.listener.OnSetupListener;
import com.media.wenplayer.core.listener.StudyProgressCallback;
import com.media.wenplayer.util.listener.BookmarkCallback;
import com.media.wenplayer.util.listener.FileInfoCallback;
import com.media.wenplayer.util.listener.FileStreamCallback;
import com.media.wenplayer.util.listener.OnBookmarkAddedListener;
import com.media.wenplayer.util.listener.OnBookmarkRemovedListener;
import com.media.wenplayer.util.listener.OnElearnSetListener;
import com.media.wenplayer.util.listener.OnFileInfoListener;
import com.media.wenplayer.util.listener.OnPlayerInfoListener;
import com.media.wenplayer.util.listener.OnProgressCheckListener;
import com.media.wenplayer.util.listener.OnRequestContinueListener;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

import util.ErrorMessage;

public class WenApi {
    public static final String TAG = "WenAPI";
    /**
     * Each format string takes the host as its first %s, and those whose paths ApiService also
     * declares carry the same path and matrix-style ;key=value parameters. Within this class
     * String.format is applied to REQUEST_CONTENT_INFO, THUMBNAIL_URI and SUBTITLE_URI, while
     * requests to the other paths go through ApiService.
     */
    public static final String POST_PLAYERINFO = "%s/addon/rest/elearning/player/save/%s;speed=%s;quality=%s;caption=%s;skipTime=%s;repeatCnt=%s;language=%s";
    /**
     * event=4 and the empty reserve values are fixed, so only position, duration, file and
     * instance vary between progress reports.
     */
    public static final String POST_ADD_PROGRESS = "%s/addon/rest/elearning/log/addlog/%s;pos=%s;dur=%s;file_seq=%s;instance_seq=%s;event=4;reserve1=;reserve2=";
    public static final String POST_ADD_BOOKMARK = "%s/addon/rest/elearning/bookmark/add/%s;fileId=%s;time=%s;memo=%s";
    public static final String POST_REMOVE_BOOKMARK = "%s/addon/rest/elearning/bookmark/delete/%s;fileId=%s;markId=%s";
    public static final String POST_REMOVE_BOOKMARK_ALL = "%s/addon/rest/elearning/bookmark/deleteall/%s;fileId=%s";

    public static final String REQUEST_STUDY_PROGRESS = "%s/addon/rest/elearning/log/getps/%s;file_seq=%s;instance_seq=%s";
    public static final String REQUEST_FILE_INFO      = "%s/rest/file/view/%s";
    public static final String REQUEST_FILE_STREAM_INFO = "%s/addon/rest/file2/stream/%s;protocol=%s;branchCd=;settId=";
    public static final String REQUEST_ELEARNSET      = "%s/addon/rest/elearning/instance/getelearnset/%s";
    public static final String REQUEST_CONTINUE_INFO  = "%s/addon/rest/elearning/log/getlog/%s;file_seq=%s;instance_seq=%s";
    public static final String REQUEST_PLAYERINFO     = "%s/addon/rest/elearning/player/view/%s";
    /**
     * page=1 with size=100000 asks for the whole bookmark list as a single page.
     */
    public static final String REQUEST_BOOKMARK_LIST  = "%s/addon/rest/elearning/bookmark/list/%s;fileId=%s;page=1;size=100000";
    public static final String REQUEST_DRM_AUTH_INFO  = "%s/drmservices/api/reqAuth";
    public static final String REQUEST_CONTENT_INFO   = "%s/drmservices/apis/reqContentInfo";

    public static final String THUMBNAIL_URI          = "%s/rest/stream/%s/thumbnail";
    public static final String SUBTITLE_URI           = "%s/rest/file/downTrack/%s;fileType=srt";


    /**
     * Media type of the body built in requestContentInfo.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Both start empty and are set by init. Every instance request reads userId at call time, so a
     * new userId applies to the next call, while host matters only until getInstance first builds
     * the client.
     */
    public String host = "";
    public String userId = "";

    public interface ApiService {
        @GET("/addon/rest/elearning/player/save/{userId};speed={sp};quality={qu};caption={ca};skipTime={st};repeatCnt={rc};language={lang}")
        Call<UserInfo> postPlayerInfo(@Path("userId") String userId, @Path("sp") String sp, @Path("qu") String qu, @Path("ca") String ca, @Path("st") String st, @Path("rc") String rc, @Path("lang") String lang);


        @GET("/addon/rest/elearning/log/addlog/{userId};pos={po};dur={du};file_seq={fid};instance_seq={iid};event=4;reserve1=;reserve2=")
        Call<com.media.wenplayer.container.api.Response> postAddProgress(@Path("userId") String userId, @Path("po") String po, @Path("du") String du, @Path("fid") String fid, @Path("iid") String iid);

        @GET("/addon/rest/elearning/bookmark/add/{userId};fileId={fid};time={ti};memo={me}")
        Call<ABookmarks> postAddBookmark(@Path("userId") String userId, @Path("fid") String fid, @Path("ti") String ti, @Path("me") String me);

        @GET("/addon/rest/elearning/bookmark/delete/{userId};fileId={fid};markId={mid}")
        Call<ABookmarks> postRemoveBookmark(@Path("userId") String userId, @Path("fid") String fid, @Path("mid") String mid);

        @GET("/addon/rest/elearning/bookmark/deleteall/{userId};fileId={fid}")
        Call<ABookmarks> postRemoveBookmarkAll(@Path("userId") String userId, @Path("fid") String fid);

        @GET("/addon/rest/elearning/log/getps/{userId};file_seq={fid};instance_seq={iid}")
        Call<StudyProgress> requestStudyProgress(@Path("userId") String userId, @Path("fid") String fileId, @Path("iid") String instanceId);

        @GET("/rest/file/view/{fid}")
        Call<MediaFile> requestFileInfo(@Path("fid") String fileId);

        @GET("/addon/rest/file2/stream/{fid};protocol={ptc};branchCd=;settId=")
        Call<MediaInfo> requestFileStreamInfo(@Path("fid") String fileId, @Path("ptc") String protocol);

        @GET("/addon/rest/elearning/instance/getelearnset/{iid}")
        Call<ElearnSet> requestElearnset(@Path("iid") String instanceId);

        @GET("/addon/rest/elearning/log/getlog/{userId};file_seq={fid};instance_seq={iid}")
        Call<ProgressInfo> requestContinueInfo(@Path("userId") String userId, @Path("fid") String fileId, @Path("iid") String instanceId);

        @GET("/addon/rest/elearning/player/view/{userId}")
        Call<UserInfo> requestPlayerInfo(@Path("userId") String userId);

        @GET("/addon/rest/elearning/bookmark/list/{userId};fileId={fid};page=1;size=100000")
        Call<ABookmarks> requestBookmarkList(@Path("userId") String userId, @Path("fid") String fileId);

        @GET("/drmservices/api/reqAuth")
        Call<String> requestDrmAuthInfo();

        @GET("/drmservices/apis/reqContentInfo")
        Call<String> requestContentInfo();

        @GET("/rest/stream/%s/thumbnail")
        Call<String> thumbnailURI();

    }

    /**
     * No-op default. isInitialized reports -3001 here, so a caller that wants that error must
     * assign its own listener to this field.
     */
    public OnEventListener onEventListener = new OnEventListener() {
        @Override
        public void onError(int errorCode, String reason) { }
        @Override
        public void onTime(long position, long duration) { }
        @Override
        public void onPlaylistComplete() {}
        @Override
        public void onBuffer(float percent) { }
        @Override
        public void onPlay() { }
        @Override
        public void onPause() {}
        @Override
        public void onFirstFrame() {}
        @Override
        public void onSeek(long lastPosition, long position) {}
        @Override
        public void onStop() {}
        @Override
        public void onPlaylistItem(int index, MediaSource mediaSource) {}
    };

    /**
     * Built once by getInstance and reused by every instance request. Because it is public, it can
     * be replaced, or reset to null so that the next request rebuilds it from the current host.
     */
    public Retrofit retrofit = null;


    // Checks that the server answers the player info request for the given user
    public static void checkServer(String url, String userId, final OnSetupListener onSetupListener){
        // Uses its own Retrofit client built on url rather than the shared one, so it can run
        // before init and leaves the retrofit field untouched.
        new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build()
                .create(ApiService.class)
                .requestPlayerInfo(userId)
                .enqueue(new Callback<UserInfo>() {
                    @Override
                    public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                        try {
                            UserInfo userInfo = response.body();
                            // Calling toString on a null body throws NullPointerException, which
                            // the catch below turns into the -3000 report instead of a crash.
                            userInfo.toString();
                            // Code "0000" means ready. Any other code is passed on as its integer
                            // value, e.g. "1001" reaches onError as 1001. A non-numeric code makes
                            // parseInt throw NumberFormatException, which the second catch logs
                            // before the -3000 report.
                            if(userInfo.getResultCode().equals("0000")){
                                onSetupListener.onReady();
                                return;
                            }
                            onSetupListener.onError(Integer.parseInt(userInfo.getResultCode()), userInfo.getResultMessage());
                            return;
                        } catch (NullPointerException e) {
                            // missing body, reported as a connection error below
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onSetupListener.onError(-3000, ErrorMessage.getMessage(-3000));
                    }

                    @Override
                    public void onFailure(Call<UserInfo> call, Throwable t) {
                        // A transport failure, such as no connection or a timeout, gets the same
                        // -3000 code as an unusable reply.
                        onSetupListener.onError(-3000, ErrorMessage.getMessage(-3000));
                    }
                });
    }

    /**
     * Starts true, so isInitialized reports success before init runs and while its probe is still
     * pending. Only the probe's failure callback sets it false.
     */
    public boolean init = true;
    /**
     * host and userId are set at once, so requests can be made before the probe below returns. The
     * probe is a plain GET to url with 10-second limits. Only a transport failure reaches the
     * listener (-3000) and clears init; a reply, whatever its status, calls neither onReady nor
     * onError.
     */
    public void init(String url, String userId, OnSetupListener listener){
        this.host = url;
        this.userId = userId;

        // This OkHttp client is separate from the shared Retrofit one and serves only this probe.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        final OnSetupListener setupListener = listener;
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                setupListener.onError(-3000, ErrorMessage.getMessage(-3000));
                // Set after onError returns, so an isInitialized call made inside the listener's
                // onError still sees the earlier value.
                init = false;
            }
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) { init = true; }
        });
    }

    /**
     * Returns -1 at once, before the request completes, so the outcome reaches only the listener.
     * A 2xx reply reports nothing. A non-2xx reply reports its HTTP status as the error code, e.g.
     * 404, and a transport failure reports -3000. timeout is applied separately to connect, write
     * and read.
     */
    public int connectionCheck(String url, int timeout, final OnEventListener onEventListener){
        new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .build()
                .newCall(new Request.Builder().url(url).build())
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        if(onEventListener != null)
                            onEventListener.onError(-3000, ErrorMessage.getMessage(-3000));
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                        if(!response.isSuccessful() && onEventListener != null){
                            // The message is a fixed text followed by the status code.
                            onEventListener.onError(response.code(), "\uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. reason : " + response.code());
                        }
                    }
                });
        return -1;
    }


    /**
     * Lazily creates the shared client from host on the first call. Later calls return that client
     * even if host has changed since, so host must be set through init before the first request.
     */
    private Retrofit getInstance(){
        if(retrofit == null){
            retrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .build();
        }
        return retrofit;
    }



    /**
     * Last position and file id passed to postProgressInfo2, compared on the next call to skip
     * repeats.
     */
    public String lastPosition = "";
    public String lastFileId = "";
    /**
     * Posts a progress report only when the position or the file differs from the previous call.
     * With lastPosition "30" and lastFileId "f1", a call with ("30", "f1") does nothing, while
     * ("31", "f1") or ("30", "f2") goes on. The values are compared as strings, so "30" and "30.0"
     * count as different.
     */
    public void postProgressInfo2(final String pos, final String duration, final String fileId, final OnEventListener onEventListener, final OnProgressCheckListener onProgressCheckListener){
        if(!pos.equals(lastPosition) || !fileId.equals(lastFileId)){
            // The pre-post notice fires and the last values are stored before any request. A
            // report whose lookup later fails therefore still counts as sent, and the same values
            // are not retried.
            if(onProgressCheckListener != null) onProgressCheckListener.OnPostProgressInfo();
            lastPosition = pos;
            lastFileId = fileId;
            // The progress post needs the instance id, which comes only from the file info reply,
            // so the post is chained inside its success callback. Lookup errors go to
            // onEventListener.
            requestFileInfo(fileId, new FileInfoCallback() {
                @Override
                public void getFileInfo(MediaFile mediaFile) {
                    if(mediaFile.getResultCode().equals("0000")){
                        postProgressInfo(pos, duration, fileId, mediaFile.getInstanceId(), onProgressCheckListener);
                    }else{
                        onEventListener.onError(Integer.parseInt(mediaFile.getResultCode()), mediaFile.getResultMessage());
                    }
                }
            }, onEventListener);
        }
    }

    public void requestDoReport(){
        // ignore
    }

    public static void requestProgressInfoList(Context context){
        // ignore
    }


    public static void requestProgressInfo(Context context){
        // ignore
    }


    /**
     * Sends a POST with a JSON body to REQUEST_CONTENT_INFO under host, using a new default
     * OkHttpClient rather than the shared Retrofit client. Neither success nor failure reaches the
     * caller.
     */
    public void requestContentInfo(String fileId){
        String url = String.format(REQUEST_CONTENT_INFO, host);

        OkHttpClient client = new OkHttpClient();

        // Built by concatenation, e.g. userId "u1" and fileId "9" give {"uid":"u1","cid":"9"}.
        String postBody = "{\"uid\":\""+userId+"\",\"cid\":\""+fileId+"\"}";

        RequestBody body = RequestBody.create(JSON, postBody);
        // Adds a fixed User-Agent and a Content-Length equal to the body's byte count in the
        // platform default charset, e.g. 25 for a 25-character ASCII body.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("User-Agent", "Mozilla/5.0")
                .addHeader("Content-Type", "text/plain; charset=UTF-8")
                .addHeader("Content-Length", ""+postBody.getBytes().length)
                .build()
                ;

        okhttp3.Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // string() reads the whole body and closes it. The text is not kept.
                response.body().string();
            }
        });
    }



    // media type 0 : Vod, 4 : Jisc
    public void getFileInfo(final MediaSource mediaSource, final String userId, final OnFileInfoListener onFileInfoListener){
        // A stored record found under the userId argument settles the type 0 case. For type 4, the
        // else branch looks the record up again under the source's own json user id.
        FileInfo fi = MediaDB.getInstanceDB().getFileInfo(mediaSource.getContentId(), userId);
        // Only a type 0 source without a stored record goes to the server. Every other case takes
        // the else branch, where a source that is neither type 0 nor 4 gets fi as found, which may
        // be null.
        if(fi == null && mediaSource.getType() == 0){
            final FileInfo temp = new FileInfo();
            // Two chained requests fill temp. File info supplies the instance id, name, play time
            // and settSeq, then stream info supplies the url. The listener is called from the
            // stream callback, or from FileInfoFailListener if the file info step fails.
            requestFileInfo(mediaSource.getContentId(), new FileInfoCallback() {
                @Override
                public void getFileInfo(MediaFile mediaFile) {
                    temp.setUserId(userId);
                    temp.setFileId(mediaSource.getContentId());
                    temp.setInstanceId(mediaFile.getInstanceId());
                    // An empty subject falls back to the server's real file name, and a null
                    // subject would throw here.
                    temp.setFileName(mediaSource.getSubject().equals("") ? mediaFile.getRealFileName() : mediaSource.getSubject());
                    // Play time arrives as text and must parse as a long, e.g. "3600" gives 3600.
                    // Any other text throws NumberFormatException inside the callback, and the
                    // listener is not called.
                    temp.setPlaytime(Long.parseLong(mediaFile.getPlayTime()));
                    temp.setSettSeq(mediaFile.getSettSeq());
                    // Only the address is formatted here; the thumbnail itself is not fetched.
                    temp.setThumbnail(getThumbnailUri(mediaSource.getContentId()));
                    // Stream info is always requested with protocol "http".
                    requestFileStreamInfo(mediaSource.getContentId(), "http", new FileStreamCallback() {
                        @Override
                        public void getFileStream(MediaInfo mediaInfo) {
                            // Takes the first stream of the first vod entry; an empty list throws
                            // instead of reaching the listener. A reply without a body leaves the
                            // stream url unset.
                            if(mediaInfo != null)
                                temp.setStreamUrl(mediaInfo.getVodList().get(0).getStreamList().get(0).getFile());
                            onFileInfoListener.onFileInfo(temp);
                        }
                    });
                }
            }, new FileInfoFailListener(temp, userId, mediaSource, onFileInfoListener));
        }else{

            if(mediaSource.getType() == 4){
                // A type 4 source is looked up again under the user id from its own json,
                // replacing any record found under the userId argument.
                fi = MediaDB.getInstanceDB().getFileInfo(mediaSource.getContentId(), mediaSource.json.getUserId());
                // Without a stored record, the info is built from the first stream of the first
                // vod entry in the source's json. No request is made, and the instance id, play
                // time and thumbnail stay unset.
                if(fi == null) {
                    fi = new FileInfo();
                    fi.setUserId(mediaSource.json.getUserId());
                    fi.setFileId(mediaSource.getContentId());
                    fi.setStreamUrl(mediaSource.json.getVod().get(0).getStream().get(0).getFile());
                    fi.setFileName(mediaSource.json.getVod().get(0).getFileTitle());
                }
            }

            // Reached for stored records, for type 4 sources and for any other type; for the last
            // case it may be null.
            onFileInfoListener.onFileInfo(fi);
        }
    }

    /**
     * Works like the overload above, but uses the userId field both for the lookup and in the
     * built info. A type 4 source is looked up only once, under that field, never under its json
     * user id.
     */
    public void getFileInfo(final MediaSource mediaSource, final OnFileInfoListener onFileInfoListener){
        FileInfo fi = MediaDB.getInstanceDB().getFileInfo(mediaSource.getContentId(), userId);
        if(fi == null && mediaSource.getType() == 0){
            final FileInfo temp = new FileInfo();
            requestFileInfo(mediaSource.getContentId(), new FileInfoCallback() {
                @Override
                public void getFileInfo(MediaFile mediaFile) {
                    temp.setUserId(userId);
                    temp.setFileId(mediaSource.getContentId());
                    temp.setInstanceId(mediaFile.getInstanceId());
                    temp.setFileName(mediaSource.getSubject().equals("") ? mediaFile.getRealFileName() : mediaSource.getSubject());
                    temp.setPlaytime(Long.parseLong(mediaFile.getPlayTime()));
                    temp.setSettSeq(mediaFile.getSettSeq());
                    temp.setThumbnail(getThumbnailUri(mediaSource.getContentId()));
                    requestFileStreamInfo(mediaSource.getContentId(), "http", new FileStreamCallback() {
                        @Override
                        public void getFileStream(MediaInfo mediaInfo) {
                            if(mediaInfo != null)
                                temp.setStreamUrl(mediaInfo.getVodList().get(0).getStreamList().get(0).getFile());
                            onFileInfoListener.onFileInfo(temp);
                        }
                    });
                }
            }, new FileInfoFailListener(temp, userId, mediaSource, onFileInfoListener));

        }else if(fi == null && mediaSource.getType() == 4){
            // A type 4 source without a record is built from its json as above, and a null userId
            // field is stored as an empty string.
            FileInfo temp = new FileInfo();
            temp.setUserId(userId == null ? "" : userId);
            temp.setFileId(mediaSource.getContentId());
            temp.setStreamUrl(mediaSource.json.getVod().get(0).getStream().get(0).getFile());
            temp.setFileName(mediaSource.json.getVod().get(0).getFileTitle());
            onFileInfoListener.onFileInfo(temp);

        }else{
            // A stored record of any type, or null for a source that is neither type 0 nor 4 and
            // has no record.
            onFileInfoListener.onFileInfo(fi);
        }
    }

    /**
     * Reports -3001 to the onEventListener field on every call made while init is false, then
     * returns the flag. It does not wait for a pending probe.
     */
    public boolean isInitialized(){
        if(init == false){
            onEventListener.onError(-3001, ErrorMessage.getMessage(-3001));
        }
        return init;
    }


    // Convert String type Uri
    public String getSubtitleUri(String fileId){
        return String.format(SUBTITLE_URI, host, fileId);
    }

    public String getThumbnailUri(String fileId){
        return String.format(THUMBNAIL_URI, host, fileId);
    }


    /**
     * The listener is called only for a reply with a body and code "0000". Other codes, empty
     * replies and failures are dropped without any callback.
     */
    public void requestPlayerInfo(final OnPlayerInfoListener onPlayerInfoListener){
        getInstance()
                .create(ApiService.class)
                .requestPlayerInfo(userId)
                .enqueue(new Callback<UserInfo>() {
                    @Override
                    public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                        if(response.body() != null && response.body().getResultCode().equals("0000"))
                            onPlayerInfoListener.onPlayerInfo(response.body());
                    }

                    @Override
                    public void onFailure(Call<UserInfo> call, Throwable t) {
                    }
                });
    }

    /**
     * Sends the six settings of userInfo under the userId field. The reply and any failure are
     * ignored, so the caller gets no outcome.
     */
    public void postPlayerInfo(final UserInfo userInfo){
        getInstance()
                .create(ApiService.class)
                .postPlayerInfo(userId, userInfo.getSpeed(), userInfo.getQuality(), userInfo.getCaption(), userInfo.getSkipTime(), userInfo.getRepeatCnt(), userInfo.getLanguage())
                .enqueue(new Callback<UserInfo>() {
                    @Override
                    public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                    }

                    @Override
                    public void onFailure(Call<UserInfo> call, Throwable t) {
                    }
                });
    }


    /**
     * OnSavedProgressInfo fires only for a "0000" reply, and only when a listener is given.
     * Position and duration are sent exactly as the caller formatted them.
     */
    public void postProgressInfo(String position, String duration, String fileId, String instanceId, final OnProgressCheckListener onProgressCheckListener){
        getInstance()
                .create(ApiService.class)
                .postAddProgress(userId, position, duration, fileId, instanceId)
                .enqueue(new Callback<com.media.wenplayer.container.api.Response>() {
                    @Override
                    public void onResponse(Call<com.media.wenplayer.container.api.Response> call, Response<com.media.wenplayer.container.api.Response> response) {
                        if(response.body() != null && response.body().getResultCode().equals("0000") && onProgressCheckListener != null){
                            onProgressCheckListener.OnSavedProgressInfo();
                        }
                    }

                    @Override
                    public void onFailure(Call<com.media.wenplayer.container.api.Response> call, Throwable t) {
                    }
                });

    }

    /**
     * Two requests in a row: file id to instance id, then study progress. A non-"0000" code from
     * either step goes to onEventListener, as does -3000 for a reply without a body or a failure.
     */
    public void requestStudyProgress(final String fileId, final OnEventListener onEventListener, final StudyProgressCallback studyProgressCallback){
        requestFileInfo(fileId, new FileInfoCallback() {
            @Override
            public void getFileInfo(MediaFile mediaFile) {
                // Reached only after a "0000" file info reply, whose instance id becomes
                // instance_seq.
                getInstance()
                        .create(ApiService.class)
                        .requestStudyProgress(userId, fileId, mediaFile.getInstanceId())
                        .enqueue(new Callback<StudyProgress>() {
                            @Override
                            public void onResponse(Call<StudyProgress> call, Response<StudyProgress> response) {
                                StudyProgress studyProgress = response.body();
                                // Routing a missing body through onFailure reuses the single place
                                // that reports -3000.
                                if(studyProgress == null)
                                    onFailure(call, null);

                                else if(studyProgress.getResultCode().equals("0000") == false)
                                    onEventListener.onError(Integer.parseInt(studyProgress.getResultCode()), studyProgress.getResultMessage());

                                else
                                    studyProgressCallback.getStudyProgress(studyProgress);
                            }

                            @Override
                            public void onFailure(Call<StudyProgress> call, Throwable t) {
                                onEventListener.onError(-3000, ErrorMessage.getMessage(-3000));
                            }
                        });
            }
        }, onEventListener);
    }

    /**
     * fileInfoCallback runs only for result code "0000". Any other code goes to onEventListener
     * when one is given, and must be numeric for parseInt; a reply without a body or a failed
     * request goes there as -3000.
     */
    public void requestFileInfo(final String fileId, final FileInfoCallback fileInfoCallback, final OnEventListener onEventListener){
        getInstance()
                .create(ApiService.class)
                .requestFileInfo(fileId)
                .enqueue(new Callback<MediaFile>() {
                    @Override
                    public void onResponse(Call<MediaFile> call, Response<MediaFile> response) {
                        MediaFile mediaFile = response.body();
                        if(mediaFile == null){
                            // A reply without a body, such as a non-2xx status, goes through
                            // onFailure, so both cases share one report.
                            onFailure(call, null);
                        }else if(!mediaFile.getResultCode().equals("0000")){
                            int errorCode = Integer.parseInt(mediaFile.getResultCode());
                            String reason = mediaFile.getResultMessage();
                            if(onEventListener != null)
                                onEventListener.onError(errorCode, reason);
                        }else{
                            // The callback runs only here, so callers such as getFileInfo and
                            // postProgressInfo2 never see a failing code through it.
                            fileInfoCallback.getFileInfo(mediaFile);
                        }
                    }

                    @Override
                    public void onFailure(Call<MediaFile> call, Throwable t) {
                        if(onEventListener != null)
                            onEventListener.onError(-3000, ErrorMessage.getMessage(-3000));
                    }
                });
    }

    /**
     * The body is passed on unchecked; Retrofit leaves it null for non-2xx replies, and a failed
     * request passes null too, so the callback must handle null.
     */
    public void requestFileStreamInfo(String fileId, String protocol, final FileStreamCallback fileStreamCallback){
        getInstance()
                .create(ApiService.class)
                .requestFileStreamInfo(fileId, protocol)
                .enqueue(new Callback<MediaInfo>() {
                    @Override
                    public void onResponse(Call<MediaInfo> call, Response<MediaInfo> response) {
                        MediaInfo mediaInfo = response.body();
                        fileStreamCallback.getFileStream(mediaInfo);
                    }

                    @Override
                    public void onFailure(Call<MediaInfo> call, Throwable t) {
                        fileStreamCallback.getFileStream(null);
                    }
                });
    }


    /**
     * Passes the body straight to the listener, which gets null for a non-2xx reply. A failed
     * request calls nothing, so the listener may never be called.
     */
    public void requestElearnset(String instanceId, final OnElearnSetListener onElearnSetListener){

        getInstance()
                .create(ApiService.class)
                .requestElearnset(instanceId)
                .enqueue(new Callback<ElearnSet>() {
                    @Override
                    public void onResponse(Call<ElearnSet> call, Response<ElearnSet> response) {
                        ElearnSet result = response.body();
                        onElearnSetListener.onElearnSet(result);
                    }

                    @Override
                    public void onFailure(Call<ElearnSet> call, Throwable t) {
                    }
                });
    }

    /**
     * onContinue runs only for a body with code "0000". Every other outcome, including a failed
     * request, is silent.
     */
    public void requestContinueInfo(String fileId, String instanceId, final OnRequestContinueListener onRequestContinueListener){
        getInstance()
                .create(ApiService.class)
                .requestContinueInfo(userId, fileId, instanceId)
                .enqueue(new Callback<ProgressInfo>() {
                    @Override
                    public void onResponse(Call<ProgressInfo> call, Response<ProgressInfo> response) {
                        ProgressInfo progressInfo = response.body();
                        if(progressInfo != null && progressInfo.getResultCode().equals("0000")) {
                            onRequestContinueListener.onContinue(progressInfo);
                        }
                    }

                    @Override
                    public void onFailure(Call<ProgressInfo> call, Throwable t) {
                    }
                });
    }


    /**
     * A null memo is replaced with "" on the caller's own bookmark before sending, so the memo
     * segment goes out empty. The time is sent as its decimal text through string concatenation.
     */
    public void addBookmark(final Bookmark bookmark, String fileId, final OnBookmarkAddedListener bookmarkAddedListener){
        if(bookmark.getMemo() == null)
            bookmark.setMemo("");

        getInstance()
                .create(ApiService.class)
                .postAddBookmark(userId, fileId, ""+bookmark.getTime(), bookmark.getMemo())
                .enqueue(new Callback<ABookmarks>() {
                    @Override
                    public void onResponse(Call<ABookmarks> call, Response<ABookmarks> response) {
                        ABookmarks result = response.body();
                        if(result == null){
                            // This listener takes codes as strings, unlike the int codes of
                            // OnEventListener, so -3000 is passed as "-3000".
                            bookmarkAddedListener.onError("-3000", ErrorMessage.getMessage(-3000));
                            return;
                        }
                        if(result.getResultCode().equals("0000") == false){
                            bookmarkAddedListener.onError(result.getResultCode(), result.getResultMessage());
                        }else{
                            // The listener is called before the mark id is copied, so a listener
                            // that reads bookmark.getMarkId() right away still sees the old value.
                            // The id comes from the first bookmark of the reply, and a "0000"
                            // reply with an empty list throws after the listener has run.
                            bookmarkAddedListener.onBookmarkAdded();
                            bookmark.setMarkId(result.getBookmarks().get(0).getMarkId());

                        }
                    }

                    // A failed request calls neither onError nor onBookmarkAdded.
                    @Override
                    public void onFailure(Call<ABookmarks> call, Throwable t) {
                    }
                });
    }


    /**
     * Asks for page 1 with size 100000, so the whole list arrives in one reply. The callback gets
     * the list without a result code check, and is not called for a reply without a body.
     */
    public void requestBookmarkList(String fileId, final BookmarkCallback bookmarkCallback){
        getInstance()
                .create(ApiService.class)
                .requestBookmarkList(userId, fileId)
                .enqueue(new Callback<ABookmarks>() {
                    @Override
                    public void onResponse(Call<ABookmarks> call, Response<ABookmarks> response) {
                        ABookmarks result = response.body();
                        if(result != null)
                            bookmarkCallback.getBookmarkList(result.getBookmarks());
                    }

                    // A failed request calls nothing, so the callback may never run.
                    @Override
                    public void onFailure(Call<ABookmarks> call, Throwable t) {
                    }
                });
    }


    /**
     * The bookmark is identified by its mark id, which addBookmark sets from the add reply. Any
     * reply with a body counts as removed, since its result code is not checked, and a failed
     * request calls nothing.
     */
    public void removeBookmark(Bookmark bookmark, String fileId, final OnBookmarkRemovedListener bookmarkRemovedListener){
        getInstance()
                .create(ApiService.class)
                .postRemoveBookmark(userId, fileId, bookmark.getMarkId())
                .enqueue(new Callback<ABookmarks>() {
                    @Override
                    public void onResponse(Call<ABookmarks> call, Response<ABookmarks> response) {
                        ABookmarks result = response.body();
                        if(result == null){
                            bookmarkRemovedListener.onError("-3000", ErrorMessage.getMessage(-3000));
                            return;
                        }

                        bookmarkRemovedListener.onBookmarkRemoved();
                    }

                    @Override
                    public void onFailure(Call<ABookmarks> call, Throwable t) {
                    }
                });
    }

    public void removeBookmarkAll(String fileId, final OnBookmarkRemovedListener bookmarkRemovedListener){
        getInstance()
                .create(ApiService.class)
                .postRemoveBookmarkAll(userId, fileId)
                .enqueue(new Callback<ABookmarks>() {
                    @Override
                    public void onResponse(Call<ABookmarks> call, Response<ABookmarks> response) {
                        ABookmarks result = response.body();
                        // A failing code calls onError and then onBookmarkRemoved as well; success
                        // calls only onBookmarkRemoved, and a reply without a body only onError.
                        if(result == null){
                            bookmarkRemovedListener.onError("-3000", ErrorMessage.getMessage(-3000));
                            return;
                        }
                        if(result.getResultCode().equals("0000") == false){
                            bookmarkRemovedListener.onError(result.getResultCode(), result.getResultMessage());
                        }
                        bookmarkRemovedListener.onBookmarkRemoved();
                    }

                    // A failed request calls neither onError nor onBookmarkRemoved.
                    @Override
                    public void onFailure(Call<ABookmarks> call, Throwable t) {
                    }
                });
    }


    /**
     * A failed file info request still reaches the file info listener, with what the source
     * gives (user, file id, subject), as a stream reply without a body leaves the stream url unset.
     */
    private static class FileInfoFailListener implements OnEventListener {
        /**
         * This is the same FileInfo object the success path fills, so the listener receives that
         * one instance whichever path runs.
         */
        private final FileInfo temp;
        private final String userId;
        private final MediaSource mediaSource;
        private final OnFileInfoListener onFileInfoListener;

        FileInfoFailListener(FileInfo temp, String userId, MediaSource mediaSource, OnFileInfoListener onFileInfoListener) {
            this.temp = temp;
            this.userId = userId;
            this.mediaSource = mediaSource;
            this.onFileInfoListener = onFileInfoListener;
        }

        /**
         * The code and message are dropped. Unlike the success path, the subject is used as the
         * name even when it is empty. The instance id, play time, thumbnail and stream url stay
         * unset, since the success callback never ran.
         */
        @Override
        public void onError(int code, String msg) {
            temp.setUserId(userId);
            temp.setFileId(mediaSource.getContentId());
            temp.setFileName(mediaSource.getSubject());
            onFileInfoListener.onFileInfo(temp);
        }
        @Override
        public void onPlay() { }
        @Override
        public void onPause() { }
        @Override
        public void onStop() { }
        @Override
        public void onTime(long currentTime, long totalTime) { }
        @Override
        public void onBuffer(float percent) { }
        @Override
        public void onFirstFrame() { }
        @Override
        public void onPlaylistItem(int index, MediaSource mediaSource) { }
        @Override
        public void onPlaylistComplete() { }
        @Override
        public void onSeek(long time, long beforeTime) { }
    }
}
