/*
 * Describes one effect resource by version, file extension, download url and md5 string, with
 * plain getters and setters around public fields. It can be parcelled, with the four strings
 * written and read in the same order. toEffectModel copies them into a new GiftEffectModel for the
 * detail layer.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.model.GiftEffectModel;

/**
 * 高级礼物和png礼物 的特效资源封装类
 */

public class GiftPropertyEffect implements Parcelable {
    public String ver;
    public String ext;
    public String url;
    public String md5;

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public GiftPropertyEffect() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order ver, ext, url, md5 must match the Parcel constructor exactly; any of the four
        // may be null.
        dest.writeString(this.ver);
        dest.writeString(this.ext);
        dest.writeString(this.url);
        dest.writeString(this.md5);
    }

    protected GiftPropertyEffect(Parcel in) {
        this.ver = in.readString();
        this.ext = in.readString();
        this.url = in.readString();
        this.md5 = in.readString();
    }

    public static final Parcelable.Creator<GiftPropertyEffect> CREATOR = new Parcelable.Creator<GiftPropertyEffect>() {
        @Override
        public GiftPropertyEffect createFromParcel(Parcel source) {
            return new GiftPropertyEffect(source);
        }

        @Override
        public GiftPropertyEffect[] newArray(int size) {
            return new GiftPropertyEffect[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Each call returns a fresh model. The strings are shared references, but strings cannot
     * change.
     */
    public GiftEffectModel toEffectModel() {
        GiftEffectModel model = new GiftEffectModel();
        model.ver = this.ver;
        model.ext = this.ext;
        model.url = this.url;
        model.md5 = this.md5;
        return model;
    }
}
