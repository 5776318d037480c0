/*
 * Models one singer entry and parses a JSON response into a flat list of them, with recommended
 * singers first and then the regular list. Recommended entries get the sort key "热" and regular
 * ones take their initial, and compareTo orders beans by that key. Each bean can be written to a
 * Parcel and rebuilt by reading its fields back in the same order.
 */
package com.bralefen.music.chooseasong.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.utils.LivingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌手列表
 */
public class SingerBean implements Parcelable, Comparable<SingerBean> {
    /**
     * 歌手名字的首字母（大写英文字母或”热“）
     */
    public String firstchar;
    /**
     * 歌手名字首字母，配合firstchar的大小写属性来排序和显示
     */
    public String pinyin;
    /**
     * 歌手编号
     */
    public String singerid;
    /**
     * 歌手名字
     */
    public String name;
    /**
     * 歌手名字首字母（大写英文字母, 非汉字为"#",获取第一项右边的首字母（）没有首字母就不获取）
     */
    public String initial;
    /**
     * 歌手头像
     */
    public String icon;
    /**
     * 歌手的歌数量
     */
    public int songs;
    /**
     * 歌手辉煌战绩
     */
    public String choices;

    /**
     * 是否显示拼音
     */
    public boolean isShowPY = false;


    /**
     * Returns an empty list for null or empty input. Otherwise it builds beans from the
     * "recommends" array and then the "singers" array, both read from the top-level object, but
     * only after a "data" object has been found. Any parse failure is caught and the beans
     * collected so far are returned, so callers get a partial list rather than an exception.
     */
    public static ArrayList<SingerBean> parseString(String data) {
        ArrayList<SingerBean> bean = new ArrayList<SingerBean>();
        if (TextUtils.isEmpty(data)) {
            LivingLog.logDebug("歌手列表", "歌手列表------数据是null，无法解析");
            return bean;
        }
        LivingLog.logDebug("歌手列表", "歌手列表------数据=====" + data);
        try {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // getJSONObject throws when "data" is absent, which skips both arrays and yields
                // the empty list.
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                if (jsonObjectData != null) {
                    // If "recommends" is missing the call throws, so the "singers" array is never
                    // read either.
                    JSONArray recommends = jsonObject.getJSONArray("recommends");
                    if (recommends != null) {
                        for (int i = 0; i < recommends.length(); i++) {
                            SingerBean singerBean = new SingerBean();
                            // A non-object element makes this cast throw, which ends parsing and
                            // keeps only the singers added before it.
                            JSONObject singerJsonObject = (JSONObject) (recommends.get(i));
                            if (singerJsonObject != null) {
                                singerBean.singerid = singerJsonObject.optString("singerid");
                                singerBean.name = singerJsonObject.optString("name");
                                singerBean.initial = singerJsonObject.optString("initial");
                                singerBean.icon = singerJsonObject.optString("icon");
                                singerBean.songs = singerJsonObject.optInt("songs");
                                singerBean.choices = singerJsonObject.optString("choices");
                                // Every recommended singer gets the same fixed key, so they group
                                // together when sorted by compareTo.
                                singerBean.pinyin = "热";
                                bean.add(singerBean);
                            }
                        }
                    }

                    JSONArray singers = jsonObject.getJSONArray("singers");
                    if (singers != null) {
                        for (int i = 0; i < singers.length(); i++) {
                            SingerBean singerBean = new SingerBean();
                            JSONObject singerJsonObject = (JSONObject) (singers.get(i));
                            if (singerJsonObject != null) {
                                singerBean.singerid = singerJsonObject.optString("singerid");
                                singerBean.name = singerJsonObject.optString("name");
                                singerBean.initial = singerJsonObject.optString("initial");
                                singerBean.icon = singerJsonObject.optString("icon");
                                singerBean.songs = singerJsonObject.optInt("songs");
                                singerBean.choices = singerJsonObject.optString("choices");
                                // Regular singers sort by their initial; for example, a singer
                                // with initial "B" comes after one with "A", and a missing initial
                                // becomes "" and sorts first.
                                singerBean.pinyin = singerJsonObject.optString("initial");
                                bean.add(singerBean);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return bean;
    }


    public SingerBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly. firstchar is not written, so it
        // comes back null after a round trip.
        dest.writeString(this.singerid);
        dest.writeString(this.name);
        dest.writeString(this.initial);
        dest.writeString(this.icon);
        dest.writeInt(this.songs);
        dest.writeString(this.choices);
        dest.writeString(this.pinyin);
        // The boolean is stored as one byte: 1 for true, 0 for false.
        dest.writeByte(this.isShowPY ? (byte) 1 : (byte) 0);
    }

    @Override
    public int compareTo(SingerBean another) {
        // Uses plain String ordering of pinyin, so both beans need a non-null pinyin. Uppercase
        // letters sort before "热" because its char value is higher than 'Z'.
        return this.pinyin.compareTo(another.pinyin);
    }

    protected SingerBean(Parcel in) {
        this.singerid = in.readString();
        this.name = in.readString();
        this.initial = in.readString();
        this.icon = in.readString();
        this.songs = in.readInt();
        this.choices = in.readString();
        this.pinyin = in.readString();
        // Any nonzero byte reads back as true.
        this.isShowPY = in.readByte() != 0;
    }

    public static final Creator<SingerBean> CREATOR = new Creator<SingerBean>() {
        @Override
        public SingerBean createFromParcel(Parcel source) {
            return new SingerBean(source);
        }

        @Override
        public SingerBean[] newArray(int size) {
            return new SingerBean[size];
        }
    };
}
