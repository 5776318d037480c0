/*
 * Shows a world red packet's result in a layout built in code: a header with comment and amount,
 * the user's own amount, a list of other takers, and a Share button. setData resets the paging
 * state and asks for the first page; after that the scroll listener asks for more each time the
 * list's end comes into view. loadMore keeps one request in flight at a time and sends the
 * server's offset cursor, which each answer replaces along with the more flag. Each request
 * remembers the packet it asked for: if setData changed the packet meanwhile, the answer is
 * dropped and loading starts over for the new packet.
 */
package com.bralefen.redpacket.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.redpacket.request.receiver.Receiver;
import com.bralefen.redpacket.request.user.RpUserBean;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What became of a world red packet: its sender's comment and amount, what this user got (when
 * they opened it), and who else got how much (loaded page by page while the list is scrolled to
 * its end). Share passes the packet on to the share listener.
 */
public class WorldRedPackageDetailDialog extends Dialog {

    private final TextView headView;
    private final TextView mineView;
    private final ArrayAdapter<String> adapter;
    private final List<String> rows = new ArrayList<>();
    private WorldRedPacketItemBean item;
    private WorldRedPackageDialog.OnShareClickListener shareListener;
    /**
     * The server's cursor for the next page; "" asks for the first page.
     */
    private String offset = "";
    /**
     * Whether the server reported another page; once false, loadMore sends nothing until setData
     * sets it true again.
     */
    private boolean more;
    /**
     * True while a request is in flight, which keeps the frequent onScroll calls from sending
     * duplicates.
     */
    private boolean loading;

    public WorldRedPackageDetailDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#E8453C"));
        // Twelve density-independent pixels in pixels, used on all four sides.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        headView = new TextView(context);
        headView.setTextColor(Color.parseColor("#FFE7A6"));
        root.addView(headView);
        mineView = new TextView(context);
        mineView.setTextColor(Color.WHITE);
        mineView.setTextSize(20);
        root.addView(mineView);
        ListView list = new ListView(context);
        list.setBackgroundColor(Color.WHITE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last row is in view; with zero rows nothing happens here, since
                // the first page is started by setData.
                if (total > 0 && first + visible >= total) {
                    loadMore();
                }
            }
        });
        // Height 0 with weight 1 lets the list fill the space left between the texts above and the
        // Share button below.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button share = new Button(context);
        share.setText(R.string.world_red_packet_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share does nothing until both a listener and a packet have been set.
                if (shareListener != null && item != null) {
                    shareListener.onShare(item.comment, item);
                }
            }
        });
        root.addView(share);
        setContentView(root);
    }

    public void setShareListener(WorldRedPackageDialog.OnShareClickListener listener) {
        this.shareListener = listener;
    }

    /** The packet, and what the user got from it (null when they only look). */
    public void setData(WorldRedPacketItemBean item, Receiver receiver) {
        this.item = item;
        rows.clear();
        adapter.notifyDataSetChanged();
        // Paging is reset before loadMore below, so the new packet starts from its first page with
        // a cleared list.
        offset = "";
        more = true;
        if (item == null) {
            headView.setText("");
            mineView.setText("");
            return;
        }
        // A comment "Happy" with simple_amount "1.2k" gives "Happy  1.2k"; no comment, a null
        // simple_amount and amount 500 give "500".
        headView.setText((TextUtils.isEmpty(item.comment) ? "" : item.comment + "  ")
                + (item.simple_amount != null ? item.simple_amount : String.valueOf(item.amount)));
        mineView.setText(receiver != null && !TextUtils.isEmpty(receiver.amount) ? receiver.amount : "");
        // If a request for an earlier packet is still out, this returns at the loading check; that
        // answer then sees the changed item and loads for this packet.
        loadMore();
    }

    private void loadMore() {
        if (item == null || loading || !more) {
            return;
        }
        loading = true;
        // Captures the packet this request belongs to; each answer compares it against item to
        // tell a stale answer from a current one.
        final WorldRedPacketItemBean asked = item;
        WorldRedPackageManager.getInstance().requestRedPacketDetail(offset, asked.sender, asked.ts_id,
                new WorldRedPackageManager.WorldRedpacketDetailCallBack() {
                    @Override
                    public void onFailure(int errorCode) {
                        loading = false;
                        // A failure for the current packet is not retried here; more stays true
                        // and offset unchanged, so the next scroll to the end asks for the same
                        // page again.
                        if (asked != item) {
                            loadMore();
                        }
                    }

                    @Override
                    public void onSuccess(RpUserBean response) {
                        loading = false;
                        // A stale answer for an earlier packet is discarded without touching rows,
                        // offset or more, and the current packet's load is started.
                        if (asked != item) {
                            loadMore();
                            return;
                        }
                        if (response == null) {
                            return;
                        }
                        more = response.more;
                        // A null offset becomes "", which the next request sends as the first
                        // page's cursor.
                        offset = response.offset == null ? "" : response.offset;
                        if (response.receivers != null) {
                            for (com.bralefen.redpacket.request.user.Receiver r : response.receivers) {
                                // Each taker becomes one row, "nickname  amount", with a missing
                                // part shown as empty.
                                rows.add((r.nickname == null ? "" : r.nickname) + "  " + (r.amount == null ? "" : r.amount));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    public void closeDialog() {
        // Dismiss runs only while the dialog is showing, so calling this on a hidden dialog does
        // nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
