/*
 * Holds a ranking list of PRoomUseRankBean entries taken from a chat message and carries it across
 * a Parcel after the BaseChat fields.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;

import com.engine.utils.JSONUtils;
import com.bralefen.live.layout.bean.PRoomUseRankBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatPRoomUseRankBean extends BaseChat {
    public ChatPRoomUseRankBean() {
    }

    public List<PRoomUseRankBean> rank = new ArrayList<>();

    @Override
    public boolean parseExtends(int code, JSONObject jsonObject) {
        // The "rank" value is read as a string and converted by JSONUtils, and the result replaces
        // the initial empty list. The method returns true whenever no exception escapes, whatever
        // the conversion yields.
        rank = JSONUtils.fromJsonArray(PRoomUseRankBean[].class, jsonObject.optString("rank"));
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(rank);
    }

    protected ChatPRoomUseRankBean(Parcel in) {
        super(in);
        // Reads the list with PRoomUseRankBean.CREATOR, matching writeTypedList in writeToParcel,
        // after super has consumed the BaseChat fields.
        rank = in.createTypedArrayList(PRoomUseRankBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatPRoomUseRankBean> CREATOR = new Creator<ChatPRoomUseRankBean>() {
        @Override
        public ChatPRoomUseRankBean createFromParcel(Parcel source) {
            return new ChatPRoomUseRankBean(source);
        }

        @Override
        public ChatPRoomUseRankBean[] newArray(int size) {
            return new ChatPRoomUseRankBean[size];
        }
    };
}
