/*
 * Signs a TV user in with phone and password and hands over to MainActivity. A non-empty "token"
 * in the "tv" preferences skips the form entirely. Otherwise doLogin posts the credentials as a
 * GsonRequest through Requestor and shows a progress dialog, and isRequesting makes it ignore
 * repeat submits until a callback clears the flag. A reply whose err is "100" shows a
 * wrong-credentials toast, and any other reply saves user_token as the new token. The keyboard's
 * Done action takes the same path as the login button.
 */
package evtaro.wqyt.com.nkjgshow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import evtaro.wqyt.com.nkjgshow.request.GsonRequest;
import evtaro.wqyt.com.nkjgshow.request.Requestor;

public class LoginActivity extends Activity implements TextView.OnEditorActionListener {
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = getSharedPreferences("tv", MODE_PRIVATE);
        String token = sp.getString("token", "");
        // Returns before setContentView, so the form and the dialog are only built when no token
        // exists.
        if (token.length() > 0) {
            toMainActivity();
            return;
        }
        setContentView(R.layout.activity_login);
        final EditText et = findViewById(R.id.et_passwd);
        et.setOnEditorActionListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setMessage("正在加载。。。");
    }

    public void onLoginClick(View v) {
        EditText et = findViewById(R.id.et_phone);
        String phone = et.getText().toString();
        et = findViewById(R.id.et_passwd);
        String passwd = et.getText().toString();
        // A blank phone or password sends nothing and shows no message.
        if (phone.length() == 0 || passwd.length() == 0) {
            return;
        }
        doLogin(phone, passwd);
    }

    private boolean isRequesting = false;

    public void doLogin(final String phone, String passwd) {
        // Only one login may be in flight at a time; both callbacks reset the flag.
        if(isRequesting)
            return;
        Map<String, String> map = new HashMap<>();
        map.put("tel", phone);
        map.put("password", passwd);
        GsonRequest<LoginObject> rq = new GsonRequest<LoginObject>("https://shop.example/api/shopManagerTv/tv_login",
                LoginObject.class, map, new Response.Listener<LoginObject>() {
            @Override
            public void onResponse(LoginObject ret) {
                mLoadingDialog.dismiss();
                isRequesting = false;
                if ("100".equals(ret.err)) {//passwd error
                    Toast.makeText(LoginActivity.this, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPreferences sp = getSharedPreferences("tv", MODE_PRIVATE);
                // commit writes synchronously, so the token is stored before MainActivity starts.
                sp.edit().putString("token", ret.userToken).commit();
                toMainActivity();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismiss();
                isRequesting = false;
                Log.v("LoginActivity", error.toString());
                Toast.makeText(LoginActivity.this, "网络错误！", Toast.LENGTH_SHORT).show();
            }
        });
        // Tagged so that onDestroy can clear it through Requestor.
        rq.setTag("LoginActivity");
        Requestor.getInstance(this).addRequest(rq);
        mLoadingDialog.show();
        isRequesting = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Requestor.getInstance(this).clearRequest("LoginActivity");
    }

    public void toMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Values compared against the "type" preference by DetailsActivity, which hides its shop
     * button for PASON_SHOPPING.
     */
    public static final int WEIXIN_SHOPPING = 1;
    public static final int PASON_SHOPPING = 2;


    /**
     * Login reply body: err carries the error code, and the JSON field user_token maps to
     * userToken.
     */
    public static class LoginObject {
        public String err;
        @SerializedName("user_token")
        public String userToken;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean enterKey = false;
        // Only the Done action is consumed. It closes the soft keyboard and submits only when the
        // input method is active, passing null because onLoginClick does not use its view.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            enterKey = true;
            /**
             * 得到InputMethodManager的实例
             */
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                /**
                 * 如果开启
                 * 则关闭软键盘！
                 */
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                onLoginClick(null);
            }
        }
        return enterKey;
    }
}
