/*
 * Binds a sent gift-video message (viewType 15) into one row that the constructor inflates once.
 * bindMessage drops null entries and other view types before bindGiftVideo runs. bindGiftVideo
 * fills the caption and experience text from the gift and shows the video cover, or a bundled
 * drawable, in the single image view. It then applies the stored width, the header, the
 * send-status indicators and the avatar from the author that updateAuthor set. setListeners
 * attaches the adapter's listeners to the container and the status icon.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;

/**
 * Holder for a right-side gift video message, bound only for viewType 15.
 */
public class ChatRightGiftVideoHolder extends ChatRightHolder {

    private ProgressBar pb_i_gift_status;
    private ImageView iv_i_gift_status;
    private TextView giftName;
    /**
     * Pixel width forced onto the container on every bind.
     */
    private int layoutWidth = 0;
    private TextView giftPersonExp;
    /**
     * This one image view shows the gift icon first and then the video cover or the fallback
     * drawable.
     */
    private RoundedImageView venusImage;
    private RelativeLayout layout;

    public ChatRightGiftVideoHolder(Context context, int type, int maxWidth) {
        super(context, type, maxWidth);
        // The width comes from the superclass's maxWidth, not directly from the constructor
        // argument.
        layoutWidth = super.maxWidth;
        itemView = LinearLayout.inflate(context, R.layout.he, null);

        bubbleLayout = itemView.findViewById(R.id.w6);
        LinearLayout contentView = itemView.findViewById(R.id.w1);
        messageText = itemView.findViewById(R.id.w4);
        avatarView = itemView.findViewById(R.id.w0);

        pb_i_gift_status = itemView.findViewById(R.id.w2);
        iv_i_gift_status = itemView.findViewById(R.id.vz);

        venusImage = itemView.findViewById(R.id.vy);
        giftName = itemView.findViewById(R.id.w5);
        giftPersonExp = itemView.findViewById(R.id.w3);

        layout = itemView.findViewById(R.id.vx);

        bubbleId = R.id.w4;
        textId = R.id.w6;
    }

    private void bindGiftVideo(MessageChatEntry messageChat) {
        // A null gift only logs a debug line, so the caption and experience text keep their
        // previous values.
        if(messageChat.gift!=null){
            // The gift icon is loaded into the same image view that the video cover load below
            // replaces, so the cover or the fallback drawable is what remains.
            FrescoImageLoader.getInstance().load(venusImage, messageChat.gift.icon, "gift");
            if (!TextUtils.isEmpty(messageChat.gift.giftname)) {
                // The non-empty giftname is passed as the format argument of R.string.agn;
                // otherwise the argument-free R.string.ago is used.
                giftName.setText(StringUtilsLite.getString(R.string.agn, String.valueOf(messageChat.gift.giftname)));
            } else {
                giftName.setText(StringUtilsLite.getString(R.string.ago));
            }
            // This uses the same fallback order as the gift holder's branch without relativeInfo:
            // property descexp, then giftExpDesc, then the default.
            if (messageChat.gift.property != null && !TextUtils.isEmpty(messageChat.gift.property.descexp)) {
                giftPersonExp.setText(StringUtilsLite.getString(R.string.agb, messageChat.gift.property.descexp));
            } else if (!TextUtils.isEmpty(messageChat.giftExpDesc)) {
                giftPersonExp.setText(StringUtilsLite.getString(R.string.agb, messageChat.giftExpDesc));
            } else {
                giftPersonExp.setText(StringUtilsLite.getString(R.string.aga));
            }
        }else{
            LivingLog.debug("devuser", "giftBean==null");
        }
        // Without a giftVideo, a bundled drawable is shown so the image never keeps a reused row's
        // picture.
        if(messageChat.videoInfo!=null){
            // This runs after the icon load, so the cover image replaces the icon in venusImage.
            FrescoImageLoader.getInstance().load(venusImage, messageChat.videoInfo.image, "gift");
        }else{
            FrescoImageLoader.getInstance().load(venusImage,
                    FrescoImageLoader.getResUri(R.drawable.axl), "gift");
        }
        // The cast requires the container's parent to be a LinearLayout. The width is reset on
        // every bind.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.width = layoutWidth;
        layout.setLayoutParams(layoutParams);

        // The header bubble is shown and filled only when showHeader is set; otherwise it is
        // removed with GONE.
        if (messageChat.showHeader) {
            bubbleLayout.setVisibility(View.VISIBLE);
            messageText.setText(messageChat.headerText);
        } else {
            bubbleLayout.setVisibility(View.GONE);
        }

        // sendStatus 0 shows progress, 1 hides both, 2 shows the retry icon; other values leave
        // the prior state.
        if (messageChat.status == 0) {
            pb_i_gift_status.setVisibility(View.VISIBLE);
            iv_i_gift_status.setVisibility(View.GONE);
        } else if (messageChat.status == 1) {
            pb_i_gift_status.setVisibility(View.GONE);
            iv_i_gift_status.setVisibility(View.GONE);
        } else if (messageChat.status == 2) {
            pb_i_gift_status.setVisibility(View.GONE);
            iv_i_gift_status.setVisibility(View.VISIBLE);
        }

        // A null author leaves the avatar from the previous bind.
        if (author != null) {
            avatarView.setAuthor(author, null, 0, 0);
        }
    }

    @Override
    public void setListeners(final ChatAdapter.ChatAdapterOnclickListener listener, final ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        // The base listeners are set before the null check, so they are attached even when this
        // method returns early.
        super.setListeners(listener, longclickListener);
        // Listeners are attached only when both are non-null.
        if (listener == null || longclickListener == null) return;
        // The status icon gets only the click listener; the container gets both the click and the
        // long-click listeners.
        iv_i_gift_status.setOnClickListener(listener);
        layout.setOnLongClickListener(longclickListener);
        layout.setOnClickListener(listener);
    }

    @Override
    public View getItemView(int viewType) {
        // The same inflated view is returned for every viewType.
        View view = itemView;
        switch (viewType) {
            case 15:
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void bindMessage(MessageChatEntry element, int position) {
        // Only viewType 15 is bound; null entries and other types leave the row untouched.
        if (element == null || element.viewType != 15) {
            return;
        }
        bindGiftVideo(element);
    }
}
