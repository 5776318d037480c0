package com.qihoo.qchatkit.adapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManagerLite;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchat.thumbnails.ImageCacheManager;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.audio.ImAudioPlayer;
import com.qihoo.qchatkit.audio.dealing.GroupAudioMsgDealing;
import com.qihoo.qchatkit.common.ImChatViewControl;
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog;
import com.qihoo.qchatkit.view.ChatMsgText;
import com.qihoo.qchatkit.view.CutImageView;
import com.qihoo.qchatkit.view.GroupItemPopup;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {
	public String diceImgUrl;
	public String psrImgUrl;
    
    private QChatCallback recallCallBack;
    private ExitGroupChatDialog recallDialog;

    private ImAudioPlayer audioPlayer         = new ImAudioPlayer();
    private boolean       isMusicPause        = false;
   
    String NobleId_self = "-null";
    
    private Map<String, Message> sendMsgs = new HashMap<String, Message>();

    private Activity          activity;
    ImChatViewControl mImChatViewControl;
    private Context           context;
    private Long userId;
    private long groupId;
    private GroupItemPopup itemPopup;
    
    public static class ALog {
		public static void d(String tag, String msg) {
			Log.i(tag, msg);
		}
		public static void e(String tag, String msg) {
			Log.e(tag, msg);
		}
		public static void first(String tag, String msg) {
			Log.e(tag, msg);
		}
		public static void i(String tag, String msg) {
			Log.i(tag, msg);
		}
		public static void v(String tag, String msg) {
			Log.i(tag, msg);
		}
		public static void w(String tag, String msg) {
			Log.i(tag, msg);
		}
	}
    
    /**
     * Reconciles a background send event into the on-screen message. message carries the latest
     * state reported for the send; oldMessage is the list entry being shown. Only FAIL and SUCCESS
     * copy state into oldMessage and redraw; the other statuses are logged only.
     */
    private void onSendMessageInBackgroundStatusChanged(Message message, Message oldMessage, ViewHolder holder, boolean isbottom) {
    	LivingLog.logDebug("qchatvoice", "onSendMessageInBackgroundStatusChanged--存入数据库成功之后刷新UI-消息的状态改变");
    	Message.Type type = message.getType();
    	ALog.i("yuanyc", "type的值："+type);
    	if(type == Message.Type.IMAGE) {
    		int percent = message.getSendProgress();
    		ALog.i("yuanyc", "sendProgress的值："+percent);
			Message.Direct dir = message.getDirect();
			ALog.i("yuanyc", "direct的值："+dir);
			// Only image upload need show percent and the direction is send.
			if (dir == Message.Direct.SEND) {
				ALog.i("yuanyc", "holder.tv的值："+holder.tv);
				if (holder.tv != null) {
					// The progress is written as a plain number with a percent sign, e.g. 42
					// becomes "42%".
					holder.tv.setText(percent + "%");
				}
			}
    	}
    	
        Message.Status status = message.getStatus();
        ALog.i("yuanyc", "status的值："+status);
        if(status == Message.Status.SENDING) {
        	LivingLog.logDebug("qchatvoice", "onSendMessageInBackgroundStatusChanged--存入数据库成功之后刷新UI-消息的状态改变-----发送中");
        } else if(status ==  Message.Status.LOCAL_SAVED) {
        	LivingLog.logDebug("qchatvoice", "onSendMessageInBackgroundStatusChanged--存入数据库成功之后刷新UI-消息的状态改变-----存储在本地");
        }  else if(status == Message.Status.UPLOADED_FILE) {
        	// nothing to update for an uploaded file
        } else if(status == Message.Status.FAIL) {
        	LivingLog.logDebug("qchatvoice", "onSendMessageInBackgroundStatusChanged--存入数据库成功之后刷新UI-消息的状态改变-----发送失败");
        	// A failed send is marked READ so it is not treated as unread.
        	oldMessage.setReadType(Message.ReadType.READ);
            oldMessage.setStatus(status);
            if(holder.tv != null){
            	if(oldMessage.getType() == Message.Type.IMAGE) {
                	// Once the send has ended, the image progress label is hidden so a stale
                	// percentage does not stay over the picture.
                	holder.tv.setVisibility(View.GONE);
                }
			}
            updateSendedView(oldMessage, holder, isbottom);
            // Dropping the trace id after a failure removes it from sendMsgs. The SUCCESS branch
            // below does not remove it.
            sendMsgs.remove(oldMessage.getTraceId());
        } else if(status ==  Message.Status.SUCCESS) {
        	LivingLog.logDebug("qchatvoice", "sendMessage--存入数据库成功之后刷新UI-消息的状态改变-----发送成功");
        	// Server id and server time are copied onto the displayed message because later
        	// actions such as recall pass getMsgSvrId() of the list entry.
        	oldMessage.setMsgSvrId(message.getMsgSvrId());
			oldMessage.setMsgTime(message.getMsgTime());
			oldMessage.setStatus(message.getStatus());
			oldMessage.setReadType(message.getReadType());
			
			if(holder.tv != null){
            	if(oldMessage.getType() == Message.Type.IMAGE) {
                	holder.tv.setVisibility(View.GONE);
                }
			}
            updateSendedView(oldMessage, holder, isbottom);
        }
        
    }
    
    /**
     * Takes transient audio focus with a null listener only when music is already playing.
     * isMusicPause records that this adapter caused the pause.
     */
    private void pauseMusic() {
        final AudioManager audioManager = (AudioManager) AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isMusicActive()) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            isMusicPause = true;
        }
    }

    /**
     * An uploaded voice message plays from its audio path, and a missing file triggers a download
     * keyed by list position. A message not yet uploaded plays only from its local path, and if
     * that file is missing nothing happens.
     */
    private void playAudio(int position, AudioMeaasgeBody audioInfo) {
        if (audioInfo.hasUpload()) {
        	LivingLog.logDebug("qchatvoice", "playAudio----audioInfo.hasUpload()==true     path===" + audioInfo.getAudioPath());
            String path = audioInfo.getAudioPath();
            File file = new File(path);
            if (file.exists()) {
                audioPlayer.playAudio(path);
            } else {
                // isPlay is cleared before the download starts, so the item does not show as
                // playing while the file is still being fetched.
                audioInfo.isPlay = false;
                GroupAudioMsgDealing.getInstance().downloadAudio(position, audioInfo.remoteUrl, path);
            }
        } else {
        	LivingLog.logDebug("qchatvoice", "playAudio----audioInfo.hasUpload()==false     getLocalPath==" + audioInfo.getLocalPath());
            String path = audioInfo.getLocalPath();
            File file = new File(path);
            if (file.exists()) {
                audioPlayer.playAudio(path);
            }
        }
    }
    
    /**
     * Only the message type's ordinal is captured, and the dialog listener compares against the
     * type ordinals. If the Type enum is reordered, both sides still agree because both use
     * ordinal().
     */
    private void recallMessage(final Message message) {
        final int type = message.getType().ordinal();
        // The confirmation dialog is created once and reused. Its dismiss listener is replaced on
        // each call, so OK always recalls the most recently chosen message.
        if (recallDialog == null) {
            recallDialog = new ExitGroupChatDialog(context);
            recallDialog.setContent("是否撤回该条消息？");
            recallDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        
        recallCallBack = new QChatCallback() {
            @Override
            public void onSuccess(Object o) {
                hideRecallLoading();
                // The call can succeed with a null result; that case is treated as a failed recall
                // and shows the network toast.
                if (o == null) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "撤回不成功，请检查网络设置");
                }
            }

            @Override
            public void onError(int i, String s) {
                hideRecallLoading();
                // An error code of -1 or an empty message falls back to the generic network toast;
                // otherwise the server text is shown.
                ToastUtils.showToast(AppEnvLite.getContext(), (i == -1 || TextUtils.isEmpty(s))? "撤回不成功，请检查网络设置" : s);
            }
        };
        
        recallDialog.setExitDialogDismissListener(new ExitGroupChatDialog.ExitDialogDismissListener() {

			@Override
			public void onCLickOk() {
				if (recallDialog != null) {
	        		recallDialog.dismiss();
				}
				// Without a network the recall stops here, before the RECALL event is sent or the
				// loading state is shown.
				if (!HttpUtilsLite.isNetworkAvailable(context)) {
	            	ToastUtils.showToast(context, "撤回不成功，请检查网络设置");
	            	return;
	            }
				// An empty RECALL message is posted to the group chat event handler before the
				// request goes out.
				Message msg = new Message();
                msg.setType(Message.Type.RECALL);
                eventGroupChat(msg);
                showRecallLoading();
                // The recall payload depends on type: text and @ messages send their raw text, and
                // media sends the body JSON. Any other type sends an empty string.
                String content = "";
                if (type == Message.Type.TXT.ordinal() || type == Message.Type.AT.ordinal()) {
                    TextMessageBody body = (TextMessageBody) message.getBody();
                    content = body.getMessage();
                } else if (type == Message.Type.IMAGE.ordinal()) {
                    ImageMessageBody body = (ImageMessageBody) message.getBody();
                    content = body.toJson();
                } else if (type == Message.Type.VOICE.ordinal()) {
                    AudioMeaasgeBody body = (AudioMeaasgeBody) message.getBody();
                    content = body.toJson();
                } else if (type == Message.Type.VIDEO.ordinal()) {
                    VideoMessageBody body = (VideoMessageBody) message.getBody();
                    content = body.toJson();
                }
                QChatKitAgent.recall(groupId, message.getMsgSvrId(), content, message.getType().getValue(), recallCallBack);
			}

			@Override
			public void onClickCancel() {
				if (recallDialog != null) {
	        		recallDialog.dismiss();
				}
			}
        });
        
        recallDialog.show();
    }
  
    /**
     * Builds the long-press menu. The three arrays (labels, actions and icons) must have the same
     * length and order, because the popup pairs them up by index.
     */
    private void setMassageLongTouchEvent(View contentView, final Message message) {
        int type = message.getType().ordinal();
        final boolean isShowNoticeTip = isNoticeAt(message);
        boolean isWithdraw = isShowReCallTimeOut(message);
        
        String[] listArray = null;
        Runnable[] listenerArray = null;
        int[] iconArry = null;
        
        final Runnable listener_re_call = new Runnable() {

            @Override
            public void run() {
            	ALog.i("wjw02", "--MessageAdapter--setMassageLongTouchEvent--TXT-AT-撤回--run-->>");
                recallMessage(message);
            }
        };

        final Runnable listener_copy_message = new Runnable() {
            @Override
            public void run() {
            	ALog.i("wjw02", "--MessageAdapter--setMassageLongTouchEvent--TXT-AT-复制--run-->>");
                // 执行复制
                mImChatViewControl.CopyMessage(message);
            }
        };

        final Runnable listener_delete_message = new Runnable() {
            @Override
            public void run() {
            	ALog.i("wjw02", "--MessageAdapter--setMassageLongTouchEvent--TXT-AT--删除--run-->>");
                mImChatViewControl.DeleteMessage(message);
            }
        };

        if (type == Message.Type.TXT.ordinal() || type == Message.Type.AT.ordinal()) {
            listArray = new String[]{activity.getResources().getString(R.string.recall_message),
                                     activity.getResources().getString(R.string.copy_message),
                                     activity.getResources().getString(R.string.delete_message)};
            iconArry = new int[] {R.drawable.group_chat_icon_withdraw, 
	                              R.drawable.group_chat_icon_copy, 
	                              R.drawable.group_chat_icon_delete};
            listenerArray = new Runnable[]{listener_re_call, listener_copy_message, listener_delete_message};
            // Recall is offered only for a sent message that reached the server. Received,
            // notice-@, past the recall time limit, failed, sending and locally saved messages
            // lose the recall entry.
            if (message.getDirect() == Message.Direct.RECEIVE || 
            		isShowNoticeTip || 
            		isWithdraw || 
            		message.getStatus() == Message.Status.FAIL || 
            		message.getStatus() == Message.Status.SENDING ||
            		message.getStatus() == Message.Status.LOCAL_SAVED) {
            	
                listArray = new String[]{activity.getResources().getString(R.string.copy_message),
                                         activity.getResources().getString(R.string.delete_message)};
                iconArry = new int[] {R.drawable.group_chat_icon_copy, 
		                              R.drawable.group_chat_icon_delete};
                listenerArray = new Runnable[]{listener_copy_message, listener_delete_message};
            }
        } else if(type == Message.Type.VOICE.ordinal() || type == Message.Type.IMAGE.ordinal() || type == Message.Type.VIDEO.ordinal()) {
            listArray = new String[]{activity.getResources().getString(R.string.recall_message),
                                     activity.getResources().getString(R.string.delete_message)};
    		iconArry = new int[] {R.drawable.group_chat_icon_withdraw, 
	                              R.drawable.group_chat_icon_delete};
            listenerArray = new Runnable[]{listener_re_call, listener_delete_message};
            // Same rule as for text: media messages that cannot be recalled keep only the delete
            // entry.
            if (message.getDirect() == Message.Direct.RECEIVE || 
            		isShowNoticeTip || 
            		isWithdraw || 
            		message.getStatus() == Message.Status.FAIL || 
            		message.getStatus() == Message.Status.SENDING ||
            		message.getStatus() == Message.Status.LOCAL_SAVED) {
            	
                listArray = new String[]{activity.getResources().getString(R.string.delete_message)};
        		iconArry = new int[] {R.drawable.group_chat_icon_delete};
                listenerArray = new Runnable[]{listener_delete_message};
            }
        } else if(type == Message.Type.RED_BAG.ordinal()  || type == Message.Type.CARD.ordinal() || type == Message.Type.CARD_NEW.ordinal()) {
            listArray = new String[]{activity.getResources().getString(R.string.delete)};
            iconArry = new int[] {R.drawable.group_chat_icon_delete};
            listenerArray = new Runnable[]{listener_delete_message};
            ALog.i("wjw02", "--MessageAdapter--setMassageLongTouchEvent--IMAGE|RED_BAG--delete--Dialog.show-2->>");
        } 
        // Types that match no branch (for example RECALL) leave the arrays null, so no popup is
        // shown.
        if (listArray != null && listenerArray != null) {
        	itemPopup.setTextArray(listArray);
        	itemPopup.setListenerArray(listenerArray);
        	itemPopup.setIconArry(iconArry);
        	itemPopup.setMessage(message);
			itemPopup.show(contentView);
        }
    }

	/**
	 * Chooses the bubble background for a message and returns {nobleId, whether a cached noble
	 * image was found}. The caller relies on this order and these types.
	 */
	private Object[] setNobleIdBgFromCache(Message message, ViewHolder holder, String tag) {
        String NobleId = null;
        BizUser bizUser= null;
        boolean NobleIdPic_have = false;
        // For outgoing messages, the sender's noble id is compared with NobleId_self, where the
        // sentinel "-null" means no id. A change triggers a list refresh, but not on the first
        // lookup, when the stored value is still the sentinel.
        if(message.getDirect() == Message.Direct.SEND){			  
			try {
    			bizUser = QChatKitAgent.getBizUser(userId);
    	        // A missing user or missing ext info throws here and is caught below. The
    	        // background is then chosen with a null id, and the default selector is used if no
    	        // drawable is cached for that mark.
    	        NobleId = bizUser.getUserExtInfo().getNobleId();
	            if(NobleId != null && !NobleId.equals(NobleId_self)){
	            	if(!"-null".equals(NobleId_self))
	            	this.notifyDataSetChanged();
	            	NobleId_self = NobleId;
	            }
	            else if(NobleId == null && NobleId_self != null){
	            	if(!"-null".equals(NobleId_self))
	            	this.notifyDataSetChanged();
	            	NobleId_self = "-null";
	            }
		  } catch (Exception e) {
			ALog.i("wjw02", "--MessageAdapter--setNobleIdBgFromCache--"+tag+"--Exception-->>"+e);
			e.printStackTrace();
		  }
    	  String NobleIdPic_Mark = getNobleIdPic_Mark(NobleId, message.getDirect());
    	  ALog.i("wjw02", "--MessageAdapter--setNobleIdBgFromCache--"+tag+"--NobleIdPic_Mark-->>"+NobleIdPic_Mark);
    	  Drawable mDrawable = ImageCacheManager.getTinyDrawableCaches(NobleIdPic_Mark);
    	  if (mDrawable != null) {
    		  ALog.i("wjw02", "--MessageAdapter--setNobleIdBgFromCache--"+tag+"--NobleId-mDrawable!=null->>");
          	// holder.tv must be a ChatMsgText for both the cached and the default background; any
          	// other view type throws ClassCastException.
          	ChatMsgText mText = (ChatMsgText)holder.tv;
              mText.setBackgroundDrawable(mDrawable);
              mText.setTextBgDrawable(mDrawable);
        	  NobleIdPic_have = true;
          } else {
        	  ALog.i("wjw02", "--MessageAdapter--setNobleIdBgFromCache--"+tag+"--NobleId-mDrawable==null->>");
          	ChatMsgText mText = (ChatMsgText)holder.tv;
              mText.setBackgroundResource(R.drawable.chat_send_selector);
          }
				
    	  ALog.i("wjw02", "--MessageAdapter--setNobleIdBgFromCache--"+tag+"--NobleId-SEND->>"+NobleId);
        }else {
			
			// For incoming messages, the cached user's noble id is treated as correct. The
			// message's sender copy is overwritten with it, or with "0" when the cache has none,
			// and the list is redrawn so the bubble follows.
			try {
				NobleId = QChatKitAgent.getBizUser(message.getFrom().getUserId()).getUserExtInfo().getNobleId();
				String other_NobleId = message.getFrom().getUserExtInfo().getNobleId();
				if(NobleId != null && !NobleId.equals(other_NobleId)){
					message.getFrom().getUserExtInfo().setNobleId(NobleId);
					this.notifyDataSetChanged();
				}
				else if(other_NobleId != null && !other_NobleId.equals(NobleId)){
					message.getFrom().getUserExtInfo().setNobleId("0");
					this.notifyDataSetChanged();
				}
			} catch (Exception e) {
				ALog.i("wjw02", "--MessageAdapter--setNobleIdBgFromCache--"+tag+"--Exception-->>"+e);
				e.printStackTrace();
			}
        	Drawable mDrawable = ImageCacheManager.getTinyDrawableCaches(getNobleIdPic_Mark(NobleId, message.getDirect()));
        	if (mDrawable != null) {
        		ChatMsgText mText = (ChatMsgText)holder.tv;
                mText.setBackgroundDrawable(mDrawable);
                mText.setTextBgDrawable(mDrawable);
            	NobleIdPic_have = true;
            } else {
            	ChatMsgText mText = (ChatMsgText)holder.tv;
                mText.setBackgroundResource(R.drawable.chat_receive_selector);
            }
        	
        	ALog.i("wjw02", "--MessageAdapter--setNobleIdBgFromCache--"+tag+"--NobleId-RECEIVE->>"+NobleId);
        }
        
        ALog.i("wjw02", "--MessageAdapter--setNobleIdBgFromCache--"+tag+"--NobleIdPic_have->>"+NobleIdPic_have);
		// Boxing returns the boolean as a Boolean, so callers must cast element 1 to Boolean, not
		// to String.
		return new Object[]{NobleId, NobleIdPic_have};
	}

	private void showAvatorAndName(Message message, ViewHolder holder) {
        String avatarUrl = null;
        String nickName = null;
        // Received messages take the avatar and nickname from the message sender. Sent messages
        // take them from the cached user for userId. In both cases a missing user leaves both
        // values null and they are still passed to the views.
        if (message.getDirect().equals(Message.Direct.RECEIVE)) {
            BizUser bizGroupMember = message.getFrom();
            if(bizGroupMember != null) {
            	avatarUrl = bizGroupMember.getAvatar();
            	nickName = bizGroupMember.getNickname();
			}
            ALog.i("yuanyc", "接收的nickName的值："+ nickName);
            ALog.i("yuanyc", "接收的小头像的avatarUrl" + avatarUrl);
            holder.tv_userId.setText(nickName);
            ImageUtils.showAvator(avatarUrl, holder.head_iv);
            if (holder.member_active_mark != null) {
			holder.member_active_mark.setData(message.getActiveMark(), message.getRole(),  true);
               }
        } else if (message.getDirect().equals(Message.Direct.SEND)) {
            BizUser bizUser = QChatKitAgent.getBizUser(userId);
            if(bizUser != null){
            	avatarUrl = bizUser.getAvatarUrl();
            	nickName = bizUser.getNickname();
            }
            ALog.i("yuanyc", "发送人的nickName的值："+ nickName);
            ALog.i("yuanyc", "发送人的小头像的avatarUrl" + avatarUrl);
            holder.tv_userId.setText(nickName);
            ImageUtils.showAvator(avatarUrl, holder.head_iv);
            if (holder.member_active_mark != null) {
				holder.member_active_mark.setData(message.getActiveMark(), message.getRole(), true);
            }
        }
    }

    /**
     * Shows dice or rock-paper-scissors messages. The first time an unplayed result is shown, an
     * animated placeholder plays for one second before the real result appears.
     */
    private void showDicePRSView(CutImageView iv_images, final SimpleDraweeView draweeView, final Message message,
			boolean playdice) {
		ALog.i("yuanyc", "showImageView展示hot表情方法执行");
		final ImageMessageBody body = (ImageMessageBody) message.getBody();
		if (body == null) {
			return;
		}
		// Playing happens only once per message. The message is marked read in the delayed step,
		// and the playdice flag lets the caller skip the animation.
		if (!playdice && !body.isPlayed) {
			// show the rolling placeholder first, then the actual result
			String remoteUrl = null;
			// A pic_type other than "dice" or "rps" leaves remoteUrl null, and the null is passed
			// to the loader as the placeholder.
			if ("dice".equals(body.getPic_type())) {
				remoteUrl = diceImgUrl;
			} else if ("rps".equals(body.getPic_type())) {
				remoteUrl = psrImgUrl;
			}
			final String finalRemoteUrl = remoteUrl;
			FrescoImageLoader.getInstance().loadImage(draweeView, remoteUrl, new BaseControllerListener() {
						@Override
						public void onFailure(String id, Throwable throwable) {
							super.onFailure(id, throwable);
							LogManagerLite.getInstance().log("fresco qchat thmimage Loadfailed url=" + finalRemoteUrl);
							if (throwable != null) {
								LogManagerLite.getInstance().log("fresco qchat thmimage Loadfailed error=" + throwable.toString());
							}
						}
					}, "emoji");
			// The 1000 ms delay is how long the placeholder animation runs. The view may be
			// recycled for another row by then, and the result still loads into it.
			draweeView.postDelayed(new Runnable() {

				@Override
				public void run() {
					QChatAgent.getInstance().updateMessageRead(message); 
					final String remoteUrl = body.getRemoteUrl();
					FrescoImageLoader.getInstance().loadImage(draweeView, remoteUrl, new BaseControllerListener() {
								@Override
								public void onFailure(String id, Throwable throwable) {
									super.onFailure(id, throwable);
									LogManagerLite.getInstance().log("fresco qchat thmimage Loadfailed url=" + remoteUrl);
									if (throwable != null) {
										LogManagerLite.getInstance()
												.log("fresco qchat thmimage Loadfailed error=" + throwable.toString());
									}
								}
							}, "emoji");
				}
			}, 1000L);
		} else {
			String remoteUrl = body.getRemoteUrl();
			// The flag is true for received messages and for sent ones that have not yet ended in
			// SUCCESS or FAIL.
			boolean receivedOrPending = message.getDirect() != Message.Direct.SEND
					|| message.getStatus() != Message.Status.SUCCESS && message.getStatus() != Message.Status.FAIL;
			FrescoImageLoader.getInstance().displayImage(draweeView, remoteUrl, receivedOrPending, true, "emoji");
		}

		// The image box is fixed at 40dp square, converted to pixels (for example 120px at density
		// 3.0). It is not clickable, so it opens no image viewer.
		int diceWidth = DisplayUtils.dip2px(40.0F);
		iv_images.setLayoutParams(getImageViewLayoutParams(iv_images, diceWidth, diceWidth));
		iv_images.setClickable(false);
	}
}
