package com.bralefen.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.base.BaseFragment;
import com.bralefen.search.listener.ISearchControlListener;

/**
 * A page of the search results (SearchResultAdapter's tabs): it keeps the keyword it shows, is
 * handed a new one as the user searches, hears follow and collect changes made on other pages, and
 * shows its loading, empty and error states (the views loading_view, empty_view and error_view of
 * its layout; a tap on the error view searches again). The pages name these members variously; each
 * name here leads to the same state.
 */
public class BaseSearchFragment extends BaseFragment {

    protected String keyword;
    protected String searchKeyword;
    protected ISearchControlListener controlListener;
    protected Context context;
    /** The activity the page was first attached to. */
    protected android.app.Activity hostActivity;
    /** Whether the page is out of sight (not the tab shown). */
    protected boolean hidden = true;
    protected boolean viewDestroyed = true;
    protected boolean isViewDestroyed = true;
    /** A search of the keyword is on its way. */
    protected boolean loading;
    protected boolean isLoading;
    /** The shown result is out of date: the same keyword searches again. */
    protected boolean needRefresh;
    protected boolean needReset;
    protected boolean needReload;
    /** Where the page's feeds are shared from (source, or shareSource when set). */
    protected String source = "search";
    protected String shareSource = "";
    /** The page's content, hidden while a state view shows instead. */
    protected View contentView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewDestroyed = false;
        isViewDestroyed = false;
        View error = view.findViewById(com.qihoo.qchatkit.R.id.error_view);
        if (error != null) {
            error.setOnClickListener(v -> {
                markStale(true);
                setKeyword(searchKeyword != null ? searchKeyword : keyword);
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hidden = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        hidden = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
        isViewDestroyed = true;
    }

    /** The keyword to show results for (SearchResultAdapter hands each page the current one). */
    public void setKeyword(String keyword) {
        onKeywordChanged(keyword);
    }

    public void onKeywordChanged(String keyword) {
        if (keyword != null) {
            search(keyword);
        }
    }

    public void search(String keyword) {
    }

    public void setControlListener(ISearchControlListener controlListener) {
        setSearchControlListener(controlListener);
    }

    public void setSearchControlListener(ISearchControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /** A user was followed (or no longer is) on another page. */
    public void updateUsers(String uid, boolean followed) {
        onFollowStateChanged(uid, followed);
    }

    public void onFollowStateChanged(String uid, boolean followed) {
    }

    /** A public room was collected (or no longer is) on another page. */
    public void updatePublicRooms(String prid, boolean collected) {
        onCollectStateChanged(prid, collected);
    }

    public void onCollectStateChanged(String prid, boolean collected) {
    }

    /** The same keyword was searched again: the next setKeyword loads it anew. */
    public void markStale(boolean stale) {
        needRefresh = stale;
        needReset = stale;
        needReload = stale;
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    public boolean isPageDestroyed() {
        return viewDestroyed;
    }

    public boolean isPageHidden() {
        return hidden;
    }

    private void show(int id, boolean shown) {
        View root = getView();
        View state = root == null ? null : root.findViewById(id);
        if (state != null) {
            state.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        if (contentView != null && id != com.qihoo.qchatkit.R.id.loading_view) {
            contentView.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
    }

    public void showLoading() {
        loading = true;
        isLoading = true;
        show(com.qihoo.qchatkit.R.id.loading_view, true);
    }

    public void hideLoading() {
        loading = false;
        isLoading = false;
        show(com.qihoo.qchatkit.R.id.loading_view, false);
    }

    public void showLoadingView() {
        showLoading();
    }

    public void hideLoadingView() {
        hideLoading();
    }

    public void showEmptyView() {
        show(com.qihoo.qchatkit.R.id.empty_view, true);
    }

    public void hideEmptyView() {
        show(com.qihoo.qchatkit.R.id.empty_view, false);
    }

    public void showEmpty() {
        showEmptyView();
    }

    public void hideEmpty() {
        hideEmptyView();
    }

    public void showErrorView() {
        show(com.qihoo.qchatkit.R.id.error_view, true);
    }

    public void hideErrorView() {
        show(com.qihoo.qchatkit.R.id.error_view, false);
    }

    public void showError() {
        showErrorView();
    }

    public void hideError() {
        hideErrorView();
    }
}
