package com.bralefen.mytask.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.mytask.bean.NewMissionBean;
import com.ixvavan.kuaiya.R;

/** One received or previewed reward in TaskRewardsDialog: its icon and "title x count". */
public class GetRewardMultiView extends LinearLayout {

    private final SimpleDraweeView iconView;
    private final TextView titleView;

    public GetRewardMultiView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.task_reward_item_me, this, true);
        iconView = findViewById(R.id.task_reward_icon_me);
        titleView = findViewById(R.id.task_reward_title_me);
    }

    /** A reward the claim gave. */
    public void bindRewardItem(NewMissionBean.AwardItem item) {
        bind(item.icon, item.title, item.num);
    }

    /** A reward of the task, previewed. */
    public void bindAwardItem(NewMissionBean.AwardItem item) {
        bind(item.icon, item.title, item.num);
    }

    /** A reward of one stage of the task, previewed. */
    public void bindSubAwardItem(NewMissionBean.SubStageItem.SubAwardItem item) {
        bind(item.icon, item.title, item.num);
    }

    private void bind(String icon, String title, int num) {
        titleView.setText(title + "x" + num);
        FrescoImageLoader.getInstance().loadImage(iconView, icon, "task");
    }
}
