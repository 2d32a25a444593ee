/*
 * Asks the server for a saved playback log entry for one user, file and instance, and hands it to
 * the caller's listener. request logs the URL, sends a GET through a Retrofit client kept in a
 * static field, and returns before the answer arrives. The listener runs later, from the Retrofit
 * callback.
 */
package com.jalvazo.guide.wenplayer.util;

import android.util.Log;

import com.media.wenplayer.container.api.ProgressInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class Continue {
    /**
     * Shared by every call in the process. It keeps the host given on the first request, so later
     * requests with another host still go to the first one.
     */
    private static Retrofit retrofit;

    public interface OnContinueInfo {
        void OnGetContinueInfo(ProgressInfo continueInfo);
    }

    public static void request(String host, String uid, String fileId, String instanceId, OnContinueInfo listener) {
        Log.d("Continue", String.format("%s/addon/rest/elearning/log/getlog/%s;file_seq=%s;instance_seq=%s", host, uid, fileId, instanceId));
        getInstance(host)
                .create(ApiService.class)
                .request(uid, fileId, instanceId)
                .enqueue(new Callback<ProgressInfo>() {
                    @Override
                    public void onResponse(Call<ProgressInfo> call, Response<ProgressInfo> response) {
                        ProgressInfo result = response.body();

                        // Only result code "0000" reaches the listener. Other codes, error statuses
                        // (no body) and network failures are dropped, so the listener may never be
                        // called.
                        if (result != null && result.getResultCode().equals("0000")) {
                            listener.OnGetContinueInfo(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<ProgressInfo> call, Throwable t) {
                    }
                });
    }

    /**
     * host is only read while retrofit is null, that is, on the first call.
     */
    private static Retrofit getInstance(String host) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .build();
        }

        return retrofit;
    }

    public interface ApiService {
        /**
         * uid, fid and iid are URL-encoded into the path; fid and iid fill the file_seq and
         * instance_seq parameters.
         */
        @GET("/addon/rest/elearning/log/getlog/{uid};file_seq={fid};instance_seq={iid}")
        Call<ProgressInfo> request(@Path("uid") String uid, @Path("fid") String fid, @Path("iid") String iid);
    }
}
