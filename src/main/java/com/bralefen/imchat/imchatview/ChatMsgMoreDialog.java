/*
 * Builds a message's long-press menu on each call to showForMessage. That call asks itemsFor for
 * the rows of the variant last given to setFrom, adds one text row per item and shows the dialog.
 * A tap dismisses it and reports the item constant and the stored message id to the listener.
 */
package com.bralefen.imchat.imchatview;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.imchat.ui.onclicklistener.DialogOnclickListener;
import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Long-press menu of a chat message. The variant (setFrom) says what the message allows:
 * 0 copy and delete, 1 delete, 2 copy (still sending), 3 delete and recall, 4 copy, delete and
 * recall. Recall is offered only for the user's own messages.
 */
public class ChatMsgMoreDialog extends Dialog {
    /**
     * The listener receives these constants, not row positions: variant 1 has a single row, which
     * reports ITEM_DELETE (1).
     */
    public static final int ITEM_COPY = 0;
    public static final int ITEM_DELETE = 1;
    public static final int ITEM_RECALL = 2;

    private final LinearLayout itemsLayout;
    private DialogOnclickListener listener;
    /**
     * Stays 0 (copy and delete) until setFrom is called.
     */
    private int from;
    private int messageId;

    public ChatMsgMoreDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(itemsLayout);
        setCanceledOnTouchOutside(true);
    }

    public void setDialogOnclickListener(DialogOnclickListener listener) {
        this.listener = listener;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    /** The menu items of the current variant, in the order shown. */
    public static List<Integer> itemsFor(int from, boolean isSelf) {
        List<Integer> items = new ArrayList<>();
        // Traces: variant 4 for the user's own message gives copy, delete, recall; variant 2 gives
        // copy only; variant 3 for someone else's message gives delete only; an unknown variant
        // such as 5 gives delete only.
        if (from == 0 || from == 2 || from == 4) {
            items.add(ITEM_COPY);
        }
        if (from != 2) {
            items.add(ITEM_DELETE);
        }
        if ((from == 3 || from == 4) && isSelf) {
            items.add(ITEM_RECALL);
        }
        return items;
    }

    public void showForMessage(int messageId, boolean isSelf) {
        // Kept in a field so each click handler reads the id of the message shown last.
        this.messageId = messageId;
        // The dialog is reused, so rows from the previous showing must be cleared or they would
        // pile up.
        itemsLayout.removeAllViews();
        for (final int item : itemsFor(from, isSelf)) {
            TextView view = new TextView(getContext());
            view.setText(item == ITEM_COPY ? R.string.im_menu_copy
                    : item == ITEM_DELETE ? R.string.im_menu_delete : R.string.im_menu_recall);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setGravity(Gravity.CENTER);
            // 14dp in pixels: at density 2 this is 28px top and bottom and 84px left and right.
            int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
            view.setPadding(padding * 3, padding, padding * 3, padding);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(item, ChatMsgMoreDialog.this.messageId);
                    }
                }
            });
            itemsLayout.addView(view);
        }
        show();
    }
}
