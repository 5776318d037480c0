/*
 * Builds the switch dialog in code and links it to CommentAreaBlockManager. show() sets each box
 * from the manager, and closing the dialog writes the checked kinds back and makes the manager
 * reread them. A kind counts as hidden when its first type is blocked, so a stored list that holds
 * only some of a kind's types shows that kind by its first type alone.
 */
package com.bralefen.detail.Comment.block;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's choice of chat messages to hide in the comment area: one switch per kind (entries,
 * gifts, follows), each kind being the chat types that carry it. The choice is stored where
 * CommentAreaBlockManager reads it, and takes effect when the dialog closes.
 */
public class CommentAreaBlockDialog extends Dialog {

    /** Entries and leaves (ChatJoinQuit). */
    private static final int[] TYPES_JOIN = {10, 16, 193};
    /** Gifts (ChatGift). */
    private static final int[] TYPES_GIFT = {30, 110, 258};
    /** Follows (ChatFocus). */
    private static final int[] TYPES_FOCUS = {17};

    /**
     * Built once in the constructor. They are read again on every show and every save.
     */
    private final CheckBox joinBox;
    private final CheckBox giftBox;
    private final CheckBox focusBox;

    public CommentAreaBlockDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtils.dip2px(16);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText("屏蔽消息");
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        joinBox = addSwitch(root, "进场消息");
        giftBox = addSwitch(root, "礼物消息");
        focusBox = addSwitch(root, "关注消息");
        setContentView(root);
        // The save runs on every dismissal. A caller that sets its own dismiss listener replaces
        // this one, and after that only hide() saves.
        setOnDismissListener(dialog -> save());
    }

    private CheckBox addSwitch(LinearLayout root, String text) {
        CheckBox box = new CheckBox(getContext());
        box.setText(text);
        root.addView(box);
        return box;
    }

    @Override
    public void show() {
        CommentAreaBlockManager manager = CommentAreaBlockManager.getInstance();
        // Each box reflects only the first type of its kind.
        joinBox.setChecked(manager.isBlocked(TYPES_JOIN[0]));
        giftBox.setChecked(manager.isBlocked(TYPES_GIFT[0]));
        focusBox.setChecked(manager.isBlocked(TYPES_FOCUS[0]));
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
        save();
    }

    /**
     * The checked kinds are written as one comma list. For example, join and follow checked gives
     * "10,16,193,17". Nothing checked writes an empty string, which reload reads as nothing
     * blocked.
     */
    private void save() {
        List<Integer> types = new ArrayList<>();
        add(types, joinBox, TYPES_JOIN);
        add(types, giftBox, TYPES_GIFT);
        add(types, focusBox, TYPES_FOCUS);
        StringBuilder value = new StringBuilder();
        for (Integer type : types) {
            if (value.length() > 0) {
                value.append(',');
            }
            value.append(type);
        }
        PreferenceManagerLite.putString(CommentAreaBlockManager.KEY, value.toString());
        // The manager caches its set, so it must reread after the write for the new choice to take
        // effect.
        CommentAreaBlockManager.getInstance().reload();
    }

    private static void add(List<Integer> types, CheckBox box, int[] kind) {
        if (box.isChecked()) {
            for (int type : kind) {
                types.add(type);
            }
        }
    }
}
