/*
 * Drives a gift panel view from events on a GiftEventSubject. onGiftEvent stores settings such as
 * platform, gift type, orientation and author in a GiftPanelData, and the GET_GIFT_LIST and
 * CHECK_GIFT_VERSION events start loads through GiftManagerCache. Results come back through
 * callbacks that drop themselves if the panel has since switched platform or been released.
 * Otherwise they bind the list to the view, restore the cached selection and broadcast the
 * half-panel data, new-gift flag and repeat config as events. Nothing reaches onGiftEvent until
 * setEventSubject registers this object, and release removes that registration and stops the
 * one-second PK free-gift timer.
 */
package com.bralefen.giftnew.manager.center.gift;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.giftnew.data.GiftPanelData;
import com.bralefen.giftnew.manager.HostSpecifiedGiftListFilter;
import com.bralefen.giftnew.manager.IGetGiftListBean;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GiftPanelManager implements GiftEventObserver {

    private GiftPanelView panelView;
    private GiftEventSubject eventSubject;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * All event-driven settings live here, so RESET_GIFT_DATA can discard them in one step by
     * swapping in a new instance.
     */
    private GiftPanelData panelData = new GiftPanelData();

    /**
     * Optional listener that getGiftList's success path notifies last, after the view has been
     * updated.
     */
    private GiftManagerCache.GetGiftListBeanCallBack giftListCallBack;

    GiftPanelManager(GiftPanelView view) {
        panelView = view;
        // giftListBeanGetter is a field initializer, so it is already set when this constructor
        // body runs even though it is declared further down.
        HostSpecifiedGiftListFilter.INSTANCE.setListener(giftListBeanGetter);
    }

    /**
     * The view is bound before panelData stores the list, and a null list is passed on unchanged,
     * as the failure path does.
     */
    private void applyGiftList(GiftListBean giftListBean) {
        panelView.bindData(giftListBean, panelData.isLandscape());
        panelData.setGiftList(giftListBean);
    }

    private void checkGiftVersion(int platform, int giftType) {
        // Platform 0 is never sent to the cache; it is also what the getter below reports when
        // there is no panelData.
        if (platform == 0) {
            return;
        }
        // Only a weak reference to this manager goes to the cache, so a pending update does not
        // keep the panel alive; gift type 104 overrides the platform in the request.
        GiftManagerCache.getInstance().checkAndUpdateGiftList(panelData.getVersionPos(), giftType == 104 ? 104 : platform, new WeakGiftUpdateCallBack(this));
    }

    private void getGiftList(int platform, int giftType) {
        if (platform == 0) {
            return;
        }

        LivingLog.logDebug("bundleData", "getGiftList");

        // Keeps the platform as the caller passed it, before the gift-type override below changes
        // it, so the callbacks compare the same platform the panel was on.
        final int requestPlatform = platform;

        GiftManagerCache.GetGiftListBeanCallBack getGiftListBeanCallBack = new GiftManagerCache.GetGiftListBeanCallBack() {
            @Override
            public void onSuccess(GiftListBean giftListBean) {
                int newPlatform = GiftBaseCache.toPlatform(requestPlatform);
                // Drops a stale reply: if the user switched platform while the request was
                // pending, or the panel was released, the list no longer belongs on screen.
                if (newPlatform != panelData.getPlatform() || panelData.isReleased()) {
                    return;
                }
                // Tabs are rebuilt for every platform except 20, where the current tabs are kept.
                if (newPlatform != 20) {
                    panelView.resetTabs(true);
                }
                panelView.setPlatform(newPlatform, panelData.isLandscape());
                if (giftListBean != null) {
                    // Lists without half-panel data get an empty GiftHalfBean, so the
                    // SET_GIFT_HALF event always carries an object stamped with the current
                    // platform.
                    if (giftListBean.half == null) {
                        giftListBean.half = new GiftHalfBean();
                    }
                    giftListBean.half.type = panelData.getPlatform();
                    panelData.setGiftHalf(giftListBean.half);
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_GIFT_HALF, "getGiftList", giftListBean.half));
                    }
                }
                if (panelView != null) {
                    applyGiftList(giftListBean);
                    // The saved selection is restored only while the panel is on screen;
                    // showGiftPanel does the same when it opens later.
                    if (panelView.isShown()) {
                        applyCachedSelection(panelData.getPlatform());
                    }
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SHOW_GIFT_NEW, "checkGiftVersion", panelView.hasGiftNewTips()));
                    }
                }
                if (giftListCallBack != null) {
                    giftListCallBack.onSuccess(giftListBean);
                }
            }

            @Override
            public void onFailure() {
                // Same staleness test as onSuccess; a failure for a platform the panel has left is
                // ignored without any toast.
                if (GiftBaseCache.toPlatform(requestPlatform) != panelData.getPlatform() || panelData.isReleased()) {
                    return;
                }
                if (panelView != null) {
                    // Clearing the view with a null list keeps it from showing gifts left over
                    // from an earlier load.
                    applyGiftList(null);
                    if (panelView.isShown()) {
                        ToastUtils.showToast(BaseApplication.getContext(), "礼物列表获取失败，请稍后重试");
                    }
                }
            }

            @Override
            public void onRepeatList(List<GiftCustomRepeatBean> list) {
                if (eventSubject != null) {
                    eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_CUSTOM_REPEAT_CONFIG, "checkGiftVersion", list));
                }
                GiftManagerCache.getInstance().updateNumbers(list);
            }
        };

        // the say-hello gift type is requested as its own platform
        if (giftType == 104) {
            platform = 104;
        }
        // GiftBaseCache.isSpecialType decides whether loadGiftList or fetchGiftList serves the
        // request; both report back through the same callback.
        if (GiftBaseCache.isSpecialType(platform)) {
            GiftManagerCache.getInstance().loadGiftList("gift_pannel", platform, getGiftListBeanCallBack);
        } else {
            GiftManagerCache.getInstance().fetchGiftList("gift_pannel", platform, getGiftListBeanCallBack);
        }
    }

    /**
     * Reads the selection saved for this platform as JSON; with none saved, empty ids are passed
     * so the view still gets a selectGift call for the platform.
     */
    private void applyCachedSelection(int selectedPlatform) {
        if (panelView == null) {
            return;
        }
        JSONObject info = GiftManagerCache.getInstance().getSelectedGiftInfo(selectedPlatform);
        if (info != null) {
            panelView.selectGift(info.optString("giftID"), info.optString("categoryID"), selectedPlatform);
        } else {
            panelView.selectGift("", "", selectedPlatform);
        }
    }

    private void onGiftUpdated(final int type, final GiftListBean giftListBean) {
        // Maps the cache's update type to a panel platform; a type-104 update while the panel is
        // in gift type 104 is kept on the panel's current platform. For example, type 104 with
        // platform 3 and gift type 104 gives 3, while type 104 with gift type 0 gives
        // toPlatform(104).
        final int platform = type == 104 && panelData.getGiftType() == 104 ? panelData.getPlatform() : GiftBaseCache.toPlatform(type);
        // The host filter runs on whatever thread the cache calls back on, before anything is
        // posted to the UI thread.
        HostSpecifiedGiftListFilter.INSTANCE.applyFilter(platform, giftListBean);
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
            @Override
            public void onComplete(Object result) {
                // This check runs on the UI thread at execution time, so a switch or release that
                // happens after posting still discards the update.
                if (platform != panelData.getPlatform() || panelData.isReleased()) {
                    return;
                }
                if (giftListBean != null) {
                    if (giftListBean.half == null) {
                        giftListBean.half = new GiftHalfBean();
                    }
                    giftListBean.half.type = platform;
                    panelData.setGiftHalf(giftListBean.half);
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_GIFT_HALF, "checkGiftVersion", giftListBean.half));
                    }
                    if (panelView != null) {
                        // Unlike getGiftList's success path, tabs are rebuilt here for every
                        // platform, including 20.
                        panelView.resetTabs(true);
                        applyGiftList(giftListBean);
                        if (panelView.isShown()) {
                            applyCachedSelection(panelData.getPlatform());
                        }
                        if (eventSubject != null) {
                            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SHOW_GIFT_NEW, "checkGiftVersion", panelView.hasGiftNewTips()));
                        }
                    }
                    // These last two steps run only when the list is not null; a null update
                    // changes nothing.
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_CUSTOM_REPEAT_CONFIG, "checkGiftVersion", giftListBean.repeat));
                    }
                    GiftManagerCache.getInstance().updateNumbers(giftListBean.repeat);
                }
            }
        });
    }

    /**
     * Static, so the class holds no implicit reference to the manager; once the manager is
     * collected, updates are dropped without error.
     */
    private static class WeakGiftUpdateCallBack implements GiftBaseCache.GiftUpdateCallBack {
        private WeakReference<GiftPanelManager> managerRef = null;

        public WeakGiftUpdateCallBack(GiftPanelManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void onSuccess(int type, GiftListBean giftListBean) {
            try {
                if (managerRef != null && managerRef.get() != null) {
                    managerRef.get().onGiftUpdated(type, giftListBean);
                }
            } catch (Exception e) {
                // Any exception from applying an update is printed and swallowed, so the cache's
                // update call does not fail because of this panel.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int type) {
        }
    };

    @Override
    public void onGiftEvent(GiftEvent giftEvent) {
        // Most events only store data; loading starts only on CHECK_GIFT_VERSION and
        // GET_GIFT_LIST, which read platform and gift type as they are at that moment, so
        // SWITCH_PLATFORM and the gift-type events must come first.
        switch (giftEvent.type) {
            case SET_GIFT_SAYHELLO:
                panelData.setGiftType(104);
                break;
            case SET_GIFT_DEFAULT:
                panelData.setGiftType(0);
                break;
            case SET_GIFT_VERSION_POS:
                panelData.setVersionPos((String) giftEvent.data);
                break;
            case SET_LANDSCAPE:
                panelData.setLandscape((Boolean) giftEvent.data);
                break;
            case SET_LIVE_AUTHOR:
                // Non-null data that is not an AuchorBean leaves the stored author unchanged, but
                // the view is still handed the stored author below.
                if (giftEvent.data == null) {
                    panelData.setAuthor(null);
                } else if (giftEvent.data instanceof AuchorBean) {
                    panelData.setAuthor((AuchorBean) giftEvent.data);
                }
                panelView.setAnchorBean(panelData.getAuthor());
                break;
            case SET_RECEIVER_GIFT_AUTHOR:
                // The receiving author is only shown in the view and not stored in panelData,
                // unlike SET_LIVE_AUTHOR.
                if (giftEvent.data == null) {
                    panelView.setAnchorBean(null);
                } else if (giftEvent.data instanceof AuchorBean) {
                    panelView.setAnchorBean((AuchorBean) giftEvent.data);
                }
                break;
            case SWITCH_PLATFORM:
                panelData.setPlatform((Integer) giftEvent.data);
                break;
            case SET_MULTIMEMBER:
                panelData.setMultiMember((Boolean) giftEvent.data);
                break;
            case SET_REWARD_EXTRA:
                panelData.setRewardExtra((String) giftEvent.data);
                break;
            case CHECK_GIFT_VERSION:
                checkGiftVersion(panelData.getPlatform(), panelData.getGiftType());
                break;
            case GET_GIFT_LIST:
                getGiftList(panelData.getPlatform(), panelData.getGiftType());
                break;
            case SET_SELECT_GIFT_BEAN:
                panelData.setSelectedGift(giftEvent.data != null ? (GiftModel) giftEvent.data : null);
                break;
            case PK_SELECT_USER:
                panelData.setPkSelectedUser(giftEvent.data != null ? (LinkPkGetPkInfoBean.ContextBean.PkinfoBean) giftEvent.data : null);
                break;
            case RESET_GIFT_DATA:
                if (panelView == null) {
                    return;
                }
                panelView.resetTabs(false);
                panelView.resetPageListeners();
                // The fresh GiftPanelData returns every stored setting to its defaults, including
                // the released flag, platform and gift list.
                panelData = new GiftPanelData();
                break;
            case GIFT_VIEW_POSITION_O:
                if (panelView == null) {
                    return;
                }
                panelView.scrollToFirstPage();
                break;
            case GIFT_VIEW_SAYHELLO:
                // Only Boolean data reaches onVisibilityChanged; null or other types are ignored.
                if (panelView == null || giftEvent.data == null) {
                    return;
                }
                if (giftEvent.data instanceof Boolean) {
                    LivingLog.logDebug("setRedpacket", "giftEvent.data===" + giftEvent.data);
                    panelView.onVisibilityChanged((Boolean) giftEvent.data);
                }
                break;
        }
    }

    public void release() {
        // Set first, so callbacks still in flight see the release and return before touching the
        // view.
        panelData.setReleased(true);
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
        stopFreeGiftTimer();
    }

    /**
     * Registration is what makes onGiftEvent receive anything; the load callbacks also only
     * broadcast while a subject is set.
     */
    void setEventSubject(GiftEventSubject subject) {
        eventSubject = subject;
        if (eventSubject != null) {
            eventSubject.addObserver(this);
        }
    }

    void openBackpack() {
        if (eventSubject != null) {
            eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.CLICK_OPEN_BACKPACK, "backpack_button"));
        }
    }

    public void setGiftListCallBack(GiftManagerCache.GetGiftListBeanCallBack callBack) {
        giftListCallBack = callBack;
    }

    void showGiftPanel() {
        LivingLog.logDebug("bundleData", "showGiftPanel");
        panelView.setPlatform(panelData.getPlatform(), panelData.isLandscape());
        applyCachedSelection(panelData.getPlatform());
    }

    void startFreeGiftTimer() {
        // A second start while a timer exists does nothing, so at most one countdown runs per
        // manager until stopFreeGiftTimer clears it.
        if (timer == null) {
            timer = new ShadowTimer("\u200bcom.bralefen.giftnew.manager.center.gift.GiftPanelManager");
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Locks the same monitor as the synchronized stopFreeGiftTimer, so a tick
                    // never overlaps a stop.
                    synchronized (GiftPanelManager.this) {
                        // stopFreeGiftTimer nulls timerTask, so a tick already past cancel sees it
                        // is no longer current and returns without counting.
                        if (timerTask != this) {
                            return;
                        }
                        GiftListBean data = panelData.getGiftList();
                        if (data == null || data.pkFreeGiftModel == null || data.pkFreeGiftModel.size() <= 0) {
                            return;
                        }
                        for (GiftModel giftModel : data.pkFreeGiftModel) {
                            if (giftModel != null) {
                                // Each tick lowers progress by one until it reaches -1 and then
                                // leaves it there; a gift at 3 reads 2, 1, 0, -1 over four ticks
                                // and stays at -1.
                                if (giftModel.progress > -1) {
                                    giftModel.progress--;
                                }
                            }
                        }
                    }
                    // The select check is sent on every tick that found free gifts, after the lock
                    // is released.
                    eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.PK_TIMER_CHECK_SELECT, "startFreeGiftTimer--lowNobleSelected"));
                }
            };
            // First tick runs at once, then every 1000 ms on the timer's own thread rather than
            // the UI thread.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    synchronized void stopFreeGiftTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Also resets the free-gift state on the stored list, so the next start counts from that
        // reset state.
        GiftListBean data = panelData.getGiftList();
        if (data != null) {
            data.resetPKFreeGift();
        }
    }

    /**
     * Registered with the host filter in the constructor, so the filter can read the list
     * currently shown, ask for a reload, or read the current platform.
     */
    private IGetGiftListBean giftListBeanGetter = new IGetGiftListBean() {
        @Override
        public GiftListBean getGiftListBean() {
            if (panelView == null) {
                return null;
            }
            return panelView.getGiftList();
        }

        @Override
        public void getOriginGiftList() {
            if (GiftPanelManager.this.panelData != null) {
                GiftPanelManager.this.getGiftList(GiftPanelManager.this.panelData.getPlatform(), GiftPanelManager.this.panelData.getGiftType());
            }
        }

        @Override
        public int getPlatform() {
            if (panelData == null) {
                // 0 is the platform that checkGiftVersion and getGiftList skip.
                return 0;
            }
            return GiftPanelManager.this.panelData.getPlatform();
        }
    };

    public void updateNewTips() {
        // Re-broadcasts the view's current new-gift flag under a different source tag than the
        // load paths use.
        eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SHOW_GIFT_NEW, "updateNewTips", panelView.hasGiftNewTips()));
    }

    public void updateSelectCategory(Category category) {
        // Only broadcasts the category; the view is not changed here.
        eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.UPDATE_SELECT_CATEGORY, "updateSelectCategory", category));
    }
}
