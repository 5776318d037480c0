package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.DividerFeed;
import com.bralefen.bean.IDVideoFeed;
import com.bralefen.bean.TagsBannerFeed;

import org.json.JSONObject;


/**
 * Root of every item of a feed list. The server names the kind in "type"; fromJSON and CREATOR
 * pick the subclass from it. A parcel starts with the type, written here before the other fields,
 * and the subclass's (Parcel, int type) constructor receives it.
 */
public class BaseFeed implements Parcelable {

    public int type;
    public String relateid;
    public String fromWhere;
    public String tjdot;
    public boolean allow_relateid_duplicate;
    public int styleClass;

    public BaseFeed() {
    }

    protected BaseFeed(Parcel in) {
        relateid = in.readString();
        fromWhere = in.readString();
        tjdot = in.readString();
        allow_relateid_duplicate = in.readByte() != 0;
        styleClass = in.readInt();
    }

    /**
     * Builds the feed kind that "type" names: the dynamic kinds go through
     * BaseFocusFeed.parseBaseFocusFeed, the list rows through their own fromJSON, and any other
     * type becomes an UnKnwonFeed that keeps only its type. Null for a null object.
     */
    public static BaseFeed fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        int type = json.optInt("type");
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 16:
            case 17:
            case 18:
            case 20:
            case 25:
                return BaseFocusFeed.parseBaseFocusFeed(json);
            case 6:
                return ActivityInfo.fromJSON(json);
            case 8:
                return ReplayCollectionInfo.fromJSON(json);
            case 11:
                return IDVideoFeed.fromJSON(json);
            case 14:
                return DividerFeed.fromJSON(json);
            case 21:
                return TagsBannerFeed.fromJSON(json);
            case 24:
                return DispatchChannelFeed.fromJSON(json);
            default:
                return UnKnwonFeed.fromJSON(json, type);
        }
    }

    /** Reads the leading type (written by writeToParcel) and hands the rest to that kind. */
    public static final Parcelable.Creator<BaseFeed> CREATOR = new Parcelable.Creator<BaseFeed>() {
        @Override
        public BaseFeed createFromParcel(Parcel in) {
            int type = in.readInt();
            switch (type) {
                case 1:
                    return new LiveFeed(in, type);
                case 2:
                    return new ReplayFeed(in, type);
                case 3:
                    return new ImageFeed(in, type);
                case 4:
                    return new VideoFeed(in, type);
                case 5:
                    return new ForwardFeed(in, type);
                case 16:
                    return new VoteFeed(in, type);
                case 17:
                    return new TextFeed(in, type);
                case 18:
                    return new HeadLineFeed(in, type);
                case 20:
                    return new WebDynamicFeed(in, type);
                case 25:
                    return new VoiceFeed(in, type);
                case 6:
                    return new ActivityInfo(in, type);
                case 8:
                    return new ReplayCollectionInfo(in, type);
                case 11:
                    return new IDVideoFeed(in, type);
                case 14:
                    return new DividerFeed(in, type);
                case 21:
                    return new TagsBannerFeed(in, type);
                case 24:
                    return new DispatchChannelFeed(in, type);
                default:
                    return new UnKnwonFeed(in, type);
            }
        }

        @Override
        public BaseFeed[] newArray(int size) {
            return new BaseFeed[size];
        }
    };

    /** The id that tells this item apart in a list. */
    public String getListId() {
        return relateid;
    }

    public String getAuthorId() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(relateid);
        dest.writeString(fromWhere);
        dest.writeString(tjdot);
        dest.writeByte(allow_relateid_duplicate ? (byte) 1 : (byte) 0);
        dest.writeInt(styleClass);
    }
}
