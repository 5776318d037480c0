/*
 * Parses a rank-overtaking notice from the extends JSON and maps its subtype to a font colour, a
 * drawable and a string resource. The top object is required, and last_top is optional, leaving
 * lastTopSender null when absent. subtype and incrid are package-private so ChatExceedRankHelper
 * can compare notices.
 */
package com.bralefen.bean.chat;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赶英超美提醒
 * <p>top 当前排行榜第一
 * <p>last_top 上一个排行榜第一
 */
public class ChatExceedRank extends BaseChat {

    public AuchorBean topSender;
    public AuchorBean lastTopSender;

    int subtype;
    int incrid;

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        try {
            JSONObject top = json.optJSONObject("top");
            if (top == null) {
                return false;
            }
            topSender = ChatJsonUtils.parseAuthorBean(top.optJSONObject("sender"));
            JSONObject lastTop = json.optJSONObject("last_top");
            if (lastTop != null)
                lastTopSender = ChatJsonUtils.parseAuthorBean(lastTop.optJSONObject("sender"));
            // A missing subtype or incrid reads as 0, which lands in the default branch of each
            // getter below.
            subtype = json.optInt("subtype");
            incrid = json.optInt("incrid");
            return true;
        } catch (JSONException e) {
            LivingLog.logDebug("laofu", e.getMessage());
            return false;
        }
    }

    /**
     * Subtypes 2 and 3 and every unlisted value give white, and 5 gives #704922; for example,
     * subtype 4 returns #FFFFFF.
     */
    public String getFontColor() {
        switch (subtype) {
            case 2: // 赶英超美
            case 3: // 夺冠
                return "#FFFFFF";
            case 5: // 神位
                return "#704922";
        }
        return "#FFFFFF";
    }

    /**
     * Unlisted subtypes, including 0 from a missing key, fall back to R.drawable.av1.
     */
    public int getResInt() {
        switch (subtype) {
            case 2: // 赶英超美
                return R.drawable.cbp;
            case 3: // 夺冠
                return R.drawable.cbw;
            case 5: // 神位
                return R.drawable.cbo;
        }
        return R.drawable.av1;
    }

    /**
     * Each call reads the string from the application's resources, so the result follows the
     * resources in effect at that moment.
     */
    public String getRankName() {
        switch (subtype) {
            case 2: // 赶英超美
                return BaseApplication.getInstance().getResources().getString(R.string.ckh);
            case 3: // 夺冠
                return BaseApplication.getInstance().getResources().getString(R.string.ckk);
            case 5: // 神位
                return BaseApplication.getInstance().getResources().getString(R.string.ckj);
        }
        return BaseApplication.getInstance().getResources().getString(R.string.cki);
    }

}
