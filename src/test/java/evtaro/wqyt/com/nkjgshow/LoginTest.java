/*
 * Checks login: the right password stores a token and opens MainActivity, and a wrong one toasts
 * and stores nothing. An empty field sends nothing, and a stored token skips the screen.
 */
package evtaro.wqyt.com.nkjgshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void rightPasswordStoresTokenAndOpensMain() throws Exception {
        Intent main = login();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Compared with empty because getString falls back to "" when no token was stored.
        assertFalse(app().getSharedPreferences("tv", 0).getString("token", "").isEmpty());
    }

    @Test
    public void wrongPasswordToastsAndStoresNothing() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_passwd)).setText("000000");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Not even an empty token key is written on failure.
        assertFalse(app().getSharedPreferences("tv", 0).contains("token"));
    }

    @Test
    public void emptyFieldSendsNothing() {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        login.findViewById(R.id.btn_login).performClick();
        // With the password left empty, the click must not bring up any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedTokenSkipsLogin() {
        // The token "t" is not checked with a server: LoginActivity finishes at once and opens
        // MainActivity.
        app().getSharedPreferences("tv", 0).edit().putString("token", "t").commit();
        LoginActivity login = start(LoginActivity.class, null);
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
