package com.bralefen.main.feed.stagged;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.main.exploretag.ExploreTagStaggeredAdapter;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JumpUtils;

/**
 * Default taps of a staggered feed grid for the screen (context) that shows it and the source
 * (from) it reports: a card, or a card of a card group, opens its target page. Screens handle the
 * feed taps themselves and may take over the cards.
 */
public abstract class StaggeredFeedViewListenerImpl implements ExploreTagStaggeredAdapter.Listener {

    protected final Context context;
    protected final String from;

    public StaggeredFeedViewListenerImpl(Context context, String from) {
        this.context = context;
        this.from = from;
    }

    @Override
    public void onCardClick(CardInfo card, int position) {
        if (card == null || TextUtils.isEmpty(card.target) || context == null) {
            return;
        }
        EventAgentWrapper.onBannerClickEvent(context, card.target, from, position);
        JumpUtils.H5Inner.create(card.target).startWith(context);
    }

    @Override
    public void onSubCardClick(CardInfo card, int position, CardInfo parent, int arg) {
        onCardClick(card, position);
    }
}
