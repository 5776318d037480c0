/*
 * Renders an outgoing animated-emoji chat row. The constructor inflates one layout and caches its
 * child views. bindMessage accepts only entries of view type 11 and passes them to bindGif, which
 * loads the emoji animation through Fresco and sets the header, send-status and bonus views.
 * setListeners lets the base class attach its handlers first and then wires this row's own views.
 * The avatar comes from the author field that updateAuthor fills, so it is drawn only after an
 * author has been supplied.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.face.facehelper.EmojiHelper;
import com.bralefen.face.model.EmojiModel;
import com.bralefen.imchat.model.MessageChatEntry;
import com.ixvavan.kuaiya.R;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;

public class ChatRightGIFHolder extends ChatRightHolder {

    private SimpleDraweeView gifView;
    private ProgressBar pb_i_gift_status;
    private ImageView iv_i_gift_status;
    /**
     * Made visible only when a send failed with error code 1615 or 1628.
     */
    private LinearLayout ll_gift_bonus;

    public ChatRightGIFHolder(Context context, int type, int maxWidth) {
        super(context, type, maxWidth);
        itemView = LinearLayout.inflate(context, R.layout.oj, null);

        bubbleLayout = itemView.findViewById(R.id.v5);
        messageText = itemView.findViewById(R.id.v4);
        avatarView = itemView.findViewById(R.id.v0);

        pb_i_gift_status = itemView.findViewById(R.id.v1);
        iv_i_gift_status = itemView.findViewById(R.id.uz);

        gifView = itemView.findViewById(R.id.ux);

        ll_gift_bonus = itemView.findViewById(R.id.v2);
        TextView giftBonusNumber = itemView.findViewById(R.id.v3);

        bubbleId = R.id.v4;
        textId = R.id.v5;
    }

    private void bindGif(MessageChatEntry messageChat, int position) {
        // An unknown emojiKey yields no model; the view's controller is then cleared, so a reused
        // row does not show an old animation.
        EmojiModel model = EmojiHelper.emojiModels.get(messageChat.gifKey);
        if (model != null) {
            // The model's emojiOrder becomes the path of a res-scheme URI, which Fresco loads as a
            // local resource identifier.
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(model.emojiOrder)).build();

            // Autoplay starts the animation as soon as it is decoded, so no separate start call is
            // needed.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();

            gifView.setController(controller);
        } else {
            gifView.setController(null);
        }

        if (messageChat.showHeader) {
            bubbleLayout.setVisibility(View.VISIBLE);
            messageText.setText(messageChat.headerText);
        } else {
            bubbleLayout.setVisibility(View.GONE);
        }

        // Status 0 shows the spinner, 1 hides all three indicators, and 2 shows the status icon.
        // Any other value leaves these views as a previous bind set them on this reused row.
        if (messageChat.status == 0) {
            pb_i_gift_status.setVisibility(View.VISIBLE);
            iv_i_gift_status.setVisibility(View.GONE);
            ll_gift_bonus.setVisibility(View.GONE);
        } else if (messageChat.status == 1) {
            pb_i_gift_status.setVisibility(View.GONE);
            iv_i_gift_status.setVisibility(View.GONE);
            ll_gift_bonus.setVisibility(View.GONE);
        } else if (messageChat.status == 2) {
            pb_i_gift_status.setVisibility(View.GONE);
            iv_i_gift_status.setVisibility(View.VISIBLE);
            // Both branches set the bonus view, so a reused row never keeps a stale bonus from an
            // earlier failed message.
            if (messageChat.errorCode == 1615 || messageChat.errorCode == 1628) {
                ll_gift_bonus.setVisibility(View.VISIBLE);
            } else {
                ll_gift_bonus.setVisibility(View.GONE);
            }

        }

        // With no author yet, the avatar view is not touched and keeps whatever it showed before.
        if (author != null) {
            avatarView.setAuthor(author, null, 0, 0);
        }
    }


    @Override
    public void setListeners(final ChatAdapter.ChatAdapterOnclickListener listener, final ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setListeners(listener, longclickListener);
        // The base listeners are already attached at this point, but if either listener is null,
        // the status icon and GIF get none.
        if (listener == null || longclickListener == null) return;
        iv_i_gift_status.setOnClickListener(listener);
        gifView.setOnLongClickListener(longclickListener);
        gifView.setOnClickListener(listener);
    }

    @Override
    public View getItemView(int viewType) {
        View view = itemView;
        // Every viewType, 11 included, returns the single view inflated in the constructor.
        switch (viewType) {
            case 11:
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void bindMessage(MessageChatEntry element, int position) {
        // Null entries and other view types return without touching the views, so the row keeps
        // its previous content.
        if (element == null || element.viewType != 11) {
            return;
        }

        bindGif(element, position);
    }
}
