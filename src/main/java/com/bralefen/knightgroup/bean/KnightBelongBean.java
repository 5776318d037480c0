/*
 * Gathers everything one screen needs into a single parcelable: item balance and toast values, a
 * task list, club info, the current user's KnightGroupMyInfo, sign-in info and a list of authors.
 * Nested beans are written with writeParcelable and read back with their own class loaders. Tasks
 * go as a typed list, and authors go as a generic list that records each element's class.
 * isRoleManager reads only the `my` field. BelongTask and BelongItem are separate record types
 * with their own parcel code.
 */
package com.bralefen.knightgroup.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心 骑士勋章 界面数据格式
 */
public class KnightBelongBean extends BaseBean {
    public int befallItemBalance;
    public String befallItemToast;
    public int befallItemTodayNum;
    /**
     * Empty by default so a bean built in code has a usable task list. The Parcel constructor may
     * replace it with null if null was written.
     */
    public List<BelongTask> befallTaskList = new ArrayList<>();

    public KnightGroupClubInfoBean clubInfo;
    public boolean isGetBefallItem;
    public int befallItemGetStatus;
    public KnightGroupMyInfo my;
    public String itemIcon;
    public String settingToast;
    public GroupSignInfoBean signInInfo;
    /**
     * Has no default, so it stays null until assigned. writeList and readArrayList both carry that
     * null across.
     */
    public List<KnightAuthorBean> lovedAuthorList;

    public KnightBelongBean() {
    }

    /**
     * Returns false when `my` is null, and otherwise whatever my.isManager() reports. Callers can
     * therefore ask about the role without first checking `my`.
     */
    public boolean isRoleManager(){
        if (my!=null){
            return my.isManager();
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.befallItemBalance);
        dest.writeString(this.befallItemToast);
        dest.writeInt(this.befallItemTodayNum);
        // A typed list stores no class names, so the constructor must decode it with
        // BelongTask.CREATOR and nothing else.
        dest.writeTypedList(this.befallTaskList);
        dest.writeParcelable(this.clubInfo, flags);
        // Written as one byte (1 or 0). The constructor reads any non-zero byte as true.
        dest.writeByte(this.isGetBefallItem ? (byte) 1 : (byte) 0);
        dest.writeInt(this.befallItemGetStatus);
        dest.writeParcelable(this.my, flags);
        dest.writeString(this.itemIcon);
        dest.writeString(this.settingToast);
        // lovedAuthorList is the last value written. The constructor's final read must therefore be
        // lovedAuthorList.
        dest.writeParcelable(this.signInInfo, flags);
        // writeList tags each element with its type and, for Parcelables, its class name. This
        // differs from writeTypedList, which is why the reader below needs a class loader.
        dest.writeList(this.lovedAuthorList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected KnightBelongBean(Parcel in) {
        super(in);
        this.befallItemBalance = in.readInt();
        this.befallItemToast = in.readString();
        this.befallItemTodayNum = in.readInt();
        this.befallTaskList = in.createTypedArrayList(BelongTask.CREATOR);
        this.clubInfo = in.readParcelable(KnightGroupClubInfoBean.class.getClassLoader());
        this.isGetBefallItem = in.readByte() != 0;
        this.befallItemGetStatus = in.readInt();
        this.my = in.readParcelable(KnightGroupMyInfo.class.getClassLoader());
        this.itemIcon = in.readString();
        this.settingToast = in.readString();
        this.signInInfo = in.readParcelable(GroupSignInfoBean.class.getClassLoader());
        // readArrayList returns a raw ArrayList, assigned here without a type check. Its elements
        // are whatever classes were written, resolved through KnightAuthorBean's loader.
        this.lovedAuthorList = in.readArrayList(KnightAuthorBean.class.getClassLoader());
    }

    public static final Creator<KnightBelongBean> CREATOR = new Creator<KnightBelongBean>() {
        @Override
        public KnightBelongBean createFromParcel(Parcel source) {
            return new KnightBelongBean(source);
        }

        @Override
        public KnightBelongBean[] newArray(int size) {
            return new KnightBelongBean[size];
        }
    };

    /**
     * Implements Parcelable directly, with no BaseBean state, so only the ten fields below are
     * written.
     */
    public static class BelongTask implements Parcelable{
        public static final int STATUS_HAD_GOT = 1; //已经拿取 status服务器传过来的对应的值
        public static final int STATUS_NO_COMPLETE = 2;//未完成
        public static final int STATUS_NO_GET = 3;//未领取

        public String taskId;
        public int status;//状态
        public String text;
        public String awardText;
        public String awardIcon;
        public int num;
        /**
         * progressBar and showButton are booleans. Each is stored as a single byte and decoded as
         * true when non-zero.
         */
        public boolean progressBar;
        public int progressLeft;
        public int progressRight;
        public boolean showButton;

        public BelongTask() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Ten values are written in a fixed order, mixing strings, ints and bytes. The
            // constructor must read each one with the matching type at the same position.
            dest.writeString(this.taskId);
            dest.writeInt(this.status);
            dest.writeString(this.text);
            dest.writeString(this.awardText);
            dest.writeString(this.awardIcon);
            dest.writeInt(this.num);
            dest.writeByte(this.progressBar ? (byte) 1 : (byte) 0);
            dest.writeInt(this.progressLeft);
            dest.writeInt(this.progressRight);
            dest.writeByte(this.showButton ? (byte) 1 : (byte) 0);
        }

        protected BelongTask(Parcel in) {
            this.taskId = in.readString();
            this.status = in.readInt();
            this.text = in.readString();
            this.awardText = in.readString();
            this.awardIcon = in.readString();
            this.num = in.readInt();
            this.progressBar = in.readByte() != 0;
            this.progressLeft = in.readInt();
            this.progressRight = in.readInt();
            this.showButton = in.readByte() != 0;
        }

        public static final Creator<BelongTask> CREATOR = new Creator<BelongTask>() {
            @Override
            public BelongTask createFromParcel(Parcel source) {
                return new BelongTask(source);
            }

            @Override
            public BelongTask[] newArray(int size) {
                return new BelongTask[size];
            }
        };
    }

    /**
     * A content record with time, author id, cover, live id, status and url. It extends BaseBean,
     * so its parcel starts with that superclass state.
     */
    public static class BelongItem extends BaseBean{
        public String addtime;
        public int author;
        public String content;
        public String cover;
        public int liveid;
        public int status;
        public String url;

        public BelongItem() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The fields after BaseBean's data are written in declaration order, and the
            // constructor reads them back the same way.
            dest.writeString(this.addtime);
            dest.writeInt(this.author);
            dest.writeString(this.content);
            dest.writeString(this.cover);
            dest.writeInt(this.liveid);
            dest.writeInt(this.status);
            dest.writeString(this.url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        protected BelongItem(Parcel in) {
            super(in);
            this.addtime = in.readString();
            this.author = in.readInt();
            this.content = in.readString();
            this.cover = in.readString();
            this.liveid = in.readInt();
            this.status = in.readInt();
            this.url = in.readString();
        }

        public static final Creator<BelongItem> CREATOR = new Creator<BelongItem>() {
            @Override
            public BelongItem createFromParcel(Parcel source) {
                return new BelongItem(source);
            }

            @Override
            public BelongItem[] newArray(int size) {
                return new BelongItem[size];
            }
        };
    }
}
