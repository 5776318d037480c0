/*
 * Reads a payment message between a sender and a receiver, plus the receiver's amount fields and a
 * creatime string. Success needs both users to be parsed.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSimiPay extends BaseChat
{
    public AuchorBean mSender;
    public AuchorBean mReceiver;
    public long receiverIncomep;
    public long receiverBalance;
    public long receiver_income_p_seven_days;
    public String creatime;

    @Override
    public boolean parseExtends(int kind, JSONObject jsonObject)
    {
        // jsonOne is reused, first for the sender object and then for the receiver object. Each
        // user field is set only when its object exists.
        JSONObject jsonOne;
        try
        {
            jsonOne = jsonObject.optJSONObject("sender");
            if (jsonOne != null)
            {
                mSender = ChatJsonUtils.parseAuthorBean(jsonOne);
            }
            jsonOne = jsonObject.optJSONObject("receiver");
            if (jsonOne != null)
            {
                mReceiver = ChatJsonUtils.parseAuthorBean(jsonOne);
            }
            // The amounts are read whatever the user parsing gave. optLong yields 0 for a missing
            // or non-numeric value, and optString yields "" for a missing creatime.
            receiverIncomep = jsonObject.optLong("receiver_income_p");
            receiverBalance = jsonObject.optLong("receiver_balance");
            creatime = jsonObject.optString("creatime");
            receiver_income_p_seven_days = jsonObject.optLong("receiver_income_p_seven_days");
            if ((mSender != null) && (mReceiver != null))
            {
                return true;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
