/*
 * Searches public rooms for a keyword and lists them in a RecyclerView, with loading, empty and
 * error states from the base search fragment. onKeywordChanged decides whether to send a new
 * request or only redraw the rows. searchPublicRooms posts the keyword, and its listener writes
 * the result into publicRooms and the nested adapter, dropping any response whose keyword is no
 * longer requestKeyword. The fragment joins the event bus when built and leaves it in onDestroy,
 * and a UserBean event of type 1 or 15 forces a fresh search. The adapter keeps its own copy of
 * the rooms, sends collect requests from row clicks and reports successes to the control listener
 * given through setSearchControlListener.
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

import com.bralefen.bean.AnchorProomBean;
import com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest.ProomCollectRequest;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.search.bean.SearchInfo;
import com.bralefen.search.listener.ISearchControlListener;
import com.bralefen.search.manager.FirstMarginTopItemDecoration;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MorePublicRoomFragment extends BaseSearchFragment {

    private RecyclerView roomRecyclerView;
    /**
     * Rooms from the last response for the current keyword. The response handler replaces this
     * reference with the server's own list, so a later clear() empties that list. Its size drives
     * the empty view in onViewCreated and the re-search check in onKeywordChanged.
     */
    private List<AnchorProomBean> publicRooms = new ArrayList();
    /**
     * Built with the value searchKeyword holds when fields are initialised; setRooms later
     * replaces the keyword the rows show. The false becomes showCollect, which is handed to every
     * row holder.
     */
    private MorePublicRoomAdapter roomAdapter = new MorePublicRoomAdapter(searchKeyword, false);
    /**
     * Keyword of the newest request sent. A response for any other keyword is dropped, so only the
     * latest search can fill the list.
     */
    private String requestKeyword;

    /**
     * Registration happens at construction, before any view exists, so events can arrive while the
     * view is absent; onEventMainThread checks isPageDestroyed first.
     */
    public MorePublicRoomFragment() {
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    private void retrySearchRooms(String keyword) {
        searchPublicRooms(keyword);
    }

    public void searchPublicRooms(String keyword) {
        // An empty or null keyword sends nothing and leaves the loading state as it was.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        showLoading();
        requestKeyword = keyword;
        ModelRequestListener<SearchInfo> requestListener = new ModelRequestListener<SearchInfo>() {

            @Override
            public void onResponse(SearchInfo response) {
                // Example: "ab" is sent, then "abc"; when the "ab" reply arrives, requestKeyword
                // is "abc", so it returns without touching views or the loading state.
                if (!keyword.equals(requestKeyword)) {
                    return;
                }
                hideEmptyView();
                hideErrorView();
                if (response != null) {
                    if (response.publicrooms != null && response.publicrooms.size() > 0) {
                        // The server's list is kept as is. appendRooms adds only rooms whose prid
                        // is not already in the adapter's roomIds, and only setRooms fills that
                        // set.
                        publicRooms = response.publicrooms;
                        if (contentView != null) {
                            contentView.setVisibility(View.VISIBLE);
                        }
                        roomAdapter.appendRooms(publicRooms);
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_content", "type", "room");
                    } else {
                        // A non-null response with no rooms counts as empty, while a null response
                        // counts as an error.
                        publicRooms.clear();
                        showEmptyView();
                    }
                } else {
                    publicRooms.clear();
                    showErrorView();
                }
                hideLoading();
            }

            @Override
            public void onAsyncResponse(SearchInfo response) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, SearchInfo response) {
                // Failures are not compared with requestKeyword, so any failure hides the loader
                // and shows the error view.
                hideLoading();
                showErrorView();
                publicRooms.clear();
            }


        };
        // Posts the keyword to the public room search endpoint, and SearchInfoParser turns the
        // reply into a SearchInfo.
        ModelAdapterRequest<SearchInfo> request = new ModelAdapterRequest<>
                (1, HttpConstant.SEARCH.PUBLIC_ROOMS, requestListener);
        request.setParser(new SearchInfo.SearchInfoParser());
        request.addPostParameter("keyword", keyword);
        HttpClient.send(request);
    }

    @Override
    public void onKeywordChanged(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // A search is sent when the keyword is new, when there are no rooms and no request is
        // running, or when needReset is set; otherwise the existing rows are only redrawn.
        // Example: the same keyword with 0 rooms and isLoading false searches again, without
        // clearing the adapter.
        if (!keyword.equals(searchKeyword) || (publicRooms.size() == 0 && !isLoading) || needReset) {
            retrySearchRooms(keyword);
            // A reset or a new keyword clears the adapter after the request has been sent. This is
            // safe only because the response is delivered later, through the listener.
            if (needReset || !keyword.equals(searchKeyword)) {
                publicRooms.clear();
                roomAdapter.setRooms(publicRooms, keyword);
            }
            needReset = false;
            // searchKeyword changes only after the request is sent. The listener compares against
            // requestKeyword, which searchPublicRooms has already set.
            searchKeyword = keyword;
        } else {
            roomAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCollectStateChanged(String uid, boolean followed) {
        if (roomAdapter != null) {
            roomAdapter.updateCollectState(uid, followed);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a9z, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the event delivery that the constructor started.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // Events that arrive once isPageDestroyed reports the page gone are ignored.
        if (isPageDestroyed()) {
            return;
        }
        int event = userBean.type;
        // A UserBean of type 1 or 15 empties the adapter and searches the current keyword again.
        // publicRooms is emptied as well, so the new response fills the list from scratch.
        if (event == 1 || event == 15) {
            //重新拉接口
            roomAdapter.clear();
            publicRooms.clear();
            roomAdapter.setRooms(publicRooms, searchKeyword);
            retrySearchRooms(searchKeyword);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The RecyclerView becomes contentView, the view that the response handler makes visible
        // on a hit.
        roomRecyclerView = view.findViewById(R.id.cap);
        contentView = roomRecyclerView;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        roomRecyclerView.setLayoutManager(linearLayoutManager);
        roomRecyclerView.setAdapter(roomAdapter);
        roomRecyclerView.addItemDecoration(new FirstMarginTopItemDecoration(DisplayUtils.dpToPx(10.0f)));
        // Rebuilds the adapter rows and roomIds from publicRooms with the current searchKeyword,
        // so a recreated view shows the last result.
        roomAdapter.setRooms(publicRooms, searchKeyword);
        // A request still in flight keeps the loader, an empty list shows the empty view, and a
        // filled list needs nothing more.
        if (isLoading) {
            showLoading();
        } else if (publicRooms.size() == 0) {
            showEmptyView();
        }
    }

    @Override
    public void setSearchControlListener(ISearchControlListener controlListener) {
        super.setSearchControlListener(controlListener);
        // Passing the listener on lets a successful collect in a row reach onCollectChanged.
        if (roomAdapter != null) {
            roomAdapter.setControlListener(controlListener);
        }
    }

    /**
     * Holds its own list of rooms and their prid set, binds them to SearchPublicRoomViewHolder
     * rows and serves as each row's click listener; the fragment feeds it through setRooms,
     * appendRooms and clear.
     */
    public static class MorePublicRoomAdapter extends RecyclerView.Adapter<SearchPublicRoomViewHolder> implements SearchPublicRoomViewHolder.OnHolderClickListener {
        List<AnchorProomBean> rooms = new ArrayList<>();

        /**
         * Ids of the rooms given to the last setRooms, which appendRooms uses to skip repeats;
         * clear and setRooms reset it.
         */
        Set<String> roomIds = new HashSet<>();
        private String keyword;


        /**
         * fromFollow is stored as showCollect and handed to each holder created later.
         */
        public MorePublicRoomAdapter(String keyword, boolean fromFollow) {
            this.keyword = keyword;
            this.showCollect = fromFollow;
        }


        public void clear() {
            roomIds.clear();
            rooms.clear();
            notifyDataSetChanged();
        }

        private ISearchControlListener controlListener;

        /**
         * Sends a collect request for the room. Only a reply with errno 0 shows the success toast
         * and reports (prid, true) to the control listener; any other errno shows nothing, and a
         * failure shows the failure toast.
         */
        @Override
        public void onJoinRoom(final String prid) {
            ProomCollectRequest.collect(prid, new ModelRequestListener<BaseBean>() {
                @Override
                public void onResponse(BaseBean response) {
                    if (response != null && response.errno == 0) {
                        ToastUtils.show(AppEnvLite.getContext(), "收藏成功");
                        if(controlListener != null){
                            controlListener.onCollectChanged(prid,true);
                        }
                    }
                }

                @Override
                public void onAsyncResponse(BaseBean response) {

                }

                @Override
                public void onFailure(HttpError error, int errorCode, String msg, BaseBean response) {
                    ToastUtils.show(AppEnvLite.getContext(), "收藏房间失败");
                }
            });
        }
        /**
         * Read only in onCreateViewHolder, so a change reaches only holders created afterwards.
         */
        private volatile boolean showCollect = false;

        @Override
        public int getItemCount() {
            return rooms.size();
        }

        /**
         * Example: with roomIds {a} and incoming [a, b], only b is appended. roomIds itself is
         * left as it was.
         */
        void appendRooms(List<AnchorProomBean> rooms) {
            List<AnchorProomBean> appendRooms = new ArrayList<>();
            for (AnchorProomBean auchorBean : rooms) {
                if (!roomIds.contains(auchorBean.prid)) {
                    appendRooms.add(auchorBean);
                }
            }
            this.rooms.addAll(appendRooms);
            notifyDataSetChanged();
        }

        /**
         * Both ids are trimmed before comparing. The count moves only when the flag actually
         * flips: collect 10 with isCollected false, called with true, gives 11, and a second
         * identical call changes nothing. Every matching room is updated.
         */
        public void updateCollectState(String prid, boolean collected) {
            for (AnchorProomBean anchor : rooms) {
                if (anchor != null) {
                    if (TextUtils.equals(anchor.prid.trim(), prid.trim())) {
                        if (anchor.isCollected != collected) {
                            anchor.isCollected = collected;
                            if (collected) {
                                anchor.collect++;
                            } else {
                                anchor.collect--;
                            }
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @NonNull
        @Override
        public SearchPublicRoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View itemView = LayoutInflater.from(context).inflate(R.layout.agr, parent, false);
            // Each row gets the showCollect flag chosen at construction.
            return new SearchPublicRoomViewHolder(itemView, showCollect);
        }

        @Override
        public void onBindViewHolder(@NonNull SearchPublicRoomViewHolder holder, int position) {
            AnchorProomBean anchor = null;
            // Out-of-range positions leave the holder unbound instead of throwing.
            if (position >= 0 && position < rooms.size()) {
                anchor = rooms.get(position);
            }
            if (anchor != null) {
                // The total count goes along with the position. The adapter registers itself so
                // that the holder's callbacks reach onJoinRoom.
                holder.bind(anchor, position, keyword,getItemCount());
                holder.setClickListener(MorePublicRoomAdapter.this);
            }
        }

        /**
         * Replaces all rows, rebuilds roomIds from the given list and changes the keyword shown in
         * the rows. The elements are copied into the adapter's own list, so clearing the caller's
         * list later does not change the rows.
         */
        void setRooms(List<AnchorProomBean> rooms, String keyword) {
            this.keyword = keyword;
            this.rooms.clear();
            this.roomIds.clear();
            for (AnchorProomBean anchor : rooms) {
                roomIds.add(anchor.prid);
                this.rooms.add(anchor);
            }
            notifyDataSetChanged();
        }

        public void setControlListener(ISearchControlListener controlListener) {
            this.controlListener = controlListener;
        }
    }


}
