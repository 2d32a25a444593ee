/*
 * Drives the app's web bridge end to end under Robolectric against the stub server. Each test
 * starts the app, then plays a page by handing URLs to a WebView's client through send(), as a
 * real WebView does before loading. Shadows report what the app did: the layout stack's size and
 * top layer, the last URL and headers each WebView loaded, started activities and results. page()
 * and get() fetch the stub server's HTML with those same headers, so link() can pull real link
 * targets out of it. Layer changes run through posted and delayed steps, so a step that changes
 * the stack is followed by settle() before asserting.
 */
package com.jalrelix.skacademy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.jalrelix.skacademy.preferences.Preferences;
import com.jalrelix.skacademy.ui.WebviewUI;
import com.velsavik.lib.layout.AbstractBaseLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.SchoolPart;
import stubserver.SlpPart;
import stubserver.StubServer;
import stubserver.WenPlayerPart;

import static com.jalrelix.skacademy.AppStartTest.answer;
import static com.jalrelix.skacademy.AppStartTest.waitFor;
import static com.jalrelix.skacademy.AppStartTest.web;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowActivity.IntentForResult;
import static stubserver.SchoolPart.BASE;
import static stubserver.SchoolPart.MAIN_URL;
import static stubserver.SchoolPart.MENU_URL;

