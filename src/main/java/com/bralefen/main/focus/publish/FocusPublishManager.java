/*
 * Mirrors publish tasks from DynamicPublishManager into the focus feed adapter. setAdapter stores
 * the adapter and registers as a listener, and release clears it and unregisters, so callbacks
 * between the two calls reach the adapter. Each callback posts to the UI thread and checks the
 * adapter there, since release may run before the posted code. syncPublishTasks copies the current
 * tasks into PublishFeed entries and needs setAdapter first; otherwise nothing is added and
 * onTasksSynced is not called.
 */
package com.bralefen.main.focus.publish;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.base.WeakHandler;
import com.bralefen.bean.feed.PublishFeed;
import com.bralefen.dynamicpublish.DynamicPublishListener;
import com.bralefen.dynamicpublish.DynamicPublishManager;
import com.bralefen.dynamicpublish.task.PublishTask;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.focus.ExploreFocusAdapter;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class FocusPublishManager implements DynamicPublishListener, WeakHandler.IHandler {
    private ExploreFocusAdapter adapter;
    private TextView tipView;
    private boolean isTipPending = false;

    public FocusPublishManager(RelativeLayout root) {
        new WeakHandler(this);
        isTipPending = false;
    }

    // maps the task's status to the publish feed's state value
    private int getPublishState(PublishTask task) {
        int result = 0;
        boolean wait = task.isWaiting();
        int status = task.getStatus();
        // Status 100 is tested before waiting, so it wins: waiting with status 100 gives 2,
        // waiting with status 7 gives 1, not waiting with status 7 gives 3, and not waiting with
        // status 0 gives 0.
        if (status == 100) {
            result = 2;
        } else if (wait) {
            result = 1;
        } else if (status != 0) {
            result = 3;
        } else if (status == 0) {
            result = 0;
        }
        return result;
    }


    @Override
    public void onPublishAdded(final PublishTask task) {
        // These callbacks are not filtered by id; each task the manager reports is handed to the
        // adapter with its feed or pubId.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.addPublishFeed(task.getFeed());

                }
            }
        });
    }

    @Override
    public void onPublishProgress(final PublishTask task, final int progress) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.updatePublishProgress(task.getPubId(), progress);
                }
            }
        });
    }

    @Override
    public void onPublishFailed(final PublishTask task, final String error) {

        Runnable r = new Runnable() {
            int type = 0;
            String pubId = "";
            String errorMessage = "";

            // init captures type, pubId and error at callback time so the posted runnable does not
            // read the task later.
            public Runnable init(int type, String pubId, int status, String errorMessage) {
                this.type = type;
                this.pubId = pubId;
                this.errorMessage = errorMessage;
                return this;
            }

            @Override
            public void run() {
                if (adapter != null) {
                    // The entry is marked failed before the toast; the toast shows the task's
                    // error when non-empty, otherwise y3, or y4 for type 1 when isFaceuBlocked()
                    // returns false.
                    adapter.setPublishFailed(pubId);
                }
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.show(AppEnvLite.getContext(), errorMessage);
                } else {
                    int messageId = R.string.y3;
                    if (type == 1) {
                        if (!LocalVideoManager.isFaceuBlocked()) {
                            messageId = R.string.y4;

                        }
                    }
                    ToastUtils.show(AppEnvLite.getContext(), StringUtils.getString(messageId));
                }

            }
        }.init(task.getPubType(), task.getPubId(), task.getStatus(), error);
        ThreadUtils.runOnUiThread(r);
    }

    @Override
    public void onPublishSuccess(final PublishTask task) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setPublishSuccess(task.getPubId());
                }
                ToastUtils.show(AppEnvLite.getContext(), StringUtils.getString(R.string.y8));
            }
        });
    }

    public void release() {
        this.adapter = null;
        DynamicPublishManager.getInstance().removeListener(this);
    }


    public void setAdapter(ExploreFocusAdapter adapter) {
        this.adapter = adapter;
        DynamicPublishManager.getInstance().addListener(this);
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 101 hides the tip view only while a tip is pending; other messages are ignored.
        if (msg.what == 101 && isTipPending) {
            if (tipView != null) {
                tipView.setVisibility(View.GONE);
            }
        }

    }


    public void syncPublishTasks() {
        List<PublishTask> tasks = DynamicPublishManager.getInstance().getTasks();
        List<PublishFeed> localFeeds = new ArrayList<>();
        for (PublishTask task : tasks) {
            PublishFeed feed = new PublishFeed();
            feed.pubId = task.getPubId();
            feed.pubType = task.getPubType();
            feed.progress = task.getProgress();
            // Each feed is a snapshot of id, type, progress and mapped state; later changes arrive
            // through the listener callbacks.
            feed.state = getPublishState(task);
            localFeeds.add(feed);
        }
        // With no adapter or no tasks the adapter is left untouched and onTasksSynced is not
        // called.
        if (adapter != null && localFeeds.size() > 0) {
            adapter.addPublishFeeds(localFeeds);

            DynamicPublishManager.getInstance().onTasksSynced();

        }

    }
}
