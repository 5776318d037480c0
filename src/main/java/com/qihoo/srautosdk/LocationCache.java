/*
 * Holds the shared data model for frequent locations. Static state is shared across the process:
 * the known-location list, a recording flag and the current location type. FrequentLocation is
 * either built from server JSON by fromJson or reset to an empty state, and toJson turns it into a
 * flat JSON object.
 */
package com.qihoo.srautosdk;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.cell.AccessPoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class LocationCache {

    // 查找最频繁出现的位置
    protected static List<FrequentLocation> locations = new ArrayList<>();

    public static String tag = "LocRec";

    public static boolean recording = false;

    /**
     * Unknow is the fallback for any location that is not classified.
     */
    public enum LocationType {Home, Office, Outdoor, School, Unknow}

    protected static LocationType currentType = LocationType.Unknow;

    /**
     * fromJson fills the coordinates, name, address, update time, category, type and confidence;
     * toJson writes the coordinates, name, times, count, type, confidence and access point keys.
     */
    public static class FrequentLocation {
        // 表达地点的坐标,可能是停留在室内的中心,
        public double latitude, longitude;

        public String name;
        public LocationType type;

        public long updateTime;

        public float confidence;

        public String poiCategory;

        public LocAddress address;

        /**
         * dayFormat parses compact day strings without dashes; timeFormat parses strings that
         * contain dashes, down to milliseconds.
         */
        static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        static final SimpleDateFormat timeFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss:SSS");

        // 第一次发现该地点的时间
        long startTime;

        long count;

        List<AccessPoint> wifiList;
        List<AccessPoint> bluetoothList;

        FrequentLocation() {
            reset();
        }

        /**
         * "center" must be "lat,lng". A missing comma or a non-numeric part throws out of this
         * method uncaught. For example, "39.9,116.4" gives latitude 39.9 and longitude 116.4.
         */
        static FrequentLocation fromJson(int type, JSONObject json, int index) {
            FrequentLocation location = new FrequentLocation();
            String center[] = json.optString("center").split(",");

            location.latitude = Double.parseDouble(center[0]);
            location.longitude = Double.parseDouble(center[1]);
            if (json.has("name")) {
                location.name = json.optString("name");
            }
            if (json.has("city")) {
                location.address = LocAddress.parseAddress(json);
                if (location.address != null && json.has("aoi_addr")) {
                    location.address.setAoiAddress(json.optString("aoi_addr"));
                }
            }
            String timeStr = json.optString("last_date");
            try {
                Date date;
                // The parser is chosen by whether a dash is present; an unparsable string leaves
                // updateTime at the 0 set by reset.
                if (timeStr.contains("-")) {
                    date = timeFormat.parse(timeStr);
                } else {
                    date = dayFormat.parse(timeStr);
                }
                location.updateTime = date.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }
            location.poiCategory = json.optString("poi_cate");
            location.type = LocationType.Unknow;
            // Only HOME, COMPANY and SCHOOL map to types; any other category stays Unknow.
            if ("HOME".equals(location.poiCategory)) {
                location.type = LocationType.Home;
            } else if ("COMPANY".equals(location.poiCategory)) {
                location.type = LocationType.Office;
            } else if ("SCHOOL".equals(location.poiCategory)) {
                location.type = LocationType.School;
            }

            // A missing score gives NaN, and toJson then leaves out "conf".
            location.confidence = (float) json.optDouble("score");

            return location;
        }

        /**
         * Gives fresh empty access point lists and zeroed fields; startTime comes from nowMillis,
         * not from the wall clock.
         */
        void reset() {
            wifiList = new ArrayList<>();
            bluetoothList = new ArrayList<>();
            latitude = 0.;
            longitude = 0.;
            name = "";

            confidence = 0;
            type = LocationType.Unknow;
            count = 0;
            updateTime = 0;
            startTime = nowMillis();
        }

        JSONObject toJson() {
            JSONObject p = new JSONObject();
            try {
                p.put("lat", latitude);
                p.put("lng", longitude);
                p.put("name", name);
                p.put("startTime", startTime);
                p.put("updateTime", updateTime);
                p.put("count", count);
                // Type is stored by ordinal, so reordering LocationType changes how stored values
                // read back.
                p.put("type", type.ordinal());
                if (!Float.isNaN(confidence)) {
                    p.put("conf", confidence);
                }
                JSONArray a = new JSONArray();
                for (AccessPoint i : wifiList) {
                    // Only each access point's key is written, not its other fields.
                    a.put(i.getKey());
                }
                p.put("wifi", a);
                a = new JSONArray();
                for (AccessPoint i : bluetoothList) {
                    a.put(i.getKey());
                }
                p.put("bluetooth", a);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return p;
        }

        @Override
        public String toString() {
            return toJson().toString();
        }
    }

    /**
     * Derived from System.nanoTime, which has an arbitrary origin. Results are only comparable
     * with each other within the same process; they are not dates.
     */
    static long nowMillis() {
        return System.nanoTime() / 1000000;
    }
}
