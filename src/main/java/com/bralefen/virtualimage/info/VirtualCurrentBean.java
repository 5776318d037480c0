/*
 * Carries the current avatar record: ids, gender, deduct and buy flags, timestamps, a property
 * string, a screenshot and a uid, plus an isNew flag. The fields are public and also have getters
 * and setters, and the class is Parcelable so a record can travel between Android components.
 */
package com.bralefen.virtualimage.info;

import android.os.Parcel;
import android.os.Parcelable;

public class VirtualCurrentBean implements Parcelable {
    /**
     * addTime : 1556873094043
     * amount : 0
     * currentGender : M
     * deductType : 0
     * id : 148
     * isCurrent : 0
     * modTime : 1556873094043
     * needBuy : 0
     * property : {}
     * roleId : 1
     */

    public long addTime;
    public int amount;
    public String currentGender;
    public int deductType;
    public long id;
    /**
     * isCurrent and needBuy are int flags rather than booleans, so their meaning rests on the
     * values supplied; nothing here restricts them.
     */
    public int isCurrent;
    public long modTime;
    public int needBuy;
    /**
     * Kept as a raw string; any structure inside it is left to callers to parse.
     */
    public String property;
    public long roleId;
    public String screenShot;
    public String uid;
    /**
     * Not part of the sample payload above, yet it still travels through the parcel as a single
     * byte.
     */
    public boolean isNew;

    public long getAddTime() {
        return addTime;
    }

    public int getAmount() {
        return amount;
    }

    public String getCurrentGender() {
        return currentGender;
    }

    public int getDeductType() {
        return deductType;
    }

    public long getId() {
        return id;
    }

    public int getIsCurrent() {
        return isCurrent;
    }

    public long getModTime() {
        return modTime;
    }

    public int getNeedBuy() {
        return needBuy;
    }

    public String getProperty() {
        return property;
    }

    public long getRoleId() {
        return roleId;
    }

    public String getScreenShot() {
        return screenShot;
    }

    public String getUid() {
        return uid;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCurrentGender(String currentGender) {
        this.currentGender = currentGender;
    }

    public void setDeductType(int deductType) {
        this.deductType = deductType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsCurrent(int isCurrent) {
        this.isCurrent = isCurrent;
    }

    public void setModTime(long modTime) {
        this.modTime = modTime;
    }

    public void setNeedBuy(int needBuy) {
        this.needBuy = needBuy;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setScreenShot(String screenShot) {
        this.screenShot = screenShot;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Thirteen values are written in field order; the Parcel constructor must read them in exactly
     * this order and with the same types, or every later field is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.addTime);
        dest.writeInt(this.amount);
        dest.writeString(this.currentGender);
        dest.writeInt(this.deductType);
        dest.writeLong(this.id);
        dest.writeInt(this.isCurrent);
        dest.writeLong(this.modTime);
        dest.writeInt(this.needBuy);
        dest.writeString(this.property);
        dest.writeLong(this.roleId);
        dest.writeString(this.screenShot);
        dest.writeString(this.uid);
        // The flag is encoded as byte 1 or 0, and reading treats any non-zero byte as true.
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
    }

    public VirtualCurrentBean() {
    }

    /**
     * Reads use the same widths as the writes: long for ids and times, int for flags and amount.
     */
    protected VirtualCurrentBean(Parcel in) {
        this.addTime = in.readLong();
        this.amount = in.readInt();
        this.currentGender = in.readString();
        this.deductType = in.readInt();
        this.id = in.readLong();
        this.isCurrent = in.readInt();
        this.modTime = in.readLong();
        this.needBuy = in.readInt();
        this.property = in.readString();
        this.roleId = in.readLong();
        this.screenShot = in.readString();
        this.uid = in.readString();
        this.isNew = in.readByte() != 0;
    }

    /**
     * Used by Android to rebuild a record from a parcel and to size arrays of records.
     */
    public static final Creator<VirtualCurrentBean> CREATOR = new Creator<VirtualCurrentBean>() {
        @Override
        public VirtualCurrentBean createFromParcel(Parcel source) {
            return new VirtualCurrentBean(source);
        }

        @Override
        public VirtualCurrentBean[] newArray(int size) {
            return new VirtualCurrentBean[size];
        }
    };
}
