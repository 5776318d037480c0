/*
 * Holds one group hit from search. The search result parsers fill it from JSON through JSONUtils,
 * and it travels between Android components as a Parcelable.
 */
package com.bralefen.search.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class SearchGroupBean extends BaseBean {

    public String gid;
    public String gname;
    public String avatar;
    /**
     * total, male and female are kept as text, so using them as numbers needs parsing.
     */
    public String total;
    public String male;
    public String female;
    public List<String> tags;
    public SearchGroupBean() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the seven fields in a fixed order that the Parcel constructor reads back one for one;
     * adding or moving a field needs the same change on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gid);
        dest.writeString(this.gname);
        dest.writeString(this.avatar);
        dest.writeString(this.total);
        dest.writeString(this.male);
        dest.writeString(this.female);
        dest.writeStringList(this.tags);
    }

    protected SearchGroupBean(Parcel in) {
        this.gid = in.readString();
        this.gname = in.readString();
        this.avatar = in.readString();
        this.total = in.readString();
        this.male = in.readString();
        this.female = in.readString();
        // A null tags list written by writeStringList comes back as null here.
        this.tags = in.createStringArrayList();
    }

    public static final Parcelable.Creator<SearchGroupBean> CREATOR = new Parcelable.Creator<SearchGroupBean>() {
        public SearchGroupBean createFromParcel(Parcel source) {
            return new SearchGroupBean(source);
        }

        public SearchGroupBean[] newArray(int size) {
            return new SearchGroupBean[size];
        }
    };
}
