package com.qihoo.qchatkit.adapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.bralefen.detail.comment.DialogUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.RedBagMessageBody;
import com.qihoo.qchat.model.RedBagTipMessageBody;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchat.thumbnails.ImageCacheManager;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.audio.ImAudioPlayer;
import com.qihoo.qchatkit.bean.NobleInfo;
import com.qihoo.qchatkit.common.ImChatViewControl;
import com.qihoo.qchatkit.common.WHandler;
import com.qihoo.qchatkit.utils.Mark;
import com.qihoo.qchatkit.utils.SmileUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.ChatMsgText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener{

	/**
	 * Thin wrapper over android.util.Log; v, i, w and d all log at info level, first and e at
	 * error level.
	 */
	public static class ALog{
		public static void first(String str, String buffer) {
			Log.e(str, buffer);
		}
		public static void v(String str, String buffer) {
			Log.i(str, buffer);
		}
		public static void i(String str, String buffer) {
			Log.i(str, buffer);
		}
		public static void w(String str, String buffer) {
			Log.i(str, buffer);
		}
		public static void e(String str, String buffer) {
			Log.e(str, buffer);
		}
		public static void d(String str, String buffer) {
			Log.i(str, buffer);
		}
	}

	/**
	 * Visible range of the list, read by async callbacks to decide whether a row is still on
	 * screen.
	 */
	int VisibleItemFirst_here;
	int VisibleItemLast_here;

	private List<Message> msgList = new ArrayList<Message>();
	private Context context;

	private LoadingDialog mLoadingView;

	private ImAudioPlayer audioPlayer = new ImAudioPlayer();

	/**
	 * The audio body whose download is pending or playing; onLoadResult ignores results when it is
	 * null.
	 */
	private AudioMeaasgeBody currentAudioMeaasgeBody = null;

	ImChatViewControl mImChatViewControl;

	private void handleRedBagMessage(final Message msg, final ViewHolder holder, int position, View convertView) {
		final RedBagMessageBody redBagMsgBody = (RedBagMessageBody) msg.getBody();
		if (!TextUtils.isEmpty(redBagMsgBody.getComment())) {
			holder.tv.setText(redBagMsgBody.getComment());
		} else {
			holder.tv.setText(StringUtilsLite.getString(R.string.red_packet_default_comment));
		}
		holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				setMassageLongTouchEvent(v, msg);
				return true;
			}
		});
		holder.contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Local status 3 means the red bag was already received, so tapping opens its
				// details instead of checking it again.
				if (redBagMsgBody.getLocalStatus() == 3) {
					getRedBagDetail(redBagMsgBody.getSender(), redBagMsgBody.getTsId());
				} else {
					checkRedBag(msg, redBagMsgBody);
				}
			}
		});
		// 本地状态：3 已领取，2 已过期
		if (redBagMsgBody.getLocalStatus() > 0) {
			if (redBagMsgBody.getLocalStatus() == 3) {
				holder.tvLocalStatus.setText(StringUtilsLite.getString(R.string.received));
			} else if (redBagMsgBody.getLocalStatus() == 2) {
				holder.tvLocalStatus.setText(StringUtilsLite.getString(R.string.red_bag_expired));
			} else {
				holder.tvLocalStatus.setText(StringUtilsLite.getString(R.string.red_bag_has_not_got));
			}
			holder.contentView.setBackgroundResource(R.drawable.chat_redpacket_message_back_light);
		} else {
			if (msg.getDirect() == Message.Direct.SEND) {
				holder.tvLocalStatus.setText(StringUtilsLite.getString(R.string.im_to_see_red_envelope));
			} else {
				holder.tvLocalStatus.setText(StringUtilsLite.getString(R.string.im_receive_red_envelope));
			}
			holder.contentView.setBackgroundResource(R.drawable.fanbingbing_group_chat_right_redpacket_back);
		}
	}

	private void handleRedBagTipMessage(Message msg, ViewHolder holder) {
		RedBagTipMessageBody tipBody = (RedBagTipMessageBody) msg.getBody();
		String tipText = DialogUtils.getRedBagTipText(tipBody);
		if (TextUtils.isEmpty(tipText)) {
			holder.tv.setText("");
		} else {
			// The matched word is two characters long, which is why the span ends at indexOf + 2.
			int indexOf = tipText.indexOf("\u7ea2\u5305");
			if (indexOf > -1) {
				holder.tv.setText(stripUnderlines(tipText, indexOf, indexOf + 2, tipBody));
			} else {
				holder.tv.setText(tipText);
			}
		}
	}

	private void handleSendImageMessage(Message msg, ViewHolder holder) {
		holder.tv.setVisibility(View.GONE);
		ImageMessageBody imgBody = (ImageMessageBody) msg.getBody();
		String tinyLocalPath = imgBody.getTinyLocalPath();
		ALog.i("devuser", "tinyLocalPath\u7684\u503c\uff1a" + tinyLocalPath);
		boolean isDiceOrRps;
		// Dice and rock-paper-scissors images hide the progress bar and text while sending, unlike
		// other images.
		if (!TextUtils.equals("rps", imgBody.getPic_type()) && !TextUtils.equals("dice", imgBody.getPic_type())) {
			isDiceOrRps = false;
		} else {
			isDiceOrRps = true;
		}
		// Emoji, rps and dice are shown from the remote URL; all other types need a non-empty
		// local thumbnail file, and a missing or zero-length file shows the failed state and
		// stops.
		if (!TextUtils.equals("emoji", imgBody.getPic_type()) && !TextUtils.equals("rps", imgBody.getPic_type())
				&& !TextUtils.equals("dice", imgBody.getPic_type())) {
			if (TextUtils.isEmpty(tinyLocalPath)) {
				holder.iv.setVisibility(View.VISIBLE);
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				setImageNull(holder.iv);
				return;
			}
			File file = new File(tinyLocalPath);
			if (!file.exists() || file.length() <= 0L) {
				holder.iv.setVisibility(View.VISIBLE);
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				setImageNull(holder.iv);
				return;
			}
			if (TextUtils.equals("local_gif", imgBody.getPic_type())) {
				holder.ivCut.setVisibility(View.VISIBLE);
				showImageViewLocalGif(holder.ivCut, holder.sdv, msg);
			} else {
				holder.iv.setVisibility(View.VISIBLE);
				showImageView(holder.iv, msg);
			}
		} else {
			holder.ivCut.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(imgBody.getRemoteUrl())) {
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				holder.sdv.setBackgroundResource(R.drawable.default_image);
				return;
			}
			if (isDiceOrRps) {
				showDicePRSView(holder.ivCut, holder.sdv, msg, true);
			} else {
				showHotEmojiView(holder.ivCut, holder.sdv, msg);
			}
		}
		// CREATE and UPLOADED_FILE mean the message has not gone out yet, so binding the row
		// starts the send.
		switch (msg.getStatus()) {
			case SUCCESS:
				holder.tv.setVisibility(View.GONE);
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.GONE);
				break;
			case FAIL:
				holder.tv.setVisibility(View.GONE);
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;
			case LOCAL_SAVED:
			case SENDING:
				if (isDiceOrRps) {
					holder.pb.setVisibility(View.GONE);
					holder.tv.setVisibility(View.GONE);
				} else {
					holder.pb.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.VISIBLE);
				}
				holder.staus_iv.setVisibility(View.GONE);
				break;
			case CREATE:
			case UPLOADED_FILE:
				sendMsgInBackground(msg, holder, false, isDiceOrRps);
				break;
			default:
				break;
		}
		if (Message.Status.SUCCESS == msg.getStatus() && Message.Type.TXT != msg.getType()) {
			holder.tv.setVisibility(View.GONE);
		}
	}

	private void handleSendVideoMessage(final Message msg,final ViewHolder holder) {

		holder.tv.setVisibility(View.GONE);
		VideoMessageBody vbody = (VideoMessageBody) msg.getBody();

		Log.i("zsn", "onStatusCallback toJson-->" + vbody.toJson());

		holder.vc.setVisibility(View.VISIBLE);
		long d = vbody.duration;
		holder.vduration.setText(getHMSTime(d));
		displayVideoCover(msg, holder);
		if (Message.Status.SUCCESS == msg.getStatus()) {
			holder.tv.setVisibility(View.GONE);
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.GONE);
		} else if (Message.Status.FAIL == msg.getStatus()) {
			holder.tv.setVisibility(View.GONE);
			holder.pb.setVisibility(View.GONE);
			holder.staus_iv.setVisibility(View.VISIBLE);
		} else if (Message.Status.LOCAL_SAVED == msg.getStatus()|| Message.Status.SENDING == msg.getStatus()) {
			holder.pb.setVisibility(View.VISIBLE);
			holder.staus_iv.setVisibility(View.GONE);
		} else if (Message.Status.CREATE == msg.getStatus() || Message.Status.UPLOADED_FILE == msg.getStatus()) {
			sendMsgInBackground(msg, holder, false);
		}

		if(Message.Status.SUCCESS == msg.getStatus() && Message.Type.TXT != msg.getType()){
			holder.tv.setVisibility(View.GONE);
		}
	}

	private void handleTextMessage(final Message msg,
								   final ViewHolder holder, final int position) {
		TextMessageBody txtBody = (TextMessageBody) msg.getBody();
		// A body with a null text returns early; a null body itself is not guarded here.
		if(txtBody != null && txtBody.getMessage() == null){
			return;
		}

		Spannable span = SmileUtils.getSmiledText(context,txtBody.getMessage(), holder.tv.getTextSize());
		// 设置内容
		holder.tv.setText(span, TextView.BufferType.SPANNABLE);
		holder.tv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				setMassageLongTouchEvent(v,msg);
				return true;
			}
		});

		// The position tag must be set before the noble lookup, because the async response
		// compares against it.
		holder.tv.setTag(position);

		// The cached background is applied first, then a fetch is started with the cached key and
		// flag, so the row shows something before the network reply.
		Object [] obarr = setNobleIdBgFromCache(msg,holder,"handleTextMessage");
		getNobleIdBgFromBraleFen(msg, holder, (String)obarr[0], (Boolean)obarr[1], position,"handleTextMessage");

		if (msg.getDirect() == Message.Direct.SEND) {
			switch (msg.getStatus()) {
				case SUCCESS: {// 发送成功
					try {
						holder.pb.setVisibility(View.GONE);
						holder.staus_iv.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

				case FAIL:
					try {
						holder.pb.setVisibility(View.GONE);
						holder.staus_iv.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case LOCAL_SAVED:
				case SENDING: {
					try {
						holder.pb.setVisibility(View.VISIBLE);
						holder.staus_iv.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

				// Text messages send only from CREATE; UPLOADED_FILE is not handled here, unlike
				// images and videos.
				case CREATE: {
					sendMsgInBackground(msg, holder, false);
				}
				break;

				default:
					break;
			}
		}
	}

	private void handleUnkonwnMessage(Message msg, ViewHolder holder, int position) {
		holder.tv.setText(AppEnvLite.getContext().getResources().getString(R.string.qchat_unkonw_message_type));
		holder.tv.setVisibility(View.VISIBLE);
	}

	private void handleVideoMessage(final Message msg,final ViewHolder holder,
			final int position) {
		holder.pb.setTag(position);
		try {
			Mark.markLowerA();
			holder.vc.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					setMassageLongTouchEvent(v, msg);
					return true;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 视频消息体
		if (msg.getDirect() == Message.Direct.SEND) {
			handleSendVideoMessage(msg,holder);
		} else {
			handleReceiveVideoMessage(msg,holder);
		}
	}

	private void handleVoiceMessage(final Message msg, ViewHolder holder, int position) {
		AudioMeaasgeBody audioBody = (AudioMeaasgeBody) msg.getBody();
		if (audioBody == null) {
			return;
		}
		if (msg.getDirect() == Message.Direct.SEND) {
			switch (msg.getStatus()) {
				case SUCCESS:
					LivingLog.debug("qchatvoice",
							"getview---handleVoiceMessage--\u53d1\u9001\u8bed\u97f3\u6d88\u606f----\u53d1\u9001\u6210\u529f--SUCCESS");
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.GONE);
					updateAudioInfo(msg, holder.audioBg, holder.durationView, holder.audioImgView, audioBody.length,
							true, audioBody.isPlay, audioBody.isAvailable);
					break;
				case FAIL:
					LivingLog.debug("qchatvoice",
							"getview---handleVoiceMessage--\u53d1\u9001\u8bed\u97f3\u6d88\u606f-----\u53d1\u9001\u5931\u8d25--FAIL");
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.VISIBLE);
					updateAudioInfo(msg, holder.audioBg, holder.durationView, holder.audioImgView, audioBody.length,
							false, audioBody.isPlay, audioBody.isAvailable);
					break;
				case LOCAL_SAVED:
				case SENDING:
					// LOCAL_SAVED and SENDING share the same view state and differ only in the log
					// line.
					if (msg.getStatus() == Message.Status.LOCAL_SAVED) {
						LivingLog.debug("qchatvoice",
								"getview---handleVoiceMessage--\u53d1\u9001\u8bed\u97f3\u6d88\u606f-----\u5df2\u5b58\u672c\u5730\u5e93--LOCAL_SAVED");
					} else {
						LivingLog.debug("qchatvoice",
								"getview---handleVoiceMessage--\u53d1\u9001\u8bed\u97f3\u6d88\u606f-----\u53d1\u9001\u4e2d--SENDING");
					}
					holder.pb.setVisibility(View.VISIBLE);
					holder.staus_iv.setVisibility(View.GONE);
					updateAudioInfo(msg, holder.audioBg, holder.durationView, holder.audioImgView, audioBody.length,
							false, audioBody.isPlay, audioBody.isAvailable);
					break;
				case CREATE:
					LivingLog.debug("qchatvoice",
							"getview---handleVoiceMessage--\u53d1\u9001\u8bed\u97f3\u6d88\u606f-----\u53d1\u9001\u6d88\u606f--CREATE");
					sendMsgInBackground(msg, holder, false);
					updateAudioInfo(msg, holder.audioBg, holder.durationView, holder.audioImgView, audioBody.length,
							false, audioBody.isPlay, audioBody.isAvailable);
					break;
				default:
					break;
			}
		} else {
			LivingLog.debug("qchatvoice", "getview---handleVoiceMessage--\u6536\u5230\u8bed\u97f3\u6d88\u606f");
			updateLeftAudioInfo(msg, holder.audioBg, holder.durationView, holder.audioPointImage,
					holder.audioImgView, audioBody.length, true, audioBody.isPlay, audioBody.isAvailable);
		}
		// A long press also stops the current audio, so the menu does not open over running
		// playback.
		holder.audioBg.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				setMassageLongTouchEvent(v, msg);
				stopCurrentAudio();
				return true;
			}
		});
	}

	private void hideRecallLoading() {
		if (mLoadingView != null && mLoadingView.isShowing()) {
			mLoadingView.dismiss();
		}
	}

	private boolean isLastMsg(long msgSvrId) {
		// With an empty list the index is -1, so this relies on getItem returning null for an
		// out-of-range index rather than throwing.
		Message lastMsg = getItem(msgList.size() - 1);
		return lastMsg != null && lastMsg.getMsgSvrId() == msgSvrId;
	}

	private boolean isNoticeAt(Message msg) {
		// Only an AT message whose target ids equal "all" counts as a notice to everyone; the body
		// is cast only after the type check passes.
		boolean bt = (msg.getType().ordinal() == Message.Type.AT.ordinal()) && TextUtils.equals(((AtMessageBody) msg.getBody()).getAtUserIds(), "all");
		return bt;
	}

	// 消息时间以秒为单位，超过5分钟不可再编辑
	private boolean isReEditTimeOut(Message msg) {
		long msgTime = msg.getMsgTime();
		// msgTime is in seconds, so it is scaled by 1000 before comparing with the millisecond
		// clock; the limit 300000 ms is 5 minutes. Example: a message stamped 1000 s is timed out
		// once the clock passes 1300000 ms.
		return System.currentTimeMillis() - msgTime * 1000L > 300000L;
	}

	// 消息时间以秒为单位，超过3分钟
	private boolean isShowReCallTimeOut(Message msg) {
		long msgTime = msg.getMsgTime();
		// Same seconds-to-milliseconds scaling as isReEditTimeOut, with a limit of 180000 ms,
		// which is 3 minutes.
		return System.currentTimeMillis() - msgTime * 1000L > 180000L;
	}

	WHandler mWHandler = new WHandler();

	private void onGetNobleInfoResponse(NobleInfo mxmlNobleInfo,final Message msg, final String str_mark, final ViewHolder holder,
								final int position) {
		final NobleInfo mmxmlNobleInfo = mxmlNobleInfo;
		Drawable mDrawable = null;

		try{
			if (msg.getDirect() == Message.Direct.SEND) {
				mDrawable = mmxmlNobleInfo.getRightTextBg();
			}else{
				mDrawable = mmxmlNobleInfo.getLeftTextBg();
			}
		} catch (Exception e) {
			ALog.i("wjw02","--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--printStackTrace-->>" + e);
			e.printStackTrace();
		}

		if(mDrawable == null){
			ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--mDrawable==null-->>");
			return;
		}

		String even_key = getNobleIdPic_Mark(mmxmlNobleInfo.getNobleId(),msg.getDirect());
		// The drawable is cached before the position check, so even a stale response still fills
		// the cache for later binds of the same noble id and direction.
		ImageCacheManager.setTinyDrawableCaches(even_key, mDrawable);

		final Drawable mmDrawable = mDrawable;
		// The tag was set to the row position when the text was bound; a recycled view carries a
		// newer position, so a mismatch means this drawable belongs to a row that is no longer in
		// this view and must not be applied.
		final int position_last = (Integer)holder.tv.getTag();

		if(position_last!=position)
		{
			ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--position_last!=position--position_last->>"+position_last);
			return;
		}
		ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--isInMainThread-->>"+Tools.isInMainThread());

		// The view is only touched inside the posted runnable, and the visible range is re-read
		// there, because it may have changed between the response and the run.
		mWHandler.post(new Runnable() {

			@Override
			public void run() {
				{
					try{
						TextMessageBody txtBody = (TextMessageBody) msg.getBody();
						ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--message-->>"+txtBody.getMessage());
						ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--position_last-->>"+position_last);

						// The first visible index is loosened by one, so a row just above the
						// visible range still gets its background; anything further out is skipped
						// because its view may already show another message.
						if( position_last < (VisibleItemFirst_here -1) ||
								position_last > VisibleItemLast_here ){
							ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--不在显示范围-->>");
							ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--VisibleItemFirst_here-->>"+VisibleItemFirst_here);
							ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--VisibleItemLast_here-->>"+VisibleItemLast_here);
							return;
						}

						(				(ChatMsgText)holder.tv).setTextBgDrawable(mmDrawable);

						// Only during the first load does a new background trigger a scroll to the
						// newest item; while loading older messages nothing is done here.
						if(mImChatViewControl.init_first == true)
						{
							mImChatViewControl.dealScrollNewItem();
						}else{
							if(mImChatViewControl.LoadMoreMsgMark == true){

							}else{

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void onLoadResult(boolean success, int resultCode, String url, String localPath) {
		if (currentAudioMeaasgeBody == null) {
			return;
		}
		// Download results arrive for any audio; only the one matching the body currently selected
		// for playback is acted on, so a late result for an earlier tap is dropped.
		if (!TextUtils.equals(url, currentAudioMeaasgeBody.remoteUrl)) {
			return;
		}
		if (success) {
			currentAudioMeaasgeBody.isPlay = true;
			// Playback starts only if the downloaded file exists, but isPlay is set and the list
			// refreshed either way so the row reflects the new state.
			if (new File(localPath).exists()) {
				audioPlayer.playAudio(localPath);
			}
			notifyDataSetChanged();
		} else {
			ToastUtils.showToast(AppEnvLite.getContext(), "\u64ad\u653e\u5931\u8d25");
		}
	}

}
