package com.qihoo.qchatkit.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManagerLite;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.RedBagTipMessageBody;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchat.thumbnails.ImageCacheManager;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.common.ImChatViewControl;
import com.qihoo.qchatkit.utils.AsyncHelper;
import com.qihoo.qchatkit.utils.DateUtils;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.view.ChatImageView;
import com.qihoo.qchatkit.view.CutImageView;

import java.io.File;

/**
 * List adapter for chat messages. It also listens for the user's own messages through
 * QChatAgent.OnReceiveSelfMsgListener.
 */
public class MessageAdapter extends BaseAdapter implements QChatAgent.OnReceiveSelfMsgListener {

    /**
     * Fixed square side for hot emoji that are not "local_gif", computed once when the class
     * loads: 109 dp converted to pixels.
     */
    private static final int HOT_EMOJI_SIZE = DisplayUtils.dip2px(109.0F);

    private Activity activity;
    ImChatViewControl mImChatViewControl;

    /**
     * Span used for the clickable part of a red bag tip. It delegates the click to the wrapped
     * listener and draws that text orange with no underline.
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
            // Turn off the underline that super.updateDrawState applies to links, so only the
            // orange color marks the clickable text.
            ds.setUnderlineText(false); // 去掉下划线
            ds.clearShadowLayer();
            ds.setColor(Color.parseColor("#FB6C13")); // 设置颜色
        }
    }

    /**
     * Thin wrapper over android.util.Log. d, v and w all log at info level; first logs at error
     * level, like e.
     */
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
     * 展示hot表情
     */
    private void showHotEmojiView(final CutImageView iv, SimpleDraweeView view, final Message message) {
        // The image is loaded into the drawee view, while the size is applied to iv.
        ALog.i("yuanyc", "showImageView展示hot表情方法执行");
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        if (body == null) {
            return;
        }
        final String remoteUrl = body.getRemoteUrl();
        // A failed load is only logged with its URL and error; the view is left as it is.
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

        // A "local_gif" takes its own width and height from calcWidthHeight. Any other hot emoji
        // gets a HOT_EMOJI_SIZE square.
        if ("local_gif".equals(body.getPic_type())) {
            ImageUtils.calcWidthHeight(body);
            iv.setLayoutParams(getImageViewLayoutParams(iv, body.getWidth(), body.getHeight()));
        } else {
            int width = HOT_EMOJI_SIZE;
            int height = HOT_EMOJI_SIZE;
            iv.setLayoutParams(getImageViewLayoutParams(iv, width, height));
        }

        // Emoji views take no clicks, unlike regular chat images.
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
        // Sent messages use the local thumbnail path; received ones use the downloaded thumbnail
        // path.
        if (Message.Direct.SEND == message.getDirect()) {
            tinyPath = body.getTinyLocalPath();
        } else {
            tinyPath = body.getTinyPath();
        }

        // 从内存中读取
        boolean flag = false;

        // The memory cache is keyed by the thumbnail path, so the same key is used again below to
        // store bytes read from the file.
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

        // Cache miss, or the cached bytes could not be decoded: fall back to reading the file.
        if (flag == false) {
            ALog.i("yuanyc", "从文件缓存中读取图片");
            // The path is copied into a final local so the anonymous classes below can capture it.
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
                    // Callbacks may arrive off the main thread, so every view change is posted to
                    // the main handler.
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
                    // A missing or unreadable file gives null data. It is treated like a failure
                    // and clears the image.
                    if (data == null) {
                        GlobalUtils.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                setImageNull(iv);
                            }
                        });
                        return;
                    }

                    // Cache the raw bytes before decoding, so the next bind of this row takes the
                    // fast memory path.
                    ImageCacheManager.setTinyCaches(finalTinyPath, data);

                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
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
                            // Loading the image changes the row height after layout. During the
                            // first load the list is asked to scroll again so the newest item
                            // stays in view.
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

    private LoadingDialog mLoadingView;

    private void showRecallLoading() {
        // The dialog is created once and reused on every later recall.
        if (mLoadingView == null) {
            mLoadingView = new LoadingDialog(activity);
            // FLAG_ALT_FOCUSABLE_IM is set on both the flag and the mask, so the dialog does not
            // change how the soft keyboard interacts with the window.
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
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        ALog.i("yuanyc", "position的值：" + position);
        ALog.i("yuanyc", "message.getMsgTime()的值：" + msg.getMsgTime());
        // 显示时间
        if (position == 0 || msg.getTimeShow() == true) {
            ALog.i("yuanyc", "position == 0,显示时间");
            timestamp.setText(DateUtils.getTimestampString(msg.getMsgTime()));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            // position is at least 1 here, so position - 1 is always a valid previous row.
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
     * Asks the user to go to real-name verification. Only OK does anything: it opens the activity
     * by class name with "from" = 3.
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

                    // Cover bytes share the thumbnail cache with image messages, keyed by the
                    // cover path.
                    ImageCacheManager.setTinyCaches(cover, data);

                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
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
     * Returns null for empty text. The span is added only when start and end are non-negative,
     * start is below the length, and end is at most the length. For example, with length 10, start
     * 4 and end 10 get a span, but end 11 leaves the text plain.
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
                    // The click opens the red bag details for the tip's sender and tsId.
                    LivingLog.logWarning("redbag", "--checkRedBagTip--redBagMessageBody:" + redBagTipMessageBody.toString());
                    getRedBagDetail(redBagTipMessageBody.getSender(), redBagTipMessageBody.getTsId());

                }
            }), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return s;
    }

    /**
     * Debug-only dump of the holder fields and the current thread name.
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
     * Right-side (outgoing) audio bubble. Both branches set the same duration text and width from
     * calcAudioWidth, and the same click behavior.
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
                    // isAvaliable being true blocks playback and shows the unchecked-content text
                    // instead.
                    if (isAvaliable) {
                        ToastUtils.showToast(AppEnvLite.getContext(), getUnCheckText());
                        return;
                    }
                    // canPlayAudio can veto playback before any toggle happens.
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
            // The animated drawable is taken from resources and started on each bind while
            // playing. When not playing, a static frame is shown instead.
            AnimationDrawable anim = (AnimationDrawable) imgIcon.getResources().getDrawable(R.drawable.im_voice_play_right);
            imgIcon.setImageDrawable(anim);
            anim.start();
        } else {
            imgIcon.setImageResource(R.drawable.im_icon_yuyin_white_3);
        }
    }

    /**
     * Only SUCCESS and FAIL change the progress and status icons; any other status leaves them as
     * they are. A recalled message skips the full list refresh.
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
     * Left-side (incoming) audio bubble. Only when isMe is true does it get the unread dot and a
     * click listener; otherwise it only sets the duration and width.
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
            // The unread dot is shown until the audio body is marked played. A body of any other
            // type never shows the dot.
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
                    // Mark the message played locally before reporting it read by server id, so
                    // the dot is gone at the next bind.
                    if (message.getBody() != null && message.getBody() instanceof AudioMeaasgeBody) {
                        ((AudioMeaasgeBody) message.getBody()).isPlayed = true;
                    }
                    // isLastMsg tells the server call whether this is the last message in the
                    // conversation.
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
}
