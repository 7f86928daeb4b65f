/*
 * Lists SettingsTime rows by name, each holding either an interval or a music choice, and marks
 * the row at selectIndex as selected. The click listener is attached only when a row view is
 * created, so it has to be set before the list first lays out. Each bind stores the row's position
 * as the tag of the name TextView.
 */
package evtaro.wqyt.com.nkjgshow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import evtaro.wqyt.com.nkjgshow.R;

/**
 * Rows of the screensaver settings: an interval or a music. The chosen row shows as selected.
 */
public class SettingScreenAdapter extends RecyclerView.Adapter {
    private ArrayList<SettingsTime> list;
    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * -1 matches no position, so no row starts selected.
     */
    private int selectIndex = -1;

    /**
     * Which constructor is used decides the row kind: the other field stays 0 or null.
     */
    public static class SettingsTime {
        public int gapTime;
        public String name;
        public String music;

        public SettingsTime(int gapTime, String name) {
            this.gapTime = gapTime;
            this.name = name;
        }

        public SettingsTime(String name, String music) {
            this.name = name;
            this.music = music;
        }
    }

    public SettingScreenAdapter(ArrayList<SettingsTime> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
        // Views created before setOnClickListener is called keep the earlier listener, which may
        // be null.
        view.setOnClickListener(onClickListener);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView name = holder.itemView.findViewById(R.id.name);
        name.setText(list.get(position).name);
        // Set again on every bind so that recycled rows report their current position.
        name.setTag(position);
        holder.itemView.setSelected(position == selectIndex);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        // A full refresh rebinds both the previously selected row and the newly selected one.
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Throws for an invalid position, for example the -1 that getSelectIndex returns when nothing
     * is selected.
     */
    public SettingsTime getItem(int position) {
        return list.get(position);
    }
}
