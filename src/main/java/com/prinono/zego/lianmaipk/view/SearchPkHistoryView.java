/*
 * Wraps its own adapter, created once in the constructor, in a vertical list. Every word and click
 * call goes straight to that adapter.
 */
package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The PK search history panel: the recent search words, each searched again on a tap. */
public class SearchPkHistoryView extends RecyclerView {

    private final SearchPkHistoryAdapter adapter;

    public SearchPkHistoryView(@NonNull Context context) {
        this(context, null);
    }

    public SearchPkHistoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        adapter = new SearchPkHistoryAdapter(context);
        // A LinearLayoutManager is vertical by default, giving one word per row.
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    /** Shows the words. */
    public void setWords(List<String> words) {
        adapter.setWords(words);
    }

    public void setOnItemClickListener(SearchPkHistoryAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    /** Shows no word. */
    public void clearWords() {
        // Passing null makes the adapter empty its list.
        adapter.setWords(null);
    }
}
