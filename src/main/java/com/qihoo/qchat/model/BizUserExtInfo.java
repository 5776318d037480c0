/*
 * Holds a user's raw extension JSON and exposes fields parsed from it. Role and active mark are
 * parsed at once whenever the JSON is set or read from a parcel, falling back to 0 and an empty
 * string for empty or invalid JSON. The noble id is parsed lazily on the first getNobleId call,
 * from the "id" of the "noble" object, and stays null if there is no such object.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class BizUserExtInfo implements Parcelable {
    private String mOriginJsonStr = null;
    /**
     * null means not yet parsed, so getNobleId parses again on every call while it stays null.
     */
    private String mNobleId = null;
    private int mRole = 0;
    private String mActiveMarkStr = "";

    public BizUserExtInfo() {

    }

    public void setOriginJsonStr(String jsonStr) {
        mOriginJsonStr = jsonStr;
        parseActiveMark(jsonStr);
    }

    public String toJson() {
        return mOriginJsonStr;
    }

    public String getNobleId() {
        if (null == mNobleId) {
            parseJson();
        }

        return mNobleId;
    }

    /**
     * Overrides the parsed value, and a later setOriginJsonStr does not clear it.
     */
    public void setNobleId(String nobleId) {
        mNobleId = nobleId;
    }

    private void parseActiveMark(String originStr) {
        if (TextUtils.isEmpty(originStr)) {
            mActiveMarkStr = "";
            mRole = 0;
            return;
        }

        JSONObject rootObject = null;
        try {
            rootObject = new JSONObject(originStr);
        } catch (Exception e) {

        }

        if (null == rootObject) {
            mActiveMarkStr = "";
            mRole = 0;
            return;
        }

        // A missing role gives 0; {"role":2} gives 2.
        mRole = rootObject.optInt("role", 0);
        // optString returns an empty string for a missing key, which the check below turns into
        // the empty default.
        String strActiveMark = rootObject.optString("active_mark");
        if (TextUtils.isEmpty(strActiveMark)) {
            mActiveMarkStr = "";
            return;
        }

        mActiveMarkStr = strActiveMark;
    }

    public String getActiveMarkText() {
        return mActiveMarkStr;
    }

    public int getRole(){
        return mRole;
    }

    public void parseJson() {
        if (TextUtils.isEmpty(mOriginJsonStr)) {
            return;
        }
        try {

            JSONObject object = new JSONObject(mOriginJsonStr);
            if (null != object) {
                //noble
                JSONObject nobleObj = object.optJSONObject("noble");
                if (null != nobleObj) {
                    // A noble object without "id" yields "0"; {"noble":{}} sets mNobleId to "0".
                    mNobleId = String.valueOf(nobleObj.optInt("id", 0));
                }

            }

        } catch (Throwable e) {
            ;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the raw JSON is written; role and active mark are parsed again from it when read
        // back from a parcel.
        dest.writeString(this.mOriginJsonStr);
    }

    protected BizUserExtInfo(Parcel in) {
        this.mOriginJsonStr = in.readString();
        parseActiveMark(this.mOriginJsonStr);
    }

    public static final Parcelable.Creator<BizUserExtInfo> CREATOR = new Parcelable.Creator<BizUserExtInfo>() {
        @Override
        public BizUserExtInfo createFromParcel(Parcel source) {
            return new BizUserExtInfo(source);
        }

        @Override
        public BizUserExtInfo[] newArray(int size) {
            return new BizUserExtInfo[size];
        }
    };
}
