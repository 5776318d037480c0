package com.qihoo.qchatkit.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.NumberUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.CardMessageBody;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.appintf.common.AppCommonAsyncActionListener;
import com.qihoo.qchatkit.appintf.common.AppCommonHelper;
import com.qihoo.qchatkit.bean.NobleInfo;
import com.qihoo.qchatkit.common.ImChatViewControl;
import com.qihoo.qchatkit.dialog.CustomDialog;
import com.qihoo.qchatkit.manager.GroupManagerController;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.view.ChatImageView;
import com.qihoo.qchatkit.view.ChatMsgText;
import com.qihoo.qchatkit.view.CutImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {
    ImChatViewControl mImChatViewControl;
    private LayoutInflater inflater;
    private Context context;

    private int mGroupType;
    private long groupId;
    private Activity activity;

    /**
     * Runs on every bind of a burst row and replaces the previous listeners, so clicks always act
     * on the current message. A null listener makes all three buttons do nothing.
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

                    // Uid and name stay empty strings unless the sender and its nickname are both
                    // present. The uid is only read when the nickname exists.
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
     * Holds the adapter and the row holder weakly, so a pending noble-info request does not keep a
     * closed screen or a recycled row alive. If either has been collected by the time the response
     * arrives, the response is dropped.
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
            // Any failure while applying the response is printed and swallowed, so it never
            // propagates into the async caller.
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
     * Resending happens only after the user confirms. The message and its list position are handed
     * back as captured when the dialog opened.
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

    private String getNobleIdPic_Mark(String NobleId, Message.Direct mDirect) {
        return NobleId + "-wjw-" + Message.Direct.SEND;
    }

    private View createViewByMessage(Message message, ViewHolder holder, int position) {
        View view = null;
        // the layout is picked by the ordinal of the message type
        switch (message.getType().ordinal()) {
            case 1:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    // Inflating with a null parent means the row root's own layout params are not
                    // applied; the list sets them when the row is attached.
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
            // Two ordinals share this branch. Only a NoticeMessageBody whose action is
            // NEWER_JOIN_NOTICE gets the card layout; any other body, including a null one, falls
            // through to the plain system message row.
            case 15:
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
                MessageBody card_messageBody = message.getBody();
                // A card-type message whose body is not a CardMessageBody still gets the small
                // card layout, so the card views found below exist for it too.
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
            default:
                if (message.getDirect() == Message.Direct.RECEIVE) {
                    view = inflater.inflate(R.layout.row_received_message, null);
                } else {
                    view = inflater.inflate(R.layout.row_sent_message, null);
                }
                break;
        }

        // Only the holder fields listed for the matching type are assigned here. Fields belonging
        // to other types are left as they were, so binding code must read only the fields its own
        // type sets.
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
            // Without a movement method the ClickableSpans in the tip text would not receive taps.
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
            holder.tv = (ChatMsgText) view.findViewById(R.id.tv_chatcontent);
            holder.tv_userId = ((TextView) view.findViewById(R.id.tv_userid));
            holder.member_active_mark = view.findViewById(R.id.member_active_mark);
            holder.dbg_tv_sender = (TextView) view.findViewById(R.id.tv_chatcontent_dbg_sender);
            holder.dbg_tv_receiver = (TextView) view.findViewById(R.id.tv_chatcontent_dbg_receiver);
        }

        return view;
    }

    /**
     * Returns without recording anything when either the message or the context is null. Message
     * types not listed below, and images whose body is not an ImageMessageBody, are reported with
     * an empty messagetype.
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
                    // A picture whose pic_type is exactly "emoji" is counted as "hotexpression";
                    // every other picture is counted as "picture".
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
        // Group type values 0 to 3 map to names; any other value keeps the "official" default.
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
        // Before upload finishes the remote path is not usable, so playback uses the local file.
        if (audioBody.hasUpload()) { // 已上传，拿上传后的播放地址
            return audioBody.getAudioPath();
        } else { // 否则拿本地播放地址
            return audioBody.getLocalPath();
        }
    }

    private ClickableSpan getActiveMarkClickSpan(final int color) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Context context = widget.getContext();
                // Opening the activity needs an Activity context. Taps from a view hosted in any
                // other context are ignored.
                if (!(context instanceof Activity)) return;

                GroupUtils.gotoGroupActiveMarkActivity((Activity) context, groupId);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);

                // Overrides the default link look: the span is drawn in the given color with no
                // underline.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Formats seconds as mm:ss, adding an hours field only when there is at least one full hour.
     * For example, 65 gives "01:05" and 3725 gives "01:02:05". The value is first cast to int, and
     * hours are not capped at two digits, so 360000 gives "100:00:00".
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
     * Returns -1 when the body is null, the schema is empty or cannot be parsed, or the schema has
     * no non-empty "liveid" query parameter.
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
        // The value is read with NumberUtils.r, with -1 passed as the second argument.
        return NumberUtils.r(liveid, -1L);
    }

    /**
     * No request is made for the current user's own messages or when the user id is null or empty.
     * The position and mark travel with the listener, so the response can be matched back to the
     * row it was asked for.
     */
    private void getNobleIdBgFromBraleFen(Message message, ViewHolder holder, String userId, boolean isMySelf, int position, String str_mark) {
        if (userId != null && !userId.equals("") && !isMySelf) {
            AppCommonHelper.asyncGetNobleInfo(userId, new GetNobleInfoListener(this, message, str_mark, holder, position));
        }
        ALog.i("wjw02", "--MessageAdapter--asyncGetNobleInfo--NobleId-last->>");
    }

    private void displayVideoCover(Message message, ViewHolder holder) {
        VideoMessageBody voiceBody = (VideoMessageBody) message.getBody();
        // The cover is shown at one third of the video's stored size; a 900x600 video gets a
        // 300x200 cover.
        int width = voiceBody.width / 3;
        int height = voiceBody.height / 3;

        ViewGroup.LayoutParams lp = getImageViewLayoutParams(holder.vc, width, height);
        holder.vc.setLayoutParams(lp);
        if (!TextUtils.isEmpty(voiceBody.localCover)) {
            File cover = new File(voiceBody.localCover);
            Log.i("zsn", "onStatusCallback displayVideoCover-->localCover=" + cover.exists() + ",localCover="
                    + voiceBody.localCover);
            Log.i("zsn", "onStatusCallback displayVideoCover-->cover=" + voiceBody.cover);
            // The local cover is used only if the file exists and is not empty. Otherwise the
            // remote cover URL is loaded, which also covers a local path that was recorded but has
            // since been removed.
            if (cover.exists() && cover.length() > 0) {
                FrescoImageLoader.R().f(holder.vc, Uri.parse("file://" + voiceBody.localCover), width,
                        height, "captcha");
            } else {
                FrescoImageLoader.R().m(holder.vc, voiceBody.cover, width, height,
                        "captcha");
            }
        } else {
            Log.i("zsn", "onStatusCallback displayVideoCover-->cover=" + voiceBody.cover);
            FrescoImageLoader.R().m(holder.vc, voiceBody.cover, width, height,
                    "captcha");
        }

        holder.vc.setClickable(true);
        // The shared click listener finds the message through the view tag, so the tag must be set
        // on every bind before clicks can arrive.
        holder.vc.setTag(message);
        holder.vc.setOnClickListener(videoClickListener);
    }

    /**
     * Only first and e log at error level. The d, w and v methods all log at info level, like i.
     */
    public static class ALog {
        public static void first(String tag, String message) {
            Log.e(tag, message);
        }

        public static void e(String tag, String message) {
            Log.e(tag, message);
        }

        public static void i(String tag, String message) {
            Log.i(tag, message);
        }

        public static void d(String tag, String message) {
            Log.i(tag, message);
        }

        public static void w(String tag, String message) {
            Log.i(tag, message);
        }

        public static void v(String tag, String message) {
            Log.i(tag, message);
        }
    }
}
