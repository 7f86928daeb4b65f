/*
 * Copies the saved screensaver interval and music from the "tv" preferences into DataHolder,
 * builds a three-column card grid, then requests the goods list using the stored token and type.
 * The response goes to addAll at start 0, which replaces the grid's contents. The request carries
 * a tag so that onDestroy can pass the same tag to Requestor.
 */
package evtaro.wqyt.com.nkjgshow;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import evtaro.wqyt.com.nkjgshow.adapter.GridAdapter;
import evtaro.wqyt.com.nkjgshow.data.DataHolder;
import evtaro.wqyt.com.nkjgshow.presenter.FurnitureArray;
import evtaro.wqyt.com.nkjgshow.request.GsonRequest;
import evtaro.wqyt.com.nkjgshow.request.Requestor;
import evtaro.wqyt.com.nkjgshow.view.VerticalGridView;

/**
 * Main screen: the logged-in user's goods in a grid, where a card opens DetailsActivity with the
 * whole list. At start the stored screensaver settings go back into DataHolder.
 */
public class MainActivity extends BaseActivity {
    private static final int PAGE_COUNT = 50;
    private GridAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        SharedPreferences sp = getSharedPreferences("tv", MODE_PRIVATE);
        // Only values that were actually saved are copied, so the 0 and null fallbacks are never
        // written into DataHolder.
        if (sp.contains("screen_gap")) {
            DataHolder.getInstance().putData("screen_gap", sp.getInt("screen_gap", 0));
        }
        if (sp.contains("music_sel")) {
            // The preference key "music_sel" is stored in DataHolder under a different key,
            // "screen_music".
            DataHolder.getInstance().putData("screen_music", sp.getString("music_sel", null));
        }
        mAdapter = new GridAdapter(this);
        // Must run before the grid creates card views, because onCreateViewHolder reads these
        // sizes.
        mAdapter.setLayoutSize(
                getResources().getDimensionPixelOffset(R.dimen.shop_grid_card_width),
                getResources().getDimensionPixelOffset(R.dimen.shop_grid_card_height));
        VerticalGridView grid = findViewById(R.id.shop_grid);
        grid.setNumColumns(3);
        grid.setAdapter(mAdapter);

        Map<String, String> map = new HashMap<>();
        map.put("user_token", sp.getString("token", ""));
        // When no type is stored, LoginActivity.WEIXIN_SHOPPING is used; every parameter is sent
        // as a string.
        map.put("type", "" + sp.getInt("type", LoginActivity.WEIXIN_SHOPPING));
        map.put("page_num", "" + PAGE_COUNT);
        map.put("last_factory_goods_id", "");
        GsonRequest request = new GsonRequest<>("https://shop-tv.example/api/shopManagerTv" +
                "/tv_goods_list", FurnitureArray.class, map, new Response.Listener<FurnitureArray>() {
            @Override
            public void onResponse(FurnitureArray array) {
                // Start 0 makes addAll clear and refill the list, so a repeated response replaces
                // the cards rather than appending them.
                mAdapter.addAll(0, array.mCards);
            }
        }, null);
        // This tag must stay equal to the one given to clearRequest in onDestroy.
        request.setTag("MainActivity");
        Requestor.getInstance(this).addRequest(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Requestor.getInstance(this).clearRequest("MainActivity");
    }
}
