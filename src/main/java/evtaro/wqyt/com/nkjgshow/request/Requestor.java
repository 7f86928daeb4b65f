package evtaro.wqyt.com.nkjgshow.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one request queue. When the system property "shop.server" names a server (such as
 * http://127.0.0.1:8080), every request goes to the same path there.
 */
public class Requestor {
    private static Requestor instance;
    private final RequestQueue queue;

    private Requestor(Context context) {
        queue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                String server = System.getProperty("shop.server");
                return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
            }
        }));
    }

    public static synchronized Requestor getInstance(Context context) {
        if (instance == null) {
            instance = new Requestor(context.getApplicationContext());
        }
        return instance;
    }

    public void addRequest(Request request) {
        queue.add(request);
    }

    public void clearRequest(Object tag) {
        queue.cancelAll(tag);
    }
}
