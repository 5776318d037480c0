/*
 * Extends the base push message with a comment event: a related id, type, image, content and
 * title, plus nested author, operator, quote and origin objects. parse reads the JSON, keeps each
 * nested object's JSON text and converts that text to its bean; convert repeats the conversion
 * from the kept text alone. Both methods set sendUserId to the operator's uid when there is one.
 * The parcel methods append every field, writing each nested bean next to its JSON text.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.QuoteBean;

import org.json.JSONObject;

public class PushCommentBean extends BasePushMessage {
    /**
     * Marker value "1" for gift content.
     */
    public static final String CONTENT_GIFT = "1";

    public String relateid;
    public int type;
    public String image;
    public String content;
    /**
     * JSON text of the author, kept so convert can rebuild author.
     */
    public String authorJson;
    public AuchorBean author;
    public String operatorJson;
    public AuchorBean operator;
    public String rid;
    public String comments;
    public String quoteJson;
    public QuoteBean quote;
    public String title;
    public String creatime;
    public String originJson;
    public CommenOriginBean origin;
    public String first_id;

    public PushCommentBean() {

    }

    /**
     * Unlike parse, this reads no JSON keys; it only rebuilds beans from the stored texts and
     * leaves a bean unchanged when its text is null or empty.
     */
    @Override
    public void convert() {
        if (!TextUtils.isEmpty(authorJson)) {
            author = JSONUtils.fromJson(AuchorBean.class, authorJson);
        }
        if (!TextUtils.isEmpty(operatorJson)) {
            operator = JSONUtils.fromJson(AuchorBean.class, operatorJson);
        }
        // An operator without a uid leaves sendUserId as it was set before.
        if (operator != null && !TextUtils.isEmpty(operator.uid)) {
            sendUserId = operator.uid;
        }
        if (!TextUtils.isEmpty(quoteJson)) {
            quote = JSONUtils.fromJson(QuoteBean.class, quoteJson);
        }
        if (!TextUtils.isEmpty(originJson)) {
            origin = JSONUtils.fromJson(CommenOriginBean.class, originJson);
        }
    }

    /**
     * Returns null when content is empty or there is no operator; otherwise the operator's
     * verified name followed by comments, so a name "X" and comments " sent a gift" give "X sent a
     * gift".
     */
    public String getGiftText() {
        if (TextUtils.isEmpty(content) || operator == null) {
            return null;
        }
        return operator.getVerifiedName() + comments;
    }

    @Override
    public void parse(JSONObject content) {
        // The base parse comes first so mnID and tag are set.
        super.parse(content);
        relateid = content.optString("relateid");
        type = content.optInt("type");
        image = content.optString("image");
        // The field shares its name with the parameter, so "this." selects the field.
        this.content = content.optString("content");
        title = content.optString("title");
        rid = content.optString("rid");
        comments = content.optString("comments");
        first_id = content.optString("first_id");

        creatime = content.optString("creatime");

        // Nested objects are read with optString, which gives their JSON text, or an empty string
        // when the key is missing.
        authorJson = content.optString("author");
        if (!TextUtils.isEmpty(authorJson)) {
            author = JSONUtils.fromJson(AuchorBean.class, authorJson);
        }
        operatorJson = content.optString("operator");
        if (!TextUtils.isEmpty(operatorJson)) {
            operator = JSONUtils.fromJson(AuchorBean.class, operatorJson);
        }
        // The operator, not the author, becomes the sender, replacing the id PushBean copied in.
        if (operator != null && !TextUtils.isEmpty(operator.uid)) {
            sendUserId = operator.uid;
        }
        quoteJson = content.optString("quote");
        if (!TextUtils.isEmpty(quoteJson)) {
            quote = JSONUtils.fromJson(QuoteBean.class, quoteJson);
        }
        // Origin is rebuilt the same way as the other nested beans and is left unchanged when the
        // key is missing.
        originJson = content.optString("origin");
        if (!TextUtils.isEmpty(originJson)) {
            origin = JSONUtils.fromJson(CommenOriginBean.class, originJson);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor below; each nested bean is written right
        // after its JSON text.
        super.writeToParcel(dest, flags);
        dest.writeString(this.relateid);
        dest.writeInt(this.type);
        dest.writeString(this.image);
        dest.writeString(this.content);
        dest.writeString(this.authorJson);
        // Written together with its class name, so the constructor reads it back with AuchorBean's
        // class loader.
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.operatorJson);
        dest.writeParcelable(this.operator, flags);
        dest.writeString(this.rid);
        dest.writeString(this.comments);
        dest.writeString(this.quoteJson);
        dest.writeParcelable(this.quote, flags);
        dest.writeString(this.title);
        dest.writeString(this.creatime);
        dest.writeString(this.originJson);
        dest.writeParcelable(this.origin, flags);
    }

    /**
     * Reads this class's fields in write order, after the base fields.
     */
    protected PushCommentBean(Parcel in) {
        super(in);
        this.relateid = in.readString();
        this.type = in.readInt();
        this.image = in.readString();
        this.content = in.readString();
        this.authorJson = in.readString();
        this.author = in.readParcelable(AuchorBean.class.getClassLoader());
        this.operatorJson = in.readString();
        this.operator = in.readParcelable(AuchorBean.class.getClassLoader());
        this.rid = in.readString();
        this.comments = in.readString();
        this.quoteJson = in.readString();
        this.quote = in.readParcelable(QuoteBean.class.getClassLoader());
        this.title = in.readString();
        this.creatime = in.readString();
        this.originJson = in.readString();
        this.origin = in.readParcelable(CommenOriginBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushCommentBean> CREATOR = new Parcelable.Creator<PushCommentBean>() {
        @Override
        public PushCommentBean createFromParcel(Parcel source) {
            return new PushCommentBean(source);
        }

        @Override
        public PushCommentBean[] newArray(int size) {
            return new PushCommentBean[size];
        }
    };
}
