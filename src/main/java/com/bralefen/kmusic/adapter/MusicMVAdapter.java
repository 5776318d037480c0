/*
 * Lists the recorded MVs handed to setData and, in mode 1, lets the user tick rows for a bulk
 * action. The selection lives in each bean's isSelected flag, so the caller reads it through
 * getSelectedItems and drops those rows with removeSelected. selectAll, unselectAll and row taps
 * report the new selected count to the listener, while clearSelection resets the flags without
 * that report.
 */
package com.bralefen.kmusic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralefen.kmusic.bean.mvdb.MVAdapterBean;
import com.bralefen.kmusic.callback.KMVonSelectListener;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows of the user's recorded MVs. Mode 0 only lists them; in mode 1 every row shows a check box
 * and a tap on the row flips its selection, which is reported to the select listener.
 */
public class MusicMVAdapter extends BaseAdapter {

    private final Context context;
    private final List<MVAdapterBean> data = new ArrayList<>();
    /**
     * 0 hides the check boxes and leaves rows without a tap handler; 1 shows them and makes a tap
     * toggle the row. Any other value behaves like 0.
     */
    private int mode = 0;
    private KMVonSelectListener onSelectListener;

    public MusicMVAdapter(Context context) {
        this.context = context;
    }

    public void setOnSelectListener(KMVonSelectListener listener) {
        this.onSelectListener = listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * The list is copied but the beans are not, so selection flags set here show on the caller's
     * objects too.
     */
    public void setData(List<MVAdapterBean> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Hands out the internal list itself; changes made to it reach the rows only after the next
     * notifyDataSetChanged.
     */
    public List<MVAdapterBean> getData() {
        return data;
    }

    /** A copy, so it stays whole when the selected rows are removed afterwards. */
    public List<MVAdapterBean> getSelectedItems() {
        List<MVAdapterBean> selected = new ArrayList<>();
        for (MVAdapterBean bean : data) {
            if (bean.isSelected) {
                selected.add(bean);
            }
        }
        return selected;
    }

    public void removeSelected() {
        // The iterator's remove lets rows go while the loop walks the list; removing from the list
        // itself inside a for-each would throw ConcurrentModificationException.
        Iterator<MVAdapterBean> it = data.iterator();
        while (it.hasNext()) {
            if (it.next().isSelected) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        setAllSelected(true);
        notifySelection();
    }

    public void unselectAll() {
        setAllSelected(false);
        notifySelection();
    }

    /** Drops the selection without telling the listener; the caller resets its own count. */
    public void clearSelection() {
        setAllSelected(false);
    }

    private void setAllSelected(boolean selected) {
        for (MVAdapterBean bean : data) {
            bean.isSelected = selected;
        }
        notifyDataSetChanged();
    }

    private void notifySelection() {
        if (onSelectListener != null) {
            onSelectListener.onSelectChanged(getSelectedItems().size());
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MVAdapterBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_music_mv, parent, false);
        }
        final MVAdapterBean bean = data.get(position);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.mv_check);
        TextView name = (TextView) convertView.findViewById(R.id.mv_name);
        TextView info = (TextView) convertView.findViewById(R.id.mv_info);

        name.setText(TextUtils.isEmpty(bean.musicName) ? bean.mvName : bean.musicName);
        // mvLength is read as milliseconds: 185000 gives 185 seconds, shown as 03:05; past an hour
        // the minutes keep counting, so 3723000 shows 62:03.
        long seconds = bean.mvLength / 1000;
        info.setText(DateFormat.format("yyyy-MM-dd HH:mm", bean.createTime) + "  "
                + String.format("%02d:%02d", seconds / 60, seconds % 60));
        check.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        check.setChecked(bean.isSelected);
        // Setting null in mode 0 matters because rows are recycled: a view last bound in mode 1
        // would otherwise keep toggling. A tap flips the flag, redraws so the check box follows,
        // and reports the new count.
        convertView.setOnClickListener(mode == 1 ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bean.isSelected = !bean.isSelected;
                notifyDataSetChanged();
                notifySelection();
            }
        } : null);
        return convertView;
    }
}
