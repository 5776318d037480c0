/*
 * Models a tab category. fromJSON reads an entry shaped as {category:{…}, sub:[…], card:{…}}, and
 * toJson writes the category and card parts back in that shape. The Parcelable methods carry every
 * public instance field except useTangram. The is… predicates compare rank_name with fixed or
 * resource-derived names through isType, and isFixed and showRedPacket test the fixed and
 * is_red_packet values. Equality and hash use only rank_name, card_exist, card_name and display,
 * so beans that differ in position, name or sub-tabs still count as equal.
 */
package com.rallavel.lib.tabindiactorlib.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rallavel.lib.tabindiactorlib.R;
import com.rallavel.lib.tabindiactorlib.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleCategoryBean implements Parcelable {
    // Tab标题展示
    public static final int CATE_DISPLAY = 1;
    public static final int NOT_DISPLAY = 0;
    // Tab固定字段
    public static final int CATEGORY_CHANGEABLE = 0;
    public static final int CATEGORY_FIXED = 1;

    public String rank_name;
    public String name;
    public String icon;
    public int position;
    /**
     * Defaults to shown, and fromJSON keeps this value when the key is absent.
     */
    public int display = CATE_DISPLAY;
    public int fixed;// 是否固定Tab 不可删除
    public String type;
    public String hot_name;

    /**
     * An instance field, not a static one, holding the rank_name that isFocuse matches.
     */
    private String FOCUS_CATEGORY = "focus";
    /**
     * displayName and requestName are not touched by fromJSON or toJson; only the Parcel carries
     * them.
     */
    public String displayName; // 需要显示的分类名称
    public String requestName; // 请求HTTP时，需要请求的cateName；
    public String card_exist;
    public String card_name;
    public boolean hasCard; // 分享标题卡片

    /**
     * Not written to the Parcel, so a bean read back from a Parcel has false here.
     */
    public boolean useTangram = false;
    public List<SubCategory> sub;
    public String isRedPacket; // 是否显示红包图标，见常量RED_PACKET_TOKEN

    // ========== json response constant key ========
    public static String CATEGORIES = "categories";
    public static String TANGRAMS = "tanGrams";
    public static String CATEGORY = "category";
    public static String RANK_NAME = "rank_name";
    public static String ICON = "icon";
    public static String NAME = "name";
    public static String STYLE = "style";
    public static String POSITION = "position";
    public static String DISPLAY = "display";
    public static String FIXED = "fixed";
    public static String TYPE = "type";

    public static String CARD = "card";
    public static String CARD_EXIST = "exist";
    public static String CARD_NAME = "card_name";

    public static String SUB = "sub";
    public static String SUB_NAME = "name";
    public static String SUB_RANK_NAME = "rank_name";
    public static String SUB_CARD_NAME = "card_name";
    public static String SUB_CARD_EXIT = "exist";

    public static final String EXPLORE_CATEGORY = "explore_category_v2";
    public static final String GAME_CATEGORY = "game";
    public static final String LATEST_CATEGORY = "latest";
    public static final String GUESS_LIKE_CATEGORY = "tag_jingxuan";
    public static final String NEARBY_CATEGORY = "nearby";
    /**
     * Both are resolved from string resources at class initialization, so isChiji matches a
     * localized string.
     */
    public static final String PARTY_CATEGORY = Utils.getString(R.string.tab_party_category);
    public static final String CHIJI_CATEGORY = Utils.getString(R.string.tab_chiji_category);
    public static final String OUTDOOR_CATEGORY = "outdoors";
    public static final String PK_CATEGORY = "pk";
    public static final String VIDEO_CATEGORY = "video";
    public static final String VIDEO_MULTI = "video_multi";
    public static final String HOTNEWFEEDS_CATEGORY = "hotnewfeeds";
    public static final String SCHOOL_CATEGOTY = "schools";
    public static final String LIVE_CATEGOTY = "live";
    public static final String CHANNEL_CATEGORY = "channel";
    /**
     * isType compares with equals, so isCity holds only when rank_name is exactly this string.
     */
    public static final String CITY_CATEGORY = "local_";

    public static final String RED_PACKET_TOKEN = "1";

    public static final int TANGRAM_TOKEN = 1;

    public TitleCategoryBean() {

    }

    /**
     * Returns null for a null input or for one without a category object. Missing fields fall back
     * to position 0, display 1, fixed 0, is_red_packet "0" and "" for strings.
     */
    public static TitleCategoryBean fromJSON(JSONObject category) {
        if (category == null) {
            return null;
        }
        JSONObject data = category.optJSONObject(CATEGORY);
        if (data == null) {
            return null;
        }
        TitleCategoryBean bean = new TitleCategoryBean();
        bean.rank_name = data.optString(TitleCategoryBean.RANK_NAME);
        bean.name = data.optString(TitleCategoryBean.NAME);
        bean.icon = data.optString(TitleCategoryBean.ICON);
        bean.position = data.optInt(TitleCategoryBean.POSITION);
        bean.display = data.optInt(TitleCategoryBean.DISPLAY, CATE_DISPLAY);
        bean.fixed = data.optInt(TitleCategoryBean.FIXED, CATEGORY_CHANGEABLE);
        bean.isRedPacket = data.optString("is_red_packet", "0");

        bean.type = data.optString(TitleCategoryBean.TYPE);

        JSONArray subJA = category.optJSONArray(SUB);
        if (subJA != null) {
            List<SubCategory> subList = new ArrayList<SubCategory>(subJA.length());
            for (int i = 0; i < subJA.length(); i++) {
                // Each array element must be a JSON object or the cast throws. The link field is
                // not read here, unlike in SubCategory.fromJSON.
                JSONObject obj = (JSONObject) subJA.opt(i);
                SubCategory sub = new SubCategory();
                sub.name = obj.optString(TitleCategoryBean.SUB_NAME);
                sub.rank_name = obj.optString(TitleCategoryBean.SUB_RANK_NAME);
                sub.card_name = obj.optString(TitleCategoryBean.SUB_CARD_NAME);
                sub.exist = obj.optString(TitleCategoryBean.SUB_CARD_EXIT);
                sub.type = obj.optString(TitleCategoryBean.TYPE);
                subList.add(sub);
            }
            bean.sub = subList;
        }

        JSONObject c = category.optJSONObject(TitleCategoryBean.CARD);
        // Without a card object, card_exist and card_name stay null and hasCard stays false.
        if (c == null) {
            return bean;
        }

        bean.card_exist = c.optString(TitleCategoryBean.CARD_EXIST, "N");
        // The comparison ignores case, so "Y" and "y" both set hasCard; a missing key defaults to
        // "N".
        if ("y".equalsIgnoreCase(bean.card_exist)) {
            bean.hasCard = true;
        }
        bean.card_name = c.optString(TitleCategoryBean.CARD_NAME);


        return bean;
    }

    /**
     * A built-in nearby tab at position 1, changeable, with the red-packet flag set.
     */
    public static final TitleCategoryBean getNearBy() {
        TitleCategoryBean nearBy = new TitleCategoryBean();
        nearBy.rank_name = NEARBY_CATEGORY;
        nearBy.name = Utils.getString(R.string.tab_nearby);
        nearBy.position = 1;
        nearBy.display = CATE_DISPLAY;
        nearBy.fixed = CATEGORY_CHANGEABLE;
        nearBy.isRedPacket = RED_PACKET_TOKEN;
        return nearBy;
    }

    private boolean isType(String type) {
        // A null rank_name gives false, since the argument is the receiver of equals.
        if (type.equals(rank_name)) {
            return true;
        }
        return false;
    }

    /**
     * Copies only rank_name, name, icon, the card fields and display. Position, fixed, type, sub,
     * isRedPacket, displayName and requestName go back to their defaults. The copy still equals
     * the original, since equals reads only copied fields.
     */
    public TitleCategoryBean createNew() {
        TitleCategoryBean bean = new TitleCategoryBean();
        bean.rank_name = rank_name;
        bean.name = name;
        bean.icon = icon;
        bean.card_name = card_name;
        bean.card_exist = card_exist;
        bean.hasCard = hasCard;
        bean.display = display;
        return bean;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof TitleCategoryBean) {
            TitleCategoryBean t = (TitleCategoryBean) o;
            // The fields are compared as one concatenated string, with null written as "null":
            // rank_name "live", card_exist "Y", card_name "c" and display 1 give "liveYc1".
            if ((rank_name + card_exist + card_name + display).equals(t.rank_name + t.card_exist + t.card_name + t.display)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same string as equals, so equal beans hash alike.
        return (rank_name + card_exist + card_name + display).hashCode();
    }

    public boolean hasSub() {
        if (sub != null && sub.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean isFocuse() {
        return isType(FOCUS_CATEGORY); // 如果后台修改rank_name需要改这里
    }

    public boolean isHot() {
        return isType(LIVE_CATEGOTY); // 如果后台修改rank_name需要改这里
    }

    public boolean isChannel() {
        return isType(CHANNEL_CATEGORY); // 如果后台修改rank_name需要改这里
    }

    public boolean isCity() {
        return isType(CITY_CATEGORY); // 如果后台修改rank_name需要改这里
    }

    /**
     * @return 是否是未知的城市分类（使用了命名标准中的城市名，且城市名未赋值）
     */
    public boolean isUnknownCity() {
        // True for a city tab whose displayName is null or empty.
        return isCity() && TextUtils.isEmpty(displayName);
    }

    public boolean isVideo() {
        return isType(VIDEO_CATEGORY); // 如果后台修改rank_name需要改这里
    }

    public boolean isLatest() {
        return isType(LATEST_CATEGORY); // 如果后台修改rank_name需要改这里
    }

    public boolean isSchool_RankName() {
        return isType(SCHOOL_CATEGOTY); // 如果后台修改rank_name需要改这里
    }

    public boolean isChiji() {
        return isType(CHIJI_CATEGORY); // 如果后台修改rank_name需要改这里
    }

    public boolean isGame() {
        return isType(GAME_CATEGORY); // 如果后台修改rank_name需要改这里
    }

    public boolean isGuessLike() {
        return isType(GUESS_LIKE_CATEGORY);
    }

    public boolean isOutfoor() {
        return isType(OUTDOOR_CATEGORY);
    }

    public boolean isNearby() {
        return isType(NEARBY_CATEGORY);
    }

    public boolean isPK() {
        return isType(PK_CATEGORY);
    }

    public boolean isVideoMulti() {
        return isType(VIDEO_MULTI);
    }

    public boolean isFixed() {
        return fixed == CATEGORY_FIXED;
    }

    public boolean isHotnewfeeds() {
        return isType(HOTNEWFEEDS_CATEGORY);
    }

    public boolean showRedPacket() {
        // Only the exact value "1" shows the icon; the default "0" from fromJSON hides it.
        return RED_PACKET_TOKEN.equals(isRedPacket);
    }

    /**
     * Writes only the category and card parts and leaves out sub and is_red_packet, so fromJSON on
     * this output gives no sub list and isRedPacket "0". org.json's put with a null value drops
     * the key.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();
        data.put(TitleCategoryBean.RANK_NAME, this.rank_name);
        data.put(TitleCategoryBean.NAME, this.name);
        data.put(TitleCategoryBean.ICON, this.icon);
        data.put(TitleCategoryBean.POSITION, position);
        data.put(TitleCategoryBean.DISPLAY, this.display);
        data.put(TitleCategoryBean.FIXED, this.fixed);
        data.put(TitleCategoryBean.TYPE, this.type);

        JSONObject card = new JSONObject();
        card.put(TitleCategoryBean.CARD_EXIST, this.card_exist);
        card.put(TitleCategoryBean.CARD_NAME, this.card_name);

        JSONObject json = new JSONObject();
        json.put(TitleCategoryBean.CATEGORY, data);
        json.put(TitleCategoryBean.CARD, card);


        return json;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor below, field by field.
        dest.writeString(rank_name);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeInt(position);
        dest.writeInt(display);
        dest.writeInt(fixed);
        dest.writeString(type);
        dest.writeString(displayName);
        dest.writeString(requestName);
        dest.writeString(card_exist);
        dest.writeString(card_name);
        dest.writeByte(hasCard ? (byte) 1 : (byte) 0);
        dest.writeString(hot_name);
        dest.writeString(isRedPacket);
        // A null list comes back as null through writeTypedList and createTypedArrayList.
        dest.writeTypedList(sub);
    }

    protected TitleCategoryBean(Parcel in) {
        rank_name = in.readString();
        name = in.readString();
        icon = in.readString();
        position = in.readInt();
        display = in.readInt();
        fixed = in.readInt();
        type = in.readString();
        displayName = in.readString();
        requestName = in.readString();
        card_exist = in.readString();
        card_name = in.readString();
        hasCard = in.readByte() != 0;
        hot_name = in.readString();
        isRedPacket = in.readString();
        sub = in.createTypedArrayList(SubCategory.CREATOR);
    }

    public static final Creator<TitleCategoryBean> CREATOR = new Creator<TitleCategoryBean>() {
        @Override
        public TitleCategoryBean createFromParcel(Parcel in) {
            return new TitleCategoryBean(in);
        }

        @Override
        public TitleCategoryBean[] newArray(int size) {
            return new TitleCategoryBean[size];
        }
    };
}
