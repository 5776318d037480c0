/*
 * Models a pop-up window push. parse reads colours, texts, jump schemes, image links, display
 * duration, weight, type and style from the JSON. The getters supply fallbacks so a renderer can
 * draw a two-stop gradient even when the push gave only one colour. The background getters store
 * the fallback they pick, so calling them changes the fields. SerializedName maps the fields to
 * the same keys for Gson-based reading, while parse reads those keys by hand. writeToParcel and
 * the Parcel constructor must keep one shared field order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushPopWindowBean extends BasePushMessage {

    public int msgId;// ID
    public int type;
    /**
     * Style selector that defaults to 7; parse uses the same default when the scene key is absent.
     */
    public int scene = 7;// 场景，弹窗样式
    @SerializedName("bgColor1")
    private String bgStartColor; // 背景起点颜色
    @SerializedName("bgColor2")
    private String bgEndColor;// 背景终点颜色
    @SerializedName("buttonBgColor")
    private String actionViewStartColor;// 按钮起点颜色
    private String actionViewEndColor;// 按钮终点颜色
    @SerializedName("buttonText")
    public String actionViewText;// 按钮文本
    @SerializedName("buttonTextColor")
    public String actionViewTextColor;// 按钮文本颜色
    public String titleColor;// 标题颜色
    @SerializedName("subTitleColor")
    public String contentColor; // 内容颜色
    public String title;//标题
    public String subTitle;// 内容
    public String scheme;// 动作地址
    public String schemeHalf; // 备用跳转连接
    public String image; // 图片
    @SerializedName("duration")
    private int dismissTimeout;// 消失时间，秒
    public int weight;
    public int imageRes; // 图片res资源
    public String bgImage;// 背景图片

    /**
     * An empty start colour is filled from the end colour and kept, so a lone bgColor2 gives a
     * solid background. When both are empty, the empty or null value is returned as it is.
     */
    public String getBgStartColor() {
        if (TextUtils.isEmpty(bgStartColor) && !TextUtils.isEmpty(bgEndColor)) {
            bgStartColor = bgEndColor;
        }
        return bgStartColor;
    }

    /**
     * This mirrors getBgStartColor. For example, bgColor1 "#FF0000" with no bgColor2 makes both
     * getters return "#FF0000".
     */
    public String getBgEndColor() {
        if (!TextUtils.isEmpty(bgStartColor) && TextUtils.isEmpty(bgEndColor)) {
            bgEndColor = bgStartColor;
        }
        return bgEndColor;
    }

    public String getActionViewStartColor() {
        return actionViewStartColor;
    }

    /**
     * Unlike the background getters, this does not store the fallback. An empty end colour simply
     * returns the start colour, which gives a one-colour button.
     */
    public String getActionViewEndColor() {
        if (TextUtils.isEmpty(actionViewEndColor)) {
            return actionViewStartColor;
        }
        return actionViewEndColor;
    }

    /**
     * dismissTimeout holds seconds taken from the JSON duration key, and this converts them to
     * milliseconds: 5 becomes 5000, and an absent key gives 0.
     */
    public int getDismissTimeout() {
        return dismissTimeout * 1000;
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        // This guard covers only the reads below; super.parse has already been given json.
        if (json == null) {
            return;
        }
        // 背景颜色
        bgStartColor = json.optString("bgColor1");
        bgEndColor = json.optString("bgColor2");
        // The same mirroring as the getters, done eagerly. When only one of bgColor1 and bgColor2
        // is present, both fields end up holding it; when both or neither are present, they stay
        // as read.
        if (TextUtils.isEmpty(bgStartColor) && !TextUtils.isEmpty(bgEndColor)) {
            bgStartColor = bgEndColor;
        } else if (!TextUtils.isEmpty(bgStartColor) && TextUtils.isEmpty(bgEndColor)) {
            bgEndColor = bgStartColor;
        }

        // 按钮颜色
        actionViewStartColor = json.optString("buttonBgColor");
        // Both button stops read buttonBgColor, so after parse the button has one colour unless
        // setActionViewEndColor changes it.
        actionViewEndColor = json.optString("buttonBgColor");

        // 按钮文字，文字颜色
        actionViewText = json.optString("buttonText");
        actionViewTextColor = json.optString("buttonTextColor");

        // 标题，内容
        titleColor = json.optString("titleColor");
        contentColor = json.optString("subTitleColor");
        title = json.optString("title");
        subTitle = json.optString("subTitle");

        // 跳转地址
        scheme = json.optString("scheme");
        schemeHalf = json.optString("schemeHalf");
        // 图片链接
        image = json.optString("image");

        // Kept in seconds; getDismissTimeout converts it to milliseconds.
        dismissTimeout = json.optInt("duration");

        weight = json.optInt("weight");// 权重

        type = json.optInt("type");// 推送类型

        // An absent scene falls back to 7, so parsing a push without the key resets any earlier
        // value.
        scene = json.optInt("scene", 7); // 弹窗样式

        bgImage = json.optString("bgImage"); // 背景图片链接
    }

    public void setBgStartColor(String bgStartColor) {
        this.bgStartColor = bgStartColor;
    }

    public void setBgEndColor(String bgEndColor) {
        this.bgEndColor = bgEndColor;
    }

    public void setActionViewStartColor(String actionViewStartColor) {
        this.actionViewStartColor = actionViewStartColor;
    }

    public void setActionViewEndColor(String actionViewEndColor) {
        this.actionViewEndColor = actionViewEndColor;
    }

    public void setDismissTimeout(int dismissTimeout) {
        this.dismissTimeout = dismissTimeout;
    }

    /**
     * Fields are written in the exact order the Parcel constructor reads them. A new field must go
     * in at the same position in both places, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.bgStartColor);
        dest.writeString(this.bgEndColor);
        dest.writeString(this.actionViewStartColor);
        dest.writeString(this.actionViewEndColor);
        dest.writeString(this.actionViewText);
        dest.writeString(this.actionViewTextColor);
        dest.writeString(this.titleColor);
        dest.writeString(this.contentColor);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.scheme);
        dest.writeString(this.schemeHalf);
        dest.writeString(this.image);
        dest.writeInt(this.weight);
        dest.writeInt(this.type);
        dest.writeInt(this.scene);
        dest.writeString(this.bgImage);
    }

    public PushPopWindowBean() {
    }

    /**
     * Reads the fields in writeToParcel's order, after super(in) has handled the base class's part
     * of the parcel.
     */
    protected PushPopWindowBean(Parcel in) {
        super(in);
        this.bgStartColor = in.readString();
        this.bgEndColor = in.readString();
        this.actionViewStartColor = in.readString();
        this.actionViewEndColor = in.readString();
        this.actionViewText = in.readString();
        this.actionViewTextColor = in.readString();
        this.titleColor = in.readString();
        this.contentColor = in.readString();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.scheme = in.readString();
        this.schemeHalf = in.readString();
        this.image = in.readString();
        this.weight = in.readInt();
        this.type = in.readInt();
        this.scene = in.readInt();
        this.bgImage = in.readString();
    }

    /**
     * Lets the Android Parcel machinery rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PushPopWindowBean> CREATOR = new Parcelable.Creator<PushPopWindowBean>() {
        @Override
        public PushPopWindowBean createFromParcel(Parcel source) {
            return new PushPopWindowBean(source);
        }

        @Override
        public PushPopWindowBean[] newArray(int size) {
            return new PushPopWindowBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
