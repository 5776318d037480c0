/*
 * Holds the outcome of using a backpack item: an integer result, toast and description texts, a
 * verify code, an update type and an optional nested dialog description. All of it is carried
 * through a Parcel field by field.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

public class BackpackResultData implements Parcelable {

    public int use_result;
    public String success_toast;
    public String verify_code;
    public String update_type;
    public BackpackResultDialogBean dialog;
    public String award_desc;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.use_result);
        dest.writeString(this.success_toast);
        dest.writeString(this.verify_code);
        dest.writeString(this.update_type);
        // A null dialog is written as a null parcelable, and the constructor reads it back as
        // null.
        dest.writeParcelable(this.dialog, flags);
        dest.writeString(this.award_desc);
    }

    public BackpackResultData() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; the dialog needs its class's
     * loader to be recreated.
     */
    protected BackpackResultData(Parcel in) {
        this.use_result = in.readInt();
        this.success_toast = in.readString();
        this.verify_code = in.readString();
        this.update_type = in.readString();
        this.dialog = in.readParcelable(BackpackResultDialogBean.class.getClassLoader());
        this.award_desc = in.readString();
    }

    public static final Parcelable.Creator<BackpackResultData> CREATOR = new Parcelable.Creator<BackpackResultData>() {
        @Override
        public BackpackResultData createFromParcel(Parcel source) {
            return new BackpackResultData(source);
        }

        @Override
        public BackpackResultData[] newArray(int size) {
            return new BackpackResultData[size];
        }
    };
}
