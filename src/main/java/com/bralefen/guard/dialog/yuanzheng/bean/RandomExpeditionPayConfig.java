/*
 * Parcelable description of one pay option: several strings, three ints and a nested list of
 * reward entries. writeToParcel and the Parcel constructor handle all ten fields in one fixed
 * order. The nested list is delegated to RandomExpeditionRewardList's own Parcelable code.
 * RandomExpeditionEntity uses this class's CREATOR to rebuild its list.
 */
package com.bralefen.guard.dialog.yuanzheng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RandomExpeditionPayConfig implements Parcelable {
    public String id;
    public String message;
    public int amount;
    public String buttonMessage;
    public String icon;
    public int invadeNum;
    public String name;
    public List<RandomExpeditionRewardList> showRewardList;
    public int sort;
    public String topImage;

    protected RandomExpeditionPayConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.message);
        dest.writeInt(this.amount);
        dest.writeString(this.buttonMessage);
        dest.writeString(this.icon);
        dest.writeInt(this.invadeNum);
        dest.writeString(this.name);
        dest.writeTypedList(this.showRewardList);
        dest.writeInt(this.sort);
        dest.writeString(this.topImage);
    }

    /**
     * Must mirror writeToParcel field for field: id, message, amount, buttonMessage, icon,
     * invadeNum, name, the reward list, sort, topImage. A mismatch shifts every later read.
     */
    protected RandomExpeditionPayConfig(Parcel in) {
        this.id = in.readString();
        this.message = in.readString();
        this.amount = in.readInt();
        this.buttonMessage = in.readString();
        this.icon = in.readString();
        this.invadeNum = in.readInt();
        this.name = in.readString();
        // Each reward entry is rebuilt by its own CREATOR; a list written as null comes back as
        // null.
        this.showRewardList = in.createTypedArrayList(RandomExpeditionRewardList.CREATOR);
        this.sort = in.readInt();
        this.topImage = in.readString();
    }

    public static final Creator<RandomExpeditionPayConfig> CREATOR = new Creator<RandomExpeditionPayConfig>() {
        @Override
        public RandomExpeditionPayConfig createFromParcel(Parcel source) {
            return new RandomExpeditionPayConfig(source);
        }

        @Override
        public RandomExpeditionPayConfig[] newArray(int size) {
            return new RandomExpeditionPayConfig[size];
        }
    };
}
