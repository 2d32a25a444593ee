/*
 * Relays bookmark changes for one host and user to one listener. add and remove log the matching
 * server URL, copy the time (as a long) and the mark id into a new inner Bookmark, and notify the
 * listener at once on the caller's thread. removeAll instead sends a GET through a Retrofit client
 * built on first use, and notifies only after the server confirms. Until setBookmarkEventListener
 * is called, notifications go to a listener that does nothing.
 */
package com.jalvazo.guide.wenplayer.util;

import android.util.Log;

import com.media.wenplayer.container.inter.Bookmark;
import com.media.wenplayer.container.api.ABookmarks;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class BookmarkManager {
    public static final String TAG = "BOOKMARK_MANAGER";
    private String host;
    private String userId;
    /**
     * Starts as a no-op, so notifications sent before a real listener is set are dropped. Setting
     * it to null makes each later notification throw NullPointerException.
     */
    public OnBookmarkEventListener bookmarkEventListener = new OnBookmarkEventListener() {
        @Override
        public void OnAdd(Bookmark bookmark) {
            
        }

        @Override
        public void OnRemove(Bookmark bookmark) {

        }

        @Override
        public void OnRemoveAll() {

        }
    };
    /**
     * Built on first use by getInstance and reused for every later request from this manager.
     */
    private Retrofit retrofit = null;

    public BookmarkManager(String host, String userId) {
        this.host = host;
        this.userId = userId;
    }

    public OnBookmarkEventListener getBookmarkEventListener() {
        return bookmarkEventListener;
    }

    public void setBookmarkEventListener(OnBookmarkEventListener bookmarkEventListener) {
        this.bookmarkEventListener = bookmarkEventListener;
    }

    public void add(com.media.wenplayer.container.api.ABookmark bookmark) {
        addBookmark(bookmark);
    }

    public void remove(com.media.wenplayer.container.api.ABookmark bookmark) {
        removeBookmark(bookmark);
    }

    public void removeAll(String fileId) {
        removeBookmarkAll(fileId);
    }

    private void addBookmark(com.media.wenplayer.container.api.ABookmark bookmark) {
        // Only logs the URL. Long.valueOf parses the time string, so a time that is not a decimal
        // long throws NumberFormatException here, and the listener is never told.
        Log.d(TAG, String.format("%s/addon/rest/elearning/bookmark/add/%s;fileId=%s;time=%s;memo=%s", host, userId, bookmark.getFileId(), Long.valueOf(bookmark.getTime()), bookmark.getMemo()));
        Bookmark interBookmark = new Bookmark();
        Log.d("MediaEvent", bookmark.getTime());
        // The listener gets the time from timeToLong rather than the string logged above, plus the
        // mark id. The file id and memo are not copied over.
        interBookmark.setTime(bookmark.timeToLong());
        interBookmark.setMarkId(bookmark.getMarkId());
        bookmarkEventListener.OnAdd(interBookmark);
    }

    private void removeBookmark(com.media.wenplayer.container.api.ABookmark bookmark) {
        Log.d(TAG, String.format("%s/addon/rest/elearning/bookmark/delete/%s;fileId=%s;markId=%s", host, userId, bookmark.getFileId(), bookmark.getMarkId()));
        Bookmark interBookmark = new Bookmark();
        interBookmark.setTime(bookmark.timeToLong());
        interBookmark.setMarkId(bookmark.getMarkId());
        bookmarkEventListener.OnRemove(interBookmark);
    }

    /**
     * Only the remove-all path sends a request. The listener is notified later, on Retrofit's
     * callback thread, once the server has removed them.
     */
    private void removeBookmarkAll(String fileId) {
        Log.d(TAG, String.format("%s/addon/rest/elearning/bookmark/deleteall/%s;fileId=%s", host, userId, fileId));
        // A new ApiService proxy is made per call, but the Retrofit client behind it is shared,
        // and enqueue returns before any answer arrives.
        getInstance()
                .create(BookmarkManager.ApiService.class)
                .removeBookmarkAll(userId, fileId)
                .enqueue(new retrofit2.Callback<ABookmarks>() {
                    @Override
                    public void onResponse(Call<ABookmarks> call, Response<ABookmarks> response) {
                        Log.d(TAG, "REMOVE_BOOKMARK_ALL RESPONSE");
                        // Only an answer with result code "0000" removes them; an error status (no
                        // body) or another code leaves them. A network failure only logs.
                        ABookmarks result = response.body();
                        if (result != null && "0000".equals(result.getResultCode())) {
                            bookmarkEventListener.OnRemoveAll();
                        }
                    }

                    @Override
                    public void onFailure(Call<ABookmarks> call, Throwable t) {
                        Log.d(TAG, "REMOVE_BOOKMARK_ALL FAIL - " + t.getMessage());
                    }
                });
    }
    /**
     * Uses host as the base URL, and reads it only on the first call.
     */
    private Retrofit getInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .build();
        }

        return retrofit;
    }

    public interface OnBookmarkEventListener {
        void OnAdd(Bookmark bookmark);
        void OnRemove(Bookmark bookmark);
        void OnRemoveAll();
    }

    public interface ApiService {
        @GET("/addon/rest/elearning/bookmark/add/{uid};fileId={fid};time={ti};memo={me}")
        Call<ABookmarks> addBookmark(@Path("uid") String userId, @Path("fid") String fileId, @Path("ti") String time, @Path("me") String memo);

        @GET("/addon/rest/elearning/bookmark/delete/{uid};fileId={fid};markId={mi}")
        Call<ABookmarks> removeBookmark(@Path("uid") String userId, @Path("fid") String fileId, @Path("mi") String markId);

        @GET("/addon/rest/elearning/bookmark/deleteall/{uid};fileId={fid}")
        Call<ABookmarks> removeBookmarkAll(@Path("uid") String userId, @Path("fid") String fileId);
    }
}
