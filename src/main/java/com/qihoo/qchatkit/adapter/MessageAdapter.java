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

public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {
	private static final String TAG = "yuanyc";

	private long firstUnReadMsgId;

	public String psrImgUrl;
	public String diceImgUrl;
	int VisibleItemFirst_here;
	int VisibleItemLast_here;
	int visibleItemCount_here;
	int totalItemCount_here;

	private ExitGroupChatDialog recallDialog;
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
	 * Must equal the number of MESSAGE_TYPE_ values (0 to 18), since BaseAdapter view types have
	 * to lie below the type count.
	 */
	private static final int MESSAGE_TYPE_COUNT = 19;
	private static final int HOT_EMOJI_SIZE = DisplayUtils.dip2px(109);
	public static final int DICE_PRS_SIZE = 40;
	private LoadingDialog mLoadingView;
	private GetRedBagStatusCallback redBagStatusCallback;
	private GetRedBagDetailCallback redBagDetailCallback;
	private OpenRedPackrtView openRedPackrtView;
	private MessageCallback mCallback;
	private boolean isNull;

	private ProgressDialog progressDialog = null;
	protected SaveExecutor mSaveExecutor = null;
	private LayoutInflater inflater;
	private Activity activity;
	private Context context;

	private Long userId;
	private long groupId;
	private int mGroupType;
	private int minAudioWidth = DisplayUtils.dip2px(50);
	private int maxAudioWidth = DisplayUtils.getScreenWidth() / 2;
	private Map<String, Message> sendMsgs;

	private List<Message> msgList = new ArrayList<Message>();

	int chat_image_radius;
	int default_image_width;
	int default_image_height;

	private boolean isZhuBo = false;
	private ImAudioPlayer audioPlayer = null;
	private AudioMeaasgeBody currentAudioMeaasgeBody = null;
	private boolean isMusicPause = false;
	private ArrayList<Long> mLivingLiveIds;


	private QChatCallback recallCallBack = null;
	private QChatCallback unreadMessageCheckBack = null;

	Constant.ChatViewType mChatViewType = null;

	ImChatViewControl mImChatViewControl;
	WHandler mWHandler = new WHandler();
	String NobleId_self = "-null";

	private GroupItemPopup itemPopup;

	private String groupName;

	private final int color_151515 = DisplayUtils.getColor(R.color.color_gray_151515);
	private final int color_FF8E23 = DisplayUtils.getColor(R.color.color_yellow_FF8E23);
	private final int color_FF2398 = DisplayUtils.getColor(R.color.color_red_ff2398);
	private final int color_999999 = DisplayUtils.getColor(R.color.color_gray_999999);

	public CheckPlayAudioListener checkPlayAudioListener = null;
	public OnPoPDismissListener onPoPDismissListener;
	/**
	 * -1 means no position has been recorded yet.
	 */
	private int lastPosition = -1;
	private final int activeStatusIconHeight = DisplayUtils.dp2px(AppEnvLite.getContext(), 12.0F);
	private final int cardBigModeCoverRoundRadius = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(), R.dimen.group_card_big_round_radius);
	private AvatorOnLongClickListener avatorOnLongClickListener;
	private ReCallEditOnClickListener reCallEditOnClickListener;

	View.OnClickListener videoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == null) {
				return;
			}
			// The anchor role (isZhuBo) blocks opening the video viewer and shows a toast instead;
			// images are not blocked this way.
			if (isZhuBo) {
				ToastUtils.showShortToast(context, "\u8ba4\u771f\u5f00\u64ad");
				return;
			}
			// Each clickable view is expected to carry its Message as its tag. A null tag or body
			// is ignored, and a body of the wrong type throws ClassCastException.
			Message msg = (Message) view.getTag();
			if (msg == null) {
				return;
			}
			VideoMessageBody body = (VideoMessageBody) msg.getBody();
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
			// Any playing voice message is stopped once the viewer starts.
			stopCurrentAudio();
		}
	};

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

	private void appendActiveStatusIcon(TextView textView, SpannableStringBuilder builder, int startIndex, Bitmap bitmap) {
		// Returns without touching the TextView when the bitmap is unusable, so the caller's
		// existing text stays as it was.
		if (textView == null || builder == null || !BitmapUtilsLite.isBitmapAvailable(bitmap)) {
			return;
		}
		// The literal "active_img" is ten characters, so endIndex = startIndex + 10 covers exactly
		// the appended text; changing the placeholder requires changing the offset too.
		builder.append("active_img");
		int endIndex = startIndex + 10;
		// Two spans share one range: the image span replaces the placeholder text visually, and
		// the click span makes the same range tappable in the FF8E23 color.
		builder.setSpan(new VerticalImageSpan(AppEnvLite.getContext(), bitmap), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(getActiveMarkClickSpan(color_FF8E23), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(builder);
	}


	public MessageAdapter(Context context, ImChatViewControl imChatViewControl, Constant.ChatViewType chatViewType, Long userId, boolean isZhuBo, long groupId, int GroupType) {
		inflater = LayoutInflater.from(context);

		// The context must be an Activity; any other Context throws ClassCastException here.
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
		// Any failure while reading the noble id leaves NobleId_self at "-null", the same value
		// used when the id is null.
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
		// The audio loader is a shared singleton; passing a weak wrapper keeps it from holding
		// this adapter and its Activity after the screen closes.
		GroupAudioMsgDealing.getInstance().setLoadListener(
				new WeakAudioLoadListener(this));
		// On completion or error, clearing isPlay and currentAudioMeaasgeBody before
		// notifyDataSetChanged lets the redraw show the item as stopped. Focus is released either
		// way.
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
				// Returning false leaves error handling incomplete, so MediaPlayer also calls the
				// completion listener, which then finds no current body and only re-checks focus.
				return false;
			}
		});

		// Other audio is paused only once the player is prepared, not when play is requested.
		audioPlayer.setOnPrepareListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				pauseMusic();
			}
		});
		// Registers this adapter for its own sent messages in this groupId only.
		QChatAgent.getInstance().addOnReceiveSelfMsgListener(groupId, this);

	}

	/**
	 * Audio focus is abandoned only if pauseMusic marked isMusicPause, so calling this twice, or
	 * without a prior pause, does nothing.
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
	 * Maps a duration to a bubble width between minAudioWidth and maxAudioWidth. Below 2 gives the
	 * minimum, above 60 the maximum. For example, with min 100 px and max 540 px, a duration of 30
	 * gives 100 + 440 * 0.5 = 320.
	 */
	private int calcAudioWidth(int duration) {
		if (duration < 2) {
			return minAudioWidth;
		} else if (duration > 60) {
			return maxAudioWidth;
		} else {
			// The float division keeps fractional progress; integer division here would yield 0
			// for every duration under 60.
			return (int) (minAudioWidth + (maxAudioWidth - minAudioWidth)
					* ((float) duration / 60));
		}
	}

	/**
	 * Playback is refused while AppEnvLite reports living, with a toast. Otherwise an optional
	 * external listener decides, and with no listener playback is allowed.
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

	public interface AvatorOnLongClickListener {
		void avatorOnLongClick(Message msg);
	}

	public interface ReCallEditOnClickListener {
		void onReCallEditClick(Message msg, View v);
	}

	public interface MessageCallback {
		void getIsLiving(List<Message> msglist);
	}

	/**
	 * Every level except e and first logs at info level.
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

	public interface OnPoPDismissListener {
		void OnPoPDismiss();
	}
}
