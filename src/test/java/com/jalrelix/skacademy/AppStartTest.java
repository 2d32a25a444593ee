/*
 * Robolectric tests of app start. MainActivity shows the intro and posts an init form to the
 * stub's school part, then loads the menu and main web views. On maintenance, a timeout, a rooted
 * device or a refused forced update, it shows a dialog and finishes instead. setUp resets the stub
 * part, starts the manifest's content providers and clears the Preferences singleton, so each test
 * begins like a fresh process. prefs writes what a device would have kept. waitFor, dialog and
 * answer pump the main looper while background requests run, so results that arrive late can be
 * asserted.
 */
package com.jalrelix.skacademy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrelix.skacademy.preferences.Preferences;
import com.jalrelix.skacademy.ui.WebviewUI;
import com.velsavik.lib.layout.AbstractBaseLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.SchoolPart;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SK Academy start: intro, init call, drawer menu and main screen (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    StubServer server;
    SchoolPart school;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        school = server.part(SchoolPart.class);
        // The part's recorded init forms and reply settings are reset so nothing from an earlier
        // test leaks in.
        school.inits.clear();
        school.version = "1.0";
        school.forceUpdate = false;
        school.maintenance = null;
        startProviders();
        // Preferences keeps one instance in a static field; nulling it by reflection keeps an
        // instance from a previous test from carrying over.
        Field f = Preferences.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Starts the content providers of the manifest (FirebaseInitProvider), as a device does when it starts the process. */
    public static void startProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (android.content.pm.ProviderInfo p : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            // Each provider is created under its manifest authority; Class.forName fails the setup
            // if a listed provider class cannot be loaded.
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class), p.authority);
        }
    }

    /** Prefs as a device keeps them between runs. */
    static void prefs(boolean firstExec, String idx, String uid) {
        // Written with commit before the activity starts, so its first read already sees these
        // values.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrelix.skacademy", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstExec", firstExec).putString("idx", idx).putString("uid", uid)
                .putString("newTokenID", "tok-1").commit();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds, each advancing the main looper by 50 ms of fake time and sleeping 10
        // ms of real time. That lets both delayed posts and network threads run: about 10 s of
        // looper time and 2 s of sleep.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static WebView web(View layout) {
        return layout.findViewById(com.velsavik.R.id.ID_VELSAVIK_WEBVIEW);
    }

    static AlertDialog dialog() throws InterruptedException {
        // isShowing is checked too, because the latest dialog may be one that was already
        // dismissed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    ActivityController<MainActivity> start(Intent intent) {
        // setup runs the whole start of the lifecycle, so the activity begins its start sequence
        // before this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void firstRunNoticeThenInitThenMenuAndMainWithLoginHeaders() throws Exception {
        // First run with a stored login: the notice must be confirmed before any init is sent.
        prefs(true, "1001", "student01");
        MainActivity main = start(null).get();
        AbstractBaseLayout intro = main.getCurrentLayout();
        assertEquals("Dev v1.0", ((TextView) intro.findViewById(R.id.ID_INTRO_VERSION)).getText().toString());

        View notice = intro.findViewById(R.id.ID_INTRO_PERMISSION);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        // No init has gone out while the notice waits.
        assertTrue(school.inits.isEmpty());
        intro.findViewById(R.id.ID_INTRO_PERMISSION_BTN).performClick();
        assertEquals(View.GONE, notice.getVisibility());

        waitFor(() -> main.getCurrentLayout() instanceof WebviewUI && main.getTotalViewCount() == 1);
        Map<String, String> form = school.inits.get(0);
        assertEquals("1001", form.get("idx"));
        assertEquals("student01", form.get("uid"));
        assertEquals("ANDROID", form.get("osType"));
        assertEquals("1.0", form.get("appVersion"));
        assertEquals("tok-1", form.get("tokenID"));
        // Only the form of resolution is checked, digits "x" digits, since the values depend on
        // the emulated display.
        assertTrue(form.get("resolution").matches("\\d+x\\d+"));
        assertTrue(form.containsKey("osVersion") && form.containsKey("model") && form.containsKey("param"));
        // After this run the first-run flag is false, so the notice will not show again.
        assertFalse(Preferences.getInstance(main).isFirstExec);

        WebView mainWeb = web(main.getCurrentLayout());
        assertEquals(SchoolPart.MAIN_URL, shadowOf(mainWeb).getLastLoadedUrl());
        // the web pages come from the school's server: a file: page may not read other files or origins
        assertFalse(mainWeb.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(mainWeb.getSettings().getAllowUniversalAccessFromFileURLs());
        Map<String, String> headers = shadowOf(mainWeb).getLastAdditionalHttpHeaders();
        assertEquals("student01", headers.get("uid"));
        // The header must equal the key kept in Preferences and must not be empty, so two empty
        // values cannot pass as equal.
        assertEquals(Preferences.getInstance(main).loginKey, headers.get("loginKey"));
        assertFalse(headers.get("loginKey").isEmpty());
        WebView menuWeb = web(main.getMenu());
        // The menu page may load after the main page, so it is polled.
        waitFor(() -> SchoolPart.MENU_URL.equals(shadowOf(menuWeb).getLastLoadedUrl()));
        assertEquals(headers.get("loginKey"), shadowOf(menuWeb).getLastAdditionalHttpHeaders().get("loginKey"));
    }

    /** Clicks a button of the dialog now showing and returns its message. */
    static String answer(int button) throws InterruptedException {
        AlertDialog d = dialog();
        // valueOf turns a null message into "null" instead of throwing, so the caller's assert
        // fails with a readable value.
        String message = String.valueOf(shadowOf(d).getMessage());
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void failedInitShowsItsErrorAndEnds() throws Exception {
        prefs(false, "", "");
        // A non-null maintenance text makes the stub's init fail with it; the app shows that text
        // and ends.
        school.maintenance = "서버 점검 중입니다.";
        MainActivity main = start(null).get();
        assertEquals("서버 점검 중입니다.", answer(AlertDialog.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
        // Exactly one init was sent: there is no retry after the failure.
        assertEquals(1, school.inits.size());
    }

    @Test
    public void initThatIsNeverAnsweredTimesOutAndEnds() throws Exception {
        prefs(false, "", "");
        // The latch holds back the stub's answer so the app's own timeout fires. finally releases
        // it so the server thread is not left waiting.
        school.hold = new java.util.concurrent.CountDownLatch(1);
        try {
            MainActivity main = start(null).get();
            // Up to 450 rounds of 100 ms looper time plus 100 ms sleep, about 45 s each way,
            // stopping as soon as any dialog appears.
            for (int i = 0; i < 450 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(main.getString(R.string.velsavik_popup_msg_error_timeout), answer(AlertDialog.BUTTON_POSITIVE));
            assertTrue(main.isFinishing());
        } finally {
            school.hold.countDown();
            school.hold = null;
        }
    }

    /** A device where one of the su files of velsavik_rooting_su exists. */
    public static class RootedMain extends MainActivity {
        /**
         * Static, so the test can set it before Robolectric builds the activity.
         */
        static String su;
        private android.content.res.Resources res;

        @Override
        public android.content.res.Resources getResources() {
            android.content.res.Resources r = super.getResources();
            // The real resources are wrapped once and cached. Only the su path list string
            // changes: the temp file's path is appended after a comma.
            if (res == null) res = new android.content.res.Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.velsavik_rooting_su ? super.getString(id) + "," + su : super.getString(id);
                }
            };
            return res;
        }
    }

    @Test
    public void rootedDeviceIsToldAndEnds() throws Exception {
        prefs(false, "", "");
        // A real temp file, so a check for one of the listed paths finds it; it is deleted when
        // the JVM exits.
        java.io.File su = java.io.File.createTempFile("bin", "su");
        su.deleteOnExit();
        RootedMain.su = su.getPath();
        MainActivity main = Robolectric.buildActivity(RootedMain.class).setup().get();
        assertEquals("루팅된 폰에서는 실행되지 않습니다.", answer(AlertDialog.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
        // The root check comes first: no init form was sent.
        assertTrue(school.inits.isEmpty());
    }

    @Test
    public void deepLinkQueryGoesToInitAsParamAndRestartsARunningApp() throws Exception {
        // Only isFirstExec is set, so no push token is stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrelix.skacademy", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstExec", false).commit();
        // The link's query, "lecture=1&from=mail", goes to init as param unchanged.
        ActivityController<MainActivity> c = start(new Intent(Intent.ACTION_VIEW, Uri.parse("skma://applink?lecture=1&from=mail")));
        waitFor(() -> school.inits.size() == 1);
        assertEquals("lecture=1&from=mail", school.inits.get(0).get("param"));
        // no push token yet: the app drops its instance id through Firebase, set up from res/values
        assertEquals("skacademy-app", com.google.firebase.FirebaseApp.getInstance().getOptions().getProjectId());

        MainActivity main = c.get();
        // A new intent to the running activity finishes it and starts MainActivity again with the
        // same data, so the new link goes through a fresh init.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("smka://applink?lecture=2")));
        assertTrue(main.isFinishing());
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("smka://applink?lecture=2", again.getDataString());
        // Starting the relaunch intent produces the second init, which carries only the new query.
        start(again);
        waitFor(() -> school.inits.size() == 2);
        assertEquals("lecture=2", school.inits.get(1).get("param"));
    }

    @Test
    public void updatePromptYesOpensStoreNoGoesOnOrEndsWhenForced() throws Exception {
        prefs(false, "", "");
        // A server version above the app's 1.0 brings up the update prompt, whose message names
        // 1.2.
        school.version = "1.2";
        MainActivity yes = start(null).get();
        assertTrue(answer(AlertDialog.BUTTON_POSITIVE).contains("1.2"));
        Intent store = shadowOf(yes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Yes opens the reply's update URL with ACTION_VIEW and finishes the app.
        assertEquals(school.updateURL, store.getDataString());
        assertTrue(yes.isFinishing());

        MainActivity no = start(null).get();
        // Without force, No goes on to the main screen.
        answer(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> no.getCurrentLayout() instanceof WebviewUI);
        assertFalse(no.isFinishing());

        // With forceUpdate set, No ends the app and starts nothing.
        school.forceUpdate = true;
        MainActivity forced = start(null).get();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(forced.isFinishing());
        assertNull(shadowOf(forced).getNextStartedActivity());
    }
}
