/*
 * Keeps its own copy of the suggestion items and the keyword that setData receives, and builds one
 * single-line TextView per row in code. onBindViewHolder wraps each word in a
 * SpannableStringBuilder and colours every non-overlapping occurrence of the keyword. It also
 * applies the optional text colour and sets a click listener that reports the word, the bound
 * position and the keyword. setTextColor and setData both rebind every row.
 */
package com.ixvavan.kuaiya.search.search;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.search.bean.SearchKeyItemInfo;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestion list under a search box (SearchSuggestView): one row per suggested word, every
 * occurrence of the typed keyword highlighted as in SearchKeyResultAdapter; a tap hands the word,
 * its position and the keyword to the listener.
 */
public class SearchKeyAdapter extends RecyclerView.Adapter<SearchKeyAdapter.KeyViewHolder> {

    public interface OnItemClickLitener {
        void onItemClick(String word, int position, String keyword);
    }

    private final Activity activity;
    /**
     * setData fills this copy, so later changes to the caller's list do not reach the adapter.
     */
    private final List<SearchKeyItemInfo> items = new ArrayList<SearchKeyItemInfo>();
    /**
     * This is never null: setData turns a null keyword into the empty string, which turns
     * highlighting off.
     */
    private String keyword = "";
    private OnItemClickLitener itemClickListener;
    /**
     * Null means the TextView's default colour. Once a colour is set, it applies to every row.
     */
    private Integer textColor;

    public SearchKeyAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(OnItemClickLitener listener) {
        this.itemClickListener = listener;
    }

    /** The words' colour (the backpack search shows them on a dark panel). */
    public void setTextColor(int color) {
        textColor = color;
        notifyDataSetChanged();
    }

    /** Replaces every row; the keyword is what the rows highlight and what clicks report. */
    public void setData(String keyword, List<SearchKeyItemInfo> list) {
        this.keyword = keyword == null ? "" : keyword;
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView wordView = new TextView(activity);
        // The padding is 15 dp left and right and 12 dp top and bottom, converted to pixels for
        // this screen.
        int padH = DisplayUtils.dip2px(activity, 15);
        int padV = DisplayUtils.dip2px(activity, 12);
        wordView.setPadding(padH, padV, padH, padV);
        wordView.setGravity(Gravity.CENTER_VERTICAL);
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        wordView.setSingleLine(true);
        wordView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new KeyViewHolder(wordView);
    }

    @Override
    public void onBindViewHolder(KeyViewHolder holder, final int position) {
        final SearchKeyItemInfo info = items.get(position);
        // A null word binds as an empty row and is reported to the listener as the empty string.
        final String word = info.word == null ? "" : info.word;
        SpannableStringBuilder text = new SpannableStringBuilder(word);
        // Skipping an empty keyword is required. indexOf of an empty string returns the same
        // offset every time, so the loop below would never end.
        if (!TextUtils.isEmpty(keyword)) {
            int color = activity.getResources().getColor(R.color.color_red_ff962a);
            int offset = word.indexOf(keyword);
            while (offset >= 0) {
                text.setSpan(new ForegroundColorSpan(color), offset, offset + keyword.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after each match, so matches never overlap: "aaa" with
                // keyword "aa" gets one span, from 0 to 2.
                offset = word.indexOf(keyword, offset + keyword.length());
            }
        }
        holder.wordView.setText(text);
        // Rows are recycled, so only a set colour is applied; without one, rows keep the default
        // colour.
        if (textColor != null) {
            holder.wordView.setTextColor(textColor);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time, and the listener is replaced on
                // every bind.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(word, position, keyword);
                }
            }
        });
    }

    static class KeyViewHolder extends RecyclerView.ViewHolder {
        final TextView wordView;

        KeyViewHolder(TextView itemView) {
            super(itemView);
            wordView = itemView;
        }
    }
}
