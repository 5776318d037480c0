/*
 * List wrapper for the equipment grids that sets up an empty state with a prompt and, when both
 * preference values exist, a how-to-get action that logs an event and opens howToGetUrl through
 * JumpUtils.H5Inner.
 */
package com.bralefen.detail.equipment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.env.AppEnvLite;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JumpUtils;

import java.util.List;

public class MyEquipmentRecyclerViewWrapper extends RecyclerListViewWrapper<List<MyEquipmentDataBean.MyEquipmentItem>, List<MyEquipmentDataBean.MyEquipmentItem>> {

    public MyEquipmentRecyclerViewWrapper(Context context) {
        this(context, null);
    }

    public MyEquipmentRecyclerViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEmptyView(context);
    }

    private void initEmptyView(final Context context) {
        errorView.setBackground(null);
        emptyView.setBackground(null);
        emptyView.setEmptyText("您当前还没有获得装备哦~");
        // Both values are read once at construction; if either is empty, no action is shown.
        final String howToGetText = PreferenceManager.getEquipmentHowToGetText();
        final String howToGetUrl = PreferenceManager.getEquipmentHowToGetUrl();
        if (!TextUtils.isEmpty(howToGetText) && !TextUtils.isEmpty(howToGetUrl)) {
            emptyView.setActionText(howToGetText);
            emptyView.showAction();
            emptyView.setActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_NullPageHowToGet");
                    JumpUtils.H5Inner.create(howToGetUrl).start(context);
                }
            });
        }
        // Pull-to-refresh is turned off and the inherited views' backgrounds are cleared, so they
        // draw no background of their own.
        swipeLayout.setBackground(null);
        swipeLayout.setRefreshEnabled(false);
    }
}
