/*
 * Models a voice feed item of type 25 holding a list of images and a list of voice clips. fromJSON
 * hands the item and its "feed" object to parseJSON, whose parseSubJSON hook reads both lists from
 * the nested "feedVoiceInfo" object. The Parcel methods carry both lists after the BaseFocusFeed
 * part.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 声音列表
 */
public class VoiceFeed extends BaseFocusFeed implements Parcelable {

    public List<Image> imageList;
    public List<VoiceInfo> voiceList;

    public VoiceFeed() {
        type = 25;
    }

    public static VoiceFeed fromJSON(JSONObject jsonObject) {
        if(jsonObject == null)
            return null;
        JSONObject feedJSON = jsonObject.optJSONObject("feed");
        if(feedJSON == null)
            return null;

        VoiceFeed feed = new VoiceFeed();
        feed.parseJSON(jsonObject, feedJSON);

        return feed;
    }

    @Override
    protected void parseSubJSON(JSONObject json, JSONObject data) {
        JSONObject voice = data.optJSONObject("feedVoiceInfo");
        // A feed without "feedVoiceInfo" leaves both imageList and voiceList null.
        if(voice == null)
            return;
        JSONArray image_list = voice.optJSONArray("imageList");
        // A list is created only for a non-empty array, and entries that Image.fromJSON rejects
        // are skipped, so three entries with one rejected give a list of two.
        if(image_list != null && image_list.length() > 0){
            List<Image> image = new ArrayList<Image>();
            int imageLen = image_list.length();
            for (int i = 0; i < imageLen; i++) {
                Image feed = Image.fromJSON(image_list.optJSONObject(i));
                if(feed != null){
                    image.add(feed);
                }
            }
            imageList = image;
        }
        JSONArray voice_list = voice.optJSONArray("voiceList");
        // voiceList follows the same rule independently of the images, so one list can be set
        // while the other stays null.
        if(voice_list != null && voice_list.length() > 0){
            List<VoiceInfo> voices = new ArrayList<VoiceInfo>();
            int voiceLen = voice_list.length();
            for (int i = 0; i < voiceLen; i++) {
                VoiceInfo feed = VoiceInfo.fromJSON(voice_list.optJSONObject(i));
                if(feed != null){
                    voices.add(feed);
                }
            }
            voiceList = voices;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList accepts null lists and createTypedArrayList then gives null back, so
        // unset lists stay null after the round trip; the two lists must be read in this order.
        dest.writeTypedList(this.imageList);
        dest.writeTypedList(this.voiceList);
    }

    protected VoiceFeed(Parcel in,int type) {
        super(in,type);
        this.imageList = in.createTypedArrayList(Image.CREATOR);
        this.voiceList = in.createTypedArrayList(VoiceInfo.CREATOR);
    }

    public static final Creator<VoiceFeed> CREATOR = new Creator<VoiceFeed>() {
        @Override
        public VoiceFeed createFromParcel(Parcel source) {
            return new VoiceFeed(source,source.readInt());
        }

        @Override
        public VoiceFeed[] newArray(int size) {
            return new VoiceFeed[size];
        }
    };
}
