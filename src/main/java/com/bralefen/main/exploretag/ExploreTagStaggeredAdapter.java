package com.bralefen.main.exploretag;

import android.view.View;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.home.bean.CardInfo;

/** The staggered explore-tag grid; its screens hear the taps on its cells through Listener. */
public class ExploreTagStaggeredAdapter {

    public interface Listener {
        void onFeedClick(View view, BaseFocusFeed feed);

        void onCardClick(CardInfo card, int position);

        /** A card inside a card group (parent) was tapped. */
        void onSubCardClick(CardInfo card, int position, CardInfo parent, int arg);
    }
}
