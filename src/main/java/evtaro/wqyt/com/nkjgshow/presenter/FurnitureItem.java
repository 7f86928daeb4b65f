/*
 * Gson fills one goods entry from the list answer: the annotations map the underscored JSON keys,
 * while image, detail and introduce use keys of the same name.
 */
package evtaro.wqyt.com.nkjgshow.presenter;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One product of the goods list.
 */
public class FurnitureItem {
    @SerializedName("factory_goods_id")
    public String Id;
    public String image;
    @SerializedName("img_list")
    public ArrayList<String> imgList;
    public String detail;
    public String introduce;
    @SerializedName("shop_id")
    public String shopId;
    @SerializedName("shop_name")
    public String shopName;
}
