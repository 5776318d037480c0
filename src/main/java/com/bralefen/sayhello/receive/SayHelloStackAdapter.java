/*
 * Keeps the received greeting cards in arrival order and binds each one to a
 * SayHelloStackItemView. The swipe stack reads them by position through getCount, getItem and
 * getView.
 */
package com.bralefen.sayhello.receive;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bralefen.sayhello.R;
import com.engine.imageloader.FrescoImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The greeting cards of the swipe stack, each shown in a SayHelloStackItemView.
 */
public class SayHelloStackAdapter extends BaseAdapter {

    private final List<SayHelloCardBean> items = new ArrayList<>();
    private final Context context;

    public SayHelloStackAdapter(Context context) {
        this.context = context;
    }

    /** Appends to the cards and refreshes the attached stack. */
    public void addItems(List<SayHelloCardBean> list) {
        // list must not be null; the notification lets a registered stack add cards under the ones
        // it already shows.
        items.addAll(list);
        notifyDataSetChanged();
    }

    /** Empties the cards without notifying; the caller notifies. */
    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SayHelloCardBean getItem(int position) {
        // Out-of-range positions give null instead of throwing, and getView then returns the card
        // without filling it.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and carry no card identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!(convertView instanceof SayHelloStackItemView)) {
            convertView = new SayHelloStackItemView(context);
        }
        SayHelloStackItemView itemView = (SayHelloStackItemView) convertView;
        // A reused view may keep alphas from an earlier card, so the picture is made opaque and
        // both stamps are hidden before anything else.
        itemView.contentImage.setAlpha(1f);
        itemView.leftIndicator.setAlpha(0f);
        itemView.rightIndicator.setAlpha(0f);
        SayHelloCardBean item = getItem(position);
        if (item == null) {
            return convertView;
        }
        if (item.sender != null) {
            itemView.nameText.setText(item.sender.nickname);
            FrescoImageLoader.getInstance().displayImage(itemView.contentImage, item.sender.avatar, "sayhello");
        } else {
            itemView.nameText.setText("");
        }
        itemView.contentText.setText(item.text);
        if (item.giftInfo != null && !TextUtils.isEmpty(item.giftInfo.name)) {
            itemView.giftText.setVisibility(View.VISIBLE);
            // A count below one is shown as one; for example, num 0 reads as a gift of 1.
            itemView.giftText.setText(context.getString(R.string.say_hello_gift, item.giftInfo.name, Math.max(1, item.giftInfo.num)));
        } else {
            itemView.giftText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
