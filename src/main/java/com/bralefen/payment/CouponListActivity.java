/*
 * Shows the user's coupons in a screen built in code: a top bar whose back arrow finishes the
 * activity, above a frame that holds the coupon list and a centred status text. load hides the
 * text and asks the list for coupons with status "NORMAL". The list's listener callbacks then call
 * show, which displays either the list or a text for empty or failed results. Tapping that text
 * calls load again. The discount and selection callbacks are empty, so tapping a coupon does
 * nothing here.
 */
package com.bralefen.payment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.payment.bean.CouponBean;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

/**
 * The user's coupons (those still usable), to look at from the wallet; nothing is picked here. An
 * empty list or a network error shows a line of text instead, which a tap loads again.
 */
public class CouponListActivity extends BaseFragmentActivity {

    static final String STATUS_NORMAL = "NORMAL";

    private CouponListView listView;
    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TopBarView topBar = new TopBarView(this);
        topBar.titleView.setText(R.string.coupon_list_title);
        topBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(topBar);
        FrameLayout content = new FrameLayout(this);
        listView = new CouponListView(this, null);
        content.addView(listView);
        stateView = new TextView(this);
        stateView.setVisibility(View.GONE);
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        content.addView(stateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // A height of 0 with weight 1 makes the content fill all the space below the top bar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        listView.setType(0);
        listView.setListener(new CouponListView.Listener() {
            @Override
            public void onLoaded() {
                // The 0 resource is never read, because show only sets text when state is true.
                show(false, 0);
            }

            @Override
            public void onEmpty() {
                show(true, R.string.coupon_list_empty);
            }

            @Override
            public void onNetworkError() {
                show(true, R.string.coupon_list_error);
            }

            @Override
            public void onDiscountChanged(float discount, String couponCode) {
            }

            @Override
            public void onCouponSelected(CouponBean info) {
            }
        });
        // The first load runs after the listener is set, so its result reaches show.
        load();
    }

    private void load() {
        // Only the text is hidden; after an error the list stays gone until onLoaded calls
        // show(false, 0).
        stateView.setVisibility(View.GONE);
        listView.loadCoupons(STATUS_NORMAL);
    }

    private void show(boolean state, int textRes) {
        listView.setVisibility(state ? View.GONE : View.VISIBLE);
        stateView.setVisibility(state ? View.VISIBLE : View.GONE);
        if (state) {
            // setText(int) looks the id up as a string resource, so it is called only when a real
            // id was passed.
            stateView.setText(textRes);
        }
    }
}
