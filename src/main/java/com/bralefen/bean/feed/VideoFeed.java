/*
 * Models a video feed item of type 4 on top of BaseFocusFeed: an mp4 address, watermark, publish
 * mode, duration, an optional MV and an optional origin item with its status. fromJSON passes the
 * item and its "feed" object to parseJSON, which calls parseSubJSON for these fields.
 * createFeedJSON writes them back, getDisplayText picks the label text, and the Parcel methods
 * carry the fields in a fixed order.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.MVBean;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFeed extends BaseFocusFeed implements Parcelable {
    public static final int MODE_VIDEO = 1;
    public static final int MODE_RECORDE_VIDEO = 2;
    public static final int MODE_MV = 3; // 录制的歌曲
    public static final int MODE_ID_VIDEO = 4;

    public String mp4;
    public String watermark;
    /**
     * Holds one of the MODE_ constants; mode 2 is what isRecordFromLive tests and it changes the
     * text getDisplayText returns.
     */
    public int mode;// 1:直接发布的
    public long duration;
    public MVBean mv;
    public BaseFocusFeed origin;
    public int origin_status;
    public String anim;

    public VideoFeed() {
        type = 4;
    }

    public static VideoFeed fromJSON(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        JSONObject feedJSON = jsonObject.optJSONObject("feed");
        if (feedJSON == null)
            return null;

        VideoFeed feed = new VideoFeed();
        feed.parseJSON(jsonObject, feedJSON);

        return feed;
    }


    @Override
    protected void parseSubJSON(JSONObject json, JSONObject data) {
        mode = data.optInt("mode");
        mp4 = data.optString("mp4");
        watermark = data.optString("watermark");
        mv = MVBean.fromJSON(data.optJSONObject("mv"));
        duration = data.optLong("duration");
        JSONObject obj = data.optJSONObject("origin");
        // origin is parsed through BaseFocusFeed.parseBaseFocusFeed only when the object exists,
        // so a missing key leaves it null.
        if(obj != null)origin= BaseFocusFeed.parseBaseFocusFeed(obj);
        origin_status = data.optInt("origin_status");
        // The text "null" is turned into a Java null, so an anim given as JSON null or as that
        // literal string ends up null.
        anim = "null".equals(data.optString("anim"))?null:data.optString("anim");
    }

    @Override
    protected JSONObject createFeedJSON() {
        JSONObject jsonObject = super.createFeedJSON();
        try {
            jsonObject.put("mode", mode);
            jsonObject.put("mp4", mp4);
            jsonObject.put("watermark", watermark);
            if(mv != null)jsonObject.put("mv", JSONUtils.toJson(mv));
            if(origin != null)jsonObject.put("origin", origin.toJSON());
            jsonObject.put("origin_status", origin_status);
            // With org.json, putting a null value removes the key, so a null anim, mp4 or
            // watermark is left out of the output.
            jsonObject.put("anim", anim);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean isRecordFromLive() {
        return mode == MODE_RECORDE_VIDEO;
    }

    public boolean isOriginDeleted() {
        // True only for status 2; the other status numbers are not told apart here.
        return origin_status == 2;
    }

    public String getDisplayText() {
        //优先显示推荐，其次显示标题，录制自直播的显示原作者，否则显示作者
        if(!TextUtils.isEmpty(recommend)) return recommend;
        // For recorded-from-live videos with an origin, its author must be non-null, or this throws.
        // The same holds for author in the last branch.
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else if (isRecordFromLive() && origin != null) {
            // Example: with recommend and title empty, mode 2 and an origin present, the label is
            // the origin author's verified name; mode 2 without an origin falls through to the
            // feed's own author.
            return origin.author.getVerifiedName();
        } else {
            return author.getVerifiedName();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mode);
        dest.writeString(this.mp4);
        dest.writeString(this.watermark);
        dest.writeParcelable(this.mv, flags);
        // origin is written before duration and the constructor reads in this same order, loading
        // origin with the BaseFocusFeed class loader.
        dest.writeParcelable(this.origin, flags);
        dest.writeLong(this.duration);
        dest.writeInt(this.origin_status);
        dest.writeString(this.anim);
    }

    protected VideoFeed(Parcel in,int type) {
        super(in,type);
        this.mode = in.readInt();
        this.mp4 = in.readString();
        this.watermark = in.readString();
        this.mv = in.readParcelable(MVBean.class.getClassLoader());
        this.origin = in.readParcelable(BaseFocusFeed.class.getClassLoader());
        this.duration = in.readLong();
        this.origin_status = in.readInt();
        this.anim = in.readString();
    }

    public static final Parcelable.Creator<VideoFeed> CREATOR = new Parcelable.Creator<VideoFeed>() {
        @Override
        public VideoFeed createFromParcel(Parcel source) {
            return new VideoFeed(source,source.readInt());
        }

        @Override
        public VideoFeed[] newArray(int size) {
            return new VideoFeed[size];
        }
    };
}
