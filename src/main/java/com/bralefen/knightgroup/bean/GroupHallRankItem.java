/*
 * One ranking entry holding a live id and an author's uid, nickname and avatar, parcelled as four
 * strings.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupHallRankItem implements Parcelable {
    public String liveId;
    public String uid;
    public String nickname;
    public String avatar;

    public GroupHallRankItem() {
    }

    protected GroupHallRankItem(Parcel in) {
        // The parcel order is uid, nickname, avatar, liveId, which differs from the declaration
        // order. Only the order in writeToParcel matters, and both methods must keep it identical.
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        liveId = in.readString();
    }

    public static final Creator<GroupHallRankItem> CREATOR = new Creator<GroupHallRankItem>() {
        @Override
        public GroupHallRankItem createFromParcel(Parcel in) {
            return new GroupHallRankItem(in);
        }

        @Override
        public GroupHallRankItem[] newArray(int size) {
            return new GroupHallRankItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(liveId);
    }
}
