/*
 * Extends the watch-live icon item with a task id and a default flag read from JSON. Its parcel
 * form is the parent's fields followed by taskid and def, and its own CREATOR rebuilds it as this
 * subclass.
 */
package com.bralefen.h5plugin.bean;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * 用于WebApp项目图标资源的item的实体类
 */

public class WebAppLiveItemBean extends WebAppWatchLiveItemBean {

    public int taskid;
    /**
     * Gson maps the JSON key "default", which is a Java keyword, onto this field.
     */
    @SerializedName("default")
    public int def;

    /**
     * Only the exact value 1 counts as default; 0, 2 or a missing key (left at 0) all return
     * false.
     */
    public boolean isDefault() {
        return def == 1;
    }

    public WebAppLiveItemBean() {
    }

    /**
     * The parent's fields are written first and this class's two ints are appended after them, so
     * the read side must call super(in) before reading its own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.taskid);
        dest.writeInt(this.def);
    }

    /**
     * Mirrors writeToParcel: the superclass consumes its own fields from the Parcel, then taskid
     * and def are read in the order they were written.
     */
    protected WebAppLiveItemBean(Parcel in) {
        super(in);
        this.taskid = in.readInt();
        this.def = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This CREATOR hides the parent's, so unparceling through this class yields a
     * WebAppLiveItemBean with taskid and def restored rather than a bare parent item.
     */
    public static final Creator<WebAppLiveItemBean> CREATOR = new Creator<WebAppLiveItemBean>() {
        @Override
        public WebAppLiveItemBean createFromParcel(Parcel source) {
            return new WebAppLiveItemBean(source);
        }

        @Override
        public WebAppLiveItemBean[] newArray(int size) {
            return new WebAppLiveItemBean[size];
        }
    };
}
