/*
 * Carries a push message about a club: its status, end time, display flag, name and member list.
 * These values are exposed through the KnightGroupBusBeanGetter interface. parse fills the fields
 * from one JSON object and builds each member through JSONUtils. The Parcelable methods copy them
 * after the base class fields.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.chat.KnightGroupBusBean;
import com.bralefen.bean.chat.KnightGroupBusBeanGetter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushKnightGroupBusBean extends BasePushMessage implements KnightGroupBusBeanGetter {

    public static final Parcelable.Creator<PushKnightGroupBusBean> CREATOR = new Parcelable.Creator<PushKnightGroupBusBean>() {
        @Override
        public PushKnightGroupBusBean createFromParcel(Parcel source) {
            return new PushKnightGroupBusBean(source);
        }

        @Override
        public PushKnightGroupBusBean[] newArray(int size) {
            return new PushKnightGroupBusBean[size];
        }
    };

    public PushKnightGroupBusBean() {}

    public int status;
    public String club_id;
    public long end_time;
    public boolean display;
    public String club_name;
    /**
     * Starts as an empty list, so getMembers returns an empty list rather than null when no
     * members were parsed; the Parcel constructor replaces it with the list read back.
     */
    public List<KnightGroupBusBean.Memeber> members = new ArrayList<>();

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getClubId() {
        return club_id;
    }

    @Override
    public long getEndTime() {
        return end_time;
    }

    @Override
    public boolean isDisplay() {
        return display;
    }

    @Override
    public String getClubName() {
        return club_name;
    }

    @Override
    public List<KnightGroupBusBean.Memeber> getMembers() {
        return members;
    }

    @Override
    public long getTime() {
        // mTime is inherited from the base class; this getter only exposes it through the
        // interface.
        return mTime;
    }

    @Override
    public void parse(JSONObject json) {
        // super.parse is not called here, so base class fields are not read from this JSON.
        if (null != json ) {
            try {
                club_id = json.optString("club_id");
                club_name = json.optString("club_name");
                status = json.optInt("status");
                end_time = json.optLong("end_time");
                // display falls back to false when the key is missing.
                display = json.optBoolean("display", false);
                JSONArray memberAry = json.optJSONArray("members");
                if (null != memberAry) {
                    // Array entries that are not JSON objects are skipped, so [{...}, 5, {...}]
                    // yields two members. Entries are appended, so a second parse on the same
                    // instance adds them again.
                    for (int i = 0; i < memberAry.length(); i++) {
                        JSONObject jo = memberAry.optJSONObject(i);
                        if (null != jo) {
                            KnightGroupBusBean.Memeber member = JSONUtils.fromJson(KnightGroupBusBean.Memeber.class, jo.toString());
                            members.add(member);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.status);
        dest.writeString(this.club_id);
        dest.writeLong(this.end_time);
        // The list sits between end_time and display; the constructor reads it back at the same
        // spot using Memeber.CREATOR.
        dest.writeTypedList(members);
        dest.writeByte(this.display ? (byte) 1 : (byte) 0);
        dest.writeString(this.club_name);
    }

    protected PushKnightGroupBusBean(Parcel in) {
        super(in);
        this.status = in.readInt();
        this.club_id = in.readString();
        this.end_time = in.readLong();
        this.members = in.createTypedArrayList(KnightGroupBusBean.Memeber.CREATOR);
        this.display = in.readByte() != 0;
        this.club_name = in.readString();
    }
}
