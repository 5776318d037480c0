/*
 * Parcelable payload holding two counts, an end flag, a list of nested message entries and a
 * second list of item objects. Outer serialization writes the BaseBean state first, then its own
 * fields. The nested InvadeMessageList entries go through their own writeToParcel and are rebuilt
 * through their CREATOR. The nested class is a separate Parcelable with its own order of four
 * fields.
 */
package com.bralefen.guard.dialog.yuanzheng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.guard.dialog.yuanzheng.RandomExpeditionOnGongMessageItem;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class RandomExpeditionInvadeMessage extends BaseBean {

    public int currentNum;
    public boolean endInvade;
    public int invadeNum;
    public List<InvadeMessageList> invadeMessageList;
    /**
     * Not included in writeToParcel. An instance rebuilt from a Parcel gets a fresh empty list
     * from this initializer, so the list is never null right after construction.
     */
    public List<RandomExpeditionOnGongMessageItem> onGongingMessageList = new ArrayList<>();

    protected RandomExpeditionInvadeMessage() {
    }

    /**
     * Nested Parcelable entry of one int and three strings. Its write order and read order must
     * match each other, independent of the outer class.
     */
    public static class InvadeMessageList implements Parcelable {
        public int level;
        public String message;
        public String time;
        public String timestamp;

        protected InvadeMessageList() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.level);
            dest.writeString(this.message);
            dest.writeString(this.time);
            dest.writeString(this.timestamp);
        }

        protected InvadeMessageList(Parcel in) {
            this.level = in.readInt();
            this.message = in.readString();
            this.time = in.readString();
            this.timestamp = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<InvadeMessageList> CREATOR = new Parcelable.Creator<InvadeMessageList>() {
            @Override
            public InvadeMessageList createFromParcel(Parcel source) {
                return new InvadeMessageList(source);
            }

            @Override
            public InvadeMessageList[] newArray(int size) {
                return new InvadeMessageList[size];
            }
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.currentNum);
        // The flag is stored as one byte, 1 or 0; reading treats any nonzero byte as true.
        dest.writeByte(this.endInvade ? (byte) 1 : (byte) 0);
        dest.writeInt(this.invadeNum);
        dest.writeTypedList(this.invadeMessageList);
    }

    /**
     * Reads in write order: BaseBean state, currentNum, the flag byte, invadeNum, then the typed
     * list of nested entries.
     */
    protected RandomExpeditionInvadeMessage(Parcel in) {
        super(in);
        this.currentNum = in.readInt();
        this.endInvade = in.readByte() != 0;
        this.invadeNum = in.readInt();
        this.invadeMessageList = in.createTypedArrayList(InvadeMessageList.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RandomExpeditionInvadeMessage> CREATOR = new Parcelable.Creator<RandomExpeditionInvadeMessage>() {
        @Override
        public RandomExpeditionInvadeMessage createFromParcel(Parcel source) {
            return new RandomExpeditionInvadeMessage(source);
        }

        @Override
        public RandomExpeditionInvadeMessage[] newArray(int size) {
            return new RandomExpeditionInvadeMessage[size];
        }
    };
}
