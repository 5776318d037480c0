/*
 * Lists the user's unexpired virtual goods, each shown as its name and formatted expire time, in a
 * plain list. The list's empty view also carries the loading, failure and empty texts. onCreate
 * builds the adapter and calls load. load asks the mine-list manager and then, unless the activity
 * is finishing, either hands the list to show or shows the failure text.
 */
package com.bralefen.virtualimage.virtualmine;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.virtualimage.info.VirtualMallItemInfo;
import com.bralefen.virtualimage.listener.IVirtualUpdataStateListener;
import com.bralefen.virtualimage.manager.VirtualMineListManager;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/** 我的形象: the virtual goods the user owns, each with the time left until it expires. */
public class MineVirtualActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_virtual_watch);
        ListView list = findViewById(R.id.mine_virtual_list);
        emptyView = findViewById(R.id.mine_virtual_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        // The empty view doubles as the status line: it is seen while the adapter is empty, so the
        // loading and failure texts appear there.
        list.setEmptyView(emptyView);
        load();
    }

    private void load() {
        emptyView.setText(R.string.mine_virtual_loading_watch);
        VirtualMineListManager.getInstance().loadMineList(new IVirtualUpdataStateListener() {
            @Override
            public void onUpdateSuccess(List<VirtualMallItemInfo> listOwned) {
                // The answer may arrive while the activity is closing; the views are then left
                // alone.
                if (isFinishing()) {
                    return;
                }
                show(listOwned);
            }

            @Override
            public void onFailed() {
                if (isFinishing()) {
                    return;
                }
                emptyView.setText(R.string.mine_virtual_failed_watch);
            }
        }, false);
    }

    void show(List<VirtualMallItemInfo> items) {
        // Each answer replaces the whole list.
        adapter.clear();
        VirtualMineListManager manager = VirtualMineListManager.getInstance();
        if (items != null) {
            for (VirtualMallItemInfo item : items) {
                // Null entries and goods the manager counts as expired are skipped, so the empty
                // text can still show when items came back.
                if (item != null && !manager.isExpired(item)) {
                    adapter.add(item.getName() + "  " + manager.formatExpireTime(item.getExpireTime()));
                }
            }
        }
        emptyView.setText(R.string.mine_virtual_empty_watch);
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
