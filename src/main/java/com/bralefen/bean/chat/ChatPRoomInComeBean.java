/*
 * Turns a chat message's extension JSON into a room id and a list of per-user income entries, and
 * carries both across a Parcel after the fields written by BaseChat. parseExtends sets liveid and
 * appends one IncomeItem for each object in the "contents" array. Any exception, including one
 * from a null jsonObject, is caught silently. The list then keeps whatever entries were added
 * before the failure, and the method returns true in every case.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatPRoomInComeBean extends BaseChat {
    public ChatPRoomInComeBean() {
    }

    /**
     * One income entry. Its Parcel form is uid, count, type, then the hidden flag, and the Parcel
     * constructor must read them in that same order.
     */
    public static class IncomeItem implements Parcelable {
        public String uid;
        public long count;
        public String type;
        public boolean is_hidden_count;

        public static final Creator<IncomeItem> CREATOR = new Creator<IncomeItem>() {
            @Override
            public IncomeItem createFromParcel(Parcel source) {
                return new IncomeItem(source);
            }

            @Override
            public IncomeItem[] newArray(int size) {
                return new IncomeItem[size];
            }
        };

        public IncomeItem() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uid);
            dest.writeLong(count);
            dest.writeString(type);
            // The flag travels as one byte, 1 for true and 0 for false, and the reading
            // constructor treats any non-zero byte as true.
            dest.writeByte(is_hidden_count ? (byte) 1 : (byte) 0);
        }

        protected IncomeItem(Parcel in) {
            uid = in.readString();
            count = in.readLong();
            type = in.readString();
            is_hidden_count = in.readByte() != 0;
        }
    }

    /**
     * Starts empty rather than null so parseExtends can append to it. Calling parseExtends twice
     * on one object appends the second message's entries after the first. The Parcel constructor
     * replaces the list with a newly created one.
     */
    public List<IncomeItem> mIncomeList = new ArrayList<>();
    public String liveid;

    @Override
    public boolean parseExtends(int code, JSONObject jsonObject) {
        try {
            liveid = jsonObject.optString("liveid");
            JSONArray contentArray = jsonObject.optJSONArray("contents");

            if (contentArray != null) {
                for (int i = 0; i < contentArray.length(); i++) {
                    IncomeItem item = new IncomeItem();
                    // getJSONObject throws if the element is not a JSON object. The catch below
                    // then ends the loop, and earlier entries stay in the list.
                    JSONObject obj = contentArray.getJSONObject(i);
                    if (obj != null) {
                        // Missing keys fall back to an empty string, zero and false, so an object
                        // with none of these keys still adds an entry.
                        item.uid = obj.optString("uid", "");
                        item.count = obj.optLong("count", 0);
                        item.type = obj.optString("type", "");
                        item.is_hidden_count = obj.optBoolean("is_hidden_count", false);
                        mIncomeList.add(item);
                    }
                }
            }
        } catch (Exception e) {
        }
        return true;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(liveid);
        // Each item is written through IncomeItem.writeToParcel, so the list must be read back
        // with IncomeItem.CREATOR.
        dest.writeTypedList(mIncomeList);
    }

    /**
     * super(in) consumes the BaseChat fields first, then liveid and the list are read in
     * writeToParcel's order.
     */
    protected ChatPRoomInComeBean(Parcel in) {
        super(in);
        liveid = in.readString();
        mIncomeList = in.createTypedArrayList(IncomeItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatPRoomInComeBean> CREATOR = new Creator<ChatPRoomInComeBean>() {
        @Override
        public ChatPRoomInComeBean createFromParcel(Parcel source) {
            return new ChatPRoomInComeBean(source);
        }

        @Override
        public ChatPRoomInComeBean[] newArray(int size) {
            return new ChatPRoomInComeBean[size];
        }
    };
}
