/*
 * Relays link-PK events from LinkPkManager to the hosting HardLiveActivity. The callbacks drive
 * the activity's PK controller, its optional linkPkAuchorManager and its live fragment, skipping
 * the manager whenever it is null. convertPkInfo fills the per-member entries with anchor data
 * from the current user and from slave links before the info reaches the fragment. Start and
 * punishment callbacks then hand the controller back to the manager and ask it to refresh its PK
 * state.
 */
package com.bralefen.live.hard;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.linkutils.LinkPkManager;

import java.util.List;

public class HappyPKAuthorListenerImpl implements LinkPkManager.OnLinPkListener {
    private HardLiveActivity activity;

    public HappyPKAuthorListenerImpl(HardLiveActivity la) {
        this.activity = la;
    }

    @Override
    public void onPkStarted() {
        // The controller is paused before the manager hears of the start.
        activity.getPkController().setPaused(true);
        if (activity.linkPkAuchorManager != null) {
            activity.linkPkAuchorManager.onLinkPkStarted();
        }
    }

    @Override
    public void onPkBegin(LinkPkGetPkInfoBean mLinkPkBean, boolean fromAnchor) {
        // A null bean, missing context or empty pkinfo list is ignored, so nothing starts without
        // at least one member entry.
        if (mLinkPkBean != null && mLinkPkBean.getContext() != null
                && mLinkPkBean.getContext().getPkinfo() != null
                && mLinkPkBean.getContext().getPkinfo().size() > 0) {
            activity.getPkController().startPk(activity, mLinkPkBean, activity.liveFragment);
            if (activity.linkPkAuchorManager != null) {
                // The manager is given the controller again right before refreshPkState so the
                // refresh reads the controller that has just started.
                activity.linkPkAuchorManager.setPkController(activity.getPkController());
                activity.linkPkAuchorManager.refreshPkState();
            }
        }
    }

    @Override
    public LinkPkGetPkInfoBean convertPkInfo(LinkPkGetPkInfoBean bean) {
        // A null bean, context or pkinfo list yields null. An empty list still reaches the
        // fragment and is returned unchanged.
        if (bean != null && bean.getContext() != null && bean.getContext().getPkinfo() != null) {
            for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkBean : bean.getContext().getPkinfo()) {
                // An entry whose uid equals the current user's uid gets the current user as its
                // anchor bean.
                if (pkBean != null && (UserUtils.getCurrentUser() != null)
                        && (TextUtils.equals(UserUtils.getCurrentUser().getUid(), pkBean.getUid()))) {
                    pkBean.setAuchorBean(UserUtils.getCurrentUser());
                }
                // This runs after the current-user match, so a slave link found for the same uid
                // overrides that anchor bean and also supplies the link id.
                if (activity.linkPkAuchorManager != null) {
                    SlaveLink link = activity.linkPkAuchorManager.getSlaveLink(pkBean.getUid());
                    if (link != null) {
                        pkBean.setAuchorBean(link.getGuest());
                        pkBean.setLinkid(link.getLinkid());
                    }
                }
            }

            // The fragment receives the same entries that were filled in above, and that bean is
            // also the return value.
            if (activity.liveFragment != null) {
                activity.liveFragment.setPkInfo(bean);
            }
            return bean;
        }

        return null;
    }

    @Override
    public String getLiveId() {
        return activity.relayInfo.liveId;
    }

    @Override
    public void onPkInfoUpdated(LinkPkGetPkInfoBean info) {
        // The new info is stored before stopPk runs, so stopping works on the updated info.
        activity.getPkController().setPkInfo(info);
        activity.getPkController().stopPk();
    }

    @Override
    public void onPkPunished(LinkPkGetPkInfoBean bean) {
        if (bean != null && bean.getContext() != null && bean.getContext().getPkinfo() != null
                && bean.getContext().getPkinfo().size() > 0) {
            // The manager is refreshed only when restorePunishment reports true.
            if (activity.getPkController().restorePunishment(activity, bean, activity.liveFragment)) {
                if (activity.linkPkAuchorManager != null) {
                    activity.linkPkAuchorManager.setPkController(activity.getPkController());
                    activity.linkPkAuchorManager.refreshPkState();
                }
            }
        }
    }

    @Override
    public void onPkDismissed() {
    }

    @Override
    public void onAnchorExit(AuchorBean quiter) {
        // A null quitter shows one message. Otherwise a message appears only while a PK is
        // running. endPk(true) runs in every case.
        if (quiter == null) {
            ToastUtils.showToast(activity, StringUtils.getString(R.string.asf));
        } else if (activity.getPkController().isPking()) {
            ToastUtils.showToast(activity, StringUtils.getString(R.string.atm));
        }

        activity.getPkController().endPk(true);
    }

    @Override
    public void onPkStartFailed(List<String> members) {
        // Forwards the failed member list to the manager, or drops it when there is no manager.
        if (activity.linkPkAuchorManager != null) {
            activity.linkPkAuchorManager.onPkStartFailed(members);
        }
    }
}
