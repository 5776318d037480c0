package com.qihoo.qchatkit.adapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.detail.comment.DialogPackageInfoBean;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.redpacket.GetRedBagDetailCallback;
import com.bralefen.redpacket.SubsisiaryRedPacketDialog;
import com.bralefen.staggeredfeed.sub.pk.utils.BitmapCache;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.CardMessageBody;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.ReCallMessageBody;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.bean.NoticeMsgParseResultBean;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.utils.Mark;
import com.qihoo.qchatkit.utils.NoticeMessageUtils;
import com.qihoo.qchatkit.utils.SmileUtils;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {
    private Context context;
    private Activity activity;

    private ArrayList<Long> mLivingLiveIds;

    public static class ALog {
        public static void d(String tag, String info) {
            Log.i(tag, info);
        }

        public static void v(String tag, String sendMsgOk) {
            Log.i(tag, sendMsgOk);
        }

        public static void w(String tag, String ignore) {
            Log.i(tag, ignore);
        }

        public static void first(String tag, String failSendUserInfo) {
            Log.e(tag, failSendUserInfo);
        }

        public static void e(String tag, String fail) {
            Log.e(tag, fail);
        }

        public static void i(String tag, String sendMsgOk) {
            Log.i(tag, sendMsgOk);
        }
    }

    private long groupId;
    private String groupName;

    private ProgressDialog progressDialog = null;

    private GetRedBagDetailCallback redBagDetailCallback;
    private ReCallEditOnClickListener reCallEditOnClickListener;

    // 是否为主播
    private boolean isZhuBo = false;

    private final int color_151515 = DisplayUtils.getColor(R.color.color_gray_151515);
    private final int color_FF8E23 = DisplayUtils.getColor(R.color.color_yellow_FF8E23);
    private final int color_FF2398 = DisplayUtils.getColor(R.color.color_red_ff2398);
    private final int color_999999 = DisplayUtils.getColor(R.color.color_gray_999999);
    private final int activeStatusIconHeight = DisplayUtils.dp2px(AppEnvLite.getContext(), 12);
    private final int cardBigModeCoverRoundRadius = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(), R.dimen.group_card_big_round_radius);

    private void getRedBagDetail(int groupType, String packetId) {
        if (!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.red_bag_network_exception));
            return;
        }

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        // The dialog cannot be cancelled by the user; it is closed only by the success or error
        // path below.
        progressDialog.setCancelable(false, new ProgressDialog.Progressdialoglistener() {
            @Override
            public void onDialogDispear() {
            }
        });
        progressDialog.showDialog();

        // The callback is kept in a field so it stays referenced while the request is outstanding.
        QChatKitAgent.getRedBagDetail(groupType, packetId, redBagDetailCallback = new GetRedBagDetailCallback(
                new QChatCallback<DialogPackageInfoBean>() {
                    @Override
                    public void onSuccess(DialogPackageInfoBean bean) {
                        // The result may arrive after the screen closed; showing a dialog on a
                        // finishing activity would fail.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        if (bean != null) {
                            if (bean.errno == 0) {
                                if (progressDialog != null) {
                                    progressDialog.dismissDialog();
                                }
                                // The cast requires the adapter's activity to be a
                                // FragmentActivity.
                                SubsisiaryRedPacketDialog dialog = new SubsisiaryRedPacketDialog((FragmentActivity) activity, bean);
                                dialog.show();
                            } else {
                                // A nonzero errno goes through the same toast-and-dismiss path as
                                // a transport error.
                                this.onError(bean.errno, bean.errmsg);
                            }
                        } else {
                            this.onError(-1, null);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // An empty server message falls back to the generic network-exception
                        // text.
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

    private String getUnCheckText() {
        String tipMsg = PreferenceManagerLite.getString("groupchat_voice_uncheck");
        if (TextUtils.isEmpty(tipMsg)) {
            tipMsg = "语音审核未通过";
        }
        return tipMsg;
    }

    private ClickableSpan getUserClickSpan(final int color, final long uid) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Context context = widget.getContext();
                // The span's view may sit in a non-Activity context; the profile jump needs an
                // Activity, so it is skipped then.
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
     * Renders the "congratulations, got today's mark" notice with a clickable name, a colored mark
     * name and a trailing icon; always returns false, meaning the row is not empty.
     */
    private boolean handleActiveStatusChangeMsg(final ViewHolder holder, NoticeMsgParseResultBean noticeMsgResultBean, JSONObject jsonObject) {
        holder.tv.setVisibility(View.VISIBLE);
        holder.tv.setText(noticeMsgResultBean.getMsg());
        // LinkMovementMethod is required for the ClickableSpans below to receive taps.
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

        // Nickname is shortened for display with a limit of 4; the span lengths below use this
        // shortened name, not the raw nickname.
        name = GroupUtils.nickName2DisplayName(title, 4);

        // Compared as strings because the current uid is held as a String; a missing uid reads as
        // 0 and never matches a real user.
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

        // Span offsets are computed from the same pieces concatenated into content, so prefix,
        // name, suffix and iconName must stay in that order; with "恭喜“" (3), a four-char name
        // gives the name span 3..7.
        int startIndex = prefix.length();
        int endIndex = startIndex + name.length();

        // Your own name gets no click span, since jumping to your own profile from "你" is not
        // offered.
        if (!isMyGoal) {
            spanStr.setSpan(getUserClickSpan(color_151515, uid), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // The mark span starts after the suffix; e.g. name ending at 7 and suffix "”今日获得" (5) puts
        // iconName at 12.
        startIndex = endIndex + suffix.length();
        endIndex = startIndex + iconName.length();

        // Color.parseColor throws IllegalArgumentException on a malformed server color string;
        // only an empty string falls back to the default orange.
        int markColor = !TextUtils.isEmpty(color) ? Color.parseColor(color) : color_FF8E23;
        spanStr.setSpan(getActiveMarkClickSpan(markColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        holder.tv.setText(spanStr);

        // 图标追加在文字末尾
        final int start = endIndex + 3;
        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                // A null or recycled bitmap is dropped silently and the text stays without an
                // icon.
                if (!BitmapUtilsLite.isBitmapAvailable(bitmap)) {
                    return;
                }
                // 根据高度缩放
                final Bitmap scaleBmp = BitmapUtilsLite.scaleByHeight(bitmap, activeStatusIconHeight);
                // The scaled bitmap is cached under the icon URL so later binds of the same mark
                // skip the network load.
                BitmapCache.getInstance().put(finalIconUrl, scaleBmp);
                // The subscriber may deliver off the main thread, and the span and TextView must
                // only be changed on the UI thread.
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
        // A cached, usable bitmap is appended synchronously; otherwise it is fetched and appended
        // when the load finishes.
        Bitmap iconBmp = BitmapCache.getInstance().get(title_img);
        if (BitmapUtilsLite.isBitmapAvailable(iconBmp)) {
            appendActiveStatusIcon(holder.tv, spanStr, start, iconBmp);
        } else {
            FrescoImageLoader.getInstance().loadBitmap(title_img, AppEnvLite.getContext(), subscriber, "group_member_active_mark");
        }
        return false;
    }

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

            // Element 0 is a String and element 1 a Boolean; both are passed on to the remote
            // background lookup.
            Object[] object = setNobleIdBgFromCache(message, holder, "handleAtMessage");

            getNobleIdBgFromBraleFen(message, holder, (String) object[0], (Boolean) object[1], position, "handleAtMessage");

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
                    // A locally saved message shows the same progress state as one being sent.
                    case LOCAL_SAVED:
                        // 发送进度
                    case SENDING:
                        holder.pb.setVisibility(View.VISIBLE);
                        holder.staus_iv.setVisibility(View.GONE);
                        break;
                    // A newly created outgoing message is sent from here when it is first bound.
                    case CREATE:
                        sendMsgInBackground(message, holder, false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void handleBigCardModeCoverRadius(SimpleDraweeView coverView,
                                              float topLeft, float topRight, float bottomRight, float bottomLeft) {
        if (coverView == null) {
            return;
        }
        if (coverView.getContext() == null) {
            return;
        }
        // Without existing rounding params on the hierarchy the corners are left unchanged.
        RoundingParams roundingParams = coverView.getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            return;
        }
        roundingParams.setCornersRadii(topLeft, topRight, bottomRight, bottomLeft);
    }

    private void handleCardMessage(final Message message, final ViewHolder holder) {
        final CardMessageBody cardMessageBody = (CardMessageBody) message.getBody();

        // In big-card mode only the corner next to the bubble's tail side is rounded: top-right
        // for received, top-left for sent.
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

        // Old cards show "watch" only if their live id is still in the living list; otherwise they
        // are marked finished.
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

        if (!TextUtils.isEmpty(cardMessageBody.getPic())) {
            // The literal "default" in the pic field selects the bundled cover instead of a URL.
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
                // The anchor cannot open cards during a live show.
                if (isZhuBo) {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.group_card_not_open_inlive));
                    return;
                }
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "card_redenvelope_groups", "url", cardMessageBody.getSchema(), "id", String.valueOf(groupId));

                String url = cardMessageBody.getSchema();
                // Live-jump URLs get the group name appended as the join source; the "&" assumes
                // the schema already has a query part.
                if (cardMessageBody.getSchema() != null && cardMessageBody.getSchema().contains("/goto/live")) {
                    url += "&new_join_from=null_" + groupName;
                }


                JumpUtils.H5Inner h5Inner = JumpUtils.H5Inner.withUrl(url);
                h5Inner.start(activity);

            }
        });
    }

    private void handleCardTipText(Message message, CardMessageBody cardMessageBody, ViewHolder holder) {
        if (holder.tvTip != null) {
            holder.tvTip.setTextColor(color_FF2398);
        }
        // New-style cards show their own enter text, and hide the tip (keeping its space) when
        // that text is empty.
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

    private void handleImageMessage(final Message message, final ViewHolder holder, final int position, View convertView) {

        holder.pb.setTag(position);

        try {
            Mark.mark();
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
        NoticeMsgParseResultBean noticeMsgResultBean = NoticeMessageUtils.getNoticeMsg(content);
        final String msg = noticeMsgResultBean.getMsg();
        ALog.i("yuanyc", "通知的消息msg的值：" + msg);

        JSONObject jsonObject = noticeMsgResultBean.getJson();

        QHGroup.Action action = QHGroup.Action.setValue(noticeMsgResultBean.getAction());

        boolean is_active_status_change = QHGroup.Action.ACTIVE_STATUS_CHANGE == action;

        if (is_active_status_change && jsonObject != null) {
            return handleActiveStatusChangeMsg(holder, noticeMsgResultBean, jsonObject);
        }
        // An empty notice hides the text and returns true so the caller can treat the row as
        // empty.
        if (TextUtils.isEmpty(msg)) {
            holder.tv.setVisibility(View.GONE);
            return true;
        } else {
            holder.tv.setVisibility(View.VISIBLE);
            holder.tv.setText(msg);
        }
        return false;
    }

    private void handleRealNameCertify(int errno, String content) {
        if (TextUtils.isEmpty(content)) {
            content = StringUtilsLite.getString(R.string.red_bag_real_name_tip);
        }
        // errno 2 opens the verification dialog; every other code only shows a toast.
        if (errno == 2) {
            showVerfyDialog(content);
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), content);
        }

    }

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
        // Re-edit is offered only for your own, still-in-time, text-like recalls that kept their
        // content.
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
            // The comma joins the notice to the visible re-edit link that follows it.
            if (holder.reEdit.getVisibility() == View.VISIBLE) {
                content = content + "，";
            }
            holder.tv.setText(content);
        }
    }

    private void handleReceiveImageMessage(Message message, ViewHolder holder) {
        holder.pb.setVisibility(View.GONE);
        holder.tv.setVisibility(View.GONE);
        ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
        boolean is_emoji = TextUtils.equals("emoji", imageBody.getPic_type());
        boolean is_local_gif = TextUtils.equals("local_gif", imageBody.getPic_type());
        boolean is_rps = TextUtils.equals("rps", imageBody.getPic_type());
        boolean is_dice = TextUtils.equals("dice", imageBody.getPic_type());
        // Emoji, local gif, rock-paper-scissors and dice use the animated view; rps and dice share
        // one renderer.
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
            // Without a thumbnail path the image is cleared instead of showing a stale recycled
            // one.
            if (!TextUtils.isEmpty(imageBody.getTinyPath())) {
                showImageView(holder.iv, message);
            } else {
                setImageNull(holder.iv);
            }
        }
    }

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

}
