/*
 * Decides which screen to show on each new-user action. Source 1 opens the one-time share screen
 * or the first-charge dialog. Any other source passes launch, cooldown and pending-init checks,
 * then loads the bean's image on a thread pool, which leads through ImageLoadTask and
 * ImageResultSubscriber to DialogShowTask.
 */
package com.ixvavan.kuaiya.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralefen.main.MainActivity;
import com.bralefen.main.newuserhelper.NewUserActionBean;
import com.bralefen.main.newuserhelper.NewUserActionListener;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.main.oneshare.YiFengxiangActivity;

/**
 *新人转化组件运营策略实现
 */
class NewUserActionHandler implements NewUserActionListener{
    final MainActivity activity;


    NewUserActionHandler(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onNewUserAction(NewUserActionBean newUserActionBean, int fromAct) {
        if (fromAct == 1) {
            if (PreferenceManager.needShowOneShare()) {
                PreferenceManager.setNeedShowOneShare(false);
                Intent intent = new Intent(activity, YiFengxiangActivity.class);
                activity.startActivity(intent);
            } else {
                activity.showFirstChargeDialog();
            }
        } else {
            // The first launch after install shows nothing. It only clears the flag and stores the
            // time that the 24-hour check below measures against.
            if (PreferenceManager.isFirstInstallLaunch()) {
                PreferenceManager.setFirstInstallLaunch(false);
                PreferenceManager.saveNewUserDialogTime();
                LivingLog.i("lisi","第一次安装启动");
                return;
            } else if (System.currentTimeMillis() - PreferenceManager.getNewUserDialogTime() < 86400000l) {//每24小时只能弹窗一次
                return;
            }
            // Nothing is shown while the activity still reports pending initialization.
            if (activity.hasPendingInit) {
                return;
            }
            // Clearing the share flag here sends a later source-1 action to the first-charge
            // dialog instead of the share screen.
            if (PreferenceManager.needShowOneShare()) {
                PreferenceManager.setNeedShowOneShare(false);
            }
            // A null bean or an empty image URL ends the flow without a dialog.
            if (null != newUserActionBean && !TextUtils.isEmpty(newUserActionBean.image)) {
                String iamgeUrl = newUserActionBean.image;
                //在线程池中加载图片
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new ImageLoadTask(this,iamgeUrl,newUserActionBean));
            }
        }
    }

}
