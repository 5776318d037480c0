package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.link.SlaveLink;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two lists of SlaveLink entries, applies and suggests, together with an integer version, on
 * top of the base bean's fields. Parcelling writes base fields, version, applies, suggests, and
 * the Parcel constructor reads back in that same order.
 */
public class ListLinkBean extends BaseBean {

    public ListLinkBean() {
    }

    private List<SlaveLink> applies;
    private List<SlaveLink> suggests;
    /**
     * Stored and parcelled only; nothing here compares or increments it.
     */
    private int version;

    public List<SlaveLink> getApplies() {
        return applies;
    }

    public List<SlaveLink> getSuggests() {
        return suggests;
    }

    public int getVersion() {
        return version;
    }

    public void setApplies(List<SlaveLink> applies) {
        this.applies = applies;
    }

    public void setSuggests(List<SlaveLink> suggests) {
        this.suggests = suggests;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.version);
        // writeList stores a class name per element, so any Parcelable or otherwise
        // parcel-supported element survives, and reading needs SlaveLink's class loader.
        dest.writeList(this.applies);
        dest.writeList(this.suggests);
    }

    protected ListLinkBean(Parcel in) {
        super(in);
        this.version = in.readInt();
        // Each list is created empty before readList fills it, so a list written as null is
        // restored as an empty list; callers that test for null see a non-null list after a round
        // trip.
        this.applies = new ArrayList<>();
        in.readList(this.applies, SlaveLink.class.getClassLoader());
        this.suggests = new ArrayList<>();
        in.readList(this.suggests, SlaveLink.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ListLinkBean> CREATOR = new Parcelable.Creator<ListLinkBean>() {
        @Override
        public ListLinkBean createFromParcel(Parcel source) {
            return new ListLinkBean(source);
        }

        @Override
        public ListLinkBean[] newArray(int size) {
            return new ListLinkBean[size];
        }
    };
}
