/*
 * Club badge data (club name, level icon and its color) parsed from JSON strings and passed
 * through Parcels. Two parsers cover two JSON shapes: a flat chat payload, and a response whose
 * values sit under sync.knight. Both always return a new object and never throw for bad input, so
 * callers check the result with isNtightValid rather than catching errors.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class KnightBean implements Parcelable {

    public String levelIcon;
    public String levelIconColor;
    public String clubName;

    public KnightBean() {
    }

    /**
     * Valid only when the bean is non-null and both clubName and levelIcon are non-empty;
     * levelIconColor is not checked. For example, {"clubName":"A","levelIconColor":"x"} through
     * parseFromChatJson gives levelIcon "" and fails.
     */
    public static boolean isNtightValid(KnightBean knightBean) {
        return knightBean != null && !TextUtils.isEmpty(knightBean.clubName) && !TextUtils.isEmpty(knightBean.levelIcon);
    }

    /**
     * Reads the three keys from the top level. Missing keys become empty strings via optString,
     * while unparseable input leaves all three null once the error is logged.
     */
    public static KnightBean parseFromChatJson(String json) {
        KnightBean knightBean = new KnightBean();
        try {
            try {
                JSONObject jsonObject = new JSONObject(json);
                knightBean.clubName = jsonObject.optString("clubName");
                knightBean.levelIcon = jsonObject.optString("levelIcon");
                knightBean.levelIconColor = jsonObject.optString("levelIconColor");
            } catch (Exception e) {
                Log.e("KnightBean", e.getLocalizedMessage());
            }
        } catch (Throwable e) {
            // logging fails when the exception has no message
        }
        return knightBean;
    }

    /**
     * Descends into sync and then knight. If either is absent, the fields stay null, which
     * isNtightValid treats as invalid, the same outcome as a parse error.
     */
    public static KnightBean parseFromResponse(String json) {
        KnightBean knightBean = new KnightBean();
        try {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject syncObject = jsonObject.optJSONObject("sync");
                if (syncObject != null) {
                    JSONObject knightObject = syncObject.optJSONObject("knight");
                    if (knightObject != null) {
                        knightBean.clubName = knightObject.optString("clubName");
                        knightBean.levelIcon = knightObject.optString("levelIcon");
                        knightBean.levelIconColor = knightObject.optString("levelIconColor");

                    }
                }
            } catch (Exception e) {
                Log.e("KnightBean", e.getLocalizedMessage());
            }
        } catch (Throwable e) {
            // logging fails when the exception has no message
        }
        return knightBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is clubName, levelIcon, levelIconColor, not declaration order, and the
        // parcel constructor reads in this order.
        dest.writeString(this.clubName);
        dest.writeString(this.levelIcon);
        dest.writeString(this.levelIconColor);
    }

    protected KnightBean(Parcel in) {
        this.clubName = in.readString();
        this.levelIcon = in.readString();
        this.levelIconColor = in.readString();
    }

    public static final Creator<KnightBean> CREATOR = new Creator<KnightBean>() {
        @Override
        public KnightBean createFromParcel(Parcel source) {
            return new KnightBean(source);
        }

        @Override
        public KnightBean[] newArray(int size) {
            return new KnightBean[size];
        }
    };
}
