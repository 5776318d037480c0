/*
 * Shows the focus lottery's gift list as a grid and reports the tapped gift. The constructor wires
 * a GiftAdapter and the state text as the grid's empty view, then loads the list from
 * GiftManagerCache. The adapter reads the shared gifts list directly, so the load refills that
 * list and then notifies the adapter. The state text is seen only while the grid is empty, and
 * tells loading, empty or failed.
 */
package com.bralefen.focuslottery.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.focuslottery.BaseLotteryDialog;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the gift a lottery asks its entrants to send: the gifts of the lottery gift list (platform
 * 24) in a grid; tapping one reports it and closes the dialog.
 */
public class LotteryGiftDialog extends BaseLotteryDialog {

    /** Gift list platform of the focus lottery. */
    private static final int LOTTERY_PLATFORM = 24;

    /**
     * Receives the gift the user tapped, just before the dialog closes.
     */
    public interface OnLotteryGiftSelectedListener {
        void onGiftSelected(GiftModel gift);
    }

    private OnLotteryGiftSelectedListener listener;
    private GridView giftGrid;
    private TextView stateText;
    /**
     * Flat list of every category's gifts; the adapter and the click handler both index it by the
     * same position.
     */
    private final List<GiftModel> gifts = new ArrayList<>();

    public LotteryGiftDialog(Context context) {
        super(context, R.style.ud);
        // set here, not in initViews: the base constructor runs that before this class's fields are ready
        giftGrid.setAdapter(new GiftAdapter());
        // While gifts is empty the grid is hidden and stateText shows instead, so its text is the
        // only feedback while loading or after a failure.
        giftGrid.setEmptyView(stateText);
        loadGifts();
    }

    public void setOnLotteryGiftSelectedListener(OnLotteryGiftSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lottery_gift_dialog;
    }

    @Override
    protected void initViews() {
        giftGrid = findViewById(R.id.lottery_gift_grid);
        stateText = findViewById(R.id.lottery_gift_state);
        // position is the adapter index, which equals the index in gifts because GiftAdapter reads
        // that list; the dialog closes whether or not a listener is set.
        giftGrid.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onGiftSelected(gifts.get(position));
            }
            dismiss();
        });
    }

    private void loadGifts() {
        stateText.setText(R.string.lottery_gift_loading);
        GiftManagerCache.getInstance().fetchGiftList("lottery", LOTTERY_PLATFORM, new GiftManagerCache.GetGiftListBeanCallBack() {
            @Override
            public void onSuccess(GiftListBean bean) {
                // Categories are merged in their given order, e.g. two categories of 3 and 5 gifts
                // give 8 cells, first the 3 then the 5.
                gifts.clear();
                if (bean != null && bean.category != null) {
                    for (Category category : bean.category) {
                        gifts.addAll(category.giftModels);
                    }
                }
                // Switched to the empty message now because it only shows if the merged list came
                // out empty.
                stateText.setText(R.string.lottery_gift_empty);
                ((BaseAdapter) giftGrid.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                // Gifts from an earlier load, if any, are kept; the failure message shows only
                // while the grid has none.
                stateText.setText(R.string.lottery_gift_failed);
            }

            @Override
            public void onRepeatList(List<GiftCustomRepeatBean> list) {
            }
        });
    }

    private class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public GiftModel getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when it is a TextView, else inflates the item layout, whose
            // root must be a TextView for the cast.
            TextView cell = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) View.inflate(parent.getContext(), R.layout.lottery_gift_item, null);
            GiftModel gift = gifts.get(position);
            // Two lines: the gift's name, then its amount followed by the R.string.ayg text.
            cell.setText(gift.giftname + "\n" + gift.amount + StringUtils.getString(R.string.ayg));
            return cell;
        }
    }
}
