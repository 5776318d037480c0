/*
 * Holds one country calling-code entry and builds the list of entries from a server JSON reply.
 * parseString reads data.list into beans, derives pinyin and the initial from zh, and sorts by the
 * first pinyin character. parseStringVersion reads data.version from the same reply.
 * getPhoneNumberBean creates hand-made entries marked with the star initial, and beans can be
 * passed through a Parcel.
 */
package com.bralefen.phonenumber.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.bralefen.contacts.helper.ContactUtil;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneNumberBean implements Parcelable, Comparable<PhoneNumberBean> {
    public String en;
    public String zh;
    public String shorts;
    public String codes;
    public String pinyin;
    public String initial;
    public boolean isShowPY = false;

    /**
     * Leaves pinyin null and isShowPY false; the star initial is the value PhoneNumberAdapter
     * checks to show its own header text.
     */
    public static PhoneNumberBean getPhoneNumberBean(String en, String zh, String shorts, String codes) {
        PhoneNumberBean bean = new PhoneNumberBean();
        bean.en = en;
        bean.zh = zh;
        bean.shorts = shorts;
        bean.codes = codes;
        bean.initial = "☆";
        return bean;
    }
    public SpannableStringBuilder spannableStringBuilder;

    /**
     * Expects data.list to be an array of objects with en, zh, short and code, and a missing field
     * becomes "" through optString. An empty input returns an empty list. Any exception stops
     * parsing and returns the beans read so far, unsorted if it happens before the sort.
     */
    public static ArrayList<PhoneNumberBean> parseString(String jsonStr) {
        ArrayList<PhoneNumberBean> lists = new ArrayList<>();
        if (TextUtils.isEmpty(jsonStr)) {
            return lists;
        }
        try {
            JSONObject jo1 = new JSONObject(jsonStr);
            // getString also accepts data as a nested object, because Android's org.json turns
            // that value back into JSON text, which is then parsed again.
            String data = jo1.getString("data");
            JSONObject data2 = new JSONObject(data);
            LivingLog.logDebug("PhoneNumberListsView", "手机号归属地分类==data===" + data2);
            JSONArray array = data2.getJSONArray("list");
            LivingLog.logDebug("PhoneNumberListsView", "手机号归属地分类==list===" + array);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    PhoneNumberBean bean = new PhoneNumberBean();
                    // A list element that is not an object throws ClassCastException here, and the
                    // catch below turns that into an early return.
                    JSONObject json = (JSONObject) array.get(i);
                    if (json != null) {
                        bean.en = json.optString("en");
                        bean.zh = json.optString("zh");
                        bean.shorts = json.optString("short");
                        bean.codes = json.optString("code");
                        // Pinyin and initial come from zh and are only computed when zh is
                        // present; otherwise both are "", and compareTo would then throw on
                        // substring(0, 1).
                        if (!TextUtils.isEmpty(bean.zh)) {
                            bean.pinyin = ContactUtil.getSortKey(bean.zh);
                            bean.initial = ContactUtil.getSortLetter(bean.zh);
                        } else {
                            bean.pinyin = "";
                            bean.initial = "";
                        }
                        LivingLog.logDebug("pinyi", bean.pinyin);
                        lists.add(bean);
                    }
                }
                // Ordering uses only the first pinyin character, and Collections.sort is stable,
                // so beans sharing a first letter keep their JSON order.
                Collections.sort(lists);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * Returns -1 for an empty input. Returns 0 when version is missing or the JSON fails to parse.
     * Otherwise returns data.version.
     */
    public static int parseStringVersion(String jsonStr) {
        int version = 0;
        if (TextUtils.isEmpty(jsonStr)) {
            return -1;
        }
        try {
            JSONObject jo1 = new JSONObject(jsonStr);
            String data = jo1.getString("data");
            JSONObject data2 = new JSONObject(data);
            version = data2.optInt("version");
            LivingLog.logDebug("PhoneNumberListsView", "手机号归属地分类=====version==" + version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.en);
        dest.writeString(this.zh);
        dest.writeString(this.shorts);
        dest.writeString(this.codes);
        dest.writeString(this.pinyin);
        dest.writeByte(this.isShowPY ? (byte) 1 : (byte) 0);
    }

    @Override
    public int compareTo(PhoneNumberBean another) {
        // Compares only the first character, so pinyin "abc" and "axy" compare as equal, giving 0.
        return this.pinyin.substring(0, 1).compareTo(another.pinyin.substring(0, 1));
    }

    public PhoneNumberBean() {
    }

    protected PhoneNumberBean(Parcel in) {
        this.en = in.readString();
        this.zh = in.readString();
        this.shorts = in.readString();
        this.codes = in.readString();
        this.pinyin = in.readString();
        this.isShowPY = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PhoneNumberBean> CREATOR = new Parcelable.Creator<PhoneNumberBean>() {
        @Override
        public PhoneNumberBean createFromParcel(Parcel source) {
            return new PhoneNumberBean(source);
        }

        @Override
        public PhoneNumberBean[] newArray(int size) {
            return new PhoneNumberBean[size];
        }
    };
}
