/*
 * Read-only list adapter for AccountProtection's trusted devices. It keeps its own copy of the
 * DeviceBean list and shows each device's name and info. Row views are recycled through a holder
 * stored in the view's tag. setDevices and clearDevices notify the list themselves.
 */
package com.ixvavan.kuaiya.user.safety;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class CommonDeviceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<DeviceBean> devices = new ArrayList<>();

    public CommonDeviceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder = null;
        // A new row is inflated and given a holder only when no recycled view is available;
        // recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.i8, parent, false);
            holder = new DeviceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        holder.bind(devices.get(position));

        return convertView;
    }

    public void setDevices(List<DeviceBean> devices) {
        // A null or empty list is ignored and the old rows stay, so clearDevices is the only way
        // to empty the adapter.
        if (devices != null && devices.size() > 0) {
            this.devices.clear();
            // Elements are copied into the adapter's own list, so later adds or removes on the
            // caller's list do not show.
            this.devices.addAll(devices);
            notifyDataSetChanged();
        }
    }

    public void clearDevices() {
        devices.clear();
        notifyDataSetChanged();
    }

    private static class DeviceViewHolder {
        TextView nameView;
        TextView infoView;

        DeviceViewHolder(View root) {
            nameView = root.findViewById(R.id.czk);
            infoView = root.findViewById(R.id.czj);
        }

        void bind(DeviceBean bean) {
            nameView.setText(bean.name);
            infoView.setText(bean.info);
        }
    }
}
