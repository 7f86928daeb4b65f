/*
 * Shows one furniture product at a time from a list pulled out of DataHolder under "data". The
 * screen has a swappable main image, intro or detail text, a details overlay, and a settings panel
 * for slideshow speed and background music. mProductIndex picks the product and mIndex picks the
 * image inside its imgList; updateProduct resets the image to the first one, and refreshItem
 * redraws text and picture from both indexes. Remote keys and horizontal flings drive navigation,
 * and onKeyUp routes keys by which overlay is visible. Picking a speed or a track writes the
 * slideshow list, gap and music URL to the "tv" preferences and DataHolder.
 */
package evtaro.wqyt.com.nkjgshow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;

import evtaro.wqyt.com.nkjgshow.adapter.SettingScreenAdapter;
import evtaro.wqyt.com.nkjgshow.data.DataHolder;
import evtaro.wqyt.com.nkjgshow.presenter.FurnitureItem;
import evtaro.wqyt.com.nkjgshow.request.Requestor;
import evtaro.wqyt.com.nkjgshow.view.VerticalGridView;

public class DetailsActivity extends BaseActivity implements
        View.OnClickListener, GestureDetector.OnGestureListener {
    /**
     * Direction codes for switchPicture: LEFT steps back through the current product's images and
     * RIGHT steps forward, both wrapping around.
     */
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private ImageView mMainImageView;
    private int mProductIndex = 0;//当前产品的index
    private TextView mDetailsTextView;
    /**
     * Position inside the current product's imgList; reset to 0 whenever the product changes.
     */
    private int mIndex = 0;
    private ArrayList<FurnitureItem> mFurnitureItems;
    private View mDetailsView;
    private SharedPreferences mSp;
    private View settingScreen;
    private SettingScreenAdapter settingMusicAdapter;
    private SettingScreenAdapter settingScreenAdapter;
    private int settingsScreenIndex = -1;
    private int settingsMusicIndex = -1;
    private GestureDetector gestureDetector = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        mSp = this.getSharedPreferences("tv", MODE_PRIVATE);
        mDetailsView = findViewById(R.id.layout_details_details);
        settingScreen = findViewById(R.id.layout_setting_screen);
        mMainImageView = findViewById(R.id.show_image);
        // Shopping type read from the "tv" preferences, defaulting to WEIXIN_SHOPPING when none
        // was stored.
        int type = mSp.getInt("type", LoginActivity.WEIXIN_SHOPPING);
        // PASON_SHOPPING hides the shop button. The "shopHidden" extra below hides it as well.
        if (type == LoginActivity.PASON_SHOPPING) {
            findViewById(R.id.btn_details_gotoshop).setVisibility(View.GONE);
        }
        mDetailsTextView = findViewById(R.id.tv_details_details);
        // Product to open first, passed by the caller as the "index" extra; 0 when absent.
        mProductIndex = getIntent().getIntExtra("index", 0);
        // The product list is shared through DataHolder under "data" rather than through the
        // Intent; it must hold a product at the start index whose imgList is non-empty, or the
        // updateProduct call below fails.
        mFurnitureItems = (ArrayList<FurnitureItem>) DataHolder.getInstance().pullData("data");
        // The detector reports flings back to this activity's onFling, and onTouchEvent feeds it
        // every touch.
        gestureDetector = new GestureDetector(this);
        mMainImageView.setOnClickListener(this);
        if (getIntent().getBooleanExtra("shopHidden", false)) {
            findViewById(R.id.btn_details_gotoshop).setVisibility(View.GONE);
        }
        updateProduct(mProductIndex);

        // Slideshow speed choices pair a gap in milliseconds with its label, so 3000 is shown as
        // three seconds.
        ArrayList<SettingScreenAdapter.SettingsTime> timeArrayList = new ArrayList<SettingScreenAdapter.SettingsTime>();
        timeArrayList.add(new SettingScreenAdapter.SettingsTime(1000, "1秒"));
        timeArrayList.add(new SettingScreenAdapter.SettingsTime(2000, "2秒"));
        timeArrayList.add(new SettingScreenAdapter.SettingsTime(3000, "3秒"));
        timeArrayList.add(new SettingScreenAdapter.SettingsTime(5000, "5秒"));
        settingScreenAdapter = new SettingScreenAdapter(timeArrayList, this);
        settingScreenAdapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each row's R.id.name view carries its position as an Integer tag; rows without
                // one are ignored.
                if (v.findViewById(R.id.name).getTag() instanceof Integer) {
                    final int position = (int) v.findViewById(R.id.name).getTag();
                    settingScreenAdapter.setSelectIndex(position);
                    // Saves the slideshow list and gap for the chosen speed, then pushes a fixed
                    // 10000 under "screen_play_time".
                    clickFocusItem(settingScreenAdapter.getItem(position));
                    DataHolder.getInstance().pushData("screen_play_time", 10000);
                    Toast.makeText(DetailsActivity.this, "已设置轮播速度，静止10秒自动进入屏保", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Captured once here, so later selections change the adapter but not this field.
        settingsScreenIndex = settingScreenAdapter.getSelectIndex();

        // The "music" preference holds a JSON array of track URLs, and each becomes a row labelled
        // with its 1-based position, so ["a","b"] gives rows "1" and "2". With no stored value the
        // list stays empty.
        String musicString = mSp.getString("music", null);
        ArrayList<SettingScreenAdapter.SettingsTime> musicList = new ArrayList<SettingScreenAdapter.SettingsTime>();
        if (musicString != null) {
            Gson gson = new Gson();
            ArrayList musicUrls = gson.fromJson(musicString, ArrayList.class);
            for (int i = 0; i < musicUrls.size(); ++i) {
                musicList.add(new SettingScreenAdapter.SettingsTime("" + (i + 1), (String) musicUrls.get(i)));
            }
        }
        settingMusicAdapter = new SettingScreenAdapter(musicList, this);
        settingMusicAdapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.findViewById(R.id.name).getTag() instanceof Integer) {
                    final int position = (int) v.findViewById(R.id.name).getTag();
                    settingMusicAdapter.setSelectIndex(position);
                    DataHolder.getInstance().pushData("screen_play_time", 10000);
                    // The chosen URL goes to DataHolder under "screen_music" and is also persisted
                    // in preferences as "music_sel".
                    DataHolder.getInstance().putData("screen_music", settingMusicAdapter.getItem(position).music);
                    mSp.edit().putString("music_sel", settingMusicAdapter.getItem(position).music).apply();
                    Toast.makeText(DetailsActivity.this, "已设置背景音乐，静止10秒自动进入播放", Toast.LENGTH_SHORT).show();
                }
            }
        });
        VerticalGridView listView = findViewById(R.id.speece_list);
        listView.setAdapter(settingScreenAdapter);
        VerticalGridView listMusic = findViewById(R.id.music_list);
        listMusic.setAdapter(settingMusicAdapter);
        // Moving focus between the two tab labels swaps the text below between detail and
        // introduction.
        findViewById(R.id.detail_txt).setOnFocusChangeListener(onFocusChangeListener);
        findViewById(R.id.intr_txt).setOnFocusChangeListener(onFocusChangeListener);
    }


    /**
     * Steps to the next or previous product without wrapping: with 5 products and mProductIndex 4,
     * a forward step changes nothing, and neither does a backward step at 0.
     */
    private void updateProduct(boolean isAdd) {
        if (isAdd && mProductIndex < mFurnitureItems.size() - 1) {
            mProductIndex++;
            updateProduct(mProductIndex);
        } else if (!isAdd && mProductIndex > 0) {
            mProductIndex--;
            updateProduct(mProductIndex);
        }
    }

    /**
     * Fires on both gain and loss of focus; only the view id decides which text is shown.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == R.id.detail_txt) {
                mDetailsTextView.setText(mFurnitureItems.get(mProductIndex).detail);
            } else if (v.getId() == R.id.intr_txt) {
                mDetailsTextView.setText(mFurnitureItems.get(mProductIndex).introduce);
            }
        }
    };

    /**
     * Switches to the product at index and shows its first image; the previous/next image arrows
     * are hidden when that product has exactly one image.
     */
    private void updateProduct(int index) {
        mProductIndex = index;
        mIndex = 0;
        refreshItem();
        if (mFurnitureItems.get(index).imgList.size() == 1) {
            findViewById(R.id.toNextDetail).setVisibility(View.GONE);
            findViewById(R.id.toPreDetail).setVisibility(View.GONE);
        } else {
            findViewById(R.id.toNextDetail).setVisibility(View.VISIBLE);
            findViewById(R.id.toPreDetail).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending Requestor work under this activity's tag when the screen is destroyed.
        Requestor.getInstance(this).clearRequest("DetailsActivity");
    }

    /**
     * 处理手势
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handle = gestureDetector.onTouchEvent(ev);
        // Falls back to the base class only when the detector did not consume the event.
        if (!handle) {
            return super.onTouchEvent(ev);
        } else {  //如果handle为true,那么用户决定消耗掉这个事件,那么这个事件不会在向下传播了
            return handle;
        }
    }

    /**
     * Builds the screensaver list from the first image of every product, starting at the current
     * one and wrapping: with 4 products and mProductIndex 2 the order is products 2, 3, 0, 1. The
     * list is saved as JSON under "screen" and the gap under "screen_gap", and both are also
     * handed to DataHolder.
     */
    private void clickFocusItem(SettingScreenAdapter.SettingsTime item) {

        ArrayList<String> screenList = new ArrayList<String>();
        int index = mProductIndex;
        for (int i = 0; i < mFurnitureItems.size(); ++i) {
            screenList.add(mFurnitureItems.get(index).imgList.get(0));
            index++;
            if (index == mFurnitureItems.size()) {
                index = 0;
            }
        }
        Gson gson = new Gson();
        mSp.edit().putString("screen", gson.toJson(screenList)).apply();
        mSp.edit().putInt("screen_gap", item.gapTime).apply();
        DataHolder.getInstance().putData("screen_gap", item.gapTime);
        DataHolder.getInstance().putData("screen_list", screenList);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release stamps lastOptionTime, inherited from the base class, with the current
        // time.
        lastOptionTime = System.currentTimeMillis();
        // Keys are routed by mode: details overlay open, settings screen open, or plain image
        // view.
        if (mDetailsView.getVisibility() == View.VISIBLE) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    toggleDetails();
                    return true;
                // Up and down are swallowed while details are open, so they never reach the base
                // handler.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // When none of the four overlay controls has focus, right moves focus to the
                    // detail label and left moves it to the settings button.
                    if (!findViewById(R.id.detail_txt).isFocused() && !findViewById(R.id.intr_txt).isFocused() && !findViewById(R.id.btn_details_gotoshop).isFocused() && !findViewById(R.id.btn_settings_screen).isFocused()) {
                        findViewById(R.id.detail_txt).requestFocus();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!findViewById(R.id.detail_txt).isFocused() && !findViewById(R.id.intr_txt).isFocused() && !findViewById(R.id.btn_details_gotoshop).isFocused() && !findViewById(R.id.btn_settings_screen).isFocused()) {
                        findViewById(R.id.btn_settings_screen).requestFocus();
                        return true;
                    }
                    break;
            }
            return super.onKeyUp(keyCode, event);
        } else if (settingScreen.getVisibility() == View.VISIBLE) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    toggleSettingsScreen();
                    return true;
            }
            return super.onKeyUp(keyCode, event);
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    switchPicture(RIGHT);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    switchPicture(LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    updateProduct(false);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    updateProduct(true);
                    break;
                default:
                    toggleDetails();
                    break;
            }

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Showing the settings screen also requests focus for it, and hiding it drops that focus.
     */
    private void toggleSettingsScreen() {
        if (settingScreen.getVisibility() == View.VISIBLE) {
            settingScreen.setVisibility(View.GONE);
            settingScreen.clearFocus();
        } else {
            settingScreen.setVisibility(View.VISIBLE);
            settingScreen.requestFocus();
        }
    }

    private void toggleDetails() {
        // Hiding clears focus from the shop button. Showing focuses the detail label, which
        // through the focus listener also sets the detail text.
        if (mDetailsView.getVisibility() == View.VISIBLE) {
            mDetailsView.setVisibility(View.GONE);
            findViewById(R.id.btn_details_gotoshop).clearFocus();
        } else {
            mDetailsView.setVisibility(View.VISIBLE);
            findViewById(R.id.detail_txt).requestFocus();
        }
    }

    /**
     * Moves mIndex one step with wrap-around: with 3 images, LEFT from 0 gives 2 and RIGHT from 2
     * gives 0. Single-image products return early without redrawing.
     */
    private void switchPicture(int direction) {
        final int size = mFurnitureItems.get(mProductIndex).imgList.size();
        if (size == 1) {
            return;
        }

        if (LEFT == direction) {
            mIndex--;
            if (mIndex < 0) {
                mIndex = size - 1;
            }
        } else if (RIGHT == direction) {
            mIndex++;
            if (mIndex == size) {
                mIndex = 0;
            }
        }
        refreshItem();
    }


    /**
     * Always shows the introduction text, so changing image or product resets the text even if the
     * detail tab was chosen.
     */
    private void refreshItem() {
        mDetailsTextView.setText(mFurnitureItems.get(mProductIndex).introduce);
        loadImage(mFurnitureItems.get(mProductIndex).imgList.get(mIndex));
    }

    private void loadImage(String image) {
        // Glide loads the image into the main image view with centre cropping and the pic_anim
        // animation.
        Glide.with(this).load(image).animate(R.anim.pic_anim).centerCrop().into(mMainImageView);
    }


    /**
     * 跳转到店铺的商品列表页面
     */
    public void goShopListActivity(View v) {
        Intent intent = new Intent();
        intent.setClass(this, ShopActivity.class); // 跳转到要跳转的页面
        // The current product's shop id and name travel to ShopActivity as the "shop_id" and
        // "shop_name" extras.
        intent.putExtra("shop_id", mFurnitureItems.get(mProductIndex).shopId);// 把数据通过Intent传递过去
        intent.putExtra("shop_name", mFurnitureItems.get(mProductIndex).shopName);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_details_gotoshop) {
            toggleDetails();
        } else if (v.getId() == R.id.btn_settings_screen) {
            // Toggles details and then settings, so pressing it from the open details view swaps
            // one overlay for the other.
            toggleDetails();
            toggleSettingsScreen();
        } else if (v.getId() == R.id.show_image) {
            toggleDetails();
        }
    }

    /**
     * Only onFling acts on gestures; the other callbacks report nothing consumed, so those touches
     * reach the base onTouchEvent.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float
            distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float
            velocityY) {
        // A horizontal travel over 120 pixels counts as a swipe. A finger moving left (start x
        // minus end x above 120) shows the previous image, and moving right shows the next;
        // smaller flings are not consumed.
        if (e1.getX() - e2.getX() > 120) {
            switchPicture(LEFT);
            return true;
        } else if (e1.getX() - e2.getX() < -120) {
            switchPicture(RIGHT);
            return true;
        }
        return false;
    }
}
