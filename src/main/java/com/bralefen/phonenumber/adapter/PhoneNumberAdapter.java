/*
 * Shows country calling-code entries in a ListView, one row per PhoneNumberBean, with an optional
 * initial-letter header, the name and the code. setBeans copies a list into the adapter's own list
 * and refreshes it. getView binds rows and reuses recycled ones through view tags. A per-row click
 * listener reports a tap on the name to the OnClickCallbackListener, passing the bean and its
 * position.
 */
package com.bralefen.phonenumber.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.phonenumber.OnClickCallbackListener;
import com.bralefen.phonenumber.model.PhoneNumberBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

public class PhoneNumberAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the rows; setBeans refills it with clear and addAll, so later
     * changes to the caller's list are not seen until setBeans is called again.
     */
    private ArrayList<PhoneNumberBean> beans = new ArrayList<>();
    private Context context;
    private OnClickCallbackListener callback;
    /**
     * Refers only to the row bound by the latest getView call; each row view keeps its own holder
     * as its plain tag.
     */
    private PhoneHolder holder;
    private PhoneListAdapterOnclickListener clickListener;

    public static class PhoneHolder {
        public TextView initialView, nameView, codeView;
    }

    public PhoneNumberAdapter(Context context, OnClickCallbackListener callback) {
        this.callback = null;
        this.context = context;
        this.callback = callback;
    }

    /**
     * A null or empty list is ignored, so the rows already shown stay on screen rather than being
     * cleared.
     */
    public void setBeans(ArrayList<PhoneNumberBean> newBeans) {
        if (newBeans != null && newBeans.size() != 0) {
            if (beans == null) {
                this.beans = new ArrayList<>();
            }
            beans.clear();
            beans.addAll(newBeans);
            this.notifyDataSetChanged();
        }
    }

    public int getCount() {
        return beans == null ? 0 : this.beans.size();
    }

    /**
     * Returns the position itself as an Integer, not the bean at that position.
     */
    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row stores its holder as the plain tag and its listener under the cp0 key, and a
        // recycled row reads both back, so views are looked up and a listener is built once per
        // row view.
        if (convertView == null) {
            holder = new PhoneHolder();
            convertView = LinearLayout.inflate(context, R.layout.abq, null);
            holder.initialView = convertView.findViewById(R.id.coy);
            holder.nameView = convertView.findViewById(R.id.cp0);
            clickListener = new PhoneListAdapterOnclickListener();
            holder.codeView = convertView.findViewById(R.id.coz);
            convertView.setTag(holder);
            convertView.setTag(R.id.cp0, clickListener);
        } else {
            holder = (PhoneHolder) convertView.getTag();
            clickListener = (PhoneListAdapterOnclickListener) convertView.getTag(R.id.cp0);
        }
        // A recycled row's listener now serves a different position, so the position is reset on
        // every bind before a click can report it.
        if (clickListener != null) {
            clickListener.setPosition(position);
            holder.nameView.setOnClickListener(clickListener);
        }

        PhoneNumberBean bean = beans.get(position);
        if (bean.isShowPY) {
            holder.initialView.setVisibility(View.VISIBLE);
        } else {
            holder.initialView.setVisibility(View.GONE);
        }
        // Entries made by PhoneNumberBean.getPhoneNumberBean carry the star initial, and for them
        // the header shows the qd string resource instead of the star.
        if ("☆".equals(bean.initial)) {
            holder.initialView.setText(StringUtils.getString(R.string.qd));
        } else {
            holder.initialView.setText(bean.initial);
        }
        holder.nameView.setText(bean.zh);
        holder.codeView.setText(bean.codes);
        return convertView;
    }

    public class PhoneListAdapterOnclickListener implements View.OnClickListener {
        private int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only the name view gets this listener, and the bean is looked up at click time from
            // the adapter's current list using the stored position.
            switch (v.getId()) {
                case R.id.cp0:
                    if (callback != null) {
                        LivingLog.logDebug("qqqqqq", "position==" + position);
                        callback.onCountrySelected(beans.get(position), position, 2);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

}
