/*
 * Parses a silence message: the muted user from the root object, the operator from the operator
 * object and a text string. It then appends a span for the muted user to the shared span builder,
 * and succeeds only when both users are parsed.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSilence extends BaseChatText {
    public String text;
    public AuchorBean mOperator;

    @Override
    protected boolean parse(JSONObject jsonObject) {
        try {
            mAuthorBean = ChatJsonUtils.parseAuthorBean(jsonObject);
            JSONObject jObj = jsonObject.optJSONObject("operator");
            text = jsonObject.optString("text");
            if (jObj != null) {
                mOperator = ChatJsonUtils.parseAuthorBean(jObj);
            }
            if (mAuthorBean != null) {
                // The builder is created only once, so parsing again adds a further span bean to
                // the same builder.
                if (mBaseSpannableImp ==  null)
                {
                    mBaseSpannableImp = SpanArrayWrapperBuilder.create();
                }
                SpanBean spanBean = new SpanBean();
                spanBean.setData(66, mAuthorBean);
                spanBean.setData(67, mAuthorBean.spanKnight);
                mBaseSpannableImp.addSpanBean(spanBean);
            }
            // The span was added before this check, so it stays on the builder even when the
            // operator is missing and parse returns false.
            if ((mAuthorBean != null) && (mOperator != null)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
