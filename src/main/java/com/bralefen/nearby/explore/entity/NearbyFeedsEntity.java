/*
 * Groups the nearby sections (banner, ad, big, small, photo) into one parcelable object. wash()
 * removes focus-type items by the given authors from the small, big and photo lists. The banner
 * and ad sections are left as they are. The five sections are parceled in a fixed order, and any
 * of them may be null.
 */
package com.bralefen.nearby.explore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.ActivityBannerFeed;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NearbyFeedsEntity implements Parcelable {

    public ActivityBannerFeed banner;
    public NearbyAd ad;
    public NearbyBig big;
    public NearbySmall small;
    public NearbyPhoto photo;

    public NearbyFeedsEntity() {

    }

    private List<String> getUids(List<BaseFeed> list) {
        List<String> uids = new ArrayList<>();
        if (list == null) {
            return uids;
        }
        for (BaseFeed baseFeed : list) {
            uids.add(baseFeed.getAuthorId());
        }
        return uids;
    }

    /**
     * Edits the list in place, so the list must support Iterator.remove. Only BaseFocusFeed items
     * whose author id is in the list are removed. For example, [focus by a, focus by b, plain by
     * a] washed with [a] leaves [focus by b, plain by a].
     */
    private void makeFeedClean(List<BaseFeed> feeds, List<String> list) {
        if (feeds == null) {
            return;
        }
        Iterator<BaseFeed> iterator = feeds.iterator();
        while (iterator.hasNext()) {
            BaseFeed baseFeed = iterator.next();
            if (baseFeed instanceof BaseFocusFeed) {
                if (list.contains(baseFeed.getAuthorId())) {
                    iterator.remove();
                }
            }
        }
    }

    public void wash(List<String> uids) {

        // An empty or null id list returns at once and leaves every section untouched.
        if (uids == null || uids.size() == 0) {
            return;
        }

        // Each section is skipped when null. The ad section is never washed.
        if (small != null) {
            makeFeedClean(small.feeds, uids);
        }
        if (big != null) {
            makeFeedClean(big.feeds, uids);
        }
        if (photo != null) {
            makeFeedClean(photo.feeds, uids);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts null sections, and readParcelable returns them as null. Write
        // order and read order must stay the same.
        dest.writeParcelable(this.banner, flags);
        dest.writeParcelable(this.ad, flags);
        dest.writeParcelable(this.big, flags);
        dest.writeParcelable(this.small, flags);
        dest.writeParcelable(this.photo, flags);
    }

    protected NearbyFeedsEntity(Parcel in) {
        this.banner = in.readParcelable(ActivityBannerFeed.class.getClassLoader());
        this.ad = in.readParcelable(NearbyAd.class.getClassLoader());
        this.big = in.readParcelable(NearbyBig.class.getClassLoader());
        this.small = in.readParcelable(NearbySmall.class.getClassLoader());
        this.photo = in.readParcelable(NearbyPhoto.class.getClassLoader());
    }

    public static final Creator<NearbyFeedsEntity> CREATOR = new Creator<NearbyFeedsEntity>() {
        @Override
        public NearbyFeedsEntity createFromParcel(Parcel source) {
            return new NearbyFeedsEntity(source);
        }

        @Override
        public NearbyFeedsEntity[] newArray(int size) {
            return new NearbyFeedsEntity[size];
        }
    };
}
