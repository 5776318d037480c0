package com.bralefen.imchat.ui.onclicklistener;

/**
 * A choice in the long-press menu of a chat message: where is 0 copy, 1 delete, 2 recall.
 */
public interface DialogOnclickListener {
    void onItemClick(int where, int messageId);
}
