/*
 * Holds a list of history messages, each with an id, content, add time and the sender's profile,
 * on top of the fields of BaseBean. super.writeToParcel runs first and super(in) runs first, so
 * the base fields sit at the front of the Parcel and both sides stay aligned. messages is written
 * with writeTypedList and read with createTypedArrayList using MessagesBean.CREATOR, so the
 * element type is fixed and a null list reads back as null.
 */
package com.bralefen.xiehou.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class HistoryMsgBean extends BaseBean{
    public List<MessagesBean> messages;

    public HistoryMsgBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay before the subclass writes so its position matches super(in) in the
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.messages);
    }

    protected HistoryMsgBean(Parcel in) {
        super(in);
        this.messages = in.createTypedArrayList(MessagesBean.CREATOR);
    }

    public static final Creator<HistoryMsgBean> CREATOR = new Creator<HistoryMsgBean>() {
        @Override
        public HistoryMsgBean createFromParcel(Parcel source) {
            return new HistoryMsgBean(source);
        }

        @Override
        public HistoryMsgBean[] newArray(int size) {
            return new HistoryMsgBean[size];
        }
    };

        /**
         * A single message entry. Its three strings and the sender profile are parceled in
         * declaration order.
         */
        public static class MessagesBean implements Parcelable {
            public String messageid;
            public String content;
            public String addtime;
            public AuchorInfoBean userinfo;

            public MessagesBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.messageid);
                dest.writeString(this.content);
                dest.writeString(this.addtime);
                // The sender may be null, because writeParcelable records null and reads it back
                // as null.
                dest.writeParcelable(this.userinfo, flags);
            }

            protected MessagesBean(Parcel in) {
                this.messageid = in.readString();
                this.content = in.readString();
                this.addtime = in.readString();
                // AuchorInfoBean's class loader lets readParcelable find that type's CREATOR.
                this.userinfo = in.readParcelable(AuchorInfoBean.class.getClassLoader());
            }

            public static final Parcelable.Creator<MessagesBean> CREATOR = new Parcelable.Creator<MessagesBean>() {
                @Override
                public MessagesBean createFromParcel(Parcel source) {
                    return new MessagesBean(source);
                }

                @Override
                public MessagesBean[] newArray(int size) {
                    return new MessagesBean[size];
                }
            };
        }
}
