/*
 * Binds a sent gift message (viewType 6) into one row that the constructor inflates and wires up
 * once. bindMessage drops null entries and other view types, then bindGift fills the gift icon,
 * the "送出N个" caption and the experience line. It also resets the container width, toggles the
 * header and sets the avatar. The avatar comes from the author field, which
 * ChatRightHolder.updateAuthor assigns, so updateAuthor has to run before a bind for the avatar to
 * change. setListeners routes taps on the gift container and the status icon to the adapter's
 * listeners.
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
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;

/**
 * Holder for a right-side gift message, bound only for viewType 6.
 */
public class ChatRightGiftHolder extends ChatRightHolder {

    private TextView giftName;
    private ProgressBar pb_i_gift_status;
    private ImageView iv_i_gift_status;
    private RelativeLayout layout;
    /**
     * Shadows the superclass field of the same name; it holds the width in pixels that bindGift
     * forces onto the gift container.
     */
    private int maxWidth = 0;
    private TextView giftPersonExp;
    private RoundedImageView giftImage;

    public ChatRightGiftHolder(Context context, int type, int maxWidth) {
        super(context, type, maxWidth);
        // Reads super.maxWidth only after the super constructor has finished, so the copy holds
        // whatever that constructor left in the field.
        this.maxWidth = super.maxWidth;
        itemView = LinearLayout.inflate(context, R.layout.ol, null);

        bubbleLayout = itemView.findViewById(R.id.ve);
        LinearLayout contentView = itemView.findViewById(R.id.v_);
        messageText = itemView.findViewById(R.id.vc);
        avatarView = itemView.findViewById(R.id.v9);

        pb_i_gift_status = itemView.findViewById(R.id.va);
        iv_i_gift_status = itemView.findViewById(R.id.v8);

        giftImage = itemView.findViewById(R.id.v7);
        giftName = itemView.findViewById(R.id.vd);
        giftPersonExp = itemView.findViewById(R.id.vb);

        layout = itemView.findViewById(R.id.v6);

        bubbleId = R.id.vc;
        textId = R.id.ve;
    }

