package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift panel's send button: a send button and, when the panel has custom repeat amounts, a
 * chooser beside it whose list picks the amount that the next send uses. In repeat mode the button
 * sends the gift of the running repeat; in say-hello mode it greets instead of sending.
 */
public class GiftSendButton extends LinearLayout {

    public interface OnClickListener {
        void onSendButtonClick(View sendView, GiftCustomRepeatBean repeatBean);

        void onCustomRepeatSelected(GiftCustomRepeatBean repeatBean);
    }

    private final TextView repeatChooser;
    private final Button sendView;
    private OnClickListener listener;
    private final List<GiftCustomRepeatBean> customRepeats = new ArrayList<>();
    private GiftCustomRepeatBean selectedCustomRepeat;
    private CharSequence sendText;
    private boolean repeatMode;
    private GiftModel repeatGift;
    /** The panel's event channel; the button itself reports through its listener. */
    private GiftEventSubject eventSubject;

    public GiftSendButton(Context context) {
        this(context, null);
    }

    public GiftSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        repeatChooser = new TextView(context);
        repeatChooser.setTextColor(0xFFFFFFFF);
        repeatChooser.setPadding(16, 0, 16, 0);
        repeatChooser.setVisibility(GONE);
        repeatChooser.setOnClickListener(v -> showCustomRepeats());
        addView(repeatChooser, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        sendView = new Button(context);
        sendText = context.getString(R.string.input_send);
        sendView.setText(sendText);
        sendView.setBackgroundColor(0xFFFF4F7C);
        sendView.setTextColor(0xFFFFFFFF);
        sendView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSendButtonClick(v, selectedCustomRepeat);
            }
        });
        addView(sendView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSendClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
    }

    public void setSendEnabled(boolean enabled) {
        sendView.setEnabled(enabled);
        sendView.setAlpha(enabled ? 1f : 0.5f);
    }

    public void setSendText(String text) {
        sendText = text;
        showText();
    }

    /** Paying with beike (the second currency) shows the button in that currency's colour. */
    public void setBeikePayMode(boolean beikePayMode) {
        sendView.setBackgroundColor(beikePayMode ? 0xFF3D8BFF : 0xFFFF4F7C);
    }

    /** While a gift is being sent again and again, the button says so and names that gift. */
    public void setRepeatMode(boolean repeatMode) {
        this.repeatMode = repeatMode;
        showText();
        repeatChooser.setVisibility(!repeatMode && !customRepeats.isEmpty() ? VISIBLE : GONE);
    }

    public void setRepeatGift(GiftModel repeatGift) {
        this.repeatGift = repeatGift;
        showText();
    }

    private void showText() {
        if (!repeatMode) {
            sendView.setText(sendText);
        } else if (repeatGift != null && repeatGift.giftname != null) {
            sendView.setText(getContext().getString(R.string.ab0) + " " + repeatGift.giftname);
        } else {
            sendView.setText(R.string.ab0);
        }
    }

    public void showSayHello() {
        repeatMode = false;
        sendView.setText(R.string.gift_send_say_hello);
        repeatChooser.setVisibility(GONE);
    }

    /** The custom amounts that the chooser offers; a new list drops the earlier choice. */
    public void setCustomRepeatList(List<GiftCustomRepeatBean> list) {
        customRepeats.clear();
        if (list != null) {
            customRepeats.addAll(list);
        }
        selectedCustomRepeat = null;
        repeatChooser.setText("x1");
        repeatChooser.setVisibility(!repeatMode && !customRepeats.isEmpty() ? VISIBLE : GONE);
    }

    /** The custom amount chosen for the next send, null for one gift. */
    public GiftCustomRepeatBean getSelectedCustomRepeat() {
        return selectedCustomRepeat;
    }

    private void showCustomRepeats() {
        PopupMenu menu = new PopupMenu(getContext(), repeatChooser);
        for (int i = 0; i < customRepeats.size(); i++) {
            GiftCustomRepeatBean bean = customRepeats.get(i);
            menu.getMenu().add(0, i, i, bean.title != null ? bean.title : "x" + bean.number);
        }
        menu.setOnMenuItemClickListener(item -> {
            selectedCustomRepeat = customRepeats.get(item.getItemId());
            repeatChooser.setText(item.getTitle());
            if (listener != null) {
                listener.onCustomRepeatSelected(selectedCustomRepeat);
            }
            return true;
        });
        menu.show();
    }
}
