package launch;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.jalrelix.skacademy.MainActivity;
import com.jalrelix.skacademy.R;
import com.jalrelix.skacademy.ui.WebviewUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.SchoolPart;
import stubserver.StubServer;

import static com.jalrelix.skacademy.AppStartTest.startProviders;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SK Academy app as a user does on a first run: its launcher, the intro with the permission notice
 * (its button pressed), the init call to the stub server, then the main screen and its drawer menu, printed.
 * Run: mvn -q clean test -Dtest=LaunchSkAcademy
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchSkAcademy {

    @Test
    public void start() throws Exception {
        StubServer.start();
        startProviders();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View intro = main.getCurrentLayout(), notice = intro.findViewById(R.id.ID_INTRO_PERMISSION);
        for (int i = 0; i < 100 && notice.getVisibility() != View.VISIBLE && main.getCurrentLayout() == intro; i++) idle();
        Screen.print(main);
        if (notice.getVisibility() == View.VISIBLE) intro.findViewById(R.id.ID_INTRO_PERMISSION_BTN).performClick();
        for (int i = 0; i < 300 && !(main.getCurrentLayout() instanceof WebviewUI && main.getTotalViewCount() == 1); i++) idle();
        for (int i = 0; i < 20; i++) idle();
        String screen = Screen.print(main);
        assertTrue(screen, screen.contains("[web] " + SchoolPart.MAIN_URL));
        // the drawer menu (closed until the page opens it; Robolectric draws no frames to slide it in)
        WebView menu = main.getMenu().findViewById(com.velsavik.R.id.ID_VELSAVIK_WEBVIEW);
        String menuUrl = shadowOf(menu).getLastLoadedUrl();
        System.out.println("drawer menu: [web] " + menuUrl);
        assertTrue(menuUrl, SchoolPart.MENU_URL.equals(menuUrl));
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        Thread.sleep(10);
    }
}
