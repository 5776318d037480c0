/*
 * A parcelable batch of push messages that the snackbar helper posts on the event bus. Only the
 * snackbar list travels through a parcel, while focusDialogBean stays a plain field.
 */
package com.bralefen.snackbar;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.BasePushMessage;

import java.util.ArrayList;

public class SnackBarBean implements Parcelable {

    public ArrayList<BasePushMessage> snackbar;

    public FocusDialogBean focusDialogBean;

    public SnackBarBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.snackbar);
    }

    protected SnackBarBean(Parcel in) {
        // Reads the list in the same form that writeToParcel writes it. A null list written as a
        // typed list comes back as null.
        this.snackbar = in.createTypedArrayList(BasePushMessage.CREATOR);
    }

    public static final Creator<SnackBarBean> CREATOR = new Creator<SnackBarBean>() {
        @Override
        public SnackBarBean createFromParcel(Parcel source) {
            return new SnackBarBean(source);
        }

        @Override
        public SnackBarBean[] newArray(int size) {
            return new SnackBarBean[size];
        }
    };
}
