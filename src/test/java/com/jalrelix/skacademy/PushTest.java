/*
 * Exercises push handling by calling FcmListenerService directly, with tokens and RemoteMessages
 * built in the test. Each test resets the stub server and Preferences through BridgeTest.reset and
 * clears the server's record of init calls. Notifications are found by title in the shadow
 * NotificationManager. Their content intents are then replayed into MainActivity or GCMMsgPopup,
 * to see where a tap leads and what the opened screen loads.
 */
package com.jalrelix.skacademy;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;
import com.jalrelix.skacademy.fcm.FcmListenerService;
import com.jalrelix.skacademy.api.ApiConstant;
import com.jalrelix.skacademy.fcm.GCMMsgPopup;
import com.jalrelix.skacademy.ui.WebviewUI;
import com.velsavik.lib.layout.AbstractBaseLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.SchoolPart;

import static com.jalrelix.skacademy.AppStartTest.waitFor;
import static com.jalrelix.skacademy.AppStartTest.web;
import static com.jalrelix.skacademy.BridgeTest.page;
import static com.jalrelix.skacademy.BridgeTest.settle;
import static com.jalrelix.skacademy.BridgeTest.url;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push (issue 5): FCM's part is played by calling FcmListenerService with what FCM would hand it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    SchoolPart school;
    FcmListenerService fcm;

    @Before
    public void setUp() throws Exception {
        school = BridgeTest.reset();
        // The stub server records each init call's parameters. Clearing them makes index 0 this
        // test's first call.
        school.inits.clear();
        // Creates the service and runs its onCreate, so its callbacks can be called directly.
        fcm = Robolectric.setupService(FcmListenerService.class);
    }

    @Test
    public void newTokenGoesOutWithTheNextInitCall() throws Exception {
        // commit() writes synchronously, so the value is on disk before MainActivity is built and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrelix.skacademy", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstExec", false).commit();
        // The token arrives before the app starts, so the start's init call is the first chance to
        // send it.
        fcm.onNewToken("fcm-token-2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getCurrentLayout() instanceof WebviewUI && url(main.getCurrentLayout()) != null);
        // The token goes out both as a parameter of the first init call and as a header of the
        // main page's load.
        assertEquals("fcm-token-2", school.inits.get(0).get("tokenID"));
        assertEquals("fcm-token-2", BridgeTest.headers(main.getCurrentLayout()).get("tokenID"));
    }

    /**
     * Scans every posted notification for one whose EXTRA_TITLE equals the title. A missing one
     * fails the test with that title, instead of returning null.
     */
    static Notification shown(String title) {
        for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void messageShowsNotificationWhoseTapOpensPushPageAfterLoginOrThePopupWithoutKey() throws Exception {
        // A push with title, msg, key and an image URL served by the stub server.
        fcm.onMessageReceived(new RemoteMessage.Builder("skacademy@fcm.googleapis.com").addData("title", "과제 알림")
                .addData("msg", "이번 주 과제를 확인하세요.").addData("key", "9").addData("img", SchoolPart.BASE + "/push/9.png").build());
        Notification n = shown("과제 알림");
        assertEquals("이번 주 과제를 확인하세요.", n.extras.getString(Notification.EXTRA_TEXT));
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        // The image was fetched and set as the big picture: the bitmap is asserted to be 2 pixels
        // wide.
        assertEquals(2, picture.getWidth());

        // the tap starts the app; after the init call logs the member in, the first page finished opens the push page
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Member preferences are written before the activity is built from the tap intent.
        AppStartTest.prefs(false, "1001", "student01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitFor(() -> main.getCurrentLayout() instanceof WebviewUI);
        // Fires the first page's finished callbacks. The push page opens only after this, as a
        // second layer.
        shadowOf(web(main.getCurrentLayout())).performSuccessfulPageLoadClientCallbacks();
        settle();
        assertEquals(2, main.getTotalViewCount());
        AbstractBaseLayout push = main.getCurrentLayout();
        // The push page lives on PUSH_HOST with the push's key as PPush_id: key 9 gives
        // /app/p.asp?PPush_id=9.
        assertEquals("http://" + SchoolPart.PUSH_HOST + "/app/p.asp?PPush_id=9", url(push));
        assertTrue(page(push).contains(school.pushes.get("9")));
        // The PushData extra is gone from the activity's intent once the push page has opened.
        assertFalse(main.getIntent().hasExtra("PushData"));

        // A push without key, msg or image.
        fcm.onMessageReceived(new RemoteMessage.Builder("skacademy@fcm.googleapis.com")
                .addData("title", "시스템 점검 안내").build());
        // Without a key, the tap opens GCMMsgPopup instead of MainActivity.
        Intent popup = shadowOf(shown("시스템 점검 안내").contentIntent).getSavedIntent();
        assertEquals(GCMMsgPopup.class.getName(), popup.getComponent().getClassName());
        GCMMsgPopup shown = Robolectric.buildActivity(GCMMsgPopup.class, popup).setup().get();
        // only a close button: there is no page to move to
        AlertDialog d = AppStartTest.dialog();
        assertEquals(shown.getString(R.string.velsavik_button_close), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("시스템 점검 안내", AppStartTest.answer(AlertDialog.BUTTON_POSITIVE));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void pushesShareOneChannelAndEachTapOpensItsOwnPush() throws Exception {
        // Two pushes with distinct keys and titles. The settle() between them moves the clock on
        // before the second one.
        for (String key : new String[] {"7", "8"}) {
            fcm.onMessageReceived(new RemoteMessage.Builder("skacademy@fcm.googleapis.com")
                    .addData("title", "알림 " + key).addData("key", key).build());
            settle(); // the next push comes later
        }
        for (String key : new String[] {"7", "8"}) {
            // Each notification's tap carries its own key in the PUSH_BUNDLE bundle, so the second
            // push did not overwrite the first one's intent.
            Intent tap = shadowOf(shown("알림 " + key).contentIntent).getSavedIntent();
            assertEquals(key, tap.getBundleExtra(ApiConstant.PUSH_BUNDLE).getString("key"));
        }
        // Both pushes were posted on one notification channel.
        assertEquals(1, ((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels().size());
    }

    @Test
    public void pushWhoseImageFailsIsStillShownAndTheErrorToasted() throws Exception {
        // none.png is not served, so the image fetch fails. The message is handed over on a
        // separate thread, which is joined before asserting.
        Thread fcmWorker = new Thread(() -> fcm.onMessageReceived(new RemoteMessage.Builder("skacademy@fcm.googleapis.com")
                .addData("title", "사진 알림").addData("img", SchoolPart.BASE + "/push/none.png").build()));
        fcmWorker.start(); // FCM hands messages over on a worker thread of its own
        fcmWorker.join();
        // The notification is still posted, only without a picture.
        assertNull(shown("사진 알림").extras.getParcelable(Notification.EXTRA_PICTURE));
        // The error toast is posted to the main looper, so it appears only after settle(). Its
        // text begins with the image-error prefix.
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Push 이미지 오류 : "));
    }
}
