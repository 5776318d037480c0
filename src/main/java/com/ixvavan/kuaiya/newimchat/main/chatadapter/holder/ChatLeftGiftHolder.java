/*
 * Renders an incoming gift message of type 5 in one of three looks chosen in bindGift: a gift with
 * no relative info, an unopened gift, or an opened one. The chosen branch sets the icon, name,
 * value text, button label and both backgrounds. A shared tail then sizes the content area,
 * toggles the header and remark, and binds the avatar. In the opened case the entry's playGiftAnim
 * flag is used up on the first bind, so the icon's scale pulse plays once per entry. The gift area
 * and the reply button both forward taps to the same click listener.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatLeftGiftHolder extends ChatLeftHolder {
    private TextView amountText;
    private RoundedImageView giftIcon;
    private RelativeLayout contentLayout;
    /**
     * Copy of maxWidth taken in the constructor and written into contentLayout's params on each
     * bind.
     */
    private int giftWidth = 0;
    private LinearLayout messageLayout;
    private TextView messageText;
    private Button replyButton;
    private TextView giftNameText;
    private TextView remarkText;

	public ChatLeftGiftHolder(Context context, int type, int listenerType) {
        super(context, type, listenerType);
        giftWidth = maxWidth;
        rootView = (View) LinearLayout.inflate(context, R.layout.od,null);
        messageLayout = (LinearLayout) rootView.findViewById(R.id.ts);
        messageText = (TextView) rootView.findViewById(R.id.tq);
        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.su);
        giftIcon = (RoundedImageView) rootView.findViewById(R.id.to);
        giftNameText = (TextView) rootView.findViewById(R.id.tr);
        amountText = (TextView) rootView.findViewById(R.id.tp);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.tn);
        replyButton = (Button) rootView.findViewById(R.id.tm);

        bubbleId = R.id.tq;
        contentId = R.id.ts;
        // Looked up without a cast, relying on the generic findViewById to give a TextView.
        remarkText = rootView.findViewById(R.id.cxs);
    }

    @Override
    public View getView(int itemType) {
        View view = null;
        switch (itemType) {
            case 5:
            	view = rootView;
            	break;
            default:
            	view = rootView;
            	break;
        }
        return  view;
    }

    @Override
    public void bind(MessageChatEntry messageChat, int position) {
        if (messageChat == null) {
            return;
        }
        switch (messageChat.msgType) {
            case 5:
                bindGift(messageChat);
                break;
            default:
                break;
        }
    }

    private void bindGift(final MessageChatEntry messageChat) {
        GiftBean giftBean = messageChat.gift;
        // When the entry has no gift nothing is bound at all, including header, avatar and remark,
        // so the row keeps whatever the previous entry left.
        if (giftBean != null) {
    	 GiftRelativeInfo giftRelativeInfo = giftBean.relativeInfo;
        // Quantity multiplier for the value text; it stays 0 unless the relative-info branch below
        // sets it.
        int number = 0;
         // With no relative info no quantity is computed: the name text uses a fixed count of one
         // and the amount is shown on its own.
         if (giftRelativeInfo == null) {
             FrescoImageLoader.getInstance().loadImage(giftIcon,messageChat.gift.icon,"gift");
             if (TextUtils.isEmpty(messageChat.gift.giftname)) {
                 giftNameText.setText(StringUtilsLite.getString(R.string.ahe,new Object[0]));
             } else {
                 giftNameText.setText("\u6536\u52301\u4e2a" + messageChat.gift.giftname);
             }
             giftNameText.setTextColor(Color.parseColor("#333333"));
             amountText.setText("\u5feb\u5440\u5e01" + messageChat.gift.amount);
             amountText.setTextColor(Color.parseColor("#999999"));
             replyButton.setText("\u56de\u4e2a\u793c");
             contentLayout.setBackgroundResource(R.drawable.aot);
             replyButton.setBackgroundResource(R.drawable.nb);
         } else {
    		 // The count comes from customRepeat.number when it is positive, cast to int, else 1
    		 // when the gift has a property, else it stays 0. Example: number 3 and amount 10 give
    		 // a value of 30 in the text below, while with neither source the value reads 0.
    		 if(giftRelativeInfo !=null && giftRelativeInfo.customRepeat != null && giftRelativeInfo.customRepeat.number > 0)
    		 {
    			 number = (int) giftRelativeInfo.customRepeat.number;
    		 }
    		 else if(messageChat.gift.property != null)
    		 {
    			 number = 1;
    		 }
             // giftUnopened == 1 selects the unopened look. It shows a local placeholder drawable
             // instead of the gift icon, white text (-1 is 0xFFFFFFFF as an ARGB int) and the
             // alternate backgrounds.
             if (messageChat.giftUnopened == 1) {
                 FrescoImageLoader.getInstance().loadResource(giftIcon,Integer.valueOf(R.drawable.awt));
                 giftNameText.setText("\u6536\u5230\u4e00\u4efd\u793c\u7269");
                 giftNameText.setTextColor(-1);
                 amountText.setTextColor(-1);
                 // number * amount is evaluated before the string concatenation, because
                 // multiplication binds tighter than +.
                 amountText.setText("\u4ef7\u503c" + number * messageChat.gift.amount + "\u5feb\u5440\u5e01");
                 replyButton.setText("\u70b9\u51fb\u62c6\u5f00");
                 contentLayout.setBackgroundResource(R.drawable.aov);
                 replyButton.setBackgroundResource(R.drawable.na);
             } else {
                 // The flag is reset before the animation starts, so later rebinds of the same
                 // entry show the gift without the pulse.
                 if (messageChat.playGiftAnim == 1) {
                     messageChat.playGiftAnim = 0;
                     playScaleAnimation();
                 }
                 // The opened look restores the real icon, the dark text colours and the normal
                 // backgrounds, undoing anything left by an unopened row that was recycled.
                 FrescoImageLoader.getInstance().loadImage(giftIcon,messageChat.gift.icon,"gift");
                 if (TextUtils.isEmpty(messageChat.gift.giftname)) {
                     giftNameText.setText(StringUtilsLite.getString(R.string.ahe,new Object[0]));
                 } else {
                     giftNameText.setText("\u6536\u5230" + number + "\u4e2a" + messageChat.gift.giftname);
                 }
                 amountText.setTextColor(Color.parseColor("#999999"));
                 giftNameText.setTextColor(Color.parseColor("#333333"));
                 amountText.setText("\u4ef7\u503c" + number * messageChat.gift.amount + "\u5feb\u5440\u5e01");
                 replyButton.setText("\u56de\u4e2a\u793c");
                 contentLayout.setBackgroundResource(R.drawable.aot);
                 replyButton.setBackgroundResource(R.drawable.nb);
             }
         	}
         
         // The cast relies on contentLayout sitting inside a RelativeLayout; its width is forced
         // to the stored maxWidth copy.
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
         params.width = giftWidth;
         contentLayout.setLayoutParams(params);
         if (messageChat.showHeader) {
             messageLayout.setVisibility(View.VISIBLE);
             messageText.setText(messageChat.headerText);
         } else {
             messageLayout.setVisibility(View.GONE);
         }
         bindAvatar2(messageChat);
         // An empty or null remark hides the view, so a recycled row never shows an earlier
         // remark.
         if(TextUtils.isEmpty(messageChat.giftRemark)){
             remarkText.setVisibility(View.GONE);
         } else {
             remarkText.setVisibility(View.VISIBLE);
             remarkText.setText(messageChat.giftRemark);
         }
        }

	}

	@Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
        super.setClickListeners(clickListener, longClickListener);
        if (clickListener != null && longClickListener != null) {
            contentLayout.setOnLongClickListener(longClickListener);
            contentLayout.setOnClickListener(clickListener);
            // The reply button shares the click listener with the content area, so one listener
            // receives taps from both views.
            replyButton.setOnClickListener(clickListener);
        }
    }

    /**
     * Scales the gift icon on both axes together from 1x up to 2x and back to 1x over 600 ms with
     * deceleration. The animator set is local, so nothing keeps a handle that could cancel it.
     */
    public void playScaleAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator yObjectAnimator = ObjectAnimator.ofFloat(this.giftIcon,"scaleY",new float[]{1.0f, 2.0f, 1.0f});
        ObjectAnimator xObjectAnimator = ObjectAnimator.ofFloat(this.giftIcon,"scaleX",new float[]{1.0f, 2.0f, 1.0f});
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(yObjectAnimator).with(xObjectAnimator);
        animatorSet.setDuration(600);
        animatorSet.start();
    }
}
