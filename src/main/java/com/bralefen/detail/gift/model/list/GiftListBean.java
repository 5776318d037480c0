/*
 * Holds a gift list's tabs and turns them into one continuous run of pages for the panel.
 * processPortList walks category in order and has each Category page its gifts at the running
 * offset. It appends those pages to giftPortTabModels and records each tab's page range, index and
 * new-marker state. getCategoryMap and showGiftNewTips reflect only what processPortList has
 * filled in, and removeCategoryTips drops one tab's marker entry.
 */
package com.bralefen.detail.gift.model.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 主播礼物列表
 */
public class GiftListBean extends BaseBean {
    /**
     * Filled by processPortList and keyed by category_id. It is not cleared there, so a later tab
     * with the same id replaces an earlier one.
     */
    private Map<String, Category> mCategoryMap = new HashMap<>();
    public ArrayList<Category> category = null;
    public int platform;
    public String totalnum;
    public String version;

    public List<List<GiftModel>> giftPortTabModels = new ArrayList<>();

    public Set<GiftModel> pkFreeGiftModel;

    //红点
    private HashMap<String, Boolean> showNewTipsHashMap = new HashMap<>();

    public Set<String> giftSet = new HashSet<>();
    public List<GiftCustomRepeatBean> repeat;

    public GiftHalfBean half;

    public GiftListBean() {
    }

    public Map<String, Category> getCategoryMap() {
        return mCategoryMap;
    }

    public boolean isEmpty() {
        return category == null || category.size() == 0;
    }

    /**
     * Pages every tab at count items per page, except tabs with category_type 3, which get 3 per
     * page. Example with count 8: tab A with 10 gifts gets startIndex 0, two pages and endIndex 1.
     * Tab B of type 3 with 4 gifts then gets startIndex 2, two pages and endIndex 3. Null tabs are
     * skipped and take no pages, and a null category list leaves everything unchanged.
     */
    public void processPortList(int count) {
        if (category != null) {
            giftPortTabModels.clear();
            for (int i = 0; i < category.size(); i++) {
                Category c = category.get(i);
                if (c != null) {
                    mCategoryMap.put(c.category_id, c);
                    if (c != null) {
                        List<List<GiftModel>> items;
                        int indexStart = giftPortTabModels.size();//在添加前记录开始位置来标记礼物所在页数
                        c.startIndex = indexStart;
                        if (c.category_type == 3) {
                            items = c.processPortList(3, indexStart);
                        } else {
                            items = c.processPortList(count, indexStart);
                        }

                        giftPortTabModels.addAll(items);
                        // Computed after appending, so when items is non-empty this is the overall
                        // index of the tab's last page.
                        c.endIndex = giftPortTabModels.size() - 1;
                        c.position = i;
                        c.size = items.size();
                        // Only tabs showing the marker are added, and nothing is removed here. A
                        // tab therefore stays counted until removeCategoryTips is called with its
                        // id.
                        if (c.isShowCategoryTips) {
                            showNewTipsHashMap.put(c.category_id, c.isShowCategoryTips);
                        }
                    }
                }
            }
        }
    }

    public void removeCategoryTips(String category_id) {
        showNewTipsHashMap.remove(category_id);
    }

    /**
     * 重置PK免费礼物进度条
     */
    public void resetPKFreeGift() {
        // Does nothing when the set is null or empty, and skips null entries.
        if (pkFreeGiftModel != null && pkFreeGiftModel.size() > 0) {
            for (GiftModel model : pkFreeGiftModel) {
                if (model != null) {
                    model.resetPKFreeProgress();
                }
            }
        }
    }

    /**
     * True while at least one tab id remains in the marker map.
     */
    public boolean showGiftNewTips() {
        return showNewTipsHashMap.size() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only these four fields go into the parcel, after the BaseBean fields; the
     * category map, pages, tips, gift set, repeat and half are rebuilt or lost.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.platform);
        dest.writeString(this.totalnum);
        dest.writeString(this.version);
        dest.writeTypedList(this.category);
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them, after BaseBean's own
     * fields are read through super(in).
     */
    protected GiftListBean(Parcel in) {
        super(in);
        this.platform = in.readInt();
        this.totalnum = in.readString();
        this.version = in.readString();
        this.category = in.createTypedArrayList(Category.CREATOR);
    }

    public static final Creator<GiftListBean> CREATOR = new Creator<GiftListBean>() {
        @Override
        public GiftListBean createFromParcel(Parcel source) {
            return new GiftListBean(source);
        }

        @Override
        public GiftListBean[] newArray(int size) {
            return new GiftListBean[size];
        }
    };

}
