/*
 * Keeps a search bar and its suggestion list in step and reports the user's actions to the
 * screen's CallBack. The constructor registers the holder as the listener of both views, so the
 * bar's typing, searches and cancels arrive in the SearchCallback methods and the list's requests
 * in the SearchSuggestCallback ones. The history list is shared by both: an empty keyword shows it
 * as the suggestions, each search moves its keyword to the front, and loadHistory and saveHistory
 * read and write it as a JSON array under a key the caller gives.
 */
package com.bralefen.search;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.search.view.SearchSuggestCallback;
import com.bralefen.search.view.SearchSuggestView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a search bar to its suggestion list and to the screen's CallBack, and keeps the keywords
 * searched before (the newest first, at most MAX_HISTORY, once each) under a key per screen.
 */
public class SearchHolder implements SearchCallback, SearchSuggestCallback {

    public static final int MAX_HISTORY = 10;

    /**
     * May stay null; every call to it is checked first, so the holder works with no screen
     * listening.
     */
    public CallBack callBack;

    private final SearchTopBar topBar;
    private final SearchSuggestView suggestView;
    private final List<String> history = new ArrayList<>();
    private boolean autoFocus = true;
    private String from = "";

    public SearchHolder(SearchTopBar topBar, SearchSuggestView suggestView) {
        this.topBar = topBar;
        this.suggestView = suggestView;
        topBar.setSearchCallback(this);
        suggestView.setCallback(this);
    }

    /** The suggestion list asks for the bar's keyword; an empty keyword shows the history again. */
    @Override
    public String getKeyword() {
        return topBar.getKeywordEdit().getText().toString();
    }

    @Override
    public void onSuggestShown() {
        suggestView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuggestHidden() {
        // the list stays where it is while a reply replaces its words
    }

    @Override
    public void onSuggestCleared() {
        suggestView.setSuggestions(history);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /** Where the search is made (sent with suggestions, e.g. "prop_search"). */
    public void setFrom(String from) {
        // null is kept as "", so getFrom never returns null.
        this.from = from == null ? "" : from;
    }

    public String getFrom() {
        return from;
    }

    /** Whether the keyword field takes the focus (and the keyboard comes up) at once. */
    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        if (autoFocus) {
            topBar.getKeywordEdit().requestFocus();
        } else {
            topBar.getKeywordEdit().clearFocus();
        }
    }

    public List<String> getHistory() {
        // A copy, so callers cannot change the order or size that remember keeps.
        return new ArrayList<>(history);
    }

    public void loadHistory(String key) {
        // Cleared first, so a missing or unparsable value leaves an empty history instead of the
        // previous key's words.
        history.clear();
        String json = PreferenceManagerLite.getString(key);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                // Empty entries are skipped and reading stops once MAX_HISTORY words are kept, so
                // a stored array of 15 words yields its first 10.
                for (int i = 0; i < array.length() && history.size() < MAX_HISTORY; i++) {
                    String word = array.optString(i);
                    if (!TextUtils.isEmpty(word)) {
                        history.add(word);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        suggestView.setSuggestions(history);
    }

    public void saveHistory(String key) {
        JSONArray array = new JSONArray();
        for (String word : history) {
            array.put(word);
        }
        // Stored newest first, the order that loadHistory reads back.
        PreferenceManagerLite.putString(key, array.toString());
    }

    /**
     * Moves keyword to the front and drops any earlier copy of it; e.g. [a, b, c] with "b" becomes
     * [b, a, c], and a full list of 10 given a new word loses its last, oldest entry.
     */
    void remember(String keyword) {
        history.remove(keyword);
        history.add(0, keyword);
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field shows the history again instead of suggestions and tells the screen.
        if (s == null || s.length() == 0) {
            suggestView.setSuggestions(history);
            if (callBack != null) {
                callBack.onEmpty();
            }
        } else {
            suggestView.onKeywordChanged(s);
        }
    }

    @Override
    public void onKeywordClick(String keyword) {
        suggestView.setVisibility(View.VISIBLE);
        if (callBack != null) {
            callBack.onShowSearch();
        }
    }

    @Override
    public void onClearKeyword() {
        if (callBack != null) {
            callBack.onClear();
        }
    }

    @Override
    public void onSearch(String keyword) {
        // Only the in-memory list changes here; the preferences change only when saveHistory is
        // called.
        remember(keyword);
        suggestView.setVisibility(View.GONE);
        if (callBack != null) {
            callBack.onSearch(keyword);
        }
    }

    @Override
    public void onCancel() {
        suggestView.setVisibility(View.GONE);
        if (callBack != null) {
            callBack.onCancel();
        }
    }
}
