/*
 * Reads a user's rank, new-noble flag, role icon and club from a chat message, but only when the
 * message code is 14. Other codes leave every field untouched and still return true. The club
 * arrives as a JSON string and is turned into a ClubBean by JSONUtils. All four values are
 * parceled after the BaseChat fields.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.ClubBean;

import org.json.JSONObject;

public class ChatRefreshUserInfo extends BaseChat {

    private static final String TAG = "ChatRefreshUserInfo";

    public long rank;
    public boolean isNewNoble;
    public String role_icon;
    public ClubBean club;

    public ChatRefreshUserInfo() {

    }

    @Override
    public boolean parseExtends(int code, JSONObject jsonObject) {

        // For example, code 14 with {"rank":3} sets rank to 3 and isNewNoble to false, while code
        // 15 with the same JSON changes nothing.
        if (code == 14) {
            try {
                this.rank = jsonObject.optLong("rank");
                this.isNewNoble = jsonObject.optBoolean("is_new_noble");
                String jsonString = jsonObject.optString("club");
                role_icon = jsonObject.optString("role_icon");
                // An absent or empty "club" leaves club as it was, which is null on a newly built
                // object.
                if (!TextUtils.isEmpty(jsonString)) {
                    club = JSONUtils.fromJson(ClubBean.class, jsonString);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as one from a null jsonObject, makes parsing report failure.
                // Fields assigned before the exception keep their new values.
                return false;
            }

        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.rank);
        dest.writeByte(this.isNewNoble ? (byte) 1 : (byte) 0);
        dest.writeString(this.role_icon);
        // writeParcelable records the object's class along with its data, which is why the reading
        // constructor passes ClubBean's class loader to readParcelable.
        dest.writeParcelable(this.club, flags);
    }

    protected ChatRefreshUserInfo(Parcel in) {
        super(in);
        this.rank = in.readLong();
        this.isNewNoble = in.readByte() != 0;
        this.role_icon = in.readString();
        this.club = in.readParcelable(ClubBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatRefreshUserInfo> CREATOR = new Creator<ChatRefreshUserInfo>() {

        @Override
        public ChatRefreshUserInfo createFromParcel(Parcel source) {
            return new ChatRefreshUserInfo(source);
        }

        @Override
        public ChatRefreshUserInfo[] newArray(int size) {
            return new ChatRefreshUserInfo[size];
        }
    };
}
