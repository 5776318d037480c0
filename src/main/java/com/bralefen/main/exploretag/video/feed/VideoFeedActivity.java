/*
 * Builds the screen in code: a title, a progress bar shown until the first answer, a ViewPager of
 * VideoFeedFragment pages filling the rest, and a floating back-to-top button. onCreate sends one
 * request for the tag, and its answer creates one fragment per VideoFeedInfo and hands that list
 * to the pager adapter. stopRefresh and onListScrolled are public hooks that drive the progress
 * bar and the button. The button scrolls the current page through the same fragments list.
 */
package com.bralefen.main.exploretag.video.feed;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The short videos of a tag (extra "tag"): one page per video list the server gives (hot, new,
 * all). Scrolling a list down shows a "back to top" button.
 */
public class VideoFeedActivity extends FragmentActivity {

    /**
     * Page size sent with the tag request.
     */
    private static final int PAGE_SIZE = 20;

    private ViewPager viewPager;
    private ProgressBar refreshView;
    private TextView topButton;
    private VideoFeedPagerAdapter pagerAdapter;
    /**
     * The same list the pager adapter receives; pager positions index into it for the back-to-top
     * tap.
     */
    private final List<VideoFeedFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tag = getIntent().getStringExtra("tag");
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        FrameLayout root = new FrameLayout(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // A null or empty tag shows an empty title.
        title.setText(TextUtils.isEmpty(tag) ? "" : tag);
        title.setTextColor(Color.parseColor("#333333"));
        title.setPadding(pad, pad, pad, pad);
        column.addView(title);
        refreshView = new ProgressBar(this);
        column.addView(refreshView);
        viewPager = new ViewPager(this);
        // A fragment-backed pager adds its pages into the container by view id, so a pager built
        // in code needs a generated id.
        viewPager.setId(View.generateViewId());
        // A height of 0 with weight 1 makes the pager take all the space left below the title and
        // the progress bar.
        column.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(column);

        topButton = new TextView(this);
        topButton.setText("回到顶部");
        topButton.setTextColor(Color.WHITE);
        topButton.setBackgroundColor(Color.parseColor("#99000000"));
        topButton.setPadding(pad, pad / 2, pad, pad / 2);
        topButton.setVisibility(View.GONE);
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = viewPager.getCurrentItem();
                // The bounds check covers taps that come before the pages arrive, while the list
                // is still empty.
                if (current >= 0 && current < fragments.size()) {
                    fragments.get(current).scrollToTop();
                }
                topButton.setVisibility(View.GONE);
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        lp.setMargins(pad, pad, pad, pad);
        root.addView(topButton, lp);
        setContentView(root);

        pagerAdapter = new VideoFeedPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        loadFeedInfos(tag);
    }

    private void loadFeedInfos(String tag) {
        ModelAdapterRequest<VideoFeedData> request = RequestUtils.getVideoFeeds(new VideoFeedData.VideoFeedDataParser(), tag, "", PAGE_SIZE);
        request.setListener(new ModelRequestListener<VideoFeedData>() {
            @Override
            public void onAsyncResponse(VideoFeedData data) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, VideoFeedData data) {
                stopRefresh();
            }

            @Override
            public void onResponse(VideoFeedData data) {
                // Drops the answer if the activity is closing, so no fragments are added to a
                // finishing screen.
                if (isFinishing()) {
                    return;
                }
                // Rebuilt from scratch with one page per server list, in the server's order; a
                // null answer leaves no pages.
                fragments.clear();
                if (data != null) {
                    for (VideoFeedInfo info : data.getFeedInfos()) {
                        fragments.add(VideoFeedFragment.newInstance(info));
                    }
                }
                pagerAdapter.setFragments(fragments);
                // The pager only rebuilds its pages after this notice.
                pagerAdapter.notifyDataSetChanged();
                stopRefresh();
            }
        });
        HttpClient.addRequest(request);
    }

    /** A list finished its refresh. */
    public void stopRefresh() {
        refreshView.setVisibility(View.GONE);
    }

    /** A list scrolled: down shows "back to top", up hides it. */
    public void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Shows the button on a downward move past the very top, and hides it only on an upward
        // move that reaches offset 0; any other move leaves it as it is.
        if (dy > 0 && recyclerView.computeVerticalScrollOffset() > 0) {
            topButton.setVisibility(View.VISIBLE);
        } else if (dy < 0 && recyclerView.computeVerticalScrollOffset() == 0) {
            topButton.setVisibility(View.GONE);
        }
    }
}
