/*
 * Handles each platform list fetched during the update-all pass. A non-null list's half bean is
 * created if absent, tagged with the platform, and posted on the event bus, and the platform's
 * download flag is set through a JobWorker UI-thread task. Failures are ignored.
 */
package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

class GiftUpdateAllCallBack implements GiftBaseCache.GiftUpdateCallBack {
    final GiftUpdateAllThread thread;

    GiftUpdateAllCallBack(GiftUpdateAllThread thread) {
        this.thread = thread;
    }

    @Override
    public void onSuccess(int currentType, GiftListBean listBean) {
        LivingLog.logDebug("GiftListBean", "updateAllGiftWithCheck---礼物下载  pos==" + thread.reqPos);
        if (listBean != null) {
            // Creating the half bean when absent means every non-null list produces a bus event.
            if (listBean.half == null) {
                listBean.half = new GiftHalfBean();
            }
            listBean.half.type = currentType;
            LivingLog.logDebug("GiftListBean", "updateAllGiftWithCheck---礼物下载  pos==" + thread.reqPos + "    platform===" + currentType + "     half" +
                    ".type===" + listBean.half.type + "     half.halfFlag===" + listBean.half.halfFlag + "     half" +
                    ".halfPercentText===" + listBean.half.halfPercentText);
            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                @Override
                public void onComplete(Object result) {
                    GiftBaseCache.putDownloadFlag(currentType, true);
                }
            });
            EventBusManager.getInstance().getBus().post(listBean.half);
        }
    }

    @Override
    public void onFailure(int errorType) {
    }
}
