/*
 * Backs a list of devices shown with checkboxes and keeps two lists: every device shown, and the
 * ones the user has picked. selectDevice and deselectDevice take positions in the shown list and
 * add or remove that entry in the picked list. removeSelectedDevices then drops the picked entries
 * from the shown list and empties the picked list. The summary, id and JSON builders only read
 * these lists, and getView reuses rows through a holder stored in each row's tag.
 */
package com.ixvavan.kuaiya.user.safety;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDeviceAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Positions passed to every method index this list, so they shift after removeSelectedDevices.
     */
    private List<DeviceBean> devices = new ArrayList<DeviceBean>();
    private List<DeviceBean> selectedDevices = new ArrayList<DeviceBean>();

    public EditDeviceAdapter(Context context) {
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
        return position;
    }

    /**
     * A recycled convertView already carries its holder in the tag, so only new rows are inflated
     * and looked up.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.i9, parent, false);
            holder = new DeviceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        holder.bind(getDevice(position));
        return convertView;
    }

    /**
     * With one picked device named Phone this gives “Phone” in curly quotes; with three it appends
     * the formatted string with "3" filled in, and with none it returns an empty string.
     */
    public String buildSelectedSummary() {
        String summary = "";
        if(selectedDevices.size() > 0) {
            summary = "\u201c"+selectedDevices.get(0).name+"\u201d";
            if(selectedDevices.size() > 1) {
                String totalCount = StringUtils.getString(R.string.cak,
                        new Object[]{String.valueOf(selectedDevices.size())});
                summary += totalCount;
            }
        }
        return summary;
    }

    public void setDevices(List<DeviceBean> devices) {
        // A null or empty list is ignored, leaving the current devices in place.
        if(devices != null && devices.size() > 0) {
            this.devices.clear();
            this.devices.addAll(devices);
            notifyDataSetChanged();
        }
    }

    /**
     * Joins the ids of picked devices in the order they were picked, so ids a then b give "a,b".
     */
    public String getSelectedDeviceIds() {
        String ids = "";

        for (DeviceBean device : selectedDevices) {
            if(ids.equals("")) {
                ids += device.deviceId;
            } else {
                ids += ",";
                ids += device.deviceId;
            }
        }
        return ids;
    }

    public String buildDevicesJson() {

        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray deviceArray = new JSONArray();
            // Every device shown is written, not just the picked ones, with info stored under
            // "addtime".
            for(int i = 0;i < devices.size();i++) {
                DeviceBean device = devices.get(i);
                JSONObject deviceJson = new JSONObject();

                deviceJson.put("deviceid",device.deviceId);
                deviceJson.put("device",device.name);
                deviceJson.put("addtime",device.info);
                deviceArray.put(deviceJson);
            }
            jsonObject.put("devices",deviceArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public void deselectDevice(int position) {
        // Removes the first picked entry equal to the device at this position, using DeviceBean
        // equality.
        selectedDevices.remove(devices.get(position));
    }

    public void selectDevice(int position) {
        selectedDevices.add(devices.get(position));
    }

    public void updateDevice(int position,boolean isChecked,DeviceBean device) {
        // Builds a new bean with the given checked flag instead of changing the old one, and only
        // the shown list gets it.
        DeviceBean newDevice = new DeviceBean(device.name,device.info,isChecked,device.deviceId);
        devices.set(position,newDevice);
    }

    public void removeSelectedDevices() {
        // Removal uses equals against the picked list; no notifyDataSetChanged is called here, so
        // the view refreshes only when the caller asks.
        devices.removeAll(selectedDevices);
        selectedDevices.clear();
    }

    public DeviceBean getDevice(int position) {
        return devices.get(position);
    }

    public static class DeviceViewHolder {

        TextView deviceName;
        TextView addTime;
        CheckBox checkBox;

        DeviceViewHolder(View view) {
            deviceName = (TextView) view.findViewById(R.id.czk);
            addTime = (TextView) view.findViewById(R.id.czj);
            checkBox = (CheckBox) view.findViewById(R.id.yj);
        }

        void bind(DeviceBean device) {
            deviceName.setText(device.name);
            addTime.setText(device.info);
            checkBox.setChecked(device.selected);
        }
    }
}
