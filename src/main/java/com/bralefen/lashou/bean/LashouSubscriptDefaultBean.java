/*
 * Base subscript bean and factory: parseSubscriptBean reads the JSON "type", picks the matching
 * subclass and lets Gson fill it from the whole JSON text. It then stamps serverTime and
 * recursively parses a nested "before" object the same way. Subclasses extend the Parcel layout by
 * calling super first and appending their own fields, so the base field order here fixes the start
 * of every subclass's parcel.
 */
package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.prinono.zego.bean.Icon_list;

import org.json.JSONObject;

public class LashouSubscriptDefaultBean implements Parcelable {

    /**
     * Type code for a plain bean with no extra payload; the subclasses use 1001 to 1004.
     */
    public static final int STATE_TYPE = 1000;

    public int type;
    public int activity_id;
    public long liveid;
    public int version;
    public int subversion;
    public int time;
    public long serverTime;
    /**
     * Earlier state parsed from the "before" JSON object, forming a chain that ends where "before"
     * is missing or cannot be parsed.
     */
    public LashouSubscriptDefaultBean before;

    /**
     * Returns null for null JSON, for a missing or unknown type (optInt yields 0, which matches no
     * case), or when Gson throws; the exception is logged, not rethrown. Example:
     * {"type":1002,"before":{"type":1000}} yields a LashouSubscriptPKBean whose before is a plain
     * base bean, both carrying the given serverTime.
     */
    public static LashouSubscriptDefaultBean parseSubscriptBean(JSONObject json, long serverTime) {
        if (json == null) {
            return null;
        }
        Class<?> classes = null;
        switch (json.optInt("type")) {
            case LashouSubscriptDefaultBean.STATE_TYPE:
            {
                classes = LashouSubscriptDefaultBean.class;
            }
            break;
            case LashouSubscriptThreeRawBean.STATE_TYPE: // 三行随机
            {
                classes = LashouSubscriptThreeRawBean.class;
            }
            break;
            case LashouSubscriptPKBean.STATE_TYPE: // PK
            {
                classes = LashouSubscriptPKBean.class;
            }
            break;
            case LashouSubscriptAvatarBean.STATE_TYPE:
            {
                classes = LashouSubscriptAvatarBean.class;
            }
            break;
            case LashouSubscriptTangramBean.STATE_TYPE: // tangram活动
            {
                classes = LashouSubscriptTangramBean.class;
            }
            break;
        }

        if (classes == null) {
            return null;
        }

        LashouSubscriptDefaultBean bean = null;
        try {
            bean = (LashouSubscriptDefaultBean) new Gson().fromJson(json.toString(), classes);
            // Tangram beans get a second parse of the same JSON text into Icon_list, stored in
            // their mScriptBean.
            if (bean instanceof LashouSubscriptTangramBean) {//tangram活动
                ((LashouSubscriptTangramBean) bean).mScriptBean = JSONUtils.fromJson(Icon_list.class, json.toString());
            }
        } catch (Exception e) {
            LogManager.getInstance().logException("LashouSubscriptDefaultBean", e);
        }
        if (bean != null) {
            // Any "serverTime" Gson read from the JSON is overwritten with the caller's value.
            bean.serverTime = serverTime;
            JSONObject beforeBean = json.optJSONObject("before");
            // Gson already filled before as a plain base bean; this replaces it with the typed
            // result. The recursion depth follows the nesting of "before", and a missing key
            // returns null through the null check at the top.
            bean.before = parseSubscriptBean(beforeBean, serverTime);
        }
        return bean;
    }

    @Override
    public String toString() {
        return "LashouSubscriptDefaultBean{" +
                "type=" + type +
                ", activity_id=" + activity_id +
                ", liveid=" + liveid +
                ", version=" + version +
                ", subversion=" + subversion +
                ", time=" + time +
                ", serverTime=" + serverTime +
                ", before=" + before +
                '}';
    }

    public LashouSubscriptDefaultBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.activity_id);
        dest.writeLong(this.liveid);
        dest.writeInt(this.version);
        dest.writeInt(this.subversion);
        dest.writeInt(this.time);
        dest.writeLong(this.serverTime);
        // writeParcelable stores the class name, so a subclass instance in before comes back as
        // that subclass; null ends the chain.
        dest.writeParcelable(this.before, flags);
    }

    protected LashouSubscriptDefaultBean(Parcel in) {
        this.type = in.readInt();
        this.activity_id = in.readInt();
        this.liveid = in.readLong();
        this.version = in.readInt();
        this.subversion = in.readInt();
        this.time = in.readInt();
        this.serverTime = in.readLong();
        // This class's loader is used to resolve the CREATOR of before, whichever subclass it is.
        this.before = in.readParcelable(LashouSubscriptDefaultBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<LashouSubscriptDefaultBean> CREATOR = new Parcelable.Creator<LashouSubscriptDefaultBean>() {
        @Override
        public LashouSubscriptDefaultBean createFromParcel(Parcel source) {
            return new LashouSubscriptDefaultBean(source);
        }

        @Override
        public LashouSubscriptDefaultBean[] newArray(int size) {
            return new LashouSubscriptDefaultBean[size];
        }
    };
}
