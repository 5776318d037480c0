/*
 * Holds one page of feed comments and lets it travel between Android components as a Parcel.
 * FeedCommentParser builds an instance from a server JSON object, reading the paging values
 * offset, total and more plus the comments_first array. writeToParcel and the protected Parcel
 * constructor then copy the same four fields after the BaseBean part, and CREATOR is what the
 * platform calls to rebuild it.
 */
package com.bralefen.bean.comment;

import android.os.Parcel;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.feed.IParser;
import com.lidroid.xutils.BaseBean;

import java.util.List;

import org.json.JSONObject;

public class FeedCommentItemList extends BaseBean {

    public String offset;
    public int total;
    public boolean more;

    public List<FeedCommentItem> comments_first;

    public FeedCommentItemList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class's data goes first because the Parcel constructor calls super(in) before
        // reading anything else.
        super.writeToParcel(dest, flags);
        // The order list, more, offset, total is a contract with the Parcel constructor; swapping
        // two writes would shift every later read.
        dest.writeTypedList(comments_first);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeString(this.offset);
        dest.writeInt(this.total);
    }

    protected FeedCommentItemList(Parcel in) {
        super(in);
        this.comments_first = in.createTypedArrayList(FeedCommentItem.CREATOR);
        this.more = in.readByte() != 0;
        this.offset = in.readString();
        this.total = in.readInt();
    }

    public static final Creator<FeedCommentItemList> CREATOR = new Creator<FeedCommentItemList>() {
        @Override
        public FeedCommentItemList createFromParcel(Parcel source) {
            return new FeedCommentItemList(source);
        }

        @Override
        public FeedCommentItemList[] newArray(int size) {
            return new FeedCommentItemList[size];
        }
    };

    public static class FeedCommentParser implements IParser<FeedCommentItemList>{

        @Override
        public FeedCommentItemList parse(JSONObject jsonObject) {
            FeedCommentItemList commentItemList = new FeedCommentItemList();
            commentItemList.offset = jsonObject.optString("offset");
            commentItemList.total = jsonObject.optInt("total");
            commentItemList.more = jsonObject.optBoolean("more");
            commentItemList.comments_first = JSONUtils.fromJsonArray(FeedCommentItem[].class, jsonObject.optString("comments_first"));
            return commentItemList;
        }
    }


}
