/*
 * Groups the gifts of one gift-panel tab and splits them into fixed-size pages. processPortList
 * pages giftModels into giftPortModels, stamps each gift with its slot, page and category, and
 * indexes it by gift id; GiftListBean calls it for every tab with a running page offset. A "new"
 * marker per tab comes from comparing the tab's version with the version saved in preferences, and
 * setClickNewTabTips updates that saved version. The object also travels in a Parcel, and
 * writeToParcel and the Parcel constructor share one fixed field order.
 */
package com.bralefen.detail.gift.model.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.manager.PreferenceCacheManagerLite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼物分组bean
 */
public class Category implements Parcelable {
    /**
     * Defaults to NormalData, so a new tab can show the new marker unless it is set to WishData.
     */
    public String categoryName = NormalData;
    public int platform;
    public static final int MYSELF_MAX_LIST = 60;
    public String category_id;
    public String name;
    public String version;
    public int category_type;
    public UserLimit user_limit;
    public int refresh = 0;
    public RoomLimit room_limit;
    public List<String> gift = new ArrayList<>();
    public List<GiftModel> giftModels = new ArrayList<>();
    public String categoryNewTips;
    //是否显示new标签
    public boolean isShowCategoryTips = false;
    /**
     * Set by GiftListBean.processPortList. startIndex and endIndex are the overall page numbers of
     * this tab's first and last page in the combined list, position is the tab's index among the
     * tabs, and size is its page count.
     */
    public int startIndex, endIndex;
    public int position;
    public int indicatorIndex;
    public int size;
    public List<List<GiftModel>> giftPortModels = new ArrayList<>();

    public static final String WishData = "WishData";    //心愿列表的Category
    public static final String NormalData = "NormalData";  //正常左右滑动的Category

    /**
     * Set when the object is constructed, including when it is read back from a Parcel, because it
     * is not written to the Parcel.
     */
    public long lastUpdateTime = System.currentTimeMillis();

    /**
     * 按giftid保存礼物
     */
    public Map<String, GiftModel> mGiftModelMap = new LinkedHashMap<>();


