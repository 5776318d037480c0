/*
 * Holds one titled sticker category and its items, and can be passed through an Android Parcel.
 * The parcel constructor reads the fields in the same order writeToParcel writes them: id, title,
 * then the typed item list. StickerData calls calcStickerIndex to give each item the index of its
 * category.
 */
package com.bralefen.live.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StickerCategory implements Parcelable {
    public String fenlei_id;
    public String fenlei_title;
    public List<StickerItem> fenlei_arr;

    protected StickerCategory(Parcel in) {
        fenlei_id = in.readString();
        fenlei_title = in.readString();
        fenlei_arr = in.createTypedArrayList(StickerItem.CREATOR);
    }

    public static final Creator<StickerCategory> CREATOR = new Creator<StickerCategory>() {
        @Override
        public StickerCategory createFromParcel(Parcel in) {
            return new StickerCategory(in);
        }

        @Override
        public StickerCategory[] newArray(int size) {
            return new StickerCategory[size];
        }
    };

    /**
     * Writes cateIndex into every non-null item; a null list or a null entry is skipped without
     * error.
     */
    public void calcStickerIndex(int cateIndex) {
        if (fenlei_arr != null) {
            for (int i = 0; i < fenlei_arr.size(); i++) {
                StickerItem stickerItem = fenlei_arr.get(i);
                if (stickerItem != null) {
                    stickerItem.cateIndex = cateIndex;
                }
            }
        }
    }

    public boolean isText(){
        // Only the category whose id is exactly "2" counts as text; a null id gives false.
        return "2".equals(fenlei_id);
    }

    @Override
    public String toString() {
        return "StickerCategory{" +
                "fenlei_id='" + fenlei_id + '\'' +
                ", fenlei_title='" + fenlei_title + '\'' +
                ", fenlei_arr=" + fenlei_arr +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fenlei_id);
        dest.writeString(fenlei_title);
        dest.writeTypedList(fenlei_arr);
    }
}
