/*
 * Lists up to MAX_GIFTS gifts received in a live, built in code under a fixed title. Each gift is
 * a vertical item with an icon and a name-and-count line. The gifts come from ReceiveGiftManager
 * by the live's relate id: hasGifts lets the caller decide whether to show the view, and showGifts
 * rebuilds the row on every call. Icons are created only once Fresco is initialised; otherwise
 * each item shows its text alone.
 */
package com.bralefen.finish;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.gift.GiftInfo;
import com.bralefen.gift.ReceiveGiftManager;
import com.ixvavan.kuaiya.R;

import java.util.List;

/** The gifts the anchor received in the live, on the "live ended" screen: icon and count of each. */
public class LiveFinishGiftView extends LinearLayout {
    /**
     * With six gifts, only indices 0 to 3 are shown.
     */
    static final int MAX_GIFTS = 4;

    private final TextView titleView;
    private final LinearLayout giftsView;

    public LiveFinishGiftView(Context context) {
        this(context, null);
    }

    public LiveFinishGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setText(R.string.golive_finish_gifts);
        addView(titleView);
        giftsView = new LinearLayout(context);
        giftsView.setOrientation(HORIZONTAL);
        addView(giftsView);
    }

    /** Whether any gift was received in the live. */
    public boolean hasGifts(String relateId) {
        // An empty or null id returns false without asking the manager. Otherwise the result is
        // true only when that live's list is non-empty.
        return !TextUtils.isEmpty(relateId) && !ReceiveGiftManager.getInstance().getGiftsByLive(relateId).isEmpty();
    }

    public void showGifts(String relateId) {
        // Clearing first keeps repeated calls from stacking duplicate items.
        giftsView.removeAllViews();
        List<GiftInfo> gifts = ReceiveGiftManager.getInstance().getGiftsByLive(relateId);
        // Icons are 48 dp, truncated by the cast: density 2.0 gives 96 px and density 1.5 gives 72
        // px.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < gifts.size() && i < MAX_GIFTS; i++) {
            GiftInfo gift = gifts.get(i);
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            // A SimpleDraweeView cannot be built before Fresco is initialised, so the icon is
            // skipped in that case.
            if (Fresco.hasBeenInitialized()) {
                SimpleDraweeView icon = new SimpleDraweeView(getContext());
                // An empty icon sets a null URI, which leaves the icon blank.
                icon.setImageURI(TextUtils.isEmpty(gift.icon) ? null : Uri.parse(gift.icon));
                item.addView(icon, new LayoutParams(size, size));
            }
            TextView count = new TextView(getContext());
            count.setTextColor(0xFFFFFFFF);
            count.setText(getResources().getString(R.string.golive_finish_gift_count, gift.name, gift.count));
            item.addView(count);
            giftsView.addView(item);
        }
    }
}
