/*
 * Describes one face effect material, built on ToffeeMaterialBean, that can be parceled, sorted
 * and turned into a ToffeeGiftBean. Items are equal, hashed and ordered by id alone, with ordering
 * done on the id parsed as an integer. Fixed ids mark special items: "-1" for the cancel item from
 * generateCancelBean, "-2" for the shared item from getWelBean and "-3" for the shared item from
 * getErrorBean. The files of a material live in a folder named id_ct under the face effect
 * directory.
 */
package com.dalvalor.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalvalor.utils.ToffeeFileUtils;

import java.util.List;

public class ToffeeFaceItemBean extends ToffeeMaterialBean implements Parcelable,
        Comparable {
    private String id_ct;
    public String cate_cid;
    public boolean isDownloading = false;
    public boolean isCancelItem = false;
    public boolean mShowBeautyBar = true;

    public String exe_cid;
    public int islocal; // 1: the material ships with the app
    public long file_time;

    public int position;
    public String music;

    public ToffeeFaceItemBean() {
    }

    public List<String> getCategory() {
        return category;
    }

    public boolean isCancelBean() {
        return isCancelItem;
    }

    public boolean isLocal() {
        return islocal == 1;
    }

    public boolean isMusic() {
        return ismusic == 1;
    }

    /**
     * Built from id and ct on each call, so it can differ from the id_ct field, which is only
     * filled by parceling. For example, id "12" and ct "3" give "12_3".
     */
    public String getId_ct() {
        return id + "_" + ct;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one must be
     * added at the same position in the other, or every later value lands in the wrong field.
     */
    protected ToffeeFaceItemBean(Parcel in) {
        id = in.readString();
        ismusic = in.readInt();
        filename = in.readString();
        ct = in.readString();
        title = in.readString();
        type = in.readInt();
        img = in.readString();
        url = in.readString();
        islocal = in.readInt();
        id_ct = in.readString();
        cate_cid = in.readString();
        isDownloading = in.readByte() != 0;
        isCancelItem = in.readByte() != 0;
        exe_cid = in.readString();
        file_time = in.readLong();
        position = in.readInt();
        music = in.readString();
        version = in.readString();
        instructions = in.readString();
        preview = in.readString();
        visibility = in.readInt();
        subscript_bl = in.readString();
        subscript_br = in.readString();
        subscript_tl = in.readString();
        subscript_tr = in.readString();
        keywords = in.readString();
        bakurl = in.readString();
        // Reads back the list that writeList wrote; the String class loader is enough because
        // category holds strings.
        category = in.readArrayList(String.class.getClassLoader());
    }

    public static final Creator<ToffeeFaceItemBean> CREATOR = new Creator<ToffeeFaceItemBean>() {
        @Override
        public ToffeeFaceItemBean createFromParcel(Parcel in) {
            return new ToffeeFaceItemBean(in);
        }

        @Override
        public ToffeeFaceItemBean[] newArray(int size) {
            return new ToffeeFaceItemBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeInt(ismusic);
        parcel.writeString(filename);
        parcel.writeString(ct);
        parcel.writeString(title);
        parcel.writeInt(type);
        parcel.writeString(img);
        parcel.writeString(url);
        parcel.writeInt(islocal);
        parcel.writeString(id_ct);
        parcel.writeString(cate_cid);
        parcel.writeByte((byte) (isDownloading ? 1 : 0));
        parcel.writeByte((byte) (isCancelItem ? 1 : 0));
        parcel.writeString(exe_cid);
        parcel.writeLong(file_time);
        parcel.writeInt(position);
        parcel.writeString(music);
        parcel.writeString(version);
        parcel.writeString(instructions);
        parcel.writeString(preview);
        parcel.writeInt(visibility);
        parcel.writeString(subscript_bl);
        parcel.writeString(subscript_br);
        parcel.writeString(subscript_tl);
        parcel.writeString(subscript_tr);
        parcel.writeString(keywords);
        parcel.writeString(bakurl);
        parcel.writeList(category);
    }

    public static ToffeeFaceItemBean wel;

    /**
     * Checks for "-2", the id getWelBean sets, not the "-1" that generateCancelBean sets.
     */
    public boolean isWelBean() {
        return id == null ? false : id.equals("-2");
    }

    /**
     * Creates the shared item on the first call and returns that same object afterwards, so
     * changes to it are seen by every caller.
     */
    public static ToffeeFaceItemBean getWelBean() {

        if (wel == null) {
            wel = new ToffeeFaceItemBean();

            wel.id = "-2";
        }

        return wel;
    }


    /**
     * Returns a new object on each call, unlike the shared wel and error items. isCancelBean
     * reports it through isCancelItem.
     */
    public static ToffeeFaceItemBean generateCancelBean() {
        ToffeeFaceItemBean bean = new ToffeeFaceItemBean();
        bean.id = "-1";
        bean.isCancelItem = true;
        return bean;
    }


    public static ToffeeFaceItemBean error;

    /**
     * Uses the same lazy, shared pattern as getWelBean, marked by id "-3".
     */
    public static ToffeeFaceItemBean getErrorBean() {

        if (error == null) {
            error = new ToffeeFaceItemBean();

            error.id = "-3";
        }

        return error;
    }


    @Override

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Produces, for example, FaceItemBean{}:id=12.
        builder.append("FaceItemBean").append("{").append("}:").append("id=").append(id);
        return builder.toString();
    }

    // Strips the trailing "_<ct>" part from an id_ct string
    public static String getId(String id_ct) {

        // Null or empty input comes back unchanged.
        if (TextUtils.isEmpty(id_ct)) return id_ct;

        try {
            // For "5_a_7" the last piece is "7", so the substring ends at 5-1-1=3, giving "5_a".
            // With no underscore the end index is negative, substring throws, and the catch
            // returns the input unchanged.
            String[] strs = id_ct.split("_");
            if (strs != null && strs.length > 0) {
                id_ct = id_ct.substring(0, id_ct.length() - strs[strs.length - 1].length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id_ct;
    }

    public String getResFolder() {
        StringBuilder builder = new StringBuilder();
        // No separator is inserted between the directory and the id_ct part, so the result is the
        // directory string followed directly by, e.g., 12_3.
        builder.append(ToffeeFileUtils.getFaceEffectDir()).append(id).append("_").append(ct);
        return builder.toString();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Ids are parsed as ints, so "10" sorts after "9", and the fixed ids -3, -2 and -1 sort
        // before positive ones. A non-numeric id throws NumberFormatException.
        int me = Integer.valueOf(id);
        int other = Integer.valueOf(((ToffeeFaceItemBean) o).id);
        return (me < other ? -1 : (me > other ? 1 : 0));
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) return false;

        if (this == obj) return true;

        if (!(obj instanceof ToffeeFaceItemBean)) return false;

        ToffeeFaceItemBean other = (ToffeeFaceItemBean) obj;

        // Compares id only, so two items with the same id but different ct are equal. id must be
        // non-null here and in hashCode.
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Copies the material fields but not isDownloading, isCancelItem, exe_cid, file_time,
     * position, music, mShowBeautyBar, id_ct or ext, which keep their defaults. category is the
     * same list object, not a new one.
     */
    public static ToffeeFaceItemBean copyFaceItemBean(ToffeeFaceItemBean bean) {
        ToffeeFaceItemBean copy = new ToffeeFaceItemBean();
        copy.islocal = bean.islocal;
        copy.ismusic = bean.ismusic;
        copy.id = bean.id;
        copy.filename = bean.filename;
        copy.title = bean.title;
        copy.type = bean.type;
        copy.img = bean.img;
        copy.url = bean.url;
        copy.cate_cid = bean.cate_cid;
        copy.ct = bean.ct;
        copy.version = bean.version;
        copy.instructions = bean.instructions;
        copy.preview = bean.preview;
        copy.visibility = bean.visibility;
        copy.subscript_bl  = bean.subscript_bl ;
        copy.subscript_br  = bean.subscript_br ;
        copy.subscript_tl  = bean.subscript_tl ;
        copy.subscript_tr  = bean.subscript_tr ;
        copy.keywords  = bean.keywords ;
        copy.bakurl  = bean.bakurl ;
        copy.category  = bean.category ;
        return copy;
    }

    /**
     * Maps the material onto a gift whose two platform property blocks use url for gif and pic and
     * img for tagImage. The Android block always sets faceuGift to 0, while the iOS block sets it
     * to 1 only when type is 0. isVRScene is 1 only when ext is present and its stype is "scene".
     */
    public ToffeeGiftBean convertToGiftBean() {
        ToffeeGiftBean giftBean = new ToffeeGiftBean();
        giftBean.icon = img;
        giftBean.giftid = id;
        giftBean.giftname = title;
        giftBean.filename = filename;
        giftBean.ct = ct;

        giftBean.pic = giftBean.icon;
        giftBean.property = new ToffeeGiftPropertyBean();
        giftBean.property.isYearGift = true;
        giftBean.bgId = 0;
        giftBean.soundMark = ismusic;
        giftBean.isVRScene = (ext != null && "scene".equals(ext.stype)) ? 1 : 0;
        giftBean.property.property_android = new ToffeeGiftPropertyAndroid();
        giftBean.property.property_android.gif = url;
        giftBean.property.property_android.giftIdentity = id;
        giftBean.property.property_android.effectPngGift = 1;
        giftBean.property.property_android.faceuGift = 0;
        giftBean.property.property_android.pic = giftBean.property.property_android.gif;
        giftBean.property.property_android.tagImage = img;

        giftBean.property.property_ios = new ToffeeGiftPropertyAndroid();
        giftBean.property.property_ios.effectPngGift = 1;
        giftBean.property.property_ios.faceuGift = (type == 0) ? 1 : 0;
        giftBean.property.property_ios.giftIdentity = id;
        giftBean.property.property_ios.gif = url;
        giftBean.property.property_ios.pic = giftBean.property.property_ios.gif;
        giftBean.property.property_ios.tagImage = img;

        return giftBean;
    }

}
