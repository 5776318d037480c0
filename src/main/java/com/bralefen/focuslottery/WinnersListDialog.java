/*
 * Dialog that shows a lottery result either as a grid of winners or as an empty panel. showResult
 * picks the panel from the result bean and passes the winners to WinnersListView. While the dialog
 * is shown it listens on the shared event bus: show registers it, dismiss unregisters it, and a
 * LotteryEvent of type 1 closes it. The close control goes through onClick to dismiss, so it also
 * unregisters.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.view.View;

import com.bralefen.focuslottery.bean.LotteryEvent;
import com.bralefen.focuslottery.bean.LotteryResultBean;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WinnersListDialog  extends BaseLotteryDialog implements View.OnClickListener {
    private WinnersListView winnersList;
    private List<LotteryUser> winners;
    private View winnersPanel;
    private View emptyPanel;

    public WinnersListDialog(Context context) {
        super(context, R.style.wz);
    }

    @Override
    protected int getDialogWidth() {
        return DisplayUtils.dpToPx(340);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a8g;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.c5v).setOnClickListener(this);
        winnersPanel = findViewById(R.id.ezh);
        emptyPanel = findViewById(R.id.c4u);
        winnersList = (WinnersListView) findViewById(R.id.c5w);
    }

    public void showResult(LotteryResultBean bean) {
        // A fresh list is built on every call, so the view gets its own list rather than the
        // bean's.
        winners = new ArrayList<LotteryUser>();
        // noJoin is true when either the participant list or the winner list is null or empty. The
        // panels use INVISIBLE rather than GONE, so both keep their space in the layout.
        if (bean == null || bean.noJoin()) {
            winnersPanel.setVisibility(View.INVISIBLE);
            emptyPanel.setVisibility(View.VISIBLE);
        } else {
            winnersPanel.setVisibility(View.VISIBLE);
            emptyPanel.setVisibility(View.INVISIBLE);
            winners.addAll(bean.win);
            winnersList.setWinners(winners);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c5v:
                dismiss();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LotteryEvent eventData) {
        if (eventData == null) {
            return;
        }
        // The isShowing check keeps an event that arrives after the dialog has closed from
        // dismissing it a second time.
        if (eventData.eventType == 1 && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        try {
            // The isRegistered check keeps repeated show calls from registering the same
            // subscriber twice, which EventBus would reject with an exception.
            if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().register(this);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void dismiss() {
        // Unregistering here covers every close path, including the close control and the type 1
        // event.
        super.dismiss();
        try {
            if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                EventBusManager.getInstance().getEventBus().unregister(this);
            }
        } catch (Exception ex) {

        }
    }
}
