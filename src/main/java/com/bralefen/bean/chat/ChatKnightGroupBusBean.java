/*
 * Holds a knight group bus chat event: club id and name, status, end time, a display flag and the
 * list of members. parseExtends fills these from JSON, and the getters hand them back through
 * KnightGroupBusBeanGetter, with getTime reading the inherited time. The class travels between
 * processes as a Parcelable. writeToParcel and the Parcel constructor each call their super
 * version first and then move the fields in one fixed order, which both must keep.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatKnightGroupBusBean extends BaseChat implements KnightGroupBusBeanGetter {
    public String club_id;
    public String club_name;
    /**
     * Starts empty and is only appended to by parseExtends, so parsing twice into the same object
     * keeps the earlier members.
     */
    public List<KnightGroupBusBean.Memeber> members = new ArrayList<>();
    public int status;
    public long end_time;
    public boolean display;
    public ChatKnightGroupBusBean() {
    }

    /**
     * Always returns true. A null json leaves every field at its default, and any exception, such
     * as a member that fails to convert, is printed and stops the loop, keeping the members added
     * so far.
     */
    @Override
    public boolean parseExtends(int type, JSONObject json) {
        try {
            if (json != null) {
                club_id = json.optString("club_id");
                club_name = json.optString("club_name");
                status = json.optInt("status");
                end_time =json.optLong("end_time");
                // A missing "display" key reads as false.
                display = json.optBoolean("display",false);
                JSONArray array = json.optJSONArray("members");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        // Array entries that are not objects are skipped rather than stored as
                        // null.
                        if (object != null) {
                            // Each member is converted from its own JSON text, one member per
                            // array entry.
                            KnightGroupBusBean.Memeber memeber = JSONUtils.fromJson(KnightGroupBusBean.Memeber.class, object.toString());
                            members.add(memeber);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public String getClubId() {
        return club_id;
    }

    @Override
    public String getClubName() {
        return club_name;
    }

    @Override
    public long getEndTime() {
        return end_time;
    }

    @Override
    public List<KnightGroupBusBean.Memeber> getMembers() {
        return members;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public boolean isDisplay() {
        return display;
    }

    @Override
    public long getTime() {
        return time;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order status, club_id, end_time, members, display, club_name must match the Parcel
        // constructor exactly, because Parcel values are read back by position.
        dest.writeInt(this.status);
        dest.writeString(this.club_id);
        dest.writeLong(this.end_time);
        dest.writeTypedList(this.members);
        // The boolean travels as a byte, 1 for true and 0 for false, and is read back as true for
        // any non-zero byte.
        dest.writeByte(this.display ? (byte) 1 : (byte) 0);
        dest.writeString(this.club_name);
    }

    protected ChatKnightGroupBusBean(Parcel in) {
        super(in);
        this.status = in.readInt();
        this.club_id = in.readString();
        this.end_time = in.readLong();
        // Replaces the empty list from the field initializer with the list read from the parcel.
        this.members = in.createTypedArrayList(KnightGroupBusBean.Memeber.CREATOR);
        this.display = in.readByte() != 0;
        this.club_name = in.readString();
    }

    public static final Parcelable.Creator<ChatKnightGroupBusBean> CREATOR = new Parcelable.Creator<ChatKnightGroupBusBean>() {
        @Override
        public ChatKnightGroupBusBean createFromParcel(Parcel source) {
            return new ChatKnightGroupBusBean(source);
        }

        @Override
        public ChatKnightGroupBusBean[] newArray(int size) {
            return new ChatKnightGroupBusBean[size];
        }
    };
}
