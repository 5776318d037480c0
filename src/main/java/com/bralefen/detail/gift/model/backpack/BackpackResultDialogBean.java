/*
 * Holds the texts for a dialog (title, message, cancel label and confirm label), a schema string
 * tied to the confirm action, and a nested content list of icon entries. Everything is parcelled
 * field by field.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

public class BackpackResultDialogBean implements Parcelable {

    public String title;
    public String msg;
    public String cancel_txt;
    public String ok_txt;
    public String ok_schema;
    public BackpackResultContentBean content;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.msg);
        dest.writeString(this.cancel_txt);
        dest.writeString(this.ok_txt);
        dest.writeString(this.ok_schema);
        // The nested content is written last, so a new field added before it must be added at the
        // same spot in the constructor.
        dest.writeParcelable(this.content, flags);
    }

    public BackpackResultDialogBean() {
    }

    /**
     * Mirrors the order of writeToParcel; content comes back null if it was written as null.
     */
    protected BackpackResultDialogBean(Parcel in) {
        this.title = in.readString();
        this.msg = in.readString();
        this.cancel_txt = in.readString();
        this.ok_txt = in.readString();
        this.ok_schema = in.readString();
        this.content = in.readParcelable(BackpackResultContentBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<BackpackResultDialogBean> CREATOR = new Parcelable.Creator<BackpackResultDialogBean>() {
        @Override
        public BackpackResultDialogBean createFromParcel(Parcel source) {
            return new BackpackResultDialogBean(source);
        }

        @Override
        public BackpackResultDialogBean[] newArray(int size) {
            return new BackpackResultDialogBean[size];
        }
    };
}
