/*
 * Builds a vertical layout holding a close text and a horizontally scrolling row of text items,
 * one per choice: fixed video and audio entries, then the user's AR roles, then the public ones.
 * The index selected marks one item. bind rebuilds every row view from items after each change.
 * With customOnly set, only AR choices get views, though indexes still refer to the full list.
 * Taps go through onItemClick, which marks an item on the first tap and saves and confirms it on
 * the second.
 */
package com.bralefen.virtuallive.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.virtuallive.info.VirtualLiveSelectInfo;
import com.bralefen.virtuallive.manager.VirtualLiveManager;
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of live modes to pick from: video, audio and the AR roles. A tap selects an item (the
 * listener's onItemSelected); a tap on the selected item confirms it (onItemConfirmed), which
 * also saves the mode and, for an AR role, the role. Embedded, the row has no close button.
 */
public class VirtualLiveSelectView extends LinearLayout {

    public interface VirtualSelectListener {
        void onItemSelected(VirtualLiveSelectInfo info, int pos);

        void onItemConfirmed(VirtualLiveSelectInfo info, int pos);

        /** The close button was tapped. */
        default void onClose() {
        }
    }

    private final LinearLayout row;
    private final TextView closeView;
    private final List<VirtualLiveSelectInfo> items = new ArrayList<>();
    private VirtualSelectListener listener;
    private boolean customOnly;
    /**
     * Index into items; -1 when nothing is marked.
     */
    private int selected = -1;

    public VirtualLiveSelectView(Context context) {
        this(context, null);
    }

    public VirtualLiveSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        closeView = new TextView(context);
        closeView.setText("×");
        closeView.setGravity(Gravity.END);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        addView(closeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        scroll.addView(row);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The row is filled at once from the saved mode and role, so the view has choices before
        // any other call.
        resetData();
    }

    public void setVirtualSelectListener(VirtualSelectListener listener) {
        this.listener = listener;
    }

    public void setEmbedded(boolean embedded) {
        closeView.setVisibility(embedded ? GONE : VISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Rebuilds the choices: video and audio, then the AR roles; the saved choice is marked. */
    public void resetData() {
        items.clear();
        VirtualLiveSelectInfo video = new VirtualLiveSelectInfo();
        video.type = VirtualLiveSelectInfo.TYPE_VIDEO;
        // The ids -1 and -2 are what selectById matches for video and audio.
        video.id = -1;
        video.name = "视频";
        items.add(video);
        VirtualLiveSelectInfo audio = new VirtualLiveSelectInfo();
        audio.type = VirtualLiveSelectInfo.TYPE_AUDIO;
        audio.id = -2;
        audio.name = "语音";
        items.add(audio);
        items.addAll(VirtualLiveManager.getMyArList());
        items.addAll(VirtualLiveManager.getPublicArList());
        selected = -1;
        String mode = VirtualLiveManager.getCurrentMode();
        long roleId = VirtualLiveRoleManager.getSelectedRoleId();
        for (int i = 0; i < items.size(); i++) {
            VirtualLiveSelectInfo info = items.get(i);
            // A choice matches when its mode equals the saved one and, for AR, its role id equals
            // the saved role. For example, mode "ar" with role 7 marks the AR item of role 7. Only
            // the first match is kept; if the mode is "ar" and no role matches, nothing is marked.
            boolean match = info.getMode().equals(mode) && (info.type != VirtualLiveSelectInfo.TYPE_AR || info.roleId == roleId);
            if (match && selected < 0) {
                selected = i;
            }
        }
        bind();
    }

    /** Only the AR roles. */
    public void showCustomViewOnly() {
        customOnly = true;
        bind();
    }

    public void showAllViews() {
        customOnly = false;
        bind();
    }

    /** Marks the choice of that name, if there is one. */
    public void selectImage(String name) {
        for (int i = 0; i < items.size(); i++) {
            // Every match overwrites selected, so with equal names the last one wins; no match
            // leaves the old mark.
            if (!TextUtils.isEmpty(name) && name.equals(items.get(i).name)) {
                selected = i;
            }
        }
        bind();
    }

    public void selectById(long id) {
        for (int i = 0; i < items.size(); i++) {
            // As with names, the last item with that id wins, and no match keeps the old mark.
            if (items.get(i).id == id) {
                selected = i;
            }
        }
        bind();
    }

    public List<VirtualLiveSelectInfo> getItems() {
        // The list itself is returned, so changes made by the caller change what bind shows.
        return items;
    }

    /** What a tap on item pos does. */
    public void onItemClick(int pos) {
        if (pos < 0 || pos >= items.size()) {
            return;
        }
        VirtualLiveSelectInfo info = items.get(pos);
        // A tap on the marked item confirms it: the mode is saved, and for an AR choice the role
        // too, so a later resetData marks the same item.
        if (pos == selected) {
            VirtualLiveManager.setLiveMode(info.getMode());
            if (info.type == VirtualLiveSelectInfo.TYPE_AR) {
                VirtualLiveRoleManager.setSelectedRoleId(info.roleId);
            }
            if (listener != null) {
                listener.onItemConfirmed(info, pos);
            }
            return;
        }
        // Any other tap only moves the mark and redraws; nothing is saved until the item is
        // confirmed.
        selected = pos;
        bind();
        if (listener != null) {
            listener.onItemSelected(info, pos);
        }
    }

    private void bind() {
        row.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            VirtualLiveSelectInfo info = items.get(i);
            // The flag is set on every item, including those hidden by customOnly, before any is
            // skipped.
            info.selected = i == selected;
            if (customOnly && info.type != VirtualLiveSelectInfo.TYPE_AR) {
                continue;
            }
            TextView item = new TextView(getContext());
            // AR choices built by the manager carry no name, so they show "AR".
            item.setText(TextUtils.isEmpty(info.name) ? "AR" : info.name);
            if (info.iconRes != 0) {
                item.setCompoundDrawablesWithIntrinsicBounds(0, info.iconRes, 0, 0);
            }
            item.setTextColor(info.selected ? Color.rgb(0xFF, 0x4F, 0x7B) : Color.WHITE);
            int pad = Math.round(10 * getResources().getDisplayMetrics().density);
            item.setPadding(pad, pad, pad, pad);
            // pos is the index in items, not in the row, so taps stay right when non-AR items are
            // skipped.
            final int pos = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(pos);
                }
            });
            row.addView(item);
        }
    }
}
