/*
 * Holds the ServerData handed over through storeData and exposes its data, errno, errmsg and time.
 * When nothing has been stored, these fall back to "", 0, "" and 0. Its parcel form is just that
 * ServerData, so subclasses must call super first in both writeToParcel and the Parcel
 * constructor.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

abstract public class BaseStoreData implements IStoreData, Parcelable {
    public ServerData mServerData;

    public BaseStoreData() {
    }

    @Override
    public void storeData(ServerData data) {
        mServerData = data;
    }

    public String data() {
        return mServerData != null ? mServerData.data : "";
    }

    public int errno() {
        return mServerData != null ? mServerData.errno : 0;
    }

    public String errmsg() {
        return mServerData != null ? mServerData.errmsg : "";
    }

    public long time() {

        return mServerData != null ? mServerData.time : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mServerData, flags);
    }

    protected BaseStoreData(Parcel in) {
        this.mServerData = in.readParcelable(ServerData.class.getClassLoader());
    }

}
