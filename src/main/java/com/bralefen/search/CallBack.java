package com.bralefen.search;

/**
 * What a screen with a search bar hears from its SearchHolder: a search for a keyword, the search
 * dropped, the keyword cleared; and, if it cares, the user starting to type and the field emptied.
 */
public interface CallBack {

    void onCancel();

    void onSearch(String keyword);

    void onClear();

    default void onShowSearch() {
    }

    default void onEmpty() {
    }
}
