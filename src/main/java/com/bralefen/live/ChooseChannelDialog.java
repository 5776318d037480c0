/*
 * Builds its whole layout in code in onCreate: an optional note, a state line that also works as a
 * retry button, and a scrolling list of LiveChannelItemView rows. Channel data comes from the
 * LiveChannelManager singleton: a kept list is shown at once, otherwise loadChannels sends a
 * request and showChannels fills the rows when the answer arrives. The rows are kept in itemViews
 * so that a click can move the check mark across all of them before the listener is told and the
 * dialog closes.
 */
package com.bralefen.live;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel picker of the prepare-live screen, as a dialog: the rows of the cached channel list
 * (asked from the server when none is cached), the chosen one checked. Picking a row reports its
 * channel name and closes the dialog. In landscape it opens at the right edge, else at the bottom.
 */
public class ChooseChannelDialog extends Dialog {

    public interface OnChannelSelectedListener {
        void onChannelSelected(String channel);
    }

    /**
     * Fixed at construction; onCreate reads it once to place and size the window.
     */
    private final boolean landscape;
    private final OnChannelSelectedListener listener;
    private final List<LiveChannelItemView> itemViews = new ArrayList<>();
    /**
     * Name of the checked channel; starts as the caller's value and changes only when a row is
     * clicked.
     */
    private String selectedChannel;
    private LinearLayout listLayout;
    private TextView topTextView;
    /**
     * Shows the loading mark or the retry text; its click handler calls loadChannels, so a failed
     * load can be repeated on each tap.
     */
    private TextView stateView;

    public ChooseChannelDialog(Context context, String selectedChannel, int style, boolean landscape,
                               OnChannelSelectedListener listener) {
        super(context, style);
        this.selectedChannel = selectedChannel;
        this.landscape = landscape;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        topTextView = new TextView(context);
        // 15 dp converted to pixels for the current screen density, shared by the note and the
        // state line.
        int pad = DisplayUtils.dip2px(context, 15);
        topTextView.setPadding(pad, pad, pad, 0);
        topTextView.setTextColor(0xFF999999);
        root.addView(topTextView);
        stateView = new TextView(context);
        stateView.setPadding(pad, pad, pad, pad);
        stateView.setGravity(Gravity.CENTER);
        stateView.setOnClickListener(v -> loadChannels());
        root.addView(stateView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ScrollView scrollView = new ScrollView(context);
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout);
        // Height 0 with weight 1 gives the scroll view whatever height the note and the state line
        // leave.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        Window window = getWindow();
        // getWindow can return null, in which case the dialog keeps its default size and position.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Landscape gives a full-height side panel 300 dp wide at the end edge; portrait gives
            // a full-width sheet 360 dp tall at the bottom.
            if (landscape) {
                params.gravity = Gravity.END;
                params.width = DisplayUtils.dip2px(context, 300);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.gravity = Gravity.BOTTOM;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = DisplayUtils.dip2px(context, 360);
            }
            window.setAttributes(params);
        }
        LiveChannelInfo info = LiveChannelManager.getInstance().getChannelInfo();
        if (info != null) {
            showChannels(info);
        } else {
            // No kept channels yet, so the list is asked from the server; the rows appear only
            // when the answer arrives.
            loadChannels();
        }
    }

    private void loadChannels() {
        // Shown each time a load starts, including a retry started from a click on this same view.
        stateView.setVisibility(View.VISIBLE);
        stateView.setText("…");
        LiveChannelManager.getInstance().requestChannelInfo(new LiveChannelManager.ResetCallback() {
            @Override
            public void onFailure() {
                // On failure the state line shows the retry text; tapping it calls loadChannels
                // again.
                stateView.setVisibility(View.VISIBLE);
                stateView.setText(com.ixvavan.kuaiya.R.string.golive_channel_retry);
            }

            @Override
            public void onSuccess(LiveDataInfo data) {
                // A successful answer without liveTagInfo is passed on as null and ends in the
                // retry state, the same as a failure.
                showChannels(data == null ? null : data.liveTagInfo);
            }
        });
    }

    private void showChannels(LiveChannelInfo info) {
        // Null info or a null list shows the retry text and leaves any rows from an earlier call
        // in place, because the return comes before the rows are removed.
        if (info == null || info.list == null) {
            stateView.setVisibility(View.VISIBLE);
            stateView.setText(com.ixvavan.kuaiya.R.string.golive_channel_retry);
            return;
        }
        stateView.setVisibility(View.GONE);
        // The note is hidden when toptext is null or empty.
        topTextView.setVisibility(TextUtils.isEmpty(info.toptext) ? View.GONE : View.VISIBLE);
        topTextView.setText(info.toptext);
        // Rows are rebuilt from scratch so repeated loads never duplicate them; itemViews is
        // cleared together so it matches the rows shown.
        listLayout.removeAllViews();
        itemViews.clear();
        for (LiveChannelItem item : info.list) {
            LiveChannelItemView itemView = new LiveChannelItemView(getContext());
            itemView.bindData(item, selectedChannel);
            // The item is read back from the clicked row, which holds the item bindData gave it.
            itemView.setOnClickListener(v -> onItemClicked(((LiveChannelItemView) v).getChannelItem()));
            itemViews.add(itemView);
            listLayout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void onItemClicked(LiveChannelItem item) {
        // A row bound to a null item ignores clicks.
        if (item == null) {
            return;
        }
        selectedChannel = item.cname;
        // Every row is updated, not only the clicked one, so the previous check mark disappears.
        for (LiveChannelItemView itemView : itemViews) {
            itemView.updateSelection(selectedChannel);
        }
        if (listener != null) {
            listener.onChannelSelected(selectedChannel);
        }
        // Closes only after the listener has received the new channel name.
        dismiss();
    }
}
