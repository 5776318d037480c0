/*
 * Flattens a page of lotteries into one mixed list, placing each InfoList entry directly before
 * its winners, and renders it with two view types. bindHeader replaces the whole list on refresh,
 * and addData appends the entries of a later page. getDataViewType picks the row type by checking
 * each element's class. displayMode and clickable are handed unchanged to every winner row.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.focuslottery.bean.InfoList;
import com.bralefen.focuslottery.bean.LotteryUser;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;

import java.util.ArrayList;
import java.util.List;

public class LotteryPastWinnerAdapter extends RecyclerListViewWrapper.RefreshAdapter<List<InfoList>, List<InfoList>> {

    /**
     * Raw list holding InfoList and LotteryUser objects mixed, each lottery followed by its
     * winners.
     */
    private List items = new ArrayList();
    private Context context;
    public ItemBtnListener itemBtnListener;

    private int displayMode;

    private boolean clickable;

    public LotteryPastWinnerAdapter(AdapterLoadingView.Listener listviewUtils, Context context, ItemBtnListener itemBtnListener, int displayMode, boolean clickable) {
        super(listviewUtils, context);
        this.context = context;
        this.itemBtnListener = itemBtnListener;
        this.displayMode = displayMode;
        this.clickable = clickable;
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // 10001: lottery title row, 10002: winner row
        View itemView = viewType == 10001 ? new LotteryPastWinnerTitleItem(context)
                : new LotteryPastWinnerContentItem(context, itemBtnListener, displayMode, clickable);
        return new FeedViewHolder(itemView);
    }

    @Override
    public int getDataViewType(int position) {
        // Example: one lottery with two winners gives [InfoList, LotteryUser, LotteryUser], so
        // positions 0, 1 and 2 get types 10001, 10002 and 10002.
        if (items.get(position) instanceof InfoList) {
            return 10001;

        } else return 10002;

    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected void bindHeader(List<InfoList> list) {
        // Clearing first makes a refresh replace earlier rows instead of appending to them.
        items.clear();
        // A null list here would throw, because only addData checks for null or empty input.
        for (InfoList entry : list) {
            items.add(entry);
            // A lottery without winners contributes only its title row.
            List<LotteryUser> winList = getWinners(entry);
            if (winList != null)
                items.addAll(winList);

        }
        notifyDataSetChanged();
    }

    @Override
    protected void addData(List<InfoList> list) {
        // Captured before appending, so it is the position where the new rows start.
        int oldCount = getDataCount();
        // A null or empty page leaves both the list and the displayed rows unchanged.
        if (list == null || list.size() == 0) {
            return;
        }
        for (InfoList infoList : list) {
            items.add(infoList);
            List<LotteryUser> winList = getWinners(infoList);
            if (winList != null)
                items.addAll(winList);

        }
        notifyItemInserted(oldCount);
    }

    /**
     * Returns null for a null entry, a null win list or an empty one, so callers add nothing in
     * those cases.
     */
    private List<LotteryUser> getWinners(InfoList infoList) {
        if (infoList != null && (infoList.win != null && infoList.win.size() > 0)) {
            return infoList.win;
        }
        return null;
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        // The casts below rely on the element at this position matching the type chosen by
        // getDataViewType.
        int viewType = getItemViewType(position);
        final View itemView = holder.itemView;
        switch (viewType) {
            case 10001:
                LotteryPastWinnerTitleItem item = (LotteryPastWinnerTitleItem) itemView;
                // Title rows get an empty anonymous listener.
                item.bind((InfoList) items.get(position), new LotteryPastWinnerTitleItem.LotteryPastWinnerItemClickListener() {

                });
                break;
            case 10002:
                LotteryPastWinnerContentItem contentItem = (LotteryPastWinnerContentItem) itemView;
                contentItem.bind((LotteryUser) items.get(position));

                break;
        }
    }

    /**
     * Package-private; the activity and the dialog each pass their own implementation.
     */
    interface ItemBtnListener {
        void onItemBtnClick(LotteryUser user);
    }
}
