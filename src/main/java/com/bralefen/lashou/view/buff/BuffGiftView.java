package com.bralefen.lashou.view.buff;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.prinono.zego.bean.HostSyncPullBean;

import java.util.HashSet;
import java.util.Set;

/**
 * The room's buff badge: shows the discount a buff gift or the room's buff price gives and whom
 * it applies to. The items it holds ("gift" from a buff gift, "price" from the synced buff
 * price) tell the manager what is on show.
 */
public class BuffGiftView extends FrameLayout {

    private static final String ITEM_GIFT = "gift";
    private static final String ITEM_PRICE = "price";

    private final TextView textView;
    private final Set<String> items = new HashSet<>();
    private BuffGiftManager manager;
    private String userId;
    private float buffRatio = 1f;
    private long priceVersion = -1;
    private long startTime;
    private long endTime;
    /** The server's clock less this device's, from the last time state. */
    private long clockOffset;
    private boolean running;

    public BuffGiftView(Context context) {
        this(context, null);
    }

    public BuffGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void setManager(BuffGiftManager manager) {
        this.manager = manager;
    }

    /** Whether the buff on show applies to the user uid. */
    boolean matchesUser(String uid) {
        return !TextUtils.isEmpty(uid) && TextUtils.equals(uid, userId);
    }

    /** The price factor of the buff on show, 1 when there is none. */
    float getBuffRatio() {
        return buffRatio;
    }

    /** The discount as shown, e.g. "8.0折" for a ratio of 0.8; empty without a discount. */
    String getBuffText() {
        if (items.isEmpty() || buffRatio >= 1f) {
            return "";
        }
        return buffRatio * 10.0F + "折";
    }

    boolean hasItem(String item) {
        return items.contains(item);
    }

    boolean isShowing() {
        return !items.isEmpty() && getVisibility() == VISIBLE;
    }

    /**
     * Shows the buff of a buff gift. Returns false for a gift without buff properties. The
     * receiver (or the manager's user when the gift names none) is the one the buff applies to.
     */
    boolean showGift(ChatGift gift, boolean replay, int delay) {
        if (gift == null || gift.mGiftBean == null || !gift.mGiftBean.isBuffGift()) {
            return false;
        }
        GiftPropertyBean property = gift.mGiftBean.relativeInfo.property;
        buffRatio = property.buff_ratio > 0 ? property.buff_ratio : 1f;
        userId = !TextUtils.isEmpty(gift.receiverid) ? gift.receiverid
                : manager != null ? manager.getUserId() : null;
        items.add(ITEM_GIFT);
        showText();
        return true;
    }

    /** The chat gift that stands for the synced buff price: its gift, buff and receiver. */
    ChatGift buildChatGift(HostSyncPullBean.BuffPrice buffPrice, long init) {
        ChatGift gift = new ChatGift();
        GiftBean bean = new GiftBean();
        bean.giftid = String.valueOf(buffPrice.giftid);
        GiftPropertyBean property = new GiftPropertyBean();
        property.buff_type = buffPrice.buff_type;
        property.buff_ratio = buffPrice.buff_ratio;
        property.buff_time = buffPrice.buff_time;
        property.buff_room_effect = buffPrice.buff_room_effect;
        property.buff_effect = buffPrice.buff_effect;
        bean.relativeInfo = new GiftRelativeInfo();
        bean.relativeInfo.property = property;
        gift.mGiftBean = bean;
        gift.buff_total_endtime = buffPrice.total_endtime;
        if (buffPrice.active_buff_info != null) {
            gift.mReceiver = buffPrice.active_buff_info;
            gift.receiverid = buffPrice.active_buff_info.uid;
        }
        return gift;
    }

    /**
     * Takes a synced buff price. Returns true when it is news: a version not seen yet that is
     * still running at init (its end time after init). An ended price clears the price item.
     */
    boolean updateBuffPrice(HostSyncPullBean.BuffPrice buffPrice, long init) {
        if (buffPrice == null) {
            return false;
        }
        if (buffPrice.total_endtime <= init) {
            if (items.remove(ITEM_PRICE)) {
                if (!items.contains(ITEM_GIFT)) {
                    buffRatio = 1f;
                    userId = null;
                }
                showText();
            }
            return false;
        }
        if (buffPrice.version == priceVersion && items.contains(ITEM_PRICE)) {
            return false;
        }
        priceVersion = buffPrice.version;
        buffRatio = buffPrice.buff_ratio > 0 ? buffPrice.buff_ratio : 1f;
        userId = buffPrice.active_buff_info != null ? buffPrice.active_buff_info.uid : userId;
        items.add(ITEM_PRICE);
        showText();
        return true;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setEndTime(long time) {
        endTime = time;
    }

    /** The server's time now and whether the buff runs. */
    public void setTimeState(long time, boolean state) {
        clockOffset = time - System.currentTimeMillis();
        running = state;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** What is left of the running buff, in ms; 0 when none runs. */
    public long getCountdown() {
        return running ? Math.max(0, endTime - now()) : 0;
    }

    public long getTotalTime() {
        return Math.max(0, endTime - startTime);
    }

    public long getElapsedTime() {
        return Math.min(getTotalTime(), Math.max(0, now() - startTime));
    }

    void reset() {
        items.clear();
        userId = null;
        buffRatio = 1f;
        priceVersion = -1;
        textView.setText("");
        setVisibility(View.GONE);
    }

    private void showText() {
        textView.setText(getBuffText());
    }
}
