/*
 * Collects display statistics for one tag and sends them in batches through
 * DisplayStatisticUploader. An item starts in appearItems when it becomes visible. Either
 * reportItem moves it into toReportItems, or promoteAppearedItems does so at upload time, but only
 * if it was visible for at least 1000 ms. uploadReports drains toReportItems into reportedItems
 * and sends the batch. reportedItems stops the same tag and tjdot pair from being sent twice until
 * clear is called. Nothing is uploaded until enableUpload has been called.
 */
package com.bralefen.main.statistic;

import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.FeedView;
import com.bralefen.main.explore.activity.ActivityView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.utils.LivingLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DisplayStatisticManagerImpl implements DisplayStatisticManager {

    private static final String TAG = "DisplayStatisticManager";

    /**
     * Upload gate, false until enableUpload. While it is false, uploadReports returns at once, so
     * cached items stay in toReportItems.
     */
    private boolean selected = false;

    /**
     * One display record: when it became visible (attachTime), when it was last seen visible
     * (until), the tag, and its tjdot id.
     */
    public static class ReportItem {

        public long attachTime;
        public long until;

        public String tag;
        public String tjdot;


        public ReportItem(long attachTime, long until, String tag, String tjdot) {
            this.attachTime = attachTime;
            this.until = until;
            this.tag = tag;
            this.tjdot = tjdot;
        }

        /**
         * Equality uses only tag and tjdot; attachTime and until are ignored. So two sightings of
         * the same tag and tjdot count as one item in every set below.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ReportItem that = (ReportItem) o;

            if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
            return tjdot != null ? tjdot.equals(that.tjdot) : that.tjdot == null;

        }

        /**
         * Matches equals by hashing only tag and tjdot, so changing attachTime or until on an item
         * already in a set does not move its hash bucket.
         */
        @Override
        public int hashCode() {
            int result = tag != null ? tag.hashCode() : 0;
            result = 31 * result + (tjdot != null ? tjdot.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "ReportItem{" +
                    "attachTime=" + attachTime +
                    ", until=" + until +
                    ", tag='" + tag + '\'' +
                    ", tjdot='" + tjdot + '\'' +
                    '}';
        }
    }

    /**
     * Items already handed to the uploader; checked so that no tag and tjdot pair is queued or
     * sent again.
     */
    private Set<ReportItem> reportedItems = new HashSet<ReportItem>();
    /**
     * Items visible long enough and waiting for the next upload.
     */
    private Set<ReportItem> toReportItems = new HashSet<ReportItem>();
    /**
     * Items seen as visible but not yet reported or promoted.
     */
    private Set<ReportItem> appearItems = new HashSet<ReportItem>();
    private DisplayStatisticUploader uploader = DisplayStatisticUploader.getInstance();
    private String tag;

    /**
     * The tag kept here appears only in the log message written by clear.
     */
    public DisplayStatisticManagerImpl(String tag) {
        this.tag = tag;
    }

    /**
     * Threshold of 1000 ms. Example: attach 5000 with report 5999 gives 999 and fails; report 6000
     * gives 1000 and passes.
     */
    private boolean isAppearedLongEnough(long attachAt, long toReportAt) {
        return toReportAt - attachAt >= 1000;
    }

    /**
     * Uses one "now" for the whole pass. Each appear item attached at least 1000 ms ago gets until
     * set to now, is added to toReportItems, and is removed from appearItems. If an equal item is
     * already queued, the add is ignored but the appear entry is still removed.
     */
    private void promoteAppearedItems() {
        long now = System.currentTimeMillis();
        for (Iterator<ReportItem> iterator = appearItems.iterator(); iterator.hasNext(); ) {
            ReportItem oldItem = iterator.next();
            if (isAppearedLongEnough(oldItem.attachTime, now)) {
                oldItem.until = now;
                toReportItems.add(oldItem);
                iterator.remove();
                LivingLog.logInfo(TAG, "add appear to toReport " + oldItem.toString());
            }
        }
    }

    /**
     * Returns null for a null view. Also returns null for a FeedView without a LiveFeed or without
     * a tjdot, and for an ActivityView whose current card has no tjdot. For any other view type,
     * tjdot stays null and an item is still built.
     */
    private ReportItem buildReportItem(long attachAt, long toReportAt, String tag, View view) {
        String tjdot = null;
        if (view == null) {
            return null;
        }
        if (view instanceof FeedView) {
            LiveFeed feed = getLiveFeed(view);
            if (feed == null || TextUtils.isEmpty(feed.tjdot)) {
                return null;
            }
            tjdot = feed.tjdot;
        } else if (view instanceof ActivityView) {
            tjdot = getActivityTjdot(view);
            if (TextUtils.isEmpty(tjdot)) {
                return null;
            }
        }

        return new ReportItem(attachAt, toReportAt, tag, tjdot);
    }

    private LiveFeed getLiveFeed(View view) {
        if (view != null && (view instanceof FeedView)) {
            BaseFeed feed = ((FeedView) view).getFeed();
            if (feed instanceof LiveFeed) {
                return (LiveFeed) feed;
            }
        }
        return null;
    }

    private String getActivityTjdot(View view) {
        if (view != null && (view instanceof ActivityView)) {
            CardInfo cardInfo = ((ActivityView) view).getCurrentCard();
            if (cardInfo == null || TextUtils.isEmpty(cardInfo.tjdot)) {
                return null;
            }
            return cardInfo.tjdot;
        }
        return null;
    }

    /**
     * Ignores null and already-reported items. Adding an item equal to one already queued leaves
     * the set unchanged.
     */
    private void cacheReportItem(ReportItem item) {
        if (item == null) {
            return;
        }
        // 这条已经上报过了
        if (reportedItems.contains(item)) {
            LivingLog.logInfo(TAG, item.toString() + " has reported");
            return;
        }

        if (toReportItems.add(item)) {
            LivingLog.logInfo(TAG, "putInCache :" + item.toString());
        } else {
            LivingLog.logInfo(TAG, item.toString() + " has exists");
        }
        // 超过缓存数量，启动上报
        if (toReportItems.size() > 200) {
            LivingLog.logInfo(TAG, "toReportItems > MAX_CACHE_COUNT try to upload");
            uploadReports();
        }
    }


    /**
     * attachTime and until are both set to now. The item only qualifies later, through
     * promoteAppearedItems, or through a reportItem call carrying the same tag and tjdot.
     */
    @Override
    public void processAppear(String tag, View view) {
        long now = System.currentTimeMillis();

        ReportItem item = buildReportItem(now, now, tag, view);
        LivingLog.logInfo(TAG, "processAppear buildReport " + (item == null ? "null" : item.toString()));
        if (item != null) {
            appearItems.add(item);
        }
    }

    /**
     * Promotes aged appear items first, so they join this batch. Each queued item is removed from
     * toReportItems and added to reportedItems before the request is sent. The callbacks are
     * empty, so the outcome of the upload does not change any of the sets. The uploader itself
     * returns without a request when the batch is empty.
     */
    @Override
    public void uploadReports() {
        if (!selected) {
            LivingLog.logInfo(TAG, "not selected will not upload");
            return;
        }
        promoteAppearedItems();

        Set<ReportItem> toReport = new HashSet<ReportItem>();
        Iterator<ReportItem> iterator = toReportItems.iterator();
        while (iterator.hasNext()) {
            ReportItem item = iterator.next();
            iterator.remove();
            if (reportedItems.contains(item)) continue;
            // 发送到上报队列
            reportedItems.add(item);
            toReport.add(item);
            LivingLog.logInfo(TAG, "report :" + item.toString());
        }
        uploader.upload(toReport, new DisplayStatisticUploader.Callback() {
            @Override
            public void onUploadFailed(Collection<ReportItem> reports) {

            }

            @Override
            public void onUploadSucceeded(Collection<ReportItem> reports) {

            }
        });
    }

    @Override
    public void addAppearItem(String tag, ReportItem reportItem) {
        if (reportItem != null) {
            appearItems.add(reportItem);
        }
    }

    /**
     * Forgetting reportedItems as well means a tag and tjdot pair already sent can be queued and
     * sent again afterwards.
     */
    @Override
    public void clear() {
        LivingLog.logInfo(TAG, "clear " + tag);
        reportedItems.clear();
        toReportItems.clear();
        appearItems.clear();
    }

    @Override
    public void reportDisplay(long attachAt, long until, String useTag, String tjdot) {
        reportItem(new ReportItem(attachAt, until, useTag, tjdot));
    }

    @Override
    public void reportViewDisplay(long attachAt, long until, String useTag, View view) {
        reportItem(buildReportItem(attachAt, until, useTag, view));
    }

    @Override
    public void enableUpload() {
        selected = true;
    }

    /**
     * Removes the matching appear entry (matched by tag and tjdot) whether or not the item
     * qualifies. Only then does it cache the item if until minus attachTime is at least 1000 ms.
     * Any exception is caught and ignored.
     */
    @Override
    public void reportItem(ReportItem item) {
        try {
            LivingLog.logInfo(TAG, "buildReportItem " + (item == null ? "null" : item.toString()));
            if (item == null) {
                return;
            }
            if (appearItems.contains(item)) {
                appearItems.remove(item);
                LivingLog.logInfo(TAG, "appearItems remove " + item.toString());
            }
            if (isAppearedLongEnough(item.attachTime, item.until)) {
                cacheReportItem(item);
            }
        } catch (Exception e) {

        }
    }

    /**
     * HashSet.add keeps an existing equal item. Adding the same tag and tjdot again therefore
     * leaves the earlier attachTime in place.
     */
    @Override
    public void addAppear(long attachAt, long toReportAt, String useTag, String tjdot) {
        ReportItem item = new ReportItem(attachAt, toReportAt, useTag, tjdot);
        appearItems.add(item);
        LivingLog.logInfo(TAG, "precessAppear(String tag=" + useTag + ",String tjdot=" + tjdot + "),ReportItem=" + item + ",appearItems=" + appearItems);
    }
}
