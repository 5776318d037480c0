/*
 * Binds a group chat's message list to ListView rows. getView picks or rebuilds a row layout from
 * the message type and direction, fills a ViewHolder, then hands the row to a handler for that
 * message kind. Own messages still in CREATE state are sent during binding. Their status replies
 * come back through weak-referenced callbacks posted to the main handler, and onReceivedSelfMsg
 * matches the server echo against the copies kept in sendMsgs. One audio player and the
 * currentAudioMeaasgeBody field serve all voice rows. The host feeds scroll ranges through
 * deal_onScroll, replaces rows with updateConversation or addMessage before refreshing, and calls
 * onDestroy at the end.
 */
package com.qihoo.qchatkit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.face.faceview.VerticalImageSpan;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.redpacket.GetRedBagDetailCallback;
import com.bralefen.redpacket.GetRedBagStatusCallback;
import com.bralefen.redpacket.OpenRedPackrtView;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchat.saver.SaveExecutor;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.activity.GroupMediaViewerActivity;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.audio.ImAudioPlayer;
import com.qihoo.qchatkit.audio.dealing.GroupAudioLoadListener;
import com.qihoo.qchatkit.audio.dealing.GroupAudioMsgDealing;
import com.qihoo.qchatkit.common.ImChatViewControl;
import com.qihoo.qchatkit.common.WHandler;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog;
import com.qihoo.qchatkit.view.GroupItemPopup;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.NumberUtils;
import com.qihoo.qchat.model.CardMessageBody;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.appintf.common.AppCommonAsyncActionListener;
import com.qihoo.qchatkit.appintf.common.AppCommonHelper;
import com.qihoo.qchatkit.bean.NobleInfo;
import com.qihoo.qchatkit.dialog.CustomDialog;
import com.qihoo.qchatkit.manager.GroupManagerController;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.view.ChatImageView;
import com.qihoo.qchatkit.view.ChatMsgText;
import com.bralefen.imchat.imchatview.CutImageView;
import java.io.File;
import android.graphics.Color;
import android.text.Spannable;
import androidx.fragment.app.FragmentActivity;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.detail.comment.DialogPackageInfoBean;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.imchat.redpacket.SubsisiaryRedPacketDialog;
import com.bralefen.staggeredfeed.sub.pk.utils.BitmapCache;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtilsLite;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.ReCallMessageBody;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchatkit.bean.NoticeMsgParseResultBean;
import com.qihoo.qchatkit.utils.Mark;
import com.qihoo.qchatkit.utils.NoticeMessageUtils;
import com.qihoo.qchatkit.utils.SmileUtils;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import org.json.JSONObject;
import android.graphics.drawable.Drawable;
import com.bralefen.detail.comment.DialogUtils;
import com.bralefen.utils.LivingLog;
import com.qihoo.qchat.model.RedBagMessageBody;
import com.qihoo.qchat.model.RedBagTipMessageBody;
import com.qihoo.qchat.thumbnails.ImageCacheManager;
import com.qihoo.qchatkit.utils.Tools;
import android.view.Gravity;
import com.engine.logfile.LogManagerLite;
import com.facebook.drawee.controller.BaseControllerListener;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchatkit.ImageUtils;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.view.WindowManager;
import com.bralefen.dialog.CustomDialogNew;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.utils.AsyncHelper;
import com.qihoo.qchatkit.utils.DateUtils;
import com.qihoo.qchatkit.utils.GlobalUtils;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.widget.AbsListView;
import com.bralefen.manager.EventBusManager;
import com.qihoo.qchat.model.BurstMessageBody;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchatkit.bean.UpdateMessageStatus;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchatkit.view.GroupActiveMarkView;

/**
 * Implements the self-message listener so the chat agent can pass back this group's own echoed
 * messages. The constructor registers the adapter under its group id, and notifyDataChanged and
 * onReceivedSelfMsg are the callbacks it receives.
 */
