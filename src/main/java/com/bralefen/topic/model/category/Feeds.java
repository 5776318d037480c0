/*
 * One section of a category page: a title, a name, an optional setting and the feeds shown under
 * it. It is built from JSON by parse or read back from a Parcel, and washData removes feeds by
 * author, driven either by the setting or by a set of user ids.
 */
package com.bralefen.topic.model.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.main.feed.FeedBeanHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class Feeds implements Parcelable {
    public String title;
    public String name;
    public FeedsSetting setting;
    /**
     * Starts as an empty list, but parse replaces it with whatever FocusData.parseFeeds returns.
     */
    public List<BaseFeed> feeds = new ArrayList<>();
    public static final Creator<Feeds> CREATOR = new Creator<Feeds>() {
        @Override
        public Feeds createFromParcel(Parcel in) {
            return new Feeds(in);
        }

        @Override
        public Feeds[] newArray(int size) {
            return new Feeds[size];
        }
    };

    /**
     * Always returns a section; missing title or name become "" and a missing "setting" object
     * leaves setting null.
     */
    public static Feeds parse(JSONObject json){
        Feeds section = new Feeds();
        section.title = json.optString("title");
        section.name = json.optString("name");
        section.setting = FeedsSetting.parse(json.optJSONObject("setting"));
        section.feeds = FocusData.parseFeeds(json.optJSONArray("feeds"));
        return section;
    }


    public void washData(){
        // A null setting, which parse allows, keeps duplicate authors, as a setting without
        // allow_author_duplicate does.
        if(setting != null && !setting.allow_author_duplicate){
            FeedBeanHelper.removeAuthorDuplicates(feeds);
        }
    }

    /**
     * A non-empty id set is always applied, whatever allow_author_duplicate says. A null or empty
     * set falls back to the setting-driven version.
     */
    public void washData(Set<String> allUserIdSet){
        if(allUserIdSet == null || allUserIdSet.size() == 0){
            washData();
            return;
        } else {
            FeedBeanHelper.removeAuthorDuplicates(feeds,allUserIdSet);
        }
    }



    public Feeds() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.name);
        dest.writeParcelable(this.setting, flags);
        dest.writeTypedList(this.feeds);
    }

    protected Feeds(Parcel in) {
        this.title = in.readString();
        this.name = in.readString();
        this.setting = in.readParcelable(FeedsSetting.class.getClassLoader());
        this.feeds = in.createTypedArrayList(BaseFeed.CREATOR);
    }
}