    /**
     * bindMessage has already checked that messageChat is non-null. When gift is null, only the
     * width, header, status and avatar steps run, and the icon and texts keep whatever they last
     * showed.
     */
    private void bindGift(MessageChatEntry messageChat) {
        if (messageChat.gift != null) {
            // Without relativeInfo the count is always 1 and the experience text comes from
            // formatted string resources; with it, the count and experience are computed.
            if(messageChat.gift.relativeInfo==null) {
                // Both branches load the same icon the same way; only the count and experience
                // logic differ.
                FrescoImageLoader.getInstance().load(giftImage, messageChat.gift.icon, "gift");
                if (!TextUtils.isEmpty(messageChat.gift.giftname)) {
                    // For example, giftname "Rose" gives "送出1个Rose".
                    giftName.setText("送出1个" + messageChat.gift.giftname);
                } else {
                    giftName.setText(StringUtilsLite.getString(R.string.ai0));
                }
                // The gift's own descexp is tried first, then the entry-level giftExpDesc, and
                // only then the argument-free default string.
                if (messageChat.gift.property != null && !TextUtils.isEmpty(messageChat.gift.property.descexp)) {
                    giftPersonExp.setText(StringUtilsLite.getString(R.string.agb, messageChat.gift.property.descexp));
                } else if (!TextUtils.isEmpty(messageChat.giftExpDesc)) {
                    giftPersonExp.setText(StringUtilsLite.getString(R.string.agb, messageChat.giftExpDesc));
                } else {
                    giftPersonExp.setText(StringUtilsLite.getString(R.string.aga));
                }
            }else{
                FrescoImageLoader.getInstance().load(giftImage, messageChat.gift.icon, "gift");
                int repeat_give = 0;
                // A positive customRepeat number sets the count; otherwise the count is 1 when a
                // property exists, else 0. The cast to int truncates a larger number.
                if (messageChat.gift.relativeInfo != null && messageChat.gift.relativeInfo.customRepeat != null && messageChat.gift.relativeInfo.customRepeat.number > 0) {
                    repeat_give = (int) messageChat.gift.relativeInfo.customRepeat.number;
                }else if(messageChat.gift.property != null){
                    repeat_give = 1;
                }
                if (!TextUtils.isEmpty(messageChat.gift.giftname)) {
                    // The count comes from repeat_give, so count 3 gives "送出3个Rose", and a gift
                    // with neither a positive customRepeat nor a property gives "送出0个Rose".
                    giftName.setText("送出" + repeat_give + "个" + messageChat.gift.giftname);
                } else {
                    giftName.setText(StringUtilsLite.getString(R.string.ai0));
                }
                // relativeInfo.property takes priority over the gift's own property when it has a
                // non-empty descexp.
                if (messageChat.gift.relativeInfo != null && messageChat.gift.relativeInfo.property != null &&
                        !TextUtils.isEmpty(messageChat.gift.relativeInfo.property.descexp)) {
                    try {
                        // Experience is count times the parsed descexp, e.g. count 3 and descexp
                        // "10" give "经验值+30". A non-numeric descexp throws, is caught, and shows
                        // the default experience text.
                        giftPersonExp.setText("经验值+"+(repeat_give*Integer.parseInt(messageChat.gift.relativeInfo.property.descexp)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        giftPersonExp.setText(StringUtilsLite.getString(R.string.aga));
                    }
                } else if (messageChat.gift.property != null) {
                    try {
                        // Unlike the first branch, descexp is not checked for emptiness here, so a
                        // null or empty value makes parseInt throw and the default text is shown.
                        // A large product wraps around silently in int arithmetic.
                        giftPersonExp.setText("经验值+"+(repeat_give*Integer.parseInt(messageChat.gift.property.descexp)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        giftPersonExp.setText(StringUtilsLite.getString(R.string.aga));
                    }
                } else {
                    giftPersonExp.setText(StringUtilsLite.getString(R.string.aga));
                }
            }
        }


        // The width is forced to maxWidth on every bind; the cast requires a LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Runs even when gift is null. A maxWidth of 0 would give the container zero width.
        layoutParams.width = maxWidth;
        layout.setLayoutParams(layoutParams);


        // The header bubble is shown and filled only when the entry asks for it; otherwise it is
        // removed from layout with GONE.
        if (messageChat.showHeader) {
            bubbleLayout.setVisibility(View.VISIBLE);
            messageText.setText(messageChat.headerText);
        } else {
            bubbleLayout.setVisibility(View.GONE);
        }


        // Status indicators are always hidden for gifts, whatever sendStatus is.
        pb_i_gift_status.setVisibility(View.GONE);
        iv_i_gift_status.setVisibility(View.GONE);
        // A null author leaves the avatar as it was from the previous bind.
        if (author != null) {
            avatarView.setAuthor(author, null, 0, 0);
        }
    }


    @Override
    public void setListeners(final ChatAdapter.ChatAdapterOnclickListener listener, final ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setListeners(listener, longclickListener);
        // super.setListeners always runs first. Only the container gets the long-click listener;
        // the status icon gets only the click listener.
        if (listener == null || longclickListener == null) return;
        iv_i_gift_status.setOnClickListener(listener);
        layout.setOnLongClickListener(longclickListener);
        layout.setOnClickListener(listener);
    }

    @Override
    public View getItemView(int viewType) {
        // The same inflated view is returned for every viewType, because no switch case changes
        // it.
        View view = itemView;
        switch (viewType) {
            case 6:
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void bindMessage(MessageChatEntry element, int position) {
        // Any other viewType is ignored, so a wrongly routed entry leaves the row unchanged.
        if (element == null || element.viewType != 6) {
            return;
        }

        bindGift(element);
    }
}
