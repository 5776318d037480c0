/*
 * Describes an H5 game attached to a room: an action string, a GameBean with the game's ids,
 * round, status and timestamps as strings, and a Detail carrying the icon read by
 * LiveMicLayoutBean.getIncomeIconUrl. All three classes are Parcelable, and each writes its fields
 * in a fixed order that its Parcel constructor reads back. The outer bean writes base state first,
 * then nests the two inner beans with writeParcelable.
 */
package com.bralefen.live.layout.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class PRommH5GameBean extends BaseBean {
    public String action;
    public GameBean game;
    public Detail detail;
    /**
     * Rebuilds the outer bean through its Parcel constructor, which also restores the nested game
     * and detail.
     */
    public static final Creator<PRommH5GameBean> CREATOR = new Creator<PRommH5GameBean>() {
        @Override
        public PRommH5GameBean createFromParcel(Parcel source) {
            return new PRommH5GameBean(source);
        }

        @Override
        public PRommH5GameBean[] newArray(int size) {
            return new PRommH5GameBean[size];
        }
    };

    /**
     * Keeps every value as a string, including round, status and the timestamps, so any parsing is
     * left to the code that reads them.
     */
    public static class GameBean implements Parcelable{
        public String id;
        public String room_id;
        public String game;
        public String round;
        public String started_at;
        public String status;
        public String created_at;
        public String updated_at;

        public GameBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.room_id);
            dest.writeString(this.game);
            dest.writeString(this.round);
            dest.writeString(this.started_at);
            dest.writeString(this.status);
            dest.writeString(this.created_at);
            dest.writeString(this.updated_at);
        }

        protected GameBean(Parcel in) {
            this.id = in.readString();
            this.room_id = in.readString();
            this.game = in.readString();
            this.round = in.readString();
            this.started_at = in.readString();
            this.status = in.readString();
            this.created_at = in.readString();
            this.updated_at = in.readString();
        }

        public static final Creator<GameBean> CREATOR = new Creator<GameBean>() {
            @Override
            public GameBean createFromParcel(Parcel source) {
                return new GameBean(source);
            }

            @Override
            public GameBean[] newArray(int size) {
                return new GameBean[size];
            }
        };
    }


    /**
     * Carries only the icon. The empty check on it happens in LiveMicLayoutBean.getIncomeIconUrl.
     */
    public static class Detail implements Parcelable {
        public String icon;

        public Detail() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.icon);
        }

        protected Detail(Parcel in) {
            this.icon = in.readString();
        }

        public static final Creator<Detail> CREATOR = new Creator<Detail>() {
            @Override
            public Detail createFromParcel(Parcel source) {
                return new Detail(source);
            }

            @Override
            public Detail[] newArray(int size) {
                return new Detail[size];
            }
        };
    }

    public PRommH5GameBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base state first, then action, game and detail. A null game or detail passed to
        // writeParcelable reads back as null.
        super.writeToParcel(dest, flags);
        dest.writeString(this.action);
        dest.writeParcelable(this.game, flags);
        dest.writeParcelable(this.detail, flags);
    }

    protected PRommH5GameBean(Parcel in) {
        super(in);
        this.action = in.readString();
        // The nested class's class loader lets readParcelable find and instantiate it through its
        // CREATOR.
        this.game = in.readParcelable(GameBean.class.getClassLoader());
        this.detail = in.readParcelable(Detail.class.getClassLoader());
    }
}
