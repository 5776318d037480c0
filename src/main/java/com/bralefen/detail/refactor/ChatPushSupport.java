/*
 * Receives room chat and push events from the event bus and routes each one to the dispatch
 * manager, the room state bean or the listener. onEventAsync is the main path: it drops directed
 * messages the user may not see, drops or replays pending history, checks sync versions, then
 * switches on the chat type with a current-room check for most types. History from onHistoryLoaded
 * and join chats that arrive before it are held in earlyChats and chatQueue, then shown one at a
 * time every 300 ms through the WeakHandler. joinRoom and quitRoom own the ChatRoomPushReceiver
 * and joinState, with at most three delayed rejoins per chain, and the state bean's user list is
 * changed only under its own lock. setStateBean and setDispatchManager must be called before
 * events arrive, because most branches use both without a null check.
 */
package com.bralefen.detail.refactor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.bar.message.GoodsDueBean;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatActiveDialog;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatAudiences;
import com.bralefen.bean.chat.ChatEarnings;
import com.bralefen.bean.chat.ChatFocus;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatJoinSelf;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.chat.ChatKickOut;
import com.bralefen.bean.chat.ChatKnightGroupBusBean;
import com.bralefen.bean.chat.ChatLevel;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatNewAnchorGuide;
import com.bralefen.bean.chat.ChatPRoomBean;
import com.bralefen.bean.chat.ChatProgramNotice;
import com.bralefen.bean.chat.ChatRecordVideoState;
import com.bralefen.bean.chat.ChatRefreshUserInfo;
import com.bralefen.bean.chat.ChatRuleBean;
import com.bralefen.bean.chat.ChatSyncBean;
import com.bralefen.bean.chat.ChatTips;
import com.bralefen.bean.chat.ChatUpdataRank;
import com.bralefen.bean.chat.ChatUpdateHeat;
import com.bralefen.bean.chat.KnightGroupBusBeanGetter;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.task.TaskProgressEventBean;
import com.bralefen.detail.Comment.ListComparator;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftPictorialBean;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.gift.GiftPenalty;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.guard.dialog.bean.VirtualPKOccupyBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.ui.bean.ChangeInputMode;
import com.bralefen.lashou.bean.LashouPushActivityBean;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.live.quit.caption.CaptionGroup;
import com.bralefen.live.quit.caption.ChatEndCaption;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;
import com.bralefen.location.Location;
import com.bralefen.main.message.chatlist.MessageUnReadDotBean;
import com.bralefen.main.message.chatlist.MessageUnReadNumBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.HandleMessageDispatchManager;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.proom.bean.NamingUser;
import com.bralefen.push.ChatRoomPushReceiver;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushKnightGroupBusBean;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.bean.PushPictorialBean;
import com.bralefen.push.bean.PushRefreshMaixuBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.push.bean.PushVirtualUseNotice;
import com.bralefen.push.chat.spannablehelper.TypeGiftHelper;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.user.Robot;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.prinono.zego.MaixuManager;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.LiveFollowRemindBean;
import com.prinono.zego.bean.VerEventBusBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements WeakHandler.IHandler so the handler built in the constructor calls back
 * handleMessage, which serves the delayed rejoin (2000) and the one-step history replay (4097).
 */
public class ChatPushSupport implements WeakHandler.IHandler {
	private Context context;
	private ChatRoomPushReceiver pushReceiver;
	private ChatPushSupportListener listener;
	private String logTag = ChatPushSupport.class.getSimpleName();
    /**
     * Join progress: -1 after quitRoom or at start, 0 once a join is sent, 1 once the user's own
     * join (type 10 or 14) is seen, 2 while a rejoin is being requested by the handler or by a
     * type 10001 error.
     */
    private int joinState = -1;
	/**
	 * Checked only by type 3 chats, which are ignored entirely while this is true.
	 */
	private boolean pushPaused;
	/**
	 * Room id that every isCurrentRoom check compares against; setStateBean sets it and resetRoom
	 * empties it.
	 */
	private String relateId;
	private AuchorBean anchorBean;
	/**
	 * Set from outside through setJoined; together with joinState 1 it makes joinRoom skip a
	 * repeat join. A room change in setStateBean and resetRoom clear it.
	 */
	private boolean joined = false;
	private BaseStateBean stateBean;
	private HandleMessageDispatchManager dispatchManager;

	private PermissionManager permissionManager = new PermissionManager();
	/**
	 * historyDisplayed turns true when the replay queue drains; after that live chats are no
	 * longer appended behind history.
	 */
	boolean historyDisplayed = false;
	/**
	 * historyLoaded turns true when history arrives, or early when an important chat forces
	 * history to be dropped.
	 */
	boolean historyLoaded = false;
	/**
	 * historyDropped makes onHistoryLoaded ignore a late history response.
	 */
	boolean historyDropped = false;
	/**
	 * Type 10 and 14 chats that arrive before history; created on first use and replayed after
	 * history or when history is dropped.
	 */
	private List<BaseChat> earlyChats = null;
	/**
	 * Concurrent queue because onHistoryLoaded and background event delivery add to it while the
	 * handler polls it on its own thread.
	 */
	private Queue<BaseChat> chatQueue = new ConcurrentLinkedQueue<BaseChat>();
	/**
	 * Uids added by a type 37 kick; their type 9/41/43/268/18 texts are suppressed until a type 10
	 * join for the same uid removes them.
	 */
	private List<String> kickedUids = new ArrayList<String>();
	/**
	 * Room ids whose own join notice is already shown or was entered from a public room; this
	 * stops a second self join text for the same room.
	 */
	private Set<String> publicRoomJoined = new HashSet<String>();
	private ListComparator userComparator = new ListComparator();
	/**
	 * Repeat ids of repeat-send gifts whose chat text is already shown, so each combo shows its
	 * text once while every effect still plays.
	 */
	private Set<String> repeatGiftIds = new HashSet<String>();
	private MaixuManager maixuManager;

	private AuchorBean selfBean = null;
	/**
	 * Version floor for audience snapshots (type 1401) and rank updates (type 282); only a
	 * strictly greater version is applied. quitRoom resets it to -1000.
	 */
	private long lastRankVersion = -1000;

	private boolean linkMicDisabled = false;
	/**
	 * Counts delayed rejoins scheduled by joinRoom; capped at three and reset by quitRoom.
	 */
	private int rejoinCount = 0;
	/**
	 * Last join parameters; reused by the handler rejoin, type 1 and 10001 chats and
	 * reconnectRoom, and read for the "settings", "join_from" and "new_join_from" keys.
	 */
	private TreeMap<String, String> joinParams;
	private Handler handler;

	/**
	 * The activity is kept as the context for the location permission check; the WeakHandler calls
	 * back into this object.
	 */
	public ChatPushSupport(Activity activity) {
		this.context = activity;
		handler = new WeakHandler(this);
	}

	/**
	 * Type -105 ChatLocalTips go straight to the chat text list, before the sync check and without
	 * any room check; returns true when it consumed the chat.
	 */
	private boolean handleLocalTip(BaseChat chat) {
		if (chat == null) {
			return false;
		}
		if (chat.type == -105 && chat instanceof ChatLocalTips) {
			dispatchManager.addChatText((ChatLocalTips) chat);
			return true;
		}
		return false;
	}

