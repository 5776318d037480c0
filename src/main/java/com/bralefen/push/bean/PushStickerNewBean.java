/*
 * Holds the texiao_ and fenlei_ fields of a push as strings, plus the int supportWebp. parse
 * copies each one from the JSON with optString or optInt after the base parse, and toString lists
 * them. The Parcel constructor and writeToParcel move them in one shared order after the base
 * class's data.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushStickerNewBean extends BasePushMessage implements Parcelable {

    public String texiao_id;
    public String texiao_img_normal;
    public String texiao_url;
    public String texiao_text;
    public String fenlei_id;
    public String fenlei_title;
    public String used_num;
    public String prompt_icon;
    public int supportWebp;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        texiao_id = json.optString("texiao_id");
        texiao_img_normal = json.optString("texiao_img_normal");
        texiao_url = json.optString("texiao_url");
        texiao_text = json.optString("texiao_text");
        fenlei_id = json.optString("fenlei_id");
        fenlei_title = json.optString("fenlei_title");
        // optString turns a numeric used_num into its string form, so the field holds text
        // whatever type the JSON used.
        used_num = json.optString("used_num");
        prompt_icon = json.optString("prompt_icon");
        // supportWebp is 0 when the key is absent.
        supportWebp = json.optInt("supportWebp");
    }

    /**
     * Lists only the sticker fields, so two pushes with the same sticker data print alike even
     * when their base fields differ.
     */
    @Override
    public String toString() {
        return "PushStickerNewBean{" +
                "texiao_id='" + texiao_id + '\'' +
                ", texiao_img_normal='" + texiao_img_normal + '\'' +
                ", texiao_url='" + texiao_url + '\'' +
                ", texiao_text='" + texiao_text + '\'' +
                ", fenlei_id='" + fenlei_id + '\'' +
                ", fenlei_title='" + fenlei_title + '\'' +
                ", used_num='" + used_num + '\'' +
                ", prompt_icon='" + prompt_icon + '\'' +
                ", supportWebp=" + supportWebp +
                '}';
    }

    public PushStickerNewBean() {
    }

    /**
     * Reads the eight strings and then the int, exactly as writeToParcel writes them; reordering
     * either side shifts every later field.
     */
    protected PushStickerNewBean(Parcel in) {
        super(in);
        texiao_id = in.readString();
        texiao_img_normal = in.readString();
        texiao_url = in.readString();
        texiao_text = in.readString();
        fenlei_id = in.readString();
        fenlei_title = in.readString();
        used_num = in.readString();
        prompt_icon = in.readString();
        supportWebp = in.readInt();
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Creator<PushStickerNewBean> CREATOR = new Creator<PushStickerNewBean>() {
        @Override
        public PushStickerNewBean createFromParcel(Parcel in) {
            return new PushStickerNewBean(in);
        }

        @Override
        public PushStickerNewBean[] newArray(int size) {
            return new PushStickerNewBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The base part goes first, matching super(in) at the start of the Parcel constructor.
        super.writeToParcel(parcel, i);
        parcel.writeString(texiao_id);
        parcel.writeString(texiao_img_normal);
        parcel.writeString(texiao_url);
        parcel.writeString(texiao_text);
        parcel.writeString(fenlei_id);
        parcel.writeString(fenlei_title);
        parcel.writeString(used_num);
        parcel.writeString(prompt_icon);
        parcel.writeInt(supportWebp);
    }
}
