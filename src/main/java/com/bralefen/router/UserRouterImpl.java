/*
 * Handles the user router events by fanning them out to the app's services: HTTP user manager,
 * push statistics, analytics, crash reporting, IM, the Flutter bridge, the event bus and account
 * storage. Instances are created through ARouter under the user router path, and init does
 * nothing. Each method runs its calls in the order written and returns nothing, so failures in one
 * service are not reported back to the caller.
 */
package com.bralefen.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.event.SwitchAccountEvent;
import com.bralefen.env.AppEnvLite;
import com.bralefen.flutter.manager.FlutterPluginManager;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.accountswitch.AccountManager;
import com.bralefen.sentrylibrary.SentryManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.qihoo.qpush.report.StatAgent;

@Route(path = "/user/userRouter")
public class UserRouterImpl implements UserRouter {
    @Override
    public void init(Context context) {}

    @Override
    public void fetchUser(int code) {
        UserHttpManager.getInstance().logout(code);
    }

    @Override
    public void onUserLogin(AuchorMeBean auchorMeBean, String loginType, boolean forceNoWifi) {
        // The bean must be non-null. Its uid is registered with push stats, analytics and crash
        // reporting before the IM server time is set and user data is refreshed.
        StatAgent.setUserId(AppEnvLite.getContext(), auchorMeBean.uid);
        EventAgentWrapper.setUid(auchorMeBean.uid);
        EventAgentWrapper.onActiveSucessEvent(AppEnvLite.getContext(), loginType);
        SentryManager.setUser(auchorMeBean.uid, auchorMeBean.nickname);
        ImApi.getInstance().setServerTime(auchorMeBean.time);
        UserHttpManager.updateUserData2(forceNoWifi);
    }

    @Override
    public void setFollow(String uid, boolean follow) {
        ImApi.getInstance().setFollowState(uid, follow);
        // Flutter receives "follow" or "follow_cancel" with the uid, after the IM follow state is
        // updated.
        FlutterPluginManager.getInstance().sendEvent(follow ? "follow" : "follow_cancel", uid);
    }

    @Override
    public void onAccountSwitch() {
        // The switch event is posted before the stored account data is cleared.
        EventBusManager.getInstance().getBus().post(new SwitchAccountEvent(1));
        AccountManager.getInstance().clearAccountData();
    }

    @Override
    public void saveUser(AuchorMeBean meBean) {
        // The same bean is written through both the HTTP manager and UserUtils, keeping both
        // stores in step.
        UserHttpManager.saveUser(meBean);
        UserUtils.saveUserInfo(meBean);
    }
}
