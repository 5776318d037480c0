/*
 * Static helpers for link-mic PK screens. They open the contributors H5 page as a half-height
 * dialog, copy anchor and PK terms from a SlaveLink or LinkPkGetPkInfoBean into a
 * LianmaiPkInvitedInfoBean, reset view visibility and alpha, decide whether a PK counts as
 * single-player, and switch buff-gift display. The helpers share no state.
 */
package com.prinono.zego.lianmaipk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.pk.competition.utils.PkCompetitionUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.Utils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.bean.LianmaiPkInvitedInfoBean;

import java.util.List;

public class LianmaiPkUtil {
    /**
     * Landscape comes from DisplayUtils. Full-screen is set only when the context is an Activity
     * whose window carries FLAG_FULLSCREEN. The page uid falls back to the current user's uid when
     * pkId is null or empty.
     */
    public static void openPkPage(String pkId, String sessionId, Context context,String ownerType) {
        String wishUrl = H5UrlConstants.LIANMAI_PK_CONTRIBUTORS;
        JumpUtils.SubscriptH5Inner innerH5 = JumpUtils.SubscriptH5Inner.create(wishUrl);
        innerH5.setSessionId(sessionId);
        innerH5.setOwnerType(ownerType);
        innerH5.setLandscape(DisplayUtils.isLandscape());
        if (context instanceof Activity) {
            // Masking with the flag isolates that one bit, so other window flags don't change the
            // result.
            boolean isFull = (((Activity) context).getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
            innerH5.setFullScreen(isFull);
        }
        if (TextUtils.isEmpty(pkId)) {
            pkId = UserUtilsLite.getUid();
        }
        innerH5.setUid(pkId);
        // Shown as a dialog at half the screen height that closes on an outside tap.
        innerH5.setShowAsDialog(true);
        innerH5.setCancelOnTouchOutside(true);
        innerH5.setHeightRatio(0.5f);
        innerH5.open();
    }

    /**
     * Prefers the author over the guest and returns null when both are null. Identity fields come
     * from that anchor, and the PK terms come from the link itself.
     */
    public static LianmaiPkInvitedInfoBean fromSlaveLink(SlaveLink bean) {
        AuchorBean auchor = null;

        if (bean.getAuthor() != null) {
            auchor = bean.getAuthor();
        } else {
            auchor = bean.getGuest();
        }

        if (auchor == null) {
            return null;
        }

        LianmaiPkInvitedInfoBean info = new LianmaiPkInvitedInfoBean();
        info.uid = auchor.uid;
        info.avatar = auchor.avatar;
        info.username = auchor.getVerifiedName();
        info.charmlevel = auchor.charmlevel;
        info.time_limit = bean.getTime_limit();
        info.topic = bean.getTopic();
        info.punish = bean.getPunish();
        info.award_percent = bean.getAward_percent();
        info.pk_type = bean.getPk_type();
        info.pk_method = bean.getPkMethod();

        return info;
    }

    /**
     * Identity is read from getInviterInfo, which must be non-null. PK terms are filled only when
     * pkinfo and its context both exist; otherwise they keep the new bean's defaults.
     */
    public static LianmaiPkInvitedInfoBean fromPkInfo(LinkPkGetPkInfoBean bean) {
        LianmaiPkInvitedInfoBean result = new LianmaiPkInvitedInfoBean();
        result.uid = bean.getInviterInfo().uid;
        result.avatar = bean.getInviterInfo().avatar;
        result.username = bean.getInviterInfo().getVerifiedName();
        result.charmlevel = bean.getInviterInfo().charmlevel;

        LinkPkGetPkInfoBean.ContextBean.PkInfoOutBean pkInfo = bean.pkinfo;
        if (pkInfo != null) {
            if (pkInfo.context != null) {
                // pkinfo.time_limit must be a decimal integer string; a null or non-numeric value
                // throws NumberFormatException. The parsed number is then converted by
                // PkCompetitionUtils.convertTimeLimit.
                result.time_limit = PkCompetitionUtils.convertTimeLimit(Integer.parseInt(pkInfo.time_limit));

                result.topic = bean.pkinfo.context.getTopic();
                result.punish = bean.pkinfo.context.punish;
                // The numeric award percent is stored as text via String.valueOf.
                result.award_percent = String.valueOf(bean.pkinfo.context.award_percent);
            }
        }

        return result;
    }


    public static void hideView(View view) {
        if (view == null) {
            return;
        }
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        view.setVisibility(View.INVISIBLE);
    }

    public static void showView(View view) {
        showViewOptionally(view, true);
    }

    /**
     * With showInvisible false, visibility is left alone and only alpha is reset to 1, which
     * undoes a dim such as showLose's 0.5.
     */
    public static void showViewOptionally(View view, boolean showInvisible) {
        if (view == null) {
            return;
        }
        if (showInvisible) {
            view.setVisibility(View.VISIBLE);
        }
        view.setAlpha(1);
    }

    /**
     * A null bean counts as single-player, but a non-null bean must have a non-null getContext.
     */
    public static boolean isSinglePlayerPk(LinkPkGetPkInfoBean bean) {
        if (bean == null) {
            return true;
        }

        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkBeans = bean.getContext().getPkinfo();
        // True for an empty list, fewer than two entries, or a first entry numbered 1. For
        // example, entries numbered 2 then 1 give false, while 1 then 2 give true.
        return Utils.isEmpty(pkBeans) || Utils.getSize(pkBeans) < 2 || pkBeans.get(0).getNo() == 1;
    }

    /**
     * Both buff-gift helpers just call updateVisibility and ignore a null manager.
     */
    public static void disableBuffGift(BuffGiftManager buffGiftManager) {
        if (buffGiftManager == null) {
            return;
        }

        buffGiftManager.updateVisibility(false);
    }

    public static void enableBuffGift(BuffGiftManager buffGiftManager) {
        if (buffGiftManager == null) {
            return;
        }

        buffGiftManager.updateVisibility(true);
    }
}
