package com.bralefen.mytaskredpoint;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

/**
 * The red point on the task entry of a live room: the number of task rewards waiting to be
 * claimed, asked from the server (refresh) and shown on the point; none hides it.
 */
public class MyTaskRedPointManager {

    private View taskView;
    private TextView redPointView;

    public MyTaskRedPointManager(View taskView, TextView redPointView) {
        this.taskView = taskView;
        this.redPointView = redPointView;
    }

    /** Asks the server for the waiting rewards (type: the red-point event that asked, 0 for none). */
    public void refresh(int type) {
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(0, HttpConstant.Mission.TASK_NUMBER, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean result) {
            }

            @Override
            public void onResponse(BaseBean result) {
                if (result == null || TextUtils.isEmpty(result.data)) {
                    return;
                }
                try {
                    int rewardNum = new JSONObject(result.data).optInt("reward_num");
                    PreferenceManager.setTaskRewardNum(UserUtilsLite.getUserId(), rewardNum);
                    updateRedPoint(rewardNum);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean result) {
            }
        });
        request.setTargetClass(BaseBean.class);
        request.addGetParameter("type", type);
        HttpClient.addRequest(request);
    }

    public void updateRedPoint(int count) {
        updateRedPoint(count, redPointView);
    }

    /** Shows count on the point (99+ above 99); 0 or less hides it. */
    public static void updateRedPoint(int count, TextView redPointView) {
        if (redPointView == null) {
            return;
        }
        if (count <= 0) {
            redPointView.setVisibility(View.GONE);
            return;
        }
        redPointView.setText(count > 99 ? "99+" : String.valueOf(count));
        redPointView.setVisibility(View.VISIBLE);
    }

    /** The room is left: later answers no longer touch its views. */
    public void release() {
        taskView = null;
        redPointView = null;
    }
}
