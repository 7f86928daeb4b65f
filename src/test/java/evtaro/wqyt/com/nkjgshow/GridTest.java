/*
 * Checks the paths between the grids and the details screen: a main-grid card, the shop button, a
 * failed shop load and the shop grid's paging.
 */
package evtaro.wqyt.com.nkjgshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import evtaro.wqyt.com.nkjgshow.data.DataHolder;
import evtaro.wqyt.com.nkjgshow.view.VerticalGridView;
import shopserver.ShopServer;

public class GridTest extends AppTest {

    @Test
    public void mainGridCardOpensDetailsWithWholeList() throws Exception {
        DetailsActivity details = openDetails(1);
        // The clicked position arrives as the index extra, and the details screen opens on that
        // product.
        assertEquals(1, details.getIntent().getIntExtra("index", -1));
        assertEquals("六人餐桌", ((TextView) details.findViewById(R.id.tv_details_details)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_details_gotoshop).getVisibility());
    }

    @Test
    public void shopButtonListsThatShopsGoods() throws Exception {
        DetailsActivity details = openDetails(0);
        key(details, KeyEvent.KEYCODE_DPAD_CENTER);
        details.findViewById(R.id.btn_details_gotoshop).performClick();
        // The shop screen is started from the recorded intent; its title shows the product's shop
        // name.
        ShopActivity shop = start(ShopActivity.class, shadowOf(details).getNextStartedActivity());
        assertEquals("北门店", ((TextView) shop.findViewById(R.id.shop_title)).getText().toString());
        VerticalGridView grid = shop.findViewById(R.id.shop_grid);
        waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).findViewById(R.id.front_image).performClick();
        // Clicking a shop card leaves that shop's two goods as the list under "data".
        assertEquals(2, ((List<?>) DataHolder.getInstance().getData("data")).size());
        details = start(DetailsActivity.class, shadowOf(shop).getNextStartedActivity());
        assertEquals("卧室大床", ((TextView) details.findViewById(R.id.tv_details_details)).getText().toString());
        // Opened from a shop grid, the details screen hides the shop button.
        assertEquals(View.GONE, details.findViewById(R.id.btn_details_gotoshop).getVisibility());
    }

    @Test
    public void shopLoadFailureToasts() throws Exception {
        // Nothing listens on port 1, so the connection fails. The finally block points back at the
        // class's server, since the property is process-wide.
        System.setProperty("shop.server", "http://127.0.0.1:1");
        try {
            start(ShopActivity.class, new Intent().putExtra("shop_id", "s1").putExtra("shop_name", "北门店"));
            waitFor(() -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            pointAt(server);
        }
    }

    @Test
    public void shopGridLoadsNextPagesUntilAShortOne() throws Exception {
        ShopServer.Data data = ShopServer.load(new File("stubs/shop-data.json"));
        // 55 more goods in shop s9, so pages of 50 give one full page and one of 5.
        for (int i = 0; i < 55; i++) {
            data.users.get(0).goods.add(new Gson().fromJson("{\"factory_goods_id\":\"p" + i
                    + "\",\"shop_id\":\"s9\",\"image\":\"/files/red.png\",\"img_list\":[]}", ShopServer.Goods.class));
        }
        ShopServer big = new ShopServer(data, 0);
        pointAt(big);
        try {
            // A token is needed from this server, which does not know the tokens the class's
            // server handed out.
            login();
            ShopActivity shop = start(ShopActivity.class, new Intent().putExtra("shop_id", "s9"));
            VerticalGridView grid = shop.findViewById(R.id.shop_grid);
            // The first page fills 50, and scrolling to the end asks for more with a dialog shown.
            // The second page adds 5; since 5 is under 50, a further scroll shows no dialog.
            waitFor(() -> grid.getAdapter().getItemCount() == 50);
            grid.scrollBy(0, 100000);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> grid.getAdapter().getItemCount() == 55);
            grid.scrollBy(0, 100000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            big.stop();
            pointAt(server);
        }
    }
}
