package com.bralefen.dynamicpublish;

import android.text.TextUtils;

import com.bralefen.dynamicpublish.task.PublishTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Queue of the user's posts being published: one task runs at a time, the others wait; listeners
 * hear each task's progress. A published task leaves the queue; a failed one stays until retried
 * or cancelled.
 */
public class DynamicPublishManager implements DynamicPublishListener {

    private static final DynamicPublishManager INSTANCE = new DynamicPublishManager();

    private final List<PublishTask> tasks = new ArrayList<>();
    private final List<DynamicPublishListener> listeners = new CopyOnWriteArrayList<>();
    private String foregroundActivity;

    public static DynamicPublishManager getInstance() {
        return INSTANCE;
    }

    private DynamicPublishManager() {
    }

    public void addListener(DynamicPublishListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DynamicPublishListener listener) {
        listeners.remove(listener);
    }

    /** Queues a post; it starts at once unless another one is running. */
    public void addTask(PublishTask task) {
        if (task == null) {
            return;
        }
        synchronized (tasks) {
            tasks.add(task);
            task.setWaiting(true);
        }
        task.setProgressListener(this);
        onPublishAdded(task);
        startNext();
    }

    public List<PublishTask> getTasks() {
        synchronized (tasks) {
            return new ArrayList<>(tasks);
        }
    }

    /** Whether a post is still queued, running or failed (not yet published). */
    public boolean hasPendingPublish() {
        synchronized (tasks) {
            return !tasks.isEmpty();
        }
    }

    private PublishTask find(String pubId) {
        synchronized (tasks) {
            for (PublishTask task : tasks) {
                if (TextUtils.equals(task.getPubId(), pubId)) {
                    return task;
                }
            }
        }
        return null;
    }

    /** Starts the task now if nothing runs, else leaves it queued. */
    public void startTask(String pubId) {
        PublishTask task = find(pubId);
        if (task == null || task.isRunning() || task.getStatus() == PublishTask.STATUS_SUCCESS) {
            return;
        }
        task.setWaiting(true);
        startNext();
    }

    /** Puts a failed task back in the queue. */
    public void retryTask(String pubId) {
        PublishTask task = find(pubId);
        if (task == null || task.isRunning()) {
            return;
        }
        task.resetForRetry();
        startTask(pubId);
    }

    public void cancelTask(String pubId) {
        PublishTask task = find(pubId);
        if (task == null) {
            return;
        }
        synchronized (tasks) {
            tasks.remove(task);
        }
        task.cancel();
        task.setProgressListener(null);
        startNext();
    }

    /** The list has shown the queued tasks: those that failed stay until the user acts on them. */
    public void onTasksSynced() {
        startNext();
    }

    /** A screen of the app came to the front: the queue goes on where it stopped. */
    public void onAppForeground(String activityName) {
        foregroundActivity = activityName;
        startNext();
    }

    public String getForegroundActivity() {
        return foregroundActivity;
    }

    /** Forgets every task (log out): running ones no longer report. */
    public void clear() {
        synchronized (tasks) {
            for (PublishTask task : tasks) {
                task.setProgressListener(null);
            }
            tasks.clear();
        }
    }

    /** Another account: the queue and its listeners start afresh. */
    public void reset() {
        clear();
        listeners.clear();
    }

    private void startNext() {
        PublishTask next = null;
        synchronized (tasks) {
            for (PublishTask task : tasks) {
                if (task.isRunning()) {
                    return;
                }
            }
            for (PublishTask task : tasks) {
                if (task.isWaiting() && task.getStatus() == PublishTask.STATUS_IDLE) {
                    next = task;
                    break;
                }
            }
            if (next != null) {
                next.setWaiting(false);
            }
        }
        if (next != null) {
            next.startPublish();
        }
    }

    @Override
    public void onPublishAdded(PublishTask task) {
        for (DynamicPublishListener l : listeners) {
            l.onPublishAdded(task);
        }
    }

    @Override
    public void onPublishProgress(PublishTask task, int progress) {
        for (DynamicPublishListener l : listeners) {
            l.onPublishProgress(task, progress);
        }
    }

    @Override
    public void onPublishFailed(PublishTask task, String error) {
        for (DynamicPublishListener l : listeners) {
            l.onPublishFailed(task, error);
        }
        startNext();
    }

    @Override
    public void onPublishSuccess(PublishTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
        for (DynamicPublishListener l : listeners) {
            l.onPublishSuccess(task);
        }
        startNext();
    }
}
