/*
 * Shows question strings in a RecyclerView, one inflated row per string, and reports the tapped
 * row's text to an optional callback. The adapter keeps its own ArrayList, filled by element from
 * the constructor argument and replaced wholesale by setQuestionsList, so later edits to the
 * caller's list never reach the rows.
 */
package com.qihoo.qchatkit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.List;

public class AskQuestionAdapter extends RecyclerView.Adapter<AskQuestionAdapter.ViewHolder> {

    private List<String> questionsList = new ArrayList<>();

    private ItemClickCallback itemClickCallback;

    public AskQuestionAdapter(List<String> suggestList, ItemClickCallback itemClickCallback){
        // A null or empty list leaves the internal list empty, so getItemCount returns 0 and no
        // rows are drawn.
        if(suggestList!=null && suggestList.size()>0){
            questionsList.addAll(suggestList);
        }
        this.itemClickCallback = itemClickCallback;
    }

    public interface ItemClickCallback{
        void onClickItem(String msg);
    }

    @Override
    public int getItemCount() {
        return questionsList.size();
    }

    public void setQuestionsList(List<String> list){
        // Clearing first means a null or empty argument empties the list instead of being ignored,
        // and notifyDataSetChanged then rebinds every visible row.
        questionsList.clear();
        if(list!=null && list.size()>0){
            questionsList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the anonymous listener can capture it; each bind installs a fresh listener,
        // replacing the one left from the view's previous position.
        final String quesiton = questionsList.get(position);
        holder.tvQuestion.setText(quesiton);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, taps do nothing.
                if(itemClickCallback!=null){
                    itemClickCallback.onClickItem(quesiton);
                }

            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ask_question, parent, false);
        return new ViewHolder(rootView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvQuestion;
        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;
            tvQuestion = (TextView) itemView.findViewById(R.id.tv_ask_question);
        }
    }

}
