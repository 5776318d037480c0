/*
 * Shows group results for a search keyword in a vertical list by posting a search request and
 * filling the adapter from the answer. setKeyword decides whether a new keyword or a set
 * needReload flag calls for a fresh request through reloadSearch and searchGroups. Each answer
 * updates the fragment's groups list and the adapter's own copy, then switches the loading, empty
 * and error views. The fragment registers with the event bus when it is constructed and
 * unregisters in onDestroy, and UserBean events of type 1 or 15 rerun the current search.
 */
package com.bralefen.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.search.bean.SearchGroupBean;
import com.bralefen.search.bean.SearchInfo;
import com.bralefen.search.manager.FirstMarginTopItemDecoration;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreGroupFragment extends BaseSearchFragment{

    /**
     * Holds the last list of groups received; a response may replace it with its own list.
     * onViewCreated hands it to the adapter, so results that arrived before the view existed still
     * show.
     */
    private List<SearchGroupBean> groups = new ArrayList<>();

    private RecyclerView recyclerView;
    /**
     * Built once per fragment with showAll false, and that value is passed to every view holder it
     * creates.
     */
    private MoreGroupAdapter adapter = new MoreGroupAdapter(keyword,false);

    /**
     * The isRegistered check keeps the same instance from being registered twice, which greenrobot
     * EventBus rejects with an exception.
     */
    public MoreGroupFragment(){
        if(!EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }
    private void reloadSearch(String keyword){
        searchGroups(keyword);
    }

    /**
     * Returns at once for an empty or null keyword. Otherwise it shows loading and posts the
     * keyword with type 1 to the group search endpoint, parsing the answer into SearchInfo.
     */
    public void searchGroups(String keyword){
        if(TextUtils.isEmpty(keyword))return;

        showLoading();
        ModelRequestListener<SearchInfo> groupListener = new ModelRequestListener<SearchInfo>() {
            @Override
            public void onAsyncResponse(SearchInfo response) {

            }

            @Override
            public void onResponse(SearchInfo info) {
                // Answers for a keyword that has since been replaced are dropped, so a slow answer
                // for "ab" can't overwrite results for "abc". Loading stays shown until the
                // current request answers.
                if (!TextUtils.equals(keyword, MoreGroupFragment.this.keyword)) {
                    return;
                }
                hideError();
                hideEmpty();
                if(info!=null){
                    if(info.groups!=null&&info.groups.size()>0){
                        groups = info.groups;
                        if(contentView!=null)
                            contentView.setVisibility(View.VISIBLE);
                        // The adapter copies the items into its own list, so a later clear of
                        // groups does not empty what is displayed.
                        adapter.updateGroups(info.groups,keyword);
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(),"search_result_content","type","group");
                    }else{
                        // An empty result clears the stored groups and shows the empty view; a
                        // null result shows the error view instead.
                        groups.clear();
                        showEmpty();
                    }
                }else{
                    groups.clear();
                    showError();
                }
                hideLoading();

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, SearchInfo extra) {
                if (!TextUtils.equals(keyword, MoreGroupFragment.this.keyword)) {
                    return;
                }
                hideLoading();
                showError();
                groups.clear();
            }
        };
        ModelAdapterRequest<SearchInfo> groupRequest = new ModelAdapterRequest<SearchInfo>(1, HttpConstant.SEARCH.GROUP_URL, groupListener);
        groupRequest.setParser(new SearchInfo.SearchInfoParser());
        groupRequest.addPostParameter("keyword",keyword);
        groupRequest.addPostParameter("type",String.valueOf(1));
        HttpClient.addRequest(groupRequest);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a9x,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same RecyclerView is kept as contentView, which onResponse makes visible when
        // results arrive.
        contentView = recyclerView = (RecyclerView) view.findViewById(R.id.cap);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new FirstMarginTopItemDecoration(DisplayUtils.dip2px(10f)));
        adapter.updateGroups(groups,keyword);
        // With no request pending and no stored groups, the empty view is shown right away.
        if(loading){
            showLoading();
        }else{
            if(groups.size()==0)showEmpty();
        }
    }

    @Override
    public void setKeyword(String key) {
        if(TextUtils.isEmpty(key))return;
        // Same keyword with data or a pending load only needs a refresh
        if(!(key.equals(this.keyword)&&(groups.size()!=0||loading)&&needReload==false)){
            // This branch runs when the keyword changed, when nothing is stored and nothing is
            // loading, or when needReload is set. For example, setting "abc" twice with no results
            // and no pending request fetches again.
            this.keyword = key;
            // A forced reload first empties the list and the adapter so old results don't show
            // under the new request. needReload is then reset so the next identical keyword is not
            // fetched again.
            if(needReload==true){
                groups.clear();
                adapter.updateGroups(groups,keyword);
            }
            needReload = false;
            reloadSearch(key);
            return;
        }
        if(adapter!=null)adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBusManager.getInstance().getEventBus().isRegistered(this)){
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {

        if(isPageHidden())
            return;

        // For these two types the adapter is emptied, refilled from the stored groups and the
        // current keyword is requested again. Hidden pages skip all of this.
        if(event.type == 1 || event.type == 15) {
            adapter.clear();
            adapter.updateGroups(groups,keyword);
            reloadSearch(keyword);
        }
    }

    /**
     * Keeps its own copy of the groups and the keyword, which is passed to each holder's bind
     * along with the item count.
     */
    public static class MoreGroupAdapter extends RecyclerView.Adapter<SearchGroupViewHolder> {
        private String keyword;
        private volatile boolean showAll = false;
        List<SearchGroupBean> groups = new ArrayList<>();

        public MoreGroupAdapter(String keyword,boolean showAll) {
            this.keyword = keyword;
            this.showAll = showAll;
        }

        public void clear() {
            groups.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public void onBindViewHolder(@NonNull SearchGroupViewHolder holder, int position) {
            SearchGroupBean groupBean = null;
            // Positions outside the list bind nothing, so the holder keeps whatever it showed
            // before.
            if (position >=0 && position < groups.size()) {
                groupBean = groups.get(position);
            }
            if (groupBean != null) {
                holder.bind(groupBean, position, keyword,getItemCount());
            }
        }

        @NonNull
        @Override
        public SearchGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.agq, parent, false);
            return new SearchGroupViewHolder(view,showAll);
        }

        /**
         * Clearing before adding replaces the list rather than appending to it; the passed list is
         * only read.
         */
        void updateGroups(List<SearchGroupBean> groups, String keyword) {
            this.keyword = keyword;
            this.groups.clear();
            this.groups.addAll(groups);
            notifyDataSetChanged();
        }
    }
}
