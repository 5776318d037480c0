/*
 * Watches Bluetooth and Wi-Fi broadcasts to keep a snapshot of nearby and connected audio devices.
 * registerReceivers attaches one receiver to the discovery, ACL connect and disconnect, adapter
 * state and Wi-Fi actions, and if a headset is already connected it asks for a profile proxy to
 * seed audioConnected. After startDiscovery, the discovery-started event takes a snapshot of the
 * bonded audio devices, found events collect devices, and discovery-finished counts audio and
 * phone devices, records a sighting time for each audio device and decides whether one recurs. The
 * discovery getters report their results only for 30, 60 or 90 s after the last scan. The listener
 * hears about audio device connects and disconnects.
 */
package com.qihoo.activityrecog;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkStatusMonitor {
    /**
     * Called from the receiver only for devices that pass isAudioDevice, and only if a listener
     * has been set.
     */
    public interface ConnectionListener {
        void onDisconnected();

        void onConnected();
    }

    private Context context;
    private ConnectionListener listener;
    /**
     * Name and class of the most recent ACL-connected device of any type; any disconnect resets
     * them to empty and 0, even while other devices stay connected.
     */
    private String connectedDeviceName = "";
    private int connectedDeviceClass = 0;
    /**
     * Filled by found events and cleared at the next discovery start; its size becomes
     * discoveredCount when the scan finishes.
     */
    private Set<BluetoothDevice> discoveredDevices = new HashSet<>();
    private Set<BluetoothDevice> connectedDevices = new HashSet<>();
    /**
     * Bonded audio devices captured at each discovery start, used to set previousDeviceFound.
     */
    private Set<BluetoothDevice> previousDevices = new HashSet<>();
    /**
     * For each audio device, the finish times of every scan that saw it; old times are skipped by
     * hasFrequentDevice rather than removed.
     */
    private HashMap<BluetoothDevice, List<Long>> deviceSightings = new HashMap<>();
    private BluetoothDevice frequentDevice = null;
    private int discoveredCount = 0;
    private int audioCount = 0;
    private int phoneCount = 0;

    private boolean frequentAudioFound = false;
    private boolean previousDeviceFound = false;
    private boolean audioConnected = false;
    /**
     * Starts at 0, so isAudioRecentlyDisconnected is false until the first audio disconnect.
     */
    private long lastAudioDisconnectTime = 0;
    /**
     * Finish time of the last scan; at 0 the time-limited getters report nothing.
     */
    private long lastDiscoveryTime = 0;
    private WifiManager wifiManager;
    BluetoothAdapter bluetoothAdapter;
    /**
     * -1 before any network event, 1 when connected and 0 for any other state.
     */
    private int lastWifiState = -1;
    private boolean discovering=false;

    /**
     * One receiver serves every registered action; any exception is caught and printed, so a bad
     * intent leaves the state as it was before the failing step.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    discoveredDevices.add(device);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    discoveredDevices.clear();
                    // Taking the snapshot at scan start means previousDeviceFound is checked
                    // against the pairings as they are now.
                    previousDevices = getBondedAudioDevices();
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // This finish time is also the sighting time stored for each audio device seen
                    // in the scan.
                    lastDiscoveryTime = System.currentTimeMillis();
                    discovering = false;
                    discoveredCount = discoveredDevices.size();
                    Log.d("QNetworkStatus", "Finished discovery bluetooth, count = " + discoveredCount);
                    // Counters are reset so that they reflect only the scan that just finished.
                    audioCount = 0;
                    phoneCount = 0;
                    previousDeviceFound = false;

                    for (BluetoothDevice device : discoveredDevices) {
                        //收集各种类型蓝牙设备
                        if (isAudioDevice(device)) audioCount++;
                        if (isPhoneDevice(device)) phoneCount++;
                        
                        //在历史蓝牙设备中查找新的设备
                        if (isAudioDevice(device)) {
                            if (previousDevices.contains(device)) {
                                previousDeviceFound = true;
                            }
                            if (deviceSightings.containsKey(device)) {
                                // A device seen in N scans ends up with N entries in its list.
                                deviceSightings.get(device).add(lastDiscoveryTime);
                            } else {
                                List<Long> times = new ArrayList<Long>();
                                times.add(lastDiscoveryTime);
                                deviceSightings.put(device, times);
                            }
                        }
                    }

                    //判断是否存在固定出现的蓝牙设备
                    frequentAudioFound = hasFrequentDevice(deviceSightings);
                    Log.d("QNetworkStatus", "PhoneBluetoothCount: " + phoneCount);
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    Parcelable parcel = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (parcel != null) {
                        NetworkInfo networkInfo = (NetworkInfo) parcel;
                        NetworkInfo.State state = networkInfo.getState();
                        int wifiState = (state == NetworkInfo.State.CONNECTED) ? 1 : 0;

                        // Connection info is fetched only on the first event and on changes
                        // between connected and not connected; lastWifiState is updated on every
                        // event that carries network info.
                        if (lastWifiState == -1 || lastWifiState != wifiState) {
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            if (wifiInfo != null) {
                                wifiInfo.getSSID();
                                wifiInfo.getBSSID();
                            }
                        }
                        lastWifiState = wifiState;
                    }
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The listener fires only for audio devices, but the name and class below are
                    // recorded for any device.
                    if (isAudioDevice(device) && listener != null) {
                        listener.onConnected();
                    }
                    connectedDeviceName = device.getName();
                    connectedDeviceClass = device.getBluetoothClass().getDeviceClass();
                    connectedDevices.add(device);
                    // Recomputed from the set, so it stays true while any connected audio device
                    // remains; a true value set by profileListener is not in the set and can be
                    // cleared here.
                    audioConnected = hasAudioDevice(connectedDevices);
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (isAudioDevice(device)) {
                        if (listener != null)
                            listener.onDisconnected();
                        // The timestamp is recorded only for audio devices and feeds
                        // isAudioRecentlyDisconnected.
                        lastAudioDisconnectTime = System.currentTimeMillis();
                    }
                    connectedDeviceName = "";
                    connectedDeviceClass = 0;
                    connectedDevices.remove(device);
                    audioConnected = hasAudioDevice(connectedDevices);
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            audioConnected = false;
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            audioConnected = false;
                            break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    };

    /**
     * Only the hands-free and car-audio classes count; a null device or a device with no class
     * returns false.
     */
    private boolean isAudioDevice(BluetoothDevice device) {
        if (device == null || device.getBluetoothClass() == null)
            return false;
        int deviceClass = device.getBluetoothClass().getDeviceClass();
        return (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO);
    }

    /**
     * A device qualifies when at least 5 of its sightings fall within the last 360000 ms;
     * sightings 1, 2, 3, 4, 5 and 8 minutes old count 5 and qualify. The first qualifying entry in
     * map order becomes frequentDevice.
     */
    private boolean hasFrequentDevice(HashMap<BluetoothDevice, List<Long>> deviceSightings) {
        long currentTime = System.currentTimeMillis();
        boolean hasFrequentDevice = false;
        for (Map.Entry<BluetoothDevice, List<Long>> entry : deviceSightings.entrySet()) {
            List<Long> times = entry.getValue();
            // Lists with fewer than 5 entries cannot reach the count, so they are skipped without
            // scanning.
            if (times.size() < 5) continue;

            int count = 0;
            for (Long time : times) {
                if (currentTime > time + 360000) continue;
                count++;
            }
            if(count>=5) {
                hasFrequentDevice = true;
                frequentDevice = entry.getKey();
                break;
            }
        }
        // Cleared when no device qualifies, so it never holds a stale device.
        if(!hasFrequentDevice) frequentDevice = null;
        return hasFrequentDevice;
    }

    private boolean hasAudioDevice(Set<BluetoothDevice> devices) {
        boolean found = false;
        for (BluetoothDevice device : devices) {
            if (isAudioDevice(device)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Builds a new set of bonded devices that pass isAudioDevice; any failure, including a missing
     * adapter, gives an empty set.
     */
    private Set<BluetoothDevice> getBondedAudioDevices() {
        Set<BluetoothDevice> bondedDevices = new HashSet<BluetoothDevice>();
        try {
            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
            if (devices.size() > 0) {
                // bonded devices are previously paired devices
                for (BluetoothDevice bondedDevice : devices) {
                    if (isAudioDevice(bondedDevice)) {
                        bondedDevices.add(bondedDevice);
                        Log.d("QNetworkStatus", "Bluetooth: " + bondedDevice.getName()
                                + ", " + bondedDevice.getAddress()
                                + ", " + bondedDevice.getBluetoothClass().getDeviceClass());
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return bondedDevices;
    }

    /**
     * Tests the major class, so every phone subtype counts.
     */
    private boolean isPhoneDevice(BluetoothDevice device) {
        if (device == null || device.getBluetoothClass() == null || device.getBluetoothClass().getMajorDeviceClass() != BluetoothClass.Device.Major.PHONE)  //256为计算机,512为手机
            return false;
        return true;
    }

    /**
     * Returns null when no device is recorded, which includes after any disconnect, or if building
     * the JSON fails; otherwise returns an object with "class" and "name".
     */
    public JSONObject getConnectedDeviceInfo() {
        if (connectedDeviceName == null || connectedDeviceName.isEmpty())
            return null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("class", connectedDeviceClass);
            obj.put("name", connectedDeviceName);
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Joins names with "|" in set iteration order, so two devices A and B give "A|B" or "B|A";
     * returns an empty string when there are none.
     */
    public String getBondedAudioDeviceNames() {
        Set<BluetoothDevice> bondedDevices = getBondedAudioDevices();
        if (bondedDevices.isEmpty()) return "";

        String names = "";
        int index = 0;
        for (BluetoothDevice device : bondedDevices) {
            if (index != 0)
                names += "|";
            names += device.getName();
            index++;
        }
        return names;
    }

    /**
     * The phone count from the last scan, or 0 once more than 60 s have passed since it finished.
     */
    public int getPhoneCount() {
        long tooLong = 60 * 1000;
        if (System.currentTimeMillis() - lastDiscoveryTime > tooLong)
            return 0;

        return phoneCount;
    }

    public boolean hasBondedAudioDevices() {
        Set<BluetoothDevice> bondedDevices = getBondedAudioDevices();
        return (bondedDevices.size() > 0);
    }

    /**
     * Expires after 90 s, longer than the other discovery getters.
     */
    @Deprecated
    public boolean isFrequentAudioFound() {
        long tooLong = 90 * 1000;
        if (System.currentTimeMillis() - lastDiscoveryTime > tooLong)
            return false;

        return frequentAudioFound;
    }

    /**
     * False when there is no adapter or when reading the state throws.
     */
    public boolean isBluetoothEnabled() {
        try {
            if (bluetoothAdapter != null) {
                return (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON);
            }
        }catch (SecurityException e){
            e.printStackTrace();
        }catch (Throwable t){
            t.printStackTrace();
        }
        return false;
    }

    public boolean isAudioConnected() {
        return audioConnected;
    }

    /**
     * For a disconnect at t, this is true at t+20 s and false at t+40 s, and always false while an
     * audio device is connected.
     */
    public boolean isAudioRecentlyDisconnected() {
        if (audioConnected) return false;
        long shortTime = 30 * 1000;
        return (System.currentTimeMillis() - lastAudioDisconnectTime < shortTime);
    }

    public boolean isDiscovering() {
        return discovering;
    }

    /**
     * The result of the last scan, valid for 30 s after it finished.
     */
    public boolean isPreviousDeviceFound() {
        long shortTime = 30 * 1000;
        if (System.currentTimeMillis() - lastDiscoveryTime > shortTime)
            return false;
        return previousDeviceFound;
    }

    /**
     * The same receiver is registered under several filters, and one unregisterReceiver call
     * removes all of them. The headset proxy is requested only if a headset is connected at
     * registration, and its result arrives later in profileListener.
     */
    @SuppressLint("NewApi")
    public void registerReceivers() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(receiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        context.registerReceiver(receiver, filter);

        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, wifiFilter);

        filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(receiver, filter);
        filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        context.registerReceiver(receiver, filter);
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        if (bluetoothAdapter != null) {
            int state = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
            }
        }

    }

    /**
     * discovering is set only if the call does not throw; the discovery-finished broadcast clears
     * it.
     */
    public void startDiscovery(){
        try {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.startDiscovery();
                discovering=true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void stopDiscovery(){
        // Cancel only runs when this class started discovery. The flag is also cleared when
        // discovery finishes on its own.
        if (bluetoothAdapter != null && discovering){
            bluetoothAdapter.cancelDiscovery();
            discovering=false;
        }

    }

    /**
     * Must follow registerReceivers, because Android throws IllegalArgumentException for a
     * receiver that is not registered, and that exception is not caught here.
     */
    @SuppressLint("NewApi")
    public void unregisterReceivers() {
        context.unregisterReceiver(receiver);
    }

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth; the discovery and state
     * methods check for this before they use the adapter.
     */
    NetworkStatusMonitor(Context context) {
        this.context = context;
        try {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Can set audioConnected to true if a connected headset-profile device is an audio device, but
     * never sets it to false; the proxy is closed right after it is read.
     */
    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            for (BluetoothDevice device : proxy.getConnectedDevices()) {
                if (isAudioDevice(device))
                    audioConnected = true;
            }
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }

        public void onServiceDisconnected(int profile) {
        }
    };


}
