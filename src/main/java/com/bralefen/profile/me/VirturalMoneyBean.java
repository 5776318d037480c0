/*
 * Holds a wallet balance parsed from JSON, plus the ServerData handed over through storeData, and
 * can travel through a Parcel. The parser fills only balance; mServerData stays null until
 * storeData is called.
 */
package com.bralefen.profile.me;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class VirturalMoneyBean extends BaseBean implements IStoreData {
    public int balance = 0;

    public ServerData mServerData;

    @Override
    public void storeData(ServerData serverData) {
        mServerData = serverData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is base fields, then mServerData, then balance, and the Parcel
        // constructor must read them back in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mServerData, flags);
        dest.writeInt(this.balance);
    }

    public VirturalMoneyBean() {
    }

    /**
     * Used by CREATOR; it reads the fields in the same order writeToParcel wrote them.
     */
    protected VirturalMoneyBean(Parcel in) {
        super(in);
        this.mServerData = (ServerData) in.readParcelable(ServerData.class.getClassLoader());
        this.balance = in.readInt();
    }

    public static final Parcelable.Creator<VirturalMoneyBean> CREATOR = new Parcelable.Creator<VirturalMoneyBean>() {
        @Override
        public VirturalMoneyBean createFromParcel(Parcel source) {
            return new VirturalMoneyBean(source);
        }

        @Override
        public VirturalMoneyBean[] newArray(int size) {
            return new VirturalMoneyBean[size];
        }
    };

    public static class VirturalMoneyBeanParser implements IParser<VirturalMoneyBean> {
        @Override
        public VirturalMoneyBean parse(JSONObject json) {
            // Returns null for null JSON. A missing or non-numeric "balance" gives 0 through
            // optInt, so {} yields a wallet with a balance of 0.
            if (json == null) {
                return null;
            }

            VirturalMoneyBean wallet = new VirturalMoneyBean();
            wallet.balance = json.optInt("balance");
            return wallet;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
