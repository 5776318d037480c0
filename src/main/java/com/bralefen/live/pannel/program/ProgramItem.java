/*
 * Describes one program and moves it through Android parcels after the base bean's own fields. A
 * program has an id, a name, remarks, the owner's nickname and avatar, and an integer amount.
 */
package com.bralefen.live.pannel.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ProgramItem extends BaseBean {
    public String programId; //节目id
    public String programName; //节目名称
    public String programRemarks; //节目介绍
    public String nickname; //成为节目主人的人
    public String avatar; //成为节目主人的人的头像
    public int amount; //节目所需金额

    public ProgramItem() {
    }

    /**
     * Reads the six fields in the exact order writeToParcel writes them. It skips the base fields,
     * so it fits only a parcel that is already past them.
     */
    public void readFromParcel(Parcel in) {
        programId = in.readString();
        programName = in.readString();
        programRemarks = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        amount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(programId);
        dest.writeString(programName);
        dest.writeString(programRemarks);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeInt(amount);
    }

    /**
     * Reads the base fields through super first, then the five strings and the amount, mirroring
     * writeToParcel. Reordering either side would shift every later value.
     */
    protected ProgramItem(Parcel in) {
        super(in);
        programId = in.readString();
        programName = in.readString();
        programRemarks = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        amount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ProgramItem> CREATOR = new Parcelable.Creator<ProgramItem>() {
        @Override
        public ProgramItem createFromParcel(Parcel source) {
            return new ProgramItem(source);
        }

        @Override
        public ProgramItem[] newArray(int size) {
            return new ProgramItem[size];
        }
    };
}
