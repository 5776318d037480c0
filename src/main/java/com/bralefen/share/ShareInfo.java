/*
 * Holds plain public fields that share screens fill in directly. The parcel constructor reads
 * every field in exactly the order writeToParcel writes them, so adding, removing or reordering a
 * field means changing both together. The channel travels as its enum ordinal, with -1 for none,
 * so both ends need the same enum order. channel2Towhere and from2Str turn the channel and from
 * into request parameter strings.
 */
package com.bralefen.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallavel.lib.asocial.share.ShareManager;

/**
 * What is shared and where: the link, texts and image, the target channel, and the statistics of
 * the share (from = the kind of content, e.g. 0 live, 1 replay, 2 video; page and resourceType
 * name the screen). Passed between screens as a Parcelable.
 */
public class ShareInfo implements Parcelable {

    /**
     * Null until a channel is picked; a null channel is written to the parcel as -1.
     */
    public ShareManager.ShareChannel channel;
    public String releateId;
    public int from;
    public String url;
    public String title;
    public String desc;
    public String content;
    public String imageUrl;
    public String image;
    public String waterText;
    public String page;
    public String resourceType;
    public String author;
    public String nickName;
    public String origin_author;
    public String origin_nickname;
    public String roomId;
    public String song;
    public String ts_id;
    public String wxUname;
    public String wxPath;
    public int wxType;
    public boolean isMe;
    public boolean onlyImage;
    public int feedType;
    public int pluginType;
    public int width;
    public int height;
    public VideoParam mVideoParam;
    /** The share text the server returned for this resource (shareContent). */
    public String serverContent;

    public ShareInfo() {
    }

    /** The statistics part: who shares, from which page, what kind of resource. */
    public void setOptionalShareData(String author, String page, String resourceType) {
        this.author = author;
        this.page = page;
        this.resourceType = resourceType;
    }

    /** The channel as the server's towhere/reference parameter: its value, empty when none is chosen. */
    public String channel2Towhere() {
        // For example, with no channel chosen the towhere parameter is sent as an empty string.
        return channel == null ? "" : channel.getValue();
    }

    /** The kind of content as the server's type parameter. */
    public String from2Str() {
        // For example, from 2 gives "2".
        return String.valueOf(from);
    }

    protected ShareInfo(Parcel in) {
        int ch = in.readInt();
        // -1 maps back to null; any other value indexes values(), and one outside the enum throws
        // ArrayIndexOutOfBoundsException.
        channel = ch < 0 ? null : ShareManager.ShareChannel.values()[ch];
        releateId = in.readString();
        from = in.readInt();
        url = in.readString();
        title = in.readString();
        desc = in.readString();
        content = in.readString();
        imageUrl = in.readString();
        image = in.readString();
        waterText = in.readString();
        page = in.readString();
        resourceType = in.readString();
        author = in.readString();
        nickName = in.readString();
        origin_author = in.readString();
        origin_nickname = in.readString();
        roomId = in.readString();
        song = in.readString();
        ts_id = in.readString();
        wxUname = in.readString();
        wxPath = in.readString();
        wxType = in.readInt();
        // A boolean travels as one byte, and any non-zero byte reads back as true.
        isMe = in.readByte() != 0;
        onlyImage = in.readByte() != 0;
        feedType = in.readInt();
        pluginType = in.readInt();
        width = in.readInt();
        height = in.readInt();
        // VideoParam's class loader is needed to rebuild the nested Parcelable; a null written at
        // the other end reads back as null.
        mVideoParam = in.readParcelable(VideoParam.class.getClassLoader());
        // Read last because it is written last; the position must match writeToParcel.
        serverContent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first because the parcel constructor reads it first.
        dest.writeInt(channel == null ? -1 : channel.ordinal());
        dest.writeString(releateId);
        dest.writeInt(from);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeString(image);
        dest.writeString(waterText);
        dest.writeString(page);
        dest.writeString(resourceType);
        dest.writeString(author);
        dest.writeString(nickName);
        dest.writeString(origin_author);
        dest.writeString(origin_nickname);
        dest.writeString(roomId);
        dest.writeString(song);
        dest.writeString(ts_id);
        dest.writeString(wxUname);
        dest.writeString(wxPath);
        dest.writeInt(wxType);
        dest.writeByte((byte) (isMe ? 1 : 0));
        dest.writeByte((byte) (onlyImage ? 1 : 0));
        dest.writeInt(feedType);
        dest.writeInt(pluginType);
        dest.writeInt(width);
        dest.writeInt(height);
        // The flags are passed through unchanged to the nested VideoParam.
        dest.writeParcelable(mVideoParam, flags);
        dest.writeString(serverContent);
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires a static CREATOR, which Android uses to rebuild a ShareInfo, or an array
     * of them, from a Parcel.
     */
    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
