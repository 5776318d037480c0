/*
 * Shows a horizontally scrolling row of followed users, capped at ten, with a trailing "more"
 * entry when the list is longer. The outer view inflates its layout, gives the recycler a
 * horizontal wrap-content linear layout manager and installs one adapter. setUsers and
 * setFocusParams only forward to that adapter. Each bound row stores its AuchorBean as the view
 * tag, and one shared click listener reads the tag back to open either that user's profile or the
 * full follow list.
 */
package com.bralefen.profile.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.bean.AuchorBean;
import com.bralefen.me.FocusActivity;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.recyclerview.CustomRecyclerView;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class FollowUserHorizontalView extends RelativeLayout {
    private UserRecyclerAdapter adapter;
    private CustomRecyclerView recyclerView;
    private Context context;

    public FollowUserHorizontalView(Context context) {
        super(context);
        initViews(context);
    }

    public FollowUserHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FollowUserHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        RelativeLayout.inflate(context, com.bralefen.R.layout.tw, this);
        recyclerView = (CustomRecyclerView) findViewById(R.id.d1j);
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new UserRecyclerAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    public void setUsers(List<AuchorBean> users) {
        if(adapter!=null){
            adapter.setData(users);
        }
    }

    public void setFocusParams(String uid, String nickName) {
        if (adapter != null) {
            adapter.setFocusParams(uid, nickName);
        }
    }
    /**
     * Holds the displayed users, plus the uid and title used when the "more" entry is tapped. Its
     * holders are of the TaFollowUserHorizontalView adapter's ViewHolder type, and
     * onCreateViewHolder fills their avatarView and nameView.
     */
    public static class UserRecyclerAdapter extends RecyclerView.Adapter<TaFollowUserHorizontalView.UserRecyclerAdapter.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        private List<AuchorBean> items = new ArrayList<AuchorBean>();
        private String focusUid;
        private String focusTitle;

        public UserRecyclerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // Counts every item in the list, including the added "more" entry when setData
            // appended one.
            return items.size() == 0 ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(TaFollowUserHorizontalView.UserRecyclerAdapter.ViewHolder holder, int position) {
            AuchorBean user = items.get(position);

            GoldBorderRoundedView goldBorderRoundedView=holder.avatarView;
            // Holders are recycled, so the avatar is reset before new content is applied, which
            // clears state left by the previous row.
            goldBorderRoundedView.reset();
            // A bean with an empty uid is the "more" placeholder that setData appends. It gets a
            // fixed drawable and the "more" label instead of a user's avatar and name.
            if (TextUtils.isEmpty(user.uid)) {
                goldBorderRoundedView.setAuthor(null, FrescoImageLoader.getResUri(R.drawable.b6s), 0, 0);
                holder.nameView.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.more));
            } else {
                holder.avatarView.setAuthor(user, null, 0, 0);
                holder.nameView.setText(user.getVerifiedName());
            }
            // The tag carries the bound user to the shared itemClickListener, which has no other
            // way to know the row's data.
            holder.itemView.setTag(user);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        @Override
        public TaFollowUserHorizontalView.UserRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(R.layout.ait, parent, false);
            TaFollowUserHorizontalView.UserRecyclerAdapter.ViewHolder holder = new TaFollowUserHorizontalView.UserRecyclerAdapter.ViewHolder(rootView);
            holder.avatarView= (GoldBorderRoundedView) rootView.findViewById(R.id.em4);
            holder.nameView = (TextView) rootView.findViewById(R.id.ema);
            return holder;
        }

        /**
         * Stored for the "more" entry's click. Until this is called, both values are null and are
         * passed as null to FocusActivity.
         */
        public void setFocusParams(String uid, String nickName) {
            this.focusUid = uid;
            this.focusTitle = nickName;
        }

        /**
         * Replaces the contents and expects a non-null list. Example: 15 users give the first 10
         * plus one new blank AuchorBean, 11 items in all. 10 users give exactly 10 items with no
         * extra entry.
         */
        public void setData(List<AuchorBean> users) {
            items.clear();
            if (users.size() > 10) {
                items.addAll(users.subList(0, 10));
                AuchorBean bean = new AuchorBean();
                items.add(bean);
            } else {
                items.addAll(users);
            }
            notifyDataSetChanged();
        }

        /**
         * A null tag does nothing. A non-empty uid opens that user's personal page with a fixed
         * source label. An empty uid, the "more" entry, opens the follow list using focusUid and
         * focusTitle.
         */
        public View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuchorBean user = (AuchorBean) v.getTag();
                if (user != null) {
                    if(!TextUtils.isEmpty(user.uid)){
                        String from = "others_personal_page_focus";
                        PersonalActivity.start(context, user.uid, from,0);
                    }else{
                        FocusActivity.launch(context, focusUid, focusTitle);
                    }
                }
            }
        };
    }

}
