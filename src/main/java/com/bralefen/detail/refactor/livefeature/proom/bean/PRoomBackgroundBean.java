package com.bralefen.detail.refactor.livefeature.proom.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

/**
 * One background of a party room or voice live: a still image, or a video (dynamic_background)
 * that plays behind the seats. fileName is set once the video or image is downloaded locally.
 * is_default marks the room's default background, which clears any custom one.
 */
public class PRoomBackgroundBean extends BaseBean {

    private String id;
    private String image;
    private String video;
    private String dynamic_background;
    private String fileName;
    private int is_default;

    public PRoomBackgroundBean() {
    }

    protected PRoomBackgroundBean(Parcel in) {
        super(in);
        this.id = in.readString();
        this.image = in.readString();
        this.video = in.readString();
        this.dynamic_background = in.readString();
        this.fileName = in.readString();
        this.is_default = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.image);
        dest.writeString(this.video);
        dest.writeString(this.dynamic_background);
        dest.writeString(this.fileName);
        dest.writeInt(this.is_default);
    }

    public static final Creator<PRoomBackgroundBean> CREATOR = new Creator<PRoomBackgroundBean>() {
        @Override
        public PRoomBackgroundBean createFromParcel(Parcel source) {
            return new PRoomBackgroundBean(source);
        }

        @Override
        public PRoomBackgroundBean[] newArray(int size) {
            return new PRoomBackgroundBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public String getDynamic_background() {
        return dynamic_background;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isDefault() {
        return is_default == 1;
    }
}
