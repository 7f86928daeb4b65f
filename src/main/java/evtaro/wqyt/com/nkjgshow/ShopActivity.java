/*
 * Lists one shop's goods in a three-column grid, fetched from the server in pages of PAGE_COUNT.
 * setupRowAdapter builds the adapter, adds a scroll listener that asks for more at the bottom, and
 * loads the first page. getData sends the id of the last loaded item as a cursor and skips the
 * call while a request is pending or the end was reached. Each page goes to addFurnitureData,
 * which keeps the adapter's list and mFurnitureArray.mCards in step. A click hands the adapter's
 * items to DataHolder and opens DetailsActivity at the clicked position.
 */
package evtaro.wqyt.com.nkjgshow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evtaro.wqyt.com.nkjgshow.adapter.GridAdapter;
import evtaro.wqyt.com.nkjgshow.data.DataHolder;
import evtaro.wqyt.com.nkjgshow.presenter.FurnitureArray;
import evtaro.wqyt.com.nkjgshow.presenter.FurnitureItem;
import evtaro.wqyt.com.nkjgshow.request.GsonRequest;
import evtaro.wqyt.com.nkjgshow.request.Requestor;
import evtaro.wqyt.com.nkjgshow.view.VerticalGridView;

/**
 * 家具列表界面
 */

public class ShopActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as page_num; a reply with fewer items marks the end of the list.
     */
    private static final int PAGE_COUNT = 50;
    private static final int COLUMNS = 3;
    private ProgressDialog mLoadingDialog;
    /**
     * Stops repeated scroll callbacks from sending overlapping requests; cleared by both the
     * success and the error callback.
     */
    private boolean mIsRequesting = false;
    private FurnitureArray mFurnitureArray;
    private int type;
    private String token;
    private GridAdapter mAdapter;
    private SharedPreferences mSp;
    private VerticalGridView verticalGridView;
    private String mShopId;
    private String URI_PRE ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        mFurnitureArray = new FurnitureArray();
        mSp = getSharedPreferences("tv", MODE_PRIVATE);
        token = mSp.getString("token", "");
        // Defaults to WEIXIN_SHOPPING when no type is stored.
        type = mSp.getInt("type", LoginActivity.WEIXIN_SHOPPING);
        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setMessage("正在加载。。。");
        // The shop id from the starting intent is sent with every page request.
        mShopId = getIntent().getStringExtra("shop_id");
        String name = getIntent().getStringExtra("shop_name");
        ((TextView)findViewById(R.id.shop_title)).setText(name);
        verticalGridView = findViewById(R.id.shop_grid);
        setupRowAdapter();
    }


    private void setupRowAdapter() {
        mAdapter = new GridAdapter(this);
        mAdapter.setLayoutSize(
                getResources().getDimensionPixelOffset(R.dimen.shop_grid_card_width),
                getResources().getDimensionPixelOffset(R.dimen.shop_grid_card_height));
        mAdapter.setOnClickListener(this);


        verticalGridView.setNumColumns(COLUMNS);


        verticalGridView.setAdapter(mAdapter);
        // The next page is asked for once the grid is scrolled to its end.
        verticalGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom; onScrolled fires many times
                // there, and getData's guard drops the repeats.
                if (!recyclerView.canScrollVertically(1)) {
                    getData();
                }
            }
        });

        getData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Requestor.getInstance(this).clearRequest("ShopActivity");
    }


    private void getData() {
        if (mIsRequesting || mFurnitureArray.isNoMore()) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("user_token", token);
        map.put("type", "" + type);
        map.put("shop_id", mShopId);
        map.put("page_num", "" + PAGE_COUNT);
        List<FurnitureItem> items = mFurnitureArray.mCards;
        // Paging cursor: empty for the first page, else the Id of the last item held, for example
        // the 50th after one full page.
        map.put("last_factory_goods_id", items.size() == 0 ? "" : items.get(items.size() - 1).Id);
        GsonRequest request = new GsonRequest<>("https://shop-tv.example/api/shopManagerTv" +
                "/tv_goods_list", FurnitureArray.class, map, new Response.Listener<FurnitureArray>() {
            @Override
            public void onResponse(FurnitureArray array) {
                mIsRequesting = false;
                mLoadingDialog.dismiss();
                // For example, 50 items leave paging open, while 12 set noMore, so later scrolls
                // return early in getData.
                if (array.mCards.size() < PAGE_COUNT) {
                    mFurnitureArray.setNoMore(true);
                }
                addFurnitureData(array.mCards);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsRequesting = false;
                mLoadingDialog.dismiss();
                Toast.makeText(ShopActivity.this, "加载失败！", Toast.LENGTH_LONG).show();
            }
        });
        request.setTag("ShopActivity");
        Requestor.getInstance(this).addRequest(request);
        // Set after queuing; Volley delivers callbacks on the main thread, so the flag is set
        // before either callback can clear it.
        mIsRequesting = true;
        mLoadingDialog.show();
    }

    private void addFurnitureData(List<FurnitureItem> items) {
        // Taken before mCards grows, so it is the insert position; 0 makes the adapter replace its
        // list instead of inserting.
        int start = mFurnitureArray.mCards.size();
        mAdapter.addAll(start, items);
        mFurnitureArray.mCards.addAll(items);
    }

    @Override
    public void onClick(View v) {
        if (mAdapter.getItemCount() > 0) {
            // Stamps the current time into lastOptionTime, inherited from BaseActivity.
            lastOptionTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setClass(v.getContext(), DetailsActivity.class);
            DataHolder.getInstance().pushData("data", mAdapter.getItems());
            // The tag is the adapter position set in GridAdapter.onBindViewHolder on the clicked
            // front_image view.
            intent.putExtra("index", (int) v.getTag());
            intent.putExtra("shopHidden",true);
            v.getContext().startActivity(intent);
        }
    }
}
