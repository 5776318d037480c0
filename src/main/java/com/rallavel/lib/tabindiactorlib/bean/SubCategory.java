/*
 * A sub-tab entry under a category, holding names, a banner-card flag, a type and a link, and
 * passed between components as a Parcelable. Instances come from the constructors, from
 * getAllSubCategory for the localized "all" entry, or from fromJSON. fromJSON reads keys named by
 * TitleCategoryBean constants, and missing keys become empty strings.
 */
package com.rallavel.lib.tabindiactorlib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallavel.lib.tabindiactorlib.R;
import com.rallavel.lib.tabindiactorlib.util.Utils;

import org.json.JSONObject;

public class SubCategory implements Parcelable {

    /**
     * Resolved once from a string resource when the class initializes.
     */
    public static final String ALL_SUB_NAME = Utils.getString(R.string.tab_all_sub);

    public static final String EXSIT_Y = "Y";
    public static final String EXSIT_N = "N";
    public String name;
    public String rank_name;
    public String card_name;
    public String exist = EXSIT_N; // 是否有大的卡片   Y 有  N 无
    public String type;
    public String link;

    public SubCategory() {
    }

    public SubCategory(String name, String rank_name) {
        this.name = name;
        this.rank_name = rank_name;
    }

    public SubCategory(String name, String rank_name, String card_name, String exist) {
        this.name = name;
        this.rank_name = rank_name;
        this.card_name = card_name;
        this.exist = exist;
    }

    public static SubCategory getAllSubCategory(String rankName) {
        return new SubCategory(ALL_SUB_NAME, rankName);
    }

    public static SubCategory fromJSON(JSONObject data) {
        if (data == null) {
            return null;
        }
        SubCategory sub = new SubCategory();
        sub.name = data.optString(TitleCategoryBean.SUB_NAME);
        sub.rank_name = data.optString(TitleCategoryBean.SUB_RANK_NAME);
        sub.card_name = data.optString(TitleCategoryBean.SUB_CARD_NAME);
        // optString gives "" when the key is missing, which replaces the "N" default; hasBanner is
        // still false.
        sub.exist = data.optString(TitleCategoryBean.SUB_CARD_EXIT);
        sub.type = data.optString(TitleCategoryBean.TYPE);
        // Read with a literal key; TitleCategoryBean's inline sub parsing does not read this
        // field.
        sub.link = data.optString("link");
        return sub;
    }

    public boolean hasBanner() {
        // Exact, case-sensitive match: only "Y" counts, and "y" does not.
        return EXSIT_Y.equals(this.exist);
    }

    /**
     * Fields are read in the order writeToParcel writes them; a change on one side needs the same
     * change on the other.
     */
    protected SubCategory(Parcel in) {
        name = in.readString();
        rank_name = in.readString();
        card_name = in.readString();
        exist = in.readString();
        type = in.readString();
        link = in.readString();
    }

    public static final Creator<SubCategory> CREATOR = new Creator<SubCategory>() {
        @Override
        public SubCategory createFromParcel(Parcel in) {
            return new SubCategory(in);
        }

        @Override
        public SubCategory[] newArray(int size) {
            return new SubCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(rank_name);
        dest.writeString(card_name);
        dest.writeString(exist);
        dest.writeString(type);
        dest.writeString(link);
    }
}
