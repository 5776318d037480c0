/*
 * Turns a list of strings into plain padded TextView rows, and a click on a row hands its word to
 * the listener. setWords copies the given list and rebinds every row.
 */
package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The recent PK search words, newest first; a tap on one searches it again. */
public class SearchPkHistoryAdapter extends RecyclerView.Adapter<SearchPkHistoryAdapter.WordHolder> {

    public interface OnItemClickListener {
        void onItemClick(String key);
    }

    private final Context context;
    private final List<String> words = new ArrayList<>();
    private OnItemClickListener listener;

    public SearchPkHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setWords(List<String> words) {
        this.words.clear();
        // A null list clears the rows; the caller's list is copied, so later changes to it do not
        // reach the adapter.
        if (words != null) {
            this.words.addAll(words);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public WordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView word = new TextView(context);
        // 10 dp of padding, converted to pixels with the screen density.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        word.setPadding(pad, pad, pad, pad);
        return new WordHolder(word);
    }

    @Override
    public void onBindViewHolder(@NonNull WordHolder holder, int position) {
        String word = words.get(position);
        ((TextView) holder.itemView).setText(word);
        // The listener is read at click time, so one set after binding still gets the click; the
        // word is captured on each bind, so a recycled row reports its current word.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(word);
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    static class WordHolder extends RecyclerView.ViewHolder {
        WordHolder(TextView word) {
            super(word);
        }
    }
}
