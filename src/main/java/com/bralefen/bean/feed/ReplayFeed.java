/*
 * Models a recorded-replay feed item of type 2 on top of BaseFocusFeed, adding playback data such
 * as the m3u8 address, subtitles, duration, privacy and VR flags, a list of moment videos, a
 * replay status and an optional relay. fromJSON hands the whole item and its "feed" object to
 * parseJSON, which calls back into parseSubJSON for these fields. createFeedJSON and toJSON turn
 * the item back into JSON, and writeToParcel with the two-argument constructor carries it through
 * a Parcel.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.gson.Ignore;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.PrivacyInfo;
import com.bralefen.bean.Relay;
import com.bralefen.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplayFeed extends BaseFocusFeed implements Parcelable {
    public String device;
    public String m3u8;
    public String subtitle;
    public String subtitle_index;
    public long duration;
    public String is_privacy;
    public PrivacyInfo privacy_info;
    public String is_vr;
    private String is_game;
    public int small_videos;
    public List<VideoBean> videos;
    /**
     * Holds one of the REPLAY_STATUS_ values below; parseSubJSON reads it as an int that is 0 when
     * absent, which equals REPLAY_STATUS_LIVE.
     */
    public int replay_status;
    @Ignore
    public Relay relay;

    public static final int REPLAY_STATUS_LIVE = 0;
    public static final int REPLAY_STATUS_NORMAL = 1;
    public static final int REPLAY_STATUS_PREPARING = 2;
    public static final int REPLAY_STATUS_FAILED = 3;
    public static final int REPLAY_STATUS_LIVE_CUT = 4;
    public static final int REPLAY_STATUS_DELETE = 5;

    public ReplayFeed() {
        type = 2;
    }

    // 解析录播feed流
    public static ReplayFeed fromJSON(JSONObject jsonObject) {
        // Returns null when the object or its "feed" child is missing, so callers get either null
        // or an item that went through parseJSON.
        if (jsonObject == null)
            return null;
        JSONObject feedJSON = jsonObject.optJSONObject("feed");
        if (feedJSON == null)
            return null;

        ReplayFeed replayFeed = new ReplayFeed();
        replayFeed.parseJSON(jsonObject, feedJSON);

        return replayFeed;
    }

    @Override
    protected void parseSubJSON(JSONObject json, JSONObject data) {
        // The plain fields come from data, the "feed" object, while videos and relay below are
        // read from json, the outer object.
        device = data.optString("device");
        m3u8 = data.optString("m3u8");
        subtitle = data.optString("subtitle");
        subtitle_index = data.optString("subtitle_index");
        duration = data.optInt("duration");
        is_privacy = data.optString("is_privacy");
        privacy_info = PrivacyInfo.fromJSON(data.optJSONObject("privacy_info"));
        is_vr = data.optString("is_vr");
        is_game = data.optString("is_game");
        small_videos = data.optInt("small_videos");
        JSONArray moment_list = json.optJSONArray("videos");
        // The videos list is replaced only when the array has entries; an absent or empty array
        // leaves videos as it was, null on a new instance. Entries that VideoBean.fromJSON rejects
        // are dropped, so the list can be shorter than the array.
        if (moment_list != null && moment_list.length() > 0) {
            List<VideoBean> moments = new ArrayList<VideoBean>();
            int momentLen = moment_list.length();
            for (int i = 0; i < momentLen; i++) {
                VideoBean moment = VideoBean.fromJSON(moment_list.optJSONObject(i));
                if (moment != null) {
                    moments.add(moment);
                }
            }
            this.videos = moments;
        }
        replay_status = data.optInt("replay_status");
        relay = Relay.fromJSON(json.optJSONObject("relay"));
    }

    @Override
    protected JSONObject createFeedJSON() {
        JSONObject jsonObject = super.createFeedJSON();
        try {
            jsonObject.put("device", device);
            jsonObject.put("m3u8", m3u8);
            jsonObject.put("subtitle", subtitle);
            jsonObject.put("duration", duration);
            // The privacy and VR flags are written as "Y" only when set; otherwise the key is left
            // out rather than written with another value.
            if (isPrivacy()) {
                jsonObject.put("is_privacy", "Y");
            }
            if (isVR()) {
                jsonObject.put("is_vr", "Y");
            }
            jsonObject.put("small_videos", small_videos);
            if (privacy_info != null) {
                // privacy_info goes through JSONUtils.toJson and is added only when present.
                jsonObject.put("privacy_info", JSONUtils.toJson(privacy_info));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean isReplayPreparing() {
        return replay_status == REPLAY_STATUS_PREPARING;
    }

    /**
     * Case-insensitive, so "Y" and "y" both count; any other value, including null, gives false.
     */
    public boolean isPrivacy() {
        return "Y".equalsIgnoreCase(is_privacy);
    }

    public boolean isGame() {
        // Unlike isPrivacy and isVR this compare is case-sensitive, so only an upper-case "Y"
        // counts.
        return "Y".equals(is_game);
    }

    public boolean isVR() {
        return "Y".equalsIgnoreCase(is_vr);
    }

    public boolean hasMoment() {
        // Needs at least two videos: a list holding a single clip returns false, as does a null
        // list.
        return videos != null && videos.size() >= 2;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject obj = super.toJSON();
        // relay is written only here, under the outer object, matching parseSubJSON, which reads
        // it from the outer json rather than from the feed object.
        if (relay != null) {
            try {
                obj.put("relay", JSONUtils.toJson(relay));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here is the order read in the Parcel constructor; is_vr and is_game
        // come last, after relay, and both sides must change together.
        super.writeToParcel(dest, flags);
        dest.writeString(this.device);
        dest.writeString(this.m3u8);
        dest.writeString(this.subtitle);
        dest.writeString(this.subtitle_index);
        dest.writeLong(this.duration);
        dest.writeString(this.is_privacy);
        dest.writeParcelable(this.privacy_info, flags);
        dest.writeInt(this.small_videos);
        // writeTypedList accepts a null list, and createTypedArrayList in the constructor then
        // gives back null, so an absent video list stays absent after the round trip.
        dest.writeTypedList(this.videos);
        dest.writeInt(this.replay_status);
        dest.writeParcelable(this.relay, flags);
        dest.writeString(this.is_vr);
        dest.writeString(this.is_game);
    }

    protected ReplayFeed(Parcel in,int type) {
        super(in,type);
        this.device = in.readString();
        this.m3u8 = in.readString();
        this.subtitle = in.readString();
        this.subtitle_index = in.readString();
        this.duration = in.readLong();
        this.is_privacy = in.readString();
        this.privacy_info = in.readParcelable(PrivacyInfo.class.getClassLoader());
        this.small_videos = in.readInt();
        this.videos = in.createTypedArrayList(VideoBean.CREATOR);
        this.replay_status = in.readInt();
        this.relay = in.readParcelable(Relay.class.getClassLoader());
        this.is_vr = in.readString();
        this.is_game = in.readString();
    }


    public static final Parcelable.Creator<ReplayFeed> CREATOR = new Parcelable.Creator<ReplayFeed>() {
        @Override
        public ReplayFeed createFromParcel(Parcel source) {
            // The leading int is read first and handed on as the type before the remaining fields
            // are read.
            return new ReplayFeed(source,source.readInt());
        }

        @Override
        public ReplayFeed[] newArray(int size) {
            return new ReplayFeed[size];
        }
    };
}
