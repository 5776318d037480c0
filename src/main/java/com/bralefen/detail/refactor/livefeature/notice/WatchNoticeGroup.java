/*
 * Looks up the notice views in a watch page's notice container, wires their click handlers, and
 * feeds them from a shared notice provider through an AnimatorConsumer. bind must run first: it
 * sets every view, builds the consumer and the announcement manager, and observes play state while
 * the root view is attached. roomId and ownerUid tag announcements and H5 pages and stop jumps to
 * the room already shown. giftJson has to be set before bind for its world gift to be replayed.
 * Tapping a notice for another room asks for confirmation, saves the current live id, opens the
 * target and finishes the activity.
 */
package com.bralefen.detail.refactor.livefeature.notice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatLiveAnnouncement;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.notice.ActiveNoticeView;
import com.bralefen.gift.notice.AuthorRankChangeView;
import com.bralefen.gift.notice.ExceedRankNoticeView;
import com.bralefen.gift.notice.HotTipNoticeView;
import com.bralefen.gift.notice.Notice;
import com.bralefen.gift.notice.RedPackageMessageView;
import com.bralefen.gift.notice.WorldGiftMessageView;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.gift.notice.announcement.LiveAnnouncementManager;
import com.bralefen.gift.notice.announcement.LiveAnnouncementView;
import com.bralefen.gift.schedule.AnimatorConsumer;
import com.bralefen.gift.schedule.Provider;
import com.bralefen.immerse.MarginWindowInsetsKt;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.MultiSyncPull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WatchNoticeGroup {
    private WatchNoticeGroupListener noticeListener;
    private AuthorRankChangeView authorRankView;
    private HotTipNoticeView hotTipView;
    private WorldGiftMessageView worldGiftView;
    private RedPackageMessageView redPackageView = null;
    private LiveAnnouncementView announcementView;
    private ActiveNoticeView activeNoticeView;
    private ExceedRankNoticeView exceedRankView;

    /**
     * Raw world gift json replayed once by bind, then cleared by reset.
     */
    private String giftJson;
    /**
     * Current room id. Click handlers compare notice feed ids and live ids against it to skip
     * jumps into this same room.
     */
    private String roomId;
    private String ownerUid;
    private View rootView;
    /**
     * Starts true and is set true again on each world gift tap, then false 10 seconds later. While
     * it is true, confirming the jump also sends the gift's chat bean to the next room.
     */
    private boolean isGiftDetailAllowed = true;
    private AnimatorConsumer<Notice> animatorConsumer;
    private LiveAnnouncementManager announcementManager;
    /**
     * Built without a looper argument, so it uses the looper of the thread that creates this
     * group. It only runs the gift detail timer, which reset and release remove.
     */
    private Handler handler = new Handler();

    /**
     * Sends the type and text for the current roomId. The manager exists only after bind, so
     * before that nothing is sent. Success shows one toast for a delete and another for any other
     * type. Failure picks one of two toasts by the ret flag.
     */
    public void sendLiveAnnouncement(int type, String text) {
        if (announcementManager != null) {
            announcementManager.sendNotice(type, roomId, text, new LiveAnnouncementManager.SendNoticeListener() {
                @Override
                public void onSuccess(int type) {
                    if (type == LiveAnnouncement.TYPE_DELETE) {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.b07));
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.b09));
                    }
                }

                @Override
                public void onFailure(boolean ret) {
                    if (ret) {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.b08));
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.b0_));
                    }
                }
            });
        }
    }

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    /**
     * When the red package view is bound, it also gets the room id as its feed id.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
        if (redPackageView != null) {
            redPackageView.setFeedId(roomId);
        }
        if (redPackageView != null) {
            redPackageView.setFeedId(roomId);
        }
    }

    public void setGiftJson(String giftJson) {
        this.giftJson = giftJson;
    }

    public void setListener(WatchNoticeGroupListener listener) {
        this.noticeListener = listener;
    }

    public void setAnnouncementEnabled(boolean enabled) {
        if (announcementManager != null) {
            announcementManager.setEnabled(enabled);
        }
    }

    /**
     * Hides the root view when hide is true and shows it otherwise.
     */
    public void hideRootView(boolean hide) {
        // rootView is only set in bind, so this needs bind to have run first.
        rootView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * chatLiveAnnouncement and its liveAnnouncement must be non-null. The live id and version are
     * written under the room_notice key of MultiSyncPull even when no manager is bound yet.
     */
    public void updateLiveAnnouncement(ChatLiveAnnouncement chatLiveAnnouncement) {
        if (announcementManager != null) {
            announcementManager.updateAnnouncement(chatLiveAnnouncement.liveAnnouncement);
        }
        MultiSyncPull.Companion.getInstance().updateSyncKey("room_notice", chatLiveAnnouncement.liveAnnouncement.liveid, chatLiveAnnouncement.liveAnnouncement.version);
    }

    /**
     * A forbidden announcement only dismisses what is shown when the manager reports this data as
     * showing. Any other announcement goes to updateAnnouncement. Null data, or no manager before
     * bind, does nothing.
     */
    public void applyAnnouncement(LiveAnnouncement data) {
        if (announcementManager != null && data != null) {
            if (data.isForbidden()) {
                if (announcementManager.isShowing(data)) {
                    announcementManager.dismiss();
                }
            } else {
                announcementManager.updateAnnouncement(data);
            }
        }
    }

    /**
     * Hands the flag to every notice view's own layout update; exceedRankView is covered by
     * setActiveNoticeVisible. The announcement step also enables the manager.
     */
    public void setNoticesVisible(boolean visible) {
        setWorldGiftVisible(visible);
        setRedPackageVisible(visible);
        setHotTipVisible(visible);
        setAuthorRankVisible(visible);
        setActiveNoticeVisible(visible);
        setAnnouncementVisible(visible);
    }

    /**
     * Runs the same per-view layout updates as setNoticesVisible, each null-checked, but leaves
     * the announcement manager's enabled state alone.
     */
    public void updateNoticesVisibility(boolean visible) {
        if (worldGiftView != null) {
            worldGiftView.updateLayoutSize(visible);
        }
        if (redPackageView != null) {
            redPackageView.updateLayoutSize(visible);
        }

        if (hotTipView != null) {
            hotTipView.updateLayoutForOrientation(visible);
        }
        if (authorRankView != null) {
            authorRankView.updateLayoutForOrientation(visible);
        }
        if (activeNoticeView != null) {
            activeNoticeView.updateLayoutForOrientation(visible);
        }
        if (exceedRankView != null) {
            exceedRankView.updateLayoutForOrientation(visible);
        }
        if (announcementView != null) {
            announcementView.updateLayoutForOrientation(visible);
        }
    }

    /**
     * Each looked-up view is used without a null check, so noticeContainer must hold all seven
     * views. isCreator is the first layout flag given to every notice view.
     */
    public void bind(Activity activity, ViewGroup noticeContainer, boolean isCreator, Provider<Object, Notice> noticeProvider, LiveData<Boolean> playStateLiveData) {
        //notice layouts
        rootView = noticeContainer.findViewById(R.id.cho);
        // Top padding equals the current top window inset, so the notices start below it.
        rootView.setPadding(0, MarginWindowInsetsKt.getTopInset(), 0, 0);
        hotTipView = noticeContainer.findViewById(R.id.che);
        authorRankView = noticeContainer.findViewById(R.id.ch_);
        worldGiftView = noticeContainer.findViewById(R.id.cht);
        redPackageView = noticeContainer.findViewById(R.id.chk);
        announcementView = noticeContainer.findViewById(R.id.chh);
        activeNoticeView = noticeContainer.findViewById(R.id.de);
        activeNoticeView.setNoticeClickListener(new ActiveNoticeView.ActiveNoticeClickListener() {
            @Override
            public void onNoticeClick(String url) {
                // Urls with the app scheme prefix are routed by their path. Any other url takes
                // the else branch below.
                if (url.startsWith("bralefen")) {
                    Uri uri = Uri.parse(url);

                    if (uri == null) {
                        return;
                    }

                    String path = uri.getPath();
                    if (TextUtils.isEmpty(path)) {
                        return;
                    }

                    // Example: the path "/goto/live" splits into "", "goto", "live". routers[1] is
                    // then the action and routers[2] the target. A path with fewer than three
                    // parts returns.
                    String[] routers = path.split("/");

                    if (routers.length <= 2) {
                        return;
                    }

                    String actionType = routers[1];
                    String routeTarget = routers[2];

                    if (!TextUtils.equals(actionType, "goto")) {
                        return;
                    }

                    if (TextUtils.equals(routeTarget, "live")) {
                        final String liveId = uri.getQueryParameter("liveid");
                        // A notice pointing at the room already being watched does nothing.
                        if (TextUtils.equals(roomId, liveId)) {
                            return;
                        }
                        final String uid = uri.getQueryParameter("userid");

                        final CustomDialogNew dialog = new CustomDialogNew(noticeContainer.getContext());
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setContent(StringUtils.getString(R.string.azd));
                        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                            @Override
                            public void onCLickOk() {
                                // The current live id is saved before this page is left for the
                                // new room.
                                if (noticeListener != null) {
                                    PreferenceManager.saveLastLiveId(noticeListener.getCurrentLiveId());
                                }

                                Intent intent = new Intent(noticeContainer.getContext(), ActivityJumpCenter.class);
                                intent.putExtra("playtid", liveId);
                                intent.putExtra("from", "notice");
                                if (!TextUtils.isEmpty(uid)) {
                                    intent.putExtra("userid", uid);
                                }
                                noticeContainer.getContext().startActivity(intent);
                                // WatchesListActivity gets prepareFinish(false) before the
                                // activity finishes.
                                if (activity instanceof WatchesListActivity) {
                                    ((WatchesListActivity) activity).prepareFinish(false);
                                }
                                activity.finish();
                            }

                            @Override
                            public void onClickCancel() {
                                dialog.dismiss();
                            }

                            @Override
                            public void Trigger(Object action) {

                            }
                        });
                        dialog.show();
                    } else {
                        // Any goto target other than live opens as an ACTION_VIEW intent.
                        // H5Inner.buildUrl adds the owner and room ids to the url.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(JumpUtils.H5Inner.buildUrl(url, ownerUid, roomId, "", "", "", "", "", "")));
                        noticeContainer.getContext().startActivity(intent);
                    }
                } else {
                    // Any url that does not start with "bralefen" is opened in the in-app H5 page,
                    // tagged with this room and owner.
                    JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(url);
                    inner.setLiveId(roomId);
                    inner.setUserId(ownerUid);
                    inner.setShowTitle(false);
                    inner.start();
                }
            }
        });
        exceedRankView =  noticeContainer.findViewById(R.id.ajd);

        //作者榜一点击事件
        authorRankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user card of the sender of the rank notice now shown. A tap with no
                // notice or no sender does nothing.
                if (authorRankView.rankNotice != null
                        && authorRankView.rankNotice.sender != null) {
                    notifyAnchorClicked(authorRankView.rankNotice.sender);
                }
            }
        });

        //世界广播点击事件
        worldGiftView.updateLayoutSize(isCreator);
        worldGiftView.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isGiftDetailAllowed = true;
                // Each tap restarts the 10 second window. Pending callbacks are removed first, so
                // only the latest tap's timer clears the flag.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isGiftDetailAllowed = false;
                    }
                }, 10000);
                // The click event is logged before the checks, so taps that lead nowhere are
                // counted too.
                EventAgentWrapper.onEvent(v.getContext(), "world_gift_click");
                // Without a feed id or receiver there is no room to jump to and no name for the
                // dialog.
                if (worldGiftView.giftNotice == null ||
                        worldGiftView.giftNotice.feedid == null ||
                        worldGiftView.giftNotice.receiver == null) {
                    return;
                }
                final String feedid = worldGiftView.giftNotice.feedid;
                // Only a gift from another room opens the confirm dialog; a gift in this room just
                // logs the event.
                if (!feedid.equals(roomId)) {
                    final CustomDialogNew dialog = new CustomDialogNew(v.getContext());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContent(StringUtils.getString(R.string.azb, worldGiftView.giftNotice.receiver.getVerifiedName()));
                    dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                        @Override
                        public void onCLickOk() {
                            if (noticeListener != null) {
                                PreferenceManager.saveLastLiveId(noticeListener.getCurrentLiveId());
                            }

                            Intent intent = new Intent(v.getContext(), ActivityJumpCenter.class);
                            intent.putExtra("playtid", feedid);
                            intent.putExtra("from", "worldGift");
                            // If the user waits in the dialog past the 10 seconds, the jump goes
                            // ahead without the gift's chat bean.
                            if (isGiftDetailAllowed) {
                                intent.putExtra("wolrd_gift", worldGiftView.giftNotice.chatBean);
                            }
                            v.getContext().startActivity(intent);
                            if (activity instanceof WatchesListActivity) {
                                ((WatchesListActivity) activity).prepareFinish(false);
                            }
                            activity.finish();
                        }

                        @Override
                        public void onClickCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void Trigger(Object action) {

                        }
                    });
                    dialog.show();
                }
            }
        });

        //红包点击事件
        redPackageView.updateLayoutSize(isCreator);
        redPackageView.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged before the checks, like the world gift tap.
                EventAgentWrapper.yearbag_notice(noticeContainer.getContext());
                if (redPackageView.notice == null || redPackageView.notice.feedid == null) {
                    return;
                }

                final String feedid = redPackageView.notice.feedid;
                final String uid = redPackageView.notice.hostUid;
                // A red package from the current room opens nothing.
                if (feedid.equals(roomId)) {
                    return;
                }

                final CustomDialogNew dialog = new CustomDialogNew(v.getContext());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContent(StringUtils.getString(R.string.azc));
                dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void onCLickOk() {
                        if (noticeListener != null) {
                            PreferenceManager.saveLastLiveId(noticeListener.getCurrentLiveId());
                        }
                        // Opens the red package's room by its host uid and feed id, with no extra
                        // data.
                        ActivityJumpCenter.launchByUser(noticeContainer.getContext(), uid, feedid, null);
                        if (activity instanceof WatchesListActivity) {
                            ((WatchesListActivity) activity).prepareFinish(false);
                        }
                        activity.finish();
                    }

                    @Override
                    public void onClickCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void Trigger(Object o) {

                    }
                });
                dialog.show();
            }
        });

        hotTipView.updateLayoutForOrientation(isCreator);
        authorRankView.updateLayoutForOrientation(isCreator);
        announcementView.updateLayoutForOrientation(isCreator);
        activeNoticeView.updateLayoutForOrientation(isCreator);
        exceedRankView.updateLayoutForOrientation(isCreator);

        // A raw list holding all seven notice views. With the provider, it is handed to one
        // AnimatorConsumer.
        List list = new ArrayList<>();
        list.add(hotTipView);
        list.add(authorRankView);
        list.add(worldGiftView);
        list.add(redPackageView);
        list.add(announcementView);
        list.add(activeNoticeView);
        list.add(exceedRankView);


        animatorConsumer = new AnimatorConsumer<>(list, noticeProvider);
        // Provider and consumer are linked both ways: the consumer gets the provider, and the
        // provider is given the consumer.
        noticeProvider.setConsumer(animatorConsumer);
        // The announcement manager is created only here. Every announcement method checks for it
        // and does nothing before bind.
        announcementManager = new LiveAnnouncementManager(noticeProvider);
        announcementView.setAnnouncementManager(announcementManager);


        // A gift json set before bind is parsed on an IO worker as a ChatGift of type 30, with
        // roomId taken from mRelateId. The host listener then shows it.
        if (!TextUtils.isEmpty(giftJson)) {
            JobWorker.submit_IO(new JobWorker.Task<ChatGift>() {
                @Override
                public ChatGift doInBackground() {
                    ChatGift chatGift = new ChatGift();
                    try {
                        chatGift.type = 30;
                        JSONObject jsonObject = new JSONObject(giftJson);
                        chatGift.parseExtends(30, jsonObject);
                        chatGift.roomId = chatGift.mRelateId;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return chatGift;
                }

                @Override
                public void onComplete(ChatGift chatGift) {
                    if (chatGift == null) {
                        return;
                    }
                    if (noticeListener != null) {
                        noticeListener.showWorldGift(chatGift);
                    }
                }
            });
        }
        // Play state is observed only while rootView is attached. observeForever has no lifecycle
        // owner, so the detach callback removes the observer.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                playStateLiveData.observeForever(liveDataObserver);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                playStateLiveData.removeObserver(liveDataObserver);
            }
        });
    }

    /**
     * Set when the object is built, so the same observer is added on attach and removed on detach.
     */
    private Observer<Boolean> liveDataObserver = isPlaying -> onPlayStateChanged(isPlaying);

    //播放状态改变的时候， 让Notice的animator消费者处理下
    private void onPlayStateChanged(Boolean isPlaying) {
        // A null play state is ignored. Otherwise, stopped playback hides the root view and pauses
        // the consumer, and playing shows the root view and resumes it.
        if (isPlaying == null) return;
        hideRootView(!isPlaying);
        if (animatorConsumer != null) {
            if (isPlaying) {
                animatorConsumer.resume();
            } else {
                animatorConsumer.pause();
            }
        }
    }

    /**
     * Both the active notice view and the exceed rank view follow this flag.
     */
    private void setActiveNoticeVisible(boolean visible) {
        if (activeNoticeView != null) {
            activeNoticeView.updateLayoutForOrientation(visible);
        }
        if (exceedRankView != null) {
            exceedRankView.updateLayoutForOrientation(visible);
        }
    }

    /**
     * announcementManager is set in the same bind as announcementView, so a bound view means a
     * manager exists. The manager is set enabled whatever the flag is.
     */
    private void setAnnouncementVisible(boolean visible) {
        if (announcementView == null) {
            return;
        }
        announcementView.updateLayoutForOrientation(visible);
        announcementManager.setEnabled(true);
    }

    private void setAuthorRankVisible(boolean visible) {
        if(authorRankView==null){
            return;
        }
        authorRankView.updateLayoutForOrientation(visible);
    }

    private void setHotTipVisible(boolean visible) {
        if(hotTipView==null){
            return;
        }
        hotTipView.updateLayoutForOrientation(visible);
    }

    private void setRedPackageVisible(boolean visible) {
        if(redPackageView==null){
            return;
        }
        redPackageView.updateLayoutSize(visible);
    }

    private void setWorldGiftVisible(boolean visible) {
        if(worldGiftView==null){
            return;
        }
        worldGiftView.updateLayoutSize(visible);
    }

    /**
     * Gives the host the sender's uid, display uid, verified name, an empty cover url and the
     * sender bean itself.
     */
    private void notifyAnchorClicked(AuchorBean sender) {
        if (sender == null) {
            return;
        }
        if (noticeListener == null) {
            return;
        }
        noticeListener.showUserCard(
                sender.uid,
                sender.display_uid,
                sender.getVerifiedName(),
                "",
                sender);
    }

    /**
     * Removes the gift timer, clears and unhooks the world gift, red package and active notice
     * views, and drops the host listener. rootView, the consumer and the play state observer stay;
     * the observer is removed when rootView detaches.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (worldGiftView != null) {
            worldGiftView.clear();
            if (worldGiftView.contentLayout != null) {
                worldGiftView.contentLayout.setOnClickListener(null);
                worldGiftView = null;
            }
        }
        if (redPackageView != null) {
            if (redPackageView.contentLayout != null) {
                redPackageView.contentLayout.setOnClickListener(null);
                redPackageView = null;
            }
        }

        if (activeNoticeView != null) {
            activeNoticeView.clear();
            activeNoticeView.setNoticeClickListener(null);
            activeNoticeView = null;
        }
        noticeListener = null;
    }

    /**
     * The room changes: pending timers, the shown world gift and active notices, the rank notice
     * and the announcement go. The views stay bound for the next room.
     */
    public void reset() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (worldGiftView != null) {
            worldGiftView.clear();
        }
        if (activeNoticeView != null) {
            activeNoticeView.clear();
        }
        // Cleared so a later bind does not replay the previous room's world gift.
        giftJson = null;
        stopRankAndAnnouncement();
    }

    /** The room's notice of a type (LiveAnnouncement.TYPE_*) with its text: shown, or taken down (delete). */
    public void showNotice(int type, String text) {
        // A delete dismisses whatever announcement is showing; the text is not used.
        if (type == LiveAnnouncement.TYPE_DELETE) {
            if (announcementManager != null) {
                announcementManager.dismiss();
            }
            return;
        }
        // Any other type becomes an announcement for the current room and owner. It goes through
        // applyAnnouncement, so nothing happens before bind.
        LiveAnnouncement announcement = new LiveAnnouncement();
        announcement.liveid = roomId;
        announcement.authorid = ownerUid;
        announcement.type = type;
        announcement.notice = text;
        applyAnnouncement(announcement);
    }

    /** A plain notice line for this room, shown as the room's announcement. */
    public void setNoticeText(String text) {
        // Null or empty text leaves the current announcement as it is.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        LiveAnnouncement announcement = new LiveAnnouncement();
        announcement.liveid = roomId;
        announcement.authorid = ownerUid;
        announcement.type = LiveAnnouncement.TYPE_UPDATE;
        announcement.notice = text;
        applyAnnouncement(announcement);
    }

    /** The notices show while the room is watched in portrait; in landscape they go. */
    public void onOrientationChanged(boolean landscape) {
        setNoticesVisible(!landscape);
    }

    /**
     * Pausing or resuming applies to both the active notice view and the exceed rank view.
     */
    public void setActiveNoticePaused(boolean pause) {
        if (activeNoticeView != null) {
            activeNoticeView.setPaused(pause);
        }
        if (exceedRankView != null) {
            exceedRankView.setPaused(pause);
        }
    }

    /**
     * Reset also calls this. It stops only the exceed rank view and the announcement; other
     * notices keep running.
     */
    public void stopRankAndAnnouncement() {
        if (exceedRankView != null) {
            exceedRankView.stop();
        }
        if (announcementManager != null) {
            announcementManager.dismiss();
        }
    }
}
