/*
 * Renders an outgoing voice message row whose look follows the send status. bind acts only on
 * entries with messageType 18: bindState sets the header, then switches on sendStatus to show a
 * spinner and a minimum-width bubble while sending, or the duration and a width scaled to the clip
 * length once sent or failed, plus a failure note for some error codes. The sender avatar comes
 * from a bean stored by updateAuchor, because setAuchorBean is overridden to do nothing. Bubble
 * widths are clamped between 50 dp and half the screen width, both computed once in the
 * constructor.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.model.AudioInfo;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatRightAudioHolder extends ChatRightHolder {
    /**
     * The bubble takes clicks and long clicks and carries the adapter position as its tag.
     */
    protected View bubbleView;
    private TextView durationText;
    private ImageView voiceIcon;
    private ProgressBar progressBar;
    private ImageView statusIcon;
    private LinearLayout failedLayout;
    private TextView failedText;

    /**
     * Pixel bounds for the bubble width: maxBubbleWidth is half the screen width and
     * minBubbleWidth is 50 dp converted to pixels, both read once when the holder is built.
     */
    private int maxBubbleWidth;
    private int minBubbleWidth;

    public ChatRightAudioHolder(Context context, int side, final int containerWidth) {
        super(context, side, containerWidth);
        LivingLog.d("ChatRightAudioHolder", "this.viewTag===" + getSide());
        rootView = LinearLayout.inflate(context, R.layout.oi, null);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.vw);
        nameText = (TextView) rootView.findViewById(R.id.vv);
        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.vq);
        bubbleView = rootView.findViewById(R.id.us);
        durationText = (TextView) rootView.findViewById(R.id.ut);
        voiceIcon = (ImageView) rootView.findViewById(R.id.uu);
        progressBar = (ProgressBar) rootView.findViewById(R.id.uv);
        statusIcon = (ImageView) rootView.findViewById(R.id.uw);
        failedLayout = (LinearLayout) rootView.findViewById(R.id.vr);
        failedText = (TextView) rootView.findViewById(R.id.vu);
        minBubbleWidth = DisplayUtils.dip2px(50.0F);
        maxBubbleWidth = DisplayUtils.getScreenWidth() / 2;
        bubbleId = R.id.vv;
        contentId = R.id.vw;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
        super.setClickListeners(clickListener, longClickListener);
        if (null == clickListener || null == longClickListener) {
            return;
        }
        // statusIcon, made visible by bindState only for sendStatus 2, shares the bubble's click
        // listener.
        statusIcon.setOnClickListener(clickListener);
        bubbleView.setOnLongClickListener(longClickListener);
        bubbleView.setOnClickListener(clickListener);
    }

    @Override
    public View getView(int viewTag) {
        return rootView;
    }

    @Override
    public void bind(MessageChatEntry messageChat, int position) {
        if (messageChat != null) {
            if (messageChat.messageType == 18) {
                bindState(messageChat);
                bubbleView.setTag(position);
            }
        }
    }

    /**
     * Maps seconds to a bubble width: under 2 gives the minimum, over 60 the maximum, and values
     * in between scale linearly with duration / 60; with min 150 px and max 540 px, 30 s gives 150
     * + 390 * 0.5 = 345 px, and 60 s gives exactly 540, matching the upper clamp.
     */
    private int durationToWidth(int duration) {
        if (duration < 2) {
            return minBubbleWidth;
        } else if (duration > 60) {
            return maxBubbleWidth;
        }
        return (int) (minBubbleWidth + (maxBubbleWidth - minBubbleWidth) * (duration / 60f));
    }

    private void bindAudio(AudioInfo audioInfo, boolean sendSuccess) {
        if (audioInfo != null) {
            // Either send outcome shows the duration label and voice icon and resizes the bubble
            // from the duration; the flag does not change what is displayed.
            if (sendSuccess) {
                durationText.setVisibility(View.VISIBLE);
                voiceIcon.setVisibility(View.VISIBLE);
                durationText.setText(audioInfo.duration + "″");
                int width = durationToWidth((int) (audioInfo.duration));
                ViewGroup.LayoutParams bubbleParams = bubbleView.getLayoutParams();
                // getLayoutParams can return null for a view that has none yet, in which case the
                // width is left as it was.
                if (bubbleParams != null) {
                    bubbleParams.width = width;
                    bubbleView.setLayoutParams(bubbleParams);
                }
            } else {
                durationText.setVisibility(View.VISIBLE);
                voiceIcon.setVisibility(View.VISIBLE);
                durationText.setText(audioInfo.duration + "″");
                int width = durationToWidth((int) (audioInfo.duration));
                ViewGroup.LayoutParams bubbleParams = bubbleView.getLayoutParams();
                if (bubbleParams != null) {
                    bubbleParams.width = width;
                    bubbleView.setLayoutParams(bubbleParams);
                }
            }
            // While playing, the animated drawable is fetched and started on each bind; otherwise
            // a static icon replaces it, so a reused row does not keep showing an earlier
            // animation.
            if (audioInfo.isPlaying) {
                AnimationDrawable drawable = (AnimationDrawable) voiceIcon.getResources().getDrawable(R.drawable.r1);
                voiceIcon.setImageDrawable(drawable);
                drawable.start();
            } else {
                voiceIcon.setImageResource(R.drawable.aho);
            }
        }
    }

    private void bindState(MessageChatEntry messageChat) {

        if (messageChat.showHeader) {
            headerLayout.setVisibility(View.VISIBLE);
            nameText.setText(messageChat.headerText);
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        // A status other than 0, 1 or 2 matches no case, so these views keep whatever the previous
        // bind set.
        switch (messageChat.sendStatus) {
            case 0 :
                progressBar.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                // While sending, the duration is hidden and the bubble shrinks to the minimum
                // width, since no clip length is shown yet.
                ViewGroup.LayoutParams bubbleParams = bubbleView.getLayoutParams();
                if (bubbleParams != null) {
                    bubbleParams.width = minBubbleWidth;
                    bubbleView.setLayoutParams(bubbleParams);
                }
                durationText.setVisibility(View.GONE);
                voiceIcon.setVisibility(View.GONE);
                failedLayout.setVisibility(View.GONE);
                break;
            case 1 :
                progressBar.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                bindAudio(messageChat.audioInfo, true);
                failedLayout.setVisibility(View.GONE);
                break;
            case 2 :
                progressBar.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                bindAudio(messageChat.audioInfo, false);
                // Codes 1615 and 1628 show the same fixed rejection note; 1639 shows a fixed note
                // that a non-empty tipMessage replaces; any other code hides the note while the
                // status icon stays visible.
                if (messageChat.errorCode == 1615) {
                    failedLayout.setVisibility(View.VISIBLE);
                    String tipContent = "消息已发出，但被对方拒收了";
                    failedText.setText(tipContent);
                } else if (messageChat.errorCode == 1628) {
                    failedLayout.setVisibility(View.VISIBLE);
                    String tipContent = "消息已发出，但被对方拒收了";
                    failedText.setText(tipContent);
                } else if (messageChat.errorCode == 1639) {
                    failedLayout.setVisibility(View.VISIBLE);
                    String tipContent = "该消息已屏蔽，请注意社交礼仪";
                    if (!TextUtils.isEmpty(messageChat.tipMessage)) {
                        tipContent = messageChat.tipMessage;
                    }
                    failedText.setText(tipContent);
                } else {
                    failedLayout.setVisibility(View.GONE);
                }
                break;
        }
        // The avatar is refreshed from the bean stored by updateAuchor; with no bean yet, the
        // avatar view keeps whatever it last showed.
        if (auchorBean != null) {
            avatarView.setAuthor(auchorBean,null,0,0);
        }
    }

    /**
     * Left empty so the inherited setter has no effect on this holder; the avatar bean reaches it
     * only through updateAuchor.
     */
    @Override
    public void setAuchorBean(AuchorBean auchorBean) {

    }

    @Override
    public void updateAuchor(AuchorBean auchorBean) {
        this.auchorBean = auchorBean;
    }
}
