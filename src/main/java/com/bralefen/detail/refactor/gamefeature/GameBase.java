/*
 * Runs the audience side of a game live room: it takes views and managers from a PlayView, binds
 * them to the current room's feed and anchor, and reacts to room chat pushes, sync data and taps.
 * setRootLayout must run first, because most methods use playView without a null check. Next,
 * initData or updateData stores the GameStateBean, registers dataChangeListener and binds each
 * component through bindRoom, and reset installs the listener fields on those components. roomId,
 * anchorBean, liveFeed and stateBean are shared by all callbacks, and releaseRoom clears the first
 * three. A WeakHandler on the main looper runs the delayed steps: guess dialog auto-show and
 * auto-dismiss, the follow join animation and the delayed hot-word request.
 */
package com.bralefen.detail.refactor.gamefeature;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ButtonStatusBean;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.StreamBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatAccessDay;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatFansGroupSignRemind;
import com.bralefen.bean.chat.ChatFollowMsg;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatGiftDelay;
import com.bralefen.bean.chat.ChatGiftWorld;
import com.bralefen.bean.chat.ChatGongmu;
import com.bralefen.bean.chat.ChatKickOut;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatProgramNotice;
import com.bralefen.bean.chat.ChatShareJoin;
import com.bralefen.bean.chat.ChatUpdataRank;
import com.bralefen.bean.chat.ChatUpdateHeat;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.equipments.activity.ActivityBean;
import com.bralefen.bean.equipments.activity.ActivityItemBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.chip.ChatChipGift;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.chip.ChipGiftBean;
import com.bralefen.detail.DispatchChannelInfo;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.fly.FlyItem;
import com.bralefen.detail.fly.FlyItemView;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.detail.gift.OnGiftCallBack;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.refactor.AudienceFileter;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.detail.refactor.ModeListener;
import com.bralefen.detail.refactor.dialog.WatchMoreDialog;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceCallback;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayGameAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroupListener;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroupListener;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroupListener;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroupListener;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaperListener;
import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.notice.NoticeProvider;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.giftnew.manager.HostSpecifiedGiftListFilter;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;
import com.bralefen.giftnew.manager.center.backpack.BackpackView;
import com.bralefen.guard.GuardManager;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.hot.tangram.custom.CountDownManager;
import com.bralefen.interfaces.LivingRoomListener;
import com.bralefen.lashou.LashouSubscriptManager;
import com.bralefen.lashou.bean.LashouActivityBean;
import com.bralefen.lashou.bean.LashouPushActivityBean;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.bralefen.lashou.bean.LashouSubscriptTangramBean;
import com.bralefen.lashou.bean.LiveCustomActivityBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.live.PopupExternalGiftSequenceTips;
import com.bralefen.live.guesslike.LiveChannelDataLoader;
import com.bralefen.live.guesslike.LiveGuessLikeShowManager;
import com.bralefen.live.guesslike.LiveGuessManagerKt;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.main.message.chatlist.MessagePopupManager;
import com.bralefen.main.message.chatlist.MessageUnReadNumBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.mytask.MyTaskDialogActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.newimchat.main.ImChatDialog;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.push.bean.PushVirtualReceiveNotify;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.share.VideoPreviewActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.emojiedit.hotword.RiddleInfo;
import com.bralefen.views.emojiedit.liveflyscreenview.FlyCommentManager;
import com.bralefen.views.gradual.DanmakuManager;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.live.GuardPendantView;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.live.LiveSimuView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.bralefen.virtualimage.view.VirtualGiveSuccessDialog;
import com.bralefen.wallet.WalletManager;
import com.prinono.zego.LiveMode;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayView;
import com.prinono.zego.SyncValue;
import com.prinono.zego.WatchSubscriptViewGroup;
import com.prinono.zego.bean.H5WanBean;
import com.prinono.zego.bean.HostSyncPullBean;
import com.prinono.zego.bean.Icon_list;
import com.prinono.zego.bean.LiveRoomConfigBean;
import com.prinono.zego.widgets.PopularityAnimView;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the bottom bar's action and game-action interfaces, the screenshot listener and
 * WeakHandler.IHandler. This lets reset hand this object to the bottom bar as both actions, and
 * lets initData register it with the shared screenshot manager.
 */
