package launch;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.dalmelio.sl.slplayer.CustomPlayer.PlayerWebViewActivity;
import com.dalmelio.sl.slplayer.MainActivity;
import com.dalmelio.sl.slplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.SlPlayerPart;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SL Player app as a user does: its launcher with GETJSONURL of the stub server's lecture, followed
 * to the player, whose screen is printed as it opens (the lecture page) and again once the video is reported ready
 * (Robolectric plays no media) and Korean subtitles are chosen. Run: mvn -q clean test -Dtest=LaunchSlPlayer
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchSlPlayer {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        Intent launch = new Intent().putExtra("GETJSONURL", server.url(SlPlayerPart.JSON));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        PlayerWebViewActivity player = Robolectric.buildActivity(PlayerWebViewActivity.class, next).setup().get();

        String page = Screen.print(player);
        assertTrue(page, page.contains("[web] " + server.url("/slplayer/lecture.html")));

        VideoView video = player.findViewById(R.id.PLAYER_VIDEOPLAYER);
        System.out.println("video: " + shadowOf(video).getVideoURIString());
        shadowOf(video).setDuration(60000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        player.findViewById(R.id.PLAYER_BTN_SUBTITLE).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        String screen = "";
        for (int i = 0; i < 1000 && !screen.contains("첫번째 줄"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            screen = Screen.text(player);
        }
        Screen.print(player);
        assertTrue(screen, screen.contains("첫번째 줄"));
    }
}
