/*
 * Subscript bean for type 1002, built by parseSubscriptBean through Gson, with an Ext payload
 * holding an image, two users, an end time and countdown styling. The parcel layout is the base
 * fields followed by ext. Ext writes its strings and int and nests two UserInformation parcels,
 * each read back in the same order. Unlike the avatar variant, its UserInformation also carries a
 * score string and an int state.
 */
package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

// 订阅 pk
public class LashouSubscriptPKBean extends LashouSubscriptDefaultBean {

    /**
     * The JSON "type" value that makes parseSubscriptBean choose this class.
     */
    public static final int STATE_TYPE = 1002;
    public Ext ext;

    public LashouSubscriptPKBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then ext; the Parcel constructor reads in that same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.ext, flags);
    }

    protected LashouSubscriptPKBean(Parcel in) {
        super(in);
        // readParcelable returns null when a null ext was written.
        this.ext = in.readParcelable(Ext.class.getClassLoader());
    }

    public static final Parcelable.Creator<LashouSubscriptPKBean> CREATOR = new Parcelable.Creator<LashouSubscriptPKBean>() {
        @Override
        public LashouSubscriptPKBean createFromParcel(Parcel source) {
            return new LashouSubscriptPKBean(source);
        }

        @Override
        public LashouSubscriptPKBean[] newArray(int size) {
            return new LashouSubscriptPKBean[size];
        }
    };

    public static class Ext implements Parcelable {

        public String image;
        /**
         * user1 is written and read before user2; reversing the order on one side only swaps the
         * two users on read.
         */
        public UserInformation user1;
        public UserInformation user2;
        public int end_time;
        public String countdown_color;
        public String countdown_content;

        public Ext() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.image);
            dest.writeParcelable(this.user1, flags);
            dest.writeParcelable(this.user2, flags);
            dest.writeInt(this.end_time);
            dest.writeString(this.countdown_color);
            dest.writeString(this.countdown_content);
        }

        protected Ext(Parcel in) {
            this.image = in.readString();
            this.user1 = in.readParcelable(UserInformation.class.getClassLoader());
            this.user2 = in.readParcelable(UserInformation.class.getClassLoader());
            this.end_time = in.readInt();
            this.countdown_color = in.readString();
            this.countdown_content = in.readString();
        }

        public static final Parcelable.Creator<Ext> CREATOR = new Parcelable.Creator<Ext>() {
            @Override
            public Ext createFromParcel(Parcel source) {
                return new Ext(source);
            }

            @Override
            public Ext[] newArray(int size) {
                return new Ext[size];
            }
        };
    }

    public static class UserInformation implements Parcelable {
        public int uid;
        public String nickname;
        public String avatar;
        /**
         * Kept as a string in both JSON and Parcel, copied as given with no number parsing.
         */
        public String score;
        /**
         * Parceled as an int between score and font_color, matching the read order.
         */
        public int state;
        public String font_color;

        public UserInformation() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.uid);
            dest.writeString(this.nickname);
            dest.writeString(this.avatar);
            dest.writeString(this.score);
            dest.writeInt(this.state);
            dest.writeString(this.font_color);
        }

        protected UserInformation(Parcel in) {
            this.uid = in.readInt();
            this.nickname = in.readString();
            this.avatar = in.readString();
            this.score = in.readString();
            this.state = in.readInt();
            this.font_color = in.readString();
        }

        public static final Parcelable.Creator<UserInformation> CREATOR = new Parcelable.Creator<UserInformation>() {
            @Override
            public UserInformation createFromParcel(Parcel source) {
                return new UserInformation(source);
            }

            @Override
            public UserInformation[] newArray(int size) {
                return new UserInformation[size];
            }
        };
    }

}
