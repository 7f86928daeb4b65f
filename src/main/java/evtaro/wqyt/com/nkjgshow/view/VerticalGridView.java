package evtaro.wqyt.com.nkjgshow.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView laid out as a vertical grid, one column until setNumColumns says otherwise.
 */
public class VerticalGridView extends RecyclerView {
    private final GridLayoutManager layoutManager;

    public VerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new GridLayoutManager(context, 1);
        setLayoutManager(layoutManager);
    }

    public void setNumColumns(int numColumns) {
        layoutManager.setSpanCount(numColumns);
    }
}
