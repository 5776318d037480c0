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
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

/**
 * Holder for a right-side gift message, bound only for viewType 6.
 */
public class ChatRightGiftHolder extends ChatRightHolder {

    private TextView giftName;
    private ProgressBar pb_i_gift_status;
    private ImageView iv_i_gift_status;
    private RelativeLayout layout;
    private int maxWidth = 0;
    private TextView giftPersonExp;
    private RoundedImageView giftImage;

    public ChatRightGiftHolder(Context context, int type, int maxWidth) {
        super(context, type, maxWidth);
        this.maxWidth = maxItemWidth;
        rootView = LinearLayout.inflate(context, R.layout.ol, null);

        redPacketView = rootView.findViewById(R.id.ve);
        LinearLayout contentView = rootView.findViewById(R.id.v_);
        name = rootView.findViewById(R.id.vc);
        avatarImageView = rootView.findViewById(R.id.v9);

        pb_i_gift_status = rootView.findViewById(R.id.va);
        iv_i_gift_status = rootView.findViewById(R.id.v8);

        giftImage = rootView.findViewById(R.id.v7);
        giftName = rootView.findViewById(R.id.vd);
        giftPersonExp = rootView.findViewById(R.id.vb);

        layout = rootView.findViewById(R.id.v6);

        bubbleId = R.id.vc;
        contentId = R.id.ve;
    }

    private void bindGift(MessageChatEntry messageChat) {
        if (messageChat.giftBean != null) {
            // Without relativeInfo the count is always 1 and the experience text comes from
            // formatted string resources; with it, the count and experience are computed.
            if(messageChat.giftBean.relativeInfo==null) {
                FrescoImageLoader.getInstance().load(giftImage, messageChat.giftBean.icon, "gift");
                if (!TextUtils.isEmpty(messageChat.giftBean.giftname)) {
                    giftName.setText("送出1个" + messageChat.giftBean.giftname);
                } else {
                    giftName.setText(StringUtilsLite.getString(R.string.ai0));
                }
                if (messageChat.giftBean.property != null && !TextUtils.isEmpty(messageChat.giftBean.property.descexp)) {
                    giftPersonExp.setText(StringUtilsLite.getString(R.string.agb, messageChat.giftBean.property.descexp));
                } else if (!TextUtils.isEmpty(messageChat.giftExpDesc)) {
                    giftPersonExp.setText(StringUtilsLite.getString(R.string.agb, messageChat.giftExpDesc));
                } else {
                    giftPersonExp.setText(StringUtilsLite.getString(R.string.aga));
                }
            }else{
                FrescoImageLoader.getInstance().load(giftImage, messageChat.giftBean.icon, "gift");
                int repeat_give = 0;
                // A positive customRepeat number sets the count; otherwise the count is 1 when a
                // property exists, else 0. The cast to int truncates a larger number.
                if (messageChat.giftBean.relativeInfo != null && messageChat.giftBean.relativeInfo.customRepeat != null && messageChat.giftBean.relativeInfo.customRepeat.number > 0) {
                    repeat_give = (int) messageChat.giftBean.relativeInfo.customRepeat.number;
                }else if(messageChat.giftBean.property != null){
                    repeat_give = 1;
                }
                if (!TextUtils.isEmpty(messageChat.giftBean.giftname)) {
                    giftName.setText("送出" + repeat_give + "个" + messageChat.giftBean.giftname);
                } else {
                    giftName.setText(StringUtilsLite.getString(R.string.ai0));
                }
                if (messageChat.giftBean.relativeInfo != null && messageChat.giftBean.relativeInfo.property != null &&
                        !TextUtils.isEmpty(messageChat.giftBean.relativeInfo.property.descexp)) {
                    try {
                        // Experience is count times the parsed descexp, e.g. count 3 and descexp
                        // "10" give "经验值+30". A non-numeric descexp throws, is caught, and leaves
                        // the text from the previous bind.
                        giftPersonExp.setText("经验值+"+(repeat_give*Integer.parseInt(messageChat.giftBean.relativeInfo.property.descexp)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (messageChat.giftBean.property != null) {
                    try {
                        giftPersonExp.setText("经验值+"+(repeat_give*Integer.parseInt(messageChat.giftBean.property.descexp)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    giftPersonExp.setText(StringUtilsLite.getString(R.string.aga));
                }
            }
        }


        // The width is forced to maxWidth on every bind; the cast requires a LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.width = maxWidth;
        layout.setLayoutParams(layoutParams);


        if (messageChat.showHeader) {
            redPacketView.setVisibility(View.VISIBLE);
            name.setText(messageChat.headerText);
        } else {
            redPacketView.setVisibility(View.GONE);
        }


        // Status indicators are always hidden for gifts, whatever sendStatus is.
        pb_i_gift_status.setVisibility(View.GONE);
        iv_i_gift_status.setVisibility(View.GONE);
        if (auchorBean != null) {
            avatarImageView.bindAuchor(auchorBean, null, 0, 0);
        }
    }


    @Override
    public void setClickListeners(final ChatAdapter.ChatAdapterOnclickListener listener, final ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setClickListeners(listener, longclickListener);
        if (listener == null || longclickListener == null) return;
        iv_i_gift_status.setOnClickListener(listener);
        layout.setOnLongClickListener(longclickListener);
        layout.setOnClickListener(listener);
    }

    @Override
    public View getView(int viewType) {
        View view = rootView;
        switch (viewType) {
            case 6:
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void bind(MessageChatEntry element, int position) {
        if (element == null || element.viewType != 6) {
            return;
        }

        bindGift(element);
    }
}
