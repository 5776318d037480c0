/*
 * Comment pushes are read from PushDataManager on a PriorityQueueSource task away from the UI
 * thread, and the answer comes back on the UI thread, where it is swapped into the list that
 * DynamicListAdapter was built on, and the state view follows. The fragment joins the push bus in
 * onViewCreated and leaves it in onDestroy, so live pushes reach onEventMainThread only between
 * those two calls. A pull at the header runs the same full load again. The footer is set to
 * no-more, and footerRefresh does nothing, because each load reads every stored comment at once.
 */
package com.bralefen.main.message.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.base.BaseFragment;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.priorityqueue.task.MsgCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.common.ViewItemState;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments tab of the interactions page: the comment pushes (type 24) kept for the user,
 * newest first, in the rows of DynamicListAdapter; a comment pushed while the tab is open goes on
 * top, and pulling the list down reads the store again.
 */
public class CommentFragment extends BaseFragment implements RefreshAbsListView.OnRefreshListener {
    private ViewItemState stateView;
    private RefreshListView listView;
    /**
     * This is the one list the adapter reads. It is cleared and refilled in place and never
     * replaced, so the adapter always sees the current rows.
     */
    private final List<BasePushMessage> messages = new ArrayList<>();
    private DynamicListAdapter adapter;

    /** The title is the tab's, which the page shows itself. */
    public static CommentFragment newInstance(String title) {
        return new CommentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.u5, null);
        stateView = rootView.findViewById(R.id.eqd);
        listView = rootView.findViewById(R.id.bv7);
        adapter = new DynamicListAdapter(getActivity(), messages);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // Only the header pull is live. With the footer marked no-more, the user never pages, and
        // load is the only source of stored rows.
        listView.setHeaderRefreshEnable(true);
        listView.setFooterRefreshNoMore(true);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check avoids a second register call for the same subscriber, which EventBus rejects
        // with an exception.
        if (!EventBusManager.getInstance().getPushBus().isRegistered(this)) {
            EventBusManager.getInstance().getPushBus().register(this);
        }
        // The state view is set before the load starts, and showState replaces it once the answer
        // arrives.
        stateView.setViewState(1);
        load();
    }

    private void load() {
        PriorityQueueSource.submit(new MsgCallbackTask<List<PushCommentBean>>() {
            @Override
            public List<PushCommentBean> asyncInvoke() {
                // The query runs on the queue's worker with desc true, so the rows come newest
                // first, as the list shows them.
                List<PushCommentBean> list = PushDataManager.getInstance().queryAllMessages(PushCommentBean.class, true);
                for (PushCommentBean comment : list) {
                    // convert runs here, off the UI thread, so each row is ready before the
                    // adapter draws it.
                    comment.convert();
                }
                return list;
            }

            @Override
            public void onUIThreadResponse(List<PushCommentBean> result) {
                // The view may be gone or the fragment detached while the query ran. The answer is
                // then dropped, and the list and views are left alone.
                if (adapter == null || isDetached()) {
                    return;
                }
                messages.clear();
                messages.addAll(result);
                adapter.notifyDataSetChanged();
                // The pull-down indicator is ended on every load, including the first one from
                // onViewCreated.
                listView.setHeaderRefreshFinish(true);
                showState();
            }
        });
    }

    private void showState() {
        // An empty list gives the no-data state with its image and text. Any rows give the list
        // state.
        if (messages.isEmpty()) {
            stateView.setViewState(3);
            stateView.setNoDataImage(1);
            stateView.setNoDataText(StringUtils.getString(R.string.be9));
        } else {
            stateView.setViewState(0);
        }
    }

    @Override
    public void headerRefresh() {
        load();
    }

    @Override
    public void footerRefresh() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage pushMessage) {
        // Only undeleted pushes of the comment type are taken, and only once the view exists,
        // which a non-null adapter shows. Putting the push at index 0 keeps the list newest first.
        if (pushMessage.mType == 24 && pushMessage.del == 0 && adapter != null) {
            messages.add(0, pushMessage);
            adapter.notifyDataSetChanged();
            showState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is paused before the bus registration is dropped.
        if (adapter != null) {
            adapter.setPaused(true);
        }
        EventBusManager.getInstance().getPushBus().unregister(this);
    }
}
