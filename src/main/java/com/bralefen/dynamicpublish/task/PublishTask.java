package com.bralefen.dynamicpublish.task;

import com.bralefen.bean.feed.PublishFeed;
import com.bralefen.dynamicpublish.DynamicPublishListener;
import com.bralefen.dynamicpublish.bean.TextPublishData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One post being published (text, pictures, video, voice or vote). A subclass runs its steps in
 * startPublish, reports progress to progressListener and ends with finishPublish or onPublishFailed.
 * Status: 0 not done yet, 100 published, any other value failed.
 */
public abstract class PublishTask {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_SUCCESS = 100;

    protected final TextPublishData data;
    /** The users the post mentions (@), as the server takes them. */
    protected final MentionHelper mentionHelper = new MentionHelper();
    protected final AtomicBoolean running = new AtomicBoolean(false);
    /** Set when the user drops the post: the steps still under way stop at their next check. */
    protected volatile boolean cancelled;
    protected DynamicPublishListener progressListener;
    protected int progress;
    private volatile int status = STATUS_IDLE;
    private volatile boolean waiting;
    private volatile boolean prepared;
    private boolean saveInWeichat;

    protected PublishTask(TextPublishData data) {
        this.data = data;
    }

    public abstract void startPublish();

    public void setProgressListener(DynamicPublishListener listener) {
        this.progressListener = listener;
    }

    public String getPubId() {
        return data.publishId;
    }

    public int getPubType() {
        return data.type;
    }

    public TextPublishData getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isRunning() {
        return running.get();
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isSaveInWeichat() {
        return saveInWeichat;
    }

    public void setSaveInWeichat(boolean saveInWeichat) {
        this.saveInWeichat = saveInWeichat;
    }

    /** The feed the list shows for this task while it publishes. */
    public PublishFeed getFeed() {
        PublishFeed feed = new PublishFeed();
        feed.pubId = getPubId();
        feed.pubType = getPubType();
        feed.progress = progress;
        feed.state = status == STATUS_SUCCESS ? PublishFeed.STATE_SUCCESS
                : status != STATUS_IDLE ? PublishFeed.STATE_FAILED
                : waiting ? PublishFeed.STATE_IDLE : PublishFeed.STATE_PUBLISHING;
        return feed;
    }

    public void cancel() {
        cancelled = true;
        running.set(false);
    }

    /** Clears the failed state so that startPublish can run again from the saved step. */
    public void resetForRetry() {
        status = STATUS_IDLE;
    }

    /** The server has the post (its id is in the data): the last step before finishPublish. */
    protected void onPublishPrepared() {
        prepared = true;
    }

    protected void finishPublish() {
        running.set(false);
        status = STATUS_SUCCESS;
        progress = 100;
        if (progressListener != null) {
            progressListener.onPublishProgress(this, progress);
            progressListener.onPublishSuccess(this);
        }
    }

    protected void onPublishFailed(final String msg) {
        running.set(false);
        status = STATUS_FAILED;
        if (progressListener != null) {
            progressListener.onPublishFailed(this, msg);
        }
    }

    /**
     * The users a post mentions, sent as a JSON array of uids. No form of this build picks any (the
     * @-person picker, dynamicpublish.atperson, is not in it), so the array is empty.
     */
    public static class MentionHelper {
        private final java.util.List<String> uids = new java.util.ArrayList<>();

        public String getMentionsJson() {
            return new org.json.JSONArray(uids).toString();
        }
    }
}
