/*
 * Renders a received voice message. The bubble width grows with the clip length, and an animated
 * icon shows while the clip plays. If the clip is not playing and its local file is missing, a
 * download is started. The row also shows or hides the time, the quoted text, the sender name and
 * the subtitle from flags on the entry. The adapter calls setClickListeners, which attaches the
 * tap and long-press handlers to the audio bubble. It also calls bind, which only fills entries of
 * type 17 and tags the bubble with the row position for those handlers.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.imchat.dealing.AudioMsgDealing;
import com.bralefen.imchat.model.AudioInfo;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

import java.io.File;

public class ChatLeftAudioHolder extends ChatLeftHolder {

    protected View audioView;
    private ImageView audioIcon;
    private TextView durationText;
    private View timeView;
    private int minWidth;
    private int maxWidth2;
    private LinearLayout quoteLayout;
    private TextView quoteText;
    private TextView subtitleText;
    /**
     * All views are looked up once here and reused on every bind, so each bind must reset every
     * field it sets conditionally.
     */
    public ChatLeftAudioHolder(Context context, int showType, int side) {
        super(context,showType,side);
        rootView = LinearLayout.inflate(context, R.layout.oa,null);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.u2);
        nameText = (TextView) rootView.findViewById(R.id.u0);
        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.su);
        audioView = rootView.findViewById(R.id.te);
        audioIcon = (ImageView) rootView.findViewById(R.id.tg);
        durationText = (TextView) rootView.findViewById(R.id.tf);
        timeView = rootView.findViewById(R.id.th);

        quoteLayout = (LinearLayout) rootView.findViewById(R.id.ty);
        quoteText = (TextView) rootView.findViewById(R.id.u1);

        // The bubble width range runs from 50 dp up to half the current screen width, in pixels.
        minWidth = DisplayUtils.dip2px(50.0f);
        maxWidth2 = DisplayUtils.getScreenWidth() / 2;
        bubbleId = R.id.u0;
        contentId = R.id.u2;
        subtitleText = (TextView) rootView.findViewById(R.id.cxs);
    }
    private void bindAudio(MessageChatEntry messageChat) {
        final AudioInfo audioInfo = messageChat.audioInfo;
        if (audioInfo != null) {
            // Displays the duration followed by a seconds mark. The same value, cast to int, sets
            // the width, so 2.9 is treated as 2.
            durationText.setText(audioInfo.duration + "″");
            int width = getAudioWidth((int) audioInfo.duration);
            ViewGroup.LayoutParams layoutParams = audioView.getLayoutParams();
            // If the bubble has no layout params yet, the width is left unchanged rather than set.
            if (layoutParams != null) {
                layoutParams.width = width;
                audioView.setLayoutParams(layoutParams);
            }
            if (audioInfo.isPlaying == true) {
                Resources resources = audioIcon.getResources();
                // A new AnimationDrawable is pulled from resources and started on every bind while
                // the clip plays.
                final AnimationDrawable animationDrawable = (AnimationDrawable)resources.getDrawable(R.drawable.r0);
                audioIcon.setImageDrawable(animationDrawable);
                animationDrawable.start();
            } else {
                audioIcon.setImageResource(R.drawable.ahl);
                String filePath = audioInfo.getLocalPath();
                File file = new File(filePath);
                // The clip is only downloaded when the local file is absent. Presence is checked
                // on each bind while not playing.
                if (!file.exists()) {
                    AudioMsgDealing.getInstance().download(messageChat.messageId,audioInfo.url, audioInfo.fileId, audioInfo.getLocalPath());
                }
            }


        }
        timeView.setVisibility(messageChat.timeHidden ? View.GONE : View.VISIBLE);
        // The quote text is cleared when hidden so that a recycled row does not keep stale
        // content.
        if (messageChat.showQuote) {
            quoteLayout.setVisibility(View.VISIBLE);
            quoteText.setText(messageChat.quoteContent);
        } else {
            quoteLayout.setVisibility(View.GONE);
            quoteText.setText("");
        }

        if(messageChat.showName){
            headerLayout.setVisibility(View.VISIBLE);
            nameText.setText(messageChat.nickname);
        }else{
            headerLayout.setVisibility(View.GONE);
        }

        bindAvatar2(messageChat);
        if(!TextUtils.isEmpty(messageChat.subtitle)){
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(messageChat.subtitle);
        }else{
            subtitleText.setVisibility(View.GONE);
        }
        // Debug log of the sender picture URL, tagged with the text holder's name.
        LivingLog.d("ChatLeftTextHolder","文字消息个人头像=messageChat.otherPic=" + messageChat.otherPic);
    }

    /**
     * Worked example with minWidth 150 px and maxWidth2 540 px: a duration of 30 gives 150 + 390 ×
     * 0.5 = 345. Durations of 0 or 1 give 150. Both 60 and anything above it give 540.
     */
    private int getAudioWidth(int duration) {
        int width = 0;
        if (duration < 2) {
            width = minWidth;
        } else if (duration > 60) {
            width = maxWidth2;
        } else {
            width = (int) (minWidth + (maxWidth2 - minWidth) * (duration / 60f));
        }
        return width;
    }
    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener adapterOnclickListener, ChatAdapter.ChatAdapterOnLongclickListener adapterOnLongclickListener) {
        super.setClickListeners(adapterOnclickListener, adapterOnLongclickListener);
        // Both listeners are required. If either is null, the audio bubble gets neither handler.
        if (adapterOnclickListener != null && adapterOnLongclickListener != null) {
            audioView.setOnLongClickListener(adapterOnLongclickListener);
            audioView.setOnClickListener(adapterOnclickListener);
        }
    }

    @Override
    public View getView(int pos) {
        return rootView;
    }

    @Override
    public void bind(MessageChatEntry messageChatEntry, int pos) {
        // Entries of any other type, or a null entry, are ignored, and the row keeps its previous
        // content.
        if(messageChatEntry!=null&&messageChatEntry.type==17){
            bindAudio(messageChatEntry);
            // The position is stored as the bubble's tag so the adapter's shared click listeners
            // can tell which row was tapped.
            audioView.setTag(Integer.valueOf(pos));
        }
    }
}