/** The web bridge (issue 5): pages call the app with skma://<cmd>#@#@key=value..., as their WebView hands it over. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * The page most tests open as a layer. Appending ?page=N tells successive layers apart in
     * url() assertions.
     */
    static final String NOTICE = BASE + "/notice.asp";
    SchoolPart school;

    /**
     * Runs before every test so that each one starts from a freshly started stub server and an
     * emptied Preferences singleton.
     */
    @Before
    public void setUp() throws Exception {
        school = reset();
    }

    /** The stub server up, the app's process started (its providers) and its Preferences read afresh. */
    static SchoolPart reset() throws Exception {
        AppStartTest.startProviders();
        // Clears the private static singleton by reflection, so the next Preferences.getInstance
        // builds a new object. Without this, a test would see the idx, uid and loginKey that an
        // earlier test left in the same JVM.
        java.lang.reflect.Field f = Preferences.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // The school part of the stub server serves the main page, the menu and the notice, and
        // each test's fetches go to it.
        return StubServer.start().part(SchoolPart.class);
    }

    /** The app started by a member (or, with idx "", by a guest), on its main screen with the menu loaded. */
    static MainActivity mainScreen(String idx, String uid) throws Exception {
        // The saved preferences must be written before the activity is built, because the app
        // reads them while it starts.
        AppStartTest.prefs(false, idx, uid);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the starting layout to be replaced by a WebviewUI while the stack holds
        // exactly one layer.
        waitFor(() -> main.getCurrentLayout() instanceof WebviewUI && main.getTotalViewCount() == 1);
        // The menu counts as loaded once its WebView's last URL is MENU_URL. Tests that read the
        // menu's headers rely on this.
        waitFor(() -> MENU_URL.equals(shadowOf(web(main.getMenu())).getLastLoadedUrl()));
        return main;
    }

    /** The page in the layout sends url: its WebView hands it to the app first. */
    static boolean send(View layout, String url) {
        WebView w = web(layout);
        // Returns the client's answer: true when the app handles the URL itself, false when the
        // WebView should load it. Several tests assert on this value.
        return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    static String url(View layout) {
        // The last URL passed to loadUrl, javascript: calls included, so a script call such as
        // javascript:loginDone(); shows up here.
        return shadowOf(web(layout)).getLastLoadedUrl();
    }

    static Map<String, String> headers(View layout) {
        // The headers given with the last loadUrl. They may be null, which get() tolerates.
        return shadowOf(web(layout)).getLastAdditionalHttpHeaders();
    }

    /** The page the layout's WebView shows, fetched from the stub server with the headers the app gave it. */
    static String page(View layout) throws IOException {
        return get(url(layout), headers(layout));
    }

    static String get(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Each header becomes a request property, so the stub server sees the same idx, uid and
        // loginKey that the app sent with its load.
        if (headers != null) headers.forEach(c::setRequestProperty);
        // For a status of 400 or more, HttpURLConnection's getInputStream throws, so the error
        // stream is read instead. The body comes back either way.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            // Decoded as UTF-8 because the pages carry Korean text that the tests search for.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The href of the page's link with this label. */
    static String link(String html, String label) {
        // Matches an anchor whose text is exactly the label, skipping any attributes before and
        // after href. Group 1 is the raw href, so relative targets stay relative and a caller
        // prefixes BASE where it needs a full URL.
        Matcher m = Pattern.compile("<a[^>]*href=\"([^\"]*)\"[^>]*>" + label + "</a>").matcher(html);
        // When the page has no such link, the test fails with the label as its message.
        assertTrue(label, m.find());
        return m.group(1);
    }

    /** Lets layout animations and the layout stack's delayed steps run. */
    static void settle() {
        // Advances the paused main looper's clock by 2 s, running every task posted or delayed
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The screen shows frames for a second: drawing runs the drawer's slide (Robolectric itself draws none). */
    static void frames(Activity a) {
        View screen = a.getWindow().getDecorView();
        // The canvas is the size of the decor view, so each draw covers the whole screen.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms come to 960 ms, about one second at 60 frames a second. Each step runs
        // posted work, then draws, so an animation advanced by drawing moves forward.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    /**
     * Covers the stack commands in turn. A link opens a layer, _change replaces the top layer,
     * _clo first goes back in the page's history and then closes, and _reset drops to the main
     * layer and, with actYN=Y, opens a WebActivity whose last _clo finishes it.
     */
    @Test
    public void layoutStackNewChangeCloResetAndNewActivity() throws Exception {
        MainActivity main = mainScreen("1001", "student01");
        AbstractBaseLayout home = main.getCurrentLayout();
        // true shows the app took the 공지사항 link and opened a layer, instead of letting the main
        // WebView navigate.
        assertTrue(send(home, link(page(home), "공지사항")));
        settle();
        assertEquals(2, main.getTotalViewCount());
        AbstractBaseLayout notice = main.getCurrentLayout();
        assertEquals(NOTICE, url(notice));
        // The new layer's load carries the member's uid header.
        assertEquals("student01", headers(notice).get("uid"));

        // The count stays 2 and the main layer stays home, so _change swapped the top layer rather
        // than pushing a new one.
        send(notice, "skma://_change#@#@url=" + NOTICE + "?page=2");
        settle();
        AbstractBaseLayout page2 = main.getCurrentLayout();
        assertEquals(2, main.getTotalViewCount());
        assertSame(home, main.getMain());
        assertEquals(NOTICE + "?page=2", url(page2));

        // _clo goes back in the page's own history first
        shadowOf(web(page2)).setCanGoBack(true);
        send(page2, "skma://_clo");
        assertEquals(1, shadowOf(web(page2)).getGoBackInvocations());
        assertEquals(2, main.getTotalViewCount());
        // then closes the layer; with refresh=Y (delimiters sent encoded) the page below loads its url again
        shadowOf(web(page2)).setCanGoBack(false);
        // A plain http URL is left to the WebView: the client returns false.
        assertFalse(send(home, NOTICE)); // a plain link: the main WebView follows it itself
        // The main WebView now last showed NOTICE. The assertion on MAIN_URL below therefore shows
        // that refresh=Y reloads the main layer's own url and not the page it last showed.
        web(home).loadUrl(NOTICE);
        // %23 is the encoded '#', so %23@%23@ decodes to the #@#@ separator, and refresh=Y must
        // still be read from it.
        send(page2, "skma://_clo%23@%23@refresh=Y");
        settle();
        assertEquals(1, main.getTotalViewCount());
        assertEquals(MAIN_URL, url(home));

        // _reset goes back to the main layer, then opens the page: with actYN=Y in a WebActivity
        send(home, "skma://_new#@#@url=" + NOTICE);
        settle();
        // Parameters follow the command, each one preceded by #@#@: here url and then actYN.
        send(main.getCurrentLayout(), "skma://_reset#@#@url=" + NOTICE + "?page=3#@#@actYN=Y");
        settle();
        assertEquals(1, main.getTotalViewCount());
        // The WebActivity is started for a result with request code 255, while the main stack is
        // back to its single layer.
        IntentForResult sub = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebActivity.class.getName(), sub.intent.getComponent().getClassName());
        assertEquals(255, sub.requestCode);

        // Builds the WebActivity from the recorded intent, as the system would.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, sub.intent).setup().get();
        settle();
        AbstractBaseLayout first = web.getCurrentLayout();
        assertEquals(NOTICE + "?page=3", url(first));
        send(first, "skma://_new#@#@url=" + NOTICE + "?page=4");
        settle();
        assertEquals(2, web.getTotalViewCount());
        send(web.getCurrentLayout(), "skma://_clo");
        settle();
        assertEquals(1, web.getTotalViewCount());
        // _clo on a WebActivity's only layer finishes the activity, and its result code is
        // asserted as 4082.
        send(first, "skma://_clo#@#@refresh=Y");
        assertTrue(web.isFinishing());
        assertEquals(4082, shadowOf(web).getResultCode());
    }

    /**
     * _change arrives before settle() lets the _new layer finish opening. Afterwards there are two
     * layers, home is still the main one, and the top still shows NOTICE without ?page=2.
     */
    @Test
    public void changeWhileANewLayerIsStillOpeningKeepsTheMainBelowIt() throws Exception {
        MainActivity main = mainScreen("1001", "student01");
        AbstractBaseLayout home = main.getCurrentLayout();
        send(home, "skma://_new#@#@url=" + NOTICE);
        send(home, "skma://_change#@#@url=" + NOTICE + "?page=2");
        settle();
        assertEquals(2, main.getTotalViewCount());
        assertSame(home, main.getMain());
        assertEquals(NOTICE, url(main.getCurrentLayout()));
    }

    /**
     * A guest logs in through the page. The app stores idx, a loginKey and the uid, then reloads
     * the menu and the main page with the new headers. Logging out rebuilds the main layer as a
     * guest's.
     */
    @Test
    public void loginSavThenLogoutRebuildHeadersAndMenuReloadsWithThem() throws Exception {
        MainActivity main = mainScreen("", "");
        AbstractBaseLayout home = main.getCurrentLayout();
        assertTrue(page(home).contains("로그인이 필요합니다."));

        // the login form's answer hands the login to the app
        String answer = get(BASE + "/" + link(page(home), "로그인") + "?uid=student01", headers(home));
        // true shows the app took the 로그인 완료 link and read the login out of it.
        assertTrue(send(home, link(answer, "로그인 완료")));
        Preferences pref = Preferences.getInstance(main);
        assertEquals("1001", pref.idx);
        assertFalse(pref.loginKey.isEmpty());
        // Read straight from the SharedPreferences file, showing that the uid was persisted and
        // not only kept in memory.
        assertEquals("student01", RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.jalrelix.skacademy", Context.MODE_PRIVATE).getString("uid", null));
        // After storing the login, the app calls the page's loginDone() script.
        assertEquals("javascript:loginDone();", url(home));
        WebView menu = web(main.getMenu());
        assertEquals(MENU_URL, shadowOf(menu).getLastLoadedUrl());
        // The menu's reload carries the new loginKey, and the stub greets the member by name.
        assertEquals(pref.loginKey, shadowOf(menu).getLastAdditionalHttpHeaders().get("loginKey"));
        assertTrue(get(MENU_URL, shadowOf(menu).getLastAdditionalHttpHeaders()).contains("student01님"));
        // _main refresh=Y reloads the main page: with the new login too
        send(home, "skma://_main#@#@refresh=Y");
        settle();
        assertEquals(MAIN_URL, url(home));
        // The reloaded main page carries the new loginKey as well.
        assertEquals(pref.loginKey, headers(home).get("loginKey"));

        // Logging out leaves one layer, but a new layout object: assertNotSame below shows the
        // main layer was rebuilt rather than reloaded.
        send(home, link(page(home), "로그아웃"));
        settle();
        assertEquals(1, main.getTotalViewCount());
        AbstractBaseLayout out = main.getCurrentLayout();
        assertNotSame(home, out);
        assertEquals("", pref.loginKey);
        // The rebuilt layer's load sends an empty idx, and loginKey is emptied in Preferences.
        assertEquals("", headers(out).get("idx"));
        assertTrue(page(out).contains("로그인이 필요합니다."));

        // the menu's next reload is a guest's
        send(out, "skma://_new#@#@url=" + NOTICE);
        settle();
        send(main.getCurrentLayout(), "skma://_main#@#@refresh=Y");
        settle();
        assertEquals(1, main.getTotalViewCount());
        assertEquals(MAIN_URL, url(out));
        assertEquals("", shadowOf(menu).getLastAdditionalHttpHeaders().get("loginKey"));
        assertTrue(get(MENU_URL, shadowOf(menu).getLastAdditionalHttpHeaders()).contains(">로그인</a>"));
    }

    /**
     * A WebActivity has no drawer menu. _main refresh=Y closes the layers above the first one,
     * reloads the first layer's starting url, not the page=3 it later followed, and keeps the
     * activity open.
     */
    @Test
    public void mainRefreshInAWebActivityWithoutMenuGoesToItsFirstPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", NOTICE);
        WebActivity act = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        settle();
        AbstractBaseLayout first = act.getCurrentLayout();
        send(first, "skma://_new#@#@url=" + NOTICE + "?page=2");
        settle();
        // The load is made directly on the first layer's WebView, so its last URL differs from the
        // url it started with.
        web(first).loadUrl(NOTICE + "?page=3"); // the first page followed a link
        send(act.getCurrentLayout(), "skma://_main#@#@refresh=Y");
        settle();
        assertFalse(act.isFinishing());
        assertEquals(1, act.getTotalViewCount());
        assertEquals(NOTICE, url(first));
    }

    /**
     * Logging in from a layer opened by the menu, then following loginDone()'s target, returns to
     * one layer whose main page greets the member. Logging out makes the menu a guest's, and its
     * links still open and close layers.
     */
    @Test
    public void loginInALayerThenMainRefreshShowsTheMembersMainPageAndLogoutReloadsTheMenuAsAGuests() throws Exception {
        MainActivity main = mainScreen("", "");
        AbstractBaseLayout home = main.getCurrentLayout();
        WebView menu = web(main.getMenu());
        // the menu's 로그인 opens the login page in a layer
        String login = link(get(MENU_URL, shadowOf(menu).getLastAdditionalHttpHeaders()), "로그인");
        assertTrue(shadowOf(menu).getWebViewClient().shouldOverrideUrlLoading(menu, login));
        settle();
        assertEquals(2, main.getTotalViewCount());
        AbstractBaseLayout layer = main.getCurrentLayout();
        // The layer's own url, given ?uid=, plays the login form's submission.
        String answer = get(url(layer) + "?uid=student01", headers(layer));
        send(layer, link(answer, "로그인 완료"));
        assertEquals("javascript:loginDone();", url(layer));
        // loginDone() goes to the main screen, refreshed: it shows the member's page
        Matcher done = Pattern.compile("function loginDone\\(\\)\\{location.href='([^']*)'").matcher(answer);
        assertTrue(done.find());
        assertTrue(send(layer, done.group(1)));
        settle();
        assertEquals(1, main.getTotalViewCount());
        assertEquals(MAIN_URL, url(home));
        assertTrue(page(home).contains("student01님, 오늘의 학습을 시작하세요."));

        // _logout reloads the drawer menu at once: a guest's
        send(home, link(page(home), "로그아웃"));
        settle();
        // The drawer menu was reloaded during the logout, and its last headers now fetch the
        // guest's menu with a 로그인 link.
        assertTrue(get(MENU_URL, shadowOf(menu).getLastAdditionalHttpHeaders()).contains(">로그인</a>"));
        // the menu's 공지사항 opens a layer, and its 홈 goes back to the main screen
        AbstractBaseLayout out = main.getCurrentLayout();
        // 공지사항 pushes a layer (count 2), and then 홈 pops back to the main layer (count 1).
        for (String name : new String[] {"공지사항", "홈"}) {
            assertTrue(shadowOf(menu).getWebViewClient().shouldOverrideUrlLoading(menu,
                    link(get(MENU_URL, shadowOf(menu).getLastAdditionalHttpHeaders()), name)));
            settle();
            assertEquals(name.equals("홈") ? 1 : 2, main.getTotalViewCount());
        }
        // 홈 returns to the existing main layer, the same object, rather than building a new one.
        assertSame(out, main.getCurrentLayout());
    }

    /**
     * Opens the drawer with _menu, closes it with back, and opens it again. A menu link opens a
     * layer and closes the drawer. Back on a layer with a back alert asks first; back on the main
     * layer asks to exit.
     */
    @Test
    public void menuOpensAndItsLinkRunsInMainScreenBackKeyClosesDrawerPopsLayerAndAsksToExit() throws Exception {
        MainActivity main = mainScreen("1001", "student01");
        AbstractBaseLayout home = main.getCurrentLayout();
        // The drawer slides open only as frames are drawn, so frames() runs before isShownMenu is
        // checked.
        assertTrue(send(home, "skma://_menu"));
        frames(main);
        assertTrue(main.isShownMenu());
        // With the drawer open, back only closes it: the activity does not finish.
        main.onBackPressed();
        frames(main);
        assertFalse(main.isShownMenu());
        assertFalse(main.isFinishing());

        send(home, "skma://_menu");
        frames(main);
        WebView menu = web(main.getMenu());
        String notice = link(get(MENU_URL, shadowOf(menu).getLastAdditionalHttpHeaders()), "공지사항");
        // The menu's client takes its link: the drawer closes and, after settling, a layer with
        // the notice sits above the main one.
        assertTrue(shadowOf(menu).getWebViewClient().shouldOverrideUrlLoading(menu, notice));
        frames(main);
        assertFalse(main.isShownMenu());
        settle();
        assertEquals(2, main.getTotalViewCount());
        AbstractBaseLayout layer = main.getCurrentLayout();
        assertEquals(NOTICE, url(layer));

        // back on a layer whose page set a back alert: asked first, then the layer closes and the page below refreshes
        send(layer, "skma://_backAlert#@#@msg=작성 중인 글이 있습니다. 나갈까요?#@#@refresh=Y");
        main.onBackPressed();
        // The dialog appears on back, and the layer closes only after its positive button is
        // answered.
        assertEquals("작성 중인 글이 있습니다. 나갈까요?", answer(AlertDialog.BUTTON_POSITIVE));
        settle();
        assertEquals(1, main.getTotalViewCount());
        // This close refreshes the page below by calling its MHI_Refresh() script, whereas the
        // earlier _clo refresh=Y reloaded MAIN_URL.
        assertEquals("javascript:MHI_Refresh();", url(home));

        main.onBackPressed();
        // Back on the only layer asks the velsavik_popup_msg_confirm_exit question, and confirming
        // it finishes the activity.
        assertEquals(main.getString(R.string.velsavik_popup_msg_confirm_exit), answer(AlertDialog.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
    }

    /**
     * Checks the one-shot commands on a WebActivity: the loading dialog, toast, share, dial, the
     * external browser with finishYN, and _exit.
     */
    @Test
    public void loadingToastShareTelBrowserAndExit() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", NOTICE);
        WebActivity act = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        settle();
        AbstractBaseLayout l = act.getCurrentLayout();
        assertEquals(NOTICE, url(l));

        // show=Y shows the latest dialog and show=N hides it again.
        send(l, "skma://_loading#@#@show=Y");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        send(l, "skma://_loading#@#@show=N");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The msg arrives percent-encoded as UTF-8 and is decoded before it is toasted. Only the
        // text up to " : " is asserted.
        send(l, "skma://_toast#@#@msg=%EC%A0%80%EC%9E%A5%EB%90%98%EC%97%88%EC%8A%B5%EB%8B%88%EB%8B%A4");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("저장되었습니다 : "));

        // <br/> in msg becomes a newline in the shared text, and the send intent travels wrapped
        // in a chooser as EXTRA_INTENT.
        send(l, "skma://_share#@#@msg=1강 수강 완료<br/>SK아카데미");
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("1강 수강 완료\nSK아카데미", text.getStringExtra(Intent.EXTRA_TEXT));

        // A tel: URL is taken by the app (true) and becomes an ACTION_DIAL intent with the same
        // data string.
        assertTrue(send(l, "tel:02-123-4567"));
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-123-4567", dial.getDataString());

        send(l, "skma://_browser#@#@url=www.learnhub.example/help#@#@finishYN=Y");
        IntentForResult browser = shadowOf(act).getNextStartedActivityForResult();
        assertEquals("http://www.learnhub.example/help", browser.intent.getDataString());
        assertFalse(act.isFinishing());
        shadowOf(act).receiveResult(browser.intent, Activity.RESULT_CANCELED, null);
        assertTrue(act.isFinishing());

        // A second WebActivity is built from the same intent, because the first one is already
        // finishing.
        WebActivity other = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        settle();
        // _exit finishes the activity with result code 4082.
        send(other.getCurrentLayout(), "skma://_exit#@#@refresh=Y");
        assertTrue(other.isFinishing());
        assertEquals(4082, shadowOf(other).getResultCode());
    }

    /**
     * Links on the main page start the two players and a learning card for a result with request
     * code 255. Cards chain by forwarding the result, so closing the last card refreshes the main
     * page.
     */
    @Test
    public void playersAndCardsFromAPageAndAClosingChildRefreshesItsParent() throws Exception {
        MainActivity main = mainScreen("1001", "student01");
        AbstractBaseLayout home = main.getCurrentLayout();
        String html = page(home);

        send(home, link(html, "1강 보기"));
        IntentForResult wen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WenPlayerActivity.class.getName(), wen.intent.getComponent().getClassName());
        // The lecture's JSON URL reaches the player as the GETJSONURL extra, ending in the lecture
        // number 101.
        assertEquals(WenPlayerPart.PLAYER_JSON + "101", wen.intent.getStringExtra("GETJSONURL"));
        assertEquals(255, wen.requestCode);
        send(home, link(html, "학습조각 보기"));
        IntentForResult sl = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SLPlayerActivity.class.getName(), sl.intent.getComponent().getClassName());
        assertEquals(SlpPart.JSON + "101", sl.intent.getStringExtra("GETJSONURL"));

        // the card's url keeps its own returnurl= parameter whole
        send(home, link(html, "학습카드"));
        IntentForResult card = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EduCardActivity.class.getName(), card.intent.getComponent().getClassName());
        // The card url is passed whole, including its returnurl= value, which is itself the full
        // MAIN_URL.
        assertEquals(BASE + "/card.asp?no=1&returnurl=" + MAIN_URL, card.intent.getStringExtra("url"));
        assertEquals(255, card.requestCode);

        EduCardActivity first = Robolectric.buildActivity(EduCardActivity.class, card.intent).setup().get();
        settle();
        AbstractBaseLayout c1 = first.getCurrentLayout();
        assertEquals(card.intent.getStringExtra("url"), url(c1));
        // 다음 카드 starts the next card with FLAG_ACTIVITY_FORWARD_RESULT and finishes this one, so
        // the chain's final result goes back to the main screen.
        send(c1, link(page(c1), "다음 카드"));
        Intent next = shadowOf(first).getNextStartedActivity();
        // The next card's url has no returnurl of its own.
        assertEquals(BASE + "/card.asp?no=2", next.getStringExtra("url"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(first.isFinishing());

        EduCardActivity second = Robolectric.buildActivity(EduCardActivity.class, next).setup().get();
        settle();
        AbstractBaseLayout c2 = second.getCurrentLayout();
        assertTrue(page(c2).contains("학습카드 2"));
        // 닫기 finishes the last card with result code 4082.
        send(c2, link(page(c2), "닫기"));
        assertTrue(second.isFinishing());
        assertEquals(4082, shadowOf(second).getResultCode());

        // the forwarded result reaches the main screen under its request code, and its page runs MHI_Refresh()
        shadowOf(main).callOnActivityResult(card.requestCode, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        assertEquals("javascript:MHI_Refresh();", url(home));
    }
}
