/*
 * Lists join applications page by page from NetManagerUtils.getApplyList and lets the viewer agree
 * to or refuse each one through NetManagerUtils.dealApply. The loader keeps the offset the server
 * returns and sends it with the next loadMore, while a refresh starts again at 0. The adapter
 * flattens each page's list into one row list. Every agree or refuse goes through the base class's
 * actionListener, which on success records RESULT_OK and refreshes, so the row is drawn again with
 * its answered status.
 */
package com.bralefen.knightgroup.activities;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.bean.KnightApplyBean;
import com.bralefen.knightgroup.viewholder.KnightGroupSetDeputyColonelHolder;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The applications to join the club: the colonel or a deputy agrees to one (the applicant joins)
 * or refuses it; answered ones show their status.
 */
public class KnightGroupApplyActivity extends KnightGroupMemberListActivity<KnightApplyBean, KnightApplyBean> {

    public static void start(Activity activity, int clubId, int requestCode) {
        start(activity, KnightGroupApplyActivity.class, clubId, requestCode);
    }

    @Override
    protected int getTitleId() {
        return R.string.knight_group_apply_title;
    }

    @Override
    protected RecyclerListViewWrapper.RefreshAdapter<KnightApplyBean, KnightApplyBean> createAdapter() {
        return new RecyclerListViewWrapper.RefreshAdapter<KnightApplyBean, KnightApplyBean>(loadMoreListener, this) {
            // Holds the rows of every page loaded so far, in order. getDataCount and
            // bindDataViewHolder both read it, so a row's position is its index here.
            final List<KnightApplyBean.Item> items = new ArrayList<>();

            @Override
            protected void bindHeader(KnightApplyBean page) {
                // Clearing first makes the page given here replace the earlier rows instead of
                // being appended after them.
                items.clear();
                addData(page);
            }

            @Override
            protected void addData(KnightApplyBean page) {
                // A page with no list adds nothing but still notifies, so the view matches the
                // cleared list.
                if (page.list != null) {
                    items.addAll(page.list);
                }
                notifyDataSetChanged();
            }

            @Override
            protected void bindDataViewHolder(FeedViewHolder holder, int position) {
                // getDataCount returns items.size(), so position is always a valid index.
                final KnightApplyBean.Item item = items.get(position);
                View agree = holder.itemView.findViewById(R.id.knight_member_action);
                View refuse = holder.itemView.findViewById(R.id.knight_member_action2);
                ((android.widget.TextView) holder.itemView.findViewById(R.id.knight_member_name))
                        .setText(item.userInfo != null ? item.userInfo.getVerifiedName() : String.valueOf(item.uid));
                // An application counts as answered once approveUid is set to something other than
                // "0". Example: "" or "0" leaves both buttons active, while "1234" shows
                // statusText on a disabled agree view and hides refuse.
                boolean answered = !TextUtils.isEmpty(item.approveUid) && !"0".equals(item.approveUid);
                ((android.widget.TextView) agree).setText(answered ? item.statusText : getString(R.string.knight_group_apply_agree));
                // Disabled so an answered application can't be sent to dealApply again.
                agree.setEnabled(!answered);
                refuse.setVisibility(answered ? View.GONE : View.VISIBLE);
                // The boolean picks the answer, true to agree and false to refuse, and both use
                // the applicant's uid and this club.
                agree.setOnClickListener(v -> NetManagerUtils.dealApply(clubId, item.uid, true, actionListener()));
                refuse.setOnClickListener(v -> NetManagerUtils.dealApply(clubId, item.uid, false, actionListener()));
            }

            @Override
            protected FeedViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
                // Borrows the deputy colonel row, whose name and two action views are the ones
                // looked up in bindDataViewHolder.
                return KnightGroupSetDeputyColonelHolder.create(parent);
            }

            @Override
            public int getDataCount() {
                return items.size();
            }

            @Override
            public int getDataViewType(int position) {
                // Only one row type.
                return 0;
            }
        };
    }

    @Override
    protected RecyclerListViewWrapper.RefreshListener<KnightApplyBean, KnightApplyBean> createLoader() {
        return new RecyclerListViewWrapper.RefreshListener<KnightApplyBean, KnightApplyBean>() {
            // The start of the next page as given by the last successful answer. It stays
            // unchanged when the answer is null.
            int offset;

            void load(final RecyclerListViewWrapper.RefreshCallback<KnightApplyBean, KnightApplyBean> callback, final boolean page) {
                // page is true for a refresh, which always asks from 0. loadMore asks from the
                // stored offset.
                NetManagerUtils.getApplyList(clubId, page ? 0 : offset, new ModelRequestListener<KnightApplyBean>() {
                    @Override
                    public void onAsyncResponse(KnightApplyBean result) {
                    }

                    @Override
                    public void onResponse(KnightApplyBean result) {
                        if (result != null) {
                            offset = result.offset;
                        }
                        // A null answer reports no more pages, so paging stops.
                        boolean more = result != null && result.more;
                        if (page) {
                            // A non-null result counts as success even if its list is empty.
                            callback.onRefreshed(result, result != null, more);
                        } else {
                            callback.onMoreLoaded(result, result != null, more);
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, KnightApplyBean result) {
                        // A failure hands the wrapper no data, no success and no more pages,
                        // whatever result the failure carried.
                        if (page) {
                            callback.onRefreshed(null, false, false);
                        } else {
                            callback.onMoreLoaded(null, false, false);
                        }
                    }
                });
            }

            @Override
            public void loadPage(RecyclerListViewWrapper.RefreshCallback<KnightApplyBean, KnightApplyBean> callback, boolean cached) {
                // cached is ignored, so every refresh goes to the network.
                load(callback, true);
            }

            @Override
            public void loadMore(RecyclerListViewWrapper.RefreshCallback<KnightApplyBean, KnightApplyBean> callback) {
                load(callback, false);
            }
        };
    }
}
