package evtaro.wqyt.com.nkjgshow.presenter;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the goods list, and the list loaded so far.
 */
public class FurnitureArray {
    @SerializedName("data")
    public List<FurnitureItem> mCards = new ArrayList<>();
    private transient boolean noMore;

    public boolean isNoMore() {
        return noMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }
}
