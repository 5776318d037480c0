/*
 * Sends push events to EventAgentWrapper with a trace id chosen per message: getTraceId picks the
 * id, reportPushBean sends event code 1 for a PushBean, and reportPushMessage sends code 3 for a
 * bare message.
 */
package com.bralefen.push;

import android.content.Context;

import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushBean;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.statistics.EventAgentWrapper;

/**
 * 推送相关的统计工具
 */

public class PushStatistic {
    public static final String getTraceId(BasePushMessage message) {
        if (message == null) {
            return null;
        }

        // Only a PushLiveBean of type 2 or 6 reports mLiveid; every other message, including other
        // live types, reports mTraceid.
        if (message instanceof PushLiveBean) {
            PushLiveBean bean = (PushLiveBean) message;
            //开播和直播推送以 liveid 作为追踪 id
            if (message.mType == 2 || message.mType == 6) {
                return bean.mLiveid;
            }
        }
        return message.mTraceid;
    }

    public static final void reportPushBean(PushBean pushBean, Context context) {
        if (pushBean == null) {
            return;
        }
        // Reports the PushBean's own mType, not the inner message's, and a null inner message
        // gives a null trace id.
        String result = getTraceId(pushBean.mBasePushMessage);
        EventAgentWrapper.onPushEvent(context,result,1, String.valueOf(pushBean.mType));

    }

    public static final void reportPushMessage(BasePushMessage message, Context context) {
        // message must be non-null: getTraceId accepts null, but message.mType below would throw.
        String result = getTraceId(message);
        EventAgentWrapper.onPushEvent(context,result,3,String.valueOf(message.mType));
    }


}
