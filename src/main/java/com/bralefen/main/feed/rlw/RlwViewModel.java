package com.bralefen.main.feed.rlw;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.Collections;
import java.util.List;

/**
 * View model of a paged list: it keeps the loaded rows and posts each new state of the list
 * (PageList) or a failed load (PageFailure) for MvvmRlwFragment to show.
 */
public abstract class RlwViewModel<T> extends AndroidViewModel {

    private final MutableLiveData<PageList<T>> pageListLiveData = new MutableLiveData<>();
    private final MutableLiveData<PageFailure> pageFailure = new MutableLiveData<>();
    private List<T> items = Collections.emptyList();

    public RlwViewModel(@NonNull Application application) {
        super(application);
    }

    /** Loads the first page. */
    public abstract void refresh();

    /** Loads the next page; a list of one page has none. */
    public void loadMore() {
    }

    public MutableLiveData<PageList<T>> getPageListLiveData() {
        return pageListLiveData;
    }

    public MutableLiveData<PageFailure> getPageFailure() {
        return pageFailure;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items != null ? items : Collections.<T>emptyList();
    }

    /** The rows now shown (the linear feed view models' name for getItems). */
    public List<T> currentList() {
        return getItems();
    }

    /** Takes the rows now shown (the linear feed view models' name for setItems). */
    public void submitList(List<T> items) {
        setItems(items);
    }

    public List<T> getFeeds() {
        return getItems();
    }

    public MutableLiveData<PageList<T>> pageListLiveData() {
        return pageListLiveData;
    }

    public MutableLiveData<PageList<T>> getPageListData() {
        return pageListLiveData;
    }

    public MutableLiveData<PageFailure> failureLiveData() {
        return pageFailure;
    }

    /** A row's feed was deleted (data: what the delete answered); lists of feeds drop its row. */
    public void onFeedDeleted(Object data) {
    }
}
