package com.bralefen.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.search.adapter.SearchKeyResultAdapter;
import com.bralefen.search.adapter.SearchResultAdapter;
import com.bralefen.search.bean.SearchKeyInfo;
import com.bralefen.search.listener.ISearchControlListener;
import com.bralefen.user.bean.UserBean;
import com.bralefen.video.widget.FeedActivityListener;
import com.google.android.material.tabs.TabLayout;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The search screen: the search bar, the words that match what is typed (SearchKeyResultAdapter),
 * and the results of a search in tabs (SearchResultAdapter: all, users, lives, public rooms, groups,
 * topics, feeds). The pages ask it to switch tabs and hear follows, collects and likes made on one another.
 */
public class SearchActivity extends BaseFragmentActivity implements ISearchControlListener, FeedActivityListener {

    private static final String SUGGEST_COUNT = "10";

    /** The words searched on this screen before, the latest first. */
    public final RecentSearches recentSearchManager = new RecentSearches("search_recent_words");

    private SearchTopBar topBar;
    private RecyclerView suggestList;
    private SearchKeyResultAdapter suggestAdapter;
    private View resultsView;
    private ViewPager resultPager;
    private SearchResultAdapter resultAdapter;
    private boolean showingResults;

    /** Opens the user's live (liveId when known, else the live the user is in) from a search. */
    public static void openLive(Context context, String uid, String liveId, String from) {
        ActivityJumpCenter.launchByUser(context, uid, liveId, from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        topBar = findViewById(R.id.search_activity_top_bar);
        suggestList = findViewById(R.id.search_activity_suggestions);
        resultsView = findViewById(R.id.search_activity_results);
        resultPager = findViewById(R.id.search_activity_pager);

        suggestAdapter = new SearchKeyResultAdapter(this);
        suggestAdapter.setOnItemClickListener((word, position, keyword) -> searchAndShowResults(word));
        suggestList.setLayoutManager(new LinearLayoutManager(this));
        suggestList.setAdapter(suggestAdapter);

        resultAdapter = new SearchResultAdapter(getSupportFragmentManager());
        resultAdapter.setControlListener(this);
        resultPager.setAdapter(resultAdapter);
        resultPager.setOffscreenPageLimit(1);
        ((TabLayout) findViewById(R.id.search_activity_tabs)).setupWithViewPager(resultPager);

        topBar.setSearchCallback(new SearchCallback() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!showingResults) {
                    requestSuggestions(s == null ? "" : s.toString().trim());
                }
            }

            @Override
            public void onKeywordClick(String keyword) {
                showResults(false);
            }

            @Override
            public void onClearKeyword() {
                showResults(false);
            }

            @Override
            public void onSearch(String keyword) {
                searchAndShowResults(keyword);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBusManager.getInstance().getEventBus().unregister(this);
        resultAdapter.releaseFragments();
        super.onDestroy();
    }

    private void showResults(boolean shown) {
        showingResults = shown;
        resultsView.setVisibility(shown ? View.VISIBLE : View.GONE);
        suggestList.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    /** The words the server knows that start like the keyword. */
    private void requestSuggestions(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            suggestAdapter.updateResults("", new ArrayList<>());
            return;
        }
        ModelRequest<SearchKeyInfo> request = new ModelRequest<>(1, HttpConstant.SEARCH.SUGGEST_WORD, new ModelRequestListener<SearchKeyInfo>() {
            @Override
            public void onResponse(SearchKeyInfo info) {
                if (info != null && info.result != null && !showingResults
                        && TextUtils.equals(keyword, topBar.getKeywordEdit().getText().toString().trim())) {
                    suggestAdapter.updateResults(keyword, info.result);
                }
            }

            @Override
            public void onAsyncResponse(SearchKeyInfo info) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, SearchKeyInfo info) {
            }
        });
        request.addPostParameter("word", keyword);
        request.addPostParameter("num", SUGGEST_COUNT);
        HttpClient.addRequest(request);
    }

    /** Searches for the keyword: each result page is handed it, the first page shows. */
    public void searchAndShowResults(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        recentSearchManager.saveKeyword(keyword);
        showResults(true);
        if (!TextUtils.equals(topBar.getKeywordEdit().getText(), keyword)) {
            topBar.getKeywordEdit().setText(keyword);
        }
        resultAdapter.setCurrentKeyword(keyword);
        resultAdapter.notifyDataSetChanged();
        resultPager.setCurrentItem(0, false);
    }

    @Override
    public void switchTab(int index) {
        resultPager.setCurrentItem(index);
    }

    @Override
    public void onCollectChanged(String prid, boolean collected) {
        resultAdapter.dispatchKeyword(prid, collected);
    }

    /** A voice feed liked on the all page: the feeds page shows the like too. */
    @Override
    public void onFeedLiked(BaseFocusFeed feed) {
        resultAdapter.dispatchFeed(feed);
    }

    @Override
    public void onFeedAction(BaseFocusFeed feed, View view) {
        // no row calls it: nothing for the search screen to do
    }

    @Override
    public void onVoicePlay(BaseFocusFeed feed) {
        // no page of the search screen reports a voice play
    }

    /** A user followed from a result page: the other pages show it too. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        if (event != null && event.type == 3 && event.errno == 0 && !TextUtils.isEmpty(event.mUserId)) {
            resultAdapter.dispatchRefresh(event.mUserId, true);
        }
    }
}
