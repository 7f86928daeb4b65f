/*
 * Base screen that records when the user last released a key or touched the screen. While the
 * screen is resumed, a background thread checks every 500 ms whether the idle time has passed a
 * threshold. When it has and DataHolder holds a "screen_gap" entry, the thread opens
 * ScreenActivity. The threshold starts at one minute, and on each check it is replaced by the
 * "screen_play_time" value whenever DataHolder holds one.
 */
package evtaro.wqyt.com.nkjgshow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import evtaro.wqyt.com.nkjgshow.data.DataHolder;

public class BaseActivity extends Activity {
    protected long lastOptionTime;
    /**
     * One minute in milliseconds (1 × 60 × 1000 = 60000), the default idle threshold.
     */
    private static final long STD_PLAY_TIME = 1 * 60 * 1000;
    private long time = STD_PLAY_TIME;
    /**
     * Volatile because the UI thread writes these and the polling thread reads them.
     */
    private volatile boolean isCheck;
    private volatile Thread checkThread;
    private boolean isPause;

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        isCheck = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastOptionTime = System.currentTimeMillis();
        isPause = false;
        isCheck = true;
        // Each resume starts a new polling thread. The one from the previous resume stops looping
        // once onPause clears isCheck or a newer thread takes its place, after at most one 500 ms
        // sleep.
        checkThread = new Thread(runnable);
        checkThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastOptionTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCheck = false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        lastOptionTime = System.currentTimeMillis();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        lastOptionTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(event);
    }

    // Polls for user inactivity and opens the screensaver once the idle time is exceeded
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (isCheck && checkThread == Thread.currentThread()) {
                if (!isPause) {
                    if (System.currentTimeMillis() - lastOptionTime > time) {
                        if (DataHolder.getInstance().isContain("screen_gap")) {
                            // Marked paused before launching so later checks do not start a second
                            // ScreenActivity before onPause runs; the threshold goes back to
                            // STD_PLAY_TIME after the launch.
                            isPause = true;
                            DataHolder.getInstance().pullData("screen_play_time");
                            time = STD_PLAY_TIME;
                            startActivity(new Intent(BaseActivity.this, ScreenActivity.class));
                        }
                    }
                }
                try {
                    if (DataHolder.getInstance().isContain("screen_play_time")) {
                        // Read on every check, so a pushed value such as 10000 lowers the
                        // threshold from 60000 to 10000 ms within about half a second; the stored
                        // object must be an Integer for the unboxing cast.
                        time = (int) DataHolder.getInstance().getData("screen_play_time");
                    }
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
