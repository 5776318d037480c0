/*
 * Binds the row for a left-side voice message. The constructor inflates the layout, keeps its
 * views and sets the ids reported as text and bubble. bindMessage acts only on type 17: it sizes
 * the audio bubble by duration and shows a playing animation or a static icon, requesting a
 * download when the local file is missing. It also toggles the unread dot, the quote, the text
 * bubble and the extra-info line, and draws the avatar. setListeners adds click handlers to the
 * audio area, and bindMessage stores the row position in that view's tag.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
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
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

import java.io.File;

public class ChatLeftAudioHolder extends ChatLeftHolder {
    protected View contentView;
    private ImageView playIcon;
    private TextView durationText;
    private View unreadDot;
    private LinearLayout quoteLayout;
    private TextView quoteText;
    private TextView extraText;

    /**
     * The audio bubble's lower bound, 50dp converted to pixels.
     */
    private int minWidth;
    /**
     * The audio bubble's upper bound, half the screen width; it is separate from the inherited
     * maxWidth.
     */
    private int maxWidth2;


    public ChatLeftAudioHolder(Context context, int chatType, int side) {
        super(context, chatType, side);

        itemView = LinearLayout.inflate(context, R.layout.rn, null);
        bubbleLayout = (LinearLayout) itemView.findViewById(R.id.zl);
        messageText = (TextView) itemView.findViewById(R.id.zj);
        avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.y_);
        contentView = itemView.findViewById(R.id.yy);
        playIcon = (ImageView) itemView.findViewById(R.id.z0);
        durationText = (TextView) itemView.findViewById(R.id.yz);
        unreadDot = itemView.findViewById(R.id.z1);
        quoteLayout = (LinearLayout) itemView.findViewById(R.id.zh);
        quoteText = (TextView) itemView.findViewById(R.id.zk);

        minWidth = DisplayUtils.dpToPx(50f);
        maxWidth2 = DisplayUtils.getScreenWidth() / 2;

        textId = R.id.zj;
        bubbleId = R.id.zl;

        extraText=(TextView)itemView.findViewById(R.id.dpy);

    }

    /**
     * Durations under 2 seconds get minWidth and those over 60 get maxWidth2; anything between is
     * interpolated linearly. For example, with minWidth 150 and maxWidth2 540, 30 seconds gives
     * 150 + 390 * 0.5 = 345, and 60 seconds gives exactly 540.
     */
    private int getBubbleWidth(int sec) {
        int width = 0;
        if (sec < 2) {
            width = minWidth;
        }
        else if (sec > 60) {
            width = maxWidth2;
        }
        else {
            width = (int) (minWidth + (maxWidth2 - minWidth) * (sec / 60f));
        }
        return width;
    }

    private void bindAudio(MessageChatEntry messageChat) {
        AudioInfo audio = messageChat.audioInfo;
        if (audio != null) {
            // Shows the duration followed by the double-prime mark, for example 12″.
            durationText.setText(audio.duration + "\u2033");
            // The cast drops any fraction of the duration before the width is worked out.
            int width = getBubbleWidth((int) audio.duration);
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            // The width is applied only when the content view already has layout params.
            if (params != null) {
                params.width = width;
                contentView.setLayoutParams(params);
            }
            // Fetches the animated drawable and starts it on every bind while playing; the cast
            // requires that resource to be an AnimationDrawable.
            if (audio.isPlaying) {
                AnimationDrawable ad = (AnimationDrawable) playIcon.getResources().getDrawable(
                        R.drawable.ur);
                playIcon.setImageDrawable(ad);
                ad.start();
            } else {
                playIcon.setImageResource(R.drawable.ar7);
                String path = audio.getLocalPath();
                File f = new File(path);
                // Every bind that finds the local file absent requests the download again, keyed
                // by the message id.
                if (!f.exists()) { // 文件不存在
                    AudioMsgDealing.getInstance().downloadAudio(messageChat.messageId, audio.url, audio.fileName, audio.getLocalPath());
                }
            }
        }
        // The dot shows until the entry is marked read.
        unreadDot.setVisibility(messageChat.read ? View.GONE : View.VISIBLE);

        if (messageChat.showQuote) {
            quoteLayout.setVisibility(View.VISIBLE);
            quoteText.setText(messageChat.quote);
        }
        else {
            // The quote text is cleared as well as hidden.
            quoteLayout.setVisibility(View.GONE);
            quoteText.setText("");
        }

        if(messageChat.showMessage){
            bubbleLayout.setVisibility(View.VISIBLE);
            messageText.setText(messageChat.message);
        }
        else{
            // Only the bubble is hidden; messageText keeps whatever text was set before.
            bubbleLayout.setVisibility(View.GONE);
        }

        bindAvatar(messageChat);
        // A null or empty extraInfo hides the line.
        if(TextUtils.isEmpty(messageChat.extraInfo)){
            extraText.setVisibility(View.GONE);
        }
        else{
            extraText.setVisibility(View.VISIBLE);
            extraText.setText(messageChat.extraInfo);
        }
        LivingLog.logDebug("ChatLeftTextHolder", "文字消息个人头像=messageChat.otherPic=" + messageChat.otherPic);
    }

    public View getItemView(int viewType) {

        return itemView;

    }

    /**
     * The avatar handler comes from the superclass; the audio area gets handlers only when both
     * listeners are non-null.
     */
    public void setListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener,
                             ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {
        super.setListeners(onclickListener, onLongclickListener);
        if (onclickListener != null && onLongclickListener != null) {
            contentView.setOnLongClickListener(onLongclickListener);
            contentView.setOnClickListener(onclickListener);

        }
    }

    public void bindMessage(final MessageChatEntry messageChat, int position) {
        if (messageChat == null) {
            return;
        }
        // Any other type leaves the row as it was last bound.
        if (messageChat.type == 17) {
            bindAudio(messageChat);
            // The adapter position goes into the tag of the view that receives the clicks, where a
            // handler can read it back.
            contentView.setTag(position);

        }
    }

}
