package com.bralefen.search.listener;

/** What a search result page asks of the search screen that holds it. */
public interface ISearchControlListener {

    /** Shows another result tab: 1 users, 2 lives, 3 public rooms, 4 groups, 5 topics, 6 feeds. */
    void switchTab(int index);

    /** A public room was collected (or no longer is) from one page; the other pages show it too. */
    void onCollectChanged(String prid, boolean collected);
}
