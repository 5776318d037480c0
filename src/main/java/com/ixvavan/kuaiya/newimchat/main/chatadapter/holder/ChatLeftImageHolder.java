/*
 * Renders an incoming image message row. The constructor inflates the row and looks up its views
 * once, setClickListeners wires the image container, and bind sizes the image area, loads the
 * picture and toggles the header. The adapter can reuse one instance across positions, so every
 * bind rewrites each view it touches. getView returns the single inflated root for any tag.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.imchat.dealing.ImageDealing;
import com.bralefen.imchat.imchatview.CutImageView;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatLeftImageHolder extends ChatLeftHolder {
    private SimpleDraweeView imageView;
    private RelativeLayout imageContainer;
    private CutImageView cutImageView;

    /**
     * The parent constructor runs first; the inherited fields (rootView, headerLayout, nameText,
     * avatarView, bubbleId, contentId) are then filled from this holder's own layout.
     */
    public ChatLeftImageHolder(Context context, int side, final int containerWidth) {
        super(context, side, containerWidth);
        rootView = LinearLayout.inflate(context, R.layout.oe, null);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.ue);
        nameText = (TextView) rootView.findViewById(R.id.ud);
        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.su);
        cutImageView = (CutImageView) rootView.findViewById(R.id.ua);
        imageView = (SimpleDraweeView) rootView.findViewById(R.id.u_);
        imageContainer = (RelativeLayout) rootView.findViewById(R.id.uc);
        bubbleId = R.id.ud;
        contentId = R.id.ue;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
        super.setClickListeners(clickListener, longClickListener);
        // The image container is wired only when both listeners are non-null; if either is null
        // only the parent's wiring runs and the container keeps whatever listeners it already had.
        if (null == clickListener || null == longClickListener) {
            return;
        }
        imageContainer.setOnLongClickListener(longClickListener);
        imageContainer.setOnClickListener(clickListener);
    }

    @Override
    public View getView(int viewTag) {
        if (viewTag == 4) {
            return rootView;
        }
        return rootView;
    }

    @Override
    public void bind(MessageChatEntry messageChat, int position) {
        bindImage(messageChat);
    }

    private void bindImage(MessageChatEntry messageChat) {
        // The existing layout params are mutated and set back so the new size requests a layout
        // pass; both dimensions come straight from the message entry, cast to int, which sets the
        // size of the cut view while the picture loads into imageView.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cutImageView.getLayoutParams();
        params.height = (int) messageChat.imageHeight;
        params.width = (int) messageChat.imageWidth;
        cutImageView.setLayoutParams(params);
        LivingLog.d("zs","imageHeight==="+messageChat.imageHeight+"  imageWidth=="+messageChat.imageWidth);
        ImageDealing.getInstance().displayImage(imageView, messageChat.imageUrl);
        // The header is hidden outright when showHeader is false, so a reused row never keeps a
        // previous message's name on screen.
        if (messageChat.showHeader) {
            headerLayout.setVisibility(View.VISIBLE);
            nameText.setText(messageChat.headerText);
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        bindAvatar2(messageChat);
    }
}
