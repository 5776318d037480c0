/*
 * Carries the content of one share: a type code, text, local picture and video paths, a URL
 * string, a related id, an event code and a list of width/height sizes. Callers fill the public
 * fields, add sizes through addShareSize, and toExtendsStr turns the sizes into a JSON string. The
 * whole object crosses components as a Parcelable, with writeToParcel and the Parcel constructor
 * keeping the same field order.
 */
package com.bralefen.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频分享实体类
 *
 */
public class  ShareHJBean implements Parcelable {

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_IMAGE = 1; //图片
    public static final int TYPE_PARTY = 2;

    public static final int TYPE_VIPCLUB_PIC = 3;
    public static final int TYPE_VIPCLUB_VIDEO = 4;

    /**
     * Defaults to TYPE_OTHER until a caller sets one of the TYPE_ constants.
     */
    public int type = TYPE_OTHER;
    // 视频时长
    public int videoDuration;
    // 分享文案
    public String content;
    // 分享图片的本地路径
    public String picPath;
    // 分享视频的本地路径
    public String videoPath;
    public String urls;
    // 视频分享长宽实体
    public List<ShareSize> shareSize;
    public String relateId;
    public int event = 0;

    public ShareHJBean() {
    }

    /**
     * Creates the list on first use, so shareSize stays null until a size is added.
     */
    public void addShareSize(ShareSize size) {
        if (shareSize == null) {
            shareSize = new ArrayList<>();
        }
        shareSize.add(size);
    }

    /**
     * Example: sizes 720x1280 and 1080x1920 give
     * {"size":[{"width":720,"height":1280},{"width":1080,"height":1920}]}. A null or empty list,
     * or a JSONException, gives an empty string.
     */
    public String toExtendsStr() {
        if (shareSize != null && shareSize.size() > 0) {
            try {
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0, len = shareSize.size(); i < len; i++) {
                    JSONObject sizeJson = new JSONObject();
                    ShareSize shareSize1 = shareSize.get(i);
                    sizeJson.put("width", shareSize1.width);
                    sizeJson.put("height", shareSize1.height);
                    jsonArray.put(sizeJson);
                }
                json.put("size", jsonArray);
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public String toString() {
        return "ShareHJBean{" +
               "type=" + type +
               ", content='" + content + '\'' +
               ", picPath='" + picPath + '\'' +
               ", urls='" + urls + '\'' +
               ", shareSize=" + shareSize +
               ", relateId='" + relateId + '\'' +
               ", event='" + event + '\'' +
               '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.videoDuration);
        dest.writeString(this.content);
        dest.writeString(this.picPath);
        dest.writeString(this.videoPath);
        dest.writeString(this.urls);
        // A null list is written as a marker that createTypedArrayList reads back as null, so the
        // null-until-added state survives the Parcel.
        dest.writeTypedList(this.shareSize);
        dest.writeString(this.relateId);
        dest.writeInt(this.event);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; videoPath and videoDuration travel here even
     * though toString leaves them out.
     */
    protected ShareHJBean(Parcel in) {
        this.type = in.readInt();
        this.videoDuration = in.readInt();
        this.content = in.readString();
        this.picPath = in.readString();
        this.videoPath = in.readString();
        this.urls = in.readString();
        this.shareSize = in.createTypedArrayList(ShareSize.CREATOR);
        this.relateId = in.readString();
        this.event = in.readInt();
    }

    public static final Creator<ShareHJBean> CREATOR = new Creator<ShareHJBean>() {
        @Override
        public ShareHJBean createFromParcel(Parcel source) {
            return new ShareHJBean(source);
        }

        @Override
        public ShareHJBean[] newArray(int size) {
            return new ShareHJBean[size];
        }
    };
}
