package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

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
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

/**
 * Holder for a right-side gift video message, bound only for viewType 15.
 */
public class ChatRightGiftVideoHolder extends ChatRightHolder {

    private ProgressBar pb_i_gift_status;
    private ImageView iv_i_gift_status;
    private TextView giftName;
    private int layoutWidth = 0;
    private TextView giftPersonExp;
    private RoundedImageView venusImage;
    private RelativeLayout layout;

    public ChatRightGiftVideoHolder(Context context, int type, int maxWidth) {
        super(context, type, maxWidth);
        // The width comes from the superclass's maxItemWidth, not directly from the constructor
        // argument.
        layoutWidth = maxItemWidth;
        rootView = LinearLayout.inflate(context, R.layout.he, null);

        redPacketView = rootView.findViewById(R.id.w6);
        LinearLayout contentView = rootView.findViewById(R.id.w1);
        name = rootView.findViewById(R.id.w4);
        avatarImageView = rootView.findViewById(R.id.w0);

        pb_i_gift_status = rootView.findViewById(R.id.w2);
        iv_i_gift_status = rootView.findViewById(R.id.vz);

        venusImage = rootView.findViewById(R.id.vy);
        giftName = rootView.findViewById(R.id.w5);
        giftPersonExp = rootView.findViewById(R.id.w3);

        layout = rootView.findViewById(R.id.vx);

        bubbleId = R.id.w4;
        contentId = R.id.w6;
    }

    private void bindGiftVideo(MessageChatEntry messageChat) {
        if(messageChat.giftBean!=null){
            // The gift icon is loaded into the same image view that the video cover load below
            // replaces, so the cover or the fallback drawable is what remains.
            FrescoImageLoader.getInstance().load(venusImage, messageChat.giftBean.icon, "gift");
            if (!TextUtils.isEmpty(messageChat.giftBean.giftname)) {
                giftName.setText(StringUtilsLite.getString(R.string.agn, String.valueOf(messageChat.giftBean.giftname)));
            } else {
                giftName.setText(StringUtilsLite.getString(R.string.ago));
            }
            if (messageChat.giftBean.property != null && !TextUtils.isEmpty(messageChat.giftBean.property.descexp)) {
                giftPersonExp.setText(StringUtilsLite.getString(R.string.agb, messageChat.giftBean.property.descexp));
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
        if(messageChat.giftVideo!=null){
            FrescoImageLoader.getInstance().load(venusImage, messageChat.giftVideo.image, "gift");
        }else{
            FrescoImageLoader.getInstance().load(venusImage,
                    FrescoImageLoader.getResUri(R.drawable.axl), "gift");
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.width = layoutWidth;
        layout.setLayoutParams(layoutParams);

        if (messageChat.showHeader) {
            redPacketView.setVisibility(View.VISIBLE);
            name.setText(messageChat.headerText);
        } else {
            redPacketView.setVisibility(View.GONE);
        }

        // sendStatus 0 shows progress, 1 hides both, 2 shows the retry icon; other values leave
        // the prior state.
        if (messageChat.sendStatus == 0) {
            pb_i_gift_status.setVisibility(View.VISIBLE);
            iv_i_gift_status.setVisibility(View.GONE);
        } else if (messageChat.sendStatus == 1) {
            pb_i_gift_status.setVisibility(View.GONE);
            iv_i_gift_status.setVisibility(View.GONE);
        } else if (messageChat.sendStatus == 2) {
            pb_i_gift_status.setVisibility(View.GONE);
            iv_i_gift_status.setVisibility(View.VISIBLE);
        }

        if (auchorBean != null) {
            avatarImageView.bindAuchor(auchorBean, null, 0, 0);
        }
    }

    @Override
    public void setClickListeners(final ChatAdapter.ChatAdapterOnclickListener listener, final ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setClickListeners(listener, longclickListener);
        // Listeners are attached only when both are non-null.
        if (listener == null || longclickListener == null) return;
        iv_i_gift_status.setOnClickListener(listener);
        layout.setOnLongClickListener(longclickListener);
        layout.setOnClickListener(listener);
    }

    @Override
    public View getView(int viewType) {
        View view = rootView;
        switch (viewType) {
            case 15:
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void bind(MessageChatEntry element, int position) {
        if (element == null || element.viewType != 15) {
            return;
        }
        bindGiftVideo(element);
    }
}
