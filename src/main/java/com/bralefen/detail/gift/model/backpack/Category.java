/*
 * Turns a category's ordered item keys into pages and a flat item list, and keeps the indexes that
 * place those pages in BackpackData's combined page list. processBackpackItem resolves each key
 * through the shared item map and stamps the page, progress and category index on each item it
 * finds. Each found item is added to both portBackpackItems and landBackpackItems; BackpackData
 * then fills startIndex, endIndex, size and position. A per-user preference, keyed by user id and
 * category id, is compared with version to decide the new-tips check. Only category_id, name and
 * item are parcelled.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.user.UserUtilsLite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 背包分类，item 是该分类下物品的 key 列表
 * <p>
 * Category_id 1：道具
 */
public class Category implements Parcelable {

    private static String createNewTipsKey(Category category) {
        if (category == null) {
            return "";
        }
        // The key is the user id, an underscore and the category id, so each user has one stored
        // version per category.
        return UserUtilsLite.getUid() + "_" + category.category_id;
    }

    private boolean isShowNewTips() {
        String cacheVersion = PreferenceCacheManagerLite.getString(createNewTipsKey(this), "");
        // True whenever the stored string differs from version.
        return !TextUtils.equals(cacheVersion, version);
    }

    public final List<List<BackpackItem>> portBackpackItems = new ArrayList<>();
    public final List<BackpackItem> landBackpackItems = new ArrayList<>();
    public final List<BackpackItem> propsBackpackItems = new ArrayList<>();
    public long category_id;
    public String name;
    public List<String> item;
    public int position;
    public int indicatorIndex;

    /**
     * The category's page range in the list built by BackpackData.getPortBackpackItemList;
     * endIndex is inclusive and size is the page count.
     */
    public int startIndex;
    public int endIndex;
    public int size;
    public String version;


    List<List<BackpackItem>> getPortBackpackItems() {
        return portBackpackItems;
    }

    public boolean isProps() {
        return category_id == 1;
    }

    // 每 10 个物品分为一页
    void processBackpackItem(Map<String, BackpackItem> item_list, int index) {
        // Even with nothing to resolve, the category gets one empty page so it still occupies a
        // slot in the combined page list.
        if (item_list == null || item_list.isEmpty()) {
            portBackpackItems.add(new ArrayList<>());
            return;
        }
        if (item == null || item.isEmpty()) {
            portBackpackItems.add(new ArrayList<>());
            return;
        }
        int pageIndex = 0;
        for (int i = 0; item != null && i < item.size(); i++) {
            if (i == 0 && portBackpackItems.isEmpty()) {
                portBackpackItems.add(new ArrayList<>());
            }
            // Page breaks follow the key's position, not the count of resolved items, so an empty
            // or unknown key still uses up a slot. For example, 25 keys give pages for keys 0 to
            // 9, 10 to 19 and 20 to 24.
            if (i != 0 && i % 10 == 0) {
                portBackpackItems.add(++pageIndex, new ArrayList<>());
            }
            String itemId = this.item.get(i);
            if (TextUtils.isEmpty(itemId)) {
                continue;
            }
            List<BackpackItem> items = portBackpackItems.get(pageIndex);
            BackpackItem backpackItem = item_list.get(itemId);
            if (backpackItem == null) {
                continue;
            }
            backpackItem.position = pageIndex;
            // Resets progress to -1 until BackpackItem.isCDIngNew computes it.
            backpackItem.progress = -1;
            backpackItem.categoryIndex = index;
            items.add(backpackItem);
            landBackpackItems.add(backpackItem);
        }
    }

    @Override
    public String toString() {
        return "Category{" +
                "category_id=" + category_id +
                ", name='" + name + '\'' +
                ", item=" + item +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these three fields are written. The pages, flat list, indexes and version are
        // empty, zero or null after unparceling until processBackpackItem and BackpackData run
        // again.
        dest.writeLong(this.category_id);
        dest.writeString(this.name);
        dest.writeList(this.item);
    }

    public Category() {
    }

    protected Category(Parcel in) {
        this.category_id = in.readLong();
        this.name = in.readString();
        this.item = new ArrayList<String>();
        in.readList(this.item, Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
