/*
 * Holds a backpack listing: a list of categories, a map from item key to item, and a total count.
 * First, processCategory lets each category resolve its keys against item_list into pages. Then
 * getPortBackpackItemList joins every category's pages into one list and records each category's
 * start, end and size in that list. Separately, cdCoolItemsNew gathers the items still cooling
 * down from each category's flat item list. Only the raw fields travel through the Parcel, so the
 * pages and indexes are rebuilt by running processCategory again.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.giftnew.manager.center.backpack.panel.BackpackItemCoolHelper;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackpackData extends BaseBean {

    public int totalnum;
    public List<Category> category;
    public Map<String, BackpackItem> item_list;

    /**
     * Holds this object's lock while walking every category's flat item list, in category order
     * and then item order. It collects each item for which isCDIngNew reports an active cooldown,
     * and isCDIngNew also refreshes each visited item's progress along the way. The result is an
     * empty list, never null, when there are no categories or no item is cooling down.
     */
    public List<BackpackItem> cdCoolItemsNew(BackpackItemCoolHelper backpackItemCoolHelper) {

        List<BackpackItem> todoCoolBackpackItems = new ArrayList<>();
        synchronized (this) {
            if (category == null || category.isEmpty()) {
                return todoCoolBackpackItems;
            }
            for (Category item : category) {
                if (item.landBackpackItems == null || item.landBackpackItems.isEmpty()) {
                    continue;
                }
                for (BackpackItem backpackItem : item.landBackpackItems) {
                    if (backpackItem.isCDIngNew(backpackItemCoolHelper)) {
                        todoCoolBackpackItems.add(backpackItem);
                    }
                }
            }
            return todoCoolBackpackItems;
        }
    }

    /**
     * Concatenates all categories' pages into one list, so a page's index here is its global
     * index. For example, a first category with 3 pages gets startIndex 0, endIndex 2 and size 3;
     * a second with 1 page gets startIndex 3, endIndex 3 and size 1. A null category is skipped
     * but still uses up its position number. The pages must already have been filled by
     * processCategory.
     */
    public List<List<BackpackItem>> getPortBackpackItemList() {
        List<List<BackpackItem>> portBackpackItems = new ArrayList<>();
        // The category list is re-checked on every pass, so a null list simply yields an empty
        // result.
        for (int i = 0; category != null && i < category.size(); i++) {
            Category category = this.category.get(i);
            if (category == null) continue;
            int startIndex = portBackpackItems.size();
            category.startIndex = startIndex;

            // The selected category's global start index is pushed to BackpackManager as soon as
            // the loop reaches it, before that category's own pages are appended.
            if (BackpackManager.getSelectedCategoryId() == category.category_id) {
                BackpackManager.setSelectedCategoryStartIndex(category.startIndex);
            }

            List<List<BackpackItem>> backpackItems = category.getPortBackpackItems();
            if (backpackItems == null) continue;
            portBackpackItems.addAll(backpackItems);
            category.size = backpackItems.size();
            int endIndex = portBackpackItems.size() - 1;
            category.endIndex = endIndex;

            category.position = i;
        }

        return portBackpackItems;
    }

    /**
     * Must run before getPortBackpackItemList. Each category receives its index in the list, which
     * its items then record as categoryIndex.
     */
    public void processCategory() {
        for (int i = 0; category != null && i < category.size(); i++) {
            Category categoryItem = category.get(i);
            if (categoryItem == null) continue;
            categoryItem.processBackpackItem(item_list, i);
        }
    }

    @Override
    public String toString() {
        return "BackpackData{" +
                "totalnum=" + totalnum +
                ", category=" + category +
                ", item_list=" + item_list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.totalnum);
        dest.writeTypedList(this.category);
        // A null item_list is written as an empty map. The map is written as a count followed by
        // key/value pairs.
        Map<String, BackpackItem> items = this.item_list != null ? this.item_list : new HashMap<String, BackpackItem>();
        dest.writeInt(items.size());
        for (Map.Entry<String, BackpackItem> entry : items.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    public BackpackData() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, after the superclass has
     * read its own data.
     */
    protected BackpackData(Parcel in) {
        super(in);
        this.totalnum = in.readInt();
        this.category = in.createTypedArrayList(Category.CREATOR);
        // The count written by writeToParcel sizes the map, so item_list is never null after
        // unparceling.
        int item_listSize = in.readInt();
        this.item_list = new HashMap<String, BackpackItem>(item_listSize);
        for (int i = 0; i < item_listSize; i++) {
            String key = in.readString();
            BackpackItem value = in.readParcelable(BackpackItem.class.getClassLoader());
            this.item_list.put(key, value);
        }
    }

    public static final Parcelable.Creator<BackpackData> CREATOR = new Parcelable.Creator<BackpackData>() {
        @Override
        public BackpackData createFromParcel(Parcel source) {
            return new BackpackData(source);
        }

        @Override
        public BackpackData[] newArray(int size) {
            return new BackpackData[size];
        }
    };
}
