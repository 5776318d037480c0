package com.bralefen.mytaskcenter.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.mytask.bean.NewMissionBean;

/**
 * The stages of a task row (TaskItemCommonView): the stage progress bar of the liveness task, whose
 * tap on a stage asks for that stage's rewards.
 */
public class CommonProgressView extends LivenessProgressView {

    public interface CommonGetRewardListener {
        void onGetReward(NewMissionBean.SubStageItem item);
    }

    public CommonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMission(NewMissionBean mission, final CommonGetRewardListener listener) {
        setData(mission, new LivenessGetRewardListener() {
            @Override
            public void onRewardClick(NewMissionBean.SubStageItem subStageItem) {
                listener.onGetReward(subStageItem);
            }

            @Override
            public void onRewardAvailable(float x, float y) {
            }
        });
    }
}