	/**
	 * TextUtils.equals treats two nulls as equal, so once resetRoom sets relateId to "" only
	 * messages whose roomId is also "" match.
	 */
	private boolean isCurrentRoom(String relateId) {
		if (!TextUtils.equals(relateId, this.relateId)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when the chat must be dropped. A null chat is dropped, which also keeps the
	 * later steps of onEventAsync from seeing null.
	 */
	private boolean filterDirected(BaseChat chat) {
		if (chat == null) {
			return true;
		}
		// Logged out: rules are not read; only the directed types 256 to 259 are dropped and
		// everything else passes.
		if (!UserUtilsLite.isLogin()) {
			if (isDirectedType(chat)) {
				LivingLog.info("chat", "filterDirectedMessage--111--login:false--directed:true--filter:true---type:" + chat.type);
				return true;
			}
			LivingLog.info("chat", "filterDirectedMessage--111--login:false--directed:false--filter:false---type:" + chat.type);
			return false;
		}

		// Logged in with rules: the chat is kept if any one rule passes. Example: type 257 with
		// two rules where only the second passes gives pass true, the loop breaks, the type is
		// replaced and false is returned, so the chat goes on under its replaced type.
		List<ChatRuleBean> rule = chat.rule;
		if (rule != null && !rule.isEmpty()) {
			// The app version name is what is passed to passRule as origin_id.
			String origin_id = AppEnvLite.getVersionName();
			String uid = UserUtilsLite.getUid();
			int level = UserUtilsLite.getLevel();
			String location = Location.getLocation();
			List<String> ranks = UserUtils.getListId();
			boolean pass = false;

			for (ChatRuleBean bean : rule) {
				pass = bean.passRule(origin_id, uid, level, location, ranks);
				if (pass) {
					LivingLog.info("chat", "filterDirectedMessage--222--login:true--directed:true--pass:" + pass + "---type:" + chat.type);
					break;
				}
			}

			if (pass) {
				chat.replaceDirectedMessageType();
			}
			LivingLog.info("chat", "filterDirectedMessage--222--login:true--directed:true--filter:" + !pass + "---type:" + chat.type);
			return !pass;
		}

		// Logged in without rules: directed types are dropped, since no rule grants them to this
		// user.
		if (isDirectedType(chat)) {
			LivingLog.info("chat", "filterDirectedMessage--333--login:true--directed:true--filter:true---type:" + chat.type);
			return true;
		}
		LivingLog.info("chat", "filterDirectedMessage--333--login:true--directed:false--filter:false---type:" + chat.type);
		return false;
	}

	/**
	 * Location is offered only on API 24 (N) and above and with permission granted; on older
	 * releases user_location is never added to join parameters.
	 */
	private boolean hasLocationPermission() {
		if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.N
				&& permissionManager != null
                && permissionManager.hasLocationPermission(context)) {
            return true;
        }
		return false;
	}

	/**
	 * Returns true when the chat is held back and the caller must stop. onEventAsync calls this
	 * only for types 10 and 14.
	 */
	private boolean queueBeforeHistory(BaseChat chat) {
		if (chat == null) {
			return false;
		}
		// Before history arrives, join chats are parked in earlyChats so they show after the
		// history instead of above it.
		if (!historyLoaded) {
			if (chat.type == 10 || chat.type == 14) {
				if (earlyChats == null) {
					earlyChats = new ArrayList<BaseChat>();
				}
				earlyChats.add(chat);
				return true;
			}
		} else {
			// After history arrives but before the replay ends, a chat is marked addHistory and
			// appended to chatQueue; when the replay feeds it back through onEventAsync the flag
			// lets it pass. An early chat queued by onHistoryLoaded therefore makes two passes
			// through the queue before it is shown.
			if (historyLoaded && !historyDropped && !historyDisplayed && !chat.addHistory) {
				chat.addHistory = true;
				chatQueue.add(chat);
				return true;
			}
		}
		return false;
	}

	/**
	 * When an important chat arrives while history is still pending, history is given up: both
	 * flags are set so onHistoryLoaded returns early, the parked early chats and this chat are run
	 * through onEventAsync, then the safe tip is added.
	 */
	private boolean flushPendingHistory(BaseChat chat) {
		if (chat == null) {
			return false;
		}
		// Setting historyLoaded before the replays means the nested onEventAsync calls return
		// false here, so they do not loop, and queueBeforeHistory lets them through because
		// historyDropped is true.
		if (!historyLoaded && isImportantType(chat.type)) {
			historyDropped = true;
			historyLoaded = true;
			if (earlyChats != null) {
				for (BaseChat early : earlyChats) {
					onEventAsync(early);
				}
			}
			onEventAsync(chat);
			dispatchManager.addChatText(ChatLocalTips.createSafeTip());
			LivingLog.info("chat", "等待历史消息，非进场消息来了,丢弃历史消息吧！");
			return true;
		}
		return false;
	}

	/**
	 * Directed types are 256 through 259; filterDirected uses this for both the logged-out case
	 * and the logged-in case without rules.
	 */
	private boolean isDirectedType(BaseChat chat) {
		switch (chat.type) {
		case 256:
		case 257:
		case 258:
		case 259:
			return true;
		}
		return false;
	}

	/**
	 * True only when join parameters exist and their "settings" value is "autoinvite"; the result
	 * is copied into the self join bean's isInvite.
	 */
	private boolean isAutoInvite() {
    	if (this.joinParams == null) {
    		return false;
    	}
		return "autoinvite".equals(this.joinParams.get("settings"));
	}

	/**
	 * Every caller in this class holds the lock on stateBean.mUserList while sorting, since the
	 * list is changed from both background and main threads.
	 */
	private void sortUserList() {
		Collections.sort(stateBean.mUserList, userComparator);
	}

	/**
	 * A state bean without an author bean is ignored. A change of room id clears joined so the
	 * next joinRoom is not skipped as already joined.
	 */
	public void setStateBean(BaseStateBean stateBean) {
		if (stateBean == null || stateBean.mAuthorBean == null) {
			return;
		}
		this.stateBean = stateBean;
		if (!TextUtils.equals(relateId, stateBean.mRelateId)) {
			joined = false;
		}
		this.relateId = stateBean.mRelateId;
		this.anchorBean = stateBean.mAuthorBean;
	}

	/**
	 * 处理房间历史消息队列
	 */
	public void onHistoryLoaded(List<ChatMsg> msgs) {
		LivingLog.info("chat", "历史消息接口回调成功了，msgList：" + msgs);
		historyLoaded = true;
		if (historyDropped) {
			return;
		}
		// Only messages whose roomId equals relateId are queued; order in the queue is history,
		// then the safe tip, then the early join chats.
		if (msgs != null) {
			for (ChatMsg msg : msgs) {
				if (TextUtils.equals(relateId, msg.roomId)) {
					chatQueue.add(msg);
				}
				LivingLog.info("chat", "历史消息接口回调成功了,添加历史消息:" + msg.text);
			}
		}
		LivingLog.info("chat", "历史消息接口回调成功了,添加历史消息之后，添加绿色公告消息");
		BaseChatText subtitle = ChatLocalTips.createSafeTip();
		chatQueue.add(subtitle);
		if (earlyChats != null) {
			for (BaseChat baseChat : earlyChats) {
				chatQueue.add(baseChat);
			}
		}
		// The safe tip always adds an entry, so the first replay step is sent here and each step
		// schedules the next.
		if (!chatQueue.isEmpty()) {
			handler.sendEmptyMessage(4097);
		}
	}

	public void clearSixinState() {
		if (this.stateBean != null) {
			this.stateBean.updateSixinState(false);
		}
	}

	public void resumeDispatch() {
		if (dispatchManager != null) {
			dispatchManager.resume();
		}
	}

	public void release() {
		this.context = null;
		NetworkStateManager.getInstance().removeListener(this);
	}

	/**
	 * 2000 marks a rejoin as requested and calls joinRoom, which may schedule the next attempt.
	 * 4097 shows one queued chat per call.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2000:
			joinState = 2;
			joinRoom(joinParams);
			break;
		case 4097:
			// 逐条展示历史消息队列
			if (!chatQueue.isEmpty()) {
				BaseChat baseChat = chatQueue.poll();
				// History texts of type 9 and -101 go straight to the chat list, skipping the
				// filters in onEventAsync; any other entry runs the full onEventAsync path.
				switch (baseChat.type) {
				case 9:
				case -101:
					dispatchManager.addChatText((BaseChatText) baseChat);
					break;
				default:
					onEventAsync(baseChat);
				}
				// Steps are 300 ms apart, so five entries finish about 1.2 s after the first. Only
				// when the queue is empty does historyDisplayed become true.
				if (!chatQueue.isEmpty()) {
					handler.sendEmptyMessageDelayed(4097, 300);
				} else {
					historyDisplayed = true;
					LivingLog.info("chat", "历史消息队列展示结束了");
				}
			}
			break;
		}
	}

	/**
	 * The parameters are saved, and copied to the state bean, before any early return so a later
	 * rejoin reuses them even if this call is skipped.
	 */
	public void joinRoom(TreeMap<String, String> treeMap) {
		joinParams = treeMap;
		if (stateBean != null) {
			stateBean.treeMap = treeMap;
		}
		if(TextUtils.isEmpty(relateId)){
			return;
		}
		// A join already confirmed by the user's own join chat is not repeated while the receiver
		// is alive.
		if (joined && joinState == 1 && pushReceiver != null) {
			LogManagerLite.getInstance().info(logTag, "joinRoom ignore. already join success.");
			return;
		}
		if (pushReceiver == null) {
			// The receiver is created with the first relateId, and reused for later joins until
			// quitRoom, whose quit ends its retry looper.
			pushReceiver = new ChatRoomPushReceiver(relateId);
		}
		// joinState 2 was set by the handler or a 10001 error just before this call; it is read
		// before being reset to 0 and decides whether another delayed rejoin is scheduled.
		boolean rejoinRequested = joinState == 2;
		joinState = 0;
        if(treeMap == null){
        	treeMap = new TreeMap<String, String>();
		}
        // Every join carries the app version; user_location is added only with permission, and
        // invariable_id only when the live feed names a public room.
        treeMap.put("version", AppEnvLite.getVersionName());
		if (hasLocationPermission()) {
			treeMap.put("user_location", Location.getUserLocation());
			LivingLog.info("liuwei", "joinRoom--user_location:" + Location.getUserLocation());
		} else {
			LivingLog.info("liuwei", "joinRoom--user_location  is null");
		}
		String publicLive = "";
		if (this.stateBean != null && this.stateBean.mLiveFeed != null) {
			publicLive = this.stateBean.mLiveFeed.publicroom;
		}

		if (!TextUtils.isEmpty(publicLive)) {
			treeMap.put("invariable_id", publicLive);
		}
		if (treeMap != null && treeMap.size() != 0) {
			pushReceiver.joinWithParams(relateId, treeMap);
		}else{
			pushReceiver.join(relateId);
		}

		// Any pending rejoin is removed before scheduling a new one, so at most one is pending.
		// Example: an error sets joinState 2, this call sends the join and schedules 2000 after 2
		// s (count 1); each handler run repeats it until the count reaches 3.
		handler.removeMessages(2000);
		if (rejoinRequested && rejoinCount < 3) {
			rejoinCount ++;
			handler.sendEmptyMessageDelayed(2000, 2000);
			joinState = 0;
		}
		LivingLog.debug(logTag, "relateId join = " + pushReceiver + " - " + relateId);
		// The loss tracker is told the current room id on each join; quitRoom resets it.
		ChatMessageLossManager.roomId = relateId;
	}

	/**
	 * Everything but the rank version reset runs only while a receiver exists; the reset always
	 * runs, so the next room's first audience snapshot and rank update are accepted.
	 */
	public void quitRoom() {
		if (pushReceiver != null) {
			pushReceiver.quit();
			joinState = -1;
			rejoinCount = 0;
			publicRoomJoined.remove(relateId);
			LivingLog.debug(logTag, "relateId quit = " + pushReceiver + " - " + relateId);
			pushReceiver = null;
			ChatMessageLossManager.reset();
		}
		lastRankVersion = -1000;
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventAsync(BaseChat baseChat) {
		// 过滤丢弃定向消息
		if (filterDirected(baseChat)) {
			return;
		}

		// 历史消息还没回来时收到非进场消息,放弃历史消息并直接处理
		if (flushPendingHistory(baseChat)) {
			return;
		}

		// 处理本地tips
		if (handleLocalTip(baseChat)) {
			return;
		}

		// 对消息进行缺失检查
		if (baseChat.type != 160 &&
				baseChat != null && !TextUtils.isEmpty(baseChat.sync) && baseChat.version != 0 && TextUtils.equals(relateId, baseChat.roomId) &&
			!MultiSyncPull.Companion.getInstance().updateSyncKey(baseChat.sync, relateId, baseChat.version)) {
			return;
		}

		// 校正时间
		String timeStr = String.valueOf(baseChat.time);
		if (timeStr != null && timeStr.length() == 10) {
			WorldRedPackageManager.syncServerTime(baseChat.time);
		}
		// The receive time is stamped here, and the parse-to-receive delay is saved for the loss
		// tracker.
		baseChat.eventtime = System.currentTimeMillis();
		ChatMessageLossManager.delay = baseChat.eventtime - baseChat.prasetime;

		switch (baseChat.type) {
			// Type 1 forces a full rejoin with the stored parameters, with no room check.
			case 1:
				quitRoom();
				joinRoom(joinParams);
				break;
			// The pause flag is checked before anything else, so a paused type 3 does not even
			// clear the disturb watcher's active state.
			case 3:
				if (pushPaused) {
					return;
				}
				DialogDisturbWatcher.getInstance().setActive(false);
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				quitRoom();
				dispatchManager.dispatchChat(baseChat);
				break;
			// The user's own ChatMsg, matched by real or fake uid, is dropped unless it is a
			// business push, shows its sender or has labels; all other type 9 chats fall through
			// to the shared text path below.
			case 9:
				if (baseChat instanceof ChatMsg) {
					ChatMsg chatMsg = (ChatMsg) baseChat;
					if (chatMsg.business_push != 1 && !chatMsg.showSender() && chatMsg != null && ((TextUtils.equals(chatMsg.mAuthorBean.getUid(), UserUtilsLite.getUid()) || (TextUtils.equals(chatMsg.mAuthorBean.getUid(), UserUtilsLite.getFakeUid()))) && !chatMsg.setlabels)) {
						return;
					}
				}
			// Shared text path for types 9, 41, 43, 268 and 18: current room only, and texts from
			// kicked uids are suppressed.
			case 41:
			case 43:
			case 268:
			case 18:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof BaseChatText) {
					BaseChatText chat = (BaseChatText) baseChat;

					if (chat != null && chat.mAuthorBean != null && kickedUids.contains(chat.mAuthorBean.uid)) {
						return;
					}
					dispatchManager.addChatText(chat);
				}
				break;
			// These types are dispatched without a room check.
			case 68:
			case 279:
			case 278:
			case 280:
				dispatchManager.dispatchChat(baseChat);
				break;
			// Room check runs before queueBeforeHistory here, the opposite order to type 14.
			case 10:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (queueBeforeHistory(baseChat)) {
					return;
				}
				if (baseChat instanceof ChatJoinQuit) {
					ChatJoinQuit chat = (ChatJoinQuit) baseChat;
					AuchorBean bean = chat.getAuchorBean();

					// A new join by a kicked uid lifts the kick, so that user's texts show again.
					if (kickedUids != null && kickedUids.size() > 0) {
						int index = -1;
						for (int i = 0; i < kickedUids.size(); i++) {
							if (kickedUids.get(i).equals(bean.uid)) {
								index = i;
								break;
							}
						}
						if (index >= 0) {
							kickedUids.remove(index);
						}
					}

					// A user already in the list returns early with no audience update and no
					// text; the user's own join (real or fake uid) marks the join as confirmed.
					synchronized (stateBean.mUserList) {
						if (bean != null && stateBean.mUserList.contains(bean)) {
							return;
						}
						if (TextUtils.equals(bean.getUid(), UserUtilsLite.getUid()) || TextUtils.equals(bean.getUid(), UserUtilsLite.getFakeUid())) {
							joinState = 1;
						}
						// Guest joins (isYouke) return without a text or audience update. Up to
						// 100 listed users every join is added; above 100 only uids that
						// Robot.isValidNumberText rejects are added. Example: with 101 listed, a
						// joiner whose uid passes that check is not added, yet the audience update
						// and join text still run.
						if (bean != null && !bean.isYouke) {
							if (stateBean.mUserList.size() > 100) {
								if (!Robot.isValidNumberText(bean.getUid())) {
									List<NamingUser> namingList = stateBean.mNamingList;
									int index = namingList.indexOf(bean);
									// The matching naming entry, found by equality with the join
									// bean, is marked as in the room.
									if (index != -1) {
										NamingUser user = namingList.get(index);
										user.setIn_room(true);
									}
									stateBean.mUserList.add(bean);
									sortUserList();
									dispatchManager.refreshUserList(true);
								}
							} else {
								List<NamingUser> namingList = stateBean.mNamingList;
								int index = namingList.indexOf(bean);
								if (index != -1) {
									NamingUser user = namingList.get(index);
									user.setIn_room(true);
								}
								stateBean.mUserList.add(bean);
								sortUserList();
								dispatchManager.refreshUserList(true);
							}
						} else {
							return;
						}

					}
					dispatchManager.updateAudience(chat);
					dispatchManager.addChatText(chat);
				}
				break;
			// Type 14 is the user's own join confirmation; joinState becomes 1 even when logged
			// out, though logged-out users get no list entry or text.
			case 14:
				if (queueBeforeHistory(baseChat)) {
					return;
				}
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				joinState = 1;
				if (!UserUtilsLite.isLogin()) {
					return;
				}
				if (baseChat instanceof ChatJoinSelf) {
					// A synthetic type 10 ChatJoinQuit for the current user is built from the
					// ChatJoinSelf fields, with a span bean carrying the user and, when present,
					// the knight data, so it renders like another user's join.
					ChatJoinQuit jointq = new ChatJoinQuit();
					synchronized (stateBean.mUserList) {
						ChatJoinSelf chat = (ChatJoinSelf) baseChat;
						jointq.mAuthorBean = CreateAuthorBeanHelper.createCurrentUserBean(true);
						jointq.mAuthorBean.isInvite = isAutoInvite();
						jointq.mAuthorBean.rank = chat.contribute_rank;
						jointq.mAuthorBean.contribute_score = chat.contribute_score;
						jointq.mAuthorBean.isNewNoble = chat.isNewNoble;
						jointq.mAuthorBean.isBoss = chat.isBoss;
						jointq.mAuthorBean.bossClubInfo = chat.bossClubInfo;
						jointq.mAuthorBean.club = chat.club;
						jointq.mAuthorBean.spanKnight = chat.knight;
						jointq.mAuthorBean.role_icon = chat.role_icon;
						jointq.is_room_admin = chat.is_room_admin;
						if(jointq.mAuthorBean != null) {
							jointq.mBaseSpannableImp = SpanArrayWrapperBuilder.create();
							SpanBean spanBean = new SpanBean();
							spanBean.setData(66, jointq.mAuthorBean);
							if(jointq.mAuthorBean.spanKnight != null) {
								spanBean.setData(67, jointq.mAuthorBean.spanKnight);
							}
							jointq.mBaseSpannableImp.addSpanBean(spanBean);
						}
						UserUtilsLite.setRoleIcon(chat.role_icon);
						jointq.type = 10;
						jointq.memberCount = baseChat.memberCount;
						// A join from the public room marks the room at once, which suppresses the
						// self join text and audience update at the end of this case.
						if (joinParams != null && joinParams.size() > 0) {
							jointq.joinFrom = joinParams.get("join_from");
							jointq.NewJoinFrom = joinParams.get("new_join_from");
						}
						if (TextUtils.equals(jointq.joinFrom, "publicroom") || TextUtils.equals(jointq.NewJoinFrom, "publicroom")) {
							publicRoomJoined.add(relateId);
						}
						selfBean = jointq.mAuthorBean;
						// In fake-uid mode the list entry carries the fake uid, so later equality
						// checks against this list match the user's listed entry.
						if (UserUtils.useFakeUid() && !TextUtils.isEmpty(selfBean.fake_uid)) {
							selfBean.uid = selfBean.fake_uid;
						}
						// If the user is already listed, the method returns before the audience
						// update and text.
						if (stateBean.mUserList.contains(selfBean)) {
							return;
						}
						stateBean.mUserList.add(selfBean);
						sortUserList();
						dispatchManager.refreshUserList(true);
					}
					// The room is recorded on first display, so later type 14 chats for the same
					// room show no second self join text.
					if (!publicRoomJoined.contains(relateId)) {
						publicRoomJoined.add(relateId);
						dispatchManager.updateAudience(jointq);
						dispatchManager.addChatText(jointq);
					}
				}
				break;
			// A leave updates the audience and refreshes the list only when the user was actually
			// listed; the naming entry is marked as out of the room.
			case 16:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof IJoinQuit) {
					IJoinQuit chat = (IJoinQuit) baseChat;
					AuchorBean bean = chat.getAuchorBean();
					boolean isRemoved = false;
					synchronized (stateBean.mUserList) {
						if (bean == null) {
							return;
						}
						isRemoved = stateBean.mUserList.contains(bean);
						if (isRemoved) {
							List<NamingUser> namingList = stateBean.mNamingList;
							int index = namingList.indexOf(bean);
							if (index != -1) {
								NamingUser user = namingList.get(index);
								user.setIn_room(false);
							}
							stateBean.mUserList.remove(bean);
						}
					}

					if (isRemoved) {
						dispatchManager.updateAudience(baseChat);
						dispatchManager.refreshUserList(true);
					}
				}
				break;
			case 17:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				// A follow text is shown only when the follower or the followed user is the
				// anchor.
				if (anchorBean != null && baseChat != null && baseChat instanceof ChatFocus) {
					ChatFocus chat = (ChatFocus) baseChat;

					if (!TextUtils.equals(chat.mAuthorBean.getUid(), anchorBean.uid) &&
							!TextUtils.equals(chat.mFollowing.getUid(), anchorBean.getUid())) {
						return;
					}

					dispatchManager.addChatText(chat);
				}
				break;
			case 29:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				// The text is shown only when non-empty; a share-earnings chat also plays a
				// generated gift effect from its author to the anchor.
				if (baseChat instanceof ChatEarnings) {
					ChatEarnings chat = (ChatEarnings) baseChat;
					if (!TextUtils.isEmpty(chat.text)) {
						dispatchManager.addChatText(chat);
					}
					if (chat.isShareEarnings && anchorBean != null) {
						dispatchManager.addGiftEffect(TypeGiftHelper.createShareEarningsGift(chat.mAuthorBean, anchorBean));
					}
				}
				break;
			case 30:
				if (baseChat instanceof ChatGift) {
					ChatGift chat = (ChatGift) baseChat;
					// A gift is accepted when it is for this room, carries PK room info for this
					// room, or is a multi-PK gift.
					if (!TextUtils.equals(chat.roomId, relateId) && !chat.isPKRoomInfo(relateId) && !chat.isMultiPk()) {
						return;
					}

					// A penalty-type gift stops here for every viewer, with no text and no effect;
					// only its target starts the penalty, with seconds turned into milliseconds (5
					// becomes 5000). An un-penalty gift ends it for the target and continues
					// normally.
					GiftPenalty penalty = GiftGroup.getPenalty(chat);
					if (penalty != null) {
						boolean isSelf = GiftGroup.isSentToMe(chat);
						if (penalty.isPenaltyType()) {
							if (isSelf && this.listener != null) {
								this.listener.onPenaltyStart(penalty.effectModel, penalty.uglyTime * 1000);
							}
							return;
						} else if (penalty.isUnPenaltyType() && isSelf && listener != null) {
							listener.onPenaltyEnd();
						}
					}

					// Text needs an author uid and a gift bean and is skipped for effect-only
					// gifts; for repeat-send gifts it is shown only for the first chat of each
					// repeat id.
					if (!TextUtils.isEmpty(chat.mAuthorBean.getUid())) {
						if (chat.mGiftBean != null) {
							if (chat.mGiftBean.relativeInfo != null && chat.mGiftBean.relativeInfo.isSupportRepeatSendGift()) {
								if (!repeatGiftIds.contains(chat.mGiftBean.relativeInfo.repeatId)) {
									if (!chat.isOnlyEffect()) {
										dispatchManager.addChatText(chat);
									}else{
										LivingLog.info("is_only_effect", "isOnlyEffect 不显示这条弹幕信息");
									}
									repeatGiftIds.add(chat.mGiftBean.relativeInfo.repeatId);
								}
							} else {
								if (!chat.isOnlyEffect()) {
									dispatchManager.addChatText(chat);
								}else{
									LivingLog.info("is_only_effect", "isOnlyEffect 不显示这条弹幕信息");
								}
							}
						}
					}

					// The effect is queued for every accepted non-penalty gift, even when its text
					// was skipped.
					dispatchManager.addGiftEffect(chat);
				}
				break;
			// These types are ignored while the user is in a proom and otherwise dispatched
			// without a room check.
			case 162:
			case 161:
			case 160:
			case 171:
			case 172:
			case 176:
			case 225:
			case 228:
			case 209:
				if (ProomStateGetter.getInstance().isInProom()) {
					return;
				}
				dispatchManager.dispatchChat(baseChat);
				break;
			case 168:
				if (ProomStateGetter.getInstance().isInProom()) {
					return;
				}
				// A link for another live id goes to the listener instead of the dispatcher; with
				// no listener the chat is still dispatched.
				if(baseChat instanceof ChatPRoomBean){
					if(!TextUtils.equals(relateId,((ChatPRoomBean) baseChat).link.getExtra().liveid)){
						if(listener != null){
							listener.onProomLinkMismatch(((ChatPRoomBean) baseChat).link);
							return;
						}
					}
				}
				dispatchManager.dispatchChat(baseChat);
				break;
			case 170:
				if (ProomStateGetter.getInstance().isInProom()) {
					return;
				}
				// The listener can consume the link by returning true; otherwise it is dispatched.
				if(baseChat instanceof ChatPRoomBean) {
					if(listener != null && listener.onProomLinkIntercept(((ChatPRoomBean) baseChat).link)){
						return;
					}
				}
				dispatchManager.dispatchChat(baseChat);
				break;
			// Dispatched without a room check.
			case 104:
			case 105:
			case 127:
			case 265:
			case 269:
			case 270:
			case 149:
			case 144:
			case 174:
			case 220:
			case 267:
				dispatchManager.dispatchChat(baseChat);
				break;
			// These types need only the room check before dispatch.
			case 31:
			case 51:
			case 84:
			case 94:
			case 275:
			case 81:
			case 66:
			case 33:
			case 34:
			case 119:
			case 154:
			case 217:
			case 238:
			case 241:
			case 239:
			case 240:
			case 243:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				dispatchManager.dispatchChat(baseChat);
				break;
			case 262:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				// Type 262 is dispatched only to logged-in users.
				if (!UserUtilsLite.isLogin()) {
					return;
				}
				dispatchManager.dispatchChat(baseChat);
				break;
			case 134:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				dispatchManager.dispatchChat(baseChat);
				break;
			case 107:
			case 111:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (linkMicDisabled) {
					return;
				}

				dispatchManager.dispatchChat(baseChat);
				break;
			case 110:
				dispatchManager.dispatchChat(baseChat);
				break;
			// Both the text and the dispatch happen only for BaseChatText; the log line runs
			// either way.
			case 103:
			case 55:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (linkMicDisabled) {
					return;
				}
				if (baseChat instanceof BaseChatText) {
					dispatchManager.addChatText((BaseChatText)baseChat);
					dispatchManager.dispatchChat(baseChat);
				}
				LivingLog.debug("wzt-zego", "TYPE_LIANMAI_APPLY_CONNECT");
				break;
			case 58:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof BaseChatText) {
					dispatchManager.dispatchChat(baseChat);
					dispatchManager.addChatText((BaseChatText)baseChat);
				}
				LivingLog.debug("wzt-zego", "TYPE_LIANMAI_QUIT");
				break;
			case 57:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof BaseChatText) {
					dispatchManager.addChatText((BaseChatText) baseChat);
					dispatchManager.dispatchChat(baseChat);
				}
				LivingLog.debug("wzt-zego", "TYPE_LIANMAI_KICK");
				break;
			case 98:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				dispatchManager.dispatchChat(baseChat);
				LivingLog.debug("wzt-zego", "TYPE_LIANMAI_SWITCHSTREAM");
				break;
			case 62:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				dispatchManager.dispatchChat(baseChat);
				LivingLog.debug("wzt-zego", "TYPE_LIANMAI_ZHUBO_OFFLINE");
				break;
			case 37:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				// The kicked uid is remembered even when it is the user's own. For someone else,
				// the first list entry with that uid is removed; breaking right after the remove
				// keeps the for-each loop from failing on a changed list. A kick of the user is
				// dispatched for the screen to handle.
				if (baseChat instanceof ChatKickOut) {
					ChatKickOut chat = (ChatKickOut) baseChat;
					if (chat != null && chat.mAuthorBean != null) {
						kickedUids.add(chat.mAuthorBean.getUid());
					}
					if (!UserUtilsLite.getUid().equals(chat.mAuthorBean.getUid())) {
						synchronized (stateBean.mUserList) {
							for (AuchorBean b : stateBean.mUserList) {
								if (b != null && !TextUtils.isEmpty(b.uid) && chat != null && chat.mAuthorBean != null) {
									if (b.uid.equals(chat.mAuthorBean.getUid())) {
										if (stateBean.mUserList != null) {
											stateBean.mUserList.remove(b);
										}
										break;
									}
								}
							}
						}
						dispatchManager.updateAudience(chat);
						dispatchManager.addChatText(chat);
					} else {
						dispatchManager.dispatchChat(baseChat);
					}
				}
				break;
			case 200:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof BaseChatText) {
					BaseChatText chat = (BaseChatText) baseChat;
					dispatchManager.addChatText(chat);
				}
				break;
			case 199:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof BaseChatText) {
					dispatchManager.addChatText((BaseChatText) baseChat);
				}
				break;
			case 73:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (TextUtils.isEmpty(baseChat.text)) {
					return;
				}
				dispatchManager.dispatchChat(baseChat);
				break;
			// Only ranks 1 to 3 are dispatched; rank 0 or 4 is dropped.
			case 80:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof ChatTips) {
					ChatTips chat = (ChatTips) baseChat;
					if (chat.send_gift_rank <= 3 && chat.send_gift_rank >= 1) {
						dispatchManager.dispatchChat(baseChat);
					}
				}
				break;
			case 195:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				dispatchManager.dispatchChat(baseChat);
				break;
			case 36:
			case 159:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				// Rank type 1 is dispatched; any other rank type, and any non-ChatLevel text, goes
				// to the chat list.
				if (baseChat instanceof ChatLevel) {
					ChatLevel chatLevel = (ChatLevel) baseChat;
					if (chatLevel.mRankType == 1) {
						dispatchManager.dispatchChat(baseChat);
					} else if (chatLevel.mRankType == 2) {
						dispatchManager.addChatText((BaseChatText) baseChat);
					} else {
						dispatchManager.addChatText((BaseChatText) baseChat);
					}
				} else if (baseChat instanceof BaseChatText) {
					dispatchManager.addChatText((BaseChatText) baseChat);
				}
				break;
            case 221:
                if(baseChat instanceof ChatRefreshUserInfo){
                    if (!isCurrentRoom(baseChat.roomId)) {
                        return;
                    }
                    UserUtilsLite.setRoleIcon(((ChatRefreshUserInfo) baseChat).role_icon);
                }
                break;
			// A full audience snapshot. AudienceFileter runs first; the list is rebuilt only for a
			// version above lastRankVersion, while the audience update and polling restart happen
			// for every snapshot.
			case 1401:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof ChatAudiences) {
					ChatAudiences chatAudiences = (ChatAudiences) baseChat;

					AudienceFileter.checkAudiences(chatAudiences);

					if (lastRankVersion < chatAudiences.version) {
						lastRankVersion = chatAudiences.version;
						stateBean.maiXuListCap = chatAudiences.getListCap();
						synchronized (stateBean.mUserList) {
							stateBean.mUserList.clear();
							// The rebuild keeps non-guests, drops the anchor unless it is a party
							// room, and removes duplicates; while the join is sent but not
							// confirmed (joinState 0) the user's own entry is removed, then
							// selfBean is added back when logged in.
							for (AuchorBean b : chatAudiences.audiences) {
								if (!b.isYouke && (anchorBean == null ||
										(!TextUtils.equals(b.getUid(), anchorBean.getUid()) || stateBean.isPartyRoom()))) {
									if (!stateBean.mUserList.contains(b)) {
										stateBean.mUserList.add(b);
									}
									if (joinState == 0 && (TextUtils.equals(b.uid, UserUtilsLite.getUid()) || TextUtils.equals(b.uid, UserUtilsLite.getFakeUid()))) {
										stateBean.mUserList.remove(b);
									}
								}
							}

							if (UserUtilsLite.isLogin() && selfBean != null && !stateBean.mUserList.contains(selfBean)) {
								stateBean.mUserList.add(selfBean);
							}
							sortUserList();
						}
						dispatchManager.refreshUserList(true);
					}
					// Polling wait is given in seconds and passed as milliseconds; 10 becomes
					// 10000.
					if(maixuManager != null) {
						maixuManager.startPolling(relateId, chatAudiences.maixuWaittime * 1000L);
					}
					dispatchManager.updateAudience(chatAudiences);
				}
				break;
			case 1402:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				dispatchManager.dispatchChat(baseChat);
				break;
			case 10001:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				// errno 1614 is dispatched for the screen; any other error starts a rejoin chain
				// through joinState 2.
				if (baseChat.errno != 1614) {
					joinState = 2;
					joinRoom(this.joinParams);
				}else{
					dispatchManager.dispatchChat(baseChat);
				}
				break;
			case 282:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof ChatUpdataRank) {
					ChatUpdataRank rank = (ChatUpdataRank) baseChat;

					// Shares lastRankVersion with type 1401, so either type's newer version makes
					// older ones of both types stale. Entries are matched by comparing uid strings
					// with the decimal text of rank.uid.
					if (lastRankVersion >= rank.version) {
						return;
					}

					lastRankVersion = rank.version;
					synchronized (stateBean.mUserList) {
						for (AuchorBean b : stateBean.mUserList) {
							if (b.uid.equals("" + rank.uid)) {
								b.contribute_score = rank.contribute_score;
								b.rank = rank.rank;
							}
						}
						sortUserList();
					}
					dispatchManager.dispatchChat(baseChat);
				}
				break;
			case 290:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof ChatUpdateHeat) {
					dispatchManager.dispatchChat(baseChat);
				}
				break;
			case 291:
			case 292:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				dispatchManager.dispatchChat(baseChat);
				break;
			case 308:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof ChatProgramNotice) {
					dispatchManager.dispatchChat(baseChat);
				}
				break;
			case 250:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof ChatKnightGroupBusBean) {
					this.listener.onKnightGroupUpdate((ChatKnightGroupBusBean) baseChat);
				}
				break;
			case 235:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof ChatSyncBean) {
					this.listener.onSyncUpdate((ChatSyncBean) baseChat);
				}
				break;
			case 123:
			case 131:
				if (TextUtils.isEmpty(baseChat.text)) {
					return;
				}
				// Type 123 or position 1 is dispatched; position 2 goes to the chat list; a type
				// 131 chat at any other position is dropped.
				if (baseChat instanceof ChatActiveNotice) {
					ChatActiveNotice chat = (ChatActiveNotice) baseChat;
					if (chat.pos == 1 || chat.type == 123) {
						dispatchManager.dispatchChat(baseChat);
					} else if (chat.pos == 2) {
						dispatchManager.addChatText(chat);
					}
				}
				break;
            // Shown with no room check.
            case  196:
                if (baseChat instanceof ChatNewAnchorGuide) {
                    dispatchManager.addChatText((ChatNewAnchorGuide)baseChat);
                }
                break;
            case 230:
                if (!isCurrentRoom(baseChat.roomId)) {
                    return;
                }
                if (this.listener != null && baseChat instanceof ChatEndCaption) {
                    this.listener.onCaptionGroups(((ChatEndCaption) baseChat).captionGroups);
                }
                break;
			// The chat is cast to ChatRecordVideoState without a type check.
			case 231:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				this.listener.onRecordVideoState(((ChatRecordVideoState) baseChat).record_video);
				break;
			// The list is left unchanged; it is only refreshed while it holds 100 or fewer users,
			// and the audience and text are always updated.
			case 193:
				if (!isCurrentRoom(baseChat.roomId)) {
					return;
				}
				if (baseChat instanceof ChatJoinQuit) {
					ChatJoinQuit chat = (ChatJoinQuit) baseChat;
					synchronized (stateBean.mUserList) {
						if (stateBean.mUserList.size() <= 100) {
							dispatchManager.refreshUserList(true);
						}
					}
					dispatchManager.updateAudience(chat);
					dispatchManager.addChatText(chat);
				}
				break;
            // Logged-in users only; a ChatActiveDialog whose client version is below the required
            // one is dropped, and all other type 181 chats are dispatched.
            case 181:
                if (!isCurrentRoom(baseChat.roomId)) {
                    return;
                }
              if(!UserUtilsLite.isLogin()){
                  return ;
              }
               if(baseChat instanceof ChatActiveDialog) {
					   PushActiveDialogBean bean = ((ChatActiveDialog) baseChat).pushActiveDialogBean;
					   String versionName = AppEnv.getClientVersion();
					   // Dialogs are skipped when the client version is lower than the required
					   // version, comparing the numeric parts in order.
					   if (!TextUtils.isEmpty(bean.client_version) &&
					   		Utils.compareVersion(versionName, bean.client_version) < 0) {
						   return;
					   }
				   }
                dispatchManager.dispatchChat(baseChat);
                break;
			}
		}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UserBean event) {
		switch (event.type) {
		case 4:
			if (event.errno == 0) {
				if (stateBean != null) {
					stateBean.updateAuthorFollow(false, event);
				}
			}
			break;
		case 3:
			LivingLog.debug("invite", "WatchListActivity.getIntentData,feed from invite");
			if (event.errno == 0) {
				if (this.stateBean != null) {
					stateBean.updateAuthorFollow(true, event);
				}
			}
			break;
		case 28:
			if (event.errno == 0) {
				if (stateBean != null) {
					stateBean.updateBlackAuchor(event);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Registration is checked first so a second call does not register this subscriber twice.
	 */
	public void registerBus() {
		if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
			EventBusManager.getInstance().getBus().register(this);
		}
	}

	/**
	 * History flags, queues and the pending replay are cleared before quitRoom, and the chat cache
	 * is cleared with the old relateId before relateId is emptied, since the order decides which
	 * room's cache is dropped.
	 */
	public void resetRoom() {
		historyDropped = historyLoaded = historyDisplayed = false;
		if (earlyChats != null) {
			earlyChats.clear();
		}
		if (chatQueue != null) {
			chatQueue.clear();
		}
		if (handler != null) {
			handler.removeMessages(4097);
		}
		quitRoom();
		ChatJsonUtils.clearRoomCache(relateId);
		if (stateBean != null) {
			stateBean.releaseRoom();
		}
		selfBean = null;
		relateId = "";
		joined = false;
		publicRoomJoined.clear();
		repeatGiftIds.clear();
	}
	
	/**
	 * Rejoins with the saved parameters, then records the anchor for the current room in the chat
	 * cache.
	 */
	public void reconnectRoom() {
		joinRoom(joinParams);
		ChatJsonUtils.setRoomAnchor(relateId, anchorBean);
	}

	public void setDispatchManager(HandleMessageDispatchManager dispatchManager) {
		this.dispatchManager = dispatchManager;
	}

	public void setListener(ChatPushSupportListener listener) {
		this.listener = listener;
	}

	public void setPushPaused(boolean pushPaused) {
		this.pushPaused = pushPaused;
	}

	public void setJoined(boolean joined) {
		this.joined = joined;
	}

	public void setMaixuManager(MaixuManager maixuManager) {
		this.maixuManager = maixuManager;
	}

	public void setJoinParams(TreeMap<String, String> joinParams) {
		this.joinParams = joinParams;
	}

	public void unregisterBus() {
		if (EventBusManager.getInstance().getBus().isRegistered(this)) {
			EventBusManager.getInstance().getBus().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(VerEventBusBean bean) {
		if(bean != null && this.stateBean != null){
			this.stateBean.realNameVerType = bean.verType;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GiftHalfBean half) {
		if (half != null) {
			LivingLog.info("GiftListBean","ChatPushSupport-----onEventMainThread---礼物列表刷新eventbus通知");
			if(stateBean!=null) {
				GiftBaseCache.putHalfBean(half.type,half);
				stateBean.updateGiftButtonState(half);
				LivingLog.info("GiftListBean","ChatPushSupport-----onEventMainThread---礼物列表刷新eventbus通知 ==half.type=="+half.type+"   half.halfFlag==="+half.halfFlag);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BasePushMessage event) {
		if (event instanceof PushSimuBean) {
			PushSimuBean simu = (PushSimuBean) event;
			if (simu.mType == 32) {
				stateBean.updatePushSimu(simu);
			}
		} else if (event.mType == 53 || event.mType == 54 || event.mType == 56 || event.mType == 62
				|| event.mType == 74 || event.mType == 76 || event.mType == 106) {
			if (linkMicDisabled) {
				return;
			}
			if (stateBean instanceof LiveStateBean) {
				LiveStateBean bean = (LiveStateBean) stateBean;
				if (event instanceof PushLianmaiBean) {
					PushLianmaiBean msg = (PushLianmaiBean) event;
					// Link-mic pushes feed MultiSyncPull's version tracking, but they are applied
					// even if updateSyncKey rejects them.
					if (msg != null && !TextUtils.isEmpty(msg.sync) && msg.version != 0 && TextUtils.equals(relateId, msg.liveid)) {
						MultiSyncPull.Companion.getInstance().updateSyncKey(msg.sync, relateId, msg.version);
					}
					bean.updateLianmai(msg);
				} else if (event instanceof LinkPkGetPkInfoBean) {
					bean.updateLianmaiPK((LinkPkGetPkInfoBean) event);
				}
			}
		} else if (event.mType == 111) {
			if (linkMicDisabled) {
				return;
			}
			if (event instanceof LinkPkGetPkInfoBean) {
				LinkPkGetPkInfoBean msg = (LinkPkGetPkInfoBean) event;
				if (this.listener != null) {
					this.listener.onPkInfo(msg);
				}
			}
		} else if (event.mType == 297) {
			if (this.stateBean != null && this.stateBean instanceof LiveStateBean) {
				((LiveStateBean) stateBean).updateProomRole(event);
			}
		} else if (event.mType == 178 &&
				event instanceof PushActiveDialogBean){
			PushActiveDialogBean activeDialog = (PushActiveDialogBean) event;
			if(!UserUtilsLite.isLogin()) {
				return;
			}
			String versionName = AppEnv.getClientVersion();
			if (!TextUtils.isEmpty(activeDialog.client_version) &&
					versionName.compareTo(activeDialog.client_version) < 0) {
				return;
			}
			if (!TextUtils.isEmpty(activeDialog.liveid) &&
					!"0".equals(activeDialog.liveid) &&
					!TextUtils.equals(activeDialog.liveid, relateId)) {
				return;
			}
			this.stateBean.updateActiveDialog(activeDialog);
		} else if (event.mType == 248 &&
				event instanceof GoodsDueBean) {
			if (this.listener != null) {
				listener.onGoodsDue((GoodsDueBean) event);
			}
		} else if (event.mType == 247) {
			this.stateBean.showVirtualWearTip(event);
		}else if(event.mType == 239 || event.mType == 243 ||
				event.mType == 236 || event.mType == 238 ||
				event.mType == 240 || event.mType == 237
				|| event.mType == 242){
			if (this.stateBean != null && this.stateBean instanceof LiveStateBean) {
				((LiveStateBean) stateBean).updateProomLinkData(event);
			}
		}
		else if (event.mType == 250) {
			if (this.listener != null &&
					event instanceof PushKnightGroupBusBean) {
				this.listener.onKnightGroupUpdate((PushKnightGroupBusBean)event);
			}
		}
		else if(event.mType == 252 && this.stateBean != null){
            this.stateBean.updateSixinState(true);
        }
		else if(event.mType == 263){
			if(listener != null){
				listener.onRoomRefresh();
			}
		} else if(event.mType == 264){
            if(listener != null && event instanceof PushPictorialBean){
                PushPictorialBean bean = (PushPictorialBean) event;
                String giftid = bean.giftid;
                GiftPictorialBean pictorial = new GiftPictorialBean();
                pictorial.giftCollectionConfig = bean.giftCollectionConfig;
                pictorial.starNum = bean.starNum;
                pictorial.targetStr = bean.targetStr;
                listener.onPictorialUpdate(giftid,pictorial);
            }
        }else if(event.mType == 104){
			if (listener != null) {
				listener.onPushMessage(event);
			}
		} else if (event.mType == 165 ||
				event.mType == 170 || event.mType == 168
				|| event.mType == 163 || event.mType == 164
				|| event.mType == 167 || event.mType == 172
				|| event.mType == 175 || event.mType == 166) {

			if (ProomStateGetter.getInstance().isInProom()) {
				return;
			}
			if (event instanceof PRoomLinkBean) {
				PRoomLinkBean bean = (PRoomLinkBean) event;
				if ((stateBean instanceof LiveStateBean) &&
						TextUtils.equals(relateId,bean.liveid)) {
					if (bean != null && !TextUtils.isEmpty(bean.sync) && bean.version != 0) {
						MultiSyncPull.Companion.getInstance().updateSyncKey(bean.sync, relateId, bean.version);
					}
					((LiveStateBean) stateBean).updatePRoomLink(bean);
					LogManager.getInstance().debug("proom push " + bean.mType + ":" + bean.toString());
				}
			}
		} else if (event.mType == 294) {
			if (event instanceof PushRefreshMaixuBean) {
				PushRefreshMaixuBean stu = (PushRefreshMaixuBean) event;
				if (TextUtils.equals(stu.uid, UserUtilsLite.getUid())) {
					if (maixuManager != null) {
						maixuManager.startPollingWithMode(relateId, 0, true);
					}
				}
			}
		} else if (event.mType == 286) {
			if (event instanceof VirtualPKOccupyBean) {
				VirtualPKOccupyBean messageBean = (VirtualPKOccupyBean) event;
				ChatGift gift = messageBean.getChatGift();
				gift.type = 30;
				gift.roomId = gift.mGiftBean.relativeInfo.virtualFight.plugin.liveId;
				gift.time = messageBean.mTime;
				gift.isLocalInvade = true;
				dispatchManager.addGiftEffect(gift);

				BaseChatText subtitle = ChatLocalTips.createNoticeTip(gift.text);
				dispatchManager.addChatText(subtitle);
			}
		}
		else if(event.mType == 295){
			if (event instanceof PushVirtualUseNotice) {
				PushVirtualUseNotice notice = (PushVirtualUseNotice) event;
				if(listener != null){
					listener.onVirtualUseNotice(notice);
				}
			}
		} else if (event.mType == 269 ||
				event.mType == 270) {
			if (event instanceof LashouPushActivityBean) {
				LashouPushActivityBean activityBean = (LashouPushActivityBean) event;
				this.stateBean.updatePushActivity(activityBean);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TaskProgressEventBean bean) {
        if(bean != null
                && bean.type ==TaskProgressEventBean.TYPE_SUN_TASK) {
            if (stateBean instanceof LiveStateBean) {
                ((LiveStateBean) stateBean).updateAccount();
            }
        }
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MessageUnReadNumBean bean) {
		if (bean == null){
			return;
		}
		stateBean.updateSixinState(bean);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MessageUnReadDotBean bean) {
		if (bean == null){
			return;
		}
		MessageUnReadNumBean unReadNumBean = new MessageUnReadNumBean(bean.isAllDotNewsRead);
		stateBean.updateSixinState(unReadNumBean);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MessageBean bean) {
		if (bean == null){
			return;
		}
		if (bean.getStatus()!=3){
			stateBean.updateSixinState(!bean.isOutgoing());
		}else{
			if (PushDataManager.getInstance().hasUnreadMessage()){
				stateBean.updateSixinState(true);
			}else{
				this.clearSixinState();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Integer msg) {
		stateBean.updateLiveStateChange(msg);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ChangeInputMode change) {
		int inputMode = change.mode;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LiveFollowRemindBean liveFollowRemindBean) {
		if(liveFollowRemindBean!= null) {
			if (liveFollowRemindBean.liveTs == 1
					&& stateBean instanceof LiveStateBean) {
				stateBean.liveFollowRemind();
			}
		}
	}

	/**
	 * Callbacks come from onEventAsync (often on a background thread) and from the main-thread bus
	 * handlers. onPenaltyStart gets its countdown in milliseconds; onProomLinkIntercept returns
	 * true to stop a type 170 chat from being dispatched.
	 */
	public interface ChatPushSupportListener {
		void onRecordVideoState(boolean state);
		void onSyncUpdate(ChatSyncBean chat);
		void onPkInfo(LinkPkGetPkInfoBean pkBean);
		<T extends KnightGroupBusBeanGetter> void onKnightGroupUpdate(T knightGroupBusBean);
		void onPictorialUpdate(String giftId,GiftPictorialBean bean);
		void onPushMessage(BasePushMessage bean);
		void onGoodsDue(GoodsDueBean bean);
		void onPenaltyStart(GiftEffectModel model,int countDown);
		void onPenaltyEnd();
		void onRoomRefresh();
		void onCaptionGroups(List<CaptionGroup> captionGroups);
        void onProomLinkMismatch(LiveMicLayoutBean link);
		void onVirtualUseNotice(PushVirtualUseNotice notice);
		boolean onProomLinkIntercept(LiveMicLayoutBean link);
	}

	/**
	 * Types that, arriving before history, make flushPendingHistory drop the history and show live
	 * chats at once.
	 */
	private boolean isImportantType(int type) {
        switch (type) {
            case -160:
            case -104:
            case -103:
            case -102:
            case 9:
            case 11:
            case 17:
            case 18:
            case 29:
            case 30:
            case 36:
            case 37:
            case 41:
            case 43:
            case 55:
            case 57:
            case 58:
            case 62:
            case 95:
            case 102:
            case 103:
            case 119:
            case 131:
            case 159:
            case 196:
            case 199:
            case 200:
			case 99999:
                return true;
            default:
                return false;
        }
    }
}
