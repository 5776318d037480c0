/*
 * Wraps the full list of sticker categories and can be passed through a Parcel. calcItemIndex
 * numbers each category by its position and passes that number down to the category's items.
 * getCategoryList builds the list of titles for display.
 */
package com.bralefen.live.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerData implements Parcelable {
    public List<StickerCategory> sticker;

    public StickerData() {
    }

    protected StickerData(Parcel in) {
        sticker = in.createTypedArrayList(StickerCategory.CREATOR);
    }

    public static final Creator<StickerData> CREATOR = new Creator<StickerData>() {
        @Override
        public StickerData createFromParcel(Parcel in) {
            return new StickerData(in);
        }

        @Override
        public StickerData[] newArray(int size) {
            return new StickerData[size];
        }
    };

    /**
     * Uses the list position as the index, so nulls still take up a slot: with [A, null, C], C's
     * items get cateIndex 2.
     */
    public void calcItemIndex() {
        if (sticker != null) {
            for (int i = 0; i < sticker.size(); i++) {
                StickerCategory stickerCategory = sticker.get(i);
                if (stickerCategory != null) {
                    stickerCategory.calcStickerIndex(i);
                }
            }
        }
    }

    /**
     * Skips null categories and empty titles, so positions in the result can differ from
     * cateIndex. For example, titles [A, "", C] give ["A", "C"], and C is at 1 while its items
     * have cateIndex 2. Returns an empty list, never null.
     */
    public List<String> getCategoryList(){
        List<String> categories = new ArrayList<>();
        if(sticker != null && sticker.size() > 0){
            for(StickerCategory cat : sticker){
                if(cat!=null && !TextUtils.isEmpty(cat.fenlei_title)){
                    categories.add(cat.fenlei_title);
                }
            }
        }
        return categories;
    }

    @Override
    public String toString() {
        return "StickerData{" +
                "sticker=" + sticker +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(sticker);
    }
}
