package launch;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalvazo.guide.wenplayer.GuideScreenTest;
import com.jalvazo.guide.wenplayer.GuideService;
import com.jalvazo.guide.wenplayer.MainActivity;
import com.media.wenplayer.core.WNPlayerTest;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.MediaPart;
import stubserver.StubServer;
import stubserver.WenPlayerPart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the WenPlayer guide screen (com.jalvazo.guide.wenplayer.MainActivity) as a user does, on the stub server
 * (its host http://cdn.example), and prints it once the manager, DRM and player are set up, then again after the
 * Player tab's VOD button and a tap on the player, which shows its controls (Robolectric's TabHost shows every tab's content at once).
 * Run: mvn -q clean test -Dtest=LaunchGuide
 */
@RunWith(RobolectricTestRunner.class)
// its own sandbox, whose Retrofit is first made here
@Config(instrumentedPackages = "com.jalvazo", shadows = WNPlayerTest.AudioParameters.class)
public class LaunchGuide {
    @ClassRule
    public static final ExternalResource ANDROID_PLATFORM = GuideScreenTest.androidPlatform();


    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        WenPlayerPart.guideSamples(server.part(MediaPart.class));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GuideService service = Robolectric.buildService(GuideService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GuideService.class), service.onBind(null));
        MainActivity guide = Robolectric.buildActivity(MainActivity.class).setup().get();
        String screen = "";
        for (int i = 0; i < 500 && !(screen.contains("DRM module setup completed") && service.getPlayer() != null
                && !guide.getSupportFragmentManager().getFragments().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            screen = Screen.text(guide);
        }
        Screen.print(guide);
        assertTrue(screen, screen.contains("Manager module setup completed"));

        guide.findViewById(com.jalrelix.skacademy.R.id.btn_player_vod).performClick();
        for (int i = 0; i < 500 && !service.getPlayer().isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View player = guide.findViewById(com.jalrelix.skacademy.R.id.player_root);
        long now = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        screen = Screen.print(guide);
        assertTrue(screen, screen.contains("01:00"));
        service.getPlayer().release();
    }
}
