/*
 * Receives Firebase token refreshes and data messages. A new token is stored in Preferences, and
 * ApiBridge sends newTokenID as a header the next time it rebuilds its headers. Each message's
 * title, key, img and msg are copied into a Bundle and shown as a notification. Tapping it opens
 * GCMMsgPopup when key is empty and MainActivity otherwise, and both receive the bundle under
 * PUSH_BUNDLE.
 */
package com.jalrelix.skacademy.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrelix.skacademy.MainActivity;
import com.jalrelix.skacademy.R;
import com.jalrelix.skacademy.api.ApiConstant;
import com.jalrelix.skacademy.preferences.Preferences;
import com.velsavik.lib.util.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FcmListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Preferences hp = Preferences.getInstance(this);
        // Both token fields get the same value, and storeSharedPreference persists them together.
        hp.tokenID = hp.newTokenID = token;
        hp.storeSharedPreference();
        Log.d(ApiConstant.TAG, "tokenId:" + hp.tokenID);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom(); // 송신한 사용자
        Map<String, String> data = message.getData(); // push 데이타

        try {
            // Only these four data keys are carried forward, and a key missing from the payload is
            // stored as null.
            Bundle bundle = new Bundle();
            bundle.putString("title", data.get("title"));
            bundle.putString("key", data.get("key"));
            bundle.putString("img", data.get("img"));
            bundle.putString("msg", data.get("msg"));

            invokeNotification(bundle);
        } catch (Exception e) {
            // Any failure while building or posting the notification is logged and dropped, so one
            // bad message does not end the service call.
            e.printStackTrace();
        }
    }

    /**
     * 사용자에게 push 알림을 화면에 노출 시킨다.
     */
    private void invokeNotification(Bundle bundle) {
        // The current millis cast to int serve as both the notification id and the PendingIntent
        // request code. Notifications posted in different milliseconds therefore each keep their
        // own bundle despite FLAG_UPDATE_CURRENT.
        int myNotificationID = (int) System.currentTimeMillis();
        String CHANNEL_ID = "skma"; // 모든 push 가 한 채널

        String title = bundle.getString("title");
        String link = bundle.getString("key");
        String imgUrl = bundle.getString("img");
        String message = bundle.getString("msg");

        Intent notificationPopupIntent;

        // A push with no key opens the read-only popup. A push with a key goes to MainActivity,
        // which receives the bundle.
        if (StringUtils.isEmpty(link)) {
            notificationPopupIntent = new Intent(FcmListenerService.this, GCMMsgPopup.class);
        } else {
            notificationPopupIntent = new Intent(FcmListenerService.this, MainActivity.class);
        }
        notificationPopupIntent.putExtra(ApiConstant.PUSH_BUNDLE, bundle);
        PendingIntent notificationPopupPendingIntent = PendingIntent.getActivity(FcmListenerService.this, myNotificationID, notificationPopupIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(FcmListenerService.this, CHANNEL_ID)
                .setContentTitle(title) // The title of the notification, shown in a larger font
                .setContentIntent(notificationPopupPendingIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(FcmListenerService.this.getResources(), R.drawable.app_icon))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(false);

        if (StringUtils.isNotEmpty(message))
            builder.setContentText(message);

        // The big-picture style is applied whenever imgUrl is non-empty. If the download returns
        // null, it shows only the title and summary text.
        if (StringUtils.isNotEmpty(imgUrl)) {
            Bitmap notifiImage = null;
            if (StringUtils.isNotEmpty(imgUrl))
                notifiImage = getBitmapfromUrl(imgUrl);

            NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
            bigPicStyle.setBigContentTitle(title);

            if (notifiImage != null)
                bigPicStyle.bigPicture(notifiImage);

            if (StringUtils.isNotEmpty(message))
                bigPicStyle.setSummaryText(message);

            builder.setStyle(bigPicStyle);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 변경사항: 오레오기기(26) 이상 경우 Channel ID 값이 있어야 작동, 알림 중요도 설정값을 추가해야 함!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from API 26 on. Creating a channel whose id already exists
            // does not add a second one.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "skma notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(myNotificationID, builder.build());
    }

    /**
     * Downloads and decodes the image on the calling thread, and FirebaseMessagingService runs
     * onMessageReceived off the main thread. decodeStream returns null for undecodable data, and
     * any exception also yields null after a toast.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (final Exception e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() { // 알림을 만드는 Thread 에는 Looper 가 없다
                @Override
                public void run() {
                    // Toast needs a Looper, so it is posted to the main thread.
                    Toast.makeText(FcmListenerService.this, "Push 이미지 오류 : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
            return null;
        }
    }
}