public class GameBase implements View.OnClickListener, IPlayBottomAction, IPlayGameAction,
		ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler {
	/**
	 * Component references are copied from the PlayView in setRootLayout. Each one stays null
	 * until then, which is why most callbacks null-check them.
	 */
	protected GiftGroup giftGroup;
	protected WatchProfileGroup profileGroup;
	protected BuffGiftManager buffGiftManager;
	/**
	 * Relate id of the current room, copied from the feed in initData and updateData. It is null
	 * after releaseRoom, so comparisons against it, such as the fast-gift isSameRoom check, stop
	 * matching.
	 */
	private String roomId;
	private AuchorBean anchorBean;
	private LiveFeed liveFeed;
	/**
	 * 游戏直播间状态
	 */
	protected GameStateBean stateBean;
	/**
	 * Kept here so that text given before setRootLayout still reaches profileGroup once it is
	 * bound.
	 */
	private String pendingText;
	public ImageView nobleIcon;
	protected RecorderGroup recorderGroup;
	protected WatchSnaper snaper;
	private ChipGiftAnimationContainer chipGiftContainer;
	protected LiveSimuView simuView;
	protected VoteSurface voteSurface;
	protected RedPacketGroup redPacketGroup;
	protected GuardPendantView guardPendant;
	protected LiveGusseDialog guessDialog;
	protected PlayView playView;
	protected HostFocusView focusView;
	protected ChatManager chatManager;
	protected GradualLayout gradualLayout;
	public OutlayHotWordView hotWordView;
	protected HotWordGuessManager hotWordGuess;
	protected GiftView giftView;
	protected EditInputView inputView;
	protected PlayBottomActionManager bottomActionManager;
	protected PlayStickerManager stickerManager;
	protected FastGiftManager fastGiftManager;
	protected ExternalGiftSequenceManager externalGiftManager;
	protected ImageView cartIcon;
	protected TextView guessEntry;
	protected HorizontalUserListRecyclerView userListView;
	protected UserListAdapter userListAdapter;
	protected PopularityAnimView popularityView;
	protected TuhaoEnterView tuhaoView;
	protected WatchSubscriptViewGroup subscriptGroup;
	protected DanmakuManager danmakuManager;
	protected H5WatchGroup h5Group;
	private ModeListener modeListener;
	protected WatchShareGroup shareGroup;
	protected FlyManager flyManager;//飞屏
	protected WatchNoticeGroup noticeGroup;
	private ImChatDialog imChatDialog;
	protected GuardManager guardManager;
	/**
	 * Built on the main looper, so every delayed message below runs on the UI thread. Message ids
	 * 100, 102366, 103 and 10008 are handled in handleMessage.
	 */
	private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
	/**
	 * True while clearScreen has cleared the screen. The gift callback, chip-gift permission, simu
	 * views and record views read it to keep overlays hidden.
	 */
	protected boolean screenCleared = false;
	/**
	 * Set while a delayed follow-thanks line is scheduled, so repeated follow events within the 5
	 * second delay schedule only one line. The Runnable resets it after posting.
	 */
	private volatile boolean conceringPending = false;
	/**
	 * 已经销毁后 不再允许使用
	 */
	protected boolean released = false;
	/**
	 * Connects the buff gift manager to the bottom bar and play view. Playing an effect sets the
	 * buff flag on the state bean and the bar's buff state; hiding clears both. reset installs it.
	 */
	private BuffGiftManager.OnBuffGiftListener buffGiftListener = new BuffGiftManager.OnBuffGiftListener() {
		@Override
		public boolean isLandscape() {
			return stateBean.watchLand;
		}

		@Override
		public FlyManager getFlyManager() {
			return flyManager;
		}

		@Override
		public void hideEffect() {
			// The flag is cleared before the bar refresh, so later refreshPkState calls from
			// giftCallback.onGiftShow read the same false value.
			stateBean.setShowBuff(false);
			bottomActionManager.refreshPkState(false, false);
			playView.playGiftEffect(false, null, null);
		}

		@Override
		public void playEffect(String second, GiftEffectModel effect, EffectAnimCallback callback) {
			bottomActionManager.setBuffIcon(second);
			stateBean.setShowBuff(true);
			bottomActionManager.refreshPkState(false, true);
			playView.playGiftEffect(true, effect, callback);
		}

		@Override
		public void showText(String count) {
			bottomActionManager.setCountDown(count);
		}

		@Override
		public void updateText(String second) {
			bottomActionManager.setBuffIcon(second);
		}

		@Override
		public boolean isPkRunning() {
			// A game room reports no PK to the buff manager.
			return false;
		}

		@Override
		public void clearEffects() {
		}
	};
	/**
	 * Handles taps on fly-screen items. Items of type 84 open a video preview built from the
	 * item's url, cover, video id and sender; any other item opens its sender's user card.
	 */
	private FlyItemView.OnFlyItemClickListener flyClickListener = new FlyItemView.OnFlyItemClickListener() {

		@Override
		public void onItemClick(FlyItemView v) {
			// The click is reported with the anchor only when one is bound, but the generic click
			// event is sent in every case.
			if (null != anchorBean) {
				EventAgentWrapper.onFlyViewClick(AppEnvLite.getContext(), 2, roomId, anchorBean.uid, UserUtilsLite.getUserId());
			}
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_fly_screen");
			if (v != null) {
				final FlyItem fly = v.flyItem;
				if (fly != null) {
					AuchorBean author = fly.sender;
					if (author != null) {
						if (fly.type == 84) {
							VideoPreviewActivity.FlyVideoData flyVideo = new VideoPreviewActivity.FlyVideoData();
							flyVideo.roomId = roomId;
							flyVideo.url = v.flyItem.url;
							flyVideo.coverUrl = v.flyItem.coverUrl;
							flyVideo.videoId = v.flyItem.videoId;
							flyVideo.author = v.flyItem.sender.getUid();
							flyVideo.nickname = v.flyItem.sender.getVerifiedName();
							// originAuthor and origin_nickname stay unset when no anchor is bound,
							// and the click report then sends that unset author.
							if (null != anchorBean) {
								flyVideo.originAuthor = anchorBean.uid;
								flyVideo.origin_nickname = anchorBean.getVerifiedName();
							}
							EventAgentWrapper.onPlayRecordFlyClick(AppEnvLite.getContext(), roomId, flyVideo.originAuthor, flyVideo.author, flyVideo.videoId);
							// The preview needs the network, so when offline a toast is shown and
							// nothing opens.
							if (!NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
								ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.a9q));
								return;
							}
							VideoPreviewActivity.start(playView.getWatchActivity(), flyVideo);
						} else {
							if (null != profileGroup) {
								profileGroup.showUserCard(author.uid, author.display_uid, author.getVerifiedName(), author, "");
							}
						}
					}
				}
			}
		}

		@Override
		public void onSongStart() {

		}
	};

	/**
	 * Gives the snapper the host activity of the bound play view.
	 */
	private WatchSnaperListener snaperListener = new WatchSnaperListener() {
		@Override
		public Activity getActivity() {
			return playView.getWatchActivity();
		}
	};
	/**
	 * Taps on a rich-user entry banner open that user's card when the profile group is bound.
	 */
	private TuhaoEnterView.TuhaoEnterClickListener tuhaoClickListener = new TuhaoEnterView.TuhaoEnterClickListener() {
		@Override
		public void onTuhaoClick(AuchorBean auchorBean) {
			if (auchorBean != null && null != profileGroup) {
				profileGroup.showUserCard(auchorBean.uid, auchorBean.display_uid, auchorBean.getVerifiedName(), auchorBean, "");
			}
		}
	};
	/**
	 * Reads the current and highest heat from the popularity view when it exists. Without the view
	 * it passes 0 for both, together with the room's landscape flag and maiXuListCap.
	 */
	private View.OnClickListener popularityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long covert = 0;
			long heat = 0;
			if (profileGroup != null) {
				if (popularityView != null) {
					covert = popularityView.getCurrentHeat();
					heat = popularityView.getHighestHeat();
				}
				profileGroup.showPopularity(stateBean.watchLand, stateBean.maiXuListCap, false, covert, heat);
			}
		}
	};
	/**
	 * Chat-list item callbacks, installed by reset. Avatar opens the fans-group dialog for the
	 * feed's author, more opens the hot-word guess, a long press starts an @ reply, and a tap
	 * routes by line type.
	 */
	private ChatManager.OnItemCommentClickListener commentClickListener = new ChatManager.OnItemCommentClickListener() {
		@Override
		public void onAvatarClick() {
			FansGroupDialogFragment.showDialog(playView.getWatchActivity(), liveFeed.author);
		}

		@Override
		public void onMoreClick() {
			if (hotWordsListener != null) {
				hotWordsListener.onGuessClick();
			}
		}

		@Override
		public void onReplyClick() {

		}

		@Override
		public void onCommentLongClick(BaseChatText text) {
			// Guests go to login. When real name is required in preferences, the room's
			// realNameVerType is 0 and the user is unverified, the real-name page opens instead of
			// the input.
			if (inputView != null && null != playView) {
				if (!UserUtilsLite.isLogin()) {
					ActivityJumpUtils.jumpLoginActivity(playView.getWatchActivity());
				} else {
					if (PreferenceManager.isRealNameRequired() && stateBean.realNameVerType == 0 && !UserUtilsLite.isRealnameVerified()) {
						playView.jumpRealName();
						return;
					}
					// setLandscape is passed false, so a landscape watcher is turned to portrait
					// before the input opens.
					if (stateBean.watchLand) {
						DisplayUtils.setLandscape(playView.getWatchActivity(), false);
					}
					// The long-pressed line's text becomes the @ text, and the input is then
					// focused and shown for the current orientation.
					inputView.setAtText(text.text);
					inputView.requestInputFocus();
					inputView.setShowing(true);
					inputView.showWithLand(stateBean.watchLand);
				}
			}
		}

		@Override
		public void onCommentClick(BaseChatText text) {
			if (text == null) {
				return;
			}
			// Types 29 and 199 open the share menu, and 99999 shows the free gift tip for this
			// anchor. For 200, share-join lines route by ShareComeClick: 1 opens the sender's
			// card, 2 the clicked user's card, anything else the share menu. Any other type opens
			// its author's card when it has one.
			switch (text.type) {
				case 29:
				case 199:
					playView.showLiveShareMenu();
					break;
				case 99999:
					playView.showFreeGiftTip(roomId, anchorBean.getUid());
					break;
				case 200:
					if (null == text.mAuthorBean) {
						return;
					}
					if (text instanceof ChatShareJoin) {
						ChatShareJoin join = (ChatShareJoin) text;
						if (join.ShareComeClick == 1) {
							showUserProfile(join.mAuthorBean.getUid(), join.mAuthorBean.getDisplayUid(), join.mAuthorBean.getVerifiedName(), "", join.mAuthorBean);
						} else if (join.ShareComeClick == 2) {
							showUserProfile(join.mClickUser.uid, join.mClickUser.getDisplayUid(), join.mClickUser.getVerifiedName(), "", join.mClickUser);
						} else {
							playView.showLiveShareMenu();
						}
					}
					break;
				default:
					if (text.mAuthorBean == null) {
						return;
					}
					showUserProfile(text.mAuthorBean.getUid(), text.mAuthorBean.getDisplayUid(), text.mAuthorBean.getVerifiedName(), "", text.mAuthorBean);
					break;
			}
		}

		@Override
		public void onClose() {
		}
	};
	/**
	 * The follow click is only reported in landscape; the avatar opens the anchor card.
	 */
	private HostFocusView.OnHostFocusClickListener hostFocusListener = new HostFocusView.OnHostFocusClickListener() {
		@Override
		public void onFollowClick() {
			if (stateBean.watchLand) {
				EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_follow");
			}
		}

		@Override
		public void onAvatarClick() {
			showAnchorProfile(anchorBean);
		}

		@Override
		public void onLotteryClick(long currentIncome) {
		}
	};
	/**
	 * Supplies room and activity to the hot-word guess manager and sends a new riddle to both the
	 * hot-word strip and the input view. It returns empty strings when no feed or anchor is bound,
	 * and a null activity without a play view.
	 */
	private final HotWordGuessManager.GuessCallback guessCallback = new HotWordGuessManager.GuessCallback() {
		@Override
		public String getRelateId() {
			return liveFeed == null ? "" : liveFeed.relateid;
		}

		@Override
		public void onRiddle(RiddleInfo info) {
			//收到了 新的猜题,弹层控制更新猜题
			if (hotWordView != null) {
				hotWordView.setRiddle(info);
			}
			if (inputView != null) {
				inputView.setRiddle(info);
			}
		}

		@Override
		public String getAnchorUid() {
			return anchorBean == null ? "" : anchorBean.uid;
		}

		@Override
		public Activity getActivity() {
			return playView == null ? null : playView.getWatchActivity();
		}
	};
	/**
	 * isGuessing always reports false here. A guess click is forwarded to hotWordGuess;
	 * commentClickListener.onMoreClick also reaches it.
	 */
	private final EditInputView.HotWordsListener hotWordsListener = new EditInputView.HotWordsListener() {
		@Override
		public boolean isGuessing() {
			return false;
		}

		@Override
		public void onGuessClick() {
			if (null != hotWordGuess) {
				hotWordGuess.onGuessClick();
			}
		}

		@Override
		public void onGuessClose() {
		}
	};
	/**
	 * Connected to externalGiftManager in setRootLayout; it lets the manager query loading state,
	 * show tips and sequences, and end noble invisibility.
	 */
	private ExternalGiftSequenceCallback externalGiftCallback = new ExternalGiftSequenceCallback() {
		@Override
		public boolean isLoading() {
			// Loading is reported only when the host activity is a WatchesListActivity. Any other
			// host, or no activity, reports false.
			if (null == playView || playView.getWatchActivity() == null) {
				return false;
			}
			if (playView.getWatchActivity() instanceof WatchesListActivity) {
				return ((WatchesListActivity) playView.getWatchActivity()).isLoading();
			}
			return false;
		}

		@Override
		public PopupExternalGiftSequenceTips createTips(@Nullable String giftId) {
			if (null != playView) {
				// A tip can only be created when the play view has a tips task; otherwise null is
				// returned.
				if (null != playView.tipsTask) {
					return playView.tipsTask.showGiftSequenceTip(playView, giftId);
				}
			}
			return null;
		}

		@Override
		public void showSequence(@Nullable ExternalGiftSequenceBean bean) {
			if (bottomActionManager == null) {
				return;
			}
			bottomActionManager.setExternalGiftSequence(bean);
		}

		@Override
		public void onExitInvisible() {
			exitInvisible();
		}
	};
	/**
	 * Answers the H5 plugin group. Most group queries return false or null and the group events
	 * are ignored, while wan show and dismiss toggle the H5 layer, user info feeds the outlay gift
	 * sequence, features reach the buff manager, and share opens the share flow.
	 */
	private H5WatchGroupListener h5Listener = new H5WatchGroupListener() {
		@Override
		public void onReload() {
			if (playView.scrollController != null) {
				playView.scrollController.setScrollEnabled(true);
			}
		}

		@Override
		public boolean isGroupActive() {
			return false;
		}

		@Override
		public boolean isWatching() {
			return false;
		}

		@Override
		public boolean isPlaying() {
			// Counts as playing when there is no play view, no loading view, or the loading view
			// is not loading.
			return playView == null || playView.loadingView == null || !playView.loadingView.isLoading();
		}

		@Override
		public boolean isGroupEnabled() {
			return false;
		}

		@Override
		public QHLiveCloudHostInEngine getLiveEngine() {
			return null;
		}

		@Override
		public void run() {
			exitInvisible();
		}

		@Override
		public void onGroupStatus(JSONObject jsonObject) {

		}

		@Override
		public void onWanShow() {
			playView.setH5Visible(true, true);
		}

		@Override
		public void onUserInfo(JSONObject usrMsg) {
			if (usrMsg == null) {
				return;
			}
			if (anchorBean != null && externalGiftManager != null) {
				externalGiftManager.setFeedId(roomId);
				externalGiftManager.setAuthor(anchorBean.uid);
				// The sequence bean is parsed from the outlayGiftSequence string inside the user
				// message. Feed id and author are set first, so the manager applies the bean to
				// this room.
				ExternalGiftSequenceBean bean = JSONUtils.fromJson(ExternalGiftSequenceBean.class, usrMsg.optString("outlayGiftSequence"));
				externalGiftManager.applyBean(bean);
			}
		}

		@Override
		public void onGroupJoin(JSONObject jsonObject) {

		}

		@Override
		public void setGroupMode(int showCtrl, boolean force) {
		}

		@Override
		public void callJsEvent(String id, String u, JSONObject payload) {

		}

		public void onGameProgress(String type, int progress, int total, int level, int addscore) {
			playView.showGameProgress(type, progress, total, level, addscore, anchorBean);
		}

		@Override
		public void applyFeatures(AvailableFeaturesBean bean) {
			if (buffGiftManager != null) {
				buffGiftManager.setFeatures(bean);
			}
		}

		@Override
		public void resetGroup() {
		}

		@Override
		public void onGroupLeave(JSONObject jsonObject) {

		}

		@Override
		public void onGroupMessage(JSONObject jsonObject) {

		}

		@Override
		public void onGroupGift(JSONObject jsonObject) {

		}

		@Override
		public void refreshGroup() {

		}

		@Override
		public void callJsCallback(String id, String u, JSONObject payload) {

		}

		@Override
		public void notifyH5Event(String id, String u, JSONObject payload) {

		}

		@Override
		public void postH5Message(String id, String u, JSONObject payload) {

		}

		@Override
		public JSONObject convertGroupData(JSONObject payload) {
			return null;
		}

		@Override
		public JSONObject parseGroupInfo(JSONObject payload) {
			return null;
		}

		@Override
		public JSONObject buildGroupParams(JSONObject payload) {
			return null;
		}

		@Override
		public void handleGroupUpdate(JSONObject payload) {
		}

		@Override
		public void sendGroupMessage(String id, String u) {

		}

		@Override
		public void reportGroupEvent(String id, String u) {

		}

		@Override
		public void setGroupFlag(String id, boolean real) {

		}

		@Override
		public void onWanDismiss() {
			playView.setH5Visible(false, true);
		}

		@Override
		public void showWatchTip(String id, String u) {

		}

		public void onLayerResize(int width, String pager, boolean real_human) {
		}

		// The plugin page's other requests: a game room has no watch group, link or wan panel of its own.
		@Override
		public boolean hasWatchGroup() {
			return false;
		}

		@Override
		public void dismissGroupDialog() {
		}

		@Override
		public void closeWatchGroup() {
		}

		@Override
		public void onConfigUpdate(JSONObject obj) {
		}

		@Override
		public void updateGroupRect(String tag, int x, int y, int width, int height) {
		}

		@Override
		public void onGroupReady() {
		}

		@Override
		public void onGroupError(int code, String message, boolean fatal) {
		}

		@Override
		public void onSongClick(String liveId, String authorId) {
		}

		@Override
		public void onKnightClick(String liveId, String authorId) {
		}

		@Override
		public void onGetSunClick(String liveId, String authorId) {
		}

		@Override
		public boolean isWanClickable() {
			return false;
		}

		@Override
		public void onLinkSyncPulled() {
		}

		@Override
		public boolean isFullScreen() {
			// Full screen is read from the room's landscape watch flag.
			return stateBean.watchLand;
		}

		@Override
		public boolean isSupported() {
			return true;
		}

		@Override
		public void onLiveInfo(JSONObject data) {
		}

		@Override
		public void setLoading(String text, boolean show) {
		}

		@Override
		public JSONObject handleRequest(JSONObject request) {
			return null;
		}

		@Override
		public JSONObject handleQuery(JSONObject query) {
			return null;
		}

		@Override
		public JSONObject buildResponse(JSONObject object) {
			// Returns the given object unchanged.
			return object;
		}

		@Override
		public void onStatusChanged(int index, String status, boolean create) {
		}

		@Override
		public void onShare(JSONObject data) {
			showShare(false);
		}

		@Override
		public void onPayResult(JSONObject data) {
		}

		@Override
		public void onBackPressed() {
		}

		@Override
		public void onLoginResult(JSONObject json) {
		}

		@Override
		public void setOrientation(int orientation, boolean isFull) {
		}

		@Override
		public void onNetworkChanged(JSONObject network) {
		}

		@Override
		public void onViewportChanged(String name, int width, int height, int screenOrientation, int resizePadding) {
		}

		@Override
		public void callJsWithParams(String method, String id, JSONObject params) {
		}

		@Override
		public void callJsWithData(String methodName, String methodData, JSONObject jsonObject) {
		}
	};
	/**
	 * Notice callbacks from the notice group: world gifts go through handleGiftChat like room
	 * gifts, and user cards open when the profile group is bound.
	 */
	private WatchNoticeGroupListener noticeListener = new WatchNoticeGroupListener() {
		@Override
		public String getCurrentLiveId() {
			return roomId;
		}

		@Override
		public void showWorldGift(ChatGift chat) {
			handleGiftChat(chat);
		}

		@Override
		public void showUserCard(String uid, String display_uid, String verifiedName,
								 String report_from, AuchorBean bean) {
			if (profileGroup != null) {
				profileGroup.showUserCard(uid, display_uid, verifiedName, bean, report_from);
			}
		}
	};

	/**
	 * Receives GameStateBean changes once initData or updateData registers it. This covers
	 * live-state codes, income, push activities, follow results, unread counts, gift panel state
	 * and room config.
	 */
	private BaseStateBean.OnDataChangeListener dataChangeListener = new BaseStateBean.OnDataChangeListener() {

		// 关注主播后以主播身份发一条点名感谢
		private void thankForFollow(String userId, UserBean userBean) {
			if (!TextUtils.isEmpty(userId) && userId.equals(UserUtilsLite.getUserId()) && userBean != null
					&& !TextUtils.isEmpty(userBean.mUserId) && anchorBean != null
					&& !TextUtils.isEmpty(anchorBean.uid) && anchorBean.uid.equals(userBean.mUserId)) {
				BaseChatText chatText = new BaseChatText() {
					@Override
					protected boolean parse(JSONObject object) {
						return true;
					}
				};
				String reply = "";
				// Replies come from a JSON array string in preferences. A parse failure or an
				// empty array leaves reply empty, so the built-in text is used. With three
				// entries, last is 2 and (int)(Math.random() * 3) yields index 0, 1 or 2.
				String responses = PreferenceManagerLite.getString("text_response_concern", "");
				try {
					JSONArray array = new JSONArray(responses);
					if (array.length() > 0) {
						int last = array.length() - 1;
						reply = array.optString((int) (Math.random() * (last + 1)));
					}
				} catch (Exception e) {
					LivingLog.debug("GameBase", e.getLocalizedMessage());
				}
				if (TextUtils.isEmpty(reply)) {
					reply = "\u8c22\u8c22\u60a8\u5173\u6ce8\u6211\uff0c\u8bb0\u5f97\u8981\u5e38\u6765\u770b\u6211\u76f4\u64ad\u54e6~";
				}
				String nickname = UserUtilsLite.getNickname();
				// A noble in mystery mode is named with the fixed alias instead of the real
				// nickname. If the final nickname is empty, no line is added.
				if (!TextUtils.isEmpty(UserUtils.getNobleId()) && UserUtils.isMysteryMod()) {
					nickname = "\u795e\u79d8\u4eba";
				}
				if (!TextUtils.isEmpty(nickname)) {
					chatText.type = -104;
					chatText.text = "@" + nickname + " \u60a8\u88ab\u6211\u70b9\u540d\u5566," + reply;
					addChat(chatText);
				}
			}
		}

		@Override
		public void onLiveStateChanged(Integer value) {
			// Maps state codes to liveStateListener calls. 11001 sets playing true and 11002 or
			// 11003 set it false; 7001 and 7002 set PK state 1 and 0; 8501 and 8502 toggle link
			// mute; 7501 and 7502 toggle host mute. Other codes are ignored.
			switch (value) {
				case 11001:
					if (null != playView.liveStateListener) {
						playView.liveStateListener.setPlayingState(true);
					}
					break;
				case 11002:
				case 11003:
					if (null != playView.liveStateListener) {
						playView.liveStateListener.setPlayingState(false);
					}
					break;
				case 7001:
					if (null != playView.liveStateListener) {
						playView.liveStateListener.onPkStateChanged("", 1, "");
					}
					break;
				case 7002:
					if (null != playView.liveStateListener) {
						playView.liveStateListener.onPkStateChanged("", 0, "");
					}
					break;
				case 8501:
					if (null != playView.liveStateListener) {
						playView.liveStateListener.onLinkMuteChanged(true);
					}
					break;
				case 8502:
					if (null != playView.liveStateListener) {
						playView.liveStateListener.onLinkMuteChanged(false);
					}
					break;
				case 7501:
					if (null != playView.liveStateListener) {
						playView.liveStateListener.onHostMuteChanged(true);
					}
					break;
				case 7502:
					if (null != playView.liveStateListener) {
						playView.liveStateListener.onHostMuteChanged(false);
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onPushSimuUpdated(PushSimuBean data) {
			showSimu(data);
		}

		@Override
		public void onIncomeChanged(long income) {
			if (null != focusView) {
				// Income is shown as its decimal text, for example 1200 becomes "1200".
				focusView.setDescription("" + income);
			}
		}

		@Override
		public void onPushActivityUpdated(LashouPushActivityBean data) {
			if (subscriptGroup == null || data == null) {
				return;
			}
			// Pushes of type 270 are added as activities directly. Others need a tangram script
			// bean that is either visible to visitors (visitor_see 1) or seen by a logged-in user;
			// the icon is then registered with the subscript manager and added as tangram and
			// activity.
			if (data.mType == 270) {
				subscriptGroup.addPushActivity(data);
				return;
			}
			if (data.mScriptBean instanceof LashouSubscriptTangramBean) {
				LashouSubscriptTangramBean tangramBean = (LashouSubscriptTangramBean) data.mScriptBean;
				if (tangramBean.mScriptBean.visitor_see == 1 || UserUtilsLite.isLogin()) {
					LashouSubscriptManager.getInstance().insertIcon(tangramBean.mScriptBean);
					subscriptGroup.addTangram(tangramBean);
					subscriptGroup.addPushActivity(data);
				}
			}
		}

		@Override
		public void onGiftButtonStateChanged(GiftHalfBean data) {
			LivingLog.debug("GiftListBean", "游戏直播间");
			// Panel data of any other type is ignored and does not change this bar's gift button.
			if (data != null && data.type == 15) {//游戏直播间type是15
				LivingLog.debug("GiftListBean", "游戏直播间--更新礼物按钮");
				if (bottomActionManager != null) {
					bottomActionManager.updateGiftButton(data);
				}
			}
		}

		@Override
		public void onWatchesChanged(long income) {
		}

		@Override
		public void onActiveDialogUpdated(PushActiveDialogBean data) {
		}

		@Override
		public void onVirtualWearTip(BasePushMessage data) {
			// Only a notice for this room with msgType "user" shows the dialog. Its right button
			// is hidden, so only the left one remains.
			if (data instanceof PushVirtualReceiveNotify) {
				PushVirtualReceiveNotify msg = (PushVirtualReceiveNotify) data;
				if (TextUtils.equals(msg.liveId, roomId) && TextUtils.equals(msg.msgType, "user")) {
					VirtualGiveSuccessDialog dialog = new VirtualGiveSuccessDialog(playView.getWatchActivity());
					dialog.titleView.setText("主播成功换装");
					dialog.subtitleView.setText(msg.title);
					dialog.rightButton.setVisibility(View.GONE);
					dialog.leftButton.setText("好的");
					dialog.show();
					EventAgentWrapper.onEvent(AppEnvLite.getContext(), "SuccessWearPopup");
				}
			}

		}

		public void onLiveFollowRemind() {
		}

		@Override
		public void onSixinStateChanged(boolean isAllowSixinPush) {
		}

		public void onGiftListUpdate() {
			if (giftView != null) {
				giftView.loadData();
			}
		}

		public void onMessageRedDot(boolean hide) {
			if (null != bottomActionManager) {
				bottomActionManager.setMessageRedDot(hide);
			}
		}

		@Override
		public void onAuthorBlacklisted(final UserBean userBean) {
			if (anchorBean != null
					&& (TextUtils.equals(anchorBean.getUid(), userBean.mUserId))) {
				if (focusView != null) {
					focusView.updateFollowState(false);
				}
			}
		}

		@Override
		public void onAuthorFollowChanged(final boolean isFollowed, final UserBean userBean) {
			if (isFollowed) {
				if (anchorBean != null && (TextUtils.equals(anchorBean.getUid(), userBean.mUserId))) {
					if (userBean.errno == 0) {
						if (focusView != null) {
							focusView.setVisibility(View.VISIBLE);
							focusView.updateFollowState(true);
							if (NobilityManager.getInstance().isNoble(UserUtils.getNobleId()) && UserUtils.isHiddenRoomAccess()) {
								return;
							}
							if (!conceringPending) {
								conceringPending = true;
								// The user id is captured now, so thankForFollow later compares
								// the user who followed, even if the account changes during the 5
								// seconds.
								final String userId = UserUtilsLite.getUserId();
								focusView.postDelayed(new Runnable() {
									@Override
									public void run() {
										thankForFollow(userId, userBean);
										conceringPending = false;
									}
								}, 5 * 1000);
							}
						}
					} else {
						if (TextUtils.isEmpty(userBean.errmsg)) {
							ToastUtils.showToastById(BaseApplication.getContext(), com.ixvavan.kuaiya.R.string.che);
						} else {
							ToastUtils.showToast(BaseApplication.getContext(), userBean.errmsg);
						}
						return;
					}
				}
				// Reached for a successful follow of this anchor after the thanks step, and for
				// follow results about any other user.
				ToastUtils.showToastById(playView.getWatchActivity(), com.ixvavan.kuaiya.R.string.ch_);
			} else {
				if (anchorBean != null && (TextUtils.equals(anchorBean.getUid(), userBean.mUserId))) {
					if (focusView != null) {
						focusView.updateFollowState(false);
					}
				}
			}
		}

		@Override
		public void onAccountUpdated() {
			// Without a bound anchor, account changes are not passed to the play view.
			if (anchorBean == null) {
				return;
			}
			playView.onUserChanged();
		}

		@Override
		public void onUnreadNumChanged(MessageUnReadNumBean number) {
			if (bottomActionManager != null) {
				// When everything is read, the red dot is cleared. Otherwise it is shown when push
				// data has unread items; if not, the play view checks unread messages itself.
				if (number.isChatAllRead) {
					bottomActionManager.setMessageRedDot(false);
				} else {
					if (PushDataManager.getInstance().hasUnread()) {
						bottomActionManager.setMessageRedDot(true);
					} else {
						playView.checkUnreadMessage();
					}
				}
			}

		}

		@Override
		public void onLiveRoomConfigChanged(LiveRoomConfigBean data) {
			// Config without icons is ignored. The sync pull's activity icon id is updated for
			// this room before the subscript group gets the config, which it shows only when the
			// screen is not cleared.
			if (subscriptGroup == null || data.icon_list == null) {
				return;
			}
			MultiSyncPull.Companion.getInstance().updateActivityIconId(roomId);
			subscriptGroup.setAnchorUid(anchorBean == null ? "" : anchorBean.getUid());
			subscriptGroup.setRoomId(roomId);
			boolean screenVisibile = !screenCleared;
			subscriptGroup.setConfig(data, screenVisibile);
		}

	};
	/**
	 * Share callbacks: orientation and feed come from this room, and a screenshot is reported and
	 * then shared as a non-user share.
	 */
	private WatchShareGroupListener shareListener = new WatchShareGroupListener() {
		@Override
		public boolean isWatchLand() {
			return stateBean.watchLand;
		}

		@Override
		public LiveFeed getLiveFeed() {
			return liveFeed;
		}

		@Override
		public void onScreenShot() {
			EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "live_play_screenshot");
			showShare(false);
		}
	};
	/**
	 * Gift panel callbacks. Opening notifies the listener, hides the bottom bar and locks
	 * orientation to the video orientation, and dismiss restores both; a sent gift may show a wait
	 * toast before the play view reports it.
	 */
	private OnGiftCallBack giftCallback = new OnGiftCallBack() {

		@Override
		public void show() {
			if (null != playView.liveStateListener) {
				playView.liveStateListener.onPanelClosed();
			}
			playView.bottomActionManager.setVisible(false);
			// Locking and restoring both take stateBean.videoLand, so opening and closing the
			// panel act on the same orientation.
			playView.lockOrientation(stateBean.videoLand);
		}

		@Override
		public void onGiftShow(boolean isShow) {
			if (null != bottomActionManager) {
				bottomActionManager.setGiftShowing(isShow);
				// The bar's buff state is refreshed from the state bean whenever the panel shows
				// or hides.
				bottomActionManager.refreshPkState(false, stateBean.isShowBuff());
			}
		}

		@Override
		public void onShowProfile(ShowProfileBean profileBean) {
		}

		@Override
		public boolean isScreenCleared() {
			return screenCleared;
		}

		@Override
		public void onGiftSelected(GiftModel giftModel) {

		}

		@Override
		public void onVoteGift(GiftModel giftModel, View v) {
			playView.addVoteSurface();
			if (voteSurface != null) {
				voteSurface.addGiftFlight(giftModel.icon, v);
			}
		}

		@Override
		public void onGiftSent(ChatGift giftChat, GiftModel giftModel) {
			if (giftChat == null || giftModel == null) {
				return;
			}
			if (giftChat.mAuthorBean == null || giftChat.mReceiver == null) {
				return;
			}
			// Sends with no sender or no receiver have already returned above; the gift group is
			// created here if needed before its queue is read.
			playView.initGiftGroup();
			if (giftGroup != null) {
				boolean isFaceStar = liveFeed != null && liveFeed.isFaceU();
				// The wait toast applies to effect gifts, except face gifts in a face room, and
				// only when checkMinuteInterval allows it for this receiver and user. With 3 big
				// gifts queued, time is 3 * 15 + 10 = 55, shown with one unit string; with 4 it is
				// 70, shown as 70 / 60 = 1 with the other.
				if (giftModel.isEffectGift() && (!isFaceStar || !giftModel.isFaceU())) {
					int queueSize = giftGroup.getBigGiftCount();
					if (queueSize > 0) {
						final boolean addContinuedGift = giftGroup.checkMinuteInterval(giftChat.mReceiver.getUid(), UserUtilsLite.getUserId(), false);
						if (addContinuedGift) {
							int time = queueSize * 15 + 10;
							String strTime;
							if (time < 60) {
								strTime = time + StringUtils.getString(com.ixvavan.kuaiya.R.string.a9t);
							} else {
								strTime = time / 60 + StringUtils.getString(com.ixvavan.kuaiya.R.string.a9r);
							}
							String content = StringUtils.getString(com.ixvavan.kuaiya.R.string.a9o, strTime);
							ToastUtils.showToast(playView.getWatchActivity(), content);
						}
					}
				}
			}
			// The play view reports every valid send with this feed, whether or not a toast was
			// shown.
			playView.reportGiftSent(giftChat, giftModel, liveFeed);
		}

		@Override
		public void dismiss() {
			playView.bottomActionManager.setVisible(true);
			playView.restoreOrientation(stateBean.videoLand);
		}

		@Override
		public void onReport(String showuid, String sendGiftReport) {
			UserNetHelper.reportUserBasic(showuid, sendGiftReport, null, roomId, null);
		}

		@Override
		public void onRecharge() {

		}
	};
	/**
	 * Recorder callbacks. A state change is stored, passed to the play view with the cleared flag,
	 * then applied by updateRecordViews; a snapshot opens a user share. The room reports no PK or
	 * link.
	 */
	private RecorderGroupListener recorderListener = new RecorderGroupListener() {

		@Override
		public void snapshot() {
			showShare(true);
		}

		@Override
		public void onRecordStateChanged(boolean show) {
			stateBean.setRecordState(show);
			playView.onRecordStateChanged(show, screenCleared);
			updateRecordViews(show);
		}

		@Override
		public boolean isPking() {
			return false;
		}

		@Override
		public boolean isLinking() {
			return false;
		}

		@Override
		public void onRecordStart() {

		}

		@Override
		public View getRecordView() {
			return null;
		}

		@Override
		public void onQualityVisible(boolean showQuality) {
			if (playView != null) {
				playView.setQualityVisible(showQuality);
			}
		}

		public void onRecordEnd() {

		}
	};
	/**
	 * Backpack callbacks: dismiss closes the gift panel, and using an item flies its icon from the
	 * tapped view over the vote surface.
	 */
	private BackpackView.BackpackUseListener backpackListener = new BackpackView.BackpackUseListener() {

		@Override
		public void dismiss() {
			if (giftView != null) {
				giftView.close(false);
			}
		}

		@Override
		public void onUse(BackpackItem item, View v) {
			if (v == null || item == null) {
				return;
			}
			// The vote surface is created if needed before it is read back from the play view.
			playView.addVoteSurface();
			VoteSurface voteSurface = playView.voteSurface;
			if (voteSurface != null) {
				voteSurface.addGiftFlight(item.icon, v);
			}
		}
	};
	/**
	 * Shared by the gift view, input, snapper, recorder, share group, hot-word guess and play
	 * view. Each run ends noble invisibility through exitInvisible.
	 */
	private NobleInvisibleHelper.InvisibleCallBack invisibleCallback = new NobleInvisibleHelper.InvisibleCallBack() {
		@Override
		public void run() {
			exitInvisible();
		}
	};
	/**
	 * Posted 5 seconds after a noble icon is shown; it hides the icon only if it is still shown.
	 */
	private Runnable hideIconTask = new Runnable() {
		@Override
		public void run() {
			if (null != nobleIcon && nobleIcon.isShown()) {
				nobleIcon.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * User-list items carry their AuchorBean as the view tag, and views without a tag are ignored.
	 */
	private View.OnClickListener anchorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() == null) {
				return;
			}
			AuchorBean anchorBean = (AuchorBean) v.getTag();
			if (anchorBean != null) {
				showUserProfile(anchorBean.uid, anchorBean.display_uid, anchorBean.getVerifiedName(), "", anchorBean);
			}
		}
	};
	/**
	 * Only world red packet changes are handled, by turning them into a notice; the other red
	 * packet events are ignored.
	 */
	RedPacketGroup.OnRedPacketListener redPacketListener = new RedPacketGroup.OnRedPacketListener() {
		@Override
		public void onWorldPacketChanged(WorldRedPacketItemBean dispatchItemBean) {
			showWorldRedPacket(dispatchItemBean);
		}

		@Override
		public void onRedPacketAction(boolean isLuckMost, String relateId, WorldRedPacketItemBean dispatchItemBean, RenqiRedPacketInfo renqiRedPacketInfo, boolean first) {

		}

		@Override
		public void onWorldPacketOpen() {

		}

		@Override
		public void onAnchorUpdated(AuchorBean author) {

		}

		@Override
		public void onDialogDismissed() {
		}

		@Override
		public void onCountdownFinished() {
		}
	};
	/**
	 * Full-screen notice gifts are skipped when the video is landscape. A chat message raises a
	 * guard pendant bubble unless its author has no uid or is mystery-online.
	 */
	private ChatManager.ChatBeanListener chatBeanListener = new ChatManager.ChatBeanListener() {

		@Override
		public void onNoticeText(String gift) {
			if (stateBean != null && stateBean.videoLand) {
				return;
			}
			giftGroup.showBigGift(GiftUtil.createFullScreenAnimGift(gift));
		}

		@Override
		public void onMsgReceived(ChatMsg msgs) {
			if (guardPendant != null) {
				if (msgs != null && msgs.mAuthorBean != null && !TextUtils.isEmpty(msgs.mAuthorBean.getUid()) && !msgs.mAuthorBean.isMysteryOnline()) {
					guardPendant.showBubble(msgs.mAuthorBean.getUid(), msgs.text);
				}
			}
		}
	};
	/**
	 * Hiding the input asks the hot-word strip for fresh words.
	 */
	private final EditInputView.ShowHideListener showHideListener = new EditInputView.ShowHideListener() {

		@Override
		public void onHide() {
			if (null == hotWordView) {
				return;
			}
			hotWordView.requestHotWord(true);
		}

		@Override
		public void onShow() {
		}
	};
	/**
	 * Callbacks of the "more" dialog: settings, help, report, task, message, visible and
	 * screenshot are handled; wish, mirror, link and fans are ignored.
	 */
	private WatchMoreDialog.OnWatchMoreClickListener watchMoreListener = new WatchMoreDialog.OnWatchMoreClickListener() {
		@Override
		public void onWishClick() {

		}

		@Override
		public void onMirrorClick() {

		}

		@Override
		public void onSettingClick() {
			playView.showSetting();
		}

		@Override
		public void onLinkClick() {

		}

		@Override
		public void onVisibleClick() {
			exitInvisible();
		}

		@Override
		public void onTaskClick() {
			// The task tip is hidden first; guests are then sent to login instead of the task
			// page.
			if (bottomActionManager != null) {
				bottomActionManager.hideTaskTip();
			}
			if (UserUtilsLite.isLogin()) {
				MyTaskDialogActivity.start(BaseApplication.getContext(), false, true, false);
			} else {
				playView.jumpLogin();
			}
		}

		@Override
		public void onHelpClick() {
			playView.showHelp();
		}

		@Override
		public void onScreenShotClick(boolean isScreenCut) {
			// Privacy rooms refuse both screenshot and share. Otherwise isScreenCut true starts
			// recording through onRecordClick and false opens a user share; each path first checks
			// that recording is not disabled.
			if (liveFeed != null && liveFeed.isPrivacy()) {
				ToastUtils.showToastById(AppEnvLite.getContext(), com.ixvavan.kuaiya.R.string.bu5);
				return;
			}
			if (isScreenCut) {//true 是截屏
				if (!playView.disableFeatures.getRecord()) {
					GameBase.this.onRecordClick();
				} else {
					ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.b3n));
				}
			} else {//false 表示分享
				if (!playView.disableFeatures.getRecord()) {
					showShare(true);
				} else {
					ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.b3p));
				}
			}
		}

		@Override
		public void onFansClick() {

		}

		@Override
		public void onMessageItemClick() {
			onMessageClick();
		}

		@Override
		public void onReportClick() {
			playView.showReport(roomId);
		}
	};
	/**
	 * State queries for the bottom bar and subscript group. Landscape, blocked (the screen is
	 * cleared) and recording come from this room's state; the game room reports no mic, PK, link
	 * or admin, video and anchor as on, and the current gift from the gift panel.
	 */
	protected LiveStateListener liveStateListener = new LiveStateListener() {
		@Override
		public boolean isLandscape() {
			return stateBean != null && stateBean.watchLand;
		}

		@Override
		public boolean isMuted() {
			return false;
		}

		@Override
		public boolean isTalking() {
			return false;
		}

		@Override
		public boolean isFollowing() {
			return false;
		}

		@Override
		public boolean isBlocked() {
			return screenCleared;
		}

		@Override
		public boolean isMicOn() {
			return false;
		}

		@Override
		public boolean isRecording() {
			return stateBean != null && stateBean.recordState;
		}

		@Override
		public boolean isAudioOpen() {
			return false;
		}

		@Override
		public boolean isAdmin() {
			return false;
		}

		@Override
		public boolean isRoomLocked() {
			return false;
		}

		@Override
		public boolean isConnected() {
			return false;
		}

		@Override
		public boolean isPkMode() {
			return false;
		}

		@Override
		public boolean isVideoOpen() {
			return true;
		}

		@Override
		public boolean isAnchorOnline() {
			return true;
		}

		@Override
		public GiftHalfBean getCurrentGift() {
			if (giftView != null) {
				return giftView.getGiftHalfBean();
			}
			return null;
		}

		@Override
		public boolean isValid() {
			return true;
		}
	};

	/**
	 * Builds a LiveMode for the audience filter from the display orientation. Field initializers
	 * leave liveFeed null and screenCleared false here, so the special flag passed is false. It
	 * also starts the shared countdown manager, which destroy stops.
	 */
	public GameBase() {
		LiveMode mode = new LiveMode(DisplayUtils.isLandscape(), true, false, screenCleared, false, false,
				liveFeed != null && liveFeed.isSpecial(), false);
		AudienceFileter.checkLiveMode(mode);
		CountDownManager.getInstance().start();
	}

	private void onGuessDialogShown() {

	}

	/**
	 * Requests the quick-buy gift for this anchor and room. isSameRoom drops answers that arrive
	 * after roomId has changed, and a result is shown on the bar and kept in fastGift for
	 * showFastGift.
	 */
	private void requestFastGift() {//根据游戏直播间 更新快速购买的信息
		if (anchorBean != null && fastGiftManager != null) {
			fastGiftManager.requestFastGift(anchorBean.uid, roomId, "", new FastGiftManager.FastGiftRequestCallback() {
				@Override
				public boolean isSameRoom(String roomId) {
					return TextUtils.equals(GameBase.this.roomId, roomId);
				}

				@Override
				public void onFastGift(@Nullable FastGift fastGift) {
					if (bottomActionManager == null || fastGift == null) {
						return;
					}
					bottomActionManager.setFastGift(fastGift);
					setFastGift(fastGift);
				}
			});
		}
	}

	/**
	 * Shows the visible icon and lets hideIconTask hide it 5 seconds later.
	 */
	private void showNobleVisibleIcon() {
		nobleIcon.setVisibility(View.VISIBLE);
		nobleIcon.setImageResource(com.ixvavan.kuaiya.R.drawable.bq8);
		nobleIcon.postDelayed(hideIconTask, 5000);
	}

	/**
	 * The view is filled even when it is hidden, so its content stays current, but it stays
	 * invisible while the screen is cleared or recording runs.
	 */
	private void showGongmu(ChatGongmu chatGongmu) {
		if (simuView == null) {
			return;
		}
		simuView.showGongmu(chatGongmu);
		if (screenCleared) {
			simuView.setVisibility(View.INVISIBLE);
		} else {
			if (stateBean != null && stateBean.recordState) {
				simuView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Same visibility rule as showGongmu, for simulated push data.
	 */
	private void showSimu(PushSimuBean data) {
		if (simuView == null) {
			return;
		}
		simuView.show(data);
		if (screenCleared) {
			simuView.setVisibility(View.INVISIBLE);
		} else {
			if (stateBean != null && stateBean.recordState) {
				simuView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void showGuessDialog() {
		showGuessDialog(true, false);
	}

	/**
	 * Returns at once after release. requestDanceHide allows only one request per play view
	 * through guessDialogRequested, and a dialog already showing is left alone. forceShow builds a
	 * new dialog each time; otherwise an existing one is reused.
	 */
	private void showGuessDialog(boolean forceShow, boolean requestDanceHide) {
		if (released) {
			return;
		}
		if (requestDanceHide) {
			if (playView.guessDialogRequested) {
				return;
			} else {
				playView.guessDialogRequested = true;
			}
		}
		if (guessDialog != null && guessDialog.isShowing()) {
			return;
		}
		if (forceShow) {
			createGuessDialog();
		} else {
			if (guessDialog == null) {
				createGuessDialog();
			}
		}
		guessDialog.setCanceledOnTouchOutside(false);
		// The dialog asks through this lambda whether the link watch manager is linking.
		guessDialog.setStateListener(() -> playView.getLinkWatchManager() != null && playView.getLinkWatchManager().isLinking());
		guessDialog.show();
		onGuessDialogShown();
	}

	/**
	 * Pushes the feed and anchor into every bound component; initData and updateData call it after
	 * setting the fields. author is read by focusView, buffGiftManager and inputView without a
	 * check, and both callers only get here with a non-null author.
	 */
	private void bindRoom(String relateId, LiveFeed feed, AuchorBean author) {
		stateBean.updateWatches(feed.watches);
		if (focusView != null) {
			focusView.setFeed(feed);
			focusView.updateFollowState(author.followed);
			focusView.setVisibility(View.VISIBLE);
		}
		if (danmakuManager != null) {
			danmakuManager.setAnchor(author);
			// Danmu visibility is applied from the stored flag each time a room binds, so a
			// switched room keeps the user's choice.
			setDanmuOpen(stateBean.showDamu);
		}
		if (null != bottomActionManager) {
			bottomActionManager.setDanmuState(stateBean.showDamu);
		}
		if (null != noticeGroup) {
			noticeGroup.setRoomId(relateId);
			noticeGroup.setOwnerUid(author == null ? "" : author.getUid());
		}
		if (h5Group != null) {
			h5Group.setRoomInfo(UserUtils.getCurrentUser(), author, relateId);
		}
		if (giftView != null) {
			// Sets the panel's source type to 15 with this feed's relate id; 15 is the same
			// platform value onGiftClick and the filter request use.
			giftView.setFrom(697);
			giftView.setSourceInfo(15, "live", feed.relateid);
			giftView.setAnchor(author);
			giftView.setSupport3DGift(feed.isSupport3DGift());
			giftView.setSupportVirtualGift(feed.isSupportVirtualGift());
		}
		//进入直播间,脸映射设置
		if (giftGroup != null) {
			giftGroup.setBigGiftFlag(feed.isFaceU());
			giftGroup.setBigGiftPlaying(feed.isWatchingRender());
		}
		if (buffGiftManager != null) {
			buffGiftManager.setUserId(author.getUid());
			buffGiftManager.setRoomId(relateId);
		}
		if (null != profileGroup) {
			profileGroup.setLiveFeed(feed);
		}
		if (null != inputView) {
			inputView.setRoomInfo(relateId, author.uid, UserUtilsLite.getUserId(), feed == null ? "" : feed.publicroom);
		}
		if (null != snaper) {
			snaper.setImage(feed.image);
			snaper.setRoomId(relateId);
			snaper.setAnchorUid(author == null ? "" : author.getUid());
		}
		if (null != recorderGroup) {
			recorderGroup.setRoomId(relateId);
			recorderGroup.setAnchor(author);
		}
		if (null != redPacketGroup) {
			redPacketGroup.setFeedId(relateId);
			redPacketGroup.setAnchor(author);
		}
		if (null != chipGiftContainer) {
			chipGiftContainer.setRoomId(relateId);
			chipGiftContainer.setAnchorId(author == null ? "" : author.getUid());
		}
	}

	/**
	 * For non-user shares the hot-word strip is hidden around the share call and shown again right
	 * after; user shares leave the strip alone.
	 */
	private void showShare(boolean isUserShare) {
		if (null != hotWordView && !isUserShare) {
			hotWordView.hideForShot();
		}
		if (playView != null) {
			playView.shareWithPermission((liveFeed != null ? liveFeed.relateid : ""),
					(anchorBean != null ? anchorBean.getUid() : ""),
					(anchorBean != null ? anchorBean.getVerifiedName() : ""), isUserShare, false, "");
		}
		if (null != hotWordView && !isUserShare) {
			hotWordView.showAfterShot();
		}
	}

	/**
	 * 判断是否需要自动弹出猜你喜欢弹窗
	 */
	private void checkAndShowLiveGuess() {
		// Skipped in landscape. With channel info, the entry background is changed and, once the
		// helper agrees, the dialog is prepared and marked shown for this channel and user.
		if (stateBean != null && stateBean.watchLand) {
			return;
		}
		DispatchChannelInfo dispatchInfo = playView != null ? playView.getChannelInfo() : null;
		if (dispatchInfo != null) {
			playView.dispatchTitleView.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.sc);
		}
		LiveGuessLikeShowManager guessShowHelper = LiveGuessLikeShowManager.INSTANCE;
		boolean shouldShow = guessShowHelper.shouldShow(dispatchInfo != null ? dispatchInfo.getName() : null, UserUtilsLite.getUserId());
		LivingLog.info("GameBase", "checkAndShowLiveGuest,shouldShow:" + shouldShow);
		if (!shouldShow) {
			return;
		}
		if (dispatchInfo != null) {
			playView.prepareGuessDialog();
			guessShowHelper.markShown(dispatchInfo.getName(), UserUtilsLite.getUserId());
		}
		// The show itself runs as message 102366 one second later, and any earlier copy is removed
		// first, so only one is pending.
		handler.removeMessages(102366);
		handler.sendEmptyMessageDelayed(102366, 1000);

	}

	/**
	 * 创建弹窗对象
	 */
	private void createGuessDialog() {
		// The host activity is passed as a channel loader only when it implements
		// ChannelLoadHelper.
		LiveChannelDataLoader.ChannelLoadHelper loadhelper = null;
		if (playView != null && playView.getWatchActivity() instanceof LiveChannelDataLoader.ChannelLoadHelper) {
			loadhelper = (LiveChannelDataLoader.ChannelLoadHelper) playView.getWatchActivity();
		}
		guessDialog = new LiveGusseDialog(playView.getWatchActivity(), roomId, playView.getChannelInfo(), loadhelper);
		guessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Closing the dialog cancels its pending auto-dismiss.
				handler.removeMessages(100);
			}
		});
	}

	public void switchMode() {
		if (null != modeListener) {
			modeListener.onModeChanged(false);
		}
	}

	/**
	 * Stops danmaku, the shared screenshot listener and the countdown, and removes the pending
	 * guess show and dismiss messages. releaseRoom removes message 10008.
	 */
	public void destroy() {
		LivingLog.debug("GameBase", "destroy");
		if (danmakuManager != null) {
			danmakuManager.destroy();
		}
		ScreenShotListenManager.getInstance().stopListen();
		ScreenShotListenManager.getInstance().setListener(null);
		CountDownManager.getInstance().stop();
		handler.removeMessages(102366);
		handler.removeMessages(100);
	}

	//请求更多之后返回的结果，把数据都拼到之前到数据中
	public void appendLiveList(List<LiveFeed> feeds, boolean requestMore, boolean more) {
		DispatchChannelInfo dispatchInfo = playView.getChannelInfo();
		if (dispatchInfo != null) {
			// The channel info holds the merged list, and the guess dialog is then given the whole
			// list with the caller's more flag.
			dispatchInfo.appendLiveList(feeds, requestMore);
		}
		if (guessDialog != null && dispatchInfo != null) {
			List<LiveFeed> lives = dispatchInfo.getDispatchFeeds();
			guessDialog.onFeedsLoaded(lives, true, more);
		}
	}

	public void onEnlarge() {
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), "view_enlarge");
		playView.setEnlarged(true);
	}

	/**
	 * Drops chats without a sender, receiver or gift. A regular gift to this anchor adds income
	 * under its day; a gift to the current user updates the wallet and posts a successful
	 * ChargeResult with the new balance; the gift is then queued for animation. Sun gifts are
	 * queued without income.
	 */
	public void handleGiftChat(ChatGift chat) {
		if (chat == null) {
			return;
		}
		int type = chat.type;
		if (chat.mAuthorBean == null || chat.mReceiver == null) {
			return;
		}
		if (chat.mGiftBean == null) {
			return;
		}
		if (chat.mGiftBean.isGift()) {
			if (anchorBean != null
					&& TextUtils.equals(anchorBean.uid, chat.mReceiver.getUid())) {
				// The creation time is formatted as yyyyMMdd digits and parsed as a long, with
				// GiftConstant.DEFAULT_DATE as the fallback.
				long time = NumberUtils.parseLong(TimeUtils.formatTime(chat.creatime, "yyyyMMdd"), GiftConstant.DEFAULT_DATE);
				if (stateBean != null) {
					stateBean.updateIncome(time, chat.getIncome());
				}
			} else if (TextUtils.equals(UserUtilsLite.getUserId(), chat.mReceiver.getUid())) {
				//更新自己的余额
				WalletManager.setBalance(UserUtilsLite.getUserId(), chat.receiverBalance);
				//发送一次充值信息回去  更新余额
				ChargeResult result = new ChargeResult();
				result.success = true;
				result.amount = chat.receiverBalance;
				EventBusManager.getInstance().getBus().post(result);
			}
			playView.initGiftGroup();
			if (giftGroup != null) {
				giftGroup.addGift(chat);
			}
		} else if (chat.mGiftBean.isSunGift()) {
			playView.initGiftGroup();
			if (giftGroup != null) {
				giftGroup.addGift(chat);
			}
		}
		// When the buff manager treats the chat as a buff gift, the gift panel is closed.
		if (giftView != null && buffGiftManager.handleBuffGift(chat)) {
			giftView.close(false);
		}
	}

	/**
	 * Only type 10 entries are handled. For the current user, vehicle_enable is recomputed from
	 * the ids of the equipped mounts or voice mounts. Users without a mount whose medal is at most
	 * 1, or who are official, and who are not already showing, go to the priority or front queue.
	 * Everyone else goes to the normal queue with both flags cleared and a log line.
	 */
	public void onJoinQuit(IJoinQuit joinQuit) {
		if (joinQuit.getType() == 10) {
			AuchorBean auchorBean = joinQuit.getAuchorBean();
			if (auchorBean == null) {
				return;
			}
			if (TextUtils.equals(auchorBean.uid, UserUtilsLite.getUserId())) {
				boolean hasMount = false;
				EquipmentsBean equipments = auchorBean.equipments;
				if (equipments != null) {
					ActivityBean activity = equipments.activity;
					if (activity != null) {
						ActivityItemBean mounts = activity.mounts;
						ActivityItemBean mountsVoice = activity.mounts_voice;
						hasMount = (mounts != null && !TextUtils.isEmpty(mounts.id))
								|| (mountsVoice != null && !TextUtils.isEmpty(mountsVoice.id));
					}
				}
				auchorBean.vehicle_enable = hasMount;
			}
			if (auchorBean != null && tuhaoView != null) {
				if (!auchorBean.isEquipmentMountEnable() && (auchorBean.getTuHaoMedal() <= 1 || auchorBean.isOfficial())
						&& !tuhaoView.isShowing(auchorBean)) {
					// New nobles are queued with priority, which is raised when the entrant is the
					// current user; the user's own newbie entry goes to the front.
					if (auchorBean.isNewNoble) {
						auchorBean.newbiew = false;
						tuhaoView.enqueueWithPriority(auchorBean, TextUtils.equals(auchorBean.getUid(), UserUtilsLite.getUserId()));
					} else if (auchorBean.newbiew && TextUtils.equals(auchorBean.getUid(), UserUtilsLite.getUserId())) {
						auchorBean.newbiew = true;
						tuhaoView.enqueueFront(auchorBean, true);
					}
				} else {
					auchorBean.newbiew = false;
					auchorBean.isNewNoble = false;
					tuhaoView.enqueue(auchorBean);
					LogManager.getInstance()
							.log("play-\u571f\u8c6a\u8fdb\u573a, roomId:" + joinQuit.getRelateid() + ", medal:"
									+ auchorBean.getTuHaoMedal() + ",official:" + auchorBean.isOfficial() + " uid:"
									+ auchorBean.getUid() + ", level:" + auchorBean.level + ", name:"
									+ auchorBean.getVerifiedName() + ", newbie:" + auchorBean.newbiew);
				}
			}
		}
	}

	/**
	 * Portrait uses half the screen height, for example 1920 becomes 960; landscape uses the full
	 * height. A dialog already showing is dismissed and replaced.
	 */
	public void openImChat(long uid) {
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
	 * Type 9 messages with a gift level or gift comment go to the fly screen. Type 36 lines fly
	 * when the author's level reaches the configured limit, and for the user's own lines they
	 * raise the stored level. Type 159 fans-group level lines fly as group items. Every text is
	 * then added to the chat list.
	 */
	public void onChatText(BaseChatText text) {
		int type = text.type;
		if (type != 9) {
			if (type != 36) {
				if (type == 159 && text instanceof ChatFansGroupMemberLevel) {
					ChatFansGroupMemberLevel level = (ChatFansGroupMemberLevel) text;
					if (flyManager != null) {
						flyManager.addGroupLevelItem(level);
					}
				}
			} else if (type == 36) {
				AuchorBean author = text.mAuthorBean;
				if (author != null) {
					if (author.level >= PreferenceManager.getFlyLevelLimit()) {
						if (flyManager != null) {
							flyManager.addTextItem(text);
						}
					}
					// The stored level only moves up: stored 5 with a line at 7 sets 7, while
					// stored 7 with a line at 5 keeps 7.
					if (UserUtilsLite.getUserId().equals(text.mAuthorBean.getUid())) {
						int myLevel = UserUtilsLite.getLevel();
						int level = text.mAuthorBean.level;
						if (myLevel < level) {
							UserUtils.setLevel(level);
						}
					}
				}
			} else {
				if (flyManager != null && text.mAuthorBean != null) {
					flyManager.addTextItem(text);
				}
			}
		} else if (text instanceof ChatMsg) {
			ChatMsg msg = (ChatMsg) text;
			if (msg.giftLevel > 0 || msg.giftComment > 0) {
				flyManager.addChatMsgItem(msg);
			}
		}
		addChat(text);
	}

	public void onReduce() {
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_reduce");
		playView.setEnlarged(false);
	}

	/**
	 * Open tips are dismissed before recording starts. When recording is disabled, a toast is
	 * shown instead.
	 */
	public void onRecordClick() {
		if (!playView.disableFeatures.getRecord()) {
			if (null != playView.tipsTask) {
				playView.tipsTask.dismiss();
			}
			playView.recorderGroup.startRecord();
		} else {
			ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.b3n));
		}
	}

	/**
	 * Dispatches room push chats by type to the finish view, pause and resume, kick-out, notices,
	 * activities, income, follow, fans group, heat and scroll lock.
	 */
	public void onChat(BaseChat chat) {
		switch (chat.type) {
			// The share panel is closed, then the finish view shows this room, feed and anchor,
			// and the listener is told the live ended.
			case 3: {
				if (shareGroup != null) {
					shareGroup.dismiss();
				}
				playView.showFinishView(roomId, liveFeed, anchorBean, true);
				if (null != playView.liveStateListener) {
					playView.liveStateListener.onLiveFinish();
				}
				break;
			}
			case 31:
				if (chat instanceof ChatGongmu) {
					showGongmu((ChatGongmu) chat);
				}
				break;
			case 33: {
				// Pause and resume set the feed's pause flag before the listener is told, so
				// listeners read the new flag.
				if (liveFeed != null) {
					liveFeed.setPause(true);
				}
				if (null != playView.liveStateListener) {
					playView.liveStateListener.onSessionPaused();
				}
				break;
			}
			case 34: {
				if (liveFeed != null) {
					liveFeed.setPause(false);
				}
				if (null != playView.liveStateListener) {
					playView.liveStateListener.onLiveRefresh();
				}
				break;
			}
			// Tears down and finishes the activity, toasts the kick-out text or a default, and
			// posts a MinisizeWatchInfo with state 0. Type 10001 with errno 1614 does the same.
			case 37: {
				destroy();
				playView.getWatchActivity().finish();
				if (chat instanceof ChatKickOut) {
					ToastUtils.showToast(AppEnvLite.getContext(), ((ChatKickOut) chat).text);
				} else {
					ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.a9p));
				}
				MinisizeWatchInfo info = new MinisizeWatchInfo();
				info.setState(0);
				EventBusManager.getInstance().getBus().post(info);
				break;
			}
			case 51: {
				if (null != playView.liveStateListener) {
					playView.liveStateListener.onReset();
				}
				break;
			}
			case 68:
				// A world gift reaches the notice provider only with sender, receiver and gift
				// present.
				if (chat instanceof ChatGiftWorld) {
					ChatGiftWorld world = (ChatGiftWorld) chat;
					if (world != null && world.mAuthorBean != null && world.mReceiver != null && world.mGiftBean != null) {
						if (playView.noticeProvider != null) {
							playView.noticeProvider.add(world);
							LogManager.getInstance()
									.log("world-gift,play receive msg, sender:" + world.mAuthorBean.getUid()
											+ ", relateId:" + world.getRelateid() + ", giftName:" + world.mGiftBean.giftname);
						}
					}
				}
				break;
			case 73:
			case 80:
			case 123:
			case 131:
			case 134: {
				if (playView.noticeProvider != null) {
					playView.noticeProvider.add(chat);
					LogManager.getInstance().log("notice,play receive msg, type:" + chat.type + ", roomId:" + chat.roomId);
				}
				break;
			}
			case 81:
				if (chat == null) {
					return;
				}
				if (chat instanceof ChatGiftDelay) {
					ChatGiftDelay delay = (ChatGiftDelay) chat;
					// The toast appears only when checkMinuteInterval allows it for this receiver
					// and user; onGiftSent uses the same check with false.
					if (giftGroup != null && giftGroup.checkMinuteInterval(delay.receiverid, UserUtilsLite.getUserId(), true)) {
						ToastUtils.showToast(AppEnvLite.getContext(), chat.text);
					}
				}
				break;
			case 104:
			case 105: {
				if (h5Group != null) {
					h5Group.onChat(chat);
				}
				break;
			}
			case 110:
				if (chat instanceof ChatGift) {
					ChatGift gift = (ChatGift) chat;
					if (gift.mReceiver != null) {
						GiftBean giftBean = gift.mGiftBean;
						if (giftBean != null && giftBean.isGift()) {
							// Type 110 gifts only add income for this anchor; unlike
							// handleGiftChat they are not queued for animation.
							if (anchorBean != null && TextUtils.equals(anchorBean.uid, gift.mReceiver.uid)) {
								long time = NumberUtils.parseLong(TimeUtils.formatTime(gift.creatime, "yyyyMMdd"), GiftConstant.DEFAULT_DATE);
								if (stateBean != null) {
									stateBean.updateIncome(time, gift.getIncome());
								}
							}
						}
					}
				}
				break;
			case 127:
			case 270:
				// These activity types go straight to the subscript group.
				subscriptGroup.addActivity(chat);
				break;
			case 144:
				if (chat instanceof ChatChipGift) {
					ChipGiftBean chipGiftBean = ((ChatChipGift) chat).chipGiftBean;
					if (anchorBean != null) {
						// The chip gift is tagged with this anchor and room before the container
						// receives it.
						chipGiftBean.uid = anchorBean.uid;
					}
					chipGiftBean.roomid = roomId;
					playView.chipGiftContainer.receiveChipGift(chipGiftBean);
				}
				break;
			case 195:
				if (chat instanceof ChatAccessDay) {
					ChatAccessDay day = (ChatAccessDay) chat;
					if (stateBean != null) {
						// The income here is the seven-day figure carried by the line, stored
						// under the line's day.
						long time = NumberUtils.parseLong(TimeUtils.formatTime(day.datetime, "yyyyMMdd"), GiftConstant.DEFAULT_DATE);
						stateBean.updateIncome(time, day.income_p_seven_days);
					}
				}
				break;
			case 265:
				if (chat instanceof LiveCustomActivityBean) {
					LiveCustomActivityBean customBean = (LiveCustomActivityBean) chat;
					if (customBean != null) {
						Icon_list scriptBean = customBean.mScriptBean;
						// Custom activity icons reach visitors only when visitor_see is 1. Tangram
						// icons are wrapped in a LashouSubscriptTangramBean of type 1004 and a
						// LashouActivityBean, and the break leaves the switch; other icons are
						// added as custom activities.
						if (scriptBean != null && (scriptBean.visitor_see == 1 || UserUtilsLite.isLogin())) {
							if (customBean.mScriptBean.is_tangram) {
								LashouSubscriptTangramBean tangramBean = new LashouSubscriptTangramBean();
								Icon_list iconBean = customBean.mScriptBean;
								tangramBean.mScriptBean = iconBean;
								tangramBean.activity_id = iconBean.activity_id;
								tangramBean.type = 1004;
								tangramBean.templateUrl = iconBean.templateUrl;
								tangramBean.iconData = iconBean.iconData;
								LashouSubscriptManager.getInstance().addIcon(tangramBean.mScriptBean);
								subscriptGroup.addTangram(tangramBean);
								LashouActivityBean activityBean = new LashouActivityBean();
								activityBean.mScriptBean = tangramBean;
								subscriptGroup.addActivity(activityBean);
								break;
							}
							LashouSubscriptManager.getInstance().addIcon(customBean.mScriptBean);
							subscriptGroup.addCustomActivity(customBean);
						}
					}
				}
				break;
			case 269:
				if (chat instanceof LashouActivityBean) {
					LashouActivityBean activityBean = (LashouActivityBean) chat;
					if (activityBean != null) {
						LashouSubscriptDefaultBean scriptBean = activityBean.mScriptBean;
						// Only tangram script beans that visitors may see, or that a logged-in
						// user sees, are registered and added.
						if (scriptBean != null && scriptBean instanceof LashouSubscriptTangramBean) {
							LashouSubscriptTangramBean tangramBean = (LashouSubscriptTangramBean) scriptBean;
							if (tangramBean != null && (tangramBean.mScriptBean.visitor_see == 1 || UserUtilsLite.isLogin())) {
								LashouSubscriptManager.getInstance().addIcon(tangramBean.mScriptBean);
								subscriptGroup.addTangram(tangramBean);
								subscriptGroup.addActivity(chat);
							}
						}
					}
				}
				break;
			case 279:
				if (chat instanceof ChatFollowMsg) {
					if (((ChatFollowMsg) chat).isFollowed()) {
						focusView.updateFollowState(true);
					}
					// The focus view refreshes on every follow line, and switches to followed only
					// when the line says so.
					focusView.refresh();
				}
				break;
			case 280:
				if (chat instanceof ChatFansGroupSignRemind) {
					ChatFansGroupSignRemind remind = (ChatFansGroupSignRemind) chat;
					String anchor = remind.anchor;
					if (anchor != null) {
						if (anchorBean != null && anchor.equals(anchorBean.getUid())) {
							FragmentActivity activity = playView.getWatchActivity();
							// The instanceof test also fails when the activity is null.
							if (activity instanceof FragmentActivity) {
								Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("FansGroupDialogFragment");
								if (fragment == null) {
									// Message 103 plays the follow join animation on the focus
									// view.
									handler.sendEmptyMessage(103);
									// In disturb mode the dialog is stored for later instead of
									// shown. endtime is now in seconds plus the disturb expire, or
									// plus 300 without disturb info; at 1000 seconds with no
									// disturb info it is 1300. The break leaves the switch.
									if (DialogDisturbWatcher.getInstance().isInDisturbMode()) {
										PushActiveDialogBean dialogBean = new PushActiveDialogBean();
										dialogBean.mAuthorId = anchor;
										dialogBean.mType = 888888;
										BaseChat.Disturb disturb = remind.disturb;
										if (disturb != null) {
											dialogBean.mode = disturb.mode;
											dialogBean.endtime = System.currentTimeMillis() / 1000L + remind.disturb.expire;
										} else {
											dialogBean.endtime = System.currentTimeMillis() / 1000L + 300L;
										}
										DialogDisturbWatcher.getInstance().saveDialogBean(dialogBean);
										break;
									}
									FansGroupDialogFragment.showDialog(activity, anchor);
									break;
								}
								if (fragment instanceof FansGroupDialogFragment) {
									((FansGroupDialogFragment) fragment).refresh();
								}
							}
						}
					}
				}
				break;
			case 282: {
				if (playView != null) {
					UserListAdapter adapter = playView.userListAdapter;
					if (adapter != null && chat instanceof ChatUpdataRank) {
						// The adapter is refilled from the state bean's lists; the rank line
						// itself carries none.
						adapter.setData(stateBean.mUserList, stateBean.mNamingList);
					}
				}
				break;
			}
			case 290:
				if (chat instanceof ChatUpdateHeat) {
					if (popularityView != null) {
						ChatUpdateHeat heat = (ChatUpdateHeat) chat;
						// Heat goes to both the popularity view and the profile group, so the
						// popularity card shows the same numbers.
						popularityView.updateHeat(heat.current_heat, heat.highest_heat);
					}
					if (profileGroup != null) {
						ChatUpdateHeat heat = (ChatUpdateHeat) chat;
						profileGroup.updateHeat(heat.current_heat, heat.highest_heat);
					}
				}
				break;
			case 308:
				// Only program notices with msgType 3 toast their text.
				if (chat instanceof ChatProgramNotice && ((ChatProgramNotice) chat).msgType == 3) {
					ToastUtils.showToast(AppEnvLite.getContext(), chat.text);
				}
				break;
			case 1402: {
				if (anchorBean != null) {
					// Scrolling between rooms is disabled when preferences lock it for this anchor
					// and room, and enabled otherwise. Without an anchor nothing changes.
					if (PreferenceManager.isScrollLocked(anchorBean.uid, chat.roomId)) {
						if (playView.scrollController != null) {
							playView.scrollController.setScrollEnabled(false);
						}
						break;
					}
					if (playView.scrollController != null) {
						playView.scrollController.setScrollEnabled(true);
					}
				}
				break;
			}
			case 10001:
				if (chat.errno == 1614) {
					destroy();
					playView.getWatchActivity().finish();
					if (!TextUtils.isEmpty(chat.errmsg)) {
						ToastUtils.showToast(AppEnvLite.getContext(), chat.errmsg);
					}
					MinisizeWatchInfo info = new MinisizeWatchInfo();
					info.setState(0);
					EventBusManager.getInstance().getBus().post(info);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Needs the play view, state and anchor; the send uses platform 15 and this room.
	 */
	public void onExternalGiftClick() {
		if (externalGiftManager != null) {
			if (playView == null || stateBean == null || anchorBean == null) {
				return;
			}
			externalGiftManager.sendGift(playView.getWatchActivity(), anchorBean.uid, 15, roomId, "");
		}
	}

	/**
	 * Always builds a new dialog, like a forced show, and then cancels the pending auto-show and
	 * auto-dismiss so neither timer acts on it.
	 */
	public void showGuessDialogDirectly() {
		if (guessDialog != null && guessDialog.isShowing()) {
			return;
		}
		LiveChannelDataLoader.ChannelLoadHelper loadhelper = null;
		if (playView != null && playView.getWatchActivity() instanceof LiveChannelDataLoader.ChannelLoadHelper) {
			loadhelper = (LiveChannelDataLoader.ChannelLoadHelper) playView.getWatchActivity();
		}
		guessDialog = new LiveGusseDialog(playView.getWatchActivity(), roomId, playView.getChannelInfo(), loadhelper);
		guessDialog.setCanceledOnTouchOutside(false);
		guessDialog.setStateListener(() -> playView.getLinkWatchManager() != null && playView.getLinkWatchManager().isLinking());
		guessDialog.show();
		onGuessDialogShown();
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), LiveGusseDialog.liveMoreClickEvent);
		handler.removeMessages(102366);
		handler.removeMessages(100);
		if (!PreferenceManager.isGuessShown()) {
			PreferenceManager.setGuessShown(true);
		}
	}

	/**
	 * A tap while the popup shows dismisses it. Otherwise any old manager is released and a new
	 * one built for the current orientations, which locks orientation while a popup is up. Guests
	 * go to login.
	 */
	public void onMessageClick() {
		if (UserUtilsLite.isLogin()) {
			if (playView.messagePopupManager != null && playView.messagePopupManager.isShowing()) {
				playView.messagePopupManager.dismiss();
			} else {
				if (playView.messagePopupManager != null) {
					playView.messagePopupManager.release();
				}
				playView.messagePopupManager = new MessagePopupManager(playView.getWatchActivity(),
						1, stateBean.videoLand, stateBean.watchLand);
				playView.messagePopupManager.setOnShowListener(new MessagePopupManager.OnShowListener() {
					@Override
					public void onShow(boolean hasPopup) {
						if (hasPopup) {
							playView.lockOrientation(stateBean.videoLand);
						} else {
							playView.restoreOrientation(stateBean.videoLand);
						}
					}
				});
				playView.messagePopupManager.setLivingRoomListener(new LivingRoomListener() {
					public boolean isInLivingRoom() {
						return true;
					}
				});
			}
			if (anchorBean != null) {
				playView.messagePopupManager.setAnchor(anchorBean);
			}
			// show runs in both branches, so the dismissed popup is shown again by this call.
			playView.messagePopupManager.show(stateBean.watchLand, null);
			playView.messagePopupManager.setHalf(false);
			if (null != playView.tipsTask) {
				playView.tipsTask.dismiss();
			}
		} else {
			playView.jumpLogin();
		}
		if (stateBean.watchLand) {
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_message");
		}
	}

	/**
	 * The id and payload are not read; the world packet dialog opens whenever the red packet group
	 * is bound.
	 */
	public void onRedPacketOpen(final String id, JSONObject payload) {
		if (null != redPacketGroup) {
			redPacketGroup.showWorldPacketDialog();
		}
	}

	/**
	 * Turns the world packet into a notice for the play view's provider.
	 */
	protected void showWorldRedPacket(final WorldRedPacketItemBean dispatchItemBean) {
		playView.noticeProvider.add(NoticeProvider.buildRedPacketNotice(dispatchItemBean));
		LogManager.getInstance().log("notice,play handle worldpacket");
	}

	public void refreshPlayView() {
		if (playView != null) {
			playView.refresh();
		}
	}

	/**
	 * Called by the screenshot manager after initData registers this object. Unlike showShare, it
	 * does not hide the hot-word strip.
	 */
	@Override
	public void onScreenShot() {
		playView.shareWithPermission((liveFeed != null ? liveFeed.relateid : ""),
				(anchorBean != null ? anchorBean.getUid() : ""),
				(anchorBean != null ? anchorBean.getVerifiedName() : ""), false, false, "");
	}

	public void initData(GameStateBean data) {
		LivingLog.debug("GameBase", "initData");
		// Data without a feed or an author is ignored, but screenshot listening starts either way.
		if (data != null && data.mLiveFeed != null && data.mAuthorBean != null) {
			stateBean = data;
			stateBean.setOnDataChangeListener(dataChangeListener);
			roomId = stateBean.mLiveFeed.relateid;
			anchorBean = stateBean.mAuthorBean;
			LogManagerLite.getInstance().info("GameBase", "initData mAuthorBean = " + anchorBean);
			LivingLog.trace("GameBase", "mAuthorBean = " + anchorBean, new Exception("applyJoinLog"));

			liveFeed = stateBean.mLiveFeed;
			if (focusView != null) {
				focusView.setDescription("" + stateBean.mIncome);
			}
			if (userListAdapter != null) {
				userListAdapter.setData(stateBean.mUserList, stateBean.mNamingList);
				userListAdapter.setAnchorInfo(anchorBean.getUid(), roomId);
			}
			// bindRoom runs after the fields are set, because it reads them through the state
			// bean.
			bindRoom(roomId, liveFeed, anchorBean);
			if (chatManager != null) {
				chatManager.setAnchor(anchorBean, liveFeed.relateid);
				// The room title is added as a local tip only when the chat manager exists.
				showTitleTip(liveFeed.title);
			}
			if (bottomActionManager != null) {
				bottomActionManager.setRoomId(roomId);
				bottomActionManager.refreshPkState(false, stateBean.isShowBuff());
				if (null != anchorBean) {
					bottomActionManager.setAnchorInfo(anchorBean.uid, roomId);
				}
				bottomActionManager.setActive(true);
			}

			// Asks for the anchor-specific gift filter with platform 15.
			HashMap<String, Object> params = new HashMap<>();
			params.put("platform", 15);
			HostSpecifiedGiftListFilter.INSTANCE.requestFilterList(anchorBean == null ? "" : anchorBean.getUid(), params);

			requestFastGift();

			if (null != hotWordView) {
				if (null != anchorBean) {
					hotWordView.setRoomInfo(anchorBean.uid, roomId);

					//进入直播间后延迟获取当前猜题
					handler.removeMessages(10008);
					handler.sendEmptyMessageDelayed(10008, 10000);
				}
			}

			if (null != hotWordGuess) {
				hotWordGuess.setGuessCallback(guessCallback);
			}
		}
		ScreenShotListenManager.getInstance().startListen();
		ScreenShotListenManager.getInstance().setListener(this);
	}

	/**
	 * First turns invisibility off, then enables it for nobles with hidden room access and shows
	 * the invisible icon for 5 seconds; other nobles have the icon hidden. If invisibility stayed
	 * off and the user can use and has turned on mystery mode, the mystery icon shows for 5
	 * seconds.
	 */
	public void updateNobleIcon() {
		NobleInvisibleHelper.setInvisibleEnabled(false);
		if (NobilityManager.getInstance().isNoble(UserUtils.getNobleId())) {
			boolean invisible = UserUtils.isHiddenRoomAccess();
			NobleInvisibleHelper.setInvisibleEnabled(invisible);
			if (invisible) {
				nobleIcon.setImageResource(com.ixvavan.kuaiya.R.drawable.bq9);
				nobleIcon.setVisibility(View.VISIBLE);
				nobleIcon.postDelayed(hideIconTask, 5000);
			} else {
				nobleIcon.setImageResource(com.ixvavan.kuaiya.R.drawable.bq8);
				nobleIcon.setVisibility(View.GONE);
			}
		} else {
			nobleIcon.setVisibility(View.GONE);
		}
		if (!NobleInvisibleHelper.isInvisibleEnabled() && NobilityManager.getInstance().canMystery(UserUtils.getNobleId()) && UserUtils.isMysteryMod()) {
			nobleIcon.setVisibility(View.VISIBLE);
			nobleIcon.setImageResource(com.ixvavan.kuaiya.R.drawable.bq_);
			nobleIcon.postDelayed(hideIconTask, 5000);
		}
	}

	/**
	 * Game sync runs first, then the buff price, each reading its own keys from the same data.
	 */
	public void onSyncData(MultiSyncData data) {
		if (data == null) {
			return;
		}
		handleGameSync(data);//游戏直播专用(h5相关)
		handleBuffPrice(data);
	}

	/**
	 * Posts room and user. join_from is new_join_from when set and join_from otherwise, and
	 * distance is sent as stored; without a tree map only rid and uid are sent.
	 */
	public void requestNobleVisible() {
		JsonRequest request = new JsonRequest(1, HttpConstant.LASHOU.NOBLE_VISIBLE, null);
		request.addPostParameter("rid", roomId);
		request.addPostParameter("uid", UserUtilsLite.getUserId());
		if (stateBean != null) {
			TreeMap<String, String> treeMap = stateBean.treeMap;
			if (treeMap != null) {
				String joinFrom = treeMap.get("new_join_from");
				if (TextUtils.isEmpty(joinFrom)) {
					joinFrom = stateBean.treeMap.get("join_from");
				}
				String distance = stateBean.treeMap.get("distance");
				request.addPostParameter("join_from", joinFrom);
				request.addPostParameter("distance", distance);
			}
		}
		HttpClient.addRequest(request);
	}

	/**
	 * Marks this object released, so showGuessDialog refuses to run, and dismisses the guess
	 * dialog.
	 */
	public void release() {
		released = true;
		if (guessDialog != null) {
			Utils.dismissDialog(guessDialog);
			guessDialog = null;
		}
	}

	/**
	 * Releases per-room state in each component and nulls anchorBean, liveFeed and roomId. Later
	 * calls that check them return early until initData or updateData binds a room again. playView
	 * must still be set, because its noticeProvider is read directly.
	 */
	public void releaseRoom() {
		LivingLog.debug("GameBase", "releaseRoom");
		if (null != danmakuManager) {
			danmakuManager.release();
		}
		if (buffGiftManager != null) {
			buffGiftManager.release();
		}
		if (snaper != null) {
			snaper.release();
		}
		if (recorderGroup != null) {
			recorderGroup.release();
		}
		if (null != stateBean) {
			stateBean.releaseRoom();
		}
		if (chipGiftContainer != null) {
			chipGiftContainer.release();
		}
		if (popularityView != null) {
			popularityView.setVisibility(View.INVISIBLE);
			popularityView.clear();
		}
		if (h5Group != null) {
			h5Group.release();
		}
		if (null != focusView) {
			focusView.release();
			focusView.setVisibility(View.INVISIBLE);
		}
		// The user list is cleared only while a state bean exists.
		if (userListAdapter != null && stateBean != null) {
			userListAdapter.clear();
		}
		if (null != flyManager) {
			flyManager.clearQueues();
		}
		if (null != giftGroup) {
			giftGroup.clearGifts();
			giftGroup.release();
		}
		if (null != tuhaoView) {
			tuhaoView.destroy();
		}
		if (null != playView.noticeProvider) {
			playView.noticeProvider.clear();
		}
		if (null != subscriptGroup) {
			subscriptGroup.clear(roomId);
		}
		if (null != guessEntry) {
			guessEntry.setVisibility(View.GONE);
		}

		if (null != profileGroup) {
			profileGroup.release();
		}
		if (null != bottomActionManager) {
			bottomActionManager.release();
			bottomActionManager.setGiftShowing(false);
			bottomActionManager.setActive(false);
		}
		if (null != externalGiftManager) {
			externalGiftManager.reset();
		}

		// The anchor is cleared after the components, because subscriptGroup.clear above still
		// uses roomId.
		anchorBean = null;
		LogManagerLite.getInstance().info("GameBase", "releaseRoom mAuthorBean = " + anchorBean);
		LivingLog.trace("GameBase", "mAuthorBean = null", new Exception("applyJoinLog"));
		liveFeed = null;
		roomId = null;

		// Listening stops, but the listener set by initData stays registered until destroy clears
		// it.
		ScreenShotListenManager.getInstance().stopListen();
		guessDialog = null;
		handler.removeMessages(102366);
		if (null != hotWordView) {
			hotWordView.release();
		}
		if (null != hotWordGuess) {
			hotWordGuess.release();
		}
		handler.removeMessages(10008);
	}

	/**
	 * Installs each listener on the bound components and resets focus, danmaku and guard. Call it
	 * after setRootLayout; components that are still null are skipped. With landscape video, the
	 * guess entry becomes invisible and the dialog is dismissed.
	 */
	public void reset() {
		LivingLog.debug("GameBase", "reset = ");
		if (focusView != null) {
			focusView.setClickListener(hostFocusListener);
			focusView.setLotteryTimeListener(null);
			focusView.reset();
		}
		if (guessDialog != null && guessDialog.isShowing()) {
			guessDialog.dismiss();
		}
		if (null != guessEntry) {
			if (stateBean != null && stateBean.watchLand) {
				guessEntry.setVisibility(View.GONE);
			} else {
				guessEntry.setVisibility(View.VISIBLE);
			}
		}
		if (null != chatManager) {
			chatManager.setOnItemCommentClickListener(commentClickListener);
			chatManager.setChatBeanListener(chatBeanListener);
		}
		if (null != popularityView) {
			popularityView.setOnClickListener(popularityClickListener);
		}
		if (null != bottomActionManager) {
			// This object serves as both the bottom action and the game action; revert removes the
			// game action again.
			bottomActionManager.setBottomAction(this);
			bottomActionManager.setGameAction(this);
			bottomActionManager.setWatchMoreListener(watchMoreListener);
			bottomActionManager.setLiveStateListener(liveStateListener);
		}
		if (null != subscriptGroup) {
			subscriptGroup.setLiveStateListener(liveStateListener);
		}
		if (null != cartIcon) {
			cartIcon.setOnClickListener(this);
		}
		if (null != guessEntry) {
			guessEntry.setOnClickListener(this);
		}
		if (null != flyManager) {
			flyManager.setItemClickListener(flyClickListener);
		}
		if (null != noticeGroup) {
			noticeGroup.setListener(noticeListener);
		}
		if (null != giftView) {
			giftView.setOnGiftCallBack(giftCallback);
			giftView.setBackpackUseListener(backpackListener);
			giftView.setInvisibleCallback(invisibleCallback);
		}
		if (null != userListAdapter) {
			userListAdapter.setOnAnchorClickListener(anchorClickListener);
		}
		if (null != inputView) {
			inputView.setInvisibleCallback(invisibleCallback);
		}
		if (null != tuhaoView) {
			tuhaoView.setClickListener(tuhaoClickListener);
		}
		if (null != buffGiftManager) {
			buffGiftManager.setListener(buffGiftListener);
		}
		if (snaper != null) {
			snaper.setInvisibleCallback(invisibleCallback);
			snaper.setWatchSnaperListener(snaperListener);
		}
		if (recorderGroup != null) {
			recorderGroup.setInvisibleCallback(invisibleCallback);
			recorderGroup.setRecorderGroupListener(recorderListener);
		}
		if (null != h5Group) {
			h5Group.setH5WatchGroupListener(h5Listener);
		}
		if (null != shareGroup) {
			shareGroup.setWatchShareGroupListener(shareListener);
			shareGroup.setInvisibleCallback(invisibleCallback);
		}
		if (null != playView) {
			playView.setOnClickListener(null);
			playView.setNobleInvisibleCallback(invisibleCallback);
		}
		if (chipGiftContainer != null) {
			chipGiftContainer.setPermissionListener(new ChipGiftAnimationContainer.ChipGiftPermissionListener() {
				@Override
				public boolean isAllowed() {
					// Chip gifts are allowed with no state bean, or while the screen is not
					// cleared and recording is off.
					return stateBean == null || (!screenCleared && !stateBean.recordState);
				}
			});
		}
		if (null != danmakuManager) {
			danmakuManager.reset();
		}
		if (null != guardManager) {
			guardManager.reset();
		}
		if (giftGroup != null) {
			giftGroup.updateLayout(false, false, false, false);
		}
		if (null != redPacketGroup) {
			redPacketGroup.setListener(redPacketListener);
		}
		if (null != noticeGroup && stateBean != null) {
			noticeGroup.onOrientationChanged(stateBean.watchLand);
		}
		if (stateBean != null && stateBean.videoLand) {
			guessEntry.setVisibility(View.INVISIBLE);
			if (guessDialog != null) {
				guessDialog.dismiss();
			}
		}
	}

	/**
	 * Flips the stored flag, then updates the bar icon and the overlays through setDanmuOpen, and
	 * reports on or off.
	 */
	public void onDanmuToggle() {
		stateBean.updateShowDamu(!stateBean.showDamu);
		bottomActionManager.setDanmuState(stateBean.showDamu);
		setDanmuOpen(stateBean.showDamu);
		if (stateBean.showDamu) {
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "message_on");
		} else {
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "message_off");
		}
	}

	/**
	 * Undoes the game wiring: the bar loses its game action, snapper and recorder are released,
	 * the simu view and hot-word menu are hidden, and the fans dialog is dismissed.
	 */
	public void revert() {
		LivingLog.debug("GameBase", "revert");
		if (bottomActionManager != null) {
			bottomActionManager.setGameAction(null);
		}
		if (snaper != null) {
			snaper.release();
		}
		if (recorderGroup != null) {
			recorderGroup.release();
		}
		if (simuView != null) {
			simuView.setVisibility(View.INVISIBLE);
		}
		if (playView.hotWordsMenu != null) {
			playView.hotWordsMenu.hide();
		}
		if (playView.getWatchActivity() instanceof FragmentActivity) {
			FansGroupDialogFragment.dismissDialog(playView.getWatchActivity());
		}
		if (null != guessEntry) {
			if (stateBean != null && stateBean.watchLand) {
				guessEntry.setVisibility(View.GONE);
			} else {
				guessEntry.setVisibility(View.VISIBLE);
			}
		}
		boolean watchLand = stateBean != null && stateBean.watchLand;
		// A showing guess dialog is closed unless its 5 second auto-dismiss is still pending in
		// portrait; in landscape it is closed in either case.
		if (guessDialog != null && guessDialog.isShowing() && (!handler.hasMessages(100) || watchLand)) {
			guessDialog.dismiss();
		}
	}

	/**
	 * Type 250 sends are fly comments. The message gets the fly id and level and goes to the fly
	 * screen, then the cost comes from free cards when payType is "2" and from the wallet by the
	 * fly price otherwise.
	 */
	public void onSendComment(BaseChatText text, int type, String payType) {
		addChat(text);
		if (text instanceof ChatMsg) {
			ChatMsg msg = (ChatMsg) text;
			if (flyManager != null && type == 250) {
				msg.giftComment = FlyCommentManager.getInstance().getFlyId();
				msg.giftLevel = FlyCommentManager.getInstance().getFlyLevel();
				flyManager.addChatMsgItem(msg);
				if (TextUtils.equals("2", payType)) {
					// Free cards drop by the card cost and stop at 0, so 3 cards with a cost of 5
					// leave 0; with no cards nothing changes.
					int count = UserUtils.getFlyFreeNum();
					if (count > 0) {
						int left = count - FlyCommentManager.getInstance().getCardCost();
						UserUtils.setFlyFreeNum(left < 0 ? 0 : left);
					}
				} else {
					WalletManager.setBalance(UserUtilsLite.getUserId(),
							WalletManager.getBalance(UserUtilsLite.getUserId()) - FlyCommentManager.getInstance().getPrice());
				}
			}
		}
	}

	/**
	 * Stored as well as applied, so setRootLayout can hand it to a profile group bound later.
	 */
	public void updatePendingText(String text) {
		pendingText = text;
		if (profileGroup != null) {
			profileGroup.setPendingText(text);
		}
	}

	public void setModeListener(ModeListener modeListener) {
		this.modeListener = modeListener;
	}

	public void onCloseClick() {
		if (null != playView.closeLiveListener) {
			playView.closeLiveListener.onCloseClick();
		}
	}

	/**
	 * Binds once: later calls are ignored while playView is set. Fields are copied in order, and
	 * the init and ensure calls create parts before they are read, as with initActionBar,
	 * initGiftGroup, ensureShareGroup, initH5Plugin when supported, ensureSnapper and
	 * addVoteSurface.
	 */
	public void setRootLayout(View view) {
		LivingLog.debug("GameBase", "setRootLayout playview:" + playView);
		if (playView == null) {
			playView = (PlayView) view;
			focusView = playView.hostFocusView;
			profileGroup = playView.profileGroup;
			if (!TextUtils.isEmpty(pendingText)) {
				profileGroup.setPendingText(pendingText);
			}
			gradualLayout = playView.gradualLayout;
			hotWordView = playView.hotWordView;
			hotWordGuess = playView.guessManager;
			if (hotWordGuess != null) {
				hotWordGuess.setInvisibleCallback(invisibleCallback);
			}
			chatManager = playView.chatManager;
			userListView = playView.userListView;
			userListAdapter = playView.userListAdapter;
			popularityView = playView.popularityView;
			bottomActionManager = playView.bottomActionManager;
			fastGiftManager = playView.fastGiftManager;
			externalGiftManager = playView.externalGiftManager;
			if (externalGiftManager != null) {
				// The external gift manager draws into the play view's bottom view and calls back
				// through externalGiftCallback.
				externalGiftManager.bindView(playView.bottomView, externalGiftCallback);
			}
			cartIcon = playView.floatIconView;
			guessEntry = playView.dispatchTitleView;
			playView.initActionBar();
			flyManager = playView.flyManager;
			noticeGroup = playView.noticeGroup;
			giftGroup = playView.giftGroup;
			giftView = playView.giftView;
			playView.initGiftGroup();
			guardManager = playView.guardManager;
			inputView = playView.editInputView;
			if (inputView != null) {
				inputView.setShowHideListener(showHideListener);
				inputView.setHotWordsListener(hotWordsListener);
			}
			tuhaoView = playView.tuhaoEnterView;
			tuhaoView.setSurface(playView.getTargetScreenSurface());
			buffGiftManager = playView.buffGiftManager;
			subscriptGroup = playView.subscriptGroup;
			recorderGroup = playView.recorderGroup;
			danmakuManager = playView.danmakuManager;
			h5Group = playView.h5Group;
			stickerManager = playView.stickerManager;
			playView.ensureShareGroup(playView.getWatchActivity(), true);
			shareGroup = playView.shareGroup;
			if (H5PluginManager.isH5Supported()) {
				playView.initH5Plugin();
				// The gift panel is linked to the H5 group only when H5 plugins are supported.
				if (giftView != null) {
					giftView.setH5WatchGroup(h5Group);
				}
			}
			playView.ensureSnapper();
			snaper = playView.watchSnaper;
			redPacketGroup = playView.redPacketGroup;
			nobleIcon = playView.nobleIcon;
			// Runs right after nobleIcon is assigned, because updateNobleIcon uses it without a
			// check.
			updateNobleIcon();
			chipGiftContainer = playView.chipGiftContainer;
			simuView = playView.simuView;
			playView.addVoteSurface();
			voteSurface = playView.voteSurface;
			guardPendant = playView.guardPendant;
		}
	}

	/**
	 * 100 dismisses the guess dialog unless the user touched it. 102366 shows it automatically
	 * once per play view and schedules 100 five seconds later. 103 plays the join animation. 10008
	 * requests hot words.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
			case 100:
				if (guessDialog != null && !guessDialog.isTouched()) {
					Utils.dismissDialog(guessDialog);
				}
				break;
			case 102366:
				if (playView.guessAutoShown) {
					return;
				} else {
					playView.guessAutoShown = true;
				}
				// The guess data request is tagged "auto" here and "click" from the entry tap.
				LiveGuessManagerKt.requestGuessData(AppEnvLite.getContext(), "auto");
				// Reuses an existing dialog instead of forcing a new one.
				showGuessDialog(false, false);
				handler.removeMessages(100);
				handler.sendEmptyMessageDelayed(100, 5 * 1000);
				PreferenceManager.setGuessShown(true);
				break;
			case 103:
				focusView.playJoinAnim();
				handler.removeMessages(103);
				break;
			case 10008:
				if (hotWordView != null) {
					hotWordView.requestHotWord(true);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Both the notice provider and the notice group follow the flag, so notices stop queuing and
	 * showing together.
	 */
	protected void setNoticeVisible(boolean visible) {
		if (playView != null && playView.noticeProvider != null) {
			playView.noticeProvider.setEnabled(visible);
		}
		if (null != noticeGroup) {
			noticeGroup.setNoticesVisible(visible);
		}
	}

	public void closePlayView() {
		if (playView != null) {
			playView.close();
		}
	}

	public void showAnchorProfile(AuchorBean author) {
		if (null != profileGroup && null != author) {
			profileGroup.showAnchorCard(author);
		}
	}

	/**
	 * Sends only with a bound anchor and feed, to the feed's relate id.
	 */
	public void onFastGiftClick(FastGift gift) {
		if (anchorBean != null && liveFeed != null) {
			if (null != fastGiftManager) {
				fastGiftManager.sendFastGift(playView.getWatchActivity(), gift, anchorBean.getUid(), liveFeed.relateid);
			}
		}
	}

	/**
	 * Opens a card only when a room anchor with a uid is bound; the card shows the given user, not
	 * the anchor.
	 */
	public void showUserProfile(String uid, String display_uid, String verifiedName, String sourceFrom, AuchorBean bean) {
		if (null != profileGroup) {
			if (anchorBean != null && !TextUtils.isEmpty(anchorBean.uid)) {
				profileGroup.showUserCard(uid, display_uid,
						verifiedName, bean, sourceFrom);
			}
		}
	}

	public void onScreenCut() {
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_cutscreen");
		showShare(false);
	}

	/**
	 * Two views are handled. One opens the guess dialog as a forced new dialog, cancels the
	 * pending auto show and dismiss, marks guess as shown and reports; the other enlarges the
	 * view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.ixvavan.kuaiya.R.id.bnp:
				LiveGuessManagerKt.requestGuessData(AppEnvLite.getContext(), "click");

				//打开更多
				showGuessDialog();
				handler.removeMessages(102366);
				handler.removeMessages(100);
				if (!PreferenceManager.isGuessShown()) {
					PreferenceManager.setGuessShown(true);
				}
				EventAgentWrapper.onEvent(AppEnvLite.getContext(), LiveGusseDialog.liveMoreClickEvent);
				break;
			case com.ixvavan.kuaiya.R.id.blw:
				onEnlarge();
				break;
		}
	}

	public void addChat(BaseChatText text) {

		if (chatManager != null) {
			chatManager.addMessage(text);
		}
	}

	/**
	 * Applies buff_price sync only when it matches the current anchor uid, or "" with no anchor,
	 * and passes the sync time along.
	 */
	protected void handleBuffPrice(MultiSyncData syncData) {
		String anchorUid = anchorBean != null ? anchorBean.getUid() : "";
		SyncValue value = syncData.get("buff_price");
		if (!(value != null && value.matches(anchorUid))) {
			return;
		}
		HostSyncPullBean.BuffPrice buffPrice = value.parse(HostSyncPullBean.BuffPrice.class);
		if (buffPrice == null) {
			return;
		}
		if (buffGiftManager != null) {
			buffGiftManager.applyBuffPrice(buffPrice, syncData.getTime());
		}
	}

	protected void showTitleTip(String title) {
		if (TextUtils.isEmpty(title)) {
			return;
		}
		addChat(ChatLocalTips.createLiveTitleTip(title));
	}

	/**
	 * Reads three keys. h5_wan goes to the H5 group; buttonStatus matching this room turns shop
	 * support on when shopButton is "1" and off for any other value; a stream with non-empty text
	 * is relayed to the live state listener.
	 */
	protected void handleGameSync(MultiSyncData data) {
		if (h5Group != null) {
			SyncValue value = data.get("h5_wan");
			if (value != null) {
				H5WanBean bean = value.parse(H5WanBean.class);
				if (bean != null) {
					h5Group.onH5Wan(bean);
				}
			}
		}

		SyncValue value = data.get("buttonStatus");
		if (value != null) {
			LivingLog.verbose("GameBase", "11mRelateid: " + roomId);
		}
		if (value != null && value.matches(roomId)) {
			ButtonStatusBean bean = value.parse(ButtonStatusBean.class);
			if (bean != null) {
				if (bean.shopButton != null) {
					bottomActionManager.setSupportsShopping(bean.shopButton.equals("1"));
					LivingLog.verbose("GameBase", "shopButton: " + bean.shopButton);
				}
			}
		}
		SyncValue value1 = data.get("stream");
		if (value1 == null) {
			return;
		}

		StreamBean bean = value1.parse(StreamBean.class);
		if (bean == null) {
			return;
		}
		if (playView.liveStateListener == null) {
			return;
		}
		if (TextUtils.isEmpty(bean.stream)) {
			return;
		}
		playView.liveStateListener.onRelayReceived(bean.type, bean.stream, bean.relay);
	}

	/**
	 * Does nothing unless invisibility is on. Otherwise it turns invisibility off, shows the
	 * visible icon for 5 seconds and tells the server.
	 */
	public void exitInvisible() {
		if (!NobleInvisibleHelper.isInvisibleEnabled()) {
			return;
		}
		NobleInvisibleHelper.setInvisibleEnabled(false);
		showNobleVisibleIcon();
		requestNobleVisible();
	}

	/**
	 * Same binding as initData for a room switch, followed by a user-list refresh and the guess
	 * auto-show check; the chat, bar and hot-word setup done in initData is not repeated.
	 */
	public void updateData(GameStateBean data) {
		LivingLog.debug("GameBase", "updateData");
		if (data == null || data.mLiveFeed == null || data.mAuthorBean == null) {
			return;
		}
		stateBean = data;
		stateBean.setOnDataChangeListener(dataChangeListener);
		roomId = stateBean.mLiveFeed.relateid;
		anchorBean = stateBean.mAuthorBean;
		LogManagerLite.getInstance().info("GameBase", "updateData mAuthorBean = " + anchorBean);
		LivingLog.trace("GameBase", "mAuthorBean = " + anchorBean, new Exception("applyJoinLog"));
		liveFeed = stateBean.mLiveFeed;
		updateUserList();
		bindRoom(roomId, liveFeed, anchorBean);
		checkAndShowLiveGuess();
	}

	/**
	 * Reports the share tap, and also the landscape variant in landscape, then opens the share
	 * menu.
	 */
	@Override
	public void onShareClick() {
		EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "live_play_user");
		if (stateBean.watchLand) {
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_share");
		}
		playView.showLiveShareMenu();
	}

	/**
	 * Recording hides the overlays, disables scrolling and pauses big gifts. When it stops, the
	 * overlays return only if the screen is not cleared, while focus view, scrolling and bar
	 * actions return in either case. The bar and sticker manager get the state both ways.
	 */
	protected void updateRecordViews(boolean recordState) {
		if (recordState) {
			if (null != subscriptGroup) {
				subscriptGroup.setVisibility(View.INVISIBLE);
			}
			if (playView.scrollController != null) {
				playView.scrollController.setScrollEnabled(false);
			}
			if (null != bottomActionManager) {
				bottomActionManager.setActionVisible(false);
			}
			if (null != focusView) {
				focusView.setVisibility(View.INVISIBLE);
			}
			if (null != guessEntry) {
				guessEntry.setVisibility(View.GONE);
			}
			if (null != userListView) {
				userListView.setVisibility(View.GONE);
			}
			if (null != popularityView) {
				popularityView.setVisibility(View.GONE);
			}
			if (null != tuhaoView) {
				tuhaoView.setEnterVisible(false);
			}
			if (null != giftGroup) {
				giftGroup.setVisibleAndReady(false);
				giftGroup.pauseBigGift();
			}
			if (h5Group != null) {
				h5Group.setVisible(false, false);
			}
			if (null != flyManager) {
				flyManager.setVisible(false);
			}
		} else {
			if (!screenCleared) {
				// The guess entry stays hidden in landscape even after recording ends.
				if (null != guessEntry && !stateBean.watchLand) {
					guessEntry.setVisibility(View.VISIBLE);
				}
				if (null != userListView) {
					userListView.setVisibility(View.VISIBLE);
				}
				if (null != popularityView) {
					popularityView.setVisibility(View.VISIBLE);
				}
				if (null != tuhaoView) {
					tuhaoView.setEnterVisible(true);
				}
				if (null != giftGroup) {
					giftGroup.setVisibleAndReady(true);
				}
				if (null != subscriptGroup) {
					subscriptGroup.setVisibility(View.VISIBLE);
				}
			}
			if (null != focusView) {
				focusView.setVisibility(View.VISIBLE);
			}
			if (playView.scrollController != null) {
				playView.scrollController.setScrollEnabled(true);
			}
			if (null != bottomActionManager) {
				bottomActionManager.setActionVisible(true);
			}
			if (h5Group != null) {
				h5Group.setVisible(!screenCleared, false);
			}
			if (null != flyManager) {
				flyManager.setVisible(!screenCleared);
			}
		}
		if (bottomActionManager != null) {
			bottomActionManager.setRecordState(recordState);
		}
		if (stickerManager != null) {
			stickerManager.setRecording(recordState);//录屏期间隐藏贴纸控制面板
		}
	}

	/**
	 * Reports the tap with room and anchor and sends guests to login. It then opens the shopping
	 * H5 at half the screen height. showExemption is the inverse of the stored flag, so a stored
	 * true sends "false".
	 */
	public void onCartClick() {
		if (anchorBean == null) {
			return;
		}
		HashMap<String, String> extra = new HashMap<>();
		extra.put("liveid", roomId);
		extra.put("pid", anchorBean.getUid());
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_cart_button_live", extra);
		if (!UserUtilsLite.isLogin()) {
			playView.jumpLogin();
			return;
		}
		HashMap<String, String> shoutExtra = new HashMap<>();
		shoutExtra.put("showExemption", PreferenceManagerLite.getBoolean("mokuai_shopping_exemption", false) ? "false" : "true");
		JumpUtils.H5Inner inner = JumpUtils.SubscriptH5Inner.from(JumpUtils.H5Inner.create(H5UrlConstants.SHOPPING, shoutExtra));
		inner.setAnchorUid(anchorBean.getUid());
		inner.setHalfScreen(true);
		inner.setHeightRatio(0.5f);
		inner.setRoomId(roomId);
		inner.open();
	}

	/**
	 * hasNotify records whether the adapter had items before the new data. If it had none, or no
	 * data was set, the list scrolls to the top 500 ms later.
	 */
	public void updateUserList() {
		boolean hasNotify = false;
		if (userListAdapter != null && stateBean != null && stateBean.mUserList != null) {
			hasNotify = userListAdapter.hasItems();
			userListAdapter.setData(stateBean.mUserList, stateBean.mNamingList);
		}
		if (!hasNotify) {
			if (userListView != null) {
				userListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						userListView.scrollToPosition(0);
					}
				}, 500);
			}
		}
	}

	/**
	 * Stores the flag first, so the listener queries and the flyManager call below read the new
	 * value. Clearing hides the top overlays; restoring shows them again, with the guess entry
	 * kept hidden in landscape.
	 */
	protected void clearScreen(boolean clear) {
		LivingLog.debug("GameBase", "clearScreen:" + clear);
		screenCleared = clear;
		if (clear) {
			if (null != focusView) {
				focusView.hide();
			}
			if (null != guessEntry) {
				guessEntry.setVisibility(View.GONE);
			}
			if (null != userListView) {
				userListView.setVisibility(View.GONE);
			}
			if (null != popularityView) {
				popularityView.setVisibility(View.GONE);
			}

			if (null != subscriptGroup) {
				subscriptGroup.setVisible(false);
			}
			if (null != tuhaoView) {
				tuhaoView.setEnterVisible(false);
			}
			if (null != giftGroup) {
				// Queued gifts are cleared as well as hidden; restoring only makes the group
				// visible again.
				giftGroup.setGiftVisible(false);
				giftGroup.clearGifts();
			}
			if (null != simuView) {
				simuView.setVisibility(View.INVISIBLE);
			}
		} else {
			if (null != focusView) {
				focusView.show();
			}
			if (null != guessEntry) {
				if (stateBean != null && stateBean.watchLand) {
					guessEntry.setVisibility(View.GONE);
				} else {
					guessEntry.setVisibility(View.VISIBLE);
				}
			}
			if (null != userListView) {
				userListView.setVisibility(View.VISIBLE);
			}
			if (null != popularityView) {
				popularityView.setVisibility(View.VISIBLE);
			}

			if (null != subscriptGroup) {
				subscriptGroup.setVisible(true);
			}
			if (null != tuhaoView) {
				tuhaoView.setEnterVisible(true);
			}

			if (null != giftGroup) {
				giftGroup.setGiftVisible(true);
			}
		}
		if (null != recorderGroup) {
			recorderGroup.setScreenCleared(clear);
		}
		if (snaper != null) {
			snaper.setScreenCleared(clear);
		}
		if (null != flyManager) {
			flyManager.setVisible(!screenCleared);
		}

		// Notices, comments, the bottom bar, the back fragment and stickers follow the cleared
		// flag in both directions.
		setNoticeVisible(!clear);
		if (playView != null) {
			playView.setCommentVisible(!clear);
		}
		if (bottomActionManager != null) {
			bottomActionManager.setScreenCleared(screenCleared);
		}
		if (playView != null && playView.livingBackFragment != null) {
			playView.livingBackFragment.setScreenCleared(clear);
		}
		if (stickerManager != null) {
			stickerManager.setScreenCleared(clear);// 清屏时隐藏贴纸控制面板
		}
	}

	/**
	 * Reports the tap, then opens the panel only for a bound room with an anchor uid, setting
	 * anchor and platform 15 each time.
	 */
	public void onGiftClick() {
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), "audience_gift_btn_click");
		if (TextUtils.isEmpty(roomId) || anchorBean == null || TextUtils.isEmpty(anchorBean.uid)) {
			return;
		}

		if (null != giftView) {
			giftView.setAnchor(anchorBean);
			giftView.setPlatform(15);
			giftView.show();
		}
	}

	/**
	 * Comments, fly screen, danmaku and gifts all follow the danmu switch, and closing it also
	 * clears queued gifts.
	 */
	protected void setDanmuOpen(boolean open) {
		if (open) {
			if (null != danmakuManager) {
				danmakuManager.open();
			}
		} else {
			if (null != danmakuManager) {
				danmakuManager.close();
			}
		}
		playView.setCommentVisible(open);
		if (null != flyManager) {
			flyManager.setVisible(open);
		}
		playView.setDanmuVisible(open);

		if (null != giftGroup) {
			giftGroup.setGiftVisible(open);
			if (!open) {
				giftGroup.clearGifts();
			}
		}
	}

	/**
	 * Guests go to login. The real-name rule is the same as for a comment long press. A landscape
	 * watcher is turned to portrait before the input opens, and the bar then switches to its input
	 * state.
	 */
	public void onChatClick() {
		if (UserUtilsLite.isLogin()) {
			if (PreferenceManager.isRealNameRequired() && stateBean.realNameVerType == 0 && !UserUtilsLite.isRealnameVerified()) {
				playView.jumpRealName();
				return;
			}
			if (stateBean.watchLand) {
				DisplayUtils.setLandscape(playView.getWatchActivity(), false);
			}
			if (inputView != null) {
				inputView.setShowing(true);
				inputView.showWithLand(stateBean.watchLand);
				if (null != playView.tipsTask) {
					playView.tipsTask.dismiss();
				}
			}
			if (null != bottomActionManager) {
				bottomActionManager.setInputShowing(false);
			}
			// Having free fly cards marks the fly-screen tip as shown.
			if (UserUtils.getFlyFreeNum() > 0) {
				PreferenceManager.setFlyScreenTipShown(true);
			}
			if (null != bottomActionManager) {
				bottomActionManager.onInputShow();
			}
		} else {
			ActivityJumpUtils.jumpLoginActivity(playView.getWatchActivity());
		}
		if (stateBean.watchLand) {
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_chat");
		}
	}

	/** The fast gift that the bottom bar shows; tapping it sends it (showFastGift). */
	private FastGift fastGift;

	/**
	 * Filled by requestFastGift's callback; showFastGift sends whatever is stored here.
	 */
	@Override
	public void setFastGift(@Nullable FastGift fastGift) {
		this.fastGift = fastGift;
	}

	/**
	 * Does nothing until a fast gift has been stored.
	 */
	@Override
	public void showFastGift() {
		if (fastGift != null) {
			onFastGiftClick(fastGift);
		}
	}

	@Override
	public void showChat() {
		onChatClick();
	}

	// The bar's other actions: a game room has no rank, party room, game entry or countdown of its own.
	@Override
	public void clearActions() {
	}

	@Override
	public void hideFastGift() {
	}

	@Override
	public void hideGameEntry() {
	}

	@Override
	public void hideProom() {
	}

	@Override
	public void hideRank() {
	}

	@Override
	public void setCountdown(long time) {
	}

	@Override
	public void showGameEntry() {
	}

	@Override
	public void showProom() {
	}

	@Override
	public void showRank() {
	}

	@Override
	public void updateBottom() {
	}

	@Override
	public void resetBottom() {
	}

	@Override
	public void hideChat() {
	}

	@Override
	public void onGameStart() {

	}

	/**
	 * The given info is ignored; the guess code reads channel info from playView.getChannelInfo
	 * instead.
	 */
	public void setDispatchChannelInfo(DispatchChannelInfo dispatchInfo) {

	}
}
