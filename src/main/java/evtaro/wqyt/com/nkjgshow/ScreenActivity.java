/*
 * Shows a full-screen slideshow of image URLs, with optional looping background music, until the
 * activity is destroyed. onCreate takes the image list and music URL from the DataHolder cache, or
 * else parses them from JSON in the "tv" SharedPreferences, then starts play() and asks the server
 * for dealer info. The server reply can replace an empty list and restart play(), or send the user
 * back to login. play() runs a background thread that posts image loads to the UI thread every gap
 * milliseconds, while isShow stays true. onDestroy clears isShow, cancels the tagged request and
 * releases the player.
 */
package evtaro.wqyt.com.nkjgshow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import evtaro.wqyt.com.nkjgshow.data.DataHolder;
import evtaro.wqyt.com.nkjgshow.presenter.ScreenObj;
import evtaro.wqyt.com.nkjgshow.request.GsonRequest;
import evtaro.wqyt.com.nkjgshow.request.Requestor;

public class ScreenActivity extends Activity {
    private Gson gson = new Gson();
    private ImageView screenImage;
    private ArrayList<String> screen;
    /**
     * Starts at 0, so the first check in the slideshow loop passes at once and the first image
     * shows without waiting.
     */
    private long lastTime;
    /**
     * Milliseconds between images; 2000 unless DataHolder holds "screen_gap".
     */
    private int gap = 2 * 1000;
    /**
     * Written on the UI thread and read by the slideshow thread; volatile makes a false value
     * reach the loop, which then ends.
     */
    private volatile boolean isShow;
    /**
     * Position of the next image; only changed inside the runnable posted to the UI thread.
     */
    private int index;
    private String music;
    private MediaPlayer mediaPlayer;
    private SharedPreferences mSp;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        screenImage = findViewById(R.id.screen);
        mediaPlayer = new MediaPlayer();
        mSp = getSharedPreferences("tv", MODE_PRIVATE);
        token = mSp.getString("token", "");
        String screenStr = mSp.getString("screen", null);
        String musicStr = mSp.getString("music", null);
        // Cached DataHolder values win over the stored preferences, so a list or gap set earlier
        // in this process is reused without parsing.
        if(DataHolder.getInstance().isContain("screen_gap"))
        {
            gap = (Integer) DataHolder.getInstance().getData("screen_gap");
        }
        if (DataHolder.getInstance().isContain("screen_list")) {
            screen = (ArrayList<String>) DataHolder.getInstance().getData("screen_list");
        } else if (screenStr != null) {
            screen = gson.fromJson(screenStr, ArrayList.class);
            // Cached so that later creations skip the JSON parse.
            DataHolder.getInstance().putData("screen_list", screen);
        }
        if (DataHolder.getInstance().isContain("screen_music")) {
            music = (String) DataHolder.getInstance().getData("screen_music");
        } else if (musicStr != null) {
            // Music is stored as a JSON array and only its first entry is used; an empty array
            // leaves music null, so play() shows images only.
            ArrayList<String> data = gson.fromJson(musicStr, ArrayList.class);
            if (data != null && data.size() > 0) {
                music = data.get(0);
            }
        }
        // Runs before the network call so cached content shows at once.
        play();
        Map<String, String> map = new HashMap<>();
        map.put("user_token", token);
        GsonRequest dealerRequest = new GsonRequest<>("https://shop-tv.example/api/shopManagerTv" +
                "/tv_dealer_info", ScreenObj.class, map, new Response.Listener<ScreenObj>() {
            @Override
            public void onResponse(ScreenObj response) {
                if (response == null) {
                    return;
                }
                boolean needPlay = true;
                if ("233".equals(response.err)) {
                    // commit() writes synchronously, so the token and all other stored values are
                    // gone before LoginActivity starts.
                    mSp.edit().clear().commit();
                    Toast.makeText(ScreenActivity.this, "用户登录过期，请重新登录", Toast
                            .LENGTH_LONG).show();
                    startActivity(new Intent(ScreenActivity.this, LoginActivity.class));
                    ScreenActivity.this.finish();
                } else {
                    // Only the stored copy is updated; the music field keeps its value, so a new
                    // URL takes effect on the next onCreate.
                    mSp.edit().putString("music", gson.toJson(response.data.musicUrl)).apply();
                    // Only take the server's list when nothing is shown yet
                    if (screen != null && (screen.size() != 0 || response.data.screenSaver.equals
                            (screen))) {
                        // For example, with 3 cached URLs the server list is ignored and play() is
                        // not repeated; with screen null the server list is taken and played.
                        needPlay = false;
                    } else {
                        screen = response.data.screenSaver;
                    }
                    if (needPlay) {
                        play();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored; whatever was loaded from cache keeps playing.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The tag lets onDestroy cancel this request through clearRequest.
        dealerRequest.setTag("ScreenActivity");
        Requestor.getInstance(this).addRequest(dealerRequest);
    }

    private void play() {
        // Set before the empty check, so a null or empty list still leaves isShow true without
        // starting a thread.
        isShow = true;
        if (screen == null || screen.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isShow) {
                    // The loop wakes every 500 ms, so with gap 2000 an image changes roughly every
                    // 2000 to 2500 ms.
                    if (System.currentTimeMillis() - lastTime > gap) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(ScreenActivity.this)
                                        .load(screen.get(index))
                                        .animate(R.anim.pic_anim)
                                        .centerCrop()
                                        .into(screenImage);
                                index++;
                                // Wraps round: with 3 images the order is 0, 1, 2, 0, and so on.
                                if (index >= screen.size()) {
                                    index = 0;
                                }
                            }
                        });
                        // Stamped on the slideshow thread right after posting, not when Glide
                        // finishes loading.
                        lastTime = System.currentTimeMillis();
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        // With no music known yet, the slideshow runs without it.
        if (music == null) {
            return;
        }
        // The music starts once prepareAsync() has it ready. An IOException is only printed, and the
        // slideshow keeps running without music.
        try {
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
            }
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(music);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (!mp.isPlaying()) {
                        mp.start();
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Requestor.getInstance(this).clearRequest("ScreenActivity");
        // The slideshow thread sees false within one 500 ms sleep and leaves its loop.
        isShow = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }
}
