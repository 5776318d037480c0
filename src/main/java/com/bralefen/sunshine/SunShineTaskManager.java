/*
 * Sends the request that claims a sunshine task's reward, then spreads the result through the app.
 * receiveSunTask adds taskid and category as GET parameters and hands the request to HttpClient
 * with an anonymous listener. On a non-null response the listener puts the caller's task name on
 * the bean. It then stores the returned sun balance for the current user in WalletManager and
 * posts the bean and a RedPointEventBus event on the shared event bus. On failure it logs and
 * shows the server message as a toast, or a network-disabled string when the message is empty.
 */
package com.bralefen.sunshine;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.mytaskredpoint.RedPointEventBus;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.sunshine.bean.SunShineTaskBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.WalletManager;
import com.bralefen.base.BaseApplication;
import com.qihoo.qchatkit.R;

public class SunShineTaskManager {

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance, not a half-constructed one.
     */
    private volatile static SunShineTaskManager instance;
    private SunShineTaskManager() {}

    public static SunShineTaskManager getInstance() {

        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SunShineTaskManager.class) {
                if (instance == null) {
                    instance = new SunShineTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * taskName is never sent to the server. It is captured, hence final, and only used to label
     * the response bean in onResponse.
     */
    public void receiveSunTask(final String taskName, String taskid, String category){

        ModelRequestListener<SunShineTaskBean> listener = new ModelRequestListener<SunShineTaskBean>() {
            @Override
            public void onAsyncResponse(SunShineTaskBean sunShineTaskBean) {
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String message, SunShineTaskBean sunObject) {
                LivingLog.log("http", "onFailure-" + sunObject);
                LogManager.getInstance().writeLog("SunShineTaskManager------/task/receiveSun--onFailure=" + sunObject);
                // An empty or null server message falls back to the generic network-disabled
                // string, so the user always sees some toast.
                if (!TextUtils.isEmpty(message)){
                    ToastUtils.showToast(BaseApplication.getContext(), message);
                } else {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.network_disabled);
                }

            }

            @Override
            public void onResponse(SunShineTaskBean sunObject) {
                LivingLog.log("http", "onResponse-" + sunObject);
                LogManager.getInstance().writeLog("SunShineTaskManager------/task/receiveSun--onResponse=" + sunObject);

                if (sunObject != null) {
                    // getTaskType and getTitle both switch on name. Copying taskName onto the bean
                    // before posting it lets subscribers resolve the task type and title.
                    sunObject.name = taskName;
                    // The wallet balance is keyed by the current user id and replaced with the
                    // sun_balance the server returned.
                    WalletManager.setSunBalance(UserUtilsLite.getUserId(), sunObject.sun_balance);
                    EventBusManager.getInstance().getEventBus().post(sunObject);

                    // 发送阳光任务红点事件
                    RedPointEventBus eventBus = new RedPointEventBus();
                    eventBus.redPointType = 102;
                    eventBus.eventType = 101;
                    EventBusManager.getInstance().getEventBus().post(eventBus);
                    LogManager.getInstance().writeTagLog("repoint", "领取阳光任务成功---发送--REDPOINT_SUNSHINE--事件---event=101");
                }
            }
        };

        // Only taskid and category travel with the request. The listener receives the parsed
        // SunShineTaskBean.
        HttpRequest request = new ModelRequest<>(0, HttpConstant.TASK.RECEIVE_SUN, listener);
        request.addGetParameter("taskid", taskid);
        request.addGetParameter("category", category);
        LivingLog.log("http", "taskid=" + taskid + ",category=" + category);
        LogManager.getInstance().writeLog("SunShineTaskManager------/task/receiveSun--taskid=" + taskid + ",category=" + category);
        HttpClient.send(request);
    }
}
