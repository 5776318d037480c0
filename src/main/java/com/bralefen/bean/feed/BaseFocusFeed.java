/*
 * Shared model for the focus-feed types: a JSON "type" code or a parcel's leading int picks one
 * concrete subclass, parseJSON fills the common fields from the outer object and its nested feed
 * object, and then the subclass's parseSubJSON runs. toJSON and createFeedJSON write the reverse
 * shape, with the common fields nested under "feed". The "real" accessors look through a
 * ForwardFeed to its origin, so callers can treat a forward like the feed it carries. The parcel
 * layout is fixed by writeToParcel and the Parcel constructor, which must stay in the same order.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.gson.Ignore;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedFuncSwitchInfo;
import com.bralefen.bean.Gift;
import com.bralefen.bean.SongInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFocusFeed extends BaseFeed {
    @Ignore
    public String creatime;

    @Ignore
    public AuchorBean author;
    @Ignore
    public double lat;
    @Ignore
    public double lng;
    @Ignore
    public int show_type;
    public double distance;
    /** Whether the list shows this feed's distance from the viewer. */
    public boolean showDistance;
    public boolean is_hide;

    public String title;
    public String image;
    public long praises;
    public long watches;
    public long current_heat;
    public long highest_heat;
    public long reposts;
    public long replies;
    public boolean favorited;
    public String publishtime;
    public String location;
    public String location2;
    public int width;
    public int height;
    public String ss_width;
    public String ss_height;
    public List<String> labels;
    public List<String> mentions;
    public List<String> sign;
    public String corner_big;
    public String corner_small;
    public String corner_full;
    public String corner_full_big;
    public boolean extra_tag;
    public String live_cate;
    public String cate_icon;
    public String recommend;
    public String school;
    public Gift gift;
    public String rtop;
    public boolean collected;
    public FeedFuncSwitchInfo funcSwitchInfo;
    public SongInfo songInfo;
    public boolean is_trump;
    public String pr_type;
    /**
     * Starts as an empty list so isTop needs no null check. parseJSON replaces it only when
     * "marks" is present, and the parcel layout does not carry it.
     */
    public List<String> marks = new ArrayList<>();
    /**
     * 1 新鲜事
     * 2 千人千面&左右滑动
     * 3 未知类型
     * 4 城市
     */
    public int pointType = POINTTYPE_NEWLOCAL;


    public static final int ORIGIN_STATUS_NORMAL = 1;
    public static final int ORIGIN_STATUS_DELETE = 2;

    /**
     * Values for pointType. They live only in the parcel; the JSON read and written here never
     * includes pointType.
     */
    public static final int POINTTYPE_NEWLOCAL = 1;
    public static final int POINTTYPE_QIANRENQIANMIAN = 2;
    public static final int POINTTYPE_UNKONW = 3;
    public static final int POINTTYPE_CITY = 4;
    /**
     * The entry in marks that makes isTop return true.
     */
    public static final String TOP_MARK = "top";

    public boolean canShowMoment() {
        return false;
    }

    /**
     * Reads the leading type code, then builds the matching subclass, which reads the rest of the
     * parcel. For example, 4 gives a VideoFeed. Codes other than 1, 2, 3, 4, 5 and 20 return null,
     * and the code has already been consumed.
     */
    public static BaseFocusFeed getBaseFocusFeedClass(Parcel in) {
        int type = in.readInt();
        switch (type) {
            case 4:
                return new VideoFeed(in, type);
            case 3:
                return new ImageFeed(in, type);
            case 1:
                return new LiveFeed(in, type);
            case 5:
                return new ForwardFeed(in, type);
            case 20:
                return new WebDynamicFeed(in, type);
            case 2:
                return new ReplayFeed(in, type);
        }
        return null;
    }

    /**
     * Unparcels through getBaseFocusFeedClass, so the parcel must begin with the type int, and
     * unmapped codes give null.
     */
    public static final Parcelable.Creator<BaseFocusFeed> CREATOR = new Parcelable.Creator<BaseFocusFeed>() {
        @Override
        public BaseFocusFeed createFromParcel(Parcel source) {
            return getBaseFocusFeedClass(source);
        }

        @Override
        public BaseFocusFeed[] newArray(int i) {
            return new BaseFocusFeed[i];
        }
    };

    /**
     * Chooses the subclass parser from "type". optInt gives 0 when the key is absent, which
     * matches no case and yields null. Afterwards "relateid" from the nested "feed" object
     * overwrites whatever the subclass set; with "feed" present but no "relateid", optString makes
     * it an empty string.
     */
    public static BaseFocusFeed parseBaseFocusFeed(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        int type = jsonObject.optInt("type");
        BaseFocusFeed feed = null;
        switch (type) {
            case 1:
                feed = LiveFeed.fromJSON(jsonObject);
                break;
            case 4:
                feed = VideoFeed.fromJSON(jsonObject);
                break;
            case 3:
                feed = ImageFeed.fromJSON(jsonObject);
                break;
            case 2:
                feed = ReplayFeed.fromJSON(jsonObject);
                break;
            case 5:
                feed = ForwardFeed.fromJSON(jsonObject);
                break;
            case 20:
                feed = WebDynamicFeed.fromJSON(jsonObject);
                break;
            case 16:
                feed = VoteFeed.Companion.fromJson(jsonObject);
                break;
            case 17:
                feed = TextFeed.fromJSON(jsonObject);
                break;
            case 25:
                feed = VoiceFeed.fromJSON(jsonObject);
                break;
            case 18:
                feed = HeadLineFeed.fromJSON(jsonObject);
                break;
        }

        JSONObject feedObj = jsonObject.optJSONObject("feed");
        if (feedObj != null && feed != null) {
            feed.relateid = feedObj.optString("relateid");
        }

        return feed;
    }

    /**
     * Lets generic IParser code build feeds through parseBaseFocusFeed.
     */
    public static final class FocusFeedParser implements IParser<BaseFocusFeed> {

        @Override
        public BaseFocusFeed parse(JSONObject jsonObject) {
            return parseBaseFocusFeed(jsonObject);
        }
    }


    /**
     * Prefers the parsed author's uid and falls back to BaseFeed's answer only when author is
     * null.
     */
    @Override
    public String getAuthorId() {
        if (author != null) {
            return author.getUid();
        }
        return super.getAuthorId();
    }

    /**
     * Builds the nested object that parseJSON later reads as its second argument
     * (DispatchChannelFeed.fromJSON passes the "feed" key there). Android's JSONObject.put drops a
     * key whose value is null, so unset strings are simply absent.
     */
    protected JSONObject createFeedJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("relateid", relateid);
            jsonObject.put("title", title);
            jsonObject.put("image", image);
            jsonObject.put("praises", praises);
            jsonObject.put("watches", watches);
            jsonObject.put("current_heat", current_heat);
            jsonObject.put("highest_heat", highest_heat);
            jsonObject.put("reposts", reposts);
            jsonObject.put("replies", replies);
            jsonObject.put("favorited", favorited);
            jsonObject.put("publishtime", publishtime);
            jsonObject.put("location", location);
            jsonObject.put("location2", location2);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            jsonObject.put("ss_width", ss_width);
            jsonObject.put("ss_height", ss_height);
            jsonObject.put("corner_big", corner_big);
            jsonObject.put("corner_small", corner_small);
            jsonObject.put("corner_full", corner_full);
            jsonObject.put("extra_tag", extra_tag);
            jsonObject.put("live_cate", live_cate);
            jsonObject.put("cate_icon", cate_icon);
            jsonObject.put("recommend", recommend);
            jsonObject.put("rtop", rtop);
            jsonObject.put("collected", collected);

            // school is wrapped in an "extends" object because parseJSON reads it from there. An
            // empty school writes no "extends" key at all.
            if (!TextUtils.isEmpty(school)) {
                JSONObject ext = new JSONObject();
                ext.put("school", school);
                jsonObject.put("extends", ext);
            }

            // A null or empty list writes no key, which parseJSON reads back by leaving the list
            // null rather than empty.
            if (labels != null && labels.size() > 0) {
                JSONArray array = new JSONArray();
                for (String labels : this.labels) {
                    array.put(labels);
                }
                jsonObject.put("labels", array);
            }
            if (mentions != null && mentions.size() > 0) {
                JSONArray array = new JSONArray();
                for (String mentions : this.mentions) {
                    array.put(mentions);
                }
                jsonObject.put("mentions", array);
            }
            if (sign != null && sign.size() > 0) {
                JSONArray array = new JSONArray();
                for (String sign : this.sign) {
                    array.put(sign);
                }
                jsonObject.put("sign", array);
            }
        } catch (JSONException e) {
            // A failing put stops the filling at that key, and the partly filled object is still
            // returned.
            e.printStackTrace();
        }

        return jsonObject;

    }

    /**
     * Turns one fixed location2 text into an empty string. Any other value, including an empty
     * one, passes through unchanged.
     */
    public String getLocation2() {
        if ("未知星球".equals(location2)) {
            return "";
        }
        return location2;
    }

    /**
     * A forward shows its origin's location, or an empty text when origin is null.
     */
    public String getLocationText() {
        // Unlike hasLocation, this reads location rather than location2 and does no placeholder
        // filtering.
        if (this instanceof ForwardFeed) {
            BaseFocusFeed origin = ((ForwardFeed) this).origin;
            return origin != null ? origin.location : "";
        } else {
            return location;
        }
    }

    /**
     * Returns the origin of a forward when it is set, otherwise this feed itself, so the result is
     * never null.
     */
    public BaseFocusFeed getRealFeed() {
        if (this instanceof ForwardFeed) {
            BaseFocusFeed realFeed = ((ForwardFeed) this).origin;
            if (realFeed != null) {
                return realFeed;
            }
        }

        return this;
    }

    /**
     * Same fallback as getRealFeed: a forward with an origin reports the origin's type code
     * instead of its own.
     */
    public int getRealType() {
        if (this instanceof ForwardFeed) {
            BaseFeed realFeed = ((ForwardFeed) this).origin;
            if (realFeed != null) {
                return realFeed.type;
            }
        }

        return type;
    }

    /**
     * getRealImage and getRealWatch use the same rule: the origin's value when the forward has an
     * origin, otherwise this feed's own value.
     */
    public String getRealImage() {
        if (this instanceof ForwardFeed) {
            BaseFocusFeed realFeed = ((ForwardFeed) this).origin;
            if (realFeed != null) {
                return realFeed.image;
            }
        }

        return image;
    }

    public long getRealWatch() {
        if (this instanceof ForwardFeed) {
            BaseFocusFeed realFeed = ((ForwardFeed) this).origin;
            if (realFeed != null) {
                return realFeed.watches;
            }
        }

        return watches;
    }

    /**
     * Delegates to ForwardFeed.isOriginDeleted. A feed that is not a forward answers false.
     */
    public boolean isForwardAndOriginDeleted() {
        if (this instanceof ForwardFeed) {
            return ((ForwardFeed) this).isOriginDeleted();
        }
        return false;
    }

    /**
     * True when the feed itself, or the origin of a forward, is an ImageFeed with more than one
     * image. A single image, a null list or any other feed type gives false.
     */
    public boolean isForwardMultiImage() {
        boolean result = false;
        if (this instanceof ImageFeed) {
            if (((ImageFeed) this).images != null && ((ImageFeed) this).images.size() > 1) {
                result = true;
            }
        } else if (this instanceof ForwardFeed && ((ForwardFeed) this).origin instanceof ImageFeed) {
            if (((ImageFeed) ((ForwardFeed) this).origin).images != null && ((ImageFeed) ((ForwardFeed) this).origin).images.size() > 1) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Uses getLocation2, so the fixed placeholder counts as no location. For a forward whose
     * origin is null it returns false.
     */
    public boolean hasLocation() {
        if (this instanceof ForwardFeed) {
            BaseFocusFeed origin = ((ForwardFeed) this).origin;
            return origin != null && !TextUtils.isEmpty(origin.getLocation2());
        } else {
            return !TextUtils.isEmpty(getLocation2());
        }

    }

    /**
     * Compares the author's uid field with the argument. A missing author or uid, or a null
     * argument, gives false.
     */
    public boolean isHis(String uid) {
        if (author != null && author.uid != null && author.uid.equals(uid)) {
            return true;
        }
        return false;
    }

    /**
     * Depends on marks never being null, which the field initializer and parseJSON both keep.
     */
    public boolean isTop() {
        return marks.contains(TOP_MARK);
    }

    /**
     * parseJSON calls this last with the same two objects, after every common field is set, so
     * subclasses can read those fields.
     */
    protected abstract void parseSubJSON(JSONObject jsonObject, JSONObject feedJson);

    /**
     * jsonObject is the outer feed entry and baseFeed its nested feed object. The outer one
     * supplies creatime, author, position, distance, the hide and trump flags, gift, songInfo and
     * marks; the nested one supplies the counts, texts, lists and corner fields.
     */
    protected void parseJSON(JSONObject jsonObject, JSONObject baseFeed) {
        creatime = jsonObject.optString("creatime");
        // A failure to parse author is swallowed, leaving author at its prior value, which is null
        // on a freshly built feed.
        try {
            author = JSONUtils.fromJson(AuchorBean.class, jsonObject.optString("author"));
        } catch (Exception e) {

        }

        // Missing coordinates and distance default to 0.
        lat = jsonObject.optDouble("lat", 0);
        lng = jsonObject.optDouble("lng", 0);
        show_type = jsonObject.optInt("show_type");
        distance = jsonObject.optDouble("distance", 0.0);
        // "is_hide" wins when present. Otherwise "is_hidden" is used, defaulting to false; that is
        // the key toJSON writes.
        is_hide = jsonObject.optBoolean("is_hide", jsonObject.optBoolean("is_hidden"));
        is_trump = jsonObject.optBoolean("is_trump");

        title = baseFeed.optString("title");
        image = baseFeed.optString("image");
        praises = baseFeed.optLong("praises");
        watches = baseFeed.optLong("watches");
        current_heat = baseFeed.optLong("current_heat");
        highest_heat = baseFeed.optLong("highest_heat");
        reposts = baseFeed.optLong("reposts");
        replies = baseFeed.optLong("replies");
        collected = baseFeed.optBoolean("collected");
        favorited = baseFeed.optBoolean("favorited");
        publishtime = baseFeed.optString("publishtime");
        location = baseFeed.optString("location");
        location2 = baseFeed.optString("location2");
        width = baseFeed.optInt("width");
        height = baseFeed.optInt("height");
        ss_width = baseFeed.optString("ss_width");
        ss_height = baseFeed.optString("ss_height");
        pr_type = baseFeed.optString("pr_type");

        // Each of the three lists is replaced only for a non-empty array. An absent or empty array
        // leaves the field as it was.
        JSONArray labelsArr = baseFeed.optJSONArray("labels");
        if (labelsArr != null && labelsArr.length() > 0) {
            labels = new ArrayList<>();
            int lenArr = labelsArr.length();
            for (int iLoop = 0; iLoop < lenArr; iLoop++) {
                String tag = (String) labelsArr.opt(iLoop);
                if (tag != null) {
                    labels.add(tag);
                }
            }
        }

        JSONArray mentionsArr = baseFeed.optJSONArray("mentions");
        if (mentionsArr != null && mentionsArr.length() > 0) {
            mentions = new ArrayList<>();
            int lenArr = mentionsArr.length();
            for (int iLoop = 0; iLoop < lenArr; iLoop++) {
                String tag = (String) mentionsArr.opt(iLoop);
                if (tag != null) {
                    mentions.add(tag);
                }
            }
        }

        JSONArray signArr = baseFeed.optJSONArray("sign");
        if (signArr != null && signArr.length() > 0) {
            sign = new ArrayList<>();
            int lenArr = signArr.length();
            for (int iLoop = 0; iLoop < lenArr; iLoop++) {
                String tag = (String) signArr.opt(iLoop);
                if (tag != null) {
                    sign.add(tag);
                }
            }
        }

        corner_big = baseFeed.optString("corner_big");
        corner_small = baseFeed.optString("corner_small");
        corner_full = baseFeed.optString("corner_full");
        corner_full_big = baseFeed.optString("corner_full_big");
        extra_tag = baseFeed.optBoolean("extra_tag");
        live_cate = baseFeed.optString("live_cate");
        cate_icon = baseFeed.optString("cate_icon");
        recommend = baseFeed.optString("recommend");
        // gift and songInfo come from the outer object, unlike the fields around them.
        gift = JSONUtils.fromJson(Gift.class, jsonObject.optString("gift"));
        songInfo = JSONUtils.fromJson(SongInfo.class, jsonObject.optString("songInfo"));
        rtop = baseFeed.optString("rtop");
        allow_relateid_duplicate = baseFeed.optBoolean("allow_relateid_duplicate");

        JSONObject ext = baseFeed.optJSONObject("extends");
        if (ext != null) {
            school = ext.optString("school");
        }
        funcSwitchInfo = JSONUtils.fromJson(FeedFuncSwitchInfo.class, baseFeed.optString("func"));
        // When "marks" exists, its non-empty strings replace the list. For example, ["top", ""]
        // gives ["top"], so isTop returns true. When "marks" is absent, the previous contents
        // stay.
        JSONArray marks = jsonObject.optJSONArray("marks");
        if (marks != null) {
            int markLength = marks.length();
            ArrayList<String> ret = new ArrayList<>(markLength);
            for (int i = 0; i < markLength; i++) {
                String mark = marks.optString(i);
                if (!TextUtils.isEmpty(mark)) {
                    ret.add(mark);
                }
            }
            this.marks = ret;
        }

        parseSubJSON(jsonObject, baseFeed);
    }

    /**
     * Writes "is_hidden", which parseJSON reads when "is_hide" is absent, so that flag survives a
     * round trip. The "type" written here selects the subclass in parseBaseFocusFeed.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("creatime", creatime);
            // Android's put(String, double) throws for NaN or infinite values. The object is then
            // returned without the later keys, including "feed".
            jsonObject.put("lat", lat);
            jsonObject.put("lng", lng);
            jsonObject.put("is_hidden", is_hide);
            if (author != null) {
                jsonObject.put("author", JSONUtils.toJson(author));
            }
            JSONObject feedJson = createFeedJSON();
            jsonObject.put("feed", feedJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public BaseFocusFeed() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseFeed's part goes first, then this class's fields, and any subclass appends after the
        // last one here. The Parcel constructor must read the same types in exactly this order.
        // Booleans travel as single bytes, 1 or 0. marks and funcSwitchInfo are not written, so
        // they come back as an empty list and null.
        super.writeToParcel(dest, flags);
        dest.writeString(this.creatime);
        dest.writeParcelable(this.author, flags);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeInt(this.show_type);
        dest.writeDouble(this.distance);
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeLong(this.praises);
        dest.writeLong(this.watches);
        dest.writeLong(this.current_heat);
        dest.writeLong(this.highest_heat);
        dest.writeLong(this.reposts);
        dest.writeLong(this.replies);
        dest.writeByte(this.favorited ? (byte) 1 : (byte) 0);
        dest.writeString(this.publishtime);
        dest.writeString(this.location);
        dest.writeString(this.location2);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.ss_width);
        dest.writeString(this.ss_height);
        dest.writeStringList(this.labels);
        dest.writeStringList(this.mentions);
        dest.writeStringList(this.sign);
        dest.writeString(this.corner_big);
        dest.writeString(this.corner_small);
        dest.writeString(this.corner_full);
        dest.writeString(this.corner_full_big);
        dest.writeByte(this.extra_tag ? (byte) 1 : (byte) 0);
        dest.writeString(this.live_cate);
        dest.writeString(this.cate_icon);
        dest.writeString(this.recommend);
        dest.writeString(this.school);
        dest.writeInt(this.pointType);
        dest.writeByte(this.showDistance ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_hide ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.gift, flags);
        dest.writeParcelable(this.songInfo, flags);
        dest.writeString(this.rtop);
        dest.writeByte(this.collected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_trump ? (byte) 1 : (byte) 0);
        dest.writeString(this.pr_type);
    }

    /**
     * Used by the type-dispatching creators. The type code read before this constructor replaces
     * whatever the BaseFeed part left in type.
     */
    protected BaseFocusFeed(Parcel in, int type) {
        this(in);
        this.type = type;
    }

    /**
     * Reads back the writeToParcel layout field by field. Nested parcelables are loaded with their
     * own classes' loaders.
     */
    protected BaseFocusFeed(Parcel in) {
        super(in);
        this.creatime = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.show_type = in.readInt();
        this.distance = in.readDouble();
        this.title = in.readString();
        this.image = in.readString();
        this.praises = in.readLong();
        this.watches = in.readLong();
        this.current_heat = in.readLong();
        this.highest_heat = in.readLong();
        this.reposts = in.readLong();
        this.replies = in.readLong();
        this.favorited = in.readByte() != 0;
        this.publishtime = in.readString();
        this.location = in.readString();
        this.location2 = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.ss_width = in.readString();
        this.ss_height = in.readString();
        this.labels = in.createStringArrayList();
        this.mentions = in.createStringArrayList();
        this.sign = in.createStringArrayList();
        this.corner_big = in.readString();
        this.corner_small = in.readString();
        this.corner_full = in.readString();
        this.corner_full_big = in.readString();
        this.extra_tag = in.readByte() != 0;
        this.live_cate = in.readString();
        this.cate_icon = in.readString();
        this.recommend = in.readString();
        this.school = in.readString();
        this.pointType = in.readInt();
        this.showDistance = in.readByte() != 0;
        this.is_hide = in.readByte() != 0;
        this.gift = in.readParcelable(Gift.class.getClassLoader());
        this.songInfo = in.readParcelable(SongInfo.class.getClassLoader());
        this.rtop = in.readString();
        this.collected = in.readByte() != 0;
        this.is_trump = in.readByte() != 0;
        this.pr_type = in.readString();
    }

}
