/*
 * Checks when the screensaver opens and what it shows: idle time with and without an interval,
 * cycling pictures, and music fetched from the server and looped. It also covers pictures fetched
 * when none are held, and an expired login.
 */
package evtaro.wqyt.com.nkjgshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;

import evtaro.wqyt.com.nkjgshow.data.DataHolder;

public class ScreenTest extends AppTest {

    @Test
    public void idleScreenOpensScreensaverOnlyWithAnInterval() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // A touch that the grid takes still counts as use.
        View grid = main.findViewById(R.id.shop_grid);
        // Zeroed so that any later value proves the touch was seen; the touch goes through the
        // decor view's dispatch down to the grid.
        main.lastOptionTime = 0;
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                grid.getWidth() / 2, grid.getBottom() - 1, 0));
        assertTrue(main.lastOptionTime > 0);
        // 300 ms of idleness is enough, yet with no screen_gap held nothing starts within 1.5 s;
        // once the gap is set, ScreenActivity follows.
        DataHolder.getInstance().pushData("screen_play_time", 300);
        Thread.sleep(1500);
        assertNull(shadowOf(main).getNextStartedActivity());
        DataHolder.getInstance().putData("screen_gap", 1000);
        // peek keeps the intent, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ScreenActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstScreensaverRunsWithoutMusicAndTheNextLoopsTheServersMusic() throws Exception {
        login();
        // Two pictures at 1000 ms: red, blue, then red again shows that the list wraps around.
        DataHolder.getInstance().putData("screen_list", new ArrayList<>(Arrays.asList(url("red.png"), url("blue.png"))));
        DataHolder.getInstance().putData("screen_gap", 1000);
        ImageView image = start(ScreenActivity.class, null).findViewById(R.id.screen);
        waitForPicture(image, "red");
        waitForPicture(image, "blue");
        waitForPicture(image, "red");
        SharedPreferences sp = app().getSharedPreferences("tv", 0);
        // The first screensaver had no music; "music" appears in the preferences once the server's
        // answer is stored.
        waitFor(() -> sp.contains("music"));

        // Getting the music ready takes 5 s, which the screen does not wait for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("music.wav")), new ShadowMediaPlayer.MediaInfo(1000, 5000));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        long before = SystemClock.uptimeMillis();
        start(ScreenActivity.class, null);
        // Starting must return in under 5 s, so the screen does not block on preparation; waitFor
        // then advances the looper past it.
        assertTrue(SystemClock.uptimeMillis() - before < 5000);
        waitFor(player[0]::isPlaying);
        assertTrue(player[0].isLooping());
    }

    @Test
    public void screensaverTakesTheServersPicturesWhenItHasNone() throws Exception {
        login();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("music.wav")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Left before the server answers, the screen stays closed.
        Robolectric.buildActivity(ScreenActivity.class).create().destroy();
        long end = System.currentTimeMillis() + 1000;
        // One wall-clock second with the looper running, so any late answer for the destroyed
        // screen is processed before the next start.
        waitFor(() -> System.currentTimeMillis() > end);
        waitForPicture(start(ScreenActivity.class, null).findViewById(R.id.screen), "red");
        // An empty list is as good as none, here with the music known.
        DataHolder.getInstance().putData("screen_list", new ArrayList<String>());
        waitForPicture(start(ScreenActivity.class, null).findViewById(R.id.screen), "red");
    }

    @Test
    public void expiredLoginClearsPreferencesAndOpensLogin() throws Exception {
        SharedPreferences sp = app().getSharedPreferences("tv", 0);
        // A token the server does not know, plus a stored interval, which must also be gone
        // afterwards.
        sp.edit().putString("token", "expired").putInt("screen_gap", 1000).commit();
        ScreenActivity screen = start(ScreenActivity.class, null);
        waitFor(screen::isFinishing);
        assertEquals("用户登录过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(sp.getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
