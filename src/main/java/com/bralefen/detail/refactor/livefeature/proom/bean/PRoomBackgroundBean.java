package com.bralefen.detail.refactor.livefeature.proom.bean;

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
