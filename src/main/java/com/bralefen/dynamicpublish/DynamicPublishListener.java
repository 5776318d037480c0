package com.bralefen.dynamicpublish;

import com.bralefen.dynamicpublish.task.PublishTask;

/**
 * Hears the publish tasks of DynamicPublishManager: a task queued, its progress (0-100), its failure
 * and its success.
 */
public interface DynamicPublishListener {
    void onPublishAdded(PublishTask task);

    void onPublishProgress(PublishTask task, int progress);

    void onPublishFailed(PublishTask task, String error);

    void onPublishSuccess(PublishTask task);
}