    /**
     * 初始化刷新时间
     */
    public void initUpdateTime() {
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Builds the preferences key once and caches it in categoryNewTips; for example, platform 1
     * and id "7" give "gift_category_newtips1_7". Changing platform or category_id afterwards does
     * not change a key that was already built.
     */
    private String createNewTipsKey() {
        if (TextUtils.isEmpty(categoryNewTips)) {
            categoryNewTips = "gift_category_newtips" + this.platform + "_" + this.category_id;
        }
        return categoryNewTips;
    }

    public Category() {

    }

    /**
     * True only for a NormalData tab whose stored version differs from version. A missing entry
     * reads as "", so a tab shows the marker until setClickNewTabTips stores its version, and it
     * shows again whenever version changes.
     */
    private boolean isShowNewTips() {
        if (TextUtils.equals(categoryName, WishData)) {//心愿列表 不显示
            return false;
        }
        return !TextUtils.equals(PreferenceCacheManagerLite.getString(createNewTipsKey(), ""), version) && TextUtils.equals(categoryName, NormalData);//非心愿列表 Category,显示
    }

    /**
     * 此tab有用户限制或房间限制时返回true
     */
    public boolean isLimitCategory() {
        if (isUserLimit())
            return true;
        if (isRoomLimit())
            return true;
        return false;
    }

    /**
     * Splits giftModels into pages of count items and returns giftPortModels, which is cleared and
     * refilled on each call. count must be positive, because zero throws ArithmeticException in
     * the division. Example: 10 gifts with count 8 give 10/8 = 1, plus 1 for the remainder, so 2
     * pages. Gifts 0 to 7 go on page 0, and gifts 8 and 9 go on page 1 at slots 0 and 1, with
     * pageIndex startPage and startPage + 1.
     */
    public List<List<GiftModel>> processPortList(int count, int startPage) {
        // The marker flag is refreshed on every paging so that GiftListBean can read it right
        // after this call.
        isShowCategoryTips = isShowNewTips();
        if (this.giftModels != null) {
            int pageCount = this.giftModels.size() / count + (this.giftModels.size() % count > 0 ? 1 : 0);
            giftPortModels.clear();
            // With no gifts pageCount is 0, so the fill loop below does not run and the single
            // empty page keeps the tab visible.
            if (pageCount == 0) {//没有礼物时 在Panel 也占一页
                giftPortModels.add(new ArrayList<GiftModel>());
            } else {
                for (int i = 0; i < pageCount; i++) {
                    giftPortModels.add(new ArrayList<GiftModel>());
                }
            }

            for (int page = 0; page < pageCount; page++) {
                List<GiftModel> items = new ArrayList<>(count);
                for (int size = 0; size < count; size++) {
                    int position = page * count + size;
                    if (position >= this.giftModels.size()) {
                        break;
                    } else {
                        // Gifts are stamped in place, so the same GiftModel objects are shared by
                        // giftModels, the pages and mGiftModelMap. If a gift id repeats, the map
                        // keeps the last object stamped with it.
                        GiftModel item = this.giftModels.get(position);
                        item.position = size;//position是针对一屏的所以要定义成个数
                        items.add(item);
                        item.categoryID = category_id;
                        item.pageIndex = startPage + page;//记录礼物所在页数以及在这一列的哪个位置
                        if (item != null)
                            mGiftModelMap.put(item.giftid, item);
                    }
                }
                // The pages were created above, so each one is refilled with its items.
                giftPortModels.get(page).clear();
                giftPortModels.get(page).addAll(items);
            }
        }
        return giftPortModels;
    }

    /**
     * 礼物中的设置栏 已点击过New状态则表明此tab已显示过，无需再显示
     */
    public void setClickNewTabTips() {
        // Saving the current version keeps isShowNewTips false until version changes. Clearing the
        // flag here updates the tab at once, without another paging.
        PreferenceCacheManagerLite.putString(createNewTipsKey(), this.version);
        isShowCategoryTips = false;
    }

    /**
     * 该tab是否有用户限制
     */
    private boolean isUserLimit() {
        // A limit exists only when user_limit is present and its type is non-empty and not "0"; a
        // null or empty type counts as no limit.
        if (user_limit != null) {
            if (!TextUtils.isEmpty(this.user_limit.user_limit_type))
                return !TextUtils.equals(this.user_limit.user_limit_type, "0");
            else
                return false;
        }
        return false;
    }

    /**
     * 该tab是否有房间限制
     */
    private boolean isRoomLimit() {
        // Applies the same rule as isUserLimit, to room_limit.room_limit_type.
        if (room_limit != null) {
            if (!TextUtils.isEmpty(this.room_limit.room_limit_type))
                return !TextUtils.equals(this.room_limit.room_limit_type, "0");
            else return false;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Category{" +
                "gift=" + gift +
                ", giftModels=" + giftModels +
                ", mGiftModelMap=" + mGiftModelMap +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match Category(Parcel) exactly. user_limit, room_limit,
        // refresh, lastUpdateTime and mGiftModelMap are not written, so a copy read back has them
        // at their initial values.
        dest.writeString(this.categoryName);
        dest.writeInt(this.platform);
        dest.writeString(this.category_id);
        dest.writeString(this.name);
        dest.writeString(this.version);
        dest.writeInt(this.category_type);
        dest.writeStringList(this.gift);
        dest.writeTypedList(this.giftModels);
        dest.writeString(this.categoryNewTips);
        dest.writeByte(this.isShowCategoryTips ? (byte) 1 : (byte) 0);
        dest.writeInt(this.startIndex);
        dest.writeInt(this.endIndex);
        dest.writeInt(this.position);
        dest.writeInt(this.indicatorIndex);
        dest.writeInt(this.size);
        // giftPortModels is written last and read back last by the constructor.
        dest.writeList(this.giftPortModels);
    }

    /**
     * Field initializers run before this body, so giftPortModels is already an empty list when
     * readList appends to it.
     */
    protected Category(Parcel in) {
        this.categoryName = in.readString();
        this.platform = in.readInt();
        this.category_id = in.readString();
        this.name = in.readString();
        this.version = in.readString();
        this.category_type = in.readInt();
        this.gift = in.createStringArrayList();
        this.giftModels = in.createTypedArrayList(GiftModel.CREATOR);
        this.categoryNewTips = in.readString();
        this.isShowCategoryTips = in.readByte() != 0;
        this.startIndex = in.readInt();
        this.endIndex = in.readInt();
        this.position = in.readInt();
        this.indicatorIndex = in.readInt();
        this.size = in.readInt();
        // The inner pages come back as lists holding GiftModel objects, loaded with GiftModel's
        // class loader.
        in.readList(this.giftPortModels, GiftModel.class.getClassLoader());
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };


    /**
     * Carries the user restriction type that isUserLimit reads. It declares only a Parcel
     * constructor, which reads back the single string that writeToParcel writes.
     */
    public static class UserLimit implements Parcelable {
        public String user_limit_type;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.user_limit_type);
        }

        protected UserLimit(Parcel in) {
            this.user_limit_type = in.readString();
        }

        public static final Creator<UserLimit> CREATOR = new Creator<UserLimit>() {
            @Override
            public UserLimit createFromParcel(Parcel source) {
                return new UserLimit(source);
            }

            @Override
            public UserLimit[] newArray(int size) {
                return new UserLimit[size];
            }
        };
    }

    /**
     * Room counterpart of UserLimit; isRoomLimit reads it, and it is parceled as one string.
     */
    public static class RoomLimit implements Parcelable {
        public String room_limit_type;//0不受限

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.room_limit_type);
        }

        protected RoomLimit(Parcel in) {
            this.room_limit_type = in.readString();
        }

        public static final Creator<RoomLimit> CREATOR = new Creator<RoomLimit>() {
            @Override
            public RoomLimit createFromParcel(Parcel source) {
                return new RoomLimit(source);
            }

            @Override
            public RoomLimit[] newArray(int size) {
                return new RoomLimit[size];
            }
        };
    }


}
