package com.qihoo.qchatkit.adapter;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.redpacket.GetRedBagDetailCallback;
import com.bralefen.redpacket.GetRedBagStatusCallback;
import com.bralefen.utils.LivingLog;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.appintf.common.AppCommonAsyncActionListener;
import com.qihoo.qchatkit.audio.ImAudioPlayer;
import com.qihoo.qchatkit.audio.dealing.GroupAudioLoadListener;
import com.qihoo.qchatkit.audio.dealing.GroupAudioMsgDealing;
import com.qihoo.qchatkit.bean.NobleInfo;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.ChatImageView;
import com.qihoo.qchatkit.view.CutImageView;
import com.qihoo.qchatkit.view.GroupActiveMarkView;
import com.qihoo.qchatkit.view.GroupItemPopup;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {
    private ImAudioPlayer audioPlayer = new ImAudioPlayer();
    private AvatorOnLongClickListener avatorOnLongClickListener;
    private Activity activity;
    private AudioMeaasgeBody currentAudioMeaasgeBody = null;
    private MessageCallback mCallback;
    private ArrayList<Long> mLivingLiveIds;
    private int mGroupType;// 当前群组类型

    private List<Message> msgList = new ArrayList<>();
    private GroupItemPopup itemPopup;
    private String groupName;
    private QChatCallback recallCallBack;
    private ReCallEditOnClickListener reCallEditOnClickListener;
    // 第一条未读消息的id
    private long firstUnReadMsgId;
    // 第一条未读消息的回调接口
    private QChatCallback unreadMessageCheckBack = null;
    private GetRedBagDetailCallback redBagDetailCallback;
    private GetRedBagStatusCallback redBagStatusCallback;

    /**
     * Detaches every listener registered with the audio player, the audio loader singleton and the
     * red bag callbacks, so none of them can reach this adapter or its activity after destroy. The
     * current audio is stopped first so its icon resets.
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

    public interface MessageCallback {
        void getIsLiving(List<Message> msgList);
    }

    private Map<String, Message> sendMsgs = new HashMap<>();

    @Override
    public boolean onReceivedSelfMsg(Message msg) {
        // The echoed message is matched by trace id to the copy stored in sendMsgs when it was
        // sent. remove() also drops that entry, so each sent message is reconciled at most once.
        Message sendMsg = sendMsgs.remove(msg.getTraceId());

        // Only locally sent messages have a sendMsgs entry. Echoes with no match return false and
        // change nothing.
        if (msg != null && sendMsg != null) {
            boolean isSame = true;
            // The active mark is compared in all four null/non-null cases. When the server copy
            // has no mark, the local one is cleared to "". Otherwise the local copy takes the
            // server's mark text.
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

            // The server's role always wins, so the local copy shows the role the server assigned.
            boolean isSame_role = true;
            if (msg.getRole() != sendMsg.getRole()) {
                isSame_role = false;
            }
            if (!isSame_role) {
                sendMsg.setRole(msg.getRole());
            }

            // Pictures of type "rps" or "dice" always report a change.
            boolean isSpecialPic = false;
            if (msg.getBody() instanceof ImageMessageBody) {
                ImageMessageBody imgBody = (ImageMessageBody) msg.getBody();
                if ("rps".equals(imgBody.getPic_type()) || "dice".equals(imgBody.getPic_type())) {
                    isSpecialPic = true;
                }
            }

            // This callback may arrive off the main thread, so the refresh is posted to the main
            // handler before the adapter is touched.
            GlobalUtils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            // Returns true when the mark or role differed, or for an rps/dice picture. It is false
            // only when the server copy matched the local one.
            return !isSame || !isSame_role || isSpecialPic;
        }

        return false;
    }

    public interface AvatorOnLongClickListener {
        void avatorOnLongClick(Message message);
    }

    /**
     * Holds cached child views for one row. TraceId, Position and direct describe the message the
     * row currently shows.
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
            // At most one body is current. Tapping the current one toggles it. Tapping another one
            // stops the old one if it was playing, then starts the new one.
            if (currentAudioMeaasgeBody != null) {
                LivingLog.logDebug("qchatvoice", "currentAudioMeaasgeBody---\u5df2\u5b58\u5728");
                if (currentAudioMeaasgeBody.isSame(body)) {
                    LivingLog.logDebug("qchatvoice", "currentAudioMeaasgeBody---\u76f8\u540c\u7684");
                    currentAudioMeaasgeBody.isPlay = !currentAudioMeaasgeBody.isPlay;
                    if (currentAudioMeaasgeBody.isPlay) {
                        // The message id is narrowed to int here. Ids above Integer.MAX_VALUE wrap
                        // around.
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

            if (handleNew) {
                LivingLog.logDebug("qchatvoice", "handleNew==true");
                // isPlay lives on the body itself, so the row icon reads it on the next getView.
                body.isPlay = !body.isPlay;
                if (body.isPlay) {
                    currentAudioMeaasgeBody = body;
                    playAudio((int) msg.getMsgId(), body);
                } else {
                    LivingLog.logDebug("qchatvoice", "handleNew==false");
                    audioPlayer.stopAudio(getAudioPath(body));
                }
            }
            // Redraws every row so all play icons match the new state.
            notifyDataSetChanged();
        }
    }

    public void refresh() {
        ALog.i("yuanyc", "refresh方法执行！！");
        notifyDataSetChanged();
    }

    public void updateConversation(final Conversation conversation, String mark) {
        Log.e("wjw03", "--MessageAdapter--updateConversation--1-Thread.currentThread().getName()-->>" + Thread.currentThread().getName());
        Log.e("wjw03", "--MessageAdapter--updateConversation--1-isInMainThread()-->>" + Tools.isInMainThread());

        List<Message> msgList_new = new ArrayList<>();
        // Copies into a fresh list, so later changes to the conversation do not reach this adapter
        // until the next update.
        conversation.copyMsgList(msgList_new);

        ALog.i("wjw03", "--MessageAdapter--updateConversation--mark->>" + mark);
        ALog.i("wjw03", "--MessageAdapter--updateConversation--msgList_new.size())-2->>" + msgList_new.size());

        // getCount() == 0 means nothing has been shown yet. Only that first load hands the whole
        // list to mCallback.
        if (getCount() == 0) {
            if (mCallback != null) {
                mCallback.getIsLiving(msgList_new);
            }

        }

        // The list is swapped without notifyDataSetChanged. The caller must refresh the view
        // itself.
        msgList = msgList_new;
    }

    @Override
    public Message getItem(int arg0) {
        if (msgList == null) {
            return null;
        }
        return getMessage(arg0);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes whenever messages are inserted or removed above a
        // row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType must stay within 0 to 18, or ListView recycling fails.
        return 19;
    }

    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        /**
         * 普通的onclick 事件
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * 可以更新文本样式
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // 去除下划线
            ds.clearShadowLayer();
            // Fixed orange link color. Underline and shadow are removed above.
            ds.setColor(Color.parseColor("#FB6C13")); //设置字体颜色
        }
    }

    public void setCallback(MessageCallback back) {
        mCallback = back;
    }

    public void setOnPoPDismissListener(OnPoPDismissListener back) {
        onPoPDismissListener = back;
    }

    public interface OnPoPDismissListener {
        void OnPoPDismiss();
    }

    public OnPoPDismissListener onPoPDismissListener;

    public void setReCallEditOnClickListener(ReCallEditOnClickListener back) {
        reCallEditOnClickListener = back;
    }

    public interface ReCallEditOnClickListener {
        void onReCallEditClick(Message msg, View view);
    }

    public void setAvatorOnLongClickListener(AvatorOnLongClickListener l) {
        avatorOnLongClickListener = l;
    }

    /**
     * Weak references keep a slow send from holding the adapter or a recycled row alive. When
     * either has been collected, the status update is dropped.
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

            // Status changes are applied on the main thread because they touch views.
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

    public void sendMsgInBackground(Message msg, ViewHolder holder, boolean isResend) {
        sendMsgInBackground(msg, holder, isResend, false);
    }

    /**
     * hideProgress set to true hides both the spinner and the status text. The failure icon is
     * always hidden first.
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
        // Every send, including a resend, restarts from CREATE before it is handed to the agent.
        msg.setStatus(Message.Status.CREATE);
        if (msg.getBody() == null) {
            LivingLog.logDebug("qchatvoice", "message.getBody()==null-----1");
        }
        QChatKitAgent.asyncSendMsg(msg, new SendMsgInBackgroundCallback(this, msg, holder, isResend));
        // Registered so onReceivedSelfMsg can find this copy by trace id when the server echoes
        // it.
        sendMsgs.put(msg.getTraceId(), msg);
        eventGroupChat(msg);
    }

    public void updateItemView(View view, int position, Message msg){
        ALog.i("yuanyc","updateView方法执行！！");
        ALog.i("yuanyc","view的值："+view);
        ALog.i("yuanyc","message的值："+msg);
        if(view!= null && msg != null){
            ViewHolder holder = (ViewHolder) view.getTag();
                if (holder != null) {
                    // The progress view depends on the message type: progressBar for images,
                    // pb_sending otherwise. These views are looked up again because the recycled
                    // holder may come from another layout.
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
                    // Always sent as a resend.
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
        int size = msgList.size();
        // Removes only the first message with this id. The break also keeps the loop from running
        // past the shortened list.
        for (int i = 0; i < size; i++) {
            if (msgList.get(i).getMsgId() == msgId) {
                msgList.remove(i);
                break;
            }
        }
    }

    public void stopAudioByMessage(Message msg) {
        if (msg != null && msg.getBody() != null) {
            // Other message types are ignored. For a voice message, playback stops only when a
            // local path is known.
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
        // notifyDataSetChanged runs only if something was actually playing. The current body is
        // cleared either way.
        if (currentAudioMeaasgeBody != null) {
            if (currentAudioMeaasgeBody.isPlay) {
                currentAudioMeaasgeBody.isPlay = false;

                audioPlayer.stopAudio(getAudioPath(currentAudioMeaasgeBody));
                notifyDataSetChanged();
            }
        }
        currentAudioMeaasgeBody = null;
    }

    public void stopCurrentAudio(String url) {
        if (url != null && currentAudioMeaasgeBody != null) {
            // Matches by remote url, so a local path passed here never matches.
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

    public interface CheckPlayAudioListener {
        boolean canPlayAudio();
    }

    public CheckPlayAudioListener checkPlayAudioListener = null;

    public void setCheckPlayAudioListener(CheckPlayAudioListener listener) {
        checkPlayAudioListener = listener;
    }

    /**
     * 将ImageView设置为空图片
     */
    public void setImageNull(ImageView imageView) {
        imageView.setBackgroundResource(R.drawable.default_image);
        imageView.setClickable(false);
        imageView.setTag(null);
    }

    public void setUnreadMessageCheckBack(long msgId, QChatCallback callback) {
        // Stores the id of the first unread message with its callback, so the callback can report
        // when that message is reached.
        firstUnReadMsgId = msgId;
        unreadMessageCheckBack = callback;
    }

    //刷新一行数据
    public void updateSingleRow(ListView listView, long id) {
        LivingLog.logWarning("redbag", "--updateSingleRow--id:" + id);

        if (listView == null) {
            return;
        }

        // Only rows on screen are checked. Rows off screen are redrawn normally when scrolled into
        // view.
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
                // Child views are indexed from the first visible position, not from the start of
                // the list.
                final View view = listView.getChildAt(i - start);
                // 适配器位置比列表位置小一
                getView(i - 1, view, listView);
                break;
            }
        }
    }

    /**
     * d, v and w all log at info level. e and first log at error level.
     */
    public static class ALog {
        public static void d(String log, String msg) {
            Log.i(log, msg);
        }

        public static void e(String log, String msg) {
            Log.e(log, msg);
        }

        public static void first(String log, String msg) {
            Log.e(log, msg);
        }

        public static void i(String log, String msg) {
            Log.i(log, msg);
        }

        public static void v(String log, String msg) {
            Log.i(log, msg);
        }

        public static void w(String log, String msg) {
            Log.i(log, msg);
        }
    }

    // 外部录音文件读取完成后回调
    private static class WeakAudioLoadListener implements GroupAudioLoadListener {

        private WeakReference<MessageAdapter> weakReference = null;

        public WeakAudioLoadListener(MessageAdapter adapter) {
            weakReference = new WeakReference<MessageAdapter>(adapter);
        }

        @Override
        public void onLoadResult(boolean bSuccess, int resultCode, String msgId, String localFilePath) {
            try {
                // Results that arrive after the adapter is collected are dropped. Exceptions in
                // the handler are printed, not thrown back into the loader.
                if(weakReference != null && weakReference.get() != null) {
                    weakReference.get().onLoadResult(bSuccess, resultCode, msgId, localFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Weak references to the adapter and holder, as in the send callback. The position recorded at
     * request time is passed back unchanged.
     */
    private static class GetNobleInfoListener implements AppCommonAsyncActionListener<NobleInfo> {

        private WeakReference<MessageAdapter> weakParent;
        private WeakReference<ViewHolder> holder;
        private Message msg;
        private String str_mark;
        private int position;

        GetNobleInfoListener(MessageAdapter adapter, Message msg, String str_mark, ViewHolder holder, int position) {
            weakParent = new WeakReference<MessageAdapter>(adapter);
            this.msg = msg;
            this.str_mark = str_mark;
            this.holder = new WeakReference<ViewHolder>(holder);
            this.position = position;
        }

        @Override
        public void onResponse(NobleInfo result) {
            try {
                MessageAdapter adapter = weakParent.get();
                ViewHolder pHolder = holder.get();
                if (adapter != null && pHolder != null) {
                    adapter.onGetNobleInfoResponse(result, msg, str_mark, pHolder, position);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
