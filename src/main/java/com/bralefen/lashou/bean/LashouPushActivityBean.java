/*
 * Push message whose parse logs the raw content, then builds a typed subscript bean from it,
 * stamped with the message's mTime.
 */
package com.bralefen.lashou.bean;

import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

public class LashouPushActivityBean extends BasePushMessage {
    public LashouSubscriptDefaultBean mScriptBean;

    @Override
    public void parse(JSONObject content) {
        LivingLog.logDebug("tangram_activity", "--LashouPushActivityBean--parse==content:" + content);
        // Left null when content is null, its type is unknown or Gson fails.
        mScriptBean = LashouSubscriptDefaultBean.parseSubscriptBean(content, mTime);
    }

}
