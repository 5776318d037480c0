/*
 * Takes raw chat JSON strings and passes them through a queue to one background thread. That
 * thread hands each string to a priority task pool, which parses it into MessageBean records. Each
 * record is saved with its contact through ImApi, posted on the EventBusManager bus, and may raise
 * a notification. Callers use getInstance, call start once, and then call enqueue for each string.
 * Greeting messages carry a batch of nested messages, and each nested message is parsed and saved
 * on its own.
 */
package com.bralefen.imchat.logic;

import android.content.Context;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManagerLite;
import com.bralefen.AuditConfig;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.utils.JhUtil;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.push.PushMsgIM;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImMsgReceiver implements Runnable {
	/**
	 * Producer and consumer share this queue: enqueue adds and run drains. It also serves as the
	 * monitor that run waits on and enqueue notifies.
	 */
	private BlockingQueue<String> messageQueue = new LinkedBlockingQueue<>();
	/**
	 * Volatile, so a value written on another thread is seen by the worker loop in run.
	 */
	private volatile boolean running = false;
	private Thread workerThread;

	/**
	 * Inner message types that saveSixinMessage accepts; any other type is dropped before anything
	 * is saved.
	 */
	public List<Integer> validMessageTypes = Arrays.asList(
			2, 1, 3,
			4, 8, 0,
			5, 6, 10, 13, 14, 17, 18, 101, 16);

	/**
	 * The body is empty, so every call to logDebug produces no output.
	 */
	public void logDebug(String tag, String message) {
	}
	private static ImMsgReceiver instance;

	private ImMsgReceiver() {
	}

	/**
	 * The instance is created lazily under the class lock, and each call takes that lock.
	 */
	public static ImMsgReceiver getInstance() {
		synchronized (ImMsgReceiver.class) {
			if (instance == null) {
				instance = new ImMsgReceiver();
			}
		}
		return instance;
	}
	
	

	/**
	 * 处理IM消息的具体逻辑
	 */
	private void  handleIncomingMessage(String message) {
		// 进行消息处理：保存、推送等
		long starttime = System.currentTimeMillis();
		LogManagerLite.getInstance().log(
				"ImMsgReceiver--handleIncomingMessage--starttime:"
						+ starttime + "ms");
		logDebug("IM通道---私信消息--打招呼消息=======content===",message);

		try {
			// Only outer type 39 leads to parsing. Any other type leaves msgList null, so the
			// method returns early. Malformed JSON or a missing "type" key throws, and the catch
			// below absorbs it.
			JSONObject jsonObject = new JSONObject(message);
			int type = jsonObject.getInt("type");
			List<MessageBean> msgList = null;
			if (type == 39) {

				String content = jsonObject.optString("text");
				// The "text" field holds a nested JSON string, which is parsed a second time to
				// read the inner type.
				JSONObject contentJsonObject = new JSONObject(content);
				int contenttype = contentJsonObject.getInt("type");

				// 打招呼消息
				if (contenttype == 15) {
					LivingLog.logDebug("alice","IM通道---私信消息--打招呼消息");
					logDebug("IM通道---私信消息--打招呼消息=======",contentJsonObject.toString());

					// For a greeting, url2 holds a JSON array. Each element is parsed as a full
					// message with both flags false, so the receiver check in saveSixinMessage is
					// skipped.
					String content2 = contentJsonObject.optString("url2");
					JSONArray content2JsonArray = new JSONArray(content2);
					for (int Index = 0; Index < content2JsonArray.length(); Index++) {

						if (content2JsonArray.get(Index) != null) {
							String conent2String = content2JsonArray.get(Index)
									.toString();
							List<MessageBean> zhacantMsgList = parseMessages(conent2String, false, false);
							logDebug("IM通道---私信消息--打招呼消息分解=======",conent2String);

							if (zhacantMsgList != null) {
								JSONObject conent2JsonObject = new JSONObject(conent2String);
								String content2UserId = conent2JsonObject.optString("userid");
								String selfUserId = UserUtilsLite.getUid();
								// A notification for a nested message goes out only if that
								// element's top-level userid is the current user.
								if (TextUtils.equals(content2UserId, selfUserId)) {
									for (MessageBean el : zhacantMsgList) {
										if (el != null) {
											pushOfflineNotification(conent2String);
										}
									}
									LogManagerLite.getInstance().log("ImMsgReceiver--handleIncomingMessage--costtime:"+ (System.currentTimeMillis() - starttime) + " ms");
								}
							}

						}
					}
				} else {
					// Any other inner type is parsed with both flags true, so it is dropped unless
					// its top-level userid is the current user.
					msgList = parseMessages(message, true, true);
					logDebug("IM通道---私信消息======",message);
				}

			}
			if(msgList == null){
				return;
			}
			// The list holds one bean, which can be null, so at most one notification is pushed
			// per message.
			for (MessageBean el : msgList) {
				if (el != null) {
					pushOfflineNotification(message);
				}
			}
			LogManagerLite.getInstance().log(
					"ImMsgReceiver--handleIncomingMessage--costtime:"
							+ (System.currentTimeMillis() - starttime) + " ms");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the parsed fields into a bean. Types 5 and 17 show the gift text and type 6 shows the
	 * emoji tip, each keeping the raw content in textjson. Type 10 shows the "content" field of
	 * the content JSON, or the unsupported tip when that field is empty. All other types keep the
	 * content as given.
	 */
	private MessageBean buildMessageBean(String uid, String content,
                                         int msgType, String url1, String url2, int mode, String srcMsgId,
                                         String traceId, String seqId, long time, String textJson,
                                         long recallExpire, String senderName, boolean isMe,
                                         boolean isNewMessage){
		MessageBean messageBean = new MessageBean();


		switch (msgType) {
			case 5:
				messageBean.setContent(ImConst.giftMessageText);
				messageBean.setTextjson(content);
				break;
			case 6:
				messageBean.setContent(ImConst.emojiTipText);
				messageBean.setTextjson(content);
				break;
			case 10:
				String desc = extractContent(content);
				if (TextUtils.isEmpty(desc)) {
					messageBean.setContent(ImConst.unsupportedTipText);
				} else {
					messageBean.setContent(desc);
				}
				messageBean.setTextjson(content);
				break;
			case 17:
				messageBean.setContent(ImConst.giftMessageText);
				messageBean.setTextjson(content);
				break;
			default:
				messageBean.setContent(content);
				messageBean.setTextjson(textJson);
				break;
		}
		messageBean.setUid(uid);
		// 本地时间是以毫秒为单位的，而服务器时间是以秒为单位的
		long timeMilis = time * 1000L;
		messageBean.setDate(timeMilis);
		messageBean.setType(msgType);
		messageBean.setUrl1(url1);
		messageBean.setUrl2(url2);
		messageBean.setMode(mode);
		messageBean.setOutgoing(isMe);
		// Only outgoing beans get status 1; incoming beans keep the default status.
		if (isMe) {
			messageBean.setStatus(1);
		}
		// The isNewMessage argument is stored as the read flag, and saveSixinMessage always passes
		// false here.
		messageBean.setRead(isNewMessage);
		messageBean.setMessageid(srcMsgId);
		messageBean.setTraceid(traceId);
		messageBean.setSeqid(seqId);

		messageBean.setUsername(senderName);
		messageBean.setOwner(UserUtilsLite.getUid());
		messageBean.setRecallExpire(recallExpire);

		return messageBean;
	}

	private void prefetchMediaByNetwork(String url) {
		// Only Wi-Fi prefetches images. On 4G the preference is read but its result is not used.
		String netType = HttpUtilsLite.getNetworkType(AppEnvLite.getContext());
		switch (netType) {
			case "wifi":
				preloadImages(url);
				break;
			case "4g":
				PreferenceManagerIM.isMobileNetworkPreloadEnabled();
				break;
		}
	}

	/**
	 * Shows a notification only when the private message option is on and the network is
	 * connected. The message must have an "extends" object with a userid. If either is missing,
	 * the exception is swallowed and nothing is shown.
	 */
	private void  pushOfflineNotification(String message) {
		Context activity = AppEnvLite.getContext();
		boolean isMsgNotifOpen = UserUtils.isOptionSixin();
		boolean isConnected = Utils.isNetworkConnected(activity);
		if (isMsgNotifOpen && isConnected) {
			try {
				JSONObject messagejson = new JSONObject(message);

				JSONObject json = messagejson.getJSONObject("extends");
				String userId = json.getString("userid");
				boolean followed = json.optBoolean("followed");
				boolean IsReplayType7 = hasTypeTenText(messagejson);
				// A followed sender, or an inner type of 10, is enough on its own. Otherwise
				// ImApi.isFollowing decides whether to push with code 102.
				if (followed || IsReplayType7) {
					PushMsgIM.getInstance().push(message,
							102);
				} else {

					boolean isAttented = ImApi.getInstance()
							.isFollowing(userId);
					if (isAttented) {
						PushMsgIM.getInstance().push(message,
								102);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns "" when the JSON is invalid or has no "content" key.
	 */
	private String extractContent(String message) {
		String result = "";
		try {
			JSONObject messagejson = new JSONObject(message);
			result = messagejson.optString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns true only when the nested "text" JSON has type 10; a missing or invalid "text" gives
	 * false.
	 */
	private boolean hasTypeTenText(JSONObject messagejson) {
		boolean IsReplayType7 = false;
		try {
			String textJson = messagejson.optString("text");
			JSONObject textJsonObject = new JSONObject(textJson);
			int type = textJsonObject.optInt("type", 0);
			if (type == 10) {
				IsReplayType7 = true;
			}
		} catch (Exception e) {

		}
		return IsReplayType7;
	}

	/**
	 * The argument is parsed as JSON. Its original_url and url2 fields are prefetched through
	 * Fresco when each is non-empty. A string that is not JSON is only logged.
	 */
	private void preloadImages(String message) {
		if (!TextUtils.isEmpty(message)) {
			try {
				JSONObject textJsonObject = new JSONObject(message);
				String original_url = textJsonObject.optString("original_url");
				if (!TextUtils.isEmpty(original_url)) {
					FrescoImageLoader
							.getInstance()
							.prefetchImage(original_url,
									AppEnvLite.getContext());
				}
				String large_url = textJsonObject.optString("url2");
				if (!TextUtils.isEmpty(large_url)) {
					FrescoImageLoader
							.getInstance().prefetchImage(large_url,
									AppEnvLite.getContext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从JSON字符串中解析出MessageBean列表, 单聊消息保存
	 * 
	 * @param message   收到的JSON字符串
	 */
	private  List<MessageBean>  parseMessages(String message, boolean needUpdateDes,
                                             boolean isNewMessage) {
		long mStarttime = System.currentTimeMillis();
		LogManagerLite.getInstance().log(
				"ImMsgReceiver--saveIncomingMessage--starttime:"
						+ mStarttime + "ms");
		LivingLog.logDebug("zsn","ImMsgReceiver--saveIncomingMessage--starttime:" + mStarttime + "ms");
		try {
			JSONObject messagejson = new JSONObject(message);
			int type = messagejson.getInt("type");
			if (type == 39 || type == 44) {
				List<MessageBean> mMessageBeanList=new ArrayList<>();
				mMessageBeanList.add(saveSixinMessage(message, needUpdateDes,
						isNewMessage));
				return mMessageBeanList;
			}
		} catch (Exception e) {
		}
		LogManagerLite.getInstance().log(
				"ImMsgReceiver--saveIncomingMessage--costtime:"
						+ (System.currentTimeMillis() - mStarttime) + " ms");
		LivingLog.logDebug("zsn","ImMsgReceiver--saveIncomingMessage--costtime:" + (System.currentTimeMillis() - mStarttime) + " ms");
		return null;
	}

	/**
	 * 单聊消息保存
	 */
	private  MessageBean saveSixinMessage(String message,
                                           boolean needUpdateDes, boolean isNewMessage) {
		long starttime = System.currentTimeMillis();
		LogManagerLite.getInstance().log(
				"ImMsgReceiver--saveSixinMessage--starttime:"
						+ starttime + "ms");
		LivingLog.logDebug("zsn","ImMsgReceiver--saveSixinMessage--starttime:" + starttime + "ms");

		try {
			JSONObject messagejson = new JSONObject(message);
			String userId = messagejson.optString("userid");
			// When needUpdateDes is true, the top-level userid must be the current user. Greeting
			// children pass false and skip this check.
			if (needUpdateDes && !TextUtils.equals(UserUtilsLite.getUid(), userId)) {
				return null;
			}
			int type = messagejson.optInt("type");
			if (type != 39
					&& type != 44) {
				return null;
			}

			long time = messagejson.optLong("time");
			String srcMsgId = messagejson.optString("traceid");

			// A missing traceid is replaced by an MD5 of a fixed prefix plus the sum of a random
			// long and the current time.
			if (JhUtil.isEmpty(srcMsgId))
				srcMsgId = MD5Util.md5("sampleapp"
						+ (new Random().nextLong() + ImApi.getInstance()
						.getCurrentTime()));

			JSONObject textJsonObject = new JSONObject(messagejson.optString("text"));
			int msgType = textJsonObject.optInt("type");
			String content = textJsonObject.optString("text");
			String url1 = textJsonObject.optString("url1");
			String url2 = textJsonObject.optString("url2");
			int mode = textJsonObject.optInt("mode");
			String textJson = textJsonObject.optString("tail");
			// If "extends" is absent, extends_ is null and the next line throws. The outer catch
			// then returns null.
			JSONObject extends_ = messagejson.optJSONObject("extends");
			String srcMsgId1 = extends_.optString("messageid");
			String uid = extends_.optString("userid");
			String recallMsgId = "0";
			long recallExpire = 0;
			JSONObject recall = extends_.optJSONObject("recall");
			if (recall != null) {
				recallMsgId = recall.optString("messageId");
				recallExpire = recall.optLong("recallExpire");
			}

			// isMe means the sender in extends is the current user. In that case uid becomes the
			// top-level userid, so the other party names the conversation, which can only differ
			// on the greeting path.
			boolean isMe = TextUtils.equals(uid, UserUtilsLite.getUid());
			if(isMe){
				if(!TextUtils.equals(userId, UserUtilsLite.getUid())){
					uid = userId;
					LivingLog.logDebug("alice","保存收到的私信消息---收到的私信是发送人是自己");
				}
			}

			if (!validMessageTypes.contains(msgType)) {
				return null;
			}

            // Outer type 44 is kept only when it comes from one fixed sender uid.
            if (type == 44 && !"26398756".equals(uid)) {
                    return null;
            }

			if (msgType == 3) {
				prefetchMediaByNetwork(url2);
			}

			String seqId = extends_.optString("seqid");
			String extend = messagejson.optString("extends");
			ContactBean contactBean = ContactBean
					.convertJson2Contact(extend);
			// AuditConfig gets the final say on whether this type from this contact is shown.
			if (AuditConfig.shouldBlock(msgType, contactBean)) {
				return null;
			}

			// For types 13, 14 and 18 whose fakeReceiver differs from userid, the message is
			// stored under fakeReceiver. Its seqId is suffixed with "|" and the receiver, so seqid
			// "77" with receiver "abc" becomes "77|abc". It returns early, which skips the
			// reminder and the normal contact save.
			if (msgType == 13
					|| msgType == 14
					|| msgType == 18) {
				String fakeReceiver = textJsonObject.optString("fakeReceiver");
				if (!TextUtils.equals(fakeReceiver, userId)) {
					seqId = seqId + "|" + fakeReceiver;
					MessageBean msg = ImApi.getInstance()
							.createMessage(fakeReceiver, content, msgType, url1, url2, mode,
									srcMsgId1, srcMsgId, seqId, time);
					MessageBean savedMsg = ImApi.getInstance().saveMessage(msg);
					if (contactBean != null)
						contactBean.setType(msgType);
					ImApi.getInstance().saveFakeContact(contactBean, msg);
					if (savedMsg != null) {
						EventBusManager.getInstance().getBus()
								.post(savedMsg);
					}
					return savedMsg;
				}
			}

			// Incoming type 39 messages may get a reminder. showReminder is passed as isAttented,
			// so a reminder is inserted only when the sender is neither a friend, nor followed,
			// nor exposed.
			if (type == 39 && contactBean != null && !isMe) {
				// 非好友、未关注且未曝光的发送人需要插入提醒
				boolean showReminder = contactBean.isFriend
						|| contactBean.followed
						|| (PreferenceManagerIM.isExposureEnabled() && contactBean
						.isExposed());
				insertRemindMessage(uid, msgType, showReminder, time);
			}
			long cur2 = System.currentTimeMillis() - starttime;
			LogManagerLite.getInstance().log(
					"ImMsgReceiver--saveSixinMessage--parse  costtime:"
							+ cur2 + " ms");
			MessageBean messageBeanResult=null;
			MessageBean messageBean=null;
			// Type 16 is a recall. It looks up the original message by recall.messageId, marks it
			// status 3 with the content as desc, and returns null if that message is not stored.
			if (msgType == 16) {
				// 收到撤回消息后更新数据库对应的信息的状态码
				try {
					 messageBean = MsgManager.getInstance()
							.getMessageById(recallMsgId);
					if (messageBean == null) {
						return null;
					}
					messageBean.setStatus(3);
					messageBean.setDesc(content);
					ImApi.getInstance()
							.updateMessage(messageBean, "status",
									"desc");
				} catch (Exception e) {
					LivingLog.logDebug("kza","-------------撤销私信处理失败,error:" + e.getMessage());

				}
				messageBeanResult =messageBean;


			} else {
				// An empty textJson is passed, so default types store an empty textjson and carry
				// the "tail" value through setTail instead.
				messageBean = buildMessageBean(uid, content, msgType,
						url1, url2, mode, srcMsgId1, srcMsgId, seqId, time,
						"", recallExpire, "", isMe, false);

				if (!TextUtils.isEmpty(textJson)) {
					messageBean.setTail(textJson);
				}
				// A type 6 bean that is not new gets isShowGift set to 2.
				if (messageBean.getType() == 6 && !isNewMessage){
					messageBean.setIsShowGift(2);
				}

                LivingLog.logDebug("sendimgift--getmessage","isshowgift==" + messageBean.getIsShowGift());
				messageBeanResult = ImApi.getInstance().saveMessage(messageBean);
			}

			ContactBean contactBean1=null;
			// An incoming contact comes from extends and takes the message type. An outgoing one
			// is built fresh, marked replied, with the content as its snippet, and saveContact
			// gets true as its last argument.
			if (!isMe) {
				LivingLog.logDebug("alice","保存收到的私信消息---保存私信发送人--contactBean1111111");
				contactBean1=contactBean;
				if (contactBean1 != null && messageBean != null) {
					contactBean1.setType(messageBean.getType());
				}
				long cur3 = System.currentTimeMillis();
				LogManagerLite
						.getInstance()
						.log("ImMsgReceiver--saveSixinMessage--"+messageBean.getMessageid()+"--Message  costtime:"
								+ (cur3 - starttime - cur2) + " ms");
				LivingLog.logDebug("zsn","ImMsgReceiver--saveSixinMessage--"+messageBean.getMessageid()+"--Message costtime:"
						+ (cur3 - starttime - cur2) + " ms");
				ImApi.getInstance().saveContact(contactBean1, messageBean, false,
						false);

				long cur1 = System.currentTimeMillis();
				LogManagerLite.getInstance().log("ImMsgReceiver--saveSixinMessage--"+messageBean.getMessageid()+"--costtime:"+
						(cur1- starttime) + " ms");
				LivingLog.logDebug("zsn","ImMsgReceiver--saveSixinMessage--"+messageBean.getMessageid()+"--costtime:"+
						(cur1- starttime) + " ms");
			} else {
				LivingLog.logDebug("alice","保存收到的私信消息---保存私信发送人--contactBean2222222");
				ContactBean c = new ContactBean();
				c.setUserid(uid);
				c.setReplied(true);
				c.setSnippet(content);
				c.setType(messageBean.getType());
				c.setOwner(UserUtilsLite
						.getUid());
				ImApi.getInstance().saveContact(c, messageBean, false, true);
			}

			// The raw JSON of gift types 5 and 17 is written to the log file.
			if (messageBean.getType() == 5 || messageBean.getType() == 17){
				LogManagerLite.getInstance().log(message);
			}

			// Only a bean that was saved or updated is posted to listeners.
			if (messageBeanResult != null){
				EventBusManager.getInstance().getBus().post(messageBeanResult);
			}
			return messageBeanResult;
		} catch (Exception e) {
			LivingLog.logDebug("alice","IM保存私信消息--Exception====" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 私聊系统提醒消息 isAttented true关注，false非关注
	 */
	private  void insertRemindMessage(String uid, int type,
                                      boolean isAttented, long curTime) {
		// Inserts a reminder only when the sender is not attended, the type is 1, 8 or 3, and
		// ImApi.needRemind(uid) agrees.
		if (isAttented
				|| !(type == 1 || type == 8 || type == 3)
				|| !ImApi.getInstance().needRemind(uid)) {
			return;
		}
		MessageBean messageBean = new MessageBean();
		messageBean.setUid(uid);
		messageBean.setOwner(UserUtilsLite.getUid());
		// Dated one millisecond before the message so it sorts ahead of it. For example, a time of
		// 1200 seconds gives 1199999 ms.
		messageBean.setDate(curTime * 1000L - 1);
		messageBean.setType(101);
		messageBean.setOutgoing(false);
		messageBean.setRead(true);
		messageBean.setContent(ImConst.remindMessageText);
		messageBean = ImApi.getInstance().insertMessage(messageBean);
		if (messageBean != null)
			EventBusManager.getInstance().getBus()
					.post(messageBean);
	}

	// 将该请求添加到消息队列中
	public void enqueue(String message) {
		// Empty strings are ignored. notify runs under the lock after offer, so a worker that
		// found the queue empty under the same lock is woken.
		if (!TextUtils.isEmpty(message)) {
			messageQueue.offer(message);
			synchronized(messageQueue) {
				messageQueue.notify(); // 通知消费者有新的请求到来
			}
		}
	}

	public void start() {
		// Only a call made while not running creates a thread, and it does so only if no live
		// worker thread exists.
		if (!running) {
			running = true;
			if (workerThread == null || !workerThread.isAlive()) {
				workerThread = new ShadowThread(this, "ImMsgReceiver-init","\u200bcom.bralefen.imchat.logic.ImMsgReceiver"); // 创建并启动后台线程
				ShadowThread.setThreadName(workerThread,"\u200bcom.bralefen.imchat.logic.ImMsgReceiver");
				workerThread.start();
			}
		}
	}

	@Override
	public void run() {
		while (running) {
			try {
				// poll does not block. When it returns null, the worker rechecks the queue under
				// the lock and waits only if it is still empty.
				String message = messageQueue.poll(); // 获取队列中的消息
				if (message == null) {
					synchronized(messageQueue) {
						if (messageQueue.isEmpty()) {
							messageQueue.wait(); // 如果队列为空，等待新的消息
						}
					}
				} else {
					// Each message is handed to the priority pool as a task with priority 252, so
					// parsing and saving run off this thread.
					PriorityQueueSource.submit(new MsgUnCallbackTask(
							252) {

						@Override
						public void asyncInvoke() {
							handleIncomingMessage(message); // 处理从队列中获取的消息
						}
					});
				}
			} catch (Exception e1) {
			}
		}
	}
}
