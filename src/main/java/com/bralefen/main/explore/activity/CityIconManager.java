/*
 * Keeps the list of city and province choices, each a CityIconBean holding a title, a name, an
 * icon and a hot flag. A built-in list is parsed from embedded JSON when the class loads and
 * serves while no list has been set; setCities on the shared instance replaces it. Lookups match a
 * located place name against entry titles by substring. Foreign places fall back to an entry
 * titled 海外, and Hong Kong, Macau or Taiwan places to one titled 港澳台, when the list has such an
 * entry. Two small holder classes carry a chosen city, one of them with a permission result.
 */
package com.bralefen.main.explore.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;
import com.bralefen.location.Location;
import com.bralefen.utils.LivingLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityIconManager {

    /**
     * Fallback list; the static block below replaces it with the parsed list.
     */
    private static List<CityIconBean> defaultCities = new ArrayList<>();

    static {
        // Each object's keys match CityIconBean's public field names, so the parser fills them
        // directly. The list holds 26 entries, 8 of them marked hot, with the catch-all 其他 last
        // and no 海外 or 港澳台 entry.
        String defaultJson = "[\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/cdfbd7f8da62a1df21c71a6af068e0dc.jpg\",\n" +
                "        \"title\": \"北京\",\n" +
                "        \"is_hot\": true,\n" +
                "        \"name\": \"local_北京市\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/1789f0319a64b991d998b838f8929aa5.jpg\",\n" +
                "        \"title\": \"上海\",\n" +
                "        \"is_hot\": true,\n" +
                "        \"name\": \"local_上海市\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/e0c07ac7dbcce2555fcdc9218b8a506b.jpg\",\n" +
                "        \"title\": \"天津\",\n" +
                "        \"is_hot\": true,\n" +
                "        \"name\": \"local_天津市\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/3c55ede1d53e447befa36c5150d55a39.jpg\",\n" +
                "        \"title\": \"重庆\",\n" +
                "        \"is_hot\": true,\n" +
                "        \"name\": \"local_重庆市\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/8069a36808fe6da3355334ed0bef5106.jpg\",\n" +
                "        \"title\": \"河北\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_河北省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://static.app.example/app/IMG-guizhou\",\n" +
                "        \"title\": \"贵州\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_贵州省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/b297f80cc3fff4fbab2f530b0e77b17b.jpg\",\n" +
                "        \"title\": \"山西\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_山西省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/038005eb1b3fbaf10632d929df99871d.jpg\",\n" +
                "        \"title\": \"辽宁\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_辽宁省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/f493c59dafa06c1c2ed7c51cd5141d23.jpg\",\n" +
                "        \"title\": \"吉林\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_吉林省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/cbb18b28c039d56e248f734ec08368c4.jpg\",\n" +
                "        \"title\": \"黑龙江\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_黑龙江省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/807308217650861b88429752e4144ea9.jpg\",\n" +
                "        \"title\": \"江苏\",\n" +
                "        \"is_hot\": true,\n" +
                "        \"name\": \"local_江苏省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/19f6a6c1406adaa3aa977971876468f5.jpg\",\n" +
                "        \"title\": \"浙江\",\n" +
                "        \"is_hot\": true,\n" +
                "        \"name\": \"local_浙江省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/0233746ef72753c015e513d9a2558427.jpg\",\n" +
                "        \"title\": \"福建\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_福建省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/3dea8bb9ac144d7b823f8b6e9c88504b.jpg\",\n" +
                "        \"title\": \"江西\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_江西省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/1cc2cea16591bc20dc10c8fcc405035d.jpg\",\n" +
                "        \"title\": \"山东\",\n" +
                "        \"is_hot\": true,\n" +
                "        \"name\": \"local_山东省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/c0db3977ebd8e5c3511cf161209359e5.jpg\",\n" +
                "        \"title\": \"河南\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_河南省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/83107da1ff963b4e239e8d539a24b19a.jpg\",\n" +
                "        \"title\": \"湖北\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_湖北省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/d81cc1760b56564b78af5b9ebd12ba5f.jpg\",\n" +
                "        \"title\": \"湖南\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_湖南省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/b6d32bdb4cd4f464d4902c86418c8020.jpg\",\n" +
                "        \"title\": \"广东\",\n" +
                "        \"is_hot\": true,\n" +
                "        \"name\": \"local_广东省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/25da7275c2b51a573dbc88ff10c61895.jpg\",\n" +
                "        \"title\": \"四川\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_四川省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/c938bb7c5614927309096f46e2bfb57c.jpg\",\n" +
                "        \"title\": \"云南\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_云南省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/9206905edf241c0fe698572360308243.jpg\",\n" +
                "        \"title\": \"陕西\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_陕西省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/0a6323a8e1613d9ac17837edd24f8f37.jpg\",\n" +
                "        \"title\": \"安徽\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_安徽省\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/fda47c078853448afc488f7795effe70.jpg\",\n" +
                "        \"title\": \"广西\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_广西壮族自治区\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/80616048b1ccd72cfa674d775a389f81.jpg\",\n" +
                "        \"title\": \"新疆\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_新疆维吾尔自治区\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"icon\": \"http://image.app.example/25870cee1b0c0491b8cc398cd4c5c5c2.jpg\",\n" +
                "        \"title\": \"其他\",\n" +
                "        \"is_hot\": false,\n" +
                "        \"name\": \"local_其他\"\n" +
                "    }\n" +
                "]";
        // The anonymous TypeToken subclass keeps the generic List<CityIconBean> type, so Gson
        // builds CityIconBean items rather than plain maps.
        Type type = new TypeToken<List<CityIconBean>>() {
        }.getType();
        defaultCities = (List<CityIconBean>) JSONUtils.fromJson(defaultJson, type);
    }
    /**
     * Plain carrier for one chosen city, with no logic.
     */
    public static class ChangeCityIconBean {
        public CityIconBean cityIconBean = null;

        public ChangeCityIconBean(CityIconBean cityIconBean) {
            this.cityIconBean = cityIconBean;
        }
    }

    /**
     * Carries a city together with whether a location permission request was granted.
     */
    public static class RequestLocationPermissionChange {
        public CityIconBean cityIconBean = null;
        public boolean granted = false;

        public RequestLocationPermissionChange(CityIconBean cityIconBean, boolean granted) {
            this.cityIconBean = cityIconBean;
            this.granted = granted;
        }
    }

    /**
     * 示例json:
     * [{
     * "icon": "...",
     * "title": "上海",
     * "is_hot": true,
     * "name": "local_上海"
     * }
     * ]
     */
    public static class CityIconBean implements Parcelable {

        private static final String ALL_TITLE = "更多";
        private static final String ALL_ICON = "location_all";
        private static final String ALL_NAME = "location_all";
        /**
         * Shared entry for the 更多 (more) choice; its name and icon are the same plain key rather
         * than an image address, and is_hot is false.
         */
        public static final CityIconBean ALL_CITY = new CityIconBean(ALL_TITLE, ALL_NAME, ALL_ICON);

        public String icon;
        public String title;
        public boolean is_hot;
        public String name;

        public CityIconBean() {
        }

        public CityIconBean(String title, String name, String icon) {
            this(title, name, icon, false);
        }

        public CityIconBean(String title, String name, String icon, boolean isHot) {
            this.title = title;
            this.name = name;
            this.icon = icon;
            this.is_hot = isHot;
        }

        public static final String SELECT_CITY_PREFERENCE_KEY = "select_city_preference_key";

        /**
         * Equality covers title, name and icon but not is_hot, so a hot and a non-hot copy of one
         * entry compare equal. hashCode uses the same three fields to stay consistent with it.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CityIconBean that = (CityIconBean) o;

            if (title != null ? !title.equals(that.title) : that.title != null)
                return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            return !(icon != null ? !icon.equals(that.icon) : that.icon != null);

        }

        @Override
        public int hashCode() {
            int result = title != null ? title.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (icon != null ? icon.hashCode() : 0);
            return result;
        }

        /**
         * Builds a HashMap with the same four keys as the JSON, returned typed as Object.
         */
        public Object toMap() {
            Map<String,Object> map=new HashMap<>();
            map.put("title",title);
            map.put("name",name);
            map.put("icon",icon);
            map.put("is_hot",is_hot);
            return map;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here must match the Parcel constructor below: three strings, then is_hot
            // as one byte.
            dest.writeString(this.title);
            dest.writeString(this.name);
            dest.writeString(this.icon);
            dest.writeByte(this.is_hot ? (byte) 1 : (byte) 0);
        }

        @Override
        public String toString() {
            return "CityIconBean{" +
                    "title='" + title + '\'' +
                    ", name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", is_hot=" + is_hot +
                    '}';
        }

        protected CityIconBean(Parcel in) {
            this.title = in.readString();
            this.name = in.readString();
            this.icon = in.readString();
            // Any non-zero byte reads back as hot.
            this.is_hot = in.readByte() != 0;
        }

        public static final Creator<CityIconBean> CREATOR = new Creator<CityIconBean>() {
            @Override
            public CityIconBean createFromParcel(Parcel source) {
                return new CityIconBean(source);
            }

            @Override
            public CityIconBean[] newArray(int size) {
                return new CityIconBean[size];
            }
        };
    }

    /**
     * Cities given through setCities. While this list is empty, getCities serves the defaults, but
     * findGpsCity and containsCity read this field directly and find nothing.
     */
    private List<CityIconBean> cities = new ArrayList<>();

    /**
     * Returns the first entry titled exactly 海外, or null when the list is null or has none, as
     * with the defaults.
     */
    public static CityIconBean findOverseasCity(List<CityIconBean> cityList) {
        if (cityList == null) {
            return null;
        }
        for (CityIconBean city : cityList) {
            if ("海外".equals(city.title)) {
                return city;
            }
        }
        return null;
    }

    /**
     * Builds a new placeholder titled 城市 with an empty icon on each call; it equals no default
     * entry.
     */
    public static CityIconBean createUnknownCity() {
        return new CityIconBean("城市", "local_nowhere", "");
    }

    public static CityIconBean findHkMacauTaiwanCity(List<CityIconBean> cityList) {
        if (cityList == null) {
            return null;
        }
        for (CityIconBean city : cityList) {
            if ("港澳台".equals(city.title)) {
                return city;
            }
        }
        return null;
    }

    /**
     * A new copy that equals the last default entry, since its title, name and icon are the same.
     */
    public static CityIconBean createOtherCity() {
        return new CityIconBean("其他", "local_其他", "http://image.app.example/25870cee1b0c0491b8cc398cd4c5c5c2.jpg");
    }

    /**
     * Single shared instance created at class load; getInstance only returns it.
     */
    public static CityIconManager instance = new CityIconManager();

    public static CityIconManager getInstance() {
        return instance;
    }


    /**
     * First scans titles by substring, e.g. "广东省深圳市" picks 广东. Only when no title matches does it
     * try the foreign list and then Hong Kong, Macau and Taiwan, returning the 海外 or 港澳台 entry, or
     * null when the list lacks it.
     */
    public CityIconBean findGpsCity(String gpsCity) {
        CityIconBean cityIconBean = null;
        for (CityIconBean city : cities) {
            if (city != null && gpsCity.contains(city.title)) {
                cityIconBean = city;
                break;
            }
        }

        if (cityIconBean == null) {
            // Computed up front but only used when the foreign test fails, so a text naming both
            // kinds of place resolves as foreign.
            boolean hkMacauTaiWan = isHkMacauTaiwanLocation(gpsCity);
            if (isForeignLocation(gpsCity)) {
                cityIconBean = findOverseasCity(cities);
            } else if (hkMacauTaiWan) {
                cityIconBean = findHkMacauTaiwanCity(cities);
            }
        }
        LivingLog.logDebug("request_location", "CityIconManager findGpsCity gpsCity " + gpsCity + " selectedCity " + cityIconBean);
        return cityIconBean;
    }

    /**
     * The city shown when none is chosen: the one the last located place lies in, else "其他"
     * (other). Never null.
     */
    public static CityIconBean getDefaultCity() {
        // Province and city are joined into one string so a title can match either part, e.g. 广东省
        // with 深圳市 matches 广东.
        CityIconBean city = getInstance().getCityIconBean(Location.getProvince() + Location.getCity());
        return city != null ? city : createOtherCity();
    }

    /**
     * The first city of the list (the defaults while none is set) whose title the located place
     * name contains, e.g. "广东省深圳市" gives 广东; null when none does.
     */
    public CityIconBean getCityIconBean(String locatedCity) {
        if (locatedCity == null || locatedCity.isEmpty()) {
            return null;
        }
        // Unlike findGpsCity, this reads through getCities, so it also works before setCities, and
        // it skips entries with a null or empty title; list order decides when two titles both
        // match.
        for (CityIconBean city : getCities()) {
            if (city != null && city.title != null && !city.title.isEmpty() && locatedCity.contains(city.title)) {
                return city;
            }
        }
        return null;
    }

    /** Whether the city (a stored choice) is still one of the cities offered (the defaults while none is set). */
    public boolean isValidCity(CityIconBean cityIconBean) {
        if (cityIconBean == null || cityIconBean.title == null) {
            return false;
        }
        // Compares titles only, so a stored bean whose name or icon differs from the current entry
        // still counts as valid.
        for (CityIconBean city : getCities()) {
            if (city != null && cityIconBean.title.equals(city.title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands back the stored list itself rather than a copy, so changes to it alter this manager's
     * data or the shared defaults.
     */
    public List<CityIconBean> getCities() {
        if (cities.isEmpty()) {
            return defaultCities;
        }
        return cities;
    }

    public boolean containsCity(CityIconBean cityIconBean) {
        if (cityIconBean != null && cityIconBean.title != null) {
            // Checks only the list given through setCities, by title; before any setCities that
            // list is empty and the answer is false.
            for (CityIconBean city : cities) {
                if (cityIconBean.title.equals(city.title)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setCities(List<CityIconBean> cities) {
        if (cities != null && !cities.isEmpty()) {
            // Keeps the caller's list itself; null or empty input stores the shared default list
            // instead, so the defaults then also answer findGpsCity and containsCity.
            this.cities = cities;
        } else {
            this.cities = defaultCities;
        }
    }

    /**
     * Substring keys for isForeignLocation: 14 country names.
     */
    public static String[] foreignCountries = new String[]{
            "美国",
            "加拿大",
            "澳大利亚",
            "日本",
            "韩国",
            "英国",
            "法国",
            "德国",
            "意大利",
            "西班牙",
            "新西兰",
            "马来西亚",
            "泰国",
            "越南"
    };

    public static boolean isForeignLocation(String location) {
        if (location == null) {
            return false;
        }
        // Any substring hit counts, e.g. "日本东京" matches 日本 and returns true.
        for (String county : foreignCountries) {
            if (location.contains(county)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHkMacauTaiwanLocation(String location) {
        // True when 香港, 台湾 or 澳门 appears anywhere in the text.
        return (location.contains("香港") || location.contains("台湾") || location.contains("澳门"));
    }
}
