/*
 * Keeps the uid of the user shown in a mini profile together with their gift totals and the room's
 * status, and answers role questions by scanning roomStatus.users for a matching userid. Checks
 * about the logged-in user match against UserUtilsLite.getUid() instead of uid.
 * setMiniUserAreaController edits the matched entry in place, so later checks on the same bean see
 * the change.
 */
package com.bralefen.dialog.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.BaseBean;

import java.util.Iterator;
import java.util.List;

public class MiniProfileBean extends BaseBean {
    public String uid;
    public MiniGiftBean disRewardTotal;//带格式化输出
    public MiniRoomStatusBean roomStatus;

    public MiniProfileBean() {
    }

    /**
     * A null roomStatus, a null or empty users list, or no entry whose userid equals the logged-in
     * uid all give false. The first matching entry decides, so later duplicates are ignored. For
     * example, a match with isAdmin true and AdminType 1 still returns false, since only common
     * controllers count.
     */
    public boolean isLoginUserAreaController() {
        if (roomStatus == null) {
            return false;
        }
        if (roomStatus.users == null || roomStatus.users.size() == 0) {
            return false;
        }
        for (MiniUserStatusBean user : roomStatus.users) {
            if (TextUtils.equals(UserUtilsLite.getUid(), user.userid)) {
                return user.isCommonAreaController();
            }
        }
        return false;
    }

    public boolean isLoginUserFansVip() {
        if (roomStatus == null) {
            return false;
        }
        if (roomStatus.users == null || roomStatus.users.size() == 0) {
            return false;
        }
        for (MiniUserStatusBean user : roomStatus.users) {
            if (TextUtils.equals(UserUtilsLite.getUid(), user.userid)) {
                return user.isFansVip();
            }
        }
        return false;
    }

    /**
     * A null or empty uid returns false before any lookup.
     */
    public boolean isMiniUserAreaController() {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        if (roomStatus == null) {
            return false;
        }
        if (roomStatus.users == null || roomStatus.users.size() == 0) {
            return false;
        }
        for (MiniUserStatusBean user : roomStatus.users) {
            if (TextUtils.equals(uid, user.userid)) {
                return user.isCommonAreaController();
            }
        }
        return false;
    }

    /**
     * True only when uid is non-empty, roomStatus exists and uid equals the room's author; the
     * users list plays no part.
     */
    public boolean isMiniUserAuthor() {
        if (!TextUtils.isEmpty(uid) && roomStatus != null) {
            return TextUtils.equals(uid, roomStatus.author);
        }
        return false;
    }

    /**
     * Runs the same scan as isLoginUserFansVip, but keyed on uid (the profiled user) rather than
     * the logged-in one.
     */
    public boolean isMiniUserFansVip() {
        if (roomStatus == null) {
            return false;
        }
        if (roomStatus.users == null || roomStatus.users.size() == 0) {
            return false;
        }
        for (MiniUserStatusBean user : roomStatus.users) {
            if (TextUtils.equals(uid, user.userid)) {
                return user.isFansVip();
            }
        }
        return false;
    }

    public boolean isMiniUserPerformer() {
        if (TextUtils.isEmpty(uid)) {

        }
        return false;
    }

    /**
     * Reads isSilence from the first entry matching uid; no match or missing data means not
     * silenced.
     */
    public boolean isMiniUserSilence() {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        if (roomStatus == null) {
            return false;
        }
        if (roomStatus.users == null || roomStatus.users.size() == 0) {
            return false;
        }
        for (MiniUserStatusBean user : roomStatus.users) {
            if (TextUtils.equals(uid, user.userid)) {
                return user.isSilence;
            }
        }
        return false;
    }

    /**
     * Changes only the first entry whose userid equals uid. If no entry matches it does nothing,
     * so no entry is ever added.
     */
    public void setMiniUserAreaController(boolean yes) {
        if (roomStatus == null) {
            return;
        }
        if (roomStatus.users == null || roomStatus.users.size() == 0) {
            return;
        }
        for (MiniUserStatusBean user : roomStatus.users) {
            if (TextUtils.equals(uid, user.userid)) {
                user.isAdmin = yes;
                // Forcing type 0 makes isCommonAreaController return exactly yes afterwards, and
                // it drops any honor-controller status held through type 1.
                user.AdminType = 0;//普通房管
                return;
            }
        }
    }

    @Override
    public String toString() {
        return "MiniProfileBean{" +
                "uid='" + uid + '\'' +
                ", disRewardTotal=" + disRewardTotal +
                ", roomStatus=" + roomStatus +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class state goes first, so the Parcel constructor calls super(in) before reading
        // uid.
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeParcelable(this.disRewardTotal, flags);
        dest.writeParcelable(this.roomStatus, flags);
    }

    protected MiniProfileBean(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.disRewardTotal = in.readParcelable(MiniGiftBean.class.getClassLoader());
        this.roomStatus = in.readParcelable(MiniRoomStatusBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<MiniProfileBean> CREATOR = new Parcelable.Creator<MiniProfileBean>() {
        public MiniProfileBean createFromParcel(Parcel source) {
            return new MiniProfileBean(source);
        }

        public MiniProfileBean[] newArray(int size) {
            return new MiniProfileBean[size];
        }
    };
}
