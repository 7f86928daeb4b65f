/*
 * Opens the details screen from the main grid and checks how it answers keys, a swipe and clicks.
 * It also checks that the screensaver interval and music picked there are written to the
 * preferences and DataHolder, and restored by MainActivity at its next start.
 */
package evtaro.wqyt.com.nkjgshow;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import evtaro.wqyt.com.nkjgshow.data.DataHolder;
import evtaro.wqyt.com.nkjgshow.view.VerticalGridView;

public class DetailsTest extends AppTest {

    /**
     * The view shows a product's title, or its detail text while the panel is open.
     */
    private static String text(DetailsActivity details) {
        return ((TextView) details.findViewById(R.id.tv_details_details)).getText().toString();
    }

    @Test
    public void keysStepPicturesAndProductsAndOpenThePanel() throws Exception {
        DetailsActivity details = openDetails(0);
        ImageView image = details.findViewById(R.id.show_image);
        waitForPicture(image, "red");
        key(details, KeyEvent.KEYCODE_DPAD_DOWN);
        // With the product's pictures red, green, blue, DOWN steps red to green; the two UPs go
        // back to red and then wrap to blue.
        waitForPicture(image, "green");
        key(details, KeyEvent.KEYCODE_DPAD_UP);
        key(details, KeyEvent.KEYCODE_DPAD_UP);
        waitForPicture(image, "blue");
        // LEFT on the first of the three products leaves it shown. RIGHT moves to the second, and
        // two more RIGHTs stop at the third, where toNextDetail appears.
        key(details, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("客厅沙发", text(details));
        key(details, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("六人餐桌", text(details));
        assertEquals(View.GONE, details.findViewById(R.id.toNextDetail).getVisibility());
        key(details, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(details, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("卧室大床", text(details));
        assertEquals(View.VISIBLE, details.findViewById(R.id.toNextDetail).getVisibility());

        View panel = details.findViewById(R.id.layout_details_details);
        key(details, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("布艺床，1.8米", text(details));
        // Focus on the introduction view switches the text back to the title.
        details.findViewById(R.id.intr_txt).requestFocus();
        assertEquals("卧室大床", text(details));
        key(details, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void flingChangesThePictureAndTapOpensThePanel() throws Exception {
        DetailsActivity details = openDetails(0);
        ImageView image = details.findViewById(R.id.show_image);
        waitForPicture(image, "red");
        long t = SystemClock.uptimeMillis();
        // A 200 px leftward swipe in 20 ms, sent straight to the activity's onTouchEvent.
        details.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        details.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        details.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        waitForPicture(image, "blue");
        image.performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_details_details).getVisibility());
    }

    @Test
    public void pickedIntervalAndMusicAreStoredAndComeBackAtStart() throws Exception {
        SharedPreferences sp = app().getSharedPreferences("tv", 0);
        // One stored music URL, so the music list has a single row.
        sp.edit().putString("music", new Gson().toJson(Arrays.asList(url("music.wav")))).commit();
        DetailsActivity details = openDetails(1);
        key(details, KeyEvent.KEYCODE_DPAD_CENTER);
        details.findViewById(R.id.btn_settings_screen).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_setting_screen).getVisibility());

        VerticalGridView intervals = details.findViewById(R.id.speece_list);
        // Four interval rows. The third is chosen, which the test expects to store 3000 ms as the
        // gap and 10000 ms as the idle time.
        waitFor(() -> intervals.getChildCount() == 4);
        intervals.getChildAt(2).performClick();
        waitFor(() -> intervals.getChildAt(2).isSelected());
        assertEquals("已设置轮播速度，静止10秒自动进入屏保", ShadowToast.getTextOfLatestToast());
        // The stored screensaver list holds the picture URLs as a JSON array in this order.
        assertEquals(new Gson().toJson(Arrays.asList(url("green.png"), url("blue.png"), url("red.png"))),
                sp.getString("screen", null));
        assertEquals(3000, sp.getInt("screen_gap", 0));
        assertEquals(10000, DataHolder.getInstance().getData("screen_play_time"));

        VerticalGridView music = details.findViewById(R.id.music_list);
        waitFor(() -> music.getChildCount() == 1);
        music.getChildAt(0).performClick();
        waitFor(() -> music.getChildAt(0).isSelected());
        assertEquals("已设置背景音乐，静止10秒自动进入播放", ShadowToast.getTextOfLatestToast());
        assertEquals(url("music.wav"), sp.getString("music_sel", null));

        // With DataHolder emptied, the values checked next can only come from MainActivity copying
        // them out of the preferences.
        clearHolder();
        start(MainActivity.class, null);
        assertEquals(3000, DataHolder.getInstance().getData("screen_gap"));
        assertEquals(url("music.wav"), DataHolder.getInstance().getData("screen_music"));
    }
}
