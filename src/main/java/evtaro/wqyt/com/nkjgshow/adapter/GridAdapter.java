/*
 * Backs the goods grid: each card is inflated from view_image at the size given to setLayoutSize
 * and shows the item's image through Glide. Binding tags each card's front_image view with its
 * position, and the click and focus handlers read that tag. By default the adapter handles its own
 * clicks, opening DetailsActivity; the setters replace these handlers, but only for cards created
 * afterwards. Focus changes record the current and previous focused positions, which
 * isFocusSearchText compares.
 */
package evtaro.wqyt.com.nkjgshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import evtaro.wqyt.com.nkjgshow.DetailsActivity;
import evtaro.wqyt.com.nkjgshow.R;
import evtaro.wqyt.com.nkjgshow.data.DataHolder;
import evtaro.wqyt.com.nkjgshow.presenter.FurnitureItem;
import android.support.v7.widget.RecyclerView;

public class GridAdapter extends RecyclerView.Adapter implements View.OnClickListener, View
        .OnFocusChangeListener {
    private Context context;
    private ArrayList<FurnitureItem> furnitureArray;
    private View.OnFocusChangeListener onFocusChangeListener;
    private View.OnClickListener onClickListener;
    /**
     * Position of the most recently focused card, read from its tag.
     */
    private int focusIndex;
    /**
     * Position focused before focusIndex; equal to it once they catch up.
     */
    private int lastFocusIndex;
    private int width;
    private int height;

    public class GridItemHolder extends RecyclerView.ViewHolder {


        public GridItemHolder(View itemView) {
            super(itemView);

        }
    }

    public GridAdapter(Context context) {
        this.context = context;
        furnitureArray = new ArrayList<>();
        onFocusChangeListener = this;
        onClickListener = this;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_image, null);
        // Width and height stay 0 unless setLayoutSize ran before cards are created.
        view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        view.findViewById(R.id.front_image).setOnClickListener(onClickListener);
        view.findViewById(R.id.front_image).setOnFocusChangeListener(onFocusChangeListener);
        return new GridItemHolder(view);
    }

    public void addAll(int start, List<FurnitureItem> arrays) {
        if (furnitureArray == null) {
            furnitureArray = new ArrayList<>();
        }
        // For example, a first page of 50 replaces the list; a second page with start 50 inserts
        // at 50 and notifies the range 50 to 99.
        if (start == 0) {
            furnitureArray.clear();
            furnitureArray.addAll(arrays);
            notifyDataSetChanged();
        } else {
            furnitureArray.addAll(start, arrays);
            notifyItemRangeInserted(start, arrays.size());
        }
    }

    public void setLayoutSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public ArrayList<FurnitureItem> getItems() {
        return furnitureArray;
    }

    public void clear() {
        furnitureArray.clear();
        notifyDataSetChanged();
    }

    public int size() {
        return furnitureArray.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Set on every bind because holders are reused for other positions.
        holder.itemView.findViewById(R.id.front_image).setTag(position);
        try {
            Glide.with(context)
                    .load(new URL(furnitureArray.get(position).image))
                    .centerCrop()
                    .placeholder(R.drawable.loading)
                    .into((ImageView) holder.itemView.findViewById(R.id.main_image));
        } catch (MalformedURLException e) {
            // If image does not parse as a URL, the recycled view is cleared so it does not keep
            // the previous item's picture.
            Glide.clear((ImageView) holder.itemView.findViewById(R.id.main_image));
        }
    }

    @Override
    public int getItemCount() {
        return furnitureArray.size();
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Object tag = v.getTag();
        // hasFocus is not checked, so both the card losing focus and the card gaining it update
        // the positions.
        if (tag instanceof Integer) {
            lastFocusIndex = focusIndex;
            focusIndex = (int) tag;
            // For positions 0 to 2, lastFocusIndex catches up after 500 ms: moving from 4 to 1
            // makes isFocusSearchText false, then true half a second later.
            if (focusIndex < 3) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastFocusIndex = focusIndex;
                    }
                }, 500);
            }
        }
    }

    public boolean isFocusSearchText() {
        return focusIndex == lastFocusIndex;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(v.getContext(), DetailsActivity.class);
        // Passes the adapter's own list, the same object, to DetailsActivity through DataHolder.
        DataHolder.getInstance().pushData("data", furnitureArray);
        intent.putExtra("index", (int) v.getTag());
        // Started from the adapter's context, which is the one given to the constructor.
        context.startActivity(intent);
    }
}
