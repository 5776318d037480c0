/*
 * Holds an in-memory list of chat messages and shows each one as a TextView built in code, with
 * white 12sp text on a translucent black background. Messages arrive one at a time through
 * addMessage, which appends the message and notifies only the new last position. clear() empties
 * the list and redraws everything.
 */
package com.bralefen.xiehou.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.xiehou.bean.HistoryMsgBean;

import java.util.ArrayList;
import java.util.List;

/** The chat lines of the anchor's room shown on an encounter card, one "name: text" line each. */
public class XiehouChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<HistoryMsgBean.MessagesBean> messages = new ArrayList<>();

    public XiehouChatAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    public void addMessage(HistoryMsgBean.MessagesBean message) {
        messages.add(message);
        // The message was appended, so its position is the old size: a third message lands at
        // position 2.
        notifyItemInserted(messages.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView line = new AppCompatTextView(context);
        line.setTextColor(0xFFFFFFFF);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        line.setBackgroundColor(0x66000000);
        // Four dp in pixels. At density 2.0 this is 8px, which gives 16px left and right padding,
        // 8px top and bottom, and an 8px gap below each line.
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        line.setPadding(2 * pad, pad, 2 * pad, pad);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = pad;
        line.setLayoutParams(params);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and this
        // adapter needs nothing beyond itemView.
        return new RecyclerView.ViewHolder(line) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryMsgBean.MessagesBean message = messages.get(position);
        // The "nickname: " prefix is dropped when the user info or the nickname is null, and null
        // content becomes empty text, so a message lacking both binds as an empty line.
        String name = message.userinfo != null && message.userinfo.nickname != null ? message.userinfo.nickname + ": " : "";
        ((TextView) holder.itemView).setText(name + (message.content == null ? "" : message.content));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
