/*
 * Represents one sticker, its download status and its position in the sticker tabs, and can be
 * passed through a Parcel. A sticker counts as downloaded when its folder under
 * FileUtilsLite.getStickerDir(), named by texiao_id, exists and holds at least one entry.
 * checkDownload stores that result in status once per instance. isDownload checks the disk again
 * on every call and does not touch status. Every field, including the private checked flag, is
 * written and read back in one fixed order.
 */
package com.bralefen.live.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.utils.FileUtilsLite;

import java.io.File;

public class StickerItem implements Parcelable {
    public static final int NOT_DOWNLOAD = 0;
    public static final int DOWNLOADED = 1;
    public static final int DOWNLOADING = 2;
    public static final int WEBP = 1;
    public String texiao_id;
    public String texiao_img_normal;
    public String texiao_url;
    public String texiao_text;
    public boolean isLocalImage;
    public int supportWebp;

    /**
     * Holds one of NOT_DOWNLOAD, DOWNLOADED or DOWNLOADING.
     */
    public int status = NOT_DOWNLOAD;
    public int cateIndex;
    /**
     * -1 until a position is assigned.
     */
    public int position = -1;
    private boolean checkecd = false;

    public StickerItem(boolean isLocalImage) {
        this.isLocalImage = isLocalImage;
    }

    /**
     * Does nothing when texiao_id is empty or a check has already run. Otherwise it resets status
     * to NOT_DOWNLOAD and then raises it to DOWNLOADED if the folder has at least one entry. This
     * means an earlier DOWNLOADING value is overwritten by the first check.
     */
    public void checkDownload() {
        if(!TextUtils.isEmpty(texiao_id) && !checkecd){
            status = NOT_DOWNLOAD;
            String dirPath = FileUtilsLite.getStickerDir() + this.texiao_id + File.separator;
            File file = new File(dirPath);
            if (file.isDirectory()) {
                String[] images = file.list();
                if (images != null && images.length > 0) {
                    status = StickerItem.DOWNLOADED;
                }
            }
            // The flag is set whether or not the folder was found, so a sticker that finishes
            // downloading later keeps its old status from this method.
            checkecd = true;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        StickerItem stickerItem = (StickerItem) obj;
        // Items are equal only by a non-empty texiao_id; two items that both have an empty or null
        // id are never equal.
        return (!TextUtils.isEmpty(texiao_id)) && TextUtils.equals(this.texiao_id, stickerItem.texiao_id);
    }

    /**
     * Unlike the paths used for the download checks, this path has no trailing separator.
     */
    public String getFolderPath() {
        return FileUtilsLite.getStickerDir() + this.texiao_id;
    }


    public boolean isDownload() {
        String dirPath = FileUtilsLite.getStickerDir() + this.texiao_id + File.separator;
        File file = new File(dirPath);
        if (file.isDirectory()) {
            String[] images = file.list();
            if (images != null && images.length > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isLocalImage() {
        return isLocalImage;
    }

    public boolean isText(){
        return !TextUtils.isEmpty(texiao_text);
    }

    @Override
    public String toString() {
        return "StickerItem{" +
                "texiao_id='" + texiao_id + '\'' +
                ", texiao_img_normal='" + texiao_img_normal + '\'' +
                ", texiao_url='" + texiao_url + '\'' +
                ", texiao_text='" + texiao_text + '\'' +
                ", isLocalImage=" + isLocalImage +
                ", supportWebp=" + supportWebp +
                ", status=" + status +
                ", cateIndex=" + cateIndex +
                ", position=" + position +
                ", checkecd=" + checkecd +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor below. Booleans are stored as one byte
     * each: 1 for true, 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(texiao_id);
        dest.writeString(texiao_img_normal);
        dest.writeString(texiao_url);
        dest.writeString(texiao_text);
        dest.writeByte((byte) (isLocalImage ? 1 : 0));
        dest.writeInt(supportWebp);
        dest.writeInt(status);
        dest.writeInt(cateIndex);
        dest.writeInt(position);
        dest.writeByte((byte) (checkecd ? 1 : 0));
    }

    protected StickerItem(Parcel in) {
        texiao_id = in.readString();
        texiao_img_normal = in.readString();
        texiao_url = in.readString();
        texiao_text = in.readString();
        isLocalImage = in.readByte() != 0;
        supportWebp = in.readInt();
        status = in.readInt();
        cateIndex = in.readInt();
        position = in.readInt();
        checkecd = in.readByte() != 0;
    }

    public static final Creator<StickerItem> CREATOR = new Creator<StickerItem>() {
        @Override
        public StickerItem createFromParcel(Parcel in) {
            return new StickerItem(in);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return new StickerItem[size];
        }
    };
}
