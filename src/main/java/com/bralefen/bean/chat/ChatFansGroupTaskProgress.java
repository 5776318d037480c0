/*
 * Maps a whole fans-group task-progress message onto a ClubMissionProgressBean through JSONUtils.
 * The message is accepted only when its type is 220. The bean then travels through Parcel after
 * the base BaseChat state.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.fansgroup.bean.ClubMissionProgressBean;

import org.json.JSONObject;

public class ChatFansGroupTaskProgress extends BaseChat {

    public static final Parcelable.Creator<ChatFansGroupTaskProgress> CREATOR = new Parcelable.Creator<ChatFansGroupTaskProgress>() {
        @Override
        public ChatFansGroupTaskProgress createFromParcel(Parcel source) {
            return new ChatFansGroupTaskProgress(source);
        }

        @Override
        public ChatFansGroupTaskProgress[] newArray(int size) {
            return new ChatFansGroupTaskProgress[size];
        }
    };
    public ClubMissionProgressBean clubMissionProgressBean;

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        // The full message object is turned back into text and mapped as a whole, so the bean's
        // fields match the top-level keys. The assignment happens before the type check, so it
        // runs for every type.
        clubMissionProgressBean = JSONUtils.fromJson(ClubMissionProgressBean.class, jsonObject.toString());
        // Only type 220 is accepted; a call with type 221 still fills the bean but returns false.
        return type == 220;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The bean is written as a nested Parcelable, and the constructor reads it back with the
        // bean's own class loader.
        dest.writeParcelable(this.clubMissionProgressBean, flags);
    }

    public ChatFansGroupTaskProgress() {
    }

    protected ChatFansGroupTaskProgress(Parcel in) {
        super(in);
        this.clubMissionProgressBean = in.readParcelable(ClubMissionProgressBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
