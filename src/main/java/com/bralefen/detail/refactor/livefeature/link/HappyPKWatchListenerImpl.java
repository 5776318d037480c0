/*
 * Applies PK lifecycle callbacks from LinkPkManager to a shared LinkWatchWrapper on the viewer
 * side. Every method reaches state through that wrapper: its listener (host uid, context, link
 * view), its pkViewsGroup and linkViewsGroup, its link manager and its handler. Start and
 * punishment events prepare the link manager at once and post the view work to the handler. The
 * posted task runs only if the host uid has not changed, so a room switched in between is skipped.
 * Exit, update and dismiss events act on the PK views directly.
 */
package com.bralefen.detail.refactor.livefeature.link;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.refactor.livefeature.link.pk.PKViewsGroup;
import com.bralefen.link.LinkManager;
import com.bralefen.link.LinkWatchManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.linkutils.LinkPkManager;

import java.util.List;

class HappyPKWatchListenerImpl implements LinkPkManager.OnLinPkListener {
    /**
     * Read afresh on each call; wrapperListener and pkViewsGroup are null-checked before most uses
     * because either may be absent.
     */
    private LinkWatchWrapper wrapper;

    public HappyPKWatchListenerImpl(LinkWatchWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public LinkPkGetPkInfoBean convertPkInfo(LinkPkGetPkInfoBean info) {
        // Fills each PK entry with profile data. An entry whose uid matches the host's gets the
        // host bean. An entry with a slave link gets the link's guest and link id, and because
        // that step runs second it wins. Example: entries A (host) and B (linked guest) end with A
        // holding the host bean and B holding the guest bean plus its link id. With no listener or
        // no PK list, the input is returned untouched.
        if (wrapper.wrapperListener == null) {
            return info;
        }
        AuchorBean anchorBean = wrapper.wrapperListener.getAuchorBean();
        if (info == null || info.getContext() == null || info.getContext().getPkinfo() == null) {
            return info;
        }

        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfoList = info.getContext().getPkinfo();
        for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean : pkInfoList) {
            if (bean != null && anchorBean != null && TextUtils.equals(anchorBean.getUid(), bean.getUid())) {
                bean.setAuchorBean(anchorBean);
            }

            LinkManager manager = wrapper.getLinkManager();
            if (manager != null) {
                SlaveLink link = manager.getSlaveLink(bean.getUid());
                if (link != null) {
                    bean.setAuchorBean(link.getGuest());
                    bean.setLinkid(link.getLinkid());
                }
            }
        }
        return info;

    }

    @Override
    public void onPkStarted() {

    }

    @Override
    public void onPkStartFailed(List<String> nosCheckedList) {
        //PK,   doNothing
    }

