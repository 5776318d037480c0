package com.bralefen.main.message.chatlist;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * setItems throws a NullPointerException on every call, so no item list can be handed to this
 * adapter.
 */
public class EntranceAdapter extends RecyclerView.Adapter {
    public void setItems(List<MessageContactBean> items) {
        throw null;
    }
}
