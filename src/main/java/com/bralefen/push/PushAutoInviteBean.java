/*
 * Parses an auto-invite push message into public fields and registers each parsed invite with
 * AutoInviteLiveData. parse stamps the local receive time and multiplies expire and
 * icon_show_interval by 1000, treating them as seconds. This makes expire_time an absolute local
 * deadline that isInTime and expireInterval compare against a caller-supplied now. Nested window
 * settings (with relay and banner inside) and feed settings are built by static fromJson methods
 * that return null when their object is absent. hasValidateViewType checks the parsed view types
 * against the three known display types, and compareTo orders invites by priority.
 */
package com.bralefen.push;

import android.text.TextUtils;

import com.bralefen.autoinvite.AutoInviteLiveData;
import com.bralefen.push.bean.BasePushMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushAutoInviteBean extends BasePushMessage implements Comparable<PushAutoInviteBean> {
    public static final String VIEW_TYPE_FEED = "feeds";
    public static final String VIEW_TYPE_ICON = "icon";
    public static final String VIEW_TYPE_WINDOW = "window";

    /**
     * The three display types that hasValidateViewType accepts.
     */
    public static final String[] VIEW_TYPE_ALL = {
            VIEW_TYPE_FEED, VIEW_TYPE_ICON, VIEW_TYPE_WINDOW
    };

    public String invite_id;
    public String author;
    public String live_id;
    public String icon;
    public String url;
    public long expire;
    public long priority;
    public long icon_show_interval;
    public long create_time;
    public long expire_time;
    /**
     * parse replaces this with a fresh list, so it is empty rather than null when the message has
     * no view_types.
     */
    public List<String> view_types = new ArrayList<>();
    public String list_name;

    public WindowSettings window_settings;
    public FeedSettings feed_settings;

    public static class WindowSettings {
        public String title;
        public String loading;
        public String sn;
        public String listName;
        public Relay relay;
        public Banner banner;
        public String callback;

        /**
         * Absent keys become empty strings through optString; relay and banner stay null when
         * their objects are missing.
         */
        public static WindowSettings fromJson(JSONObject jsonObject){
            if (jsonObject == null){
                return null;
            }
            WindowSettings settings = new WindowSettings();
            settings.title = jsonObject.optString("title");
            settings.loading = jsonObject.optString("loading");
            // Reads "list_name" into listName, separate from the top-level list_name field.
            settings.listName = jsonObject.optString("list_name");
            settings.sn = jsonObject.optString("sn");
            settings.relay = Relay.fromJson(jsonObject.optJSONObject("relay"));
            settings.banner = Banner.fromJson(jsonObject.optJSONObject("banner"));
            settings.callback = jsonObject.optString("callback","");
            return settings;
        }

        @Override
        public String toString() {
            return "WindowSettings{" +
                    "title='" + title + '\'' +
                    ", loading='" + loading + '\'' +
                    ", list_name='" + listName + '\'' +
                    ", sn='" + sn + '\'' +
                    ", relay=" + relay +
                    ", banner=" + banner +
                    ", callback='" + callback + '\'' +
                    '}';
        }
    }

    public static class Relay {
        public String usign;
        public String channel;

        /**
         * Missing usign or channel become empty strings, and a null object gives null.
         */
        public static Relay fromJson(JSONObject jsonObject){
            if (jsonObject == null){
                return null;
            }
            Relay relay = new Relay();
            relay.usign = jsonObject.optString("usign");
            relay.channel = jsonObject.optString("channel");
            return relay;
        }

        @Override
        public String toString() {
            return "Relay{" +
                    "usign='" + usign + '\'' +
                    ", channel='" + channel + '\'' +
                    '}';
        }
    }

    public static class Banner {
        public String url;

        public static Banner fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            Banner banner = new Banner();
            banner.url = jsonObject.optString("url");
            return banner;
        }

        @Override
        public String toString() {
            return "Banner{" +
                    "url='" + url + '\'' +
                    '}';
        }
    }

    public static class FeedSettings {
        public String callback;
        public String title;

        public static FeedSettings fromJson(JSONObject jsonObject){
            if (jsonObject == null){
                return null;
            }
            FeedSettings settings = new FeedSettings();
            settings.callback = jsonObject.optString("callback");
            settings.title = jsonObject.optString("title");
            return settings;
        }
    }

    /**
     * Keeps only the non-empty entries, in order: ["feeds", "", "x"] gives [feeds, x], and a
     * missing array gives an empty list.
     */
    private List<String> parseViewTypes(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        int size = array.length();
        for (int i = 0; i < size; i++) {
            String type = array.optString(i);
            if (!TextUtils.isEmpty(type)) {
                list.add(type);
            }
        }
        return list;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // This is the local receive time, not a value from the message; expire_time is counted
        // from it.
        create_time = System.currentTimeMillis();
        invite_id = jsonObject.optString("invite_id");
        author = jsonObject.optString("author");
        live_id = jsonObject.optString("live_id");
        icon = jsonObject.optString("icon");
        url = jsonObject.optString("url");
        // Seconds become milliseconds: expire 300 received at T gives expire_time T + 300000, and
        // a missing expire leaves expire_time equal to create_time.
        expire = jsonObject.optLong("expire") * 1000;
        priority = jsonObject.optInt("priority");
        icon_show_interval = jsonObject.optLong("icon_show_interval") * 1000;
        expire_time = create_time + expire;

        view_types = parseViewTypes(jsonObject.optJSONArray("view_types"));
        list_name = jsonObject.optString("list_name");

        window_settings = WindowSettings.fromJson(jsonObject.optJSONObject("window_settings"));
        feed_settings = FeedSettings.fromJson(jsonObject.optJSONObject("feed_settings"));


        // Registration comes last so that the invite is handed over with every field already
        // filled.
        AutoInviteLiveData.instance.addInvite(this);
    }

    /**
     * 是否在有效期内
     */
    public boolean isInTime(long now) {
        // Inclusive: a now equal to expire_time still counts as in time.
        return expire_time >= now;
    }

    /**
     * 有效期还剩多久
     */
    public long expireInterval(long now) {
        // Negative once the invite has expired.
        return expire_time - now;
    }

    /**
     * 是否含有可展示的view type
     */
    public boolean hasValidateViewType() {
        // Types outside the three known ones are ignored: ["banner"] gives false, while ["banner",
        // "icon"] gives true.
        if (view_types == null || view_types.isEmpty()) {
            return false;
        }
        for (String type :
                VIEW_TYPE_ALL) {
            if (view_types.contains(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "PushAutoInviteBean{" +
                "invite_id='" + invite_id + '\'' +
                ", author='" + author + '\'' +
                ", live_id='" + live_id + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", expire=" + expire +
                ", priority=" + priority +
                ", icon_show_interval=" + icon_show_interval +
                ", create_time=" + create_time +
                ", expire_time=" + expire_time +
                ", view_types=" + view_types +
                ", list_name='" + list_name + '\'' +
                ", window_settings=" + window_settings +
                ", feed_settings=" + feed_settings +
                '}';
    }

    @Override
    public int compareTo(PushAutoInviteBean another) {
        // Returning 1 ranks this invite above a null one, so a null sorts first.
        if (another == null) {
            return 1;
        }
        // Ascending by priority: 5 against 3 gives 2, so the priority-3 invite sorts first.
        return (int) (this.priority - another.priority);
    }
}
