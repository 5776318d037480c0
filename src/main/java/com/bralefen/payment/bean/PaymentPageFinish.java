/*
 * Holds one success flag, false by default, written to a parcel as a single byte where true is 1.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentPageFinish implements Parcelable {

    public boolean success = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
    }
}
