/*
 * Holds a page of followed users along with a notice count, an offset, a more flag and a
 * remind-forbidden flag. fromJSON builds an instance from a JSON object, and the nested
 * FollowInfoParser exposes fromJSON through the IParser interface. storeData keeps the ServerData
 * handed to it in mServerData. Parceling writes BaseBean's fields first, then users, notice_num,
 * offset and the two flags, and the Parcel constructor reads them back in that order; mServerData
 * is not written.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowInfo extends BaseBean implements IStoreData {
    public static class FollowInfoParser implements IParser<FollowInfo> {
        @Override
        public FollowInfo parse(JSONObject json) {
            return FollowInfo.fromJSON(json);
        }
    }

    public FollowInfo() {
        super();
    }

    public List<AuchorBean> users;
    public String notice_num;
    public int offset;
    public boolean more;
    public boolean is_remind_forbidden;
    /**
     * 通过storeData保存的服务端数据
     */
    public ServerData mServerData;


    /**
     * Returns null for a null object; missing keys take the opt* defaults instead of throwing.
     */
    public static FollowInfo fromJSON(JSONObject object) {
        if (object == null) {
            return null;
        }
        FollowInfo info = new FollowInfo();
        info.notice_num = object.optString("notice_num");
        info.offset = object.optInt("offset");
        info.more = object.optBoolean("more");
        info.is_remind_forbidden = object.optBoolean("is_remind_forbidden");
        JSONArray arr = object.optJSONArray("users");
        // users stays null when the array is absent or empty, not an empty list.
        if (arr != null && arr.length() > 0) {
            int len = arr.length();
            List<AuchorBean> tempList = new ArrayList<AuchorBean>();
            for (int i = 0; i < len; i++) {
                // Each element is read as a string and mapped with JSONUtils.fromJson, and
                // elements it returns null for are dropped, so three entries with one that fails
                // to map give two users.
                AuchorBean bean = JSONUtils.fromJson(AuchorBean.class, arr.optString(i));
                if (bean != null) {
                    tempList.add(bean);
                }
            }
            info.users = tempList;
        }
        return info;
    }

    @Override
    public void storeData(ServerData data) {
        this.mServerData = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(users);
        dest.writeString(notice_num);
        dest.writeInt(offset);
        // Each flag is one byte, 1 or 0, and the constructor treats any nonzero byte as true.
        dest.writeByte(more ? (byte) 1 : (byte) 0);
        dest.writeByte(is_remind_forbidden ? (byte) 1 : (byte) 0);
    }

    protected FollowInfo(Parcel in) {
        super(in);
        // Users are rebuilt with AuchorBean.CREATOR right after BaseBean's data, matching
        // writeTypedList in writeToParcel.
        users = in.createTypedArrayList(AuchorBean.CREATOR);
        notice_num = in.readString();
        offset = in.readInt();
        more = in.readByte() != 0;
        is_remind_forbidden = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FollowInfo> CREATOR = new Creator<FollowInfo>() {
        @Override
        public FollowInfo createFromParcel(Parcel in) {
            return new FollowInfo(in);
        }

        @Override
        public FollowInfo[] newArray(int size) {
            return new FollowInfo[size];
        }
    };
}
