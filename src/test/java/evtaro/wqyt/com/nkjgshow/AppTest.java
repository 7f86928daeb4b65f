/*
 * Base of every test class here: one local server per class serves the data file on a free port,
 * and the shop.server property sends the app's requests there. Each test starts activities through
 * start, which records them so closeActivities can take them down. Tests wait with waitFor, which
 * runs the main looper so that Volley answers and posted work reach the screens. login and
 * openDetails drive the real screens as a user would.
 */
package evtaro.wqyt.com.nkjgshow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import evtaro.wqyt.com.nkjgshow.data.DataHolder;
import evtaro.wqyt.com.nkjgshow.view.VerticalGridView;
import shopserver.ShopServer;

/** Runs the app against the shop server stand-in on this machine, with real pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    static ShopServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which port() reads back.
        server = new ShopServer(ShopServer.load(new File("stubs/shop-data.json")), 0);
        pointAt(server);
    }

    /** Sends the app's requests to that server. */
    static void pointAt(ShopServer to) {
        // Requestor reads this property on every rewrite, so a change reaches all later requests
        // even though its queue is a singleton.
        System.setProperty("shop.server", "http://127.0.0.1:" + to.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void clearHolder() {
        // A TV has no touch mode, so key presses move the focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // DataHolder is static and keeps its values between tests, so these keys are removed
        // before each one.
        for (String key : new String[]{"data", "screen_gap", "screen_list", "screen_music", "screen_play_time"}) {
            DataHolder.getInstance().pullData(key);
        }
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> c : started) {
            if (!c.get().isDestroyed()) {
                // Only activities still alive are taken down, in lifecycle order.
                c.pause().stop().destroy();
            }
        }
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    static void key(Activity activity, int keyCode) {
        // onKeyUp is called directly, so the key goes to the activity's handler and not through
        // focus dispatch to a view.
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    static String url(String file) {
        return "http://127.0.0.1:" + server.port() + "/files/" + file;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, about 10 s in all: each round advances the paused main looper by 50
        // ms and sleeps 50 ms so network threads can answer.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Logs in through the login screen and returns the started main screen's intent. */
    Intent login() throws InterruptedException {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_passwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in, waits for the main grid and opens the card at index, as a person would. */
    DetailsActivity openDetails(int index) throws InterruptedException {
        MainActivity main = start(MainActivity.class, login());
        VerticalGridView grid = main.findViewById(R.id.shop_grid);
        waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(index).findViewById(R.id.front_image).performClick();
        // Robolectric only records the started intent, so the test starts the details screen from
        // it.
        return start(DetailsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Waits until the view shows the picture of the colour named: red, green or blue. */
    static void waitForPicture(ImageView view, String colour) throws InterruptedException {
        waitFor(() -> {
            if (!(view.getDrawable() instanceof GlideBitmapDrawable)) {
                return false;
            }
            // Classed by the top-left pixel's largest channel: r=200, g=30, b=30 gives red; a tie
            // such as r=g=100, b=50 fails r > g and gives green; all three equal gives blue.
            int p = ((GlideBitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
            int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
            return colour.equals(r > g && r > b ? "red" : g > b ? "green" : "blue");
        });
    }
}
