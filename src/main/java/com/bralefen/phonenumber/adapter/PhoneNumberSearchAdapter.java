/*
 * Binds search results into rows the same way as PhoneNumberAdapter, but with the abu layout and
 * that adapter's PhoneHolder. Unlike that adapter, it can be emptied through clearBeans or an
 * empty list, and it shows the star initial as stored. A tap on the name view passes the bean, its
 * position and 2 to the callback.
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
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

public class PhoneNumberSearchAdapter extends BaseAdapter {
    private ArrayList<PhoneNumberBean> beans = new ArrayList<>();
    private Context context;
    private OnClickCallbackListener callback;
    private PhoneNumberAdapter.PhoneHolder holder;
    private PhoneNumberSearchAdapterOnclickListener clickListener;

    public PhoneNumberSearchAdapter(Context context, OnClickCallbackListener callback) {
        this.callback = null;
        this.context = context;
        this.callback = callback;
    }

    public void clearBeans() {
        beans.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Only null is ignored; an empty list clears the rows and notifies the list, so a search with
     * no match shows no rows.
     */
    public void setBeans(ArrayList<PhoneNumberBean> newBeans) {
        if (newBeans == null) {
            return;
        }
        if (beans == null) {
            this.beans = new ArrayList<PhoneNumberBean>();
        }
        beans.clear();
        beans.addAll(newBeans);
        this.notifyDataSetChanged();
    }

    public int getCount() {
        // Reports 0 if the list reference is ever null.
        return beans == null ? 0 : this.beans.size();
    }

    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row keeps its holder as the plain tag and its click listener under the cp0 key; a
        // recycled row reads both back instead of looking views up again.
        if (convertView == null) {
            holder = new PhoneNumberAdapter.PhoneHolder();
            convertView = LinearLayout.inflate(context, R.layout.abu, null);
            holder.initialView = convertView.findViewById(R.id.coy);
            holder.nameView = convertView.findViewById(R.id.cp0);
            clickListener = new PhoneNumberSearchAdapterOnclickListener();
            holder.codeView = convertView.findViewById(R.id.coz);
            convertView.setTag(holder);
            convertView.setTag(R.id.cp0, clickListener);
        } else {
            holder = (PhoneNumberAdapter.PhoneHolder) convertView.getTag();
            clickListener = (PhoneNumberSearchAdapterOnclickListener) convertView.getTag(R.id.cp0);
        }
        // The recycled listener is reused for whatever position this row now shows, so it must be
        // given the new position on every bind.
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
        // The initial text is set exactly as stored, with no special case for the star initial.
        holder.initialView.setText(bean.initial);
        holder.nameView.setText(bean.zh);
        holder.codeView.setText(bean.codes);
        return convertView;
    }

    public class PhoneNumberSearchAdapterOnclickListener implements View.OnClickListener {
        private int position = 0;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only the name view, cp0, is wired to this listener; the bean is read from the
            // current list when the tap happens.
            switch (v.getId()) {
                case R.id.cp0:
                    if (callback != null) {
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
