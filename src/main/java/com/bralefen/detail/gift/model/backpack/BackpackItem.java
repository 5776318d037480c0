/*
 * Represents one backpack item as public fields, with helpers that read its flags and a cooldown
 * check. Category sets position, progress and categoryIndex when it splits items into pages.
 * isCDIngNew later recomputes progress from the last use time in user_property and the current
 * time supplied by the cooldown helper. Items compare equal by item_id alone, and the Parcel form
 * carries every field except categoryIndex and categoryStartIndex.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.giftnew.manager.center.backpack.panel.BackpackItemCoolHelper;

public class BackpackItem implements Parcelable {

    public int id;
    /**
     * Cooldown length, in the same unit as user_property.last_usetime and the helper's time; zero
     * means the item has no cooldown.
     */
    public long cd;
    public long item_id;
    public String name;
    public String icon;
    public long start_time;
    public long end_time;
    public String expire_time_str;
    public String desc_url;
    public int use_type;
    public String use_schema;
    public int platform;
    public int is_introduce;
    public String tag_img;

    /**
     * Elapsed cooldown time, clamped to cd; Category sets it to -1 when it builds the pages.
     */
    public long progress;
    public UserProperty user_property;
    public boolean isSelected;

    public int need_anchor_uid;
    public boolean is_deny;
    public String click_toast;
    public String business;

    /**
     * Index of the page within its category that holds this item, set by
     * Category.processBackpackItem.
     */
    public int position;
    public int is_quit_stealth;

    /**
     * Index of the owning category within BackpackData.category.
     */
    public int categoryIndex;
    public int categoryStartIndex;

    /**
     * Only checks whether a cooldown length is set; whether the cooldown is currently running is
     * decided by isCDIngNew.
     */
    public boolean isCDBackpackItem() {
        return cd != 0;
    }

    // 道具是否处于cd状态
    public boolean isCDIngNew(BackpackItemCoolHelper backpackItemCoolHelper) {
        // A null helper returns false and leaves progress untouched.
        if (backpackItemCoolHelper == null) return false;
        long currentTime = backpackItemCoolHelper.getLastTime();

        if (user_property != null) {
            // 已经过cd时间
            progress = currentTime - user_property.last_usetime;
        }
        // Clamps progress so it never exceeds cd. Without user_property the previous value, such
        // as the -1 set during paging, is kept unless it already reaches cd.
        if (progress >= cd) {
            progress = cd;
        }
        boolean isCD = false;

        if (isCDBackpackItem()) {
            if (user_property != null) {
                // Both bounds are inclusive. Example with last_usetime 1000 and cd 300: at 1200
                // progress is 200 and isCD is true; at 1300 isCD is still true; at 1400 progress
                // clamps to 300 and isCD is false.
                if (currentTime >= user_property.last_usetime && currentTime <= user_property.last_usetime + cd) {
                    isCD = true;
                }
            }
        }

        return isCD;
    }

    @Override
    public String toString() {
        return "BackpackItem{" +
                "id=" + id +
                ", cd=" + cd +
                ", item_id=" + item_id +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", start_time=" + start_time +
                ", end_time=" + end_time +
                ", desc_url='" + desc_url + '\'' +
                ", use_type=" + use_type +
                ", use_schema='" + use_schema + '\'' +
                ", platform=" + platform +
                ", is_introduce=" + is_introduce +
                ", tag_img='" + tag_img + '\'' +
                ", user_property=" + user_property +
                ", progress=" + progress +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isIntroduce() {
        return 1 == is_introduce;
    }

    /**
     * need_anchor_uid 0 makes this true and 1 makes isForOther true; any other value makes both
     * checks false.
     */
    public boolean isForMe() {
        return 0 == need_anchor_uid;
    }

    public boolean isForOther() {
        return 1 == need_anchor_uid;
    }

    public boolean isSupportPayForAnother() {
        // TextUtils.equals is null-safe, so a null business gives false.
        return TextUtils.equals(business, "support_pay_for_another");
    }

    public boolean isDenyUse() {
        return is_deny;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in exactly this order, so any new field must go
        // at the same spot in both methods. Booleans travel as single bytes.
        dest.writeInt(this.position);
        dest.writeInt(this.id);
        dest.writeLong(this.cd);
        dest.writeLong(this.item_id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeLong(this.start_time);
        dest.writeLong(this.end_time);
        dest.writeString(this.desc_url);
        dest.writeInt(this.use_type);
        dest.writeString(this.use_schema);
        dest.writeInt(this.platform);
        dest.writeInt(this.is_introduce);
        dest.writeString(this.tag_img);

        dest.writeInt(this.is_quit_stealth);
        dest.writeParcelable(this.user_property, flags);
        dest.writeString(this.expire_time_str);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.business);
        dest.writeInt(this.need_anchor_uid);
        dest.writeByte(this.is_deny ? (byte) 1 : (byte) 0);
        dest.writeString(this.click_toast);

        dest.writeLong(this.progress);
    }

    public BackpackItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, starting with position; categoryIndex and
     * categoryStartIndex are not in the parcel and stay 0.
     */
    protected BackpackItem(Parcel in) {
        this.position = in.readInt();
        this.id = in.readInt();
        this.cd = in.readLong();
        this.item_id = in.readLong();
        this.name = in.readString();
        this.icon = in.readString();
        this.start_time = in.readLong();
        this.end_time = in.readLong();
        this.desc_url = in.readString();
        this.use_type = in.readInt();
        this.use_schema = in.readString();
        this.platform = in.readInt();
        this.is_introduce = in.readInt();
        this.tag_img = in.readString();

        this.is_quit_stealth = in.readInt();
        this.user_property = in.readParcelable(UserProperty.class.getClassLoader());
        this.expire_time_str = in.readString();
        this.isSelected = in.readByte() != 0;
        this.business = in.readString();
        this.need_anchor_uid = in.readInt();
        this.is_deny = in.readByte() != 0;
        this.click_toast = in.readString();

        this.progress = in.readLong();
    }

    public static final Parcelable.Creator<BackpackItem> CREATOR = new Parcelable.Creator<BackpackItem>() {
        @Override
        public BackpackItem createFromParcel(Parcel source) {
            return new BackpackItem(source);
        }

        @Override
        public BackpackItem[] newArray(int size) {
            return new BackpackItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BackpackItem)) return false;

        BackpackItem bag = (BackpackItem) o;

        // Identity is item_id only, so collections that match by equals treat two items with the
        // same item_id as one even if their other fields differ.
        return bag.item_id == item_id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit item_id the same way Long.hashCode does, which keeps hashCode
        // consistent with equals.
        return (int) (item_id ^ (item_id >>> 32));
    }


}
