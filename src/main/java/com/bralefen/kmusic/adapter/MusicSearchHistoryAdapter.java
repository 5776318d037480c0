/*
 * Keeps the song search's recent keywords as one newline-joined preference string, loaded once in
 * the constructor and rewritten by save after every change. addHistory and clear both go through
 * save, which also redraws the list.
 */
package com.bralefen.kmusic.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralefen.kmusic.fragment.SearchFragment;
import com.bralefen.kmusic.view.MusicSearchView;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The song search's recent keywords (newest first, at most ten, kept in the app's preferences): a
 * tap puts the keyword in the search box, which searches it.
 */
public class MusicSearchHistoryAdapter extends BaseAdapter {

    private static final String KEY = "kmusic_search_history";
    private static final int MAX = 10;

    private final SearchFragment fragment;
    private final List<String> keywords = new ArrayList<>();

    public MusicSearchHistoryAdapter(SearchFragment fragment, MusicSearchView searchView) {
        this.fragment = fragment;
        String stored = PreferenceManagerLite.getString(KEY, "");
        // Empty pieces, such as the single one an empty stored string yields, are skipped.
        for (String key : stored.split("\n")) {
            if (!key.isEmpty()) {
                keywords.add(key);
            }
        }
    }

    /**
     * Moves an existing keyword to the front instead of listing it twice, then trims from the end:
     * with ten stored, an eleventh keyword drops the oldest.
     */
    public void addHistory(String key) {
        keywords.remove(key);
        keywords.add(0, key);
        while (keywords.size() > MAX) {
            keywords.remove(keywords.size() - 1);
        }
        save();
    }

    public void clear() {
        keywords.clear();
        save();
    }

    private void save() {
        PreferenceManagerLite.setString(KEY, android.text.TextUtils.join("\n", keywords));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a TextView; padding and colour are set on every
        // bind so a new view matches a reused one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int pad = DisplayUtils.dip2px(12.0f);
        row.setPadding(pad, pad, pad, pad);
        row.setTextColor(0xFF333333);
        final String key = keywords.get(position);
        row.setText(key);
        // The listener is replaced on each bind so a recycled row sets its current keyword, not
        // the one it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.searchEdit.setText(key);
            }
        });
        return row;
    }
}
