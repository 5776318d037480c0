/*
 * Searches users for a keyword and lists them in a RecyclerView, with loading, empty and error
 * states from the base search fragment. Each call to searchUsers takes a new number from
 * searchSeq, and its listener acts only while that number is still the latest, so only the newest
 * request can fill the list or show an error. onKeywordChanged decides between sending a request
 * and redrawing rows. Follow changes reported from elsewhere update the matching row's follow flag
 * and follower count.
 */
package com.bralefen.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.search.bean.SearchInfo;
import com.bralefen.statistics.EventAgentWrapper;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoreUserFragment extends BaseSearchFragment {

    private RecyclerView userRecyclerView;

    /**
     * Users from the last response. The response handler replaces this reference with the server's
     * list, and its size drives the re-search and empty-view checks.
     */
    private List<AuchorBean> users = new ArrayList();

    private MoreUserAdapter userAdapter = new MoreUserAdapter(searchKeyword);

    /**
     * Counts the requests sent; only a reply that carries the current value is applied.
     */
    private int searchSeq;

    private void retrySearchUsers(String keyword) {
        searchUsers(keyword);
    }

    public void searchUsers(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        showLoading();
        // Example: "a" is sent with seq 1 and "ab" with seq 2; a late reply for seq 1 sees
        // searchSeq 2 and returns.
        final int seq = ++searchSeq;
        ModelRequestListener<SearchInfo> requestListener = new ModelRequestListener<SearchInfo>() {

            @Override
            public void onResponse(SearchInfo response) {
                if (seq != searchSeq) {
                    return;
                }
                hideEmptyView();
                hideErrorView();
                // A non-null response with no users shows the empty view, while a null response
                // shows the error view.
                if (response != null) {
                    if (response.users != null && response.users.size() > 0) {
                        users = response.users;
                        if (contentView != null) {
                            contentView.setVisibility(View.VISIBLE);
                        }
                        // The response handler labels the rows with the keyword this request
                        // was sent for; responses to older requests are ignored above.
                        userAdapter.setUsers(response.users, keyword);
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_content", "type", "user");
                    } else {
                        users.clear();
                        showEmptyView();
                    }
                } else {
                    users.clear();
                    showErrorView();
                }
                hideLoading();
            }

            @Override
            public void onAsyncResponse(SearchInfo response) {

            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, SearchInfo response) {
                if (seq != searchSeq) {
                    return;
                }
                users.clear();
                hideLoading();
                showErrorView();
            }
        };
        ModelAdapterRequest<SearchInfo> request = new ModelAdapterRequest<>
                (1, HttpConstant.SEARCH.USERS, requestListener);
        request.setParser(new SearchInfo.SearchInfoParser());
        request.addPostParameter("keyword", keyword);
        // Besides the keyword, the request sends live as "0".
        request.addPostParameter("live", "0");
        HttpClient.send(request);
    }


    @Override
    public void onKeywordChanged(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Searches when the keyword is new, when the list is empty and no request is running, or
        // on needReset; otherwise the rows are only redrawn. Only needReset empties the adapter at
        // once, so after a plain keyword change the old rows stay until the new reply arrives.
        if (!keyword.equals(searchKeyword) || (users.size() == 0 && !isLoading) || needReset) {
            retrySearchUsers(keyword);
            searchKeyword = keyword;
            if (needReset) {
                users.clear();
                userAdapter.setUsers(users, searchKeyword);
            }
            needReset = false;

        } else {
            userAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFollowStateChanged(String uid, boolean followed) {
        if (userAdapter != null) {
            userAdapter.updateFollowState(uid, followed);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a_2, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userRecyclerView = view.findViewById(R.id.cb0);
        contentView = userRecyclerView;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        userRecyclerView.setLayoutManager(linearLayoutManager);
        userRecyclerView.setAdapter(userAdapter);
        // Refills the adapter from users with the current searchKeyword, so a recreated view shows
        // the last result.
        userAdapter.setUsers(users, searchKeyword);
        // A running request keeps the loader, and an empty list shows the empty view.
        if (isLoading) {
            showLoading();
        } else if (users.size() == 0) {
            showEmptyView();
        }

    }

    /**
     * Keeps its own copy of the users, binds each one to a SearchUserViewHolder with the keyword,
     * and updates follow state in place.
     */
    private static class MoreUserAdapter extends RecyclerView.Adapter<SearchUserViewHolder> {

        List<AuchorBean> users = new ArrayList<>();

        Set<String> userIds = new HashSet<>();
        private String keyword;

        public MoreUserAdapter(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        /**
         * Ids are trimmed before comparing, and the follower count moves only when the flag flips:
         * followers 5 with followed false, called with true, gives 6, and a repeat leaves it at 6.
         */
        public void updateFollowState(String uid, boolean followed) {

            for (AuchorBean auchor : users) {
                if (auchor != null) {
                    if (TextUtils.equals(auchor.uid.trim(), uid.trim())) {
                        if (auchor.followed != followed) {
                            auchor.followed = followed;
                            if (followed) {
                                auchor.followers++;
                            } else {
                                auchor.followers--;
                            }
                            notifyDataSetChanged();
                        }

                    }
                }
            }
        }

        @NonNull
        @Override
        public SearchUserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View itemView = LayoutInflater.from(context).inflate(R.layout.ags, parent, false);
            return new SearchUserViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SearchUserViewHolder holder, int position) {
            AuchorBean auchor = null;
            // Out-of-range positions leave the holder unbound.
            if (position >= 0 && position < users.size()) {
                auchor = users.get(position);
            }
            if (auchor != null) {
                holder.bind(auchor, position, keyword);
            }
        }

        /**
         * Replaces the rows with a copy of the given list and sets the keyword shown in them.
         * userIds gains the new uids but is not cleared here.
         */
        void setUsers(List<AuchorBean> users, String keyword) {
            this.keyword = keyword;
            this.users.clear();
            for (AuchorBean anchor : users) {
                userIds.add(anchor.uid);
                this.users.add(anchor);
            }
            notifyDataSetChanged();
        }
    }


}
