/*
 * Parses a share-join chat message. user2 becomes the inherited author and user1 the clicked user.
 * The message text is split around its #USER1_NICKNAME# and #USER2_NICKNAME# placeholders into
 * mStringArray, with nicknames in the even slots and the text between them in the odd slots. parse
 * succeeds only when both users are present. Any exception while splitting is caught, logged and
 * reported as failure.
 */
package com.bralefen.bean.chat;

import android.view.View;

import com.engine.logfile.LogManagerLite;
import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatShareJoin extends BaseChatText {

    public static final String USER1_NICKNAME = "#USER1_NICKNAME#";
    public static final String USER2_NICKNAME = "#USER2_NICKNAME#";
    public AuchorBean mClickUser;
    public String[] mStringArray;
    public int ShareComeClick = 0;
    public static final int share_click_type_none = 0x00;
    public static final int share_click_type_shareduser = 0x01;
    public static final int share_click_type_comeuser = 0x02;
    public static final int share_click_type_box = 0x03;


    private View.OnClickListener mOnClickListener;
    public boolean award;

    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    protected boolean parse(JSONObject jsonObject) {
        try {
            return lianmaiJoin(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            LogManagerLite.getInstance().d("ChatShareJoin -" + e.getMessage());
            return false;
        }
    }

    private boolean lianmaiJoin(JSONObject jsonObject) throws JSONException {
        JSONObject json = jsonObject.optJSONObject("user2");
        AuchorBean user2 = null;
        if (json != null) {
            user2 = ChatJsonUtils.parseAuthorBean(json);
            mAuthorBean = user2;
        }
        JSONObject jsonOne = jsonObject.optJSONObject("user1");
        AuchorBean user1 = null;
        if (jsonOne != null) {
            user1 = ChatJsonUtils.parseAuthorBean(jsonOne);
            mClickUser = user1;
        }
        award = jsonObject.optBoolean("award");
        // Both users are needed because slot 0 takes the first user's verified name and slot 2 the
        // second user's.
        if ((mAuthorBean != null) && (mClickUser != null)) {
            String nickName1 = mClickUser.getVerifiedName();
            int index1 = text.indexOf(USER1_NICKNAME);
            int indexB = text.indexOf(USER2_NICKNAME);
            // A second #USER2_NICKNAME# makes the last index larger than the first, which grows
            // the array from 4 to 6 slots to hold the repeated name and the text around it.
            int index2 = text.lastIndexOf(USER2_NICKNAME);
            int ssize = 4;
            if (index2 > indexB) {
                ssize = 6;
            }
            mStringArray = new String[ssize];

            mStringArray[0] = nickName1;
            String substring;
            if ((index1 > -1) && (indexB > -1)) {
                // 16 is the length of each placeholder string, so this takes the text from offset
                // 16 (right after a #USER1_NICKNAME# that starts the text) up to the first user2
                // placeholder. For example, "#USER1_NICKNAME# shared #USER2_NICKNAME#" gives
                // [name1, " shared ", name2, ""].
                substring = text.substring(16, indexB);
            } else {
                substring = "";
            }
            mStringArray[1] = substring;
            String nickName2 = mAuthorBean.getVerifiedName();
            mStringArray[2] = nickName2;
            // With two user2 placeholders, "#USER1_NICKNAME# invited #USER2_NICKNAME#, thanks
            // #USER2_NICKNAME#" yields [name1, " invited ", name2, ", thanks ", name2, ""].
            if (indexB < index2) {
                substring = text.substring(indexB + 16, index2);
                mStringArray[3] = substring;
                mStringArray[4] = nickName2;
                substring = text.substring(index2 + 16);
                mStringArray[5] = substring;
            } else {
                substring = text.substring(indexB + 16);
                mStringArray[3] = substring;
            }
            return true;
        }
        return false;
    }
}
