/*
 * Reports a playback position and duration for one user, file and instance to the server's addlog
 * endpoint, and tells the listener how it went. post sends a GET through a Retrofit client kept in
 * a static field and returns at once. The result reaches the listener later, from the Retrofit
 * callback.
 */
package com.jalvazo.guide.wenplayer.util;

import com.media.wenplayer.container.api.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class Progress {
    /**
     * Shared by every post. The host from the first call is the one all later posts use.
     */
    private static Retrofit retrofit;

    public interface OnProgressListener {
        void OnSuccessProgress(String fileId, String time, String duration);
        void OnFailProgress(String fileId, String resultCode, String resultMessage);
    }

    public static void post(String host, String uid, String pos, String dur, String fileId, String instanceId, OnProgressListener listener) {
        getInstance(host)
            .create(ApiService.class)
            .post(uid, pos, dur, fileId, instanceId)
            .enqueue(new Callback<Response>() {
                @Override
                public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                    Response result = response.body();
                    // Any code other than "0000" goes to OnFailProgress with the server's code and
                    // message, and an error status (no body) with the status and its reason. On
                    // success, the pos and dur that were sent are echoed back. Network failures
                    // call neither method.
                    if (result == null) {
                        listener.OnFailProgress(fileId, String.valueOf(response.code()), response.message());
                    } else if (!result.getResultCode().equals("0000")) {
                        listener.OnFailProgress(fileId, result.getResultCode(), result.getResultMessage());
                    } else {
                        listener.OnSuccessProgress(fileId, pos, dur);
                    }
                }

                @Override
                public void onFailure(Call<Response> call, Throwable t) {
                }
            });
    }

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
         * Sends event=4 and empty reserve1 and reserve2 on every post. pos and dur are sent as
         * given, URL-encoded, with no check of their format.
         */
        @GET("/addon/rest/elearning/log/addlog/{uid};pos={po};dur={du};file_seq={fid};instance_seq={iid};event=4;reserve1=;reserve2=")
        Call<Response> post(@Path("uid") String uid, @Path("po") String pos, @Path("du") String dur, @Path("fid") String fid, @Path("iid") String iid);
    }
}