public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {
	private static final String TAG = "yuanyc";

	/**
	 * Message id whose first render fires unreadMessageCheckBack exactly once. It is set together
	 * with the callback by setUnreadMessageCheckBack and compared against each row's msgId in
	 * getView.
	 */
	private long firstUnReadMsgId;

	/**
	 * URLs of the rolling images for the rock-paper-scissors and dice kinds. showDicePRSView loads
	 * one of them first and swaps in the real result a second later. They are public and assigned
	 * from outside the adapter, so they may be null when a row binds.
	 */
	public String psrImgUrl;
	public String diceImgUrl;
	/**
	 * Visible range written by deal_onScroll. onGetNobleInfoResponse reads the first and last
	 * positions to drop noble backgrounds that arrive after their row has scrolled out of view.
	 */
	int VisibleItemFirst_here;
	int VisibleItemLast_here;
	int visibleItemCount_here;
	int totalItemCount_here;

	/**
	 * Created on the first recall and reused after that. Each recall replaces its dismiss
	 * listener, so the OK button always acts on the message that was long-pressed last.
	 */
	private ExitGroupChatDialog recallDialog;
	/**
	 * Row view-type ids. getItemViewType returns these same numbers as literals and does not use
	 * the names, so any renumbering here must be repeated there by hand.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;

	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 3;

	private static final int MESSAGE_TYPE_SYSTEM = 4;
	private static final int MESSAGE_TYPE_UNKONWN = 5;

	private static final int MESSAGE_TYPE_BURST = 6;

	private static final int MESSAGE_TYPE_SENT_RED_BAG = 7;

	private static final int MESSAGE_TYPE_RECV_RED_BAG = 8;

	private static final int MESSAGE_TYPE_TIP_RED_BAG = 9;

	private static final int MESSAGE_TYPE_SENT_CARD = 10;

	private static final int MESSAGE_TYPE_RECV_CARD = 11;

	private static final int MESSAGE_TYPE_RECALL = 12;

	private static final int MESSAGE_TYPE_SEND_AUDIO = 13;

	private static final int MESSAGE_TYPE_RECV_AUDIOL = 14;

	private static final int MESSAGE_TYPE_SEND_VIDEO = 15;

	private static final int MESSAGE_TYPE_RECV_VIDEO = 16;

	private static final int MESSAGE_TYPE_SENT_CARD_BIG = 17;
	private static final int MESSAGE_TYPE_RECV_CARD_BIG = 18;


	/**
	 * Must equal the literal 19 returned by getViewTypeCount. ListView sizes its recycler from
	 * that count, so every id returned by getItemViewType other than -1 has to stay below it.
	 */
	private static final int MESSAGE_TYPE_COUNT = 19;
	/**
	 * Side length in pixels of the square frame used by showHotEmojiView for emoji that are not
	 * local gifs. It is converted from 109 dp once, when the class loads.
	 */
	private static final int HOT_EMOJI_SIZE = DisplayUtils.dip2px(109);
	/**
	 * Dice and rock-paper-scissors results are drawn in a 40 dp square. showDicePRSView uses the
	 * same number as a literal rather than reading this constant.
	 */
	public static final int DICE_PRS_SIZE = 40;
	private LoadingDialog mLoadingView;
	/**
	 * Kept so onDestroy can clear each callback's listener field. A network reply that arrives
	 * after the screen closes then finds no listener to call.
	 */
	private GetRedBagStatusCallback redBagStatusCallback;
	private GetRedBagDetailCallback redBagDetailCallback;
	/**
	 * The packet dialog shown last by checkRedBag. hiddenAllDialog dismisses it while it is
	 * showing.
	 */
	private OpenRedPackrtView openRedPackrtView;
	private MessageCallback mCallback;
	/**
	 * Result of the most recent handleNoticeMessage call. getView reads it only for NOTICE rows,
	 * right after its switch has set it, to hide the timestamp of a notice whose text is empty.
	 */
	private boolean isNull;

	private ProgressDialog progressDialog = null;
	protected SaveExecutor mSaveExecutor = null;
	private LayoutInflater inflater;
	private Activity activity;
	private Context context;

	/**
	 * The current user's id. SEND rows take their avatar, nickname and noble id from this user's
	 * BizUser, and a tap on a sent row's avatar opens this id's profile.
	 */
	private Long userId;
	private long groupId;
	/**
	 * Group category sent by eventGroupChat. Values 0 to 3 map to named kinds, and any other value
	 * reports the official kind.
	 */
	private int mGroupType;
	/**
	 * Bounds for a voice bubble's width in pixels: 50 dp at the low end and half the screen width
	 * at the high end. calcAudioWidth interpolates between them.
	 */
	private int minAudioWidth = DisplayUtils.dip2px(50);
	private int maxAudioWidth = DisplayUtils.getScreenWidth() / 2;
	/**
	 * Own messages handed to the agent, keyed by trace id. sendMsgInBackground adds them. A FAIL
	 * status reply removes the entry, and so does onReceivedSelfMsg when the server echo with the
	 * same trace id arrives.
	 */
	private Map<String, Message> sendMsgs;

	/**
	 * Rows in display order. updateConversation swaps in a fresh copy and addMessage appends to
	 * it. Neither calls notifyDataSetChanged, so callers must refresh afterwards.
	 */
	private List<Message> msgList = new ArrayList<Message>();

	int chat_image_radius;
	int default_image_width;
	int default_image_height;

	/**
	 * When true, video and card taps are refused with a toast. Image taps still open the viewer
	 * and pass this flag along as an extra.
	 */
	private boolean isZhuBo = false;
	private ImAudioPlayer audioPlayer = null;
	/**
	 * The single voice body that is playing or waiting for its download. Its isPlay flag drives
	 * the animated icon on the next refresh. onLoadResult plays a finished download only when the
	 * download URL equals this body's remoteUrl.
	 */
	private AudioMeaasgeBody currentAudioMeaasgeBody = null;
	/**
	 * True only after pauseMusic took transient audio focus because other music was playing.
	 * abortPauseMusic checks it so focus is given back only in that case.
	 */
	private boolean isMusicPause = false;
	/**
	 * Live ids reported as still running. Card rows loaded from history keep the watch prompt only
	 * when the liveid in their schema is in this list.
	 */
	private ArrayList<Long> mLivingLiveIds;


	private QChatCallback recallCallBack = null;
	/**
	 * One-shot callback that receives the row whose msgId equals firstUnReadMsgId the first time
	 * that row is rendered. getView sets it to null after calling it.
	 */
	private QChatCallback unreadMessageCheckBack = null;

	Constant.ChatViewType mChatViewType = null;

	ImChatViewControl mImChatViewControl;
	/**
	 * handler that onGetNobleInfoResponse posts its background change to once the lookup has
	 * returned.
	 */
	WHandler mWHandler = new WHandler();
	/**
	 * Last noble id seen for the current user, with "-null" kept when the user has none.
	 * setNobleIdBgFromCache compares the live value against it and refreshes the list when the two
	 * differ.
	 */
	String NobleId_self = "-null";

	/**
	 * Long-press menu shared by all rows. setMassageLongTouchEvent refills its labels, icons and
	 * actions before each show. onDestroy destroys it and sets it to null.
	 */
	private GroupItemPopup itemPopup;

	private String groupName;

	/**
	 * Resolved once per adapter: a dark color for user names, orange for mark names and the
	 * default mark color, pink for active card tips, and grey for finished card tips.
	 */
	private final int color_151515 = DisplayUtils.getColor(R.color.color_gray_151515);
	private final int color_FF8E23 = DisplayUtils.getColor(R.color.color_yellow_FF8E23);
	private final int color_FF2398 = DisplayUtils.getColor(R.color.color_red_ff2398);
	private final int color_999999 = DisplayUtils.getColor(R.color.color_gray_999999);

	/**
	 * Optional extra gate for playback. canPlayAudio asks it only after the living check has
	 * passed.
	 */
	public CheckPlayAudioListener checkPlayAudioListener = null;
	public OnPoPDismissListener onPoPDismissListener;
	private int lastPosition = -1;
	/**
	 * Height in pixels the active-mark icon is scaled to before it is appended to a notice line.
	 * The width follows the bitmap's aspect ratio.
	 */
	private final int activeStatusIconHeight = DisplayUtils.dp2px(AppEnvLite.getContext(), 12.0F);
	/**
	 * Corner radius applied to the one rounded top corner of a big-mode card cover.
	 */
	private final int cardBigModeCoverRoundRadius = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(), R.dimen.group_card_big_round_radius);
	private AvatorOnLongClickListener avatorOnLongClickListener;
	private ReCallEditOnClickListener reCallEditOnClickListener;

	/**
	 * Shared by every video cover. The Message is read back from the view's tag, which
	 * displayVideoCover sets, so one listener object serves all rows.
	 */
	View.OnClickListener videoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == null) {
				return;
			}
			// While isZhuBo is true the tap only shows a fixed toast and does not open anything.
			if (isZhuBo) {
				ToastUtils.showShortToast(context, "\u8ba4\u771f\u5f00\u64ad");
				return;
			}
			Message msg = (Message) view.getTag();
			if (msg == null) {
				return;
			}
			VideoMessageBody body = (VideoMessageBody) msg.getBody();
			if (body == null) {
				return;
			}
			long conversationId = msg.getConversationId();
			// Opens the media viewer at this message. Type 1 together with the group id and
			// message id lets the viewer find the item. Any voice clip that is playing is stopped
			// after the launch.
			Intent intent = new Intent(activity, GroupMediaViewerActivity.class);
			intent.putExtra("params_type", 1);
			intent.putExtra("params_groupid", conversationId);
			intent.putExtra("params_msgid", msg.getMsgId());
			intent.putExtra("params_iszhubo", isZhuBo);
			activity.startActivity(intent);
			stopCurrentAudio();
		}
	};

	/**
	 * Shared by image and cover views that showImageView or showVideoCoverView has bound. The
	 * message is read from the view's tag, so setImageNull, which clears the tag, makes taps do
	 * nothing.
	 */
	View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == null) {
				return;
			}
			Message msg = (Message) view.getTag();
			if (msg == null) {
				return;
			}
			ImageMessageBody body = (ImageMessageBody) msg.getBody();
			if (body == null) {
				return;
			}
			long conversationId = msg.getConversationId();
			Intent intent = new Intent(activity, GroupMediaViewerActivity.class);
			intent.putExtra("params_type", 1);
			intent.putExtra("params_groupid", conversationId);
			intent.putExtra("params_msgid", msg.getMsgId());
			intent.putExtra("params_iszhubo", isZhuBo);
			activity.startActivity(intent);
			stopCurrentAudio();
		}
	};

	/**
	 * Appends a ten-character placeholder to builder and covers it with an image span plus the
	 * active-mark click span, then re-sets the text. startIndex must equal the builder's length
	 * before the append, or the spans land on the wrong characters. Example: an 18-character
	 * builder takes startIndex 18, and both spans cover 18 to 28.
	 */
	private void appendActiveStatusIcon(TextView textView, SpannableStringBuilder builder, int startIndex, Bitmap bitmap) {
		if (textView == null || builder == null || !BitmapUtilsLite.isBitmapAvailable(bitmap)) {
			return;
		}
		builder.append("active_img");
		// 10 is the length of the placeholder text appended just above. Changing either one means
		// changing the other.
		int endIndex = startIndex + 10;
		builder.setSpan(new VerticalImageSpan(AppEnvLite.getContext(), bitmap), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(getActiveMarkClickSpan(color_FF8E23), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(builder);
	}


	/**
	 * context must be an Activity, because it is cast here and later used to start screens and
	 * show dialogs. The constructor reads image dimensions, caches the user's noble id, wires the
	 * popup and the shared audio player, and registers for this group's self messages.
	 */
	public MessageAdapter(Context context, ImChatViewControl imChatViewControl, Constant.ChatViewType chatViewType, Long userId, boolean isZhuBo, long groupId, int GroupType) {
		inflater = LayoutInflater.from(context);

		activity = (Activity) context;
		this.mImChatViewControl = imChatViewControl;
		this.context = context;
		this.userId = userId;
		this.isZhuBo = isZhuBo;
		sendMsgs = new HashMap<String, Message>();
		this.audioPlayer = new ImAudioPlayer();
		this.groupId = groupId;
		this.mGroupType = GroupType;
		this.mChatViewType = chatViewType;

		chat_image_radius = context.getApplicationContext().getResources()
				.getDimensionPixelOffset(R.dimen.chat_image_radius);
		default_image_width = getResourceDimen(context
				.getApplicationContext(), R.dimen.chat_image_default_width);
		default_image_height = getResourceDimen(context
				.getApplicationContext(), R.dimen.chat_image_default_height);
		// If any link in the BizUser chain is null, the exception is caught and NobleId_self keeps
		// its initial "-null".
		try {
			NobleId_self = QChatKitAgent.getBizUser(userId).getUserExtInfo().getNobleId();
			if (NobleId_self == null) {
				NobleId_self = "-null";
			}
			ALog.i("wjw02","--MessageAdapter--constructor-->>"+NobleId_self);
		} catch (Exception e) {
			e.printStackTrace();
		}
		itemPopup = new GroupItemPopup(context);
		itemPopup.setOnDismissListener(new GroupItemPopup.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (onPoPDismissListener != null) {
					onPoPDismissListener.OnPoPDismiss();
				}
			}
		});
		// The listener is set on the instance returned by getInstance, so the adapter created last
		// is the one that receives download results. onDestroy clears it again.
		GroupAudioMsgDealing.getInstance().setLoadListener(
				new WeakAudioLoadListener(this));
		// When a clip ends, its body is marked stopped and released as the current body, and a
		// refresh stops its animation. Any audio focus taken from music is then returned.
		audioPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						if (null != currentAudioMeaasgeBody
								&& currentAudioMeaasgeBody.isPlay) {
							currentAudioMeaasgeBody.isPlay = false;
							currentAudioMeaasgeBody = null;
							notifyDataSetChanged();
						}
						abortPauseMusic();
					}
				});
		// Mirrors the completion path. Returning false makes MediaPlayer also call the completion
		// listener, which then finds the body already cleared and only returns the focus.
		audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				if (null != currentAudioMeaasgeBody
						&& currentAudioMeaasgeBody.isPlay) {
					currentAudioMeaasgeBody.isPlay = false;
					currentAudioMeaasgeBody = null;
					notifyDataSetChanged();
				}
				abortPauseMusic();
				return false;
			}
		});

		// Other music is paused only once the clip is ready to play, so a failed prepare leaves it
		// running.
		audioPlayer.setOnPrepareListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				pauseMusic();
			}
		});
		// Registers this adapter for self-message echoes of groupId, which arrive through
		// onReceivedSelfMsg.
		QChatAgent.getInstance().addOnReceiveSelfMsgListener(groupId, this);

	}

	/**
	 * Gives focus back with the same null listener pauseMusic requested it with, and only when
	 * pauseMusic recorded that it took focus.
	 */
	private void abortPauseMusic() {
		AudioManager am = (AudioManager) AppEnvLite.getContext().getSystemService(
				Context.AUDIO_SERVICE);
		if (isMusicPause) {
			am.abandonAudioFocus(null);
			isMusicPause = false;
		}
	}

	/**
	 * Maps a duration in seconds to a bubble width. Under 2 s gives the minimum, over 60 s gives
	 * the maximum, and anything between blends linearly over 0 to 60. Example with a minimum of
	 * 150 px and a maximum of 540 px: 30 s gives 150 + 390 × 0.5 = 345 px, and 2 s gives 150 + 390
	 * × 2/60 = 163 px.
	 */
	private int calcAudioWidth(int duration) {
		if (duration < 2) {
			return minAudioWidth;
		} else if (duration > 60) {
			return maxAudioWidth;
		} else {
			return (int) (minAudioWidth + (maxAudioWidth - minAudioWidth)
					* ((float) duration / 60));
		}
	}

	/**
	 * Playback is refused with a toast while the app reports living. Otherwise the optional
	 * listener decides, and without a listener the answer is true.
	 */
	private boolean canPlayAudio() {
		if (AppEnvLite.isLiving()) {
			ToastUtils.showToast(
					AppEnvLite.getContext(),
					R.string.im_record_not_play_inlive);
			return false;
		}
		if (null != checkPlayAudioListener) {
			return checkPlayAudioListener.canPlayAudio();
		}
		return true;
	}

	/**
	 * getView calls this for every long press on a received row's avatar without checking for
	 * null, so it must be set before such rows can be long-pressed.
	 */
	public interface AvatorOnLongClickListener {
		void avatorOnLongClick(Message msg);
	}

	/**
	 * Receives taps on the re-edit button that handleRecallMessage shows next to an own recall
	 * notice.
	 */
	public interface ReCallEditOnClickListener {
		void onReCallEditClick(Message msg, View v);
	}

	/**
	 * updateConversation calls this with the incoming list only when the adapter held no rows, so
	 * the host can ask which lives are running.
	 */
	public interface MessageCallback {
		void getIsLiving(List<Message> msglist);
	}

	/**
	 * Logging shim: i, v, d and w all write at info level, while e and first write at error level.
	 */
	public static class ALog {
		public static void i(String tag, String msg) {
			Log.i(tag, msg);
		}

		public static void v(String tag, String msg) {
			Log.i(tag, msg);
		}

		public static void d(String tag, String msg) {
			Log.i(tag, msg);
		}

		public static void w(String tag, String msg) {
			Log.i(tag, msg);
		}

		public static void e(String tag, String msg) {
			Log.e(tag, msg);
		}

		public static void first(String tag, String msg) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Lets the host veto voice playback. It is consulted after the built-in living check.
	 */
	public interface CheckPlayAudioListener {
		boolean canPlayAudio();
	}

	/**
	 * Holds the adapter weakly so the audio loader does not keep it alive.
	 */
	private static class WeakAudioLoadListener implements
			GroupAudioLoadListener {
		private WeakReference<MessageAdapter> weakReference = null;

		public WeakAudioLoadListener(MessageAdapter adapter) {
			weakReference = new WeakReference<MessageAdapter>(adapter);
		}

		/**
		 * Exceptions thrown while the adapter handles the result are caught and printed here, so
		 * they do not travel back into the loader.
		 */
		@Override
		public void onLoadResult(boolean result, int progress, String url,
								 String msgId) {
			try {
				if (null != weakReference && null != weakReference.get()) {
					weakReference.get().onLoadResult(result, progress, url,
							msgId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called when the long-press popup is dismissed, through the dismiss hook set in the
	 * constructor.
	 */
	public interface OnPoPDismissListener {
		void OnPoPDismiss();
	}

    /**
     * Wires the three burst-row buttons to the controller's listener. The listener is checked at
     * tap time, so a null listener makes the taps do nothing.
     */
    private void exectuteClick(final ViewHolder holder, final Message message, final GroupManagerController.OnBurstListener onBurstListener) {
        holder.burst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBurstListener != null) {
                    onBurstListener.onBurst();
                }
            }
        });
        holder.tvWelcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBurstListener != null) {
                    onBurstListener.onWelcome();
                }
            }
        });
        holder.tvAskQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBurstListener != null) {
                    String uid = "";
                    String name = "";

                    // uid and name stay empty unless the sender and its nickname are known. The
                    // listener receives the pair either way.
                    if (message != null && message.getFrom() != null && message.getFrom().getNickname() != null) {
                        uid = String.valueOf(message.getFrom().getUserId());
                        name = message.getFrom().getNickname();
                    }

                    onBurstListener.onAskQuestion(uid, name);
                }
            }
        });
    }

    /**
     * Carries one row's request across the async noble lookup. Adapter and holder are held weakly,
     * so a closed screen or a collected holder drops the reply. position lets the adapter check
     * that the holder still shows the same row.
     */
    private static class GetNobleInfoListener  implements AppCommonAsyncActionListener<NobleInfo>{
        private WeakReference<MessageAdapter> weakParent;
        private WeakReference<ViewHolder> holder;
        private Message message;
        private String str_mark;
        private int position;

        GetNobleInfoListener(MessageAdapter parent, Message message, String mark, ViewHolder holder, int position) {
            this.weakParent = new WeakReference<>(parent);
            this.message = message;
            this.str_mark = mark;
            this.holder = new WeakReference<>(holder);
            this.position = position;
        }

        @Override
        public void onResponse(NobleInfo info) {
            try {
                MessageAdapter parent = weakParent.get();
                ViewHolder holder = this.holder.get();
                if ((parent != null) && (holder != null)) {
                    parent.onGetNobleInfoResponse(info, message, str_mark, holder, position);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirms a resend from the failed-status icon. Only the sure button acts, handing the
     * message and its row position to the chat view control.
     */
    private void dealAgainSend(final Message message, final int position) {
        CustomDialog mDialog = new CustomDialog(activity);
        mDialog.setDialogModeEnum(CustomDialog.DialogModeEnum.DOUBLE);
        mDialog.setSureText(("确定"));
        mDialog.setCancelText(("取消"));
        mDialog.setDismissListener(new CustomDialog.DismissListener() {
            @Override
            public void onClickSure() {
                mImChatViewControl.ReSendMessage(message, position);
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object object) {

            }
        });
        mDialog.setContent(activity.getString(R.string.confirm_resend));
        mDialog.show();
    }

    /**
     * Cache key for a noble background: the id, a fixed separator and the direction, because sent
     * and received rows use different drawables. A null id yields the text "null" inside the key.
     */
    private String getNobleIdPic_Mark(String NobleId, Message.Direct mDirect) {
        return NobleId + "-wjw-" + mDirect;
    }

    /**
     * Inflates the row layout and fills only the holder fields that layout has, so each handler
     * may touch only the fields set for its type. Layouts are chosen by enum ordinal while the
     * holder wiring compares type constants, so both blocks depend on the declaration order of
     * Message.Type.
     */
    private View createViewByMessage(Message message, ViewHolder holder, int position) {
        View view = null;
        // the layout is picked by the ordinal of the message type
        switch (message.getType().ordinal()) {
            case 1:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.row_received_picture, null);
                } else {
                    view = inflater.inflate(R.layout.row_sent_picture, null);
                }
                break;
            case 3:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.row_received_video, null);
                } else {
                    view = inflater.inflate(R.layout.row_sent_video, null);
                }
                break;
            case 2:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.qchat_list_voice_left_holder, null);
                } else {
                    view = inflater.inflate(R.layout.qchat_list_voice_holder, null);
                }
                break;
            case 5:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.red_bag_left_redpacket, null);
                } else {
                    view = inflater.inflate(R.layout.red_bag_right_redpacket, null);
                }
                break;
            case 14:
                view = inflater.inflate(R.layout.red_bag_tip_redpacket, null);
                break;
            case 10:
                view = inflater.inflate(R.layout.row_recall_message, null);
                break;
            case 7:
                view = inflater.inflate(R.layout.lay_burst_photo, null);
                break;
            case 4:
            case 15:
                // A notice whose body is a newer-join action gets the card layout. getView records
                // this as noticeAction so such rows are rebuilt rather than reused for plain
                // notices.
                boolean isCard = false;
                if (message.getBody() instanceof NoticeMessageBody) {
                    NoticeMessageBody body = (NoticeMessageBody) message.getBody();
                    isCard = (body.getAction() == QHGroup.Action.NEWER_JOIN_NOTICE);
                }
                if (isCard) {
                    view = inflater.inflate(R.layout.row_system_message_card, null);
                } else {
                    view = inflater.inflate(R.layout.row_system_message, null);
                }
                break;
            case 8:
            case 9:
                // Card bodies choose the big or small layout on each side. A non-card body under
                // these ordinals falls back to the small layout.
                MessageBody card_messageBody = message.getBody();
                if (card_messageBody instanceof CardMessageBody) {
                    CardMessageBody b = (CardMessageBody) card_messageBody;
                    boolean isBig = b.isBigCardMode();
                    if (isBig) {
                        if (message.getDirect() == Message.Direct.RECEIVE) {
                            view = inflater.inflate(R.layout.group_card_left_big, null);
                        } else {
                            view = inflater.inflate(R.layout.group_card_right_big, null);
                        }
                    } else {
                        if (message.getDirect() == Message.Direct.RECEIVE) {
                            view = inflater.inflate(R.layout.group_card_left, null);
                        } else {
                            view = inflater.inflate(R.layout.group_card_right, null);
                        }
                    }
                } else {
                    if (message.getDirect() == Message.Direct.RECEIVE) {
                        view = inflater.inflate(R.layout.group_card_left, null);
                    } else {
                        view = inflater.inflate(R.layout.group_card_right, null);
                    }
                }
                break;
            // Every ordinal not listed, text and @ included, uses the plain message layouts.
            default:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.row_received_message, null);
                } else {
                    view = inflater.inflate(R.layout.row_sent_message, null);
                }
                break;
        }

        if (message.getType() == Message.Type.IMAGE) {
            holder.ivCut = ((CutImageView) view.findViewById(R.id.iv_sendPicture_cut));
            holder.sdv = ((SimpleDraweeView) view.findViewById(R.id.sdv_sendPicture));
            holder.iv = ((ChatImageView) view.findViewById(R.id.iv_sendPicture));
            holder.head_iv = ((ImageView) view.findViewById(R.id.iv_userhead));
            holder.tv = ((TextView) view.findViewById(R.id.percentage));
            holder.pb = ((ProgressBar) view.findViewById(R.id.progressBar));
            holder.staus_iv = ((ImageView) view.findViewById(R.id.msg_status));
            holder.tv_userId = ((TextView) view.findViewById(R.id.tv_userid));
            holder.member_active_mark = view.findViewById(R.id.member_active_mark);
        } else if (message.getType() == Message.Type.RED_BAG) {
            holder.contentView = view.findViewById(R.id.chat_redpacket_contentlayout);
            holder.head_iv = ((ImageView) view.findViewById(R.id.iv_userhead));
            holder.tv_userId = ((TextView) view.findViewById(R.id.tv_userid));
            holder.member_active_mark = view.findViewById(R.id.member_active_mark);
            holder.tv = (TextView) view.findViewById(R.id.chat_redpacket_textview_title);
            holder.tvLocalStatus = (TextView) view.findViewById(R.id.tv_red_bag_local_status);
        } else if (message.getType() == Message.Type.RED_BAG_TIP) {
            holder.tv = (TextView) view.findViewById(R.id.tv_red_bag_tip);
            // LinkMovementMethod lets the clickable red-bag span in the tip text receive taps.
            holder.tv.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (message.getType() == Message.Type.CARD || message.getType() == Message.Type.CARD_NEW) {
            holder.contentView = view.findViewById(R.id.group_card);
            holder.head_iv = ((ImageView) view.findViewById(R.id.iv_userhead));
            holder.iv1 = ((SimpleDraweeView) view.findViewById(R.id.iv_group_card_icon_view));
            holder.tv_userId = ((TextView) view.findViewById(R.id.tv_userid));
            holder.member_active_mark = view.findViewById(R.id.member_active_mark);
            holder.tv = (TextView) view.findViewById(R.id.tv_group_card_title);
            holder.tvContent = (TextView) view.findViewById(R.id.tv_group_card_content);
            holder.tvGuide = (TextView) view.findViewById(R.id.tv_group_card_guide);
            holder.tvTip = (TextView) view.findViewById(R.id.tv_click_watch);
        } else if (message.getType() != Message.Type.TXT && message.getType() != Message.Type.AT) {
            if (message.getType() != Message.Type.NOTICE && message.getType() != Message.Type.UNKONWN) {
                if (message.getType() == Message.Type.RECALL) {
                    ALog.i("wjw02", "--MessageAdapter--createViewByMessage--holder赋值-RECALL->>");
                    holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
                    holder.reEdit = (TextView) view.findViewById(R.id.tv_reedite);
                } else if (message.getType() == Message.Type.BURST) {
                    ALog.i("wjw02", "--MessageAdapter--createViewByMessage--holder赋值-BURST->>");
                    holder.head_iv = ((ImageView) view.findViewById(R.id.iv_userhead));
                    holder.tv_userId = ((TextView) view.findViewById(R.id.tv_userid));
                    holder.burst = (TextView) view.findViewById(R.id.tv_burst);
                    holder.tvWelcome = (TextView) view.findViewById(R.id.tv_welcome);
                    holder.tvAskQuestion = (TextView) view.findViewById(R.id.tv_ask_question);
                    holder.tvBurstTitle = view.findViewById(R.id.tv_group_burst_title);
                    ALog.i("wjw02", "--MessageAdapter--createViewByMessage--holder赋值-BURST-holder.burst->>" + holder.burst);
                } else if (message.getType() == Message.Type.VOICE) {
                    holder.pb = ((ProgressBar) view.findViewById(R.id.pb_sending));
                    holder.staus_iv = ((ImageView) view.findViewById(R.id.msg_status));
                    holder.head_iv = ((ImageView) view.findViewById(R.id.iv_userhead));
                    holder.tv_userId = ((TextView) view.findViewById(R.id.tv_userid));
                    holder.member_active_mark = view.findViewById(R.id.member_active_mark);
                    holder.audioPointImage = (ImageView) view.findViewById(R.id.chat_left_audio_read_status);
                    holder.audioBg = (RelativeLayout) view.findViewById(R.id.chat_right_audio_bg);
                    holder.durationView = (TextView) view.findViewById(R.id.chat_right_audio_duration);
                    holder.audioImgView = (ImageView) view.findViewById(R.id.chat_right_audio_img);
                } else if (message.getType() == Message.Type.VIDEO) {
                    holder.vc = ((SimpleDraweeView) view.findViewById(R.id.video_cover));
                    holder.vduration = ((TextView) view.findViewById(R.id.video_duration));
                    holder.head_iv = ((ImageView) view.findViewById(R.id.iv_userhead));
                    holder.tv = ((TextView) view.findViewById(R.id.percentage));
                    holder.pb = ((ProgressBar) view.findViewById(R.id.progressBar));
                    holder.staus_iv = ((ImageView) view.findViewById(R.id.msg_status));
                    holder.tv_userId = ((TextView) view.findViewById(R.id.tv_userid));
                    holder.member_active_mark = view.findViewById(R.id.member_active_mark);
                } else {
                    ALog.i("wjw02", "--MessageAdapter--createViewByMessage--holder赋值-error->>");
                    ALog.i("wjwerror", "--MessageAdapter--createViewByMessage--holder赋值-->>");
                }
            } else {
                ALog.i("wjw02", "--MessageAdapter--createViewByMessage--holder赋值-UNKONWN||NOTICE->>");
                holder.tv = ((TextView) view.findViewById(R.id.tv_chatcontent));
            }
        } else {

            ALog.i("wjw02", "--MessageAdapter--createViewByMessage--holder赋值-TXT||AT->>");
            holder.pb = ((ProgressBar) view.findViewById(R.id.pb_sending));
            holder.staus_iv = ((ImageView) view.findViewById(R.id.msg_status));
            holder.head_iv = ((ImageView) view.findViewById(R.id.iv_userhead));
            // The text view is looked up as ChatMsgText because the noble-background code later
            // casts holder.tv to that type.
            holder.tv = (ChatMsgText) view.findViewById(R.id.tv_chatcontent);
            holder.tv_userId = ((TextView) view.findViewById(R.id.tv_userid));
            holder.member_active_mark = view.findViewById(R.id.member_active_mark);
            holder.dbg_tv_sender = (TextView) view.findViewById(R.id.tv_chatcontent_dbg_sender);
            holder.dbg_tv_receiver = (TextView) view.findViewById(R.id.tv_chatcontent_dbg_receiver);
        }

        return view;
    }

    /**
     * Reports a GroupChatEvent with message kind, group kind and group id. Image bodies whose pic
     * type is "emoji" report as hot expression and other images as picture. Kinds not listed
     * report an empty string.
     */
    private void eventGroupChat(Message message) {
        if ((message == null) || (context == null)) return;

        String messageType = "";
        HashMap<String, String> m = new HashMap<>();
        switch (message.getType()) {
            case IMAGE:
                MessageBody body = message.getBody();
                if (body instanceof ImageMessageBody) {
                    ImageMessageBody b =(ImageMessageBody)body;
                    messageType = (TextUtils.equals("emoji", b.getPic_type())) ? "hotexpression" : "picture";
                }
                break;
            case TXT:
                messageType = "text";
                break;
            case RECALL:
                messageType = "recall";
                break;
            case VOICE:
                messageType = "voice";
                break;
            case VIDEO:
                messageType = "video";
                break;
        }

        String groupType = "official";
        // Group types 0 to 3 map to guard, knightage, official and boss. Any other value keeps the
        // official default.
        switch (mGroupType) {
            case 0:
                groupType = "guard";
                break;
            case 1:
                groupType = "knightage";
                break;
            case 2:
                groupType = "official";
                break;
            case 3:
                groupType = "boss";
                break;
        }

        m.put("messagetype", messageType);
        m.put("grouptype", groupType);
        m.put("groupid", String.valueOf(groupId));
        EventAgentWrapper.onEvent(context, "GroupChatEvent", m);
    }

    // 获取播放地址，已上传时用上传后的地址
    private String getAudioPath(AudioMeaasgeBody audioBody) {
        if (audioBody.hasUpload()) { // 已上传，拿上传后的播放地址
            return audioBody.getAudioPath();
        } else { // 否则拿本地播放地址
            return audioBody.getLocalPath();
        }
    }

    /**
     * Span that opens this group's active-mark page when tapped and is drawn in the given color
     * without an underline. The tap does nothing when the widget's context is not an Activity.
     */
    private ClickableSpan getActiveMarkClickSpan(final int color) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Context context = widget.getContext();
                if (!(context instanceof Activity)) return;

                GroupUtils.gotoGroupActiveMarkActivity((Activity) context, groupId);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);

                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Formats seconds as mm:ss and adds an hh: prefix only when the value reaches one hour.
     * Examples: 59 gives 00:59. 3725 gives 01:02:05, since 3725 % 60 = 5, 3725 / 60 % 60 = 2 and
     * 3725 / 3600 = 1. The long is cast to int before the arithmetic.
     */
    public static String getHMSTime(long second) {
        String hms = "";
        String temp = "";
        int h = 0;
        int m = 0;
        int total = (int) second;
        int s = total % 60;
        temp = String.format("%02d", s);
        hms = temp;
        m = total / 60 % 60;
        temp = String.format("%02d", m);
        hms = temp + ":" + hms;
        h = total / 3600;
        if (h > 0) {
            temp = String.format("%02d", h);
            hms = temp + ":" + hms;
        }
        return hms;
    }

    /**
     * Reads the liveid query parameter from the card's schema URI. A null body, an empty schema, a
     * URI that fails to parse or an absent parameter each return -1.
     */
    public static long getLiveId(CardMessageBody b) {
        if (b == null) {
            return -1;
        }
        String strSchema = b.getSchema();
        if (TextUtils.isEmpty(strSchema)) {
            return -1;
        }
        Uri u = null;
        try {
            u = Uri.parse(strSchema);
        } catch (Exception e) {
            //nothing
        }
        if (u == null) {
            return -1;
        }
        String liveid = u.getQueryParameter("liveid");
        if (TextUtils.isEmpty(liveid)) {
            return -1;
        }
        // The value is read with NumberUtils.parseLong, with -1 passed as the second argument.
        return NumberUtils.parseLong(liveid, -1L);
    }

    /**
     * Starts the network noble lookup only for a non-empty id whose background was not already
     * applied from cache. Both callers pass the cache-hit flag as isMySelf, so a cache hit skips
     * the request.
     */
    private void getNobleIdBgFromBraleFen(Message message, ViewHolder holder, String userId, boolean isMySelf, int position, String str_mark) {
        if (userId != null && !userId.equals("") && !isMySelf) {
            AppCommonHelper.asyncGetNobleInfo(userId, new GetNobleInfoListener(this, message, str_mark, holder, position));
        }
        ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--NobleId-last->>");
    }

    /**
     * Sizes the cover to a third of the body's width and height, so 720 × 1280 becomes 240 × 426.
     * It loads the local cover file when that exists and is non-empty, and the remote cover URL
     * otherwise. The tag and shared listener make the cover open the viewer.
     */
    private void displayVideoCover(Message message, ViewHolder holder) {
        VideoMessageBody voiceBody = (VideoMessageBody) message.getBody();
        int width = voiceBody.width / 3;
        int height = voiceBody.height / 3;

        ViewGroup.LayoutParams lp = getImageViewLayoutParams(holder.vc, width, height);
        holder.vc.setLayoutParams(lp);
        if (!TextUtils.isEmpty(voiceBody.localCover)) {
            File cover = new File(voiceBody.localCover);
            Log.i("zsn", "onStatusCallback displayVideoCover-->localCover=" + cover.exists() + ",localCover="
                    + voiceBody.localCover);
            Log.i("zsn", "onStatusCallback displayVideoCover-->cover=" + voiceBody.cover);
            if (cover.exists() && cover.length() > 0) {
                FrescoImageLoader.getInstance().loadResized(holder.vc, Uri.parse("file://" + voiceBody.localCover), width,
                        height, "captcha");
            } else {
                FrescoImageLoader.getInstance().loadResized(holder.vc, voiceBody.cover, width, height,
                        "captcha");
            }
        } else {
            Log.i("zsn", "onStatusCallback displayVideoCover-->cover=" + voiceBody.cover);
            FrescoImageLoader.getInstance().loadResized(holder.vc, voiceBody.cover, width, height,
                    "captcha");
        }

        holder.vc.setClickable(true);
        holder.vc.setTag(message);
        holder.vc.setOnClickListener(videoClickListener);
    }

    /**
     * Shows a non-cancelable progress dialog, then requests the packet details. errno 0 shows the
     * detail dialog. Any other reply goes through onError, which toasts the server text or the
     * network text and closes the progress dialog. The callback is kept in redBagDetailCallback so
     * onDestroy can detach it.
     */
    private void getRedBagDetail(int groupType, String packetId) {
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.red_bag_network_exception));
            return;
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false, new ProgressDialog.Progressdialoglistener() {
            @Override
            public void onDialogDispear() {
            }
        });
        progressDialog.showDialog();

        QChatKitAgent.getRedBagDetail(groupType, packetId, redBagDetailCallback = new GetRedBagDetailCallback(
                new QChatCallback<DialogPackageInfoBean>() {
                    @Override
                    public void onSuccess(DialogPackageInfoBean bean) {
                        // A reply that arrives after the activity is finishing is ignored.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        if (bean != null) {
                            if (bean.errno == 0) {
                                if (progressDialog != null) {
                                    progressDialog.dismissDialog();
                                }
                                // This cast requires the hosting activity to be a
                                // FragmentActivity.
                                SubsisiaryRedPacketDialog dialog = new SubsisiaryRedPacketDialog((FragmentActivity) activity, bean, groupType, false);
                                dialog.show();
                            } else {
                                this.onError(bean.errno, bean.errmsg);
                            }
                        } else {
                            this.onError(-1, null);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        String errnotice = TextUtils.isEmpty(s) ? StringUtilsLite.getString(R.string.red_bag_network_exception) : s;
                        ToastUtils.showToast(AppEnvLite.getContext(), errnotice);

                        if (progressDialog != null) {
                            progressDialog.dismissDialog();
                        }
                    }
                }));
    }

    private int getResourceDimen(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Rejection text shown when a voice clip is tapped with the blocking flag set. It comes from a
     * stored preference and falls back to a built-in string when that is empty.
     */
    private String getUnCheckText() {
        String tipMsg = PreferenceManagerLite.getString("groupchat_voice_uncheck");
        if (TextUtils.isEmpty(tipMsg)) {
            tipMsg = "语音审核未通过";
        }
        return tipMsg;
    }

    /**
     * Span that opens uid's profile when tapped and is drawn in the given color without an
     * underline. The tap does nothing outside an Activity context.
     */
    private ClickableSpan getUserClickSpan(final int color, final long uid) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Context context = widget.getContext();
                if (!(context instanceof Activity)) {
                    return;
                }
                Activity activity = (Activity) context;
                GroupUtils.gotoPersonalActivity(activity, uid);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                //设置文字颜色
                ds.setColor(color);
                //设置下划线，true表示显示下划线
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Renders an active-mark award notice. The line links the winner's name to their profile and
     * the mark name to the mark page, then appends the mark icon from cache or Fresco. uid,
     * nickname, icon name, icon URL and color come from data.extends, and a missing block leaves
     * uid 0 and empty strings. It always returns false, so getView still shows the timestamp.
     */
    private boolean handleActiveStatusChangeMsg(final ViewHolder holder, NoticeMsgParseResultBean noticeMsgResultBean, JSONObject jsonObject) {
        holder.tv.setVisibility(View.VISIBLE);
        holder.tv.setText(noticeMsgResultBean.getMsg());
        holder.tv.setMovementMethod(LinkMovementMethod.getInstance());

        JSONObject data = jsonObject.optJSONObject("data");
        JSONObject extend = null;
        if (data != null) {
            extend = data.optJSONObject("extends");
        }
        final String prefix;
        String name;
        final String suffix;
        long uid = 0;
        String title = "";
        String iconName = "";
        String title_img = "";
        String color = "";
        if (extend != null) {
            uid = extend.optLong("uid");
            title = extend.optString("nickname");
            iconName = extend.optString("icon_name");
            title_img = extend.optString("icon");
            color = extend.optString("color");
        }

        name = GroupUtils.nickName2DisplayName(title, 4);

        // When the awarded uid is the current user, a fixed second-person word replaces the name
        // and the name gets no profile span.
        boolean isMyGoal = TextUtils.equals(String.valueOf(uid), UserUtilsLite.getUid());

        if (isMyGoal) {
            prefix = "恭喜";
            name = "你";
            suffix = "今日获得";
        } else {
            prefix = "恭喜“";
            suffix = "”今日获得";
        }
        final String finalIconUrl = title_img;
        String content = prefix + name + suffix + iconName + "标识 ";
        final SpannableStringBuilder spanStr = new SpannableStringBuilder(content);

        // Span offsets walk the pieces in order. Example: a 3-character prefix, name "Ann", a
        // 5-character suffix and icon name "Star" give a name span over 3..6 and a mark span over
        // 11..15. The fixed text after the mark name is 3 characters, so start = 15 + 3 = 18, the
        // content length, where the icon placeholder is appended.
        int startIndex = prefix.length();
        int endIndex = startIndex + name.length();

        if (!isMyGoal) {
            spanStr.setSpan(getUserClickSpan(color_151515, uid), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        startIndex = endIndex + suffix.length();
        endIndex = startIndex + iconName.length();

        // The server's color string is parsed when present. Otherwise the mark name uses the
        // orange default.
        int markColor = !TextUtils.isEmpty(color) ? Color.parseColor(color) : color_FF8E23;
        spanStr.setSpan(getActiveMarkClickSpan(markColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        holder.tv.setText(spanStr);

        // 图标追加在文字末尾
        final int start = endIndex + 3;
        // The scaled icon is cached under its URL, so later binds with the same icon take the
        // synchronous cache path. The span change is posted to the UI thread before it touches the
        // text view.
        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (!BitmapUtilsLite.isBitmapAvailable(bitmap)) {
                    return;
                }
                // 根据高度缩放
                final Bitmap scaleBmp = BitmapUtilsLite.scaleByHeight(bitmap, activeStatusIconHeight);
                BitmapCache.getInstance().put(finalIconUrl, scaleBmp);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appendActiveStatusIcon(holder.tv, spanStr, start, scaleBmp);
                    }
                });
            }

            @Override
            protected void onFailureImpl(@Nonnull DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        };
        // A cache hit appends the icon at once. A miss starts a Fresco load whose subscriber
        // appends it later, and failures are ignored.
        Bitmap iconBmp = BitmapCache.getInstance().get(title_img);
        if (BitmapUtilsLite.isBitmapAvailable(iconBmp)) {
            appendActiveStatusIcon(holder.tv, spanStr, start, iconBmp);
        } else {
            FrescoImageLoader.getInstance().loadBitmap(title_img, AppEnvLite.getContext(), subscriber, "group_member_active_mark");
        }
        return false;
    }

    /**
     * Renders an @ message like a text message: smiley spans, the long-press menu, the position
     * tag used by the noble check, the noble background from cache then network, and the send
     * status on own rows. A null body or null text skips all of it.
     */
    private void handleAtMessage(final Message message, final ViewHolder holder, final int position) {
        AtMessageBody body = (AtMessageBody) message.getBody();
        if (body != null && body.getMessage() != null) {
            Spannable span = SmileUtils.getSmiledText(context, body.getMessage(), holder.tv.getTextSize());
            // 设置内容
            holder.tv.setText(span, TextView.BufferType.SPANNABLE);

            holder.tv.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    setMassageLongTouchEvent(v, message);
                    return true;
                }
            });

            // 设置tag
            holder.tv.setTag(position);

            // Returns the noble id and whether a cached background was applied. Both values feed
            // the network lookup on the next line.
            Object[] object = setNobleIdBgFromCache(message, holder, "handleAtMessage");

            getNobleIdBgFromBraleFen(message, holder, (String) object[0], (Boolean) object[1], position, "handleAtMessage");

            // CREATE means the message has not yet gone to the agent, so binding the row starts
            // the send. sendMsgInBackground itself shows the progress bar and hides the failed
            // icon.
            if (message.getDirect() == Message.Direct.SEND) {
                switch (message.getStatus()) {
                    case SUCCESS: // 发送成功
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.GONE);
                        break;
                    case FAIL: // 发送失败
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.VISIBLE);
                        break;
                    case LOCAL_SAVED:
                        // 发送进度
                    case SENDING:
                        holder.pb.setVisibility(View.VISIBLE);
                        holder.staus_iv.setVisibility(View.GONE);
                        break;
                    case CREATE:
                        sendMsgInBackground(message, holder, false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Replaces the corner radii on the cover's existing rounding params. A view without rounding
     * params is left unchanged.
     */
    private void handleBigCardModeCoverRadius(SimpleDraweeView coverView,
                                              float topLeft, float topRight, float bottomRight, float bottomLeft) {
        if (coverView == null) {
            return;
        }
        if (coverView.getContext() == null) {
            return;
        }
        RoundingParams roundingParams = coverView.getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            return;
        }
        roundingParams.setCornersRadii(topLeft, topRight, bottomRight, bottomLeft);
        coverView.getHierarchy().setRoundingParams(roundingParams);
    }

    /**
     * Fills a card row: title, subtitle, guide, tip, cover image, a long-press menu and a tap that
     * opens the card's schema in the in-app browser.
     */
    private void handleCardMessage(final Message message, final ViewHolder holder) {
        final CardMessageBody cardMessageBody = (CardMessageBody) message.getBody();

        // In big mode the bubble side decides the background and which top corner of the cover is
        // rounded: top right on received rows, top left on sent rows.
        if (cardMessageBody.isBigCardMode()) {
            if (message.getDirect() == Message.Direct.RECEIVE) {
                holder.contentView.setBackgroundResource(R.drawable.chat_card_left_bg);
                handleBigCardModeCoverRadius(holder.iv1, 0, cardBigModeCoverRoundRadius, 0, 0);
            } else {
                holder.contentView.setBackgroundResource(R.drawable.chat_card_right_bg);
                handleBigCardModeCoverRadius(holder.iv1, cardBigModeCoverRoundRadius, 0, 0, 0);
            }
        }
        holder.tv.setText(cardMessageBody.getTitle());

        holder.tvContent.setText(cardMessageBody.getSubContent());
        holder.tvGuide.setText(cardMessageBody.getGuide());

        // Cards loaded from history keep the watch prompt only when their liveid is in
        // mLivingLiveIds; otherwise a grey finished text shows. New cards always get the prompt.
        if (!message.isNewMsg) {
            long liveid = getLiveId(cardMessageBody);
            if (mLivingLiveIds != null && mLivingLiveIds.contains(liveid)) {
                handleCardTipText(message, cardMessageBody, holder);
            } else {
                if (holder.tvTip != null) {
                    holder.tvTip.setVisibility(View.VISIBLE);
                    holder.tvTip.setTextColor(color_999999);
                    holder.tvTip.setText(StringUtilsLite.getString(R.string.group_card_watch_finished));
                }
            }
        } else {
            handleCardTipText(message, cardMessageBody, holder);
        }

        // An empty pic and the literal "default" both show the built-in cover. Any other value is
        // loaded as an image URL.
        if (!TextUtils.isEmpty(cardMessageBody.getPic())) {
            if (TextUtils.equals("default", cardMessageBody.getPic())) {
                FrescoImageLoader.getInstance().displayResource(holder.iv1, com.bralefen.baseui.R.drawable.card_cover_default);
            } else {
                FrescoImageLoader.getInstance().displayImage(holder.iv1, cardMessageBody.getPic(), "chat");
            }
        } else {
            FrescoImageLoader.getInstance().displayResource(holder.iv1, com.bralefen.baseui.R.drawable.card_cover_default);
        }

        // 为每个条目长按事件
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                setMassageLongTouchEvent(v, message);
                return true;
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While isZhuBo is true the tap only toasts. The analytics event and the
                // navigation both run after this check.
                if (isZhuBo) {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.group_card_not_open_inlive));
                    return;
                }
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "card_redenvelope_groups", "url", cardMessageBody.getSchema(), "id", String.valueOf(groupId));

                String url = cardMessageBody.getSchema();
                // Live links get the group name appended as a join-source query parameter before
                // opening.
                if (cardMessageBody.getSchema() != null && cardMessageBody.getSchema().contains("/goto/live")) {
                    url += "&new_join_from=null_" + groupName;
                }


                JumpUtils.H5Inner h5Inner = JumpUtils.H5Inner.withUrl(url);
                h5Inner.start(activity);

            }
        });
    }

    /**
     * Sets the pink prompt. CARD_NEW shows the body's enter text, or turns INVISIBLE so the tip
     * keeps its space in the layout. Other cards show the fixed click-to-watch text.
     */
    private void handleCardTipText(Message message, CardMessageBody cardMessageBody, ViewHolder holder) {
        if (holder.tvTip != null) {
            holder.tvTip.setTextColor(color_FF2398);
        }
        if (message.getType() == Message.Type.CARD_NEW) {
            String enter = cardMessageBody.getEnter();
            if (holder.tvTip != null) {
                if (!TextUtils.isEmpty(enter)) {
                    holder.tvTip.setVisibility(View.VISIBLE);
                    holder.tvTip.setText(enter);
                } else {
                    holder.tvTip.setVisibility(View.INVISIBLE);
                }
            }
            return;
        }
        if (holder.tvTip != null) {
            holder.tvTip.setVisibility(View.VISIBLE);
            holder.tvTip.setText(StringUtilsLite.getString(R.string.group_card_click_to_watch));
        }
    }

    /**
     * Sets up long-press menus on both image views, hides them both, then lets the
     * direction-specific handler show whichever view fits the picture kind.
     */
    private void handleImageMessage(final Message message, final ViewHolder holder, final int position, View convertView) {

        // Tags the progress bar with the row position that is being bound.
        holder.pb.setTag(position);

        try {
            Mark.markImageMessage();
            holder.iv.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    setMassageLongTouchEvent(v, message);
                    return true;
                }
            });
            holder.sdv.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    setMassageLongTouchEvent(v, message);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 先隐藏图片
        holder.iv.setVisibility(View.GONE);
        holder.ivCut.setVisibility(View.GONE);

        if (Message.Direct.RECEIVE == message.getDirect()) {
            //接收的消息
            // 设置缩略图
            handleReceiveImageMessage(message, holder);
            return;
        }
        if (Message.Direct.SEND == message.getDirect()) {
            handleSendImageMessage(message, holder);

        }
    }

    /**
     * @return 消息内容为空时返回 true
     */
    private boolean handleNoticeMessage(final Message message, final ViewHolder holder, final int position) {
        final TextMessageBody txtBody = (TextMessageBody) message.getBody();
        final String content = txtBody.getMessage();
        // The body text is parsed into a display message, an action code and an optional JSON
        // object. Only an active-status-change action that carries JSON gets the rich line. Every
        // other notice shows the plain message.
        NoticeMsgParseResultBean noticeMsgResultBean = NoticeMessageUtils.getNoticeMsg(content);
        final String msg = noticeMsgResultBean.getMsg();
        ALog.i("yuanyc", "通知的消息msg的值：" + msg);

        JSONObject jsonObject = noticeMsgResultBean.getJson();

        QHGroup.Action action = QHGroup.Action.setValue(noticeMsgResultBean.getAction());

        boolean is_active_status_change = QHGroup.Action.ACTIVE_STATUS_CHANGE == action;

        if (is_active_status_change && jsonObject != null) {
            return handleActiveStatusChangeMsg(holder, noticeMsgResultBean, jsonObject);
        }
        if (TextUtils.isEmpty(msg)) {
            holder.tv.setVisibility(View.GONE);
            return true;
        } else {
            holder.tv.setVisibility(View.VISIBLE);
            holder.tv.setText(msg);
        }
        return false;
    }

    /**
     * errno 2 opens the real-name dialog. Any other value, 3 from checkRedBag, only toasts. An
     * empty content falls back to the built-in real-name tip.
     */
    private void handleRealNameCertify(int errno, String content) {
        if (TextUtils.isEmpty(content)) {
            content = StringUtilsLite.getString(R.string.red_bag_real_name_tip);
        }
        if (errno == 2) {
            showVerfyDialog(content);
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), content);
        }

    }

    /**
     * Shows the recall notice and, for own recent text recalls, a re-edit button. Own recalls
     * replace the server text with a fixed first-person sentence.
     */
    private void handleRecallMessage(final Message message, final ViewHolder holder, final int position) {
        ReCallMessageBody txtBody = (ReCallMessageBody) message.getBody();
        String content = txtBody.getTxt();
        String recallContent = txtBody.getRecallContent();
        int recallType = txtBody.getRecallType();

        if (message.getDirect() == Message.Direct.SEND) {
            content = "你撤回了一条消息";
        }
        ALog.i("yuanyc", "撤回消息msg的值：" + content);

        holder.tv.setVisibility(View.GONE);
        holder.reEdit.setVisibility(View.GONE);
        // Re-edit is offered only to the sender, within five minutes, when the recalled text was
        // kept, and when the recalled type was not image, voice or video. Example: an own text
        // recalled 4 minutes ago with saved content shows the button, and the same notice at 6
        // minutes does not.
        if (isReEditTimeOut(message)
                || TextUtils.isEmpty(recallContent)
                || message.getDirect() == Message.Direct.RECEIVE
                || recallType == Message.Type.IMAGE.getValue()
                || recallType == Message.Type.VOICE.getValue()
                || recallType == Message.Type.VIDEO.getValue()
        ) {
            //超时、没有内容或非文本消息，不再重新编辑
            holder.reEdit.setVisibility(View.GONE);
        } else {
            holder.reEdit.setVisibility(View.VISIBLE);
        }
        holder.reEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (reCallEditOnClickListener != null) {
                    reCallEditOnClickListener.onReCallEditClick(message, v);
                }
            }
        });

        if (TextUtils.isEmpty(content)) {
            holder.tv.setVisibility(View.GONE);
        } else {
            holder.tv.setVisibility(View.VISIBLE);
            // A trailing comma joins the notice text to the re-edit button that sits after it.
            if (holder.reEdit.getVisibility() == View.VISIBLE) {
                content = content + "，";
            }
            holder.tv.setText(content);
        }
    }

    /**
     * Received pictures hide the progress bar and percent text. Animated kinds use the cut view
     * with its drawee, and other pictures use the chat image view with the tiny thumbnail or the
     * placeholder.
     */
    private void handleReceiveImageMessage(Message message, ViewHolder holder) {
        holder.pb.setVisibility(View.GONE);
        holder.tv.setVisibility(View.GONE);
        ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
        boolean is_emoji = TextUtils.equals("emoji", imageBody.getPic_type());
        boolean is_local_gif = TextUtils.equals("local_gif", imageBody.getPic_type());
        boolean is_rps = TextUtils.equals("rps", imageBody.getPic_type());
        boolean is_dice = TextUtils.equals("dice", imageBody.getPic_type());
        // Emoji, local gif, rps and dice all use the cut view. rps and dice pass playdice false,
        // so an unplayed result first shows the rolling image. Without a remote URL the drawee
        // shows the default image.
        if (is_emoji || is_local_gif || is_rps || is_dice) {
            holder.ivCut.setVisibility(View.VISIBLE);
            //表情动画
            if (!TextUtils.isEmpty(imageBody.getRemoteUrl())) {//加载url
                if (TextUtils.equals("rps", imageBody.getPic_type()) || TextUtils.equals("dice", imageBody.getPic_type())) {
                    showDicePRSView(holder.ivCut, holder.sdv, message, false);
                } else {
                    showHotEmojiView(holder.ivCut, holder.sdv, message);
                }

            } else {
                holder.sdv.setBackgroundResource(R.drawable.default_image);
            }
        } else {
            holder.iv.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(imageBody.getTinyPath())) {
                showImageView(holder.iv, message);
            } else {
                setImageNull(holder.iv);
            }
        }
    }

    /**
     * Received videos hide the progress views, show the duration as mm:ss or hh:mm:ss, and load
     * the cover through displayVideoCover.
     */
    private void handleReceiveVideoMessage(Message message, ViewHolder holder) {
        VideoMessageBody videoMessageBody;

        videoMessageBody = (VideoMessageBody) message.getBody();
        holder.pb.setVisibility(View.GONE);
        holder.tv.setVisibility(View.GONE);

        holder.vc.setVisibility(View.VISIBLE);
        long duration = videoMessageBody.duration;
        holder.vduration.setText(getHMSTime(duration));
        displayVideoCover(message, holder);
    }

	/**
	 * Shows the comment or a default line, attaches the long-press menu, and labels the packet by
	 * its local status. A tap goes straight to the detail request for status 3 and through
	 * checkRedBag otherwise.
	 */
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
			// Any positive local status dims the bubble with the light background. Status 0 keeps
			// the normal background and a direction-specific prompt.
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

	/**
	 * The tip text comes from DialogUtils. The first occurrence of a fixed word is made clickable
	 * to open the packet details, and text without that word stays plain.
	 */
	private void handleRedBagTipMessage(Message msg, ViewHolder holder) {
		RedBagTipMessageBody tipBody = (RedBagTipMessageBody) msg.getBody();
		String tipText = DialogUtils.getRedBagTipText(tipBody);
		if (TextUtils.isEmpty(tipText)) {
			holder.tv.setText("");
		} else {
			// The span covers indexOf to indexOf + 2, the length of the two-character literal
			// being searched.
			int indexOf = tipText.indexOf("\u7ea2\u5305");
			if (indexOf > -1) {
				holder.tv.setText(stripUnderlines(tipText, indexOf, indexOf + 2, tipBody));
			} else {
				holder.tv.setText(tipText);
			}
		}
	}

	/**
	 * Sent pictures: ordinary images and local gifs need the local thumbnail, while emoji, rps and
	 * dice need a remote URL. After the view is filled, the status switch sets the progress and
	 * failed icons or starts the send.
	 */
	private void handleSendImageMessage(Message msg, ViewHolder holder) {
		holder.tv.setVisibility(View.GONE);
		ImageMessageBody imgBody = (ImageMessageBody) msg.getBody();
		String tinyLocalPath = imgBody.getTinyLocalPath();
		ALog.i("devuser", "tinyLocalPath\u7684\u503c\uff1a" + tinyLocalPath);
		boolean isDiceOrRps;
		if (!TextUtils.equals("rps", imgBody.getPic_type()) && !TextUtils.equals("dice", imgBody.getPic_type())) {
			isDiceOrRps = false;
		} else {
			isDiceOrRps = true;
		}
		// An empty thumbnail path, or a file that is absent or empty, shows the placeholder with
		// the failed icon and returns before the status switch. No send starts from this branch.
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
			// Without a remote URL the default image and the failed icon show, and the method
			// returns before the status switch.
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
				// Dice and rps rows hide the progress bar and percent text while sending. Other
				// pictures show both.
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
				// hideProgress follows isDiceOrRps, so for those kinds the send starts without the
				// progress views.
				sendMsgInBackground(msg, holder, false, isDiceOrRps);
				break;
			default:
				break;
		}
		if (Message.Status.SUCCESS == msg.getStatus() && Message.Type.TXT != msg.getType()) {
			holder.tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Sent videos show duration and cover, then map the status: SUCCESS hides all indicators, FAIL
	 * shows the failed icon, saved or sending shows progress, and CREATE or UPLOADED_FILE starts
	 * the send with progress visible.
	 */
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

	/**
	 * Fills a text row the same way handleAtMessage fills an @ row: smiley spans, long-press menu,
	 * position tag, noble background, and the send status on own rows.
	 */
	private void handleTextMessage(final Message msg,
								   final ViewHolder holder, final int position) {
		TextMessageBody txtBody = (TextMessageBody) msg.getBody();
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

		// onGetNobleInfoResponse reads this tag back to see whether the holder was rebound to
		// another position before the lookup returned.
		holder.tv.setTag(position);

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

				case CREATE: {
					sendMsgInBackground(msg, holder, false);
				}
				break;

				default:
					break;
			}
		}
	}

	/**
	 * Unknown types, including CARD_NEW bodies that getItemViewType downgraded, show a fixed
	 * notice text.
	 */
	private void handleUnkonwnMessage(Message msg, ViewHolder holder, int position) {
		holder.tv.setText(AppEnvLite.getContext().getResources().getString(R.string.qchat_unkonw_message_type));
		holder.tv.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the long-press menu on the cover, then splits by direction. The position tag on the
	 * progress bar matches the image path.
	 */
	private void handleVideoMessage(final Message msg,final ViewHolder holder,
			final int position) {
		holder.pb.setTag(position);
		try {
			Mark.markVideoMessage();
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

	/**
	 * Sent clips render through updateAudioInfo, with the status deciding progress and failed
	 * icons, and CREATE starting the send first. Received clips render through
	 * updateLeftAudioInfo, which also drives the unread dot.
	 */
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
		// A long press opens the menu and stops whatever clip is playing.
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

	/**
	 * True when the last row in the list has the given server id. It returns false for an empty
	 * list, since getItem then yields null.
	 */
	private boolean isLastMsg(long msgSvrId) {
		Message lastMsg = getItem(msgList.size() - 1);
		return lastMsg != null && lastMsg.getMsgSvrId() == msgSvrId;
	}

	/**
	 * True only for @ messages whose target ids are the literal "all". setMassageLongTouchEvent
	 * uses it to drop the recall entry.
	 */
	private boolean isNoticeAt(Message msg) {
		return (msg.getType().ordinal() == Message.Type.AT.ordinal()) && TextUtils.equals(((AtMessageBody) msg.getBody()).getAtUserIds(), "all");
	}

	// 消息时间以秒为单位，超过5分钟不可再编辑
	private boolean isReEditTimeOut(Message msg) {
		long msgTime = msg.getMsgTime();
		return System.currentTimeMillis() - msgTime * 1000L > 300000L;
	}

	// 消息时间以秒为单位，超过3分钟
	private boolean isShowReCallTimeOut(Message msg) {
		long msgTime = msg.getMsgTime();
		return System.currentTimeMillis() - msgTime * 1000L > 180000L;
	}

	/**
	 * Handles a noble lookup reply. It picks the side-specific background and caches it under the
	 * id and direction key, then applies it only if the holder still shows the requested position
	 * and that position is near the visible range.
	 */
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

		// The drawable is cached before the row checks, so a recycled or off-screen row still
		// fills the cache for the next bind.
		String even_key = getNobleIdPic_Mark(mmxmlNobleInfo.getNobleId(),msg.getDirect());
		ImageCacheManager.setTinyDrawableCaches(even_key, mDrawable);

		final Drawable mmDrawable = mDrawable;
		// A mismatch means the holder was rebound to another row while the lookup ran. The new
		// row's own bind then handles its background.
		final int position_last = (Integer)holder.tv.getTag();

		if(position_last!=position)
		{
			ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--position_last!=position--position_last->>"+position_last);
			return;
		}
		ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--isInMainThread-->>"+Tools.isInMainThread());

		mWHandler.post(new Runnable() {

			@Override
			public void run() {
				{
					try{
						TextMessageBody txtBody = (TextMessageBody) msg.getBody();
						ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--message-->>"+txtBody.getMessage());
						ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--position_last-->>"+position_last);

						// The accepted range runs from one before the first visible position to
						// the last. Example: first 10 and last 14 accept positions 9 to 14.
						if( position_last < (VisibleItemFirst_here -1) ||
								position_last > VisibleItemLast_here ){
							ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--不在显示范围-->>");
							ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--VisibleItemFirst_here-->>"+VisibleItemFirst_here);
							ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--"+str_mark+"--VisibleItemLast_here-->>"+VisibleItemLast_here);
							return;
						}

						(				(ChatMsgText)holder.tv).setTextBgDrawable(mmDrawable);

						// While init_first is set, the chat view control is asked to scroll to the
						// new item again after the background change.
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

	/**
	 * Called through the weak load listener when a voice download ends. Its last argument is used
	 * as the local file to play. The result is ignored unless a body is current and the URL equals
	 * its remoteUrl. A failure only toasts and leaves isPlay as it was.
	 */
	private void onLoadResult(boolean success, int resultCode, String url, String localPath) {
		if (currentAudioMeaasgeBody == null) {
			return;
		}
		if (!TextUtils.equals(url, currentAudioMeaasgeBody.remoteUrl)) {
			return;
		}
		if (success) {
			currentAudioMeaasgeBody.isPlay = true;
			if (new File(localPath).exists()) {
				audioPlayer.playAudio(localPath);
			}
			notifyDataSetChanged();
		} else {
			ToastUtils.showToast(AppEnvLite.getContext(), "\u64ad\u653e\u5931\u8d25");
		}
	}
    
    /**
     * message is the agent's updated copy and oldMessage the one held in msgList. Image sends
     * write the upload percent into the holder's text view. Only FAIL and SUCCESS are copied onto
     * oldMessage and refreshed, and the other statuses only log.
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
        	// A failed send is marked read, keeps the FAIL status and leaves sendMsgs, so a later
        	// echo with that trace id no longer matches.
        	oldMessage.setReadType(Message.ReadType.READ);
            oldMessage.setStatus(status);
            if(holder.tv != null){
            	if(oldMessage.getType() == Message.Type.IMAGE) {
                	holder.tv.setVisibility(View.GONE);
                }
			}
            updateSendedView(oldMessage, holder, isbottom);
            sendMsgs.remove(oldMessage.getTraceId());
        } else if(status ==  Message.Status.SUCCESS) {
        	LivingLog.logDebug("qchatvoice", "sendMessage--存入数据库成功之后刷新UI-消息的状态改变-----发送成功");
        	// On success the server id, time, status and read type move onto the list copy. The
        	// sendMsgs entry stays so onReceivedSelfMsg can still reconcile the echo.
        	oldMessage.setMsgSvrId(message.getMsgSvrId());
			oldMessage.setMsgTime(message.getMsgTime());
			oldMessage.setStatus(message.getStatus());
			oldMessage.setReadType(message.getReadType());
			
			if(holder.tv != null){
            	if(oldMessage.getType() == Message.Type.IMAGE) {
                	holder.tv.setVisibility(View.GONE);
                }
			}
            // isbottom carries sendMsgInBackground's isResend flag. When it is true,
            // updateSendedView skips the full refresh.
            updateSendedView(oldMessage, holder, isbottom);
        }
        
    }
    
    /**
     * Requests transient focus only when music is active, and records that it did so for
     * abortPauseMusic.
     */
    private void pauseMusic() {
        final AudioManager audioManager = (AudioManager) AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isMusicActive()) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            isMusicPause = true;
        }
    }

    /**
     * position is the message id cast to int and is passed to the downloader. Uploaded clips play
     * from getAudioPath when that file exists. Otherwise isPlay is cleared and a download starts,
     * and onLoadResult later sets isPlay and plays. Clips not yet uploaded play from the local
     * path when it exists.
     */
    private void playAudio(int position, AudioMeaasgeBody audioInfo) {
        if (audioInfo.hasUpload()) {
        	LivingLog.logDebug("qchatvoice", "playAudio----audioInfo.hasUpload()==true     path===" + audioInfo.getAudioPath());
            String path = audioInfo.getAudioPath();
            File file = new File(path);
            if (file.exists()) {
                audioPlayer.playAudio(path);
            } else {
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
     * Confirms and sends a recall. The dialog is created once and shown from the bottom. A fresh
     * callback toasts a failure when the reply is null or an error, and hides the loading dialog
     * in both cases.
     */
    private void recallMessage(final Message message) {
        // The ordinal is captured here so the OK handler can choose how to serialise the recalled
        // content.
        final int type = message.getType().ordinal();
        if (recallDialog == null) {
            recallDialog = new ExitGroupChatDialog(context);
            recallDialog.setContent("是否撤回该条消息？");
            recallDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        
        recallCallBack = new QChatCallback() {
            @Override
            public void onSuccess(Object o) {
                hideRecallLoading();
                if (o == null) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "撤回不成功，请检查网络设置");
                }
            }

            @Override
            public void onError(int i, String s) {
                hideRecallLoading();
                ToastUtils.showToast(AppEnvLite.getContext(), (i == -1 || TextUtils.isEmpty(s))? "撤回不成功，请检查网络设置" : s);
            }
        };
        
        recallDialog.setExitDialogDismissListener(new ExitGroupChatDialog.ExitDialogDismissListener() {

			@Override
			public void onCLickOk() {
				if (recallDialog != null) {
	        		recallDialog.dismiss();
				}
				// Without a network the dialog is already closed and only a toast shows; no
				// loading dialog or request follows.
				if (!HttpUtilsLite.isNetworkAvailable(context)) {
	            	ToastUtils.showToast(context, "撤回不成功，请检查网络设置");
	            	return;
	            }
				// A bare RECALL message carries only its type, so eventGroupChat reports the
				// recall kind.
				Message msg = new Message();
                msg.setType(Message.Type.RECALL);
                eventGroupChat(msg);
                showRecallLoading();
                String content = "";
                // Text and @ send their text. Image, voice and video send their body as JSON.
                // Other kinds send an empty string.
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
     * Builds the long-press menu from parallel label, icon and action arrays. Each action runs a
     * recall, copy or delete on this message. Types not listed below get no popup.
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
            // Recall is dropped for received messages, @all notices, messages older than three
            // minutes, and own messages that failed or are not yet sent. Example: an own text sent
            // 2 minutes ago with SUCCESS keeps all three entries.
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
        if (listArray != null && listenerArray != null) {
        	itemPopup.setTextArray(listArray);
        	itemPopup.setListenerArray(listenerArray);
        	itemPopup.setIconArry(iconArry);
        	itemPopup.setMessage(message);
			itemPopup.show(contentView);
        }
    }

	/**
	 * Applies a noble background to the text bubble from the in-memory cache, or the plain bubble
	 * on a miss. It also keeps the cached noble ids in step with the user records, and returns the
	 * noble id with a cache-hit flag.
	 */
	private Object[] setNobleIdBgFromCache(Message message, ViewHolder holder, String tag) {
        String NobleId = null;
        BizUser bizUser= null;
        boolean NobleIdPic_have = false;
        if(message.getDirect() == Message.Direct.SEND){			  
			try {
    			bizUser = QChatKitAgent.getBizUser(userId);
    	        NobleId = bizUser.getUserExtInfo().getNobleId();
	            // A change in the user's noble id refreshes the whole list unless the previous
	            // value was "-null". The stored value then becomes the new id, so the next bind
	            // sees no change.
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
    	  // The key is built even when the lookup above failed and NobleId is null. In that case
    	  // it contains "null".
    	  String NobleIdPic_Mark = getNobleIdPic_Mark(NobleId, message.getDirect());
    	  ALog.i("wjw02", "--MessageAdapter--setNobleIdBgFromCache--"+tag+"--NobleIdPic_Mark-->>"+NobleIdPic_Mark);
    	  Drawable mDrawable = ImageCacheManager.getTinyDrawableCaches(NobleIdPic_Mark);
    	  if (mDrawable != null) {
    		  ALog.i("wjw02", "--MessageAdapter--setNobleIdBgFromCache--"+tag+"--NobleId-mDrawable!=null->>");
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
			
			try {
				// The sender's current noble id is copied onto the message when it differs. A
				// message id that no longer matches, while the user record has none, is reset to
				// "0". Either case refreshes once, and the next bind finds them equal.
				NobleId = QChatKitAgent.getBizUser(message.getFrom().getUserId()).getUserExtInfo().getNobleId();
				String other_NobleId = message.getFrom().getUserExtInfo().getNobleId();
				if(NobleId != null && !NobleId.equals(other_NobleId)){
					message.getFrom().getUserExtInfo().setNobleId(NobleId);
					this.notifyDataSetChanged();
				}
				else if(other_NobleId != null && !"0".equals(other_NobleId) && !other_NobleId.equals(NobleId)){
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
		return new Object[]{NobleId, NobleIdPic_have};
	}

	/**
	 * Fills avatar, nickname and the activity mark. Received rows use the sender record on the
	 * message, and sent rows use the current user's BizUser together with the mark and role
	 * addMessage stored.
	 */
	private void showAvatorAndName(Message message, ViewHolder holder) {
        String avatarUrl = null;
        String nickName = null;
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
     * Shows a dice or rps result. The first display of an unplayed received result loads the
     * rolling image, then after one second marks the message read and loads the real result. Other
     * cases show the result at once. The frame is always 40 dp square and ignores taps.
     */
    private void showDicePRSView(CutImageView iv_images, final SimpleDraweeView draweeView, final Message message,
			boolean playdice) {
		ALog.i("yuanyc", "showImageView展示hot表情方法执行");
		final ImageMessageBody body = (ImageMessageBody) message.getBody();
		if (body == null) {
			return;
		}
		if (!playdice && !body.isPlayed) {
			// show the rolling placeholder first, then the actual result
			String remoteUrl = null;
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
			// The third argument of displayImage is true for received rows and for own rows whose
			// send has not finished.
			boolean receivedOrPending = message.getDirect() != Message.Direct.SEND
					|| message.getStatus() != Message.Status.SUCCESS && message.getStatus() != Message.Status.FAIL;
			FrescoImageLoader.getInstance().displayImage(draweeView, remoteUrl, receivedOrPending, true, "emoji");
		}

		int diceWidth = DisplayUtils.dip2px(40.0F);
		iv_images.setLayoutParams(getImageViewLayoutParams(iv_images, diceWidth, diceWidth));
		iv_images.setClickable(false);
	}

    /**
     * Span wrapper that forwards taps to a View.OnClickListener and draws its text in a fixed
     * orange, with no underline or shadow.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {

        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /*
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /*
         * 重写父类updateDrawState方法 我们可以给TextView设置字体颜色,背景颜色等等...
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // 去掉下划线
            ds.clearShadowLayer();
            ds.setColor(Color.parseColor("#FB6C13")); // 设置颜色
        }
    }


    /**
     * 展示hot表情
     */
    private void showHotEmojiView(final CutImageView iv, SimpleDraweeView view, final Message message) {
        ALog.i("yuanyc", "showImageView展示hot表情方法执行");
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        if (body == null) {
            return;
        }
        final String remoteUrl = body.getRemoteUrl();
        FrescoImageLoader.getInstance().loadImage(view, remoteUrl,
                new BaseControllerListener() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        LogManagerLite.getInstance().d("fresco qchat thmimage Loadfailed url=" + remoteUrl);
                        if (throwable != null) {
                            LogManagerLite.getInstance().d("fresco qchat thmimage Loadfailed error=" + throwable.toString());
                        }
                    }
                }, "emoji");

        if ("local_gif".equals(body.getPic_type())) {
            ImageUtils.calcWidthHeight(body);
            iv.setLayoutParams(getImageViewLayoutParams(iv, body.getWidth(), body.getHeight()));
        } else {
            int width = HOT_EMOJI_SIZE;
            int height = HOT_EMOJI_SIZE;
            iv.setLayoutParams(getImageViewLayoutParams(iv, width, height));
        }

        iv.setClickable(false);
    }

    /*
     * 展示图片View
     * */
    private boolean showImageView(final ChatImageView iv, final Message message) {
        ALog.i("yuanyc", "showImageView展示图片方法执行");
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        if (body == null) {
            return false;
        }
        String tinyPath = null;
        if (Message.Direct.SEND == message.getDirect()) {
            tinyPath = body.getTinyLocalPath();
        } else {
            tinyPath = body.getTinyPath();
        }

        // 从内存中读取
        boolean flag = false;

        // A memory hit decodes and shows the picture at once and marks flag, so no file read is
        // started.
        byte[] datas = ImageCacheManager.getTinyCaches(tinyPath);
        if (datas != null) {
            Bitmap b = GlobalUtils.compressBitmapByWH(activity, datas);
            if (b != null) {
                BitmapDrawable bd = GlobalUtils.getBitmapDrawable(b);
                if (bd != null) {
                    ALog.i("yuanyc", "从内存中读取图片");
                    iv.setLayoutParams(getImageViewLayoutParams(iv, b.getWidth(), b.getHeight()));
                    iv.setBackgroundDrawable(bd);
                    iv.setClickable(true);
                    iv.setTag(message);
                    iv.setOnClickListener(imageClickListener);
                    flag = true;
                }
            }
        }

        if (flag == false) {
            ALog.i("yuanyc", "从文件缓存中读取图片");
            // The tag is set to this message before the async read, so the result posted later can
            // tell whether the view was rebound meanwhile.
            iv.setTag(message);
            final String finalTinyPath = tinyPath;
            AsyncHelper.asyncRun(new AsyncHelper.AsyncRunnable() {

                @Override
                public Object run() {
                    ALog.i("yuanyc", "tinyPath：" + finalTinyPath);
                    return CommonUtils.getFileBytes(finalTinyPath);
                }
            }, new AsyncHelper.AsyncCallback() {

                @Override
                public void onFailure(int errCode, String msg) {
                    ALog.i("yuanyc", "onFailure方法执行！！");
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            setImageNull(iv);
                        }
                    });
                }

                @Override
                public void onSuccess(Object obj) {
                    ALog.i("yuanyc", "onSuccess方法执行！！");
                    ALog.i("yuanyc", "data的值：" + obj);
                    final byte[] data = (byte[]) obj;
                    if (data == null) {
                        GlobalUtils.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                setImageNull(iv);
                            }
                        });
                        return;
                    }

                    // Bytes are cached under the same path the memory lookup uses, so the next
                    // bind of this row skips the file read.
                    ImageCacheManager.setTinyCaches(finalTinyPath, data);

                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The row may have been rebound to another message meanwhile.
                            if (iv.getTag() != message) {
                                return;
                            }
                            Bitmap b = GlobalUtils.compressBitmapByWH(activity, data);
                            if (b == null) {
                                return;
                            }
                            BitmapDrawable bd = GlobalUtils.getBitmapDrawable(b);
                            if (bd == null) {
                                return;
                            }
                            iv.setLayoutParams(getImageViewLayoutParams(iv, b.getWidth(), b.getHeight()));
                            iv.setBackgroundDrawable(bd);
                            iv.setClickable(true);
                            iv.setTag(message);
                            iv.setOnClickListener(imageClickListener);
                            // During the first load, the chat view control rescrolls once the
                            // picture's real size is known.
                            if (mImChatViewControl.init_first) {
                                mImChatViewControl.dealScrollNewItem();
                            }
                        }
                    });
                }
            });
        }
        // Returns true whenever the body is present, including when the picture is still loading.
        return true;
    }

    /**
     * 展示本地gif图片
     */
    private boolean showImageViewLocalGif(final CutImageView iv, SimpleDraweeView view, final Message message) {
        ALog.i("yuanyc", "showImageView展示图片方法执行");
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        if (body == null) {
            return false;
        }
        final String tinyPath = body.getTinyLocalPath();
        Uri uri = Uri.fromFile(new File(tinyPath));
        ImageUtils.calcWidthHeight(body);
        iv.setLayoutParams(getImageViewLayoutParams(iv, body.getWidth(), body.getHeight()));
        iv.setClickable(false);
        FrescoImageLoader.getInstance().loadUri(view, uri, true, true, "chat");
        return true;
    }

    /**
     * Creates the loading dialog once, with FLAG_ALT_FOCUSABLE_IM set and outside touches ignored,
     * then shows it for each recall.
     */
    private void showRecallLoading() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingDialog(activity);
            mLoadingView.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mLoadingView.setLoadingText("消息撤回中");
            mLoadingView.setCanceledOnTouchOutside(false);
        }
        mLoadingView.show();
    }

    /*
     *
     * 展示show时间方法
     * */
    private void showTimestamp(Message msg, int position, View convertView) {
        // The first row, and rows flagged by getTimeShow, always show their time. Other rows show
        // it only when DateUtils.isShowEnough judges the gap to the previous row's time large
        // enough.
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        ALog.i("yuanyc", "position的值：" + position);
        ALog.i("yuanyc", "message.getMsgTime()的值：" + msg.getMsgTime());
        // 显示时间
        if (position == 0 || msg.getTimeShow() == true) {
            ALog.i("yuanyc", "position == 0,显示时间");
            timestamp.setText(DateUtils.getTimestampString(msg.getMsgTime()));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            if (!DateUtils.isShowEnough(msg.getMsgTime(), getMessage(position - 1).getMsgTime())) {
                ALog.i("yuanyc", "隐藏时间布局");
                timestamp.setVisibility(View.GONE);
            } else {
                ALog.i("yuanyc", "两条消息时间离得稍长,显示时间");
                timestamp.setText(DateUtils.getTimestampString(msg.getMsgTime()));
                timestamp.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the user to complete real-name verification. OK starts the verification screen by class
     * name with from=3, and cancel does nothing.
     */
    private void showVerfyDialog(String msg) {
        CustomDialogNew cdn = new CustomDialogNew(activity);
        cdn.setTitleText(StringUtilsLite.getString(R.string.comment_goto_authentication_tips));
        cdn.setContent(msg);
        cdn.setCancelText(StringUtilsLite.getString(R.string.comment_authentication_not_now));
        cdn.setOkText(StringUtilsLite.getString(R.string.comment_goto_authentication));
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object from) {

            }

            @Override
            public void onCLickOk() {
                Intent intent = new Intent();
                intent.setClassName(AppEnvLite.getApplication(), "com.bralefen.me.realname.UnApplyRealNameActivity");
                intent.putExtra("from", 3);
                activity.startActivity(intent);
            }


            @Override
            public void onClickCancel() {

            }
        });
        cdn.show();
    }

    /*
     * 展示视频封面View
     * */
    private boolean showVideoCoverView(final ChatImageView iv, final Message message) {
        ALog.i("yuanyc", "showVideoCoverView展示图片方法执行");
        VideoMessageBody body = (VideoMessageBody) message.getBody();
        if (body == null) {
            return false;
        }
        String cover = body.cover;

        // 从内存中读取
        boolean flag = false;

        byte[] datas = ImageCacheManager.getTinyCaches(cover);
        if (datas != null) {
            Bitmap b = GlobalUtils.compressBitmapByWH(activity, datas);
            if (b != null) {
                BitmapDrawable bd = GlobalUtils.getBitmapDrawable(b);
                if (bd != null) {
                    ALog.i("yuanyc", "从内存中读取图片");
                    iv.setLayoutParams(getImageViewLayoutParams(iv, b.getWidth(), b.getHeight()));
                    iv.setBackgroundDrawable(bd);
                    iv.setClickable(true);
                    iv.setTag(message);
                    iv.setOnClickListener(imageClickListener);
                    flag = true;
                }
            }
        }

        if (flag == false) {
            ALog.i("yuanyc", "从文件缓存中读取图片");
            iv.setTag(message);
            AsyncHelper.asyncRun(new AsyncHelper.AsyncRunnable() {

                @Override
                public Object run() {
                    ALog.i("yuanyc", "tinyPath：" + cover);
                    return CommonUtils.getFileBytes(cover);
                }
            }, new AsyncHelper.AsyncCallback() {

                @Override
                public void onFailure(int errCode, String msg) {
                    ALog.i("yuanyc", "onFailure方法执行！！");
                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            setImageNull(iv);
                        }
                    });
                }

                @Override
                public void onSuccess(Object obj) {
                    ALog.i("yuanyc", "onSuccess方法执行！！");
                    ALog.i("yuanyc", "data的值：" + obj);
                    final byte[] data = (byte[]) obj;
                    if (data == null) {
                        GlobalUtils.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                setImageNull(iv);
                            }
                        });
                        return;
                    }

                    ImageCacheManager.setTinyCaches(cover, data);

                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The row may have been rebound to another message meanwhile.
                            if (iv.getTag() != message) {
                                return;
                            }
                            Bitmap b = GlobalUtils.compressBitmapByWH(activity, data);
                            if (b == null) {
                                return;
                            }
                            BitmapDrawable bd = GlobalUtils.getBitmapDrawable(b);
                            if (bd == null) {
                                return;
                            }
                            iv.setLayoutParams(getImageViewLayoutParams(iv, b.getWidth(), b.getHeight()));
                            iv.setBackgroundDrawable(bd);
                            iv.setClickable(true);
                            iv.setTag(message);
                            iv.setOnClickListener(imageClickListener);
                            if (mImChatViewControl.init_first) {
                                mImChatViewControl.dealScrollNewItem();
                            }
                        }
                    });
                }
            });
        }
        return true;
    }

    /**
     * Returns a SpannableString with start..end made clickable to open the tip's packet details,
     * or null for empty source. The range must satisfy 0 ≤ start < length and end ≤ length,
     * otherwise the text is returned plain. Example: length 10 with 8..10 gets the span, and
     * 10..12 does not.
     */
    private SpannableString stripUnderlines(String source, final int start, final int end, final RedBagTipMessageBody redBagTipMessageBody) {
        if(TextUtils.isEmpty(source)) {
            return null;
        }
        SpannableString s = new SpannableString(source);
        if(s.length() > start && s.length() >= end && start >= 0 && end >= 0) {
            s.setSpan(new Clickable(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LivingLog.logWarning("redbag", "--checkRedBagTip--redBagMessageBody:" + redBagTipMessageBody.toString());
                    getRedBagDetail(redBagTipMessageBody.getSender(), redBagTipMessageBody.getTsId());

                }
            }), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return s;
    }

    /**
     * Writes the holder's identity fields and view references to the log. getView calls it twice
     * for each new row.
     */
    private void test_holder(ViewHolder holder) {
        ALog.i("wjw02", "--MessageAdapter--test_holder--holder.Position-->>" + holder.Position);
        ALog.i("wjw02", "--MessageAdapter--test_holder--holder.MessageType-->>" + holder.MessageType);
        ALog.i("wjw02", "--MessageAdapter--test_holder--holder.burst-->>" + holder.burst);
        ALog.i("wjw02", "--MessageAdapter--test_holder--holder.iv-->>" + holder.iv);
        ALog.i("wjw02", "--MessageAdapter--test_holder--holder.tv-->>" + holder.tv);
        ALog.i("wjw02", "--MessageAdapter--test_holder--holder.pb-->>" + holder.pb);
        ALog.i("wjw02", "--MessageAdapter--test_holder--holder.staus_iv-->>" + holder.staus_iv);
        ALog.i("wjw02", "--MessageAdapter--test_holder--holder.head_iv-->>" + holder.head_iv);
        ALog.i("wjw02", "--MessageAdapter--test_holder--holder.tv_userId-->>" + holder.tv_userId);
        ALog.i("wjw02", "--MessageAdapter--test_holder--holder.dbg_tv_sender-->>" + holder.dbg_tv_sender);
        ALog.i("wjw02", "--MessageAdapter--test_holder--holder.dbg_tv_receiver-->>" + holder.dbg_tv_receiver);
        ALog.i("wjw02", "--MessageAdapter--handleImageMessage--1-Thread.currentThread().getName()-->>" + Thread.currentThread().getName());
    }

    /**
     * Sets the duration label, scales the bubble width with calcAudioWidth, and installs the play
     * tap. Both branches do the same work. A true isAvaliable makes the tap show the rejection
     * text instead of playing. Playback also has to pass canPlayAudio.
     */
    private void updateAudioInfo(final Message message, View layoutContainer, TextView txtDuration, ImageView imgIcon, long duration, boolean isMe, final boolean isPlaying, final boolean isAvaliable) {
        if (isMe) { //自己的语音
            txtDuration.setVisibility(View.VISIBLE);
            imgIcon.setVisibility(View.VISIBLE);
            txtDuration.setText(duration + "″");
            int width = calcAudioWidth((int) duration);
            ViewGroup.LayoutParams params = layoutContainer.getLayoutParams();
            if (params != null) {
                params.width = width;
                layoutContainer.setLayoutParams(params);
            }
            layoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LivingLog.logDebug("updateMessageisAvailable", "isAvailable===" + isAvaliable);
                    if (isAvaliable) {
                        ToastUtils.showToast(AppEnvLite.getContext(), getUnCheckText());
                        return;
                    }
                    if (!canPlayAudio()) {
                        return;
                    }
                    playOrStopAudio(message);
                }
            });
        } else {
            txtDuration.setVisibility(View.VISIBLE);
            imgIcon.setVisibility(View.VISIBLE);
            txtDuration.setText(duration + "″");
            int width = calcAudioWidth((int) duration);
            ViewGroup.LayoutParams params = layoutContainer.getLayoutParams();
            if (params != null) {
                params.width = width;
                layoutContainer.setLayoutParams(params);
            }
            layoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvaliable) {
                        ToastUtils.showToast(AppEnvLite.getContext(), getUnCheckText());
                        return;
                    }
                    if (!canPlayAudio()) {
                        return;
                    }
                    playOrStopAudio(message);
                }
            });
        }
        // 正在播放时显示动画
        if (isPlaying) {
            // A playing body gets a fresh animation drawable, which is started. Otherwise the
            // static icon replaces any animation from a previous bind of this view.
            AnimationDrawable anim = (AnimationDrawable) imgIcon.getResources().getDrawable(R.drawable.im_voice_play_right);
            imgIcon.setImageDrawable(anim);
            anim.start();
        } else {
            imgIcon.setImageResource(R.drawable.im_icon_yuyin_white_3);
        }
    }

    /**
     * Shows SUCCESS or FAIL on the status views and refreshes the list unless the flag is true.
     * The flag carries isResend from the send callback.
     */
    private void updateSendedView(Message message, ViewHolder holder, boolean isRecallMsg) {
        ALog.i("yuanyc", "updateSendedView方法执行！！");
        if (message.getStatus() == Message.Status.SUCCESS) {
            holder.pb.setVisibility(View.GONE);
            holder.staus_iv.setVisibility(View.GONE);
        } else if (message.getStatus() == Message.Status.FAIL) {
            holder.pb.setVisibility(View.GONE);
            holder.staus_iv.setVisibility(View.VISIBLE);
        }

        if (!isRecallMsg) {
            notifyDataSetChanged();
        }
    }

    /**
     * Received voice rows: the unread dot follows the body's isPlayed flag. A tap marks the clip
     * played, reports the read to the agent, passing whether it is the last message, and then
     * plays. isMe is true at the only call site, so the else branch installs no tap handler.
     */
    private void updateLeftAudioInfo(final Message message, View layoutContainer, TextView txtDuration, ImageView unreadView, ImageView imgIcon, long duration, boolean isMe, final boolean isPlaying, final boolean isAvaliable) {
        if (isMe) { //自己的语音
            txtDuration.setText(duration + "″");
            int width = calcAudioWidth((int) duration);
            ViewGroup.LayoutParams params = layoutContainer.getLayoutParams();
            if (params != null) {
                params.width = width;
                layoutContainer.setLayoutParams(params);
            }
            LivingLog.logDebug("qchatvoice", "message.getReadType()====" + message.getReadType().getValue()
                    + "   msgid===" + message.getMsgId());
            if (message.getBody() != null && message.getBody() instanceof AudioMeaasgeBody) {
                if (((AudioMeaasgeBody) message.getBody()).isPlayed) {
                    unreadView.setVisibility(View.GONE);
                } else {
                    unreadView.setVisibility(View.VISIBLE);
                }
            } else {
                unreadView.setVisibility(View.GONE);
            }
            layoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAvaliable) {
                        ToastUtils.showToast(AppEnvLite.getContext(), getUnCheckText());
                        return;
                    }
                    if (!canPlayAudio()) {
                        return;
                    }
                    if (message.getBody() != null && message.getBody() instanceof AudioMeaasgeBody) {
                        ((AudioMeaasgeBody) message.getBody()).isPlayed = true;
                    }
                    QChatAgent.getInstance().updateMessageRead(message.getMsgSvrId(), isLastMsg(message.getMsgSvrId()));
                    playOrStopAudio(message);
                }
            });
        } else {
            txtDuration.setText(duration + "″");
            int width = calcAudioWidth((int) duration);
            ViewGroup.LayoutParams params = layoutContainer.getLayoutParams();
            if (params != null) {
                params.width = width;
                layoutContainer.setLayoutParams(params);
            }
        }
        // 正在播放时显示动画
        if (isPlaying) {
            AnimationDrawable anim = (AnimationDrawable) imgIcon.getResources().getDrawable(R.drawable.im_voice_play_left);
            imgIcon.setImageDrawable(anim);
            anim.start();
        } else {
            imgIcon.setImageResource(R.drawable.im_icon_yuyin_black_3);
        }
    }
    
    /**
     * Appends a message. Own messages first take the current group activity mark and role from
     * UserCache, so the sent row shows them before the server echo.
     */
    public void addMessage(Message message, String mark) {
        ALog.e("wjw03", "--MessageAdapter--addMessage--1-Thread.currentThread().getName()-->>" + Thread.currentThread().getName());
        ALog.e("wjw03", "--MessageAdapter--addMessage--1-isInMainThread()-->>" + Tools.isInMainThread());
        ALog.i("wjw03", "--MessageAdapter--addMessage--mark->>" + mark);
        if (msgList == null) {
            msgList = new ArrayList<Message>();
        }
        if (message.getDirect() == Message.Direct.SEND) {
            QHGroupMemberActiveMark activeMark = UserCache.getActiveMark(groupId);
            String mark$group = activeMark != null ? activeMark.activeMarkStr : "";
            if (message != null) {
                message.setActiveMark(mark$group);
                message.setRole(UserCache.getRole(groupId));
            }
        }
        msgList.add(message);
    }
    
    /**
     * Cycles the current user's noble id through 1, 2, 3 and back to 1. Any other value, null
     * included, becomes 1. Example: 2 becomes 3. NobleId_self then mirrors the new value.
     */
    public void changeNobleId_self() {
        String tempId = QChatKitAgent.getBizUser(userId).getUserExtInfo().getNobleId();
        
        if (tempId == null) {
            tempId = "-null";
        }
        
        if (tempId.equals("1")) {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("2");
        } else if (tempId.equals("2")) {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("3");
        } else if (tempId.equals("3")) {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("1");
        } else {
            QChatKitAgent.getBizUser(userId).getUserExtInfo().setNobleId("1");
        }
        NobleId_self = QChatKitAgent.getBizUser(userId).getUserExtInfo().getNobleId();
        ALog.i("wjw02", "--MessageAdapter--changeNobleId_self--NobleId_self-->>" + NobleId_self);
    }
    
    /**
     * Queries a red bag's status and opens the matching view. The progress dialog closes on
     * success and on error. A reply after the activity is finishing is ignored.
     */
    public void checkRedBag(final Message msgCopy, RedBagMessageBody redBagMessageBody) {
        LivingLog.logWarning("redbag", "--checkRedBag--redBagMessageBody:" + redBagMessageBody.toString());
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.red_bag_network_exception));
            return;
        }
        
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        
        progressDialog.configure(false, new ProgressDialog.Progressdialoglistener() {
            @Override
            public void onDialogDispear() {
            }
        });
        progressDialog.showDialog();
        
        redBagStatusCallback = new GetRedBagStatusCallback(new QChatCallback<DialogPackageInfoBean>() {
            @Override
            public void onError(int errno, String errmsg) {
                String msg = errmsg;
                if (TextUtils.isEmpty(errmsg)) {
                    msg = StringUtilsLite.getString(R.string.red_bag_network_exception);
                }
                ToastUtils.showToast(AppEnvLite.getContext(), msg);
                if (progressDialog != null) {
                    progressDialog.dismissDialog();
                }
            }
            
            @Override
            public void onSuccess(final DialogPackageInfoBean result) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                
                if (result != null && result.errno == 0) {
                    if (progressDialog != null) {
                        progressDialog.dismissDialog();
                    }
                    
                    // Only a packet still at local status 0 is updated: an own amount above 0
                    // becomes 3, and a server status of 1 or 2 is copied. The new status is saved
                    // through the agent, and on success an UpdateMessageStatus event is posted on
                    // the main thread.
                    if (redBagMessageBody.getLocalStatus() == 0) {
                        int localStatus = 0;
                        
                        if (result.mamountself > 0) {
                            localStatus = 3;
                        } else if (result.status == 1 || result.status == 2) {
                            localStatus = result.status;
                        }
                        
                        if (localStatus > 0) {
                            redBagMessageBody.setLocalStatus(localStatus);
                            QChatKitAgent.asyncUpdateMessage(msgCopy, new QChatCallback() {
                                @Override
                                public void onError(int errno, String errmsg) {
                                    ALog.i("redbag", "--asyncUpdateMessage--更新失败,errno的值：" + errno + ",errmsg的值：" + errmsg);
                                }
                                
                                @Override
                                public void onSuccess(Object o) {
                                    GlobalUtils.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ALog.i("redbag", "--asyncUpdateMessage--更新成功");
                                            EventBusManager.getInstance().getBus().post(new UpdateMessageStatus(msgCopy.getMsgId()));
                                        }
                                    });
                                }
                            });
                            
                        }
                        
                    }
                    
                    // The order of checks decides the view: own amount first, then expired (2),
                    // then grabbed out (1), then the real-name states 2 and 3, then the open view.
                    // The local status read here may already be the value just set above.
                    if (result.mamountself > 0) {
                        LivingLog.logDebug("openRedPacket", "红包详情---红包已经被拆过--展示红包详情");
                        getRedBagDetail(redBagMessageBody.getSender(), redBagMessageBody.getTsId());
                    } else if (redBagMessageBody.getLocalStatus() == 2) {// 过期
                        LivingLog.logDebug("openRedPacket", "红包详情---红包没有被拆--但是红包已过期");
                        openRedPackrtView = new OpenRedPackrtView(activity, result, msgCopy, redBagMessageBody, 2);
                        openRedPackrtView.show();
                    } else if (redBagMessageBody.getLocalStatus() == 1) {// 抢完
                        LivingLog.logDebug("openRedPacket", "红包详情---手慢了--红包已被抢完");
                        openRedPackrtView = new OpenRedPackrtView(activity, result, msgCopy, redBagMessageBody, 1);
                        openRedPackrtView.show();
                    } else if (result.certificationStatus == 2 || result.certificationStatus == 3) {
                        handleRealNameCertify(result.certificationStatus, result.certificationStatusMessage);
                    } else {
                        LivingLog.logDebug("openRedPacket", "红包详情---红包没有被拆--需要拆红包");
                        openRedPackrtView = new OpenRedPackrtView(activity, result, msgCopy, redBagMessageBody, 0);
                        openRedPackrtView.show();
                    }
                } else if (result != null) {
                    onError(result.errno, result.errmsg);
                } else {
                    onError(-1, null);
                }
            }
        });
        
        QChatKitAgent.getRedBagStatus(redBagMessageBody.getSender(), redBagMessageBody.getTsId(), redBagStatusCallback);
        
    }
    
    /**
     * Records the visible range. Last = first + count - 1, so first 10 with 5 visible gives last
     * 14.
     */
    public void deal_onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCounts, int totalItemCounts) {
        VisibleItemFirst_here = firstVisibleItem;
        visibleItemCount_here = visibleItemCounts;
        totalItemCount_here = totalItemCounts;
        VisibleItemLast_here = VisibleItemFirst_here + visibleItemCount_here - 1;
        ALog.i("wjw01", "--MessageAdapter--deal_onScroll--VisibleItemFirst_here-->" + VisibleItemFirst_here);
        ALog.i("wjw01", "--MessageAdapter--deal_onScroll--VisibleItemLast_here-->" + VisibleItemLast_here);
        ALog.i("wjw01", "--MessageAdapter--deal_onScroll--visibleItemCount_here-->" + visibleItemCount_here);
        ALog.i("wjw01", "--MessageAdapter--deal_onScroll--totalItemCount_here-->" + totalItemCount_here);
    }
    
    /**
     * Zero rows when the list is null. Otherwise the size of msgList.
     */
    @Override
    public int getCount() {
        if (msgList == null) {
            return 0;
        }
        return msgList.size();
    }
    
    public boolean isPopupShowing() {
        if (itemPopup != null) {
            return itemPopup.isShowing();
        }
        return false;
    }
    
    /**
     * Listener callback from the chat agent. It simply refreshes the whole list.
     */
    @Override
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
    
    /**
     * Changes and returns the view's existing layout params, so the view must already have them,
     * as children inflated from a layout do.
     */
    public ViewGroup.LayoutParams getImageViewLayoutParams(View view, int width, int height) {
        ViewGroup.LayoutParams temp = view.getLayoutParams();
        temp.height = height;
        temp.width = width;
        return temp;
    }
    
    public Message getLastMessage() {
        if (msgList != null && !msgList.isEmpty()) {
            return msgList.get(msgList.size() - 1);
        }
        return null;
    }
    
    /**
     * Returns null for a negative or out-of-range position instead of throwing.
     */
    public Message getMessage(int position) {
        if (msgList == null || position < 0 || position >= msgList.size()) {
            return null;
        }
        return msgList.get(position);
    }
    
    /**
     * Maps type and direction to the ids declared at the top. getView assumes a recycled view
     * comes from the same id, although it still rechecks type and direction itself.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = getMessage(position);
        
        if (message.getType() == Message.Type.TXT || message.getType() == Message.Type.AT) {
            if (message.getDirect() == Message.Direct.RECEIVE) {
                return 0;
            }
            return 1;
        } else if (message.getType() == Message.Type.IMAGE) {
            if (message.getDirect() == Message.Direct.RECEIVE) {
                return 3;
            }
            return 2;
        } else if (message.getType() == Message.Type.NOTICE) {
            return 4;
        } else if (message.getType() == Message.Type.BURST) {
            return 6;
        } else if (message.getType() == Message.Type.UNKONWN) {
            return 5;
        } else if (message.getType() == Message.Type.RED_BAG) {
            if (message.getDirect() == Message.Direct.RECEIVE) {
                return 8;
            }
            return 7;
        } else if (message.getType() == Message.Type.CARD || message.getType() == Message.Type.CARD_NEW) {
            MessageBody messageBody = message.getBody();
            if (messageBody instanceof CardMessageBody) {
                
                // A CARD_NEW body with an invalid version is changed in place to UNKONWN. From
                // then on getView's switch and createViewByMessage treat it as unknown.
                if (message.getType() == Message.Type.CARD_NEW && ((CardMessageBody) messageBody).isVersionInvalid()) {
                    message.setType(Message.Type.UNKONWN);
                    return 5;
                } else if (((CardMessageBody) messageBody).isBigCardMode()) {
                    if (message.getDirect() == Message.Direct.RECEIVE) {
                        return 18;
                    }
                    return 17;
                    
                } else {
                    
                    if (message.getDirect() == Message.Direct.RECEIVE) {
                        return 11;
                    }
                    return 10;
                }
            } else {
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    return 11;
                }
                return 10;
            }
        } else if (message.getType() == Message.Type.VIDEO) {
            if (message.getDirect() == Message.Direct.RECEIVE) {
                return 16;
            }
            return 15;
        } else if (message.getType() == Message.Type.VOICE) {
            if (message.getDirect() == Message.Direct.RECEIVE) {
                return 14;
            }
            return 13;
        } else if (message.getType() == Message.Type.RECALL) {
            return 12;
        } else if (message.getType() == Message.Type.RED_BAG_TIP) {
            return 9;
        } else {
            ALog.i("wjw_error", "--MessageAdapter--getItemViewType--wjw_error--message.getType()-->>" + message.getType());
        }
        // Other types return -1, the ListView value for rows that are not recycled.
        return -1;
    }
    
    /**
     * Renders one row: fires the unread hook, then picks, reuses or rebuilds the row view. It
     * fills burst buttons, avatar and name, calls the handler for the message type, installs the
     * avatar and resend gestures, and sets the timestamp.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message message = getItem(position);
        
        // The unread callback fires for the first rendered row whose msgId matches, then is
        // dropped, so it runs at most once per setUnreadMessageCheckBack call.
        if (unreadMessageCheckBack != null) {
            if (message.getMsgId() == firstUnReadMsgId) {
                unreadMessageCheckBack.onSuccess(message);
                unreadMessageCheckBack = null;
            }
        }
        
        ViewHolder viewholdView = null;
        if (convertView == null) {
            viewholdView = new ViewHolder();
            convertView = createViewByMessage(message, viewholdView, position);
            viewholdView.TraceId = message.getTraceId();
            viewholdView.Position = position;
            viewholdView.MessageType = message.getType();
            viewholdView.direct = message.getDirect();
            // noticeAction 1 marks holders built with the newer-join card layout. Reuse compares
            // it so card and plain notice layouts are not mixed.
            if (message.getType() == Message.Type.NOTICE && message.getBody() instanceof NoticeMessageBody
                    && ((NoticeMessageBody) message.getBody()).getAction() == QHGroup.Action.NEWER_JOIN_NOTICE) {
                viewholdView.noticeAction = 1;
            }
            test_holder(viewholdView);
            convertView.setTag(viewholdView);
            test_holder(viewholdView);
            
        } else {
            // A recycled view keeps its holder, whose trace id and position are updated at once;
            // its type fields decide whether the layout can be reused.
            viewholdView = (ViewHolder) convertView.getTag();
            viewholdView.TraceId = message.getTraceId();
            viewholdView.Position = position;
            
            boolean crestFlag = false;
            // Same type still forces a rebuild when a text or @ row switches direction, or when
            // the newer-join kind of a notice differs.
            if (viewholdView.MessageType == message.getType()) {
                // 新加入者通知使用单独的视图
                int highestPriority = 0;
                
                if (message.getType() == Message.Type.NOTICE) {
                    MessageBody body = message.getBody();
                    if (body instanceof NoticeMessageBody
                            && ((NoticeMessageBody) body).getAction() == QHGroup.Action.NEWER_JOIN_NOTICE) {
                        highestPriority = 1;
                    }
                }
                
                // 文字消息方向已切换，重新inflate视图
                if ((message.getType() == Message.Type.TXT || message.getType() == Message.Type.AT)) {
                    if (viewholdView.direct != message.getDirect()) {
                        crestFlag = true;
                    }
                }
                
                if (viewholdView.noticeAction != highestPriority) {
                    crestFlag = true;
                }
                
                if (crestFlag) {
                    viewholdView = new ViewHolder();
                    viewholdView.noticeAction = highestPriority;
                    convertView = createViewByMessage(message, viewholdView, position);
                    convertView.setTag(viewholdView);
                    viewholdView.TraceId = message.getTraceId();
                    viewholdView.Position = position;
                    viewholdView.MessageType = message.getType();
                    viewholdView.direct = message.getDirect();
                }
                
            } else if ((message.getType() != Message.Type.TXT || viewholdView.MessageType != Message.Type.AT
                    || viewholdView.direct != message.getDirect())
                    && (message.getType() != Message.Type.AT || viewholdView.MessageType != Message.Type.TXT
                    || viewholdView.direct != message.getDirect())) {
                // 文字与@消息同方向时复用视图,否则重新创建
                viewholdView = new ViewHolder();
                convertView = createViewByMessage(message, viewholdView, position);
                convertView.setTag(viewholdView);
                
                viewholdView.TraceId = message.getTraceId();
                viewholdView.Position = position;
                viewholdView.MessageType = message.getType();
                viewholdView.direct = message.getDirect();
            }
        }
        
        // Burst rows title themselves with the sender's nickname and the group name, and wire
        // their buttons to the controller's current listener.
        if (message.getType() == Message.Type.BURST) {
            GroupManagerController.OnBurstListener onBurstListener = GroupManagerController.InstanceHolder.groupManagerController.getOnBurstListener();
            MessageBody body = message.getBody();
            if (body instanceof BurstMessageBody && body != null) {
                ALog.i("yuanyc", "message.getMsgId()的值：" + message.getMsgId());
                if (message.getFrom() != null && message.getFrom().getNickname() != null) {
                    viewholdView.tvBurstTitle.setText(StringUtilsLite.getString(R.string.chat_burst_title, message.getFrom()
                            .getNickname(), groupName));
                }
                exectuteClick(viewholdView, message, onBurstListener);
            }
        }
        
        // These types use layouts without avatar and name views, so showAvatorAndName is skipped
        // for them.
        if (message.getType() != Message.Type.RECALL && message.getType() != Message.Type.NOTICE
                && message.getType() != Message.Type.UNKONWN && message.getType() != Message.Type.RED_BAG_TIP
                && message.getType() != Message.Type.CHECK && message.getType() != Message.Type.VIDEO_CHECK) {
            showAvatorAndName(message, viewholdView);
        }
        
        // Each handler expects the holder fields createViewByMessage set for its own type.
        switch (message.getType()) {
        case TXT:
            handleTextMessage(message, viewholdView, position);
            break;
        case RECALL:
            handleRecallMessage(message, viewholdView, position);
            break;
        case AT:
            handleAtMessage(message, viewholdView, position);
            break;
        case NOTICE:
            isNull = handleNoticeMessage(message, viewholdView, position);
            break;
        case IMAGE:
            handleImageMessage(message, viewholdView, position, convertView);
            break;
        case CARD:
        case CARD_NEW:
            handleCardMessage(message, viewholdView);
            break;
        case RED_BAG:
            handleRedBagMessage(message, viewholdView, position, convertView);
            break;
        case RED_BAG_TIP:
            handleRedBagTipMessage(message, viewholdView);
            break;
        case VOICE:
            handleVoiceMessage(message, viewholdView, position);
            break;
        case VIDEO:
            handleVideoMessage(message, viewholdView, position);
            break;
        case UNKONWN:
            handleUnkonwnMessage(message, viewholdView, position);
            break;
        default:
            break;
        }
        
        // On sent rows a long press on the avatar is consumed and does nothing. The failed-status
        // icon, when the layout has one, opens the resend confirmation for this position.
        if (message.getDirect() == Message.Direct.SEND) {
            if (viewholdView.head_iv != null) {
                viewholdView.head_iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                } // 长按 屏蔽头像长按事件
                );
            }
            View flagiv = null;
            if (convertView != null) {
                flagiv = convertView.findViewById(R.id.msg_status);
            }
            if (flagiv != null) flagiv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealAgainSend(message, position);
                }
            });
            
        } else {
            
            // Received avatars forward long presses to avatorOnLongClickListener. The touch
            // listener marks the press on the chat view control so the list can tell an avatar
            // gesture from its own.
            if (viewholdView.head_iv != null) {
                viewholdView.head_iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        avatorOnLongClickListener.avatorOnLongClick(message);
                        return true;
                    }
                });
                viewholdView.head_iv.setOnTouchListener(new View.OnTouchListener() {
                    
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        com.qihoo.qchatkit.push.ALog.i("wjw02", "--MessageAdapter--holder.head_iv.setOnTouchListener--01--event.getAction()-->>" + event.getAction());
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // 按下
                            mImChatViewControl.setAvatorOnLongClickListener_mark = true;
                            mImChatViewControl.ListView_ACTION_DOWN_Yes = false;
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            // 取消
                            mImChatViewControl.setAvatorOnLongClickListener_mark = false;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // 抬起
                            mImChatViewControl.setAvatorOnLongClickListener_mark = false;
                        }
                        return false; // 一定要返回false，否则对setOnLongClickListener无影响！
                    }
                });
            }
        }
        
        // Avatar taps open the profile only in PORTRAIT mode: the current user on sent rows, the
        // sender's id on received rows.
        if (viewholdView.head_iv != null) {
            viewholdView.head_iv.setOnClickListener(new View.OnClickListener() {
                // 点击头像跳转个人页,仅PORTRAIT模式下跳转
                @Override
                public void onClick(View v) {
                    if (mChatViewType == Constant.ChatViewType.PORTRAIT) {
                        
                        long uid;
                        if (message.getDirect() == Message.Direct.SEND) {
                            uid = userId;
                        } else {
                            uid = message.getFrom().getId();
                        }
                        GlobalUtils.throwPackageStartActivity(activity, GlobalUtils.packageName,
                                "com.bralefen.profile.ta.PersonalActivity", uid);
                        GlobalUtils.goActivity(activity);
                    } else {
                        ALog.i("wjw02", "--MessageAdapter--head_iv.setOnClickListener--非PORTRAIT不跳-->>");
                    }
                    
                }
            });
        }
        // An empty notice hides its timestamp. Every other row goes through showTimestamp.
        if (isNull && message.getType() == Message.Type.NOTICE) {
            TextView tv = (TextView) convertView.findViewById(R.id.timestamp);
            tv.setVisibility(View.GONE);
            ALog.i("yuanyc", "通知类型下隐藏时间布局");
        } else {
            showTimestamp(message, position, convertView);
        }
        return convertView;
    }
    
    /**
     * Dismisses the red-bag view if it is showing.
     */
    public void hiddenAllDialog() {
        if (openRedPackrtView != null && openRedPackrtView.isShowing()) {
            openRedPackrtView.dismissView();
        }
    }
    
    /**
     * Hides the long-press popup only when it belongs to the given message, comparing message ids.
     */
    public void hideItemPopup(Message message) {
        if (message != null && itemPopup != null && itemPopup.getMessage() != null) {
            if (message.getMsgId() == itemPopup.getMessage().getMsgId()) {
                itemPopup.hide();
            }
        }
    }

    /**
     * Stops audio and detaches the download, player and network callbacks. It then destroys the
     * popup and drops the activity, so rows must not be bound after this call.
     */
    public void onDestroy() {
        stopCurrentAudio();
        GroupAudioMsgDealing.getInstance().setLoadListener(null);
        audioPlayer.setOnPrepareListener(null);
        audioPlayer.setOnCompletionListener(null);
        audioPlayer.setOnErrorListener(null);

        if (recallCallBack != null) {
            recallCallBack = null;
        }

        if (redBagDetailCallback != null) {
            redBagDetailCallback.listener = null;
        }

        if (redBagStatusCallback != null) {
            redBagStatusCallback.listener = null;
        }

        if (itemPopup != null) {
            itemPopup.destroy();
            itemPopup = null;
        }
        activity = null;
    }

    @Override
    public boolean onReceivedSelfMsg(Message msg) {
        Message sendMsg = sendMsgs.remove(msg.getTraceId());

        if (msg != null && sendMsg != null) {
            boolean isSame = true;
            QHGroupMemberActiveMark new_mark = msg.getActiveMark();
            QHGroupMemberActiveMark old_mark = sendMsg.getActiveMark();
            if (new_mark == null && old_mark != null) {
                isSame = false;
                sendMsg.setActiveMark("");
            }

            if (new_mark != null && old_mark == null) {
                isSame = false;
                sendMsg.setActiveMark(msg.getActiveMarkText());
            }

            if (new_mark != null && old_mark != null) {
                if (!new_mark.isSame(old_mark)) {
                    isSame = false;
                    sendMsg.setActiveMark(msg.getActiveMarkText());
                }
            }

            boolean isSame_role = true;
            if (msg.getRole() != sendMsg.getRole()) {
                isSame_role = false;
            }
            if (!isSame_role) {
                sendMsg.setRole(msg.getRole());
            }

            boolean isSpecialPic = false;
            if (msg.getBody() instanceof ImageMessageBody) {
                ImageMessageBody imgBody = (ImageMessageBody) msg.getBody();
                if ("rps".equals(imgBody.getPic_type()) || "dice".equals(imgBody.getPic_type())) {
                    isSpecialPic = true;
                }
            }

            GlobalUtils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            // The return value tells the agent whether this echo changed what the row shows.
            return !isSame || !isSame_role || isSpecialPic;
        }

        return false;
    }

    /**
     * One holder per row view, covering the views of every layout. createViewByMessage fills only
     * the subset its layout has, so fields for other types stay null.
     */
    public static class ViewHolder {
        LinearLayout container_status_btn;
        public ProgressBar pb;
        public ImageView staus_iv;
        TextView tv;
        TextView tv_userId;
        TextView tv_ack;
        TextView tv_delivered;
        ImageView head_iv;
        TextView tv_file_name;
        TextView tv_file_size;
        TextView tv_file_download_state;
        ImageView iv_read_status;// "已读"和"未读"的标志
        ChatImageView iv;
        RelativeLayout audioBg;
        SimpleDraweeView iv1;
        SimpleDraweeView vc;
        TextView tvLocalStatus;
        TextView tvTip;
        TextView tvBurstTitle;
        TextView tvAskQuestion;
        TextView tvGuide;
        TextView tvWelcome;
        TextView tvContent;
        TextView burst;
        LinearLayout lin_notice;
        View contentView;
        LinearLayout ll_container;
        public ImageView audioPointImage;
        ImageView audioImgView;
        TextView durationView;
        TextView vduration;
        TextView size;
        TextView reEdit;
        SimpleDraweeView sdv;

        /**
         * Type, direction and notice kind of the layout this holder was built for. getView
         * compares them to decide reuse. TraceId and Position follow the message being bound.
         */
        public Message.Type MessageType;
        public Message.Direct direct;
        public String TraceId;
        public int Position;
        public int noticeAction;

        TextView dbg_tv_receiver;
        TextView dbg_tv_sender;
        GroupActiveMarkView member_active_mark;
        CutImageView ivCut;
    }

    /**
     * Replaces the running-live list and refreshes, so history cards re-evaluate their watch
     * prompt.
     */
    public void setLivingLiveIds(ArrayList<Long> ids) {
        mLivingLiveIds = ids;
        notifyDataChanged();
    }

    // 播放或停止语音消息，点击同一条语音时切换播放状态
    public void playOrStopAudio(Message msg) {
        if (msg != null && msg.getBody() != null) {
            AudioMeaasgeBody body = (AudioMeaasgeBody) msg.getBody();
            LivingLog.logDebug("qchatvoice", "playOrStopAudio---" + body.toString());
            boolean handleNew = false;
            // Tapping the current clip toggles it: it plays again or stops and clears the current
            // body. Tapping another clip stops the current one if it is playing, then handles the
            // new body.
            if (currentAudioMeaasgeBody != null) {
                LivingLog.logDebug("qchatvoice", "currentAudioMeaasgeBody---\u5df2\u5b58\u5728");
                if (currentAudioMeaasgeBody.isSame(body)) {
                    LivingLog.logDebug("qchatvoice", "currentAudioMeaasgeBody---\u76f8\u540c\u7684");
                    currentAudioMeaasgeBody.isPlay = !currentAudioMeaasgeBody.isPlay;
                    if (currentAudioMeaasgeBody.isPlay) {
                        playAudio((int) msg.getMsgId(), body);
                    } else {
                        audioPlayer.stopAudio(getAudioPath(body));
                        currentAudioMeaasgeBody = null;
                    }
                } else {
                    LivingLog.logDebug("qchatvoice",
                            "currentAudioMeaasgeBody---\u4e0d\u540c\u7684getAudioPath(currentAudioMeaasgeBody)=="
                            + getAudioPath(currentAudioMeaasgeBody));
                    AudioMeaasgeBody oldBody = currentAudioMeaasgeBody;
                    if (oldBody.isPlay) {
                        oldBody.isPlay = false;
                        audioPlayer.stopAudio(getAudioPath(oldBody));
                        currentAudioMeaasgeBody = null;
                    }
                    handleNew = true;
                }
            } else {
                LivingLog.logDebug("qchatvoice", "currentAudioMeaasgeBody---\u4e0d\u5b58\u5728");
                handleNew = true;
            }

            // The new body's isPlay is toggled, and when it turns on the body becomes current and
            // starts. Example: tap A then B, and A stops while B plays. Tapping B again reaches
            // the same-body branch and stops it.
            if (handleNew) {
                LivingLog.logDebug("qchatvoice", "handleNew==true");
                body.isPlay = !body.isPlay;
                if (body.isPlay) {
                    currentAudioMeaasgeBody = body;
                    playAudio((int) msg.getMsgId(), body);
                } else {
                    LivingLog.logDebug("qchatvoice", "handleNew==false");
                    audioPlayer.stopAudio(getAudioPath(body));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Forces all visible rows to rebind.
     */
    public void refresh() {
        ALog.i("yuanyc", "refresh方法执行！！");
        notifyDataSetChanged();
    }

    /**
     * Copies the conversation's messages into a new list and swaps it in without notifying. When
     * the adapter was empty, the host callback first receives the new list.
     */
    public void updateConversation(final Conversation conversation, String mark) {
        Log.e("wjw03", "--MessageAdapter--updateConversation--1-Thread.currentThread().getName()-->>" + Thread.currentThread().getName());
        Log.e("wjw03", "--MessageAdapter--updateConversation--1-isInMainThread()-->>" + Tools.isInMainThread());

        List<Message> msgList_new = new ArrayList<>();
        conversation.copyMsgList(msgList_new);

        ALog.i("wjw03", "--MessageAdapter--updateConversation--mark->>" + mark);
        ALog.i("wjw03", "--MessageAdapter--updateConversation--msgList_new.size())-2->>" + msgList_new.size());

        if (getCount() == 0) {
            if (mCallback != null) {
                mCallback.getIsLiving(msgList_new);
            }

        }

        msgList = msgList_new;
    }

    /**
     * Delegates to getMessage, so an out-of-range position yields null.
     */
    @Override
    public Message getItem(int arg0) {
        if (msgList == null) {
            return null;
        }
        return getMessage(arg0);
    }

    /**
     * Ids are positions, so they shift whenever rows are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Matches MESSAGE_TYPE_COUNT. Every id from getItemViewType other than -1 must be below it.
     */
    @Override
    public int getViewTypeCount() {
        return 19;
    }

    public void setCallback(MessageCallback back) {
        mCallback = back;
    }

    public void setOnPoPDismissListener(OnPoPDismissListener back) {
        onPoPDismissListener = back;
    }

    public void setReCallEditOnClickListener(ReCallEditOnClickListener back) {
        reCallEditOnClickListener = back;
    }

    public void setAvatorOnLongClickListener(AvatorOnLongClickListener l) {
        avatorOnLongClickListener = l;
    }

    /**
     * Receives send status changes from the agent and posts them to the main handler. The adapter
     * and holder are held weakly, and the message held is the one in msgList that the reply should
     * update.
     */
    private static class SendMsgInBackgroundCallback implements QChatKitAgent.MsgStatusCallback {
        private WeakReference<MessageAdapter> weakParent;
        private WeakReference<ViewHolder> holder;
        private boolean isResend;
        private Message message;

        SendMsgInBackgroundCallback(MessageAdapter view, Message msg, ViewHolder holder, boolean isResend) {
            weakParent = new WeakReference<MessageAdapter>(view);
            this.message = msg;
            this.holder = new WeakReference<ViewHolder>(holder);
            this.isResend = isResend;
        }

        @Override
        public void onMsgStatusChanged(final Message msg) {
            if (msg == null) {
                return;
            }

            GlobalUtils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        MessageAdapter adapter = weakParent.get();
                        ViewHolder pHolder = holder.get();
                        if (adapter != null && pHolder != null) {
                            adapter.onSendMessageInBackgroundStatusChanged(msg, message, pHolder, isResend);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Sends with the progress views shown.
     */
    public void sendMsgInBackground(Message msg, ViewHolder holder, boolean isResend) {
        sendMsgInBackground(msg, holder, isResend, false);
    }

    /**
     * Resets the message to CREATE, hands it to the agent, and records it in sendMsgs for echo
     * matching before the analytics event. hideProgress chooses whether the progress bar and text
     * stay hidden. The failed icon is always hidden first.
     */
    public void sendMsgInBackground(Message msg, ViewHolder holder, boolean isResend, boolean hideProgress) {
        ALog.i("yuanyc", "sendMsgInBackground方法执行！！");
        ALog.i("yuanyc", "isResend的值：" + isResend);
        if (holder.staus_iv != null) {
            holder.staus_iv.setVisibility(View.GONE);
        }
        if (hideProgress) {
            if (holder.pb != null) {
                holder.pb.setVisibility(View.GONE);
            }
            if (holder.tv != null) {
                holder.tv.setVisibility(View.GONE);
            }
        } else {
            if (holder.pb != null) {
                holder.pb.setVisibility(View.VISIBLE);
            }
            if (holder.tv != null) {
                holder.tv.setVisibility(View.VISIBLE);
            }
        }
        msg.setStatus(Message.Status.CREATE);
        if (msg.getBody() == null) {
            LivingLog.logDebug("qchatvoice", "message.getBody()==null-----1");
        }
        QChatKitAgent.asyncSendMsg(msg, new SendMsgInBackgroundCallback(this, msg, holder, isResend));
        sendMsgs.put(msg.getTraceId(), msg);
        eventGroupChat(msg);
    }

    /**
     * Re-looks up the status views on a visible row before a resend, using the image progress id
     * for pictures and the text one otherwise. The resend flag means completion will not refresh
     * the list.
     */
    public void updateItemView(View view, int position, Message msg){
        ALog.i("yuanyc","updateView方法执行！！");
        ALog.i("yuanyc","view的值："+view);
        ALog.i("yuanyc","message的值："+msg);
        if(view!= null && msg != null){
            ViewHolder holder = (ViewHolder) view.getTag();
                if (holder != null) {
                    holder.pb=null;
                    if (msg.getType() == Message.Type.IMAGE) {
                        holder.pb = (ProgressBar) view.findViewById(R.id.progressBar);
                    } else {
                        holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                    }

                    holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
                    holder.tv_userId = (TextView) view.findViewById(R.id.tv_userid);
                    holder.member_active_mark = (GroupActiveMarkView) view.findViewById(R.id.member_active_mark);

                    holder.head_iv = (ImageView) view.findViewById(R.id.iv_userhead);
                    sendMsgInBackground(msg, holder, true);
                    showTimestamp(msg, position, view);
                }
        }

    }

    public void setGroupName(String name){
        groupName = name;
    }

    /**
     * 删除消息
     */
    public void removeMessage(long msgId) {
        // Removes the first row with the given message id and stops, so the loop index never runs
        // past the shrunken list.
        int size = msgList.size();
        for (int i = 0; i < size; i++) {
            if (msgList.get(i).getMsgId() == msgId) {
                msgList.remove(i);
                break;
            }
        }
    }

    /**
     * Stops the player at the voice message's path. The body's isPlay flag and the current-body
     * field are not touched.
     */
    public void stopAudioByMessage(Message msg) {
        if (msg != null && msg.getBody() != null) {
            if (msg.getType().ordinal() == Message.Type.VOICE.ordinal()) {
                AudioMeaasgeBody body = (AudioMeaasgeBody) msg.getBody();
                if (body != null) {
                    String savePath = getAudioPath(body);
                    if (!TextUtils.isEmpty(savePath) && audioPlayer != null) {
                        audioPlayer.stopAudio(savePath);
                    }
                }
            }
        }
    }

    /**
     * 停止本对象的成员变量audioPlayer当前正在播放的语音消息。
     * 停止了后再notifyDataSetChanged一下还原图标的状态。
     */
    public void stopCurrentAudio() {
        if (currentAudioMeaasgeBody != null) {
            if (currentAudioMeaasgeBody.isPlay) {
                currentAudioMeaasgeBody.isPlay = false;

                audioPlayer.stopAudio(getAudioPath(currentAudioMeaasgeBody));
                notifyDataSetChanged();
            }
        }
        // Cleared even when nothing was playing.
        currentAudioMeaasgeBody = null;
    }

    /**
     * Stops only when the URL equals the current body's remoteUrl.
     */
    public void stopCurrentAudio(String url) {
        if (url != null && currentAudioMeaasgeBody != null) {
            if (TextUtils.equals(url, currentAudioMeaasgeBody.remoteUrl)) {
                stopCurrentAudio();
            }
        }
    }

    // 停止指定的音频
    public void stopLocalAudio(String localPath) {
        audioPlayer.stopAudio(localPath);
    }

    public void setGroupType(int mGroupType) {
        this.mGroupType = mGroupType;
    }

    public void setCheckPlayAudioListener(CheckPlayAudioListener listener) {
        checkPlayAudioListener = listener;
    }

    /**
     * 将ImageView设置为空图片
     */
    public void setImageNull(ImageView imageView) {
        // Clearing the tag also makes pending async loads skip this view, because they compare the
        // tag with their message.
        imageView.setBackgroundResource(R.drawable.default_image);
        imageView.setClickable(false);
        imageView.setTag(null);
    }

    /**
     * Arms the one-shot unread hook that getView fires when it renders the row with this id.
     */
    public void setUnreadMessageCheckBack(long msgId, QChatCallback callback) {
        firstUnReadMsgId = msgId;
        unreadMessageCheckBack = callback;
    }

    //刷新一行数据
    public void updateSingleRow(ListView listView, long id) {
        LivingLog.logWarning("redbag", "--updateSingleRow--id:" + id);

        if (listView == null) {
            return;
        }

        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        for (int i = start; i <= end; i++) {
            Object obj = listView.getItemAtPosition(i);
            if (obj == null) {
                continue;
            }
            Message msg = (Message) obj;
            if (id == msg.getMsgId()) {
                LivingLog.logWarning("redbag", "--updateSingleRow--id:" + id + ",start:" + start);
                // getChildAt counts from the first visible child, so the child index is the list
                // position minus start.
                final View view = listView.getChildAt(i - start);
                // 适配器位置比列表位置小一
                getView(i - 1, view, listView);
                break;
            }
        }
    }
}
