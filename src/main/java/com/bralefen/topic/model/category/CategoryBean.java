/*
 * Holds one category page: its name, paging values (total, offset, more) and an ordered list of
 * sections, each carrying its own feed list. CategoryBeanParser builds it from JSON, while
 * writeToParcel and the Parcel constructor carry it between components in one fixed field order.
 * The remaining methods read or edit the sections in place: they flatten them for display, remove
 * feeds by relateid or by identity, remove duplicate authors, and append a following page to the
 * last section.
 */
package com.bralefen.topic.model.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.IParser;
import com.bralefen.main.feed.FeedBeanHelper;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryBean extends BaseBean {
    public String name;
    public Integer total;
    public String offset;
    public Boolean more;
    public List<Feeds> sections;
    public FeedsSetting feedsSetting;
    public TileWrapperBean tileWrapperBean;
    public static final Parcelable.Creator<CategoryBean> CREATOR = new Parcelable.Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel in) {
            return new CategoryBean(in);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };

    public List<Feeds> getSections() {
        return sections;
    }

    /**
     * True only with two or more sections; a null or one-element list gives false.
     */
    public boolean hasMultiSection() {
        return sections != null && sections.size() > 1;
    }

    public static class CategoryBeanParser implements IParser<CategoryBean> {
        @Override
        public CategoryBean parse(JSONObject json) {
            // A null object gives null. Missing keys give "" for strings, false for booleans and 0
            // for total, so total is a boxed 0 rather than null.
            if (json == null) {
                return null;
            }
            CategoryBean fc = new CategoryBean();
            fc.name = json.optString("name");
            fc.total = json.optInt("total");
            fc.offset = json.optString("offset");
            fc.more = json.optBoolean("more");
            JSONArray sectionArray = json.optJSONArray("sections");
            // With no "sections" array the field stays null, which most readers below check before
            // use.
            if (sectionArray != null) {
                ArrayList<Feeds> objList = new ArrayList<>();
                for (int i = 0; i < sectionArray.length(); ++i) {
                    JSONObject o = sectionArray.optJSONObject(i);
                    Feeds section = Feeds.parse(o);
                    if (section != null) {
                        objList.add(section);
                    }
                }
                fc.sections = objList;
            }
            return fc;
        }
    }


    public CategoryBean() {
    }

    /**
     * Builds a set of relateid values, then removes every matching feed across all sections.
     */
    public void filter(ArrayList<BaseFocusFeed> feedArrayList) {
        // A set makes each lookup constant time and collapses repeated relateid values.
        Set<String> filter = new HashSet<>();
        for (BaseFocusFeed feed : feedArrayList) {
            filter.add(feed.relateid);
        }
        if (sections != null && sections.size() > 0) {
            for (Feeds section : sections) {
                if (section.feeds != null) {
                    Iterator<BaseFeed> iterator = section.feeds.iterator();
                    while (iterator.hasNext()) {
                        BaseFeed feed = iterator.next();
                        // Removing through the iterator keeps the loop valid while the section's
                        // list shrinks.
                        if (filter.contains(feed.relateid)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a non-null sections list; each section drops duplicate authors according to its own
     * setting.
     */
    public void washData(){
        for (int i = 0; i < sections.size();i++){
            sections.get(i).washData();
        }
    }

    /**
     * Field order must match the Parcel constructor exactly. writeValue is used for total and more
     * so a null survives the trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeValue(this.total);
        dest.writeString(this.offset);
        dest.writeValue(this.more);
        dest.writeTypedList(this.sections);
        dest.writeParcelable(this.feedsSetting, flags);
    }

    protected CategoryBean(Parcel in) {
        super(in);
        this.name = in.readString();
        this.total = (Integer) in.readValue(Integer.class.getClassLoader());
        this.offset = in.readString();
        this.more = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.sections = in.createTypedArrayList(Feeds.CREATOR);
        this.feedsSetting = in.readParcelable(FeedsSetting.class.getClassLoader());
    }

    /**
     * Returns a mixed list of section headers and their feeds. With one section that has feeds,
     * the header comes first only if addHeader is set. With sections A(a1, a2) and B(b1) the
     * result is [A, a1, a2, B, b1]. A single section whose feeds are null falls to the second
     * branch and yields just its header, whatever addHeader is.
     */
    public List getDisplayList(boolean addHeader) {
        List results = new ArrayList<>();
        if (sections != null && sections.size() > 0) {
            if (sections.size() == 1 && sections.get(0).feeds != null) {
                if(addHeader){
                    results.add(sections.get(0));
                }
                results.addAll(sections.get(0).feeds);
            } else {
                for (Feeds section : sections) {
                    if (section != null) {
                        results.add(section);
                        if(section.feeds != null){
                            results.addAll(section.feeds);
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Returns null, not an empty list, when there are no sections; a section with null feeds
     * adds nothing.
     */
    public List<BaseFeed> getAllFeeds() {
        List<Feeds> allSection = getSections();
        if(allSection == null){
            return null;
        }
        ArrayList<BaseFeed> feeds = new ArrayList<>();
        for (Feeds section : allSection){
            if (section.feeds != null) {
                feeds.addAll(section.feeds);
            }
        }
        return feeds;
    }

    /**
     * Zero for a null list, so callers can loop without a null check.
     */
    public int getSectionCount(){
        if(sections == null){
            return 0;
        }
        return sections.size();
    }

    /**
     * Position must lie in 0 to getSectionCount() - 1; there is no bounds or null check here.
     */
    public Feeds getSectionItem(int position){
        return sections.get(position);
    }

    /**
     * Matches by reference, not by relateid, and stops after the first removal.
     */
    public void removeFeed(BaseFeed feed) {
        if (sections != null && sections.size() > 0) {
            for (Feeds section : sections) {
                if (section.feeds != null) {
                    Iterator<BaseFeed> iterator = section.feeds.iterator();
                    while (iterator.hasNext()) {
                        BaseFeed item = iterator.next();
                        if (item == feed) {
                            iterator.remove();
                            return;
                        }
                    }
                }
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Needs at least one section here and in another. Incoming feeds are taken from another's
     * first section only. Before they are added to this bean's last section, they and every
     * current feed are passed to FeedBeanHelper.removeDuplicates. Nothing is appended when the
     * last section's feed list is null.
     */
    public void appendAnother(CategoryBean another) {
        Feeds lastFeeds = sections.get(sections.size()-1);
        if(lastFeeds.feeds != null){
            List<BaseFeed> appendFeeds = another.sections.get(0).feeds;
            FeedBeanHelper.removeDuplicates(getAllFeeds(),appendFeeds);
            lastFeeds.feeds.addAll(appendFeeds);
        }
    }


}