    @Override
    public void onPkBegin(final LinkPkGetPkInfoBean info, final boolean first) {
        LinkWatchManager lm = wrapper.getLinkManager();
        // In compat mode nothing happens, not even prepareForPk, whereas onPkPunished prepares
        // before anything else.
        if (wrapper.isCompatMode()) {
            return;
        }
        if (lm != null) {
            lm.prepareForPk();
        }
        // The live id is captured when the task is built and compared with the current one when it
        // runs; if the host uid changed in between, the PK is not drawn.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (wrapper.isCompatMode()) {
                    return;
                }
                if (wrapper.wrapperListener != null) {
                    if (!TextUtils.equals(liveId, getLiveId())) {
                        return;
                    }
                }
                if (wrapper.pkViewsGroup == null) {
                    return;
                }
                // Covers are handed from the link views to the PK views before startPk is called.
                wrapper.pkViewsGroup.setVideoCovers(wrapper.linkViewsGroup.getVideoCovers());
                wrapper.pkViewsGroup.startPk(info, first);
                wrapper.relayoutLayout(false, true);
            }

            private String liveId;

            public Runnable setLiveId(String liveId) {
                this.liveId = liveId;
                return this;
            }
        }.setLiveId(getLiveId());
        wrapper.handler.post(r);
        // These steps run right after posting and do not wait for the task, so isUidInPk below may
        // see the PK views before startPk has run.
        if (wrapper.wrapperListener != null) {
            wrapper.wrapperListener.onLinkDisconnected();
        }
        if (info == null) {
            return;
        }
        if (wrapper.pkViewsGroup == null) {
            return;
        }
        boolean pkUid = wrapper.pkViewsGroup.isUidInPk(UserUtilsLite.getUserId());
        LivingLog.logInfo("LinkWatchWrapper", "自己是否正在PK:" + pkUid);
        if (pkUid) {
            if (wrapper.wrapperListener != null) {
                ToastUtils.showResToast(wrapper.wrapperListener.getContext(),
                        R.string.aud);
                wrapper.wrapperListener.hideLinkView();
            }
        }
    }

    @Override
    public void onPkInfoUpdated(LinkPkGetPkInfoBean info) {
        if (wrapper.pkViewsGroup != null) {
            wrapper.pkViewsGroup.setPkInfoAndRefresh(info);
            // The views are refreshed with the new info and then interrupted; the default relayout
            // below runs even when there are no PK views.
            wrapper.pkViewsGroup.interruptPk();

        }
        wrapper.relayoutDefault();
    }

    @Override
    public void onPkPunished(final LinkPkGetPkInfoBean info) {
        // A punishment equal to the one already shown is dropped before any preparation or
        // posting, so a repeated push does nothing.
        if (wrapper.pkViewsGroup != null) {
            if (wrapper.pkViewsGroup.isSamePunishment(info)) {
                return;
            }
        }
        LinkWatchManager lm = wrapper.getLinkManager();
        if (lm != null) {
            lm.prepareForPk();
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (wrapper.isCompatMode()) {
                    return;
                }
                if (wrapper.wrapperListener != null) {
                    // Here the link view is hidden before the live id check, so it is hidden even
                    // when the room changed; the task then resumes the PK instead of starting it.
                    wrapper.wrapperListener.hideLinkView();
                    if (!TextUtils.equals(liveId, getLiveId())) {
                        return;
                    }
                }
                if (wrapper.pkViewsGroup == null) {
                    return;
                }
                wrapper.pkViewsGroup.setVideoCovers(wrapper.linkViewsGroup.getVideoCovers());
                wrapper.pkViewsGroup.resumePk(info);
                wrapper.relayoutLayout(false, true);
            }

            private String liveId;

            public Runnable setLiveId(String liveId) {
                this.liveId = liveId;
                return this;
            }
        }.setLiveId(getLiveId());
        wrapper.handler.post(r);
        if (wrapper.wrapperListener != null) {
            wrapper.wrapperListener.onLinkDisconnected();
        }
        if (info == null) {
            return;
        }
        if (wrapper.pkViewsGroup == null) {
            return;
        }
        boolean pkUid = wrapper.pkViewsGroup.isUidInPk(UserUtilsLite.getUserId());
        LivingLog.logInfo("LinkWatchWrapper", "自己是否正在PK:" + pkUid);
        if (pkUid) {
            if (wrapper.wrapperListener != null) {
                ToastUtils.showResToast(wrapper.wrapperListener.getContext(),
                        R.string.aud);
                wrapper.wrapperListener.hideLinkView();
            }
        }
    }


    @Override
    public void onAnchorExit(AuchorBean anchor) {
        if (wrapper.wrapperListener != null) {
            // A null anchor gets one toast. Otherwise a toast shows only while the PK views are
            // showing, the page is not finishing and the link is not active. In every case the
            // happy PK is then stopped and the layout reset.
            if (anchor == null) {
                ToastUtils.showTextToast(
                        wrapper.wrapperListener.getContext(),
                        StringUtils.getString(R.string.asf));
            } else {
                LivingLog.logInfo("LinkWatchWrapper", "onInterruptPk:mIsPageScrolling:" + wrapper.wrapperListener.isLinkActive());
                if (wrapper.pkViewsGroup != null && wrapper.pkViewsGroup.isPkShowing() && !wrapper.wrapperListener.isFinishing()) {
                    if (!wrapper.wrapperListener.isLinkActive()) {
                        ToastUtils.showTextToast(wrapper.wrapperListener.getContext(), StringUtils.getString(R.string.atm));
                    }
                }

            }
        }
        if (wrapper.pkViewsGroup != null) {
            wrapper.pkViewsGroup.stopHappyPk(true);
        }
        wrapper.relayoutDefault();
    }

    @Override
    public String getLiveId() {
        // The host uid serves as the live id; without a listener it is the empty string.
        String hostUid = "";
        if (wrapper.wrapperListener != null) {
            hostUid = wrapper.wrapperListener.getHostUid();
        }
        return hostUid;
    }

    @Override
    public void onPkDismissed() {
        if (wrapper.pkViewsGroup != null) {
            wrapper.pkViewsGroup.endPkSilently();
        }
    }


}
