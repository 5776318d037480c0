/*
 * Subscript bean for type 1003, built by parseSubscriptBean through Gson, adding an Ext payload
 * with an image, one user, an end time, a countdown flag, countdown styling and text. The Parcel
 * layout is the base fields followed by ext as a nested Parcelable, and the Parcel constructor
 * reads them back in that order. Ext in turn nests a UserInformation, so each level writes and
 * reads its own fields and hands the next level to writeParcelable and readParcelable.
 */
package com.bralefen.lashou.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LashouSubscriptAvatarBean extends LashouSubscriptDefaultBean {

    /**
     * Compared with the JSON "type" in parseSubscriptBean; it must differ from the other subscript
     * type codes, because duplicate case labels in that switch do not compile.
     */
    public static final int STATE_TYPE = 1003;
    public Ext ext;

    public LashouSubscriptAvatarBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super must run first so the base fields come before ext; the Parcel constructor calls
        // super(in) first and depends on that order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.ext, flags);
    }

    protected LashouSubscriptAvatarBean(Parcel in) {
        super(in);
        // Ext's class loader lets readParcelable find Ext.CREATOR; an ext written as null comes
        // back as null.
        this.ext = in.readParcelable(Ext.class.getClassLoader());
    }

    public static final Parcelable.Creator<LashouSubscriptAvatarBean> CREATOR = new Parcelable.Creator<LashouSubscriptAvatarBean>() {
        @Override
        public LashouSubscriptAvatarBean createFromParcel(Parcel source) {
            return new LashouSubscriptAvatarBean(source);
        }

        @Override
        public LashouSubscriptAvatarBean[] newArray(int size) {
            return new LashouSubscriptAvatarBean[size];
        }
    };

    public static class Ext implements Parcelable {

        public String image;
        public UserInformation user;
        /**
         * Filled by Gson from JSON and parceled with writeInt.
         */
        public int end_time;
        public boolean countdown;
        public String countdown_color;
        public String countdown_content;
        public String content;

        public Ext() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.image);
            dest.writeParcelable(this.user, flags);
            dest.writeInt(this.end_time);
            // countdown travels as one byte, 1 for true and 0 for false; the reading side treats
            // any nonzero byte as true.
            dest.writeByte(this.countdown ? (byte) 1 : (byte) 0);
            dest.writeString(this.countdown_color);
            dest.writeString(this.countdown_content);
            dest.writeString(this.content);
        }

        protected Ext(Parcel in) {
            this.image = in.readString();
            // Returns null when the user written was null.
            this.user = in.readParcelable(UserInformation.class.getClassLoader());
            this.end_time = in.readInt();
            this.countdown = in.readByte() != 0;
            this.countdown_color = in.readString();
            this.countdown_content = in.readString();
            this.content = in.readString();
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

    /**
     * Differs from LashouSubscriptPKBean.UserInformation, which also carries score and state; this
     * one parcels uid, nickname, avatar and font_color in that order.
     */
    public static class UserInformation implements Parcelable {
        public int uid;
        public String nickname;
        public String avatar;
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
            dest.writeString(this.font_color);
        }

        protected UserInformation(Parcel in) {
            this.uid = in.readInt();
            this.nickname = in.readString();
            this.avatar = in.readString();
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
