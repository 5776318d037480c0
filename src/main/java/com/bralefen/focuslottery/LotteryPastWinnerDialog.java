/*
 * Shows past lottery winners in a dialog rather than a screen. The loader is built with a null
 * anchor id, and the adapter uses mode 1 with avatar taps off, so rows show chat buttons. A chat
 * tap opens an ImChatDialog on the FragmentActivity found by unwrapping the dialog's context, and
 * a canClick flag ignores further taps for 500 ms. show registers with EventBus and dismiss
 * unregisters; while registered, a LotteryEvent of type 1 closes the dialog.
 */
package com.bralefen.focuslottery;

import com.bralefen.focuslottery.LotteryTopBar;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bralefen.bean.AuchorBean;
import com.bralefen.focuslottery.bean.LotteryEvent;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;
import com.bralefen.newimchat.main.ImChatDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LotteryPastWinnerDialog extends BaseLotteryDialog implements View.OnClickListener {

    /**
     * Cleared by disableClicksTemporarily and set again by resetClickFlag after 500 ms.
     */
    private boolean canClick = true;

    private LotteryPastWinnerAdapter adapter;

    private LinearLayoutManager layoutManager;

    private LotteryPastWinnerDataLoader dataLoader;

    private RecyclerListViewWrapper listWrapper;

    public LotteryPastWinnerDialog(Context context) {
        super(context, R.style.ud);
    }

    private void scrollToTopAndRefresh() {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
        listWrapper.doRefresh(true, true);
    }

    @Override
    public void dismiss() {
        // The unregister step after closing is wrapped so that any exception from EventBus is
        // ignored and dismiss still finishes.
        super.dismiss();
        try {
            if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().unregister(this);
            }
        } catch (Exception e) {
        }


    }

    @Override
    protected int getDialogHeight() {
        // 468 dp, also passed to ImChatDialog below so the chat dialog opens at the same height.
        return DisplayUtils.dp2px(468);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bkm) {
            dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LotteryEvent event) {
        // Runs on the main thread; only eventType 1 closes the dialog, and only while it is
        // showing.
        if (event != null && event.eventType == 1 && isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void initViews() {
        LotteryTopBar topBar = findViewById(R.id.blu);
        topBar.setTitle(StringUtils.getString(R.string.b08));
        topBar.setClickListener(this);
        topBar.tipView.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getContext());
        // A null anchor id goes to getPastLotteries unchanged.
        dataLoader = new LotteryPastWinnerDataLoader(null);
        listWrapper = findViewById(R.id.cct);
        listWrapper.getRecyclerView().setBackgroundColor(Color.WHITE);
        listWrapper.getEmptyView().setEmptyText(StringUtils.getString(R.string.az3));
        adapter = new LotteryPastWinnerAdapter(listWrapper, getContext(), new LotteryPastWinnerAdapter.ItemBtnListener() {
            @Override
            public void onItemBtnClick(LotteryUser user) {
                // A second chat tap inside the 500 ms window is dropped.
                if (!canClick) {
                    return;
                }
                disableClicksTemporarily();
                AuchorBean authorBean = new AuchorBean();
                authorBean.uid = user.uid;
                authorBean.avatar = user.avatar;
                authorBean.nickname = user.nickname;
                FragmentActivity activity = null;
                Context context = getContext();
                // Each step replaces context with its base context and stops at the first
                // FragmentActivity, or when a context is not a ContextThemeWrapper.
                while (context != null && context instanceof ContextThemeWrapper) {
                    context = ((ContextThemeWrapper) context).getBaseContext();
                    if (context instanceof FragmentActivity) {
                        activity = ((FragmentActivity) context);
                        break;
                    }
                }

                // No chat opens if no activity was found or the winner has no uid.
                if (activity != null && !TextUtils.isEmpty(authorBean.getUid())) {
                    new ImChatDialog(activity, 1, authorBean, 2, false, false, getDialogHeight()).show();
                }
            }
        }, 1, false);
        listWrapper.setupList(layoutManager, adapter, dataLoader, null);
        scrollToTopAndRefresh();
    }

    private Runnable resetClickFlag = new Runnable() {
        @Override
        public void run() {
            canClick = true;
        }
    };

    public void disableClicksTemporarily() {
        canClick = false;
        // Removing a pending reset before posting makes each tap restart the full 500 ms instead
        // of stacking resets.
        listWrapper.removeCallbacks(resetClickFlag);
        listWrapper.postDelayed(resetClickFlag, 500);
    }

    @Override
    public void show() {
        super.show();
        try {
            // The check avoids a second registration, because EventBus throws when the same
            // subscriber registers twice.
            if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().register(this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a2b;
    }
}
