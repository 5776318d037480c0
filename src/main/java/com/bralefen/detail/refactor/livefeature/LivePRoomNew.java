/*
 * Runs the watch screen for a multi-seat proom on top of LiveBase. It turns sync data, push and
 * chat messages and H5 layout JSON into a seat view tree, link state, gift panels and room chrome.
 * onViewCreated takes shared views and managers from playView and calls bindListeners;
 * onStateLoaded creates a fresh ProomLayoutManager, wires ProomLinkGroup to it and starts the data
 * fetch; releaseRoomResources and release undo that. Layout JSON from onJsonMessage or the
 * p_layout sync key is parsed on a worker thread and attached to playView's proomLayout and
 * rightFrame when the task completes. The layout manager's data center is the seat model that
 * gifts, follow flags, profiles and the small-gift queue all read, and the destroyed and paused
 * flags plus a null layoutManager let late callbacks bail out after the room is left.
 */
package com.bralefen.detail.refactor.livefeature;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.RecommendUser;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatAccessDay;
import com.bralefen.bean.chat.ChatBossStatusChangeBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatLiveAnnouncement;
import com.bralefen.bean.chat.ChatPartyRoomOrderRenewal;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.bossclub.BossClubDialogFragment;
import com.bralefen.bossclub.BossClubManager;
import com.bralefen.bossclub.BossClubManagerCallback;
import com.bralefen.bossclub.IsClubAuchorState;
import com.bralefen.bossclub.bean.BossClubIsMemberResultBean;
import com.bralefen.bossclub.main.entity.page.BossClubProomUser;
import com.bralefen.bossclub.main.entity.page.BossClubUserInfo;
import com.bralefen.bossclub.wish.bean.BossClubAnchorWishBean;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayProomAction;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.profile.ProomProfileListener;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.ProomSmallGiftManager;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.ProomCollectRequest;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomChooseBackgroundListener;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomSettingDialog;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PartyRoomOrderRenewalDialog;
import com.bralefen.detail.refactor.livefeature.proom.dialog.adapter.DownloadBackgroundTask;
import com.bralefen.detail.refactor.livefeature.proom.manager.PRoomLinkStatusGetter;
import com.bralefen.detail.refactor.livefeature.proom.manager.PartyRoomOrderManager;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomSmallGiftCenter;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomSmallGiftContainer;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomVideoCover;
import com.bralefen.detail.refactor.livefeature.proom.utils.ProomUtils;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomSmallGiftContainerView;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.view.PRoomTaiView;
import com.bralefen.embroidered.views.VideoGiftPlayView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.giftnew.manager.authorlist.proom.ProomAuthorSelectListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftViewListener;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.immerse.MarginWindowInsets;
import com.bralefen.interfaces.LivingRoomListener;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.livespan.spankind.communication.GreetListener;
import com.bralefen.livespan.spankind.communication.MemberJoinGreetResHelper;
import com.bralefen.livespan.spankind.communication.MemberJoinGreetResInterface;
import com.bralefen.main.message.chatlist.MessagePopupManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.newimchat.main.ImChatDialog;
import com.bralefen.proom.ProomDataCenter;
import com.bralefen.proom.ProomJobWorker;
import com.bralefen.proom.ProomLayoutListener;
import com.bralefen.proom.ProomLayoutManager;
import com.bralefen.proom.ProomLayoutUtils;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.proom.SyncChangedData;
import com.bralefen.proom.bean.ProomNaming;
import com.bralefen.proom.bean.ProomSetting;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.proom.bean.ProomUsers;
import com.bralefen.proom.link.ProomLinkGroup;
import com.bralefen.proom.msgbean.ChatProomConfirmBean;
import com.bralefen.proom.msgbean.ChatProomFlagBean;
import com.bralefen.proom.msgbean.ChatProomMsgBean;
import com.bralefen.proom.msgbean.ProomAcceptBean;
import com.bralefen.proom.msgbean.ProomEndBean;
import com.bralefen.proom.msgbean.ProomLinkMsgBean;
import com.bralefen.proom.msgbean.ProomRoleChangeBean;
import com.bralefen.proom.virtualview.ProomBaseView;
import com.bralefen.proom.virtualview.ProomRootView;
import com.bralefen.proom.virtualview.bean.ProomDyStreamBean;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.engine.TargetBaseSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.views.emojiedit.hotword.HotWordPresetsManager;
import com.bralefen.views.emojiedit.hotword.Hotword;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.SyncValue;
import com.prinono.zego.bean.H5WanBean;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePRoomNew extends LiveBase
		implements IPlayProomAction, GiftGroup.ProomSmallGiftInterceptor, IProomSmallGiftCenter,
		PRoomChooseBackgroundListener, ProomProfileListener, BossClubManagerCallback,
		HotWordPresetsManager.HotWordPresetsCallback, OutlayHotWordView.ProomHotWordCallback, GreetListener {
	
	/**
	 * Main-looper handler used to post small-gift refreshes, so each refresh runs on a later
	 * main-thread turn, after the views attached in the same completion step.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Latest valid room bean from the p_room sync key; read by the boss club dialog arguments, the
	 * settings dialog and getOwnerId, and null until the first valid p_room value arrives.
	 */
	PRoomBean roomBean;
	
	/**
	 * Current user's rights in this room, replaced by each fetchMyPermission response for the
	 * current proom and set to null in bindListeners and release.
	 */
	private PRoomPermission permission;
	
	/**
	 * Recreated in onStateLoaded and set to null in releaseRoomResources; almost every method
	 * null-checks it, so sync, JSON and network callbacks that arrive after leaving skip their
	 * layout work.
	 */
	private ProomLayoutManager layoutManager;
	
	private ProomLinkGroup linkGroup;
	
	/**
	 * Created in onStateLoaded with this class as its center, then released and nulled on leaving;
	 * removeSmallGiftsOf, resetSmallGiftQueue and onSmallGift do nothing while it is null.
	 */
	private ProomSmallGiftManager smallGiftManager;
	private IProomSmallGiftContainer smallGiftContainer;
	
	private VideoGiftPlayView videoGiftView;
	
	PRoomTaiView taiView;

	private TextView tipView;
	
	/**
	 * boss club
	 */
	private BossClubManager bossClubManager;
	
	private HotWordPresetsManager hotWordManager;
	/**
	 * At most one chat dialog is kept; showImChat dismisses and replaces any that is showing.
	 */
	private ImChatDialog imChatDialog;

	UploadS3Manager uploadManager = new UploadS3Manager();

	/**
	 * PK start opens the boss club dialog, subject to the same roomBean check as every other open.
	 */
	@Override
	public void onPkStart() {
		openBossClubDialog();
	}

	/**
	 * Copies the manager's author flag into chatManager on each state change, reading isAuthor()
	 * from bossClubManager rather than from the callback arguments. Registered in onStateLoaded
	 * and removed in releaseRoomResources.
	 */
	private IsClubAuchorState clubAuthorState = new IsClubAuchorState() {
		@Override
		public void onStateChanged(boolean isAuthor, boolean isLightOn, boolean isMember) {
			if (chatManager != null && bossClubManager != null) {
				chatManager.setBossClubAuthor(bossClubManager.isAuthor());
				LivingLog.debug("nemotag", "new IsClubMemberState() " + bossClubManager.isAuthor());
			}
		}
	};
	
	/**
	 * Notice page address, chosen once at class load from HttpConstant.isTestEnv and opened
	 * half-screen by openNoticeH5.
	 */
	private static String noticeUrl = HttpConstant.isTestEnv ?
			"https://activity.test.example/web/share/banner/2019/publicRoomPK/notice.html" :
			"https://activity.example/web/share/banner/2019/publicRoomPK/notice.html";
	
	private TextView announceView;
	private LiveAnnouncement announcement;
	/**
	 * While true, updateAnnouncementBadge keeps the badge hidden; resetProomLayout puts it back to
	 * false together with clearing the announcement.
	 */
	private boolean announcementHidden;
	
	/**
	 * Pixel gap kept above the gift panel; it is added to the inset space in calcGiftPanelHeight
	 * and subtracted from the content bottom wherever the panel cap is computed.
	 */
	private int giftMarginTop = (int) DisplayUtils.getDimension(com.ixvavan.kuaiya.R.dimen.gb);
	/**
	 * Status bar height in pixels, read once when the object is built and subtracted from the
	 * screen height in calcGiftPanelHeight.
	 */
	private int screenMargin = DisplayUtils.getStatusBarHeight(AppEnvLite.getContext());
	
	/**
	 * Returns the tallest gift panel that leaves room for the layout's lower area: screen height
	 * minus status bar minus a child space. With a positive inset the child space is the inset in
	 * dp converted to px plus giftMarginTop; otherwise it is a fixed 260 dp. Example at density 3:
	 * screen 2000, status bar 80, inset 200 dp, giftMarginTop 30 gives 1920 − (600 + 30) = 1290;
	 * with no inset 1920 − 780 = 1140.
	 */
	private int calcGiftPanelHeight(int layoutInsetHeight) {
		int windowH = DisplayUtils.getScreenHeight();
		int childSpace;
		int playPanel;
		if (layoutInsetHeight > 0) {
			childSpace = DisplayUtils.dip2px(layoutInsetHeight) + giftMarginTop;
			playPanel = windowH - screenMargin;
		} else {
			playPanel = windowH - screenMargin;
			childSpace = DisplayUtils.dip2px(260f);
		}
		
		return playPanel - childSpace;
	}
	
	/**
	 * 更新礼物面板
	 */
	private void updateGiftPanelHeight() {
		// The cap is the smaller of content bottom minus giftMarginTop and calcGiftPanelHeight.
		// Example: content bottom 1500 and margin 30 give 1470, and a calc result of 1290 wins, so
		// the gift group's max height becomes 1290. Nothing happens until a layout manager exists.
		if (layoutManager == null) {
			return;
		}
		
		int layoutInsetHeight = layoutManager.getMinGradualLayoutHeight();
		int topExcess = calcGiftPanelHeight(layoutInsetHeight);
		int panel = layoutManager.getContentBottom() - giftMarginTop;
		if (panel > topExcess) {
			panel = topExcess;
		}
		
		if (giftGroup != null) {
			giftGroup.setMaxHeight(panel);
		}
	}
	
	/**
	 * Drops queued small gifts aimed at a user who has left a seat; onSyncData calls it for each
	 * user that updateUsers reports as removed.
	 */
	private void removeSmallGiftsOf(String user) {
		if (smallGiftManager == null) {
			return;
		}
		
		smallGiftManager.removeUser(user);
	}

	/**
	 * Clears the small-gift queue; called right after a new root layout is attached, so gifts
	 * queued against old seat views are not replayed onto the new tree.
	 */
	private void resetSmallGiftQueue() {
		if (smallGiftManager == null) {
			return;
		}

		smallGiftManager.reset();
	}
	
	/**
	 * Push messages name their room by live_id, which is compared with liveFeed.relateid; a null
	 * feed or a different id means the message is ignored.
	 */
	private boolean isCurrentRoom(String roomId) {
		return liveFeed != null && TextUtils.equals(roomId, liveFeed.relateid);
	}

	/**
	 * Cached result of getGiftPanelHeight; 0 means it has not been computed yet.
	 */
	private int giftPanelHeight = 0;
	
	/**
	 * Returns the cached height, or reads the gift_port_height dimension once and caches it,
	 * falling back to 338 dp when the resource lookup throws. With no playView it returns 0 and
	 * caches nothing, so a later call tries again.
	 */
	@Override
	public int getGiftPanelHeight() {
		int outVal = giftPanelHeight;
		if (outVal != 0) {
			return outVal;
		}

		if (playView == null) {
			return 0;
		}

		try {
			outVal = (int) AppEnvLite.getContext().getResources().getDimension(com.qihoo.qchatkit.R.dimen.gift_port_height);
		} catch (Exception e) {
			e.printStackTrace();
			outVal = DisplayUtils.dip2px(338f);
		}
		giftPanelHeight = outVal;
		
		return outVal;
	}
	
	/**
	 * Receives taps and actions from the seat views that ProomLayoutManager builds and routes them
	 * to the link group, the H5 group, the rank page or the gift panel.
	 */
	private ProomLayoutListener layoutListener = new ProomLayoutListener() {
		@Override
		public void onUserClicked(ProomUser user, Rect rect) {
			if (user != null) {
				linkGroup.onSeatClicked(user, rect);
			}
		}
		
		@Override
		public void onOpenH5(String url) {
			if (TextUtils.isEmpty(url)) {
				return;
			}

			// Opening H5 needs a view-backed activity; without one, or with an empty url, the
			// request is dropped.
			if (getActivity2() == null) {
				return;
			}

			if (h5WatchGroup != null) {
				h5WatchGroup.openUrl(false, url);
			}
		}

		@Override
		public void onShowRanks(String uid) {
			// The rank page url carries room_id from the feed's publicroom, live_id from roomId,
			// author from the tapped uid and transparent=true, and opens as a transparent half
			// sheet at 62% of the screen height.
			String url = H5UrlConstants.PROOM_RANK + "?room_id=" + liveStateBean.mLiveFeed.publicroom + "&live_id=" + roomId + "&author=" + uid + "&transparent=true";
			LivingLog.debug("PROOM7", String.format("onShowRanks url:" + url));
			JumpUtils.H5Inner inner = JumpUtils.SubscriptH5Inner.create(url);
			inner.setHalfScreen(true);
			inner.setHeightRatio(0.62f);
			inner.setTransparent(true);
			inner.start();
		}
		
		@Override
		public void onLinkControl(LinkControlBean controlBean) {
			linkGroup.onLinkControl(controlBean);
		}
		
		// A seat's gift tap opens the self menu for the current user, the party profile card in
		// party rooms, and otherwise the gift panel with the tapped user preselected and every
		// current seat user listed as a possible recipient.
		@Override
		public void onGiftClicked(ProomUser user) {
			if (user == null) {
				return;
			}
			
			if (user.isMe()) {
				linkGroup.showSelfMenu();
			} else if (liveStateBean.isPartyRoom()) {
				showPartyProfile(user.getUser(), permission);
			} else {
				if (user.getUser() == null) {
					return;
				}
				
				if (layoutManager == null || layoutManager.getDataCenter() == null) {
					return;
				}

				List<ProomUser> users = layoutManager.getDataCenter().getUsers();
				if (!liveStateBean.isPRoom) {
					giftView.setAuthor(anchorBean);
				} else {
					giftView.setAuthor(anchorBean);
				}
				giftView.setPlatform(liveStateBean.getGiftPlatform());
				giftView.showProomGiftPanel(user.getUser(), new ProomGiftAuthorData(users, false), authorSelectListener, giftViewListener);
				EventAgentWrapper.onEvent(AppEnvLite.getContext(), Events.PROOM_GIFT_PANEL, "status", "on");
			}
		}
		
		@Override
		public void onDyStream(String s, ProomDyStreamBean dyStreamBean) {
			linkGroup.updateDyStream(s, dyStreamBean);
		}

		@Override
		public void onLinkAction(int action, boolean ingQuit, boolean off) {
			linkGroup.onLinkAction(action, ingQuit, off);
		}
		
		// Following needs login; a logged-out user is sent to the login page and nothing is
		// requested, and an empty uid is ignored.
		@Override
		public void onFollow(String uid) {
			if (UserUtilsLite.isLogin()) {
				if (!TextUtils.isEmpty(uid)) {
					UserNetHelper.followUser(uid, roomId);
				}
			} else {
				if (playView != null) {
					playView.jumpLogin();
				}
			}
		}
	};
	
	/**
	 * Handles link push messages by type. Each case checks the bean class and that its live_id
	 * names the current room before calling the link group, so a message of the wrong class or for
	 * another room is dropped.
	 */
	private LiveStateBean.ProomLinkDataListener linkDataListener = new LiveStateBean.ProomLinkDataListener() {
		
		// Last role-change message seen by this listener, used to detect the move into party
		// admin.
		private ProomRoleChangeBean latestRoleChanged = null;

		@Override
		public void onProomLinkData(BasePushMessage base) {
			switch (base.mType) {
				case 243:
					if (base instanceof ProomEndBean) {
						ProomEndBean end = (ProomEndBean) base;
						if (isCurrentRoom(end.live_id)) {
							linkGroup.onLinkEnd(end);
							if (!TextUtils.isEmpty(end.reason)) {
								ToastUtils.show(AppEnvLite.getContext(), end.reason);
							}

							// When the ended link belongs to the current user, the tip bar is
							// closed if it is open.
							if (TextUtils.equals(UserUtilsLite.getUserId(), end.uid)) {
								if (tipShown) {
									hideTipBar();
								}
							}
						}
					}
					break;
				case 236:
					if (base instanceof ProomLinkMsgBean) {
						ProomLinkMsgBean msgBean = (ProomLinkMsgBean) base;
						if (isCurrentRoom(msgBean.live_id)) {
							linkGroup.onLinkApply();
						}
					}
					break;
				case 237:
					if (base instanceof ProomLinkMsgBean) {
						ProomLinkMsgBean msgBean = (ProomLinkMsgBean) base;
						if (isCurrentRoom(msgBean.live_id)) {
							linkGroup.onLinkInvite(msgBean);
						}
					}
					break;
				case 238:
					if (base instanceof ProomLinkMsgBean) {
						ProomLinkMsgBean msgBean = (ProomLinkMsgBean) base;
						if (isCurrentRoom(msgBean.live_id)) {
							linkGroup.onLinkQuit(msgBean);
						}
					}
					break;
				case 239:
					if (base instanceof ProomAcceptBean) {
						ProomAcceptBean accept = (ProomAcceptBean) base;
						if (isCurrentRoom(accept.live_id)) {
							linkGroup.onLinkAccept(accept);
						}
					}
					break;
				case 240:
					if (base instanceof ProomLinkMsgBean) {
						ProomLinkMsgBean requestbean = (ProomLinkMsgBean) base;
						LogManager.getInstance().info("proom-new", "push 240:" + requestbean.toString());
						if (isCurrentRoom(requestbean.live_id)) {
							linkGroup.onLinkRefresh();
						}
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onProomRoleChanged(BasePushMessage base) {
			if (base == null) {
				return;
			}

			// Only type 297 carrying a ProomRoleChangeBean is handled. The host toast shows only
			// when the previous message was not admin and this one is; a first admin message
			// counts, since a null previous message reads as not admin. Example: messages admin,
			// admin, non-admin, admin toast on the first and the fourth. Permission is fetched
			// again for every such message.
			if (base.mType == 297) {
				if (!(base instanceof ProomRoleChangeBean)) {
					return;
				}

				ProomRoleChangeBean bean = (ProomRoleChangeBean) base;
				boolean role = latestRoleChanged != null && latestRoleChanged.isPartyAdmin();
				if (!role && bean.isPartyAdmin()) {
					ToastUtils.show(AppEnvLite.getContext(), StringUtils.getString(com.qihoo.qchatkit.R.string.group_proom_become_host));
				}
				if (liveStateBean != null) {
					fetchMyPermission(liveStateBean);
				}
				latestRoleChanged = bean;
			}
		}
	};

	/**
	 * Callbacks from ProomLinkGroup back into this screen: real-name checks, gift panel resizing,
	 * back handling, tip bar toggling, profile cards, the main video rect and link state changes.
	 */
	private ProomLinkGroup.ProomLinkGroupListener linkGroupListener = new ProomLinkGroup.ProomLinkGroupListener() {
		@Override
		public boolean checkRealName() {
			return checkRealNameVerified();
		}

		@Override
		public void onLayoutHeightChanged() {
			// The seat area height changed, so the gift panel cap is recalculated.
			updateGiftPanelHeight();
		}
		
		@Override
		public boolean onBackPressed() {
			return playView.handleBackPressed(liveStateBean.watchLand);
		}
		
		@Override
		public void onRealNameRequired() {
			if (playView != null) {
				playView.jumpRealName();
			}
		}
		
		@Override
		public void onTipToggle() {
			if (tipShown) {
				hideTipBar();
			} else {
				showTipBar();
			}
		}
		
		@Override
		public void onShowProfile(String uid, String displayUid, String logName, String relateId, AuchorBean hostAuthor) {
			showProfileCard(uid, displayUid, logName, relateId, hostAuthor, false);
		}
		
		@Override
		public void onHostRectChanged(@NotNull Rect hostDstRect) {
			// The link group's host rectangle becomes the main video rect of the play view's
			// current layout.
			playView.getLayoutManager().getCurrentLayout().setMainVideoRect(hostDstRect);
		}

		@Override
		public void onLinkStateChanged() {
			handleLinkChanged();
		}

	};
	
	/**
	 * Whether the tip bar is meant to be shown, kept apart from tipView's visibility:
	 * pausePlayback hides tipView without clearing this flag, and resumePlayback shows it again
	 * only when the flag is set.
	 */
	private boolean tipShown = false;
	
	/**
	 * Both tip bar methods set the flag first, then update the gradual layout and tipView, each
	 * only when present.
	 */
	private void showTipBar() {
		tipShown = true;
		if (playView != null && playView.gradualLayout != null) {
			playView.gradualLayout.showTip();
		}
		
		if (tipView != null) {
			tipView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideTipBar() {
		tipShown = false;
		if (playView != null && playView.gradualLayout != null) {
			playView.gradualLayout.hideTip();
		}
		
		if (tipView != null) {
			tipView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Applies a background from sync: a non-empty video url wins, otherwise defaultUrl is shown as
	 * an image. The setting dialog always records defaultUrl, but while its background list is
	 * showing the method returns before touching the render surfaces.
	 */
	private void applyBackground(String url, String defaultUrl) {
		if (settingDialog != null) {
			settingDialog.setBackground(defaultUrl);
			
			if (settingDialog.isBackgroundsShowing()) {
				return;
			}
		}
		
		if (linkGroup != null) {
			if (TextUtils.isEmpty(url)) {
				linkGroup.setImageBackground(getRenderSurfaces(), playView.screenSurface, defaultUrl, false);
			} else {
				linkGroup.setVideoBackground(getRenderSurfaces(), playView.screenSurface, url, false);
			}
		}
	}

	/**
	 * Dynamic background value from p_setting, handed to the settings dialog; stays false until
	 * such a setting arrives.
	 */
	private boolean dynamicBackgroundUrl = false;
	
	/**
	 * The guide is shown only when the fetched permission grants admin rights.
	 */
	@Override
	boolean shouldShowGuide() {
		return PRoomPermission.hasAdminPermission(permission);
	}

	/**
	 * Stores the room name under last_party_room_name; clearLastPartyRoom empties it together with
	 * the room info.
	 */
	public static void saveLastPartyRoomName(String name) {
		PreferenceCacheManagerLite.putString("last_party_room_name", name);
	}

	public static String getLastPartyRoomName() {
		String name = PreferenceCacheManagerLite.getString("last_party_room_name");
		return name;
	}

	/**
	 * Stores "roomId-currentMillis" under last_party_room_info, which getRecentPartyRoomId splits
	 * again.
	 */
	public static void saveLastPartyRoomInfo(String roomId) {
		PreferenceCacheManagerLite.putString("last_party_room_info",
				roomId + "-" + System.currentTimeMillis());

	}

	/**
	 * 五小时内最近进入的派对房 id，没有则返回空串
	 */
	public static String getRecentPartyRoomId() {
		// The stored value is split on "-" and must give exactly two parts; the time part parses
		// with a 0 fallback. Five hours is 18,000,000 ms, so "r1-1000000" read at 18,999,999
		// returns "r1" and one millisecond later returns "". An id that itself contains "-" splits
		// into more than two parts and also returns "".
		String history = PreferenceCacheManagerLite.getString("last_party_room_info");
		if (!TextUtils.isEmpty(history)) {
			String[] split = history.split("-");
			if (split != null && split.length == 2) {
				long last = NumberUtils.parseLong(split[1], 0L);
				if (System.currentTimeMillis() - last < 1000 * 60 * 60 * 5) {
					return split[0];
				}
			}
		}

		return "";
	}

	/**
	 * Both keys become empty strings, so getRecentPartyRoomId returns "" until a party room is
	 * entered again; releaseRoomResources calls this.
	 */
	public static void clearLastPartyRoom() {
		PreferenceCacheManagerLite.putString("last_party_room_info", "");
		PreferenceCacheManagerLite.putString("last_party_room_name", "");
	}

	private void onNoticeClicked(View notice) {
		openNoticeH5();
	}

	/**
	 * Needs an anchor and a non-empty room id; opens the notice page half-screen at 62% height
	 * with the anchor uid and room id attached.
	 */
	private void openNoticeH5() {
		if (anchorBean == null || TextUtils.isEmpty(roomId)) {
			return;
		}
		
		JumpUtils.H5Inner inner = JumpUtils.SubscriptH5Inner.create(noticeUrl);
		inner.setHalfScreen(true);
		inner.setHeightRatio(0.62f);
		inner.setAuthorId(anchorBean.uid);
		inner.setLiveId(roomId);
		inner.start();
	}

	/**
	 * Shows the boss club dialog only after room data has arrived from p_room; before that
	 * roomBean is null and the request is ignored.
	 */
	private void openBossClubDialog() {
		FragmentActivity activity = playView.getWatchActivity();
		if (activity instanceof FragmentActivity && roomBean != null) {
			BossClubDialogFragment.show(activity.getSupportFragmentManager(), getBossClubDialogArgs());
		}
	}

	/**
	 * Falls back to empty strings when feed, state bean or room bean is missing; the host flag
	 * from hasPermission is passed in both cases.
	 */
	public BossClubDialogFragment.Companion.BossClubDialogArgs getBossClubDialogArgs() {
		if (liveFeed == null || liveStateBean == null || roomBean == null) {
			return new BossClubDialogFragment.Companion.BossClubDialogArgs(
					"", "", "", "", hasPermission());
		}

		return new BossClubDialogFragment.Companion.BossClubDialogArgs(
				liveStateBean.getProomId(), roomBean.prname, roomBean.cover, liveFeed.relateid, hasPermission());
	}

	private void showTipToast() {
		showTipMessage(StringUtils.getString(com.ixvavan.kuaiya.R.string.bxk));
	}

	/**
	 * The badge is visible only for a present, non-forbidden announcement of TYPE_UPDATE while
	 * announcementHidden is false; every other case hides it. announceView is used without a null
	 * check here.
	 */
	private void updateAnnouncementBadge() {
		if (announcement == null || announcement.isForbidden()
				|| announcement.type != LiveAnnouncement.TYPE_UPDATE
				|| announcementHidden) {
			announceView.setVisibility(View.GONE);
		} else {
			announceView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Inverted wrapper: setMessageHidden(true) calls setMessageVisible(false), and false shows the
	 * messages again.
	 */
	private void setMessageHidden(boolean show) {
		super.setMessageVisible(!show);
	}
	
	/**
	 * Applies a layout JSON sent from H5. Parsing runs on JobWorker, and only a layout named
	 * "root" is rebuilt. The worker returns null when the feed, activity or screen is gone, 0 when
	 * nothing was built and 1 after a successful build. Completion attaches the new root only on
	 * 1, while both 0 and 1 still notify the link group and post a small-gift refresh.
	 */
	@Override
	protected void onJsonMessage(JSONObject jsonObj) {
		JobWorker.submit(new JobWorker.Task<Integer>() {
			@Override
			public Integer doInBackground() {
				if (liveFeed == null || getActivity2() == null || destroyed) {
					return null;
				}

				int re = 0;
				if (layoutManager != null) {
					Activity activity = getActivity2();
					if (activity == null) {
						return re;
					}

					if (isRootLayout(jsonObj)) {
						applyLayoutWidth(jsonObj);
						// Old seat views are cleared before parsing; if buildRoot throws, the
						// error is logged and the result stays 0, leaving the manager without
						// views.
						layoutManager.clearViews();
						try {
							ProomLayoutManager.Companion.buildRoot(activity, jsonObj, layoutManager);
							// A new data center is made for the new tree, then fetched and
							// notified so the seats fill from current data.
							layoutManager.resetDataCenter();
							layoutManager.getDataCenter().fetch();
							layoutManager.getDataCenter().notifyDataChanged();
							re = 1;
						} catch (Throwable e) {
							Log.e("proom-error", "h5 setLayout, parse-error", e);
						}
					}
				}

				return re;
			}

			@Override
			public void onComplete(Integer result) {
				if (result == null) {
					return;
				}

				if (result == 1) {
					if (layoutManager != null) {
						ProomRootView rootView = layoutManager.getRootView();
						// Both containers are emptied before the new root and its optional
						// background view are added, so no view from the previous layout stays
						// attached.
						playView.proomLayout.removeAllViews();
						playView.rightFrame.removeAllViews();
						playView.proomLayout.setVisibility(View.VISIBLE);
						playView.rightFrame.setVisibility(View.VISIBLE);
						ProomBaseView bgView = rootView.getBgLayoutView();
						if (bgView != null) {
							playView.rightFrame.addView(bgView.getView());
						}
						playView.proomLayout.addView(rootView.getView());

						// relayout runs only after attachment; then the small-gift queue is reset
						// and the gift panel cap is recomputed the same way as in
						// updateGiftPanelHeight.
						layoutManager.relayout();

						resetSmallGiftQueue();

						int limitH = layoutManager.getMinGradualLayoutHeight();
						int playHeight = calcGiftPanelHeight(limitH);
						int panel = layoutManager.getContentBottom() - giftMarginTop;
						if (panel > playHeight) {
							panel = playHeight;
						}

						if (giftGroup != null) {
							giftGroup.setMaxHeight(panel);
						}
					}
					refreshLinkLayout();
				}

				linkGroup.onLayoutUpdated();

				// Posted rather than called directly, so the small-gift refresh runs after the
				// views attached above.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshSmallGifts();
					}

					private void refreshSmallGifts() {
						if (smallGiftManager != null) {
							smallGiftManager.refresh();
						}
					}
				});

			}
		});
	}

	/**
	 * Reads prop.layout.w as the design width for ProomLayoutUtils. Example:
	 * {"name":"root","prop":{"layout":{"w":375}}} sets 375f and returns true. A missing object or
	 * a missing or non-numeric w reads as NaN, which leaves the width unchanged and returns false.
	 */
	private boolean applyLayoutWidth(JSONObject layout) {
		if (layout == null) {
			return false;
		}
		
		JSONObject prop = layout.optJSONObject("prop");
		if (prop == null) {
			return false;
		}
		
		JSONObject layoutProps = prop.optJSONObject("layout");
		if (layoutProps == null) {
			return false;
		}
		
		double w = layoutProps.optDouble("w", Double.NaN);
		if (Double.isNaN(w)) {
			return false;
		}

		ProomLayoutUtils.INSTANCE.setDesignWidth((float) w);
		return true;
	}
	
	/**
	 * Only an object whose name is exactly "root" counts; a null object or any other name means
	 * the layout is not rebuilt.
	 */
	private boolean isRootLayout(JSONObject layout) {
		if (layout == null) {
			return false;
		}
		
		String name = layout.optString("name");
		if (TextUtils.equals("root", name)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 状态改变
	 *
	 * @param liveStateBean
	 */
	@Override
	public void onStateLoaded(LiveStateBean liveStateBean) {
		// Entering a room: destroyed, paused and the link group's released flag are cleared first,
		// so worker tasks and link callbacks run again. A new layout manager is created before the
		// link group receives it, and data center ids and author are set before fetch(). Surfaces,
		// the small-gift manager, boss club and hot words start last.
		super.onStateLoaded(liveStateBean);
		
		destroyed = false;
		paused = false;
		linkGroup.released = false;
		
		// A new manager for each room, so no seat state from an earlier room survives.
		layoutManager = ProomLayoutManager.Companion.create();
		
		// Listeners move to the newly loaded state bean, and permission is requested for its proom
		// id.
		if (this.liveStateBean != null) {
			this.liveStateBean.setOnProomLinkDataListener(linkDataListener);
			this.liveStateBean.setOnPRoomDataChangeListener(roomDataListener);
			fetchMyPermission(liveStateBean);
			if (giftView != null) {
				giftView.setProomInfo(liveStateBean.getProomId(), this.liveStateBean.mRelateId);
			}

			ProomStateGetter.getInstance().setProomId(liveStateBean.getProomId());
		}
		
		if (playView != null && playView.h5Group != null) {
			playView.h5Group.setProomActionCallback(new H5PluginManager.ProomActionCallback() {
				@Override
				public void showMiniProfile(AuchorBean bean) {
					LivingLog.debug("PROOM6", String.format("h5 open minicard uid:%s", bean.uid));
					showProfileCard(bean.uid, bean.display_uid, bean.getVerifiedName(), "", bean, false);
				}

				@Override
				public void onRouteSeat(@NonNull String firstUid, String secondUid) {
					// H5 seat routing is ignored while the proom is inactive or paused, or when
					// firstUid does not equal the feed's publicroom.
					if (!isProomActive()) {
						return;
					}

					if (paused) {
						return;
					}

					if (liveFeed == null || !TextUtils.equals(firstUid, liveFeed.publicroom)) {
						return;
					}

					linkGroup.onH5LinkRequest(firstUid, secondUid);
				}

				@Override
				public void showGift() {
					showGiftPanel();
				}

				@Override
				public void onRouteProom() {
					setupViews();
				}
			});

			if (PreferenceManager.isProomH5Enabled()) {
				playView.h5Group.setPluginActive(true);
			}
		}
		
		ScreenShotListenManager.getInstance().startListen();
		
		if (playView != null && playView.h5Group != null) {
			playView.h5Group.setProomMode(true);
		}
		
		ProomStateGetter.getInstance().setProomMode(true);
		
		linkGroup.setListener(linkGroupListener);
		linkGroup.setTargetUid(getTargetUid());
		
		layoutManager.resetDataCenter();
		
		layoutManager.setListener(layoutListener);
		if (liveFeed != null) {
			layoutManager.getDataCenter().setProomId(liveFeed.publicroom);
			layoutManager.getDataCenter().setLiveId(liveFeed.relateid);
			
			linkGroup.init(liveFeed.publicroom, liveFeed.relateid, liveFeed.isPartyRoom());
			linkGroup.setLayoutManager(layoutManager);
			linkGroup.setDataCenter(layoutManager.getDataCenter());

			// Party rooms save their relateid for getRecentPartyRoomId and start with taiView
			// invisible in party mode.
			if (liveFeed.isPartyRoom()) {
				saveLastPartyRoomInfo(liveFeed.relateid);

				taiView.setPartyMode(true);
				taiView.setVisibility(View.INVISIBLE);
			} else {
				taiView.setPartyMode(false);
			}
		}
		
		if (anchorBean != null) {
			layoutManager.getDataCenter().setAuthorId(anchorBean.getUid());
		}

		/* 拉取数据 */
		layoutManager.getDataCenter().fetch();

		if (playView != null) {
			TargetBaseSurface[] surface = getRenderSurfaces();
			linkGroup.addSurfaces(surface);
		}

		smallGiftManager = ProomSmallGiftManager.create();
		smallGiftManager.setCenter(this);
		
		if (giftGroup != null) {
			giftGroup.setSmallGiftInterceptor(this);
		}
		
		if (taiView != null) {
			taiView.setOnClickListener(this);
		}

		if (announceView != null) {
			announceView.setOnClickListener(v -> onNoticeClicked(v));
		}

		// Lets the order manager query and stop linking through this screen; releaseRoomResources
		// sets it back to null.
		PartyRoomOrderManager.Companion.getInstance().setLinkStatusGetter(linkStatusGetter);

		if (bossClubManager != null) {
			bossClubManager.addStateListener(taiView);
			bossClubManager.addStateListener(clubAuthorState);
			if (liveStateBean != null) {
				bossClubManager.load(roomId, liveStateBean.getProomId());
			}
		}

		if (hotWordManager != null) {
			hotWordManager.load();
		}
	}
	
	/**
	 * On resume, an uncollected room with a publicroom id is collected and logged with
	 * from=liveroom_barrage; collectRoom itself sends logged-out users to login.
	 */
	@Override
	public void onResume() {
		if (liveStateBean != null && liveStateBean.mLiveFeed != null && liveStateBean.mLiveFeed.publicroom != null && !liveStateBean.mLiveFeed.collected) {
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "public_house_collection", "from", "liveroom_barrage");
			collectRoom(liveStateBean.mLiveFeed.publicroom);
		}
	}

	/**
	 * The chat dialog is full screen height in landscape and half in portrait, so 2000 px becomes
	 * 1000. A showing dialog is dismissed first, so only one exists at a time.
	 */
	@Override
	protected void showImChat(long uid) {
		int height = DisplayUtils.getScreenHeight();
		if (!DisplayUtils.isLandscape()) {
			height /= 2;
		}
		if (imChatDialog != null && imChatDialog.isShowing()) {
			imChatDialog.dismiss();
			imChatDialog = null;
		}
		imChatDialog = ImChatDialog.show(String.valueOf(uid), playView.getWatchActivity(), height);
	}

	/**
	 * Activity behind playView, or null when no view is bound; worker tasks and callbacks use a
	 * null result as a sign to stop.
	 */
	private Activity getActivity2(){
		if (playView == null){
			return null;
		}

		return (Activity) playView.getContext();
	}

	/**
	 * Undoes the proom chrome set by bindListeners: standard layout type, host focus margins
	 * cleared, user list anchored to view csa, taiView hidden with its pending tip canceled,
	 * render surfaces removed from the link group, announcement cleared and
	 * proomQuanMaiGiftShowManager stopped. The base reset runs last.
	 */
	@Override
	public void resetProomLayout() {
		playView.getLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
		if (hostFocusView != null) {
			android.view.ViewGroup.MarginLayoutParams layoutParams = (android.view.ViewGroup.MarginLayoutParams) hostFocusView.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			hostFocusView.setLayoutParams(layoutParams);
			hostFocusView.setProomStyle(false);
		}
		if (userListView != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userListView.getLayoutParams();
			lp.addRule(RelativeLayout.RIGHT_OF, com.ixvavan.kuaiya.R.id.csa);
			userListView.setLayoutParams(lp);
		}
		if (null != taiView) {
			taiView.setVisibility(View.GONE);
			taiView.setTag("");
			taiView.removeCallbacks(tipRunnable);
		}

		if (battleReportBoardManager != null) {
			battleReportBoardManager.hide();
		}

		if (null != buffGiftManager) {
			buffGiftManager.setHidden(false);
		}

		setMessageVisible(false);
		if (giftGroup != null) {
			giftGroup.setProomGiftListener(null);
		}
		if (giftView != null) {
			giftView.setProomInfo("", "");
		}
		if (linkGroup != null && null != playView) {
			linkGroup.removeSurfaces(getRenderSurfaces());
		}

		announcement = null;
		announcementHidden = false;
		if (announceView != null) {
			announceView.setVisibility(View.GONE);
		}

		if (proomQuanMaiGiftShowManager != null){
			proomQuanMaiGiftShowManager.stop();
		}

		super.resetProomLayout();
	}

	/**
	 * Hiding the UI always hides buff gifts; showing it brings them back only when buffEnabled is
	 * false.
	 */
	@Override
	protected void setUiHidden(boolean hide) {
		super.setUiHidden(hide);
		if (hide) {
			if (buffGiftManager != null) {
				buffGiftManager.setHidden(true);
			}
		} else {
			if (!buffEnabled && buffGiftManager != null) {
				buffGiftManager.setHidden(false);
			}
		}
	}
	
	/**
	 * For logged-in users the link user list is refreshed and follow flags are fetched for the
	 * link group's current users.
	 */
	@Override
	public void onLiveStarted() {
		if (UserUtilsLite.isLogin()) {
			linkGroup.refreshLinkUsers();
			fetchUserStates(linkGroup.getProomUsers());
		}
	}
	
	/**
	 * A boss club membership result refreshes hot words in the manager, the hot word view and the
	 * input box.
	 */
	@Override
	public void onMemberResult(BossClubIsMemberResultBean data) {
		if (hotWordManager != null) {
			hotWordManager.refresh();
		}

		if (hotWordView != null) {
			hotWordView.refresh();
		}

		if (editInputView != null) {
			editInputView.refreshHotWords();
		}
	}

	/**
	 * Prefers the link group's engine, falls back to the base engine when the link group has none,
	 * and returns null when there is no link group.
	 */
	@Override
	protected QHLiveCloudHostInEngine getHostInEngine() {
		if (linkGroup == null) {
			return null;
		}
		QHLiveCloudHostInEngine engine = linkGroup.getHostInEngine();
		if (engine != null) {
			return engine;
		}
		return super.getHostInEngine();
	}
	
	/**
	 * After the base handling: cwb collects an uncollected room with from=liveroom_tap, b8x opens
	 * the boss club dialog and reports the entry click, and qp closes the tip bar.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int vid = v.getId();
		if (vid == com.ixvavan.kuaiya.R.id.cwb){
			if (liveStateBean != null && liveStateBean.mLiveFeed != null && liveStateBean.mLiveFeed.publicroom != null && !liveStateBean.mLiveFeed.collected) {
				EventAgentWrapper.onEvent(AppEnvLite.getContext(), "public_house_collection", "from", "liveroom_tap");
				collectRoom(liveStateBean.mLiveFeed.publicroom);
			}
		} else if (vid == com.ixvavan.kuaiya.R.id.b8x) {
			FragmentActivity activity = playView.getWatchActivity();
			if (activity instanceof FragmentActivity && roomBean != null) {
				BossClubDialogFragment.show(activity.getSupportFragmentManager(), getBossClubDialogArgs());
			}
			if (bossClubManager != null) {
				bossClubManager.onEntryClicked();
			}
		} else if (vid == com.ixvavan.kuaiya.R.id.qp) {
			hideTipBar();
		}
	}

	@Override
	protected boolean isLandscapeMode() {
		if (linkGroup != null) {
			return linkGroup.isLandscape();
		}
		return false;
	}
	
	@Override
	protected void updateIncomeDay(ChatAccessDay day) {

	}

	/**
	 * Only announcement chats are handled here; each one replaces the stored announcement and
	 * refreshes the badge.
	 */
	@Override
	protected void handleChatMessage(BaseChat baseChat) {
		if(baseChat instanceof  ChatLiveAnnouncement){
			announcement = ((ChatLiveAnnouncement) baseChat).liveAnnouncement;
			updateAnnouncementBadge();
		}

	}

	/**
	 * 离开直播间
	 */
	@Override
	public void releaseRoomResources() {
		// Leaving the room: the base release and resetProomLayout run first, then views, layout
		// manager, proom state, small gifts, the H5 plugin, the saved party room and the link
		// group are torn down. paused and the released flag are set only after
		// linkGroup.destroy().
		super.releaseRoomResources();
		resetProomLayout();

		if (taiView != null) {
			taiView.reset();
		}

		setMessageHidden(false);
		
		if (linkGroup != null) {
			linkGroup.onLeaveRoom();
		}
		setPlayBottomVisible(false);

		if (linkGroup != null && null != playView) {
			linkGroup.clearBackground(getRenderSurfaces(), true);
		}

		if (layoutManager != null) {
			// The field is nulled so later sync and JSON callbacks skip their layout work;
			// onStateLoaded creates the next one.
			layoutManager.reset();
			layoutManager = null;
		}

		if (playView != null) {
			playView.setProomMode(false);
			if (playView.proomLayout != null) {
				playView.proomLayout.removeAllViews();
				playView.rightFrame.removeAllViews();
				playView.proomLayout.setVisibility(View.VISIBLE);
				playView.rightFrame.setVisibility(View.VISIBLE);
			}
		}

		ProomStateGetter.getInstance().setProomMode(false);
		ProomStateGetter.getInstance().setProomId("");
		if (smallGiftManager != null) {
			smallGiftManager.release();
			smallGiftManager = null;
		}
		
		if (giftGroup != null) {
			giftGroup.setSmallGiftInterceptor(null);
		}
		
		if (playView != null && playView.h5Group != null) {
			playView.h5Group.setPluginActive(false);
		}
		
		clearLastPartyRoom();
		
		PartyRoomOrderManager.Companion.getInstance().setLinkStatusGetter((PRoomLinkStatusGetter) null);
		
		linkGroup.destroy();

		paused = true;
		linkGroup.released = true;

		if (tipShown) {
			hideTipBar();
		}

		if (bossClubManager != null) {
			bossClubManager.removeStateListener(taiView);
			bossClubManager.removeStateListener(clubAuthorState);
			bossClubManager.release();
		}

		if (hotWordManager != null) {
			hotWordManager.release();
		}

		// The gift view goes back to auto-select with no pending gift-list callback, dropping any
		// selection fetchAnchorAndSendGift left waiting.
		if (giftView != null) {
			giftView.setGiftListCallback(null);
			giftView.setAutoSelect(true);
		}
	}

	/**
	 * 顶部横幅
	 */
	@Override
	protected void showLiveAnnouncement(LiveAnnouncement liveAnnouncement) {
		// A null announcement is ignored, keeping the previous one.
		if (liveAnnouncement != null) {
			this.announcement = liveAnnouncement;

			updateAnnouncementBadge();
		}
	}

	@Nullable
	@Override
	public String getPublicRoomId() {
		return liveFeed != null ? liveFeed.publicroom : "";
	}

	@Override
	protected void onSyncSkipped(MultiSyncData multi) {

	}

	/**
	 * Handles one multi-key sync batch. p_room, p_user, p_naming and p_setting are applied on the
	 * calling thread; p_layout and the data center's own keys go through ProomJobWorker, whose
	 * completion re-attaches or relayouts views and forwards changes to H5. Keys are matched
	 * against the feed's publicroom, except h5_wan, which is matched against roomId.
	 */
	@Override
	public void onSyncData(MultiSyncData multi) {
		super.onSyncData(multi);
		if (liveFeed == null) {
			return;
		}
		
		String proomId = liveFeed.publicroom;

		SyncValue pRoomSV = multi.get("p_room");
		if (pRoomSV != null && pRoomSV.matches(proomId)) {
			PRoomBean bean = pRoomSV.getBean(PRoomBean.class);

			// Only valid beans replace roomBean, and the audio profile reaches the link group only
			// when the bean's profile is valid. The name is saved for later lookup and the
			// background applied again.
			if (bean != null && bean.isValid()) {
				if (bean.isValidAudioProfile()) {
					linkGroup.setAudioProfile(bean.audio_profile, bean.audio_scenario);
				}
				roomBean = bean;
				if (null != taiView) {
					taiView.setRoomInfo(bean);
				}
				
				saveLastPartyRoomName(roomBean.prname);
				applyBackground(bean.background_video, bean.background);
			}
		}

		// The room's messages show once its data comes in.
		setMessageHidden(false);

		// With a value, the parsed users go to updateUsers(true, users); without one,
		// updateUsers(false, null) is called. Each non-null uid it returns is removed from the
		// link group and the small-gift queue.
		SyncValue pSV = multi.get("p_user");
		if (pSV != null && pSV.matches(proomId)) {
			ProomDataCenter dataCenter = layoutManager == null ? null : layoutManager.getDataCenter();
			
			if (dataCenter != null) {
				List<String> hungUpUsers = null;
				if (pSV.hasValue()) {
					ProomUsers users = pSV.getBean(ProomUsers.class);
					hungUpUsers = dataCenter.updateUsers(true, users);
				} else {
					hungUpUsers = dataCenter.updateUsers(false, null);
				}
				
				if (hungUpUsers.size() > 0) {
					for (String user : hungUpUsers) {
						if (user == null) {
							continue;
						}
						
						linkGroup.onUserRemoved(user);
						removeSmallGiftsOf(user);
					}
				}

				// Follow flags are fetched for the users in this sync value; a null bean sends no
				// request.
				final ProomUsers users = pSV.getBean(ProomUsers.class);
				if (users != null) {
					fetchUserStates(users.getUsers());
				}
				// An open gift panel receives the new seat list, and closes when no seats remain.
				if (giftView != null && giftView.isShown()) {
					List<ProomUser> users2 = dataCenter.getUsers();
					giftView.updateProomAuthors(null, new ProomGiftAuthorData(users2, true));
					if (users2.size() == 0) {
						giftView.close(false);
					}
				}
			}
		}

		// The worker returns null when nothing changed or the screen is gone, version 1 when a
		// root layout was rebuilt and version 2 when only data-center sync keys changed.
		ProomJobWorker.submit(new JobWorker.Task<SyncChangedData>() {
			@Override
			public SyncChangedData doInBackground() throws JSONException {
				if (liveFeed == null || getActivity2() == null || destroyed) {
					return null;
				}
				
				String publicRoom = liveFeed.publicroom;
				Map<String, SyncValue> preSyncMap = multi.getValues();
				SyncChangedData data = new SyncChangedData();

				if (layoutManager != null) {
					int re = 0;

					SyncValue layoutValue = multi.get("p_layout");
					if (layoutValue != null && layoutValue.matches(publicRoom) && layoutValue.hasValue()) {
						Activity activity = getActivity2();
						if (activity == null) {
							return data;
						}

						JSONObject layout = layoutValue.getJson();

						// p_layout is rebuilt as in onJsonMessage, except that notification waits
						// for the version choice below.
						if (isRootLayout(layout)) {
							applyLayoutWidth(layout);
							layoutManager.clearViews();
							try {
								ProomLayoutManager.Companion.buildRoot(activity, layout, layoutManager);
								layoutManager.resetDataCenter();
								layoutManager.getDataCenter().fetch();
								re = 1;
							} catch (Throwable e) {
								Log.e("proom-error", "parse-error", e);
							}
						}
					}

					ProomDataCenter dataCenter = layoutManager.getDataCenter();
					int changed = 0;
					// Each value whose key the data center tracks is recorded as changed with its
					// JSON, then stored if it has a value or removed if not. Example: key s1 with
					// a value is put, s1 without one is removed, and either way changed becomes 1.
					for (SyncValue sv : preSyncMap.values()) {
						if (dataCenter.isSyncKey(sv.getKey())) {
							String role = sv.getKey();

							data.addChangedKey(role);
							boolean isPreRoleValid = dataCenter.isSyncKey(role);
							if (isPreRoleValid) {
								data.putChangedData(role, sv.getJson());
							}

							if (sv.hasValue()) {
								dataCenter.putSyncData(role, sv.getJson(), false);
							} else {
								dataCenter.removeSyncData(role);
							}
							changed = 1;
						}
					}

					// A rebuilt layout notifies the whole data center once as version 1; otherwise
					// each changed key is notified on its own as version 2.
					if (changed != 0 || re != 0) {
						if (re != 0) {
							dataCenter.notifyDataChanged();
							data.setVersion(1);
							return data;
						} else {
							for (String role : data.getChangedKeys()) {
								dataCenter.notifyKeyChanged(role);
							}
							data.setVersion(2);
							return data;
						}
					}
				}

				return null;
			}

			@Override
			public void onComplete(SyncChangedData result) {
				if (result == null) {
					return;
				}
				int flag = result.getVersion();
				// Version 1 attaches the new root and background, relayouts, resets small gifts
				// and recomputes the gift panel cap. Version 2 only relayouts, and refreshes the
				// link layout when the result reports changed users.
				if (flag == 1) {
					if (layoutManager != null) {
						ProomRootView rootView = layoutManager.getRootView();
						playView.proomLayout.removeAllViews();
						playView.rightFrame.removeAllViews();
						playView.proomLayout.setVisibility(View.VISIBLE);
						playView.rightFrame.setVisibility(View.VISIBLE);

						if (rootView != null) {
							ProomBaseView bgView = rootView.getBgLayoutView();
							if (bgView != null) {
								playView.rightFrame.addView(bgView.getView());
							}
							playView.proomLayout.addView(rootView.getView());
						} else {
							LogManager.getInstance().info("proom-new", "onComplete rootView is null");
						}

						layoutManager.relayout();

						resetSmallGiftQueue();

						updateGiftPanelHeight();
					}
					refreshLinkLayout();
				} else if (flag == 2) {
					if (layoutManager != null) {
						layoutManager.relayout();
					}

					if (result.hasUserChanged()) {
						refreshLinkLayout();
					}
				}

				linkGroup.onLayoutUpdated();

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshSmallGifts();
					}

					private void refreshSmallGifts() {
						if (smallGiftManager != null) {
							smallGiftManager.refresh();
						}
					}
				});

				// H5 gets the h5_wan state and, only when the result is dirty, the changed sync
				// JSON.
				applyH5Wan(multi, result.isDirty() ? result.getChangedData() : null);
			}
		});

		// In non-party rooms the naming list is replaced from p_naming, left empty when the bean
		// is null, and pushed to the user list adapter along with the user list.
		SyncValue pNamingSV = multi.get("p_naming");
		if (pNamingSV != null && pNamingSV.matches(proomId)) {
			if (!liveStateBean.isPartyRoom()) {
				ProomNaming naming = pNamingSV.getBean(ProomNaming.class);

				if (this.liveStateBean != null) {
					liveStateBean.mNamingList.clear();
					if (naming != null) {
						liveStateBean.mNamingList = naming.getUsers();
					}
				}

				if (userListAdapter != null) {
					userListAdapter.setData(liveStateBean.mUserList, liveStateBean.mNamingList);
				}
			}
		}

		// Only a non-null dynamic background value updates the flag; otherwise the previous value
		// stays.
		SyncValue pSettingSV = multi.get("p_setting");
		if (pSettingSV != null && pSettingSV.matches(proomId)) {
			ProomSetting setting = pSettingSV.getBean(ProomSetting.class);
			if (setting != null && setting.getDynamicBackground() != null) {
				dynamicBackgroundUrl = setting.getDynamicBackground();
			}
		}
	}

	/**
	 * Passes h5_wan state for roomId to the H5 group, loading the group first. A default_url
	 * starting with http gets pVersion=1 and, when a feed exists, proomId appended; for proom p9
	 * both params pVersion=1 and proomId=p9 are added. defaultValue is sent only when sync is
	 * non-null.
	 */
	private void applyH5Wan(MultiSyncData sync, JSONObject defaultValue) {
		if (h5WatchGroup == null) {
			return;
		}
		
		if (sync != null) {
			SyncValue state = sync.get("h5_wan");

			if (state != null && state.matches(roomId)) {
				H5WanBean bean = state.getBean(H5WanBean.class);
				if (bean != null) {
					h5WatchGroup.ensureLoaded();

					String tmpUrl = bean.getDefault_url();
					if (tmpUrl != null && tmpUrl.startsWith("http")){
						Map<String,String> h5_params = new HashMap<>();
						h5_params.put("pVersion", "1");
						if(liveFeed != null){
							h5_params.put("proomId", liveFeed.publicroom);
						}
						tmpUrl = JumpUtils.H5Inner.appendParams(tmpUrl, h5_params);
						bean.setDefault_url(tmpUrl);
					}
					h5WatchGroup.setH5Wan(bean);
				}
			}

			if (defaultValue != null) {
				h5WatchGroup.sendData(defaultValue);
			}
		}
	}
	
	private void refreshLinkLayout() {
		linkGroup.refreshLayout();
	}

	/**
	 * 重新拉取用户状态数据
	 *
	 * @param users
	 */
	private void fetchUserStates(List<ProomUser> users) {
		// Requests follow flags for seat users. Uids are joined with a trailing comma, so users 11
		// and 22 send "11,22,"; when no entry has a user bean nothing is sent. The response's
		// users object maps uid to boolean, and a missing uid reads as false. Each seat is
		// updated, then the gift view gets the full flag map.
		if (users == null) {
			return;
		}
		ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
			@Override
			public void onResponse(BaseBean baseBean) {
				// Responses that arrive after playView is released are ignored, and failures are
				// dropped without effect.
				if (playView.isReleased()) {
					return;
				}
				JSONObject collection = null;
				try {
					collection = new JSONObject(baseBean.data);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (collection == null) {
					return;
				}

				JSONObject followStates = collection.optJSONObject("users");
				if (followStates == null) {
					return;
				}

				if (layoutManager == null) {
					return;
				}

				if (users.size() == 0) {
					return;
				}
				
				for (ProomUser user : users) {
					if (user == null || user.getUser() == null || TextUtils.isEmpty(user.getUser().getUid())) {
						continue;
					}

					String uid = user.getUser().getUid();
					boolean followed = followStates.optBoolean(uid);
					layoutManager.updateSeatForUid(uid, followed);
				}

				if (layoutManager != null && giftView != null) {
					giftView.updateFollowStates(layoutManager.getFlagMap());
				}
			}

			@Override
			public void onAsyncResponse(BaseBean baseBean) {

			}

			@Override
			public void onFailure(HttpError httpError, int errorNo, String message, BaseBean baseBean) {

			}
		};

		StringBuilder sb = new StringBuilder();
		for (ProomUser user : users) {
			if (user != null && user.getUser() != null) {
				sb.append(user.getUser().getUid()).append(",");
			}
		}
		
		if (TextUtils.isEmpty(sb)) {
			return;
		}

		UserNetHelper.checkIsFollowed(sb.toString(), listener);
	}
	
	/**
	 * Host rights from the fetched permission; false until the first response arrives.
	 */
	public boolean hasPermission() {
		if (permission == null) {
			return false;
		}
		
		return PRoomPermission.hasAsHost(permission);
	}

	public boolean hasBossClubMember() {
		if (bossClubManager == null) {
			return false;
		}
		return bossClubManager.isMember();
	}

	/**
	 * Opens the gift panel for the seat users, optionally preselecting uid's seat and a gift. An
	 * empty or "0" giftId means no particular gift: auto-select stays on and the method returns
	 * true right after the panel logic. A uid missing from the seats toasts and returns false;
	 * with no seats a toast explains why and no panel opens.
	 */
	public boolean fetchAnchorAndSendGift(String uid, String giftId, String giftName, int count) {
		if (giftView == null || layoutManager == null) {
			return false;
		}

		List<ProomUser> users = layoutManager.getDataCenter().getUsers();
		boolean all = TextUtils.isEmpty(giftId) || TextUtils.equals("0", giftId);
		if (!users.isEmpty()) {
			ProomUser speaker = null;
			if (!TextUtils.isEmpty(uid)) {
				// When several seats share uid, the last match is kept.
				for (ProomUser user : users) {
					if (user == null || user.getUser() == null) {
						continue;
					}
					if (TextUtils.equals(user.getUser().getUid(), uid)) {
						speaker = user;
					}
				}
				if (speaker == null) {
					ToastUtils.show(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.io));
					return false;
				}
			}

			if (!liveStateBean.isPRoom) {
				giftView.setAuthor(anchorBean);
			} else {
				giftView.setAuthor(anchorBean);
			}
			giftView.setPlatform(liveStateBean.getGiftPlatform());
			AuchorBean auchorBean = speaker == null ? null : speaker.getUser();
			giftView.setAutoSelect(all);
			giftView.showProomGiftPanel(auchorBean, new ProomGiftAuthorData(users, false), authorSelectListener, giftViewListener);

			EventAgentWrapper.onEvent(AppEnvLite.getContext(), Events.PROOM_GIFT_PANEL, "status", "on");
		} else {
			if (linkGroup != null && linkGroup.isLinking()) {
				ToastUtils.show(AppEnvLite.getContext(), "不可以给自己送礼物哦");
			} else {
				ToastUtils.show(AppEnvLite.getContext(), "主播正在来的路上，请稍后再送礼物");
			}

			EventAgentWrapper.onEvent(AppEnvLite.getContext(), Events.PROOM_GIFT_PANEL, "status", "off");
		}

		if (all) {
			return true;
		}

		// When the gift list loads, the pending gift is selected with its count (canSubmitWish
		// passes -1) and the callback removed; on failure or a repeat list the callback is removed
		// and auto-select restored without selecting anything.
		giftView.setGiftListCallback(new GiftManagerCache.GetGiftListBeanCallBack() {
			@Override
			public void onSuccess(GiftListBean giftListBean) {
				if (giftView == null) {
					return;
				}
				giftView.setAutoSelect(true);
				giftView.selectGift(giftId, giftName, count, -1);
				giftView.setGiftListCallback(null);
			}

			@Override
			public void onFailure() {
				if (giftView == null) {
					return;
				}
				giftView.setGiftListCallback(null);
				giftView.setAutoSelect(true);
			}

			@Override
			public void onRepeatList(List<GiftCustomRepeatBean> customRepeatBeans) {
				if (giftView == null) {
					return;
				}
				giftView.setGiftListCallback(null);
				giftView.setAutoSelect(true);
			}
		});

		return true;
	}
	
	/**
	 * Mirrors the gift panel's author checks onto the link group's seat selection, and clears the
	 * selection when the panel closes.
	 */
	private ProomAuthorSelectListener authorSelectListener = new ProomAuthorSelectListener() {
		@Override
		public void onDismiss() {
			if (linkGroup != null) {
				linkGroup.resetSelectedUser();
			}
		}
		
		@Override
		public void onProomAuthorChecked(AuchorBean author) {
			if (author == null || linkGroup == null) {
				return;
			}
			linkGroup.setUserSelected(author.uid, true);
		}
		
		@Override
		public void onProomAuthorUnchecked(AuchorBean author) {
			if (author == null || linkGroup == null) {
				return;
			}
			linkGroup.setUserSelected(author.uid, false);
		}
	};

	/**
	 * Touch handling follows boss club membership and dismissal follows isLightOn; both are false
	 * when there is no manager.
	 */
	private ProomGiftViewListener giftViewListener = new ProomGiftViewListener() {
		@Override
		public boolean canHandleTouch() {
			if (bossClubManager == null) {
				return false;
			}
			return bossClubManager.isMember();
		}

		@Override
		public boolean canDismiss() {
			if (bossClubManager == null) {
				return false;
			}
			return bossClubManager.isLightOn();
		}
	};

	/**
	 * Any room data change fetches permission again for the current state bean.
	 */
	private LiveStateBean.OnPRoomDataChangeListener roomDataListener = new LivePRoomDataChangeListener(this) {
		public void onPRoomDataChanged() {
			if (liveStateBean != null) {
				fetchMyPermission(liveStateBean);
			}
		}
	};

	/**
	 * 拉取用户权限
	 *
	 * @param liveStateBean
	 */
	private void fetchMyPermission(LiveStateBean liveStateBean) {
		// Requests this user's permission for the state's proom id. The listener keeps the id it
		// was created for and applies a response only if it still equals the current state's proom
		// id, so a request for room A answered after switching to room B is dropped. Failures are
		// logged and keep the previous permission.
		String proomId = liveStateBean.getProomId();
		ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
			private String pendingProomId;
			@Override
			public void onResponse(BaseBean baseBean) {
				LivingLog.debug("PROOM6", String.format("getMyPermission data:%s", baseBean.data));
				if (!TextUtils.equals(pendingProomId, LivePRoomNew.this.liveStateBean.getProomId())) {
					return;
				}
				// Each response for the current room replaces the permission object and pushes it
				// to every consumer that is present.
				permission = new PRoomPermission();
				permission.parseData(baseBean);

				if (linkGroup != null) {
					linkGroup.setPermission(permission);
				}

				if (layoutManager != null) {
					layoutManager.setPermission(permission);
				}

				if (playBottomActionManager != null) {
					playBottomActionManager.setAdmin(PRoomPermission.hasAdminPermission(permission));
				}
				
				if (playView != null && playView.profileGroup != null) {
					playView.profileGroup.setProomPermission(permission, LivePRoomNew.this.liveStateBean);
				}
				
			}
			
			public ModelRequestListener<BaseBean> setPendingId(String proomId) {
				pendingProomId = proomId;
				return this;
			}
			
			@Override
			public void onFailure(HttpError httpError, int errorNo, String message, BaseBean baseBean) {
				LivingLog.error("PROOM6", "getMyPermission failed errno:%d,msg:%s", errorNo, message);
			}
			
			@Override
			public void onAsyncResponse(BaseBean baseBean) {
				
			}
		}.setPendingId(liveStateBean.getProomId());
		ProomNetUtils.getMyPermission(proomId, listener);
	}

	/**
	 * Every profile card goes through showPRoomProfile with the current permission, source
	 * public_room, the proom id ("" without a state bean) and roomId.
	 */
	@Override
	public void showProfileCard(String uid, String oid, String user, String relateId, AuchorBean hostAuthor, boolean needGiftReport){
		super.showPRoomProfile(uid, oid, user, relateId, hostAuthor, permission, "public_room", liveStateBean != null ? liveStateBean.getProomId() : "", roomId, needGiftReport);
	}

	/**
	 * The user argument is passed on as the relateId of the card.
	 */
	@Override
	protected void showUserCard(AuchorBean hostAuthor, boolean needGiftReport, String user) {
		showProfileCard(hostAuthor.getUid(), hostAuthor.getDisplayUid(), hostAuthor.getVerifiedName(), user, hostAuthor, needGiftReport);
	}
	
	@Override
	protected void onWorldRedPacket(WorldRedPacketItemBean bean) {

	}

	@Override
	protected void onPlayError() {
		if (linkGroup != null) {
			linkGroup.resetSelectedUser();
		}
	}

	@Override
	public void onViewTapped(View v) {

	}
	
	/**
	 * 进入主播列表
	 */
	@Override
	public void showGiftPanel() {
		// Lists all seat users with none preselected; an empty seat list shows one of two toasts,
		// depending on whether this user is linking, and logs status off.
		if (layoutManager == null) {
			return;
		}

		List<ProomUser> users = layoutManager.getDataCenter().getUsers();
		if (!users.isEmpty()) {
			if (!liveStateBean.isPRoom) {
				giftView.setAuthor(anchorBean);
			} else {
				giftView.setAuthor(anchorBean);
			}
			giftView.setPlatform(liveStateBean.getGiftPlatform());
			giftView.showProomGiftPanel(null, new ProomGiftAuthorData(users, false), authorSelectListener, giftViewListener);
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), Events.PROOM_GIFT_PANEL, "status", "on");
		} else {
			if (linkGroup != null && linkGroup.isLinking()) {
				ToastUtils.show(AppEnvLite.getContext(), "不可以给自己送礼物哦");
			} else {
				ToastUtils.show(AppEnvLite.getContext(), "主播正在来的路上，请稍后再送礼物");
			}

			EventAgentWrapper.onEvent(AppEnvLite.getContext(), Events.PROOM_GIFT_PANEL, "status", "off");
		}
	}
	
	@Override
	public IProomSmallGiftContainer getSmallGiftContainer() {
		return smallGiftContainer;
	}

	/**
	 * Builds a new list on each call from the link group's users, skipping null entries; returns
	 * an empty list, not null, when there is no link group or user list.
	 */
	@Override
	@Nullable
	public List<BossClubProomUser> getProomUsers() {
		List<BossClubProomUser> list = new ArrayList<>();
		if (linkGroup == null) {
			return list;
		}
		List<ProomUser> users = linkGroup.getProomUsers();
		if (users == null) {
			return list;
		}
		for (ProomUser user : users) {
			if (user == null) {
				continue;
			}
			list.add(BossClubProomUser.newInstance(user.getUser(), user.getSeat(), user.getRole()));
		}
		return list;
	}

	/**
	 * A follow result with non-zero errno shows the server message, or a default string when it is
	 * empty, and changes nothing else. Success marks the seat followed and refreshes red packets;
	 * unfollow clears the seat flag. Both paths then push the flag map to the gift view.
	 */
	@Override
	protected void onFollowChanged(boolean follow, UserBean user) {
		if (follow) {
			if (user.errno != 0) {
				if (TextUtils.isEmpty(user.errmsg)) {
					ToastUtils.showRes(BaseApplication.getContext(), com.ixvavan.kuaiya.R.string.che);
				} else {
					ToastUtils.show(BaseApplication.getContext(), user.errmsg);
				}
				return;
			}
			
			ToastUtils.showRes(playView.getWatchActivity(), com.ixvavan.kuaiya.R.string.ch_);
			
			if (layoutManager != null) {
				layoutManager.updateSeatForUid(user.mUserId, true);
			}

			if (redPacketGroup != null) {
				redPacketGroup.refreshRedPacket();
			}
		} else {
			if (layoutManager != null) {
				layoutManager.updateSeatForUid(user.mUserId, false);
			}
		}

		if (layoutManager != null && giftView != null) {
			giftView.updateFollowStates(layoutManager.getFlagMap());
		}
	}
	
	/**
	 * Red packets are enabled exactly when isActive reports the current user as boss club author.
	 */
	@Override
	protected boolean isRedPacketEnabled() {
		return isActive();
	}

	@Override
	protected void onBossClubClicked() {
		super.onBossClubClicked();
		openBossClubDialog();
	}

	@Override
	protected void onGiftEntryClicked() {
		super.onGiftEntryClicked();
		showGiftPanel();
	}

	@Override
	public void onCollectStateChanged(boolean collected) {
		if (liveStateBean != null && liveStateBean.mLiveFeed != null) {
			liveStateBean.mLiveFeed.collected = collected;
		}
		updateCollectState(collected);
	}

	/**
	 * Configures the gift view with live type 226, the proom and relate ids, the gift platform and
	 * the feed's 3D and virtual gift support.
	 */
	@Override
	protected void setupGiftView(LiveFeed feed, AuchorBean bean) {
		if (giftView != null) {
			giftView.setLiveType(226);
			giftView.setProomInfo(liveStateBean.getProomId(), feed.relateid);
			giftView.init(liveStateBean.getGiftPlatform(), "live", feed.relateid, 0);
			if (!liveStateBean.isPRoom) {
				giftView.setAuthor(bean);
			} else {
				giftView.setAuthor(bean);
			}
			giftView.setSupport3DGift(feed.isSupport3DGift());
			giftView.setSupportVirtualGift(feed.isSupportVirtualGift());
		}
	}
	
	@Override
	protected void onGiftMessage(ChatGift giftBean) {

	}

	/**
	 * GiftGroup passes small gifts here; they are queued with playView's context, and dropped when
	 * there is no manager or view.
	 */
	@Override
	public void onSmallGift(ChatGift giftBean) {
		if (smallGiftManager == null) {
			return;
		}
		
		RelativeLayout activity = playView;
		if (activity == null) {
			return;
		}
		
		smallGiftManager.addGift(activity.getContext(), giftBean);
	}

	@Override
	public void onRoomIdle() {
		
	}

	/**
	 * Join/quit types 10 and 16 carry the link member count. Above 40 that count is shown; at 40
	 * or below the last count stored by updateMemberCount is used instead. Example: 55 shows 55,
	 * while 30 shows the user list's count.
	 */
	@Override
	public void onJoinQuit(IJoinQuit quit) {
		super.onJoinQuit(quit);
		if (!isProomActive()) {
			return;
		}
		int type = quit.getType();
		int memberCount = quit.getMemberCount();
		if (type == 10 || type == 16) {
			linkMemberCount = memberCount;
			if (memberCount > 40) {
				onMemberCountUpdated(memberCount);
			} else {
				onMemberCountUpdated(lastMemberCount);
			}
		}
	}

	@Override
	protected void onWatchChat(BaseChat chat) {
		if (h5WatchGroup != null) {
			String proomId = liveFeed == null ? "" : liveFeed.publicroom;
			h5WatchGroup.ensureLoaded();
			h5WatchGroup.onChatWebAppChange(chat, proomId);
		}
	}
	
	/**
	 * Once the player exists, the link group runs its avatar frame action; without a state bean
	 * this is logged and skipped.
	 */
	@Override
	protected void onPlayerCreated() {
		if (liveStateBean == null) {
			LivingLog.warn("PROOM6", String.format("clickAvatorFrame mStateBean == null"));
			return;
		}
		if (linkGroup != null) {
			linkGroup.onAvatarFrameClicked();
		}
	}
	
	@Override
	public void onPlayStarted() {
		super.onPlayStarted();
		if (linkGroup != null) {
			linkGroup.onPlayStarted();
		}
	}
	
	@Override
	public void onPlayPaused() {
		super.onPlayPaused();
	}
	
	/**
	 * Final teardown: destroyed makes pending worker tasks return null, and the H5 callback, proom
	 * mode and greet listener are cleared. permission is dropped so later checks report no rights.
	 */
	@Override
	public void release() {
		super.release();
		destroyed = true;
		if (null != taiView) {
			taiView.release();
			taiView.removeCallbacks(tipRunnable);
			taiView.setTag("");
		}

		permission = null;

		if (playView != null && playView.h5Group != null) {
			playView.h5Group.setProomActionCallback(null);
		}

		if (playView != null) {
			playView.setProomMode(false);
		}
		ProomStateGetter.getInstance().setProomMode(false);

		MemberJoinGreetResInterface instance = MemberJoinGreetResHelper.resInterface;
		if (instance != null) {
			instance.setGreetListener(null);
		}
	}

	/**
	 * Set in release and cleared in onStateLoaded; the worker tasks read it before touching layout
	 * state.
	 */
	private boolean destroyed;

	@Override
	protected JSONObject handlePkH5Sync(JSONObject sync) throws JSONException {
		if (layoutManager == null) {
			return null;
		}
		Activity activity = getActivity2();
		if (activity == null) {
			return null;
		}
		JSONObject outVal = null;
		outVal = layoutManager.invokeMethod(activity, sync);
		return outVal;
	}

	/**
	 * H5 commands are filtered through the data center; null while no layout manager exists.
	 */
	@Override
	protected JSONObject dispatchH5Command(JSONObject command) throws JSONException {
		if (layoutManager == null) {
			return null;
		}
		return layoutManager.getDataCenter().filterSyncData(command);
	}

	/**
	 * While the proom is active, the balance goes to the gift view and onBalanceUpdated instead of
	 * the base handling.
	 */
	@Override
	protected void updateGiftBalance(final long balance) {
		if (isProomActive()) {
			if (giftView != null) {
				giftView.updateBalance(balance);
			}
			onBalanceUpdated(balance);
		} else {
			super.updateGiftBalance(balance);
		}
	}

	@Nullable
	@Override
	public List<AuchorBean> getAnchors() {
		if (linkGroup == null) {
			return null;
		}
		
		return linkGroup.getLinkAuthors();
	}

	/**
	 * Reloads boss club state for the feed's relateid and proom id; refresh() calls this.
	 */
	@Override
	public void onLiveInfoReady() {
		super.onLiveInfoReady();
		if (bossClubManager != null) {
			if (liveFeed != null) {
				bossClubManager.refresh(liveFeed.relateid, getPublicRoomId());
			}
		}
	}

	/**
	 * Opens the message popup for logged-in users and sends others to login. A showing popup is
	 * dismissed; otherwise any old manager is released and a new one built with orientation, seat
	 * selection and audio listeners. The default recipient is the first link author, or the
	 * current user when there is none or no link group; a mentionUid among the link authors takes
	 * precedence and becomes the selected seat.
	 */
	@Override
	public void initLayout(){
		if (UserUtilsLite.isLogin()){
			if (playView.messagePopupManager != null && playView.messagePopupManager.isShowing()){
				playView.messagePopupManager.dismiss();
			}else{
				if (playView.messagePopupManager != null){
					playView.messagePopupManager.release();
				}
				playView.messagePopupManager = new MessagePopupManager(playView.getWatchActivity(), 1, liveStateBean.videoLand, liveStateBean.watchLand);
				playView.messagePopupManager.setOnShowListener(new MessagePopupManager.OnShowListener(){

					@Override
					public void onShow(boolean from) {
						// A true flag locks orientation while the popup shows; closing restores it
						// and clears the seat selection.
						if (from){
							playView.lockOrientation(liveStateBean.videoLand);
						}else{
							playView.restoreOrientation(liveStateBean.videoLand);
							if (linkGroup != null){

								linkGroup.setUserSelected(linkGroup.getSelectedUid(), false);
							}
						}
					}
				});
				// Picking a user in the popup moves the seat selection to them and remembers them
				// in mentionUid.
				playView.messagePopupManager.setProomSelectUserListener(new MessagePopupManager.ProomSelectUserListener() {
					@Override
					public void onSelect(AuchorBean author) {
						if (linkGroup != null){

							linkGroup.setUserSelected(linkGroup.getSelectedUid(), false);
							linkGroup.setUserSelected(author.uid, true);
							mentionUid = author.uid;
						}
					}
				});
				playView.messagePopupManager.setLivingRoomListener(new LivingRoomListener() {
					@Override
					public boolean canPlayAudio() {
						// Audio may not play while this user is linking; a toast explains and
						// false is returned.
						if (linkGroup != null && linkGroup.isLinking()){
							LivingLog.warn("canPlayAudio", "livePRoomNew----canPlayAudio===false");
							ToastUtils.showRes(AppEnvLite.getContext(), com.ixvavan.kuaiya.R.string.aku);
							return false;
						}
						return true;
					}
				});

			}
			boolean needDefaultLink = false;
			List<AuchorBean> linkUserList = new ArrayList<>();
			AuchorBean defaultAnchor = null;

			if (linkGroup == null) {
				defaultAnchor = UserUtils.getCurrentUser();
			} else {
				List<AuchorBean> list = linkGroup.getLinkAuthors();
				if (list != null && list.size() > 0) {
					linkUserList.addAll(list);
					defaultAnchor = list.get(0);
				} else {
					defaultAnchor = UserUtils.getCurrentUser();
				}
				needDefaultLink = true;
			}
			if (linkUserList.size()>0&&!TextUtils.isEmpty(mentionUid)) {
				for (AuchorBean user : linkUserList) {
					if (TextUtils.equals(mentionUid, user.getUid())) {
						defaultAnchor = user;
						break;
					}
				}
			}

			if (defaultAnchor != null) {
				playView.messagePopupManager.setAnchor(defaultAnchor);
			} 

			playView.messagePopupManager.show(liveStateBean.watchLand, null);

			playView.messagePopupManager.setShowFollow(needDefaultLink);
			playView.messagePopupManager.setProomMode(true);

			if (linkUserList.size()>0) {
				playView.messagePopupManager.setProomUsers(linkUserList, defaultAnchor);
				if(defaultAnchor!=null){
					if(linkGroup!=null) {
						linkGroup.setUserSelected(defaultAnchor.uid, true);
						mentionUid = defaultAnchor.uid;
					}
				}
			}

			if (playView.tipsTask != null) {
				playView.tipsTask.dismiss();
			}


		} else {
			playView.jumpLogin();
		}
		if (liveStateBean.watchLand){
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_message");
		}
	}

	/**
	 * Seat user last chosen as message recipient; dispatchOther clears it when an end message for
	 * that uid arrives.
	 */
	private String mentionUid;

	@Override
	public void applyBackgroundBean(@NotNull PRoomBackgroundBean data) {
		if (ProomUtils.isDefaultBackground(data)) {
			if (linkGroup != null) {
				linkGroup.clearBackground(getRenderSurfaces(), false);
			}
			return;
		}
		//动态背景
		if (TextUtils.isEmpty(data.getDynamic_background())) {
			String url;
			if (TextUtils.isEmpty(data.getFileName())) {
				url = data.getImage();
			} else {
				url = "file://"
						+ DownloadBackgroundTask.Companion.getFilePath(data.getFileName());
			}
			if (linkGroup != null) {
				if (url != null) {
					linkGroup.setImageBackground(getRenderSurfaces(), playView.screenSurface, url, true);
				}
			}
		} else {
			String dynamicUrl = data.getDynamic_background();

			if (linkGroup != null) {
				if (dynamicUrl != null) {
					linkGroup.setVideoBackground(getRenderSurfaces(), playView.screenSurface, dynamicUrl, true);
				}
			}
		}
	}

	/**
	 * 60,000 ms delay before tipRunnable shows the tip toast for an uncollected room.
	 */
	private static final long AUTO_HIDE_DELAYED_TIME = 60 * 1000;

	private Runnable tipRunnable = () -> showTipToast();

	/**
	 * 收藏房间
	 *
	 * @param proomId
	 */
	private void collectRoom(final String proomId) {
		// Collecting needs login. On errno 0, or a failure with errno 1099, the pending tip is
		// canceled, taiView's tag set to roomId and a RecommendUser with collect=true posted on
		// the event bus; 1099 also hides the collect button. Other failures do nothing.
		if (!UserUtilsLite.isLogin()) {
			playView.jumpLogin();
			return;
		}

		ProomCollectRequest.collect(proomId, new ModelRequestListener<BaseBean>() {
			@Override
			public void onResponse(BaseBean baseBean) {
				if (baseBean != null && baseBean.errno == 0) {
					ToastUtils.showRes(BaseApplication.getContext(), com.ixvavan.kuaiya.R.string.pe);
					if (null != taiView) {
						taiView.onCollected();
						taiView.removeCallbacks(tipRunnable);
						taiView.setTag(roomId);
					}
					RecommendUser user =  new RecommendUser();
					user.setPrid(proomId);
					user.setCollect(true);
					EventBusManager.getInstance().getBus().post(user);
				}
			}

			@Override
			public void onAsyncResponse(BaseBean baseBean) {

			}

			@Override
			public void onFailure(HttpError httpError, int errorNo, String message, BaseBean rsp) {

				if (errorNo == 1099) {
					ToastUtils.showRes(BaseApplication.getContext(), com.ixvavan.kuaiya.R.string.pd);
					if (null != taiView) {
						taiView.removeCallbacks(tipRunnable);
						taiView.setTag(roomId);
						taiView.setCollectVisible(false);
					}
					RecommendUser user =  new RecommendUser();
					user.setPrid(proomId);
					user.setCollect(true);
					EventBusManager.getInstance().getBus().post(user);
				}
			}

		});
	}

	/**
	 * Restores the room widgets whatever cleared holds: most become visible, subscripts only
	 * outside PK, red packets follow buffEnabled, buff gifts stay hidden and messages are shown
	 * again.
	 */
	@Override
	public void setScreenCleared(boolean cleared) {
		if (userListView != null) {
			userListView.setVisibility(View.VISIBLE);
		}

		if (gradualLayout != null) {
			gradualLayout.setVisibility(View.VISIBLE);
		}

		if (hotWordView != null) {
			hotWordView.showView();
		}

		if (popularityAnimView != null) {
			popularityAnimView.setVisibility(View.VISIBLE);
		}

		if (subscriptViewGroup != null) {
			if (liveStateBean == null || !liveStateBean.isPK()) {
				subscriptViewGroup.setVisible(true);
			}
		}

		if (tuhaoEnterView != null) {
			tuhaoEnterView.setEnterVisible(true);
		}

		if (voteSurface != null) {
			voteSurface.setVisibility(View.VISIBLE);
		}

		if (giftGroup != null) {
			giftGroup.setGiftVisible(true);
		}

		if (watchSnaper != null) {
			watchSnaper.setHidden(false);
		}

		if (redPacketGroup != null) {
			redPacketGroup.setVisible(buffEnabled);
		}

		if (flyManager != null) {
			flyManager.setVisible(true);
		}

		if (recorderGroup != null) {
			recorderGroup.setHidden(false);
		}

		setNoticeEnabled(true);

		if (playView != null) {
			playView.showControls(true);
		}

		if (battleReportBoardManager != null) {
			battleReportBoardManager.showView();
		}

		if (null != buffGiftManager) {
			buffGiftManager.setHidden(true);
		}
		setMessageHidden(false);

		if (h5WatchGroup != null) {
			h5WatchGroup.setPluginVisible(true);
		}

	}

	/**
	 * A uid is on link when the data center maps it to a seat role and the layout has a view for
	 * that role; an empty uid or no layout gives false.
	 */
	@Override
	public boolean isUserOnLink(String uid) {
		if (!TextUtils.isEmpty(uid) && layoutManager != null) {
			ProomDataCenter dataCenter = layoutManager.getDataCenter();
			String role = dataCenter.getSeatOf(uid);
			if (TextUtils.isEmpty(role)) {
				return false;
			}
			return layoutManager.getSeatView(role) != null;
		}
		
		return false;
	}

	/**
	 * Same seat lookup as isUserOnLink, returning the seat view itself as the video cover, or null
	 * at any failed step.
	 */
	@Override
	public IProomVideoCover getVideoCover(String uid) {
		if (!TextUtils.isEmpty(uid) && layoutManager != null) {
			ProomDataCenter dataCenter = layoutManager.getDataCenter();
			String role = dataCenter.getSeatOf(uid);
			if (TextUtils.isEmpty(role)) {
				return null;
			}
			if (layoutManager.getSeatView(role) == null) {
				return null;
			}

			return layoutManager.getSeatView(role);
		}
		
		return null;
	}

	/**
	 * Moves the listeners to the new state bean and syncs the collect button with the feed's
	 * collected flag; with no feed the tip is canceled and the user list anchored to cww.
	 */
	@Override
	public void updateLiveData(LiveStateBean newLiveState) {
		super.updateLiveData(newLiveState);
		if(this.liveStateBean!=null){
			this.liveStateBean.setOnProomLinkDataListener(linkDataListener);
			this.liveStateBean.setOnPRoomDataChangeListener(roomDataListener);

			if (this.liveStateBean != null &&
					this.liveStateBean.mLiveFeed != null) {
				updateCollectState(this.liveStateBean.mLiveFeed.collected);
			} else {
				if (null != userListView) {
					taiView.removeCallbacks(tipRunnable);
					taiView.setTag("");
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userListView.getLayoutParams();
					lp.addRule(RelativeLayout.RIGHT_OF, com.ixvavan.kuaiya.R.id.cww);
					userListView.setLayoutParams(lp);
				}
			}
		}
	}

	/**
	 * Uncollected: any pending tip is canceled and the tag reset, the collect button shown, then
	 * the tip posted 60 s later with the tag set to roomId. Collected: the tip is canceled, the
	 * tag cleared and the button hidden. Both anchor the user list to cww, and nothing changes
	 * without userListView.
	 */
	private void updateCollectState(boolean isCollected) {
		if (!isCollected) {
			if (null != userListView) {
				taiView.removeCallbacks(tipRunnable);
				taiView.setCollectVisible(true);
				taiView.setTag("");
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userListView.getLayoutParams();
				lp.addRule(RelativeLayout.RIGHT_OF, com.ixvavan.kuaiya.R.id.cww);
				userListView.setLayoutParams(lp);
				String clickTag = (String) taiView.getTag();
				if (TextUtils.isEmpty(clickTag)||!roomId.equals(clickTag)){
					taiView.setTag(roomId);
					taiView.postDelayed(tipRunnable, AUTO_HIDE_DELAYED_TIME);
				}
			}
		} else {
			if (null != userListView) {
				taiView.removeCallbacks(tipRunnable);
				taiView.setTag("");
				taiView.setCollectVisible(false);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userListView.getLayoutParams();
				lp.addRule(RelativeLayout.RIGHT_OF, com.ixvavan.kuaiya.R.id.cww);
				userListView.setLayoutParams(lp);
			}
		}
	}

	/**
	 * A greeting sends the current preset hot word to the author through the input view; without a
	 * hot word a toast shows instead.
	 */
	@Override
	public void onGreet(AuchorBean author) {
		if(author==null){
			return;
		}

		String hotWord=null;
		if (hotWordManager != null) {
			hotWord = hotWordManager.getHotWord();
		}

		if(TextUtils.isEmpty(hotWord)){

			ToastUtils.show(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.bn5));
			return;
		}

		if (editInputView != null) {
			editInputView.sendHotWord(author, hotWord);
		}
	}

	@Override
	public void onHotWordsUpdated(List<Hotword> cache) {
		if (hotWordView != null) {
			hotWordView.setHotWords(cache);
		}

		if (editInputView != null) {
			editInputView.setHotWords(cache);
		}
	}

	public void onBossClubOpenRequest() {
		openBossClubDialog();
	}

	public boolean isBossClubAdmin() {
		if (bossClubManager == null) {
			return false;
		}
		return bossClubManager.isLightOn();
	}

	@Override
	public boolean isActive() {
		if (bossClubManager == null) {
			return false;
		}
		return bossClubManager.isAuthor();
	}

	@Override
	public String getRoomId() {
		return roomId;
	}

	@Override
	public void refresh() {
		onLiveInfoReady();
	}

	@Override
	public void attachView(@Nullable View view) {
	}

	@Override
	public void detachView() {
	}

	/**
	 * -1 until a room bean arrives, otherwise its boss_club_group_id.
	 */
	@Override
	public long getOwnerId() {
		if (roomBean == null) {
			return -1L;
		}
		return roomBean.boss_club_group_id;
	}

	/**
	 * Anchor uid when present, else the logged-in user's id, else "0".
	 */
	private String getTargetUid(){
		if (anchorBean!=null&&!TextUtils.isEmpty(anchorBean.getUid())){
			return anchorBean.getUid();
		}
		if(UserUtilsLite.isLogin()){
			return UserUtilsLite.getUserId();
		}
		return "0";
	}

	@Override
	protected void onNetworkRecovered() {
		super.onNetworkRecovered();
		if (hotWordManager != null) {
			hotWordManager.reload(getActivity2());
		}
	}

	/**
	 * A new two-element array on each call: playView's screen surface, then the render engine's
	 * main surface; playView must be set.
	 */
	@NotNull
	private TargetBaseSurface[] getRenderSurfaces() {
		return new TargetBaseSurface[]{
				playView.screenSurface,
				VideoRenderEngine.INSTANCE.getMainSurface()
		};
	}

	/**
	 * H5's onRouteProom calls this; it runs the link group's avatar frame action.
	 */
	@Override
	protected void setupViews() {
		if (linkGroup != null) {
			linkGroup.onAvatarFrameClicked();
		}
	}

	/**
	 * Switches the shared play view into proom mode: sets the proom layout type, hides
	 * ordinary-live widgets, moves the host focus view 40 dp down in proom style and keeps taiView
	 * invisible in party rooms. It also clears permission and the H5 callback until onStateLoaded
	 * and fetchMyPermission set them again.
	 */
	@Override
	public void bindListeners() {
		super.bindListeners();

		playView.setProomMode(true);
		ProomStateGetter.getInstance().setProomMode(true);
		playView.getLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.PORTAL_PROOM_MODE);

		if (imageView != null) {
			imageView.setVisibility(View.GONE);
		}
		if (h5WatchGroup != null) {
			h5WatchGroup.setVisible(false, false);
		}
		if (chipGiftAnimationContainer != null) {
			chipGiftAnimationContainer.clear();
		}
		if (giftGroup != null) {
			giftGroup.setLandMode(false);
			giftGroup.updateLayout(false, false, false, false);
		}
		if (watchNoticeGroup != null) {
			watchNoticeGroup.setNoticesVisible(false);
		}
		if (liveSimuView != null) {
			liveSimuView.hide(true);
		}
		if (recorderGroup != null) {
			recorderGroup.setRecordVisible(false, false);
		}
		if (voteSurface != null) {
			voteSurface.setVisibility(View.GONE);
		}
		playView.setLinkButtonsVisible(false, false);
		if (giftView != null) {
			giftView.setLiveType(226);
		}

		if (watchSnaper != null) {
			watchSnaper.setSnapVisible(false, false);
		}

		if (profileGroup != null) {
			profileGroup.setProfileEnabled(false);
		}
		if (hostFocusView != null) {
			android.view.ViewGroup.MarginLayoutParams layoutParams = (android.view.ViewGroup.MarginLayoutParams) hostFocusView.getLayoutParams();
			layoutParams.setMargins(DisplayUtils.dip2px(0), DisplayUtils.dip2px(40f), 0, 0);
			hostFocusView.setLayoutParams(layoutParams);
			hostFocusView.setProomStyle(true);
			hostFocusView.setVisibility(View.INVISIBLE);

		}
		if (null != taiView) {
			if (null != liveFeed && liveFeed.isPartyRoom()) {
				taiView.setVisibility(View.INVISIBLE);
				taiView.setPartyMode(true);
			} else {
				taiView.setPartyMode(false);
				taiView.setVisibility(View.VISIBLE);
				taiView.setCollectVisible(false);
				taiView.removeCallbacks(tipRunnable);
				taiView.setTag("");
			}
		}
		if (userListView != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) userListView.getLayoutParams();
			lp.addRule(RelativeLayout.RIGHT_OF, com.ixvavan.kuaiya.R.id.cww);
			userListView.setLayoutParams(lp);
		}

		if (null != playBottomActionManager) {
			playBottomActionManager.setPkMode(false);
			// Shows the seat bar; updateSeatState also hides messages until the room's sync data
			// arrives.
			updateSeatState(false, buffEnabled);
			playBottomActionManager.setProomAction(this);
		}
		statusText.setText("更多房间");
		statusText.setVisibility(View.VISIBLE);

		if (this.battleReportBoardManager != null) {
			this.battleReportBoardManager.setData(null);
			this.battleReportBoardManager.hide();
		}
		if (null != buffGiftManager) {
			buffGiftManager.setHidden(true);
		}

		if (tuhaoEnterView != null) {
			tuhaoEnterView.clear();
		}

		this.fansGroupTaskIndicator.setData(null);
		this.fansGroupTaskIndicator.hide();

		if (playView != null && playView.h5Group != null) {
			playView.h5Group.setProomActionCallback(null);
		}
		permission = null;

		if (gradualLayout != null) {
			gradualLayout.reset();
		}

		// Surfaces are added only when the link group has none, so binding again does not add them
		// twice.
		if (linkGroup != null && playView != null && !linkGroup.hasSurfaces()) {
			linkGroup.addSurfaces(getRenderSurfaces());
		}

		if (proomQuanMaiGiftShowManager != null){
			proomQuanMaiGiftShowManager.start();
		}

		if (editInputView != null){
			editInputView.setProomMode(true);
		}
	}

	/**
	 * @param isPk 是否是PK
	 * @param isFollow 是否关注
	 */
	private void updateSeatState(boolean isPk, boolean isFollow){
		// Shows either the PK or the normal seat bar with the given flag, then hides the message
		// area.
		if(isPk){
			playBottomActionManager.showPkSeat(isFollow, true);
		}else{
			playBottomActionManager.showSeat(isFollow, true);
		}
		setMessageHidden(true);
	}

	/**
	 * Takes the link group, announcement view, taiView and the boss club and hot word managers
	 * from playView and registers this class as their callback. bindListeners runs last, so every
	 * field it touches is already set.
	 */
	@Override
	public void onViewCreated(View view){
		super.onViewCreated(view);
		linkGroup = this.playView.proomLinkGroup;
		announceView = this.playView.announceView;
		taiView = this.playView.proomTaiView;

		bossClubManager = this.playView.bossClubManager;

		if (bossClubManager != null) {
			bossClubManager.setCallback(this);
		}

		hotWordManager = this.playView.presetsManager;
		if (hotWordManager != null) {
			hotWordManager.setCallback(this);
		}

		MemberJoinGreetResInterface greetInterface = MemberJoinGreetResHelper.resInterface;
		if (greetInterface != null) {
			greetInterface.setGreetListener(this);
		}
		if (hotWordView != null) {
			hotWordView.setProomCallback(this);
		}

		if (this.playView.gradualLayout != null) {
			tipView = this.playView.gradualLayout.tipView;
			tipView.setOnClickListener(this);
		}

		// The video gift view is taken from the inflated layout, and its listener drives
		// videoGiftPlaying.
		videoGiftView = (VideoGiftPlayView) view.findViewById(com.ixvavan.kuaiya.R.id.bqp);
		videoGiftView.setStateListener(videoGiftListener);

		ProomSmallGiftContainerView containerView = (ProomSmallGiftContainerView) view.findViewById(com.ixvavan.kuaiya.R.id.cwu);
		smallGiftContainer = containerView;
		// The small-gift container takes its margins from window insets; requestApplyInsets starts
		// the first pass.
		ViewCompat.setOnApplyWindowInsetsListener(containerView, new MarginWindowInsets());
		ViewCompat.requestApplyInsets(containerView);

		if (userListAdapter != null) {
			userListAdapter.setShowCallback(i -> updateMemberCount(i));
		}

		if (this.playView != null && this.playView.profileGroup != null){
			this.playView.profileGroup.setProomProfileListener(this);
		}

		bindListeners();
	}

	/**
	 * The user list adapter calls this; the count is stored and shown unless the link member count
	 * is above 40. Example: link count 12 and list count 30 show 30, while link count 55 shows 55.
	 */
	private void updateMemberCount(int count) {
		if (!isProomActive()) {
			return;
		}
		lastMemberCount = count;
		if (linkMemberCount <= 40) {
			onMemberCountUpdated(count);
		} else {
			onMemberCountUpdated(linkMemberCount);
		}
	}

	private void onMemberCountUpdated(int users) {

	}

	private int linkMemberCount = 0;

	private int lastMemberCount = 0;

	/**
	 * True from a video gift's first frame until it completes or fails.
	 */
	private boolean videoGiftPlaying = false;

	private VideoGiftPlayView.IVideoGiftStateListener videoGiftListener =new VideoGiftPlayView.IVideoGiftStateListener() {
		@Override
		public void onStart(String url) {

		}

		@Override
		public void onError() {
			videoGiftPlaying = false;
		}

		@Override
		public void onComplete() {
			videoGiftPlaying = false;
		}

		@Override
		public void onFirstFrame() {
			videoGiftPlaying = true;
		}
	};

	/**
	 * Requests that arrive while a video gift is playing are dropped, not queued.
	 */
	@Override
	public void playVideoGift(String url, int x, int y) {
		if (!videoGiftPlaying) {
			videoGiftView.play(url, "", 1, x, y);
		}
	}

	/**
	 * Given to PartyRoomOrderManager while in a room: stops linking, reports a line only while the
	 * proom is active, reports link state and exposes the activity.
	 */
	private PRoomLinkStatusGetter linkStatusGetter = new PRoomLinkStatusGetter() {
		@Override
		public void stopLink() {
			linkGroup.stopLinking(false, null);
		}

		@Override
		public void reportLine(@NonNull String lineId) {
			if (!isProomActive()) {
				return;
			}

			linkGroup.reportLinkLine(lineId);
		}

		@Override
		public boolean isOnLink() {
			if (linkGroup == null) {
				return false;
			}

			return linkGroup.isLinking();
		}

		@Override
		public Activity getActivity() {
			return getActivity2();
		}
	};

	/**
	 * Routes chat messages by type after the base class. Type 292 updates boss club status only
	 * for the current user; the link types go to the link group, and 243 also clears mentionUid
	 * for the ended user. Type 262 opens the order renewal dialog for everyone except the guest it
	 * names, and only while an activity exists.
	 */
	@Override
	public void dispatchOther(BaseChat chat) {
		super.dispatchOther(chat);
		switch (chat.type) {
			case 292:
				if (!(chat instanceof ChatBossStatusChangeBean)) {
					break;
				}

				ChatBossStatusChangeBean bossChange = (ChatBossStatusChangeBean) chat;
				if (!TextUtils.equals(UserUtilsLite.getUserId(), bossChange.uid)) {
					break;
				}

				boolean isAuthor = false;
				if (bossClubManager != null) {
					bossClubManager.setStatusChanged(true);
					bossClubManager.setStatus(bossChange.status);
					isAuthor = bossClubManager.isAuthor();
				}

				if (taiView != null) {
					taiView.setCollectVisible(false);
					taiView.onStateChanged(true, bossChange.isLightOn(), isAuthor);
				}
				break;

			case 243:
				if (chat instanceof ChatProomMsgBean) {
					ChatProomMsgBean pMessage = (ChatProomMsgBean) chat;
					linkGroup.handleEndMsg(pMessage);

					if (TextUtils.equals(mentionUid, pMessage.uid)) {
						mentionUid = null;
					}
				}
				break;

			case 238:
				if (chat instanceof ChatProomMsgBean) {
					ChatProomMsgBean msgBean = (ChatProomMsgBean) chat;
					linkGroup.handleQuitMsg(msgBean);
				}
				break;
			case 240:
				if (chat instanceof ChatProomMsgBean) {
					ChatProomMsgBean pMessage = (ChatProomMsgBean) chat;
					linkGroup.handleRefreshMsg(pMessage);
				}
				break;

			case 239:
				if (chat instanceof ChatProomMsgBean) {
					ChatProomMsgBean pMessage = (ChatProomMsgBean) chat;
					linkGroup.handleAcceptMsg(pMessage);
				}
				break;

			case 241:
				if (chat instanceof ChatProomConfirmBean) {
					ChatProomConfirmBean cpcbPMessage = (ChatProomConfirmBean) chat;
					linkGroup.handleConfirmMsg(cpcbPMessage);
				}
				break;

			case 245:
				if (chat instanceof ChatProomFlagBean) {
					ChatProomFlagBean cpfbPMessage = (ChatProomFlagBean) chat;
					linkGroup.handleFlagMsg(cpfbPMessage);
				}
				break;
			case 262:
				if (!(chat instanceof ChatPartyRoomOrderRenewal)) {
					break;
				}

				ChatPartyRoomOrderRenewal message = (ChatPartyRoomOrderRenewal) chat;
				Activity activity = getActivity2();
				if (activity == null) {
					return;
				}

				if (TextUtils.equals(UserUtilsLite.getUserId(), message.guest)) {
					break;
				}

				PartyRoomOrderRenewalDialog dlg = PartyRoomOrderRenewalDialog.Companion.create(activity, message.guest, roomId, liveFeed.publicroom, message.orderId, message.nickname, message.avatar);
				dlg.show();
				break;
			default:
				break;
		}
	}

	@Override
	protected void dispatchSyncPull(JSONObject json) {
		if (layoutManager != null) {
			layoutManager.getDataCenter().subscribeSync(json);
		}
	}

	/**
	 * 检查实名认证
	 *
	 * @return
	 */
	private boolean checkRealNameVerified() {
		// When realNameVerType is 0 and the user is not verified, verification opens and false is
		// returned; otherwise true, including when there is no playView.
		if (liveStateBean.realNameVerType == 0) {
			if (!UserUtilsLite.isRealnameVerified()) {
				if (playView != null) {
					playView.jumpRealName();
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Shows the room settings dialog: needs a network connection, builds the dialog once with this
	 * class as its background listener, and shows it with the room bean, permission and dynamic
	 * background flag unless it is already showing.
	 */
	@Override
	protected void openShoppingCart() {
		if (!HttpUtilsLite.isNetworkConnected(BaseApplication.getContext())) {
			ToastUtils.show(BaseApplication.getContext(), BaseApplication.getContext().getString(com.qihoo.qchat.R.string.network_disabled));
			return;
		}

		if (settingDialog == null) {
			settingDialog = new PRoomSettingDialog(playView.getWatchActivity());
			settingDialog.backgroundListener = this;
		}

		if (!settingDialog.isShowing()) {
			settingDialog.showSettings(roomBean, permission, dynamicBackgroundUrl);
		}
	}

	/**
	 * Created on first use; applyBackground checks it so a sync background does not change the
	 * surfaces while its background list is open.
	 */
	PRoomSettingDialog settingDialog;

	@Override
	public void dismissSettings() {
		if (settingDialog == null) {
			return;
		}

		settingDialog.dismissBackgroundsDialog(); settingDialog.dismiss();
	}

	@Override
	protected void onPause() {

	}

	/**
	 * A wish opens the gift panel on the wish user's seat with its gift id and count -1; false
	 * when the wish, its user, the gift view or the layout manager is missing.
	 */
	@Override
	public boolean canSubmitWish(@Nullable BossClubAnchorWishBean wish) {
		if (wish == null || giftView == null || layoutManager == null) {
			return false;
		}
		BossClubUserInfo user = wish.getUserInfo();
		if (user == null) {
			return false;
		}
		String giftId = wish.getGiftId();
		wish.getGiftName();
		return fetchAnchorAndSendGift(user.uid, giftId, "", -1);
	}

	@Override
	public void onShareClicked() {
		if (anchorBean != null) {
			EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "public_house");
		}
		if (redPacketGroup != null && !redPacketGroup.hasActiveWorldDialog()) {
			playView.showLiveShareMenu();
		}
	}

	@Override
	public void onGiftButtonClicked() {
		showGiftPanel();
	}

	@Override
	public void resumePlayback() {
		super.resumePlayback();
		if (tipShown) {
			if (tipView != null) {
				tipView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void pausePlayback() {
		super.pausePlayback();
		if (tipView != null) {
			tipView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGiftPanelOpen() {
		super.onGiftPanelOpen();
		if (linkGroup != null) {
			linkGroup.onGiftPanelOpened();
		}
	}

	@Override
	public void onRoomMessage(int first, String second) {
		if (watchNoticeGroup != null) {
			watchNoticeGroup.showNotice(first, second);
		}
	}

	@Override
	protected void onPushActiveDialog(PushActiveDialogBean bean) {

	}

	@Override
	protected JSONObject handleGameSync(JSONObject object) {
		return null;
	}

	@Override
	public void onMoreClicked() {

	}
}
