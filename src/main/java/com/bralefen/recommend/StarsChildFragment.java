/*
 * Shows a list of anchors fetched in one GET whose style and today parameters come from the
 * arguments that newInstance stores. onViewCreated wires the RecyclerView and the three state
 * views before the first load, because load and its answers switch those views through show. A
 * successful answer replaces the shared stars list, which the adapter reads directly; a failure
 * shows the error view, whose retry button loads again. Follow taps only send the request; a row's
 * followed flag changes later, when the host calls updateFollowState.
 */
package com.bralefen.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseFragment;
import com.bralefen.bean.feed.IParser;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.net.FollowCancelListener;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of anchors to follow: today's hot anchors (ActivityTodayHotAnchors hosts it with
 * isTodayHotUser set). A row opens the anchor's profile; its button follows or unfollows, and the
 * host hands the result back through updateFollowState (the follow calls post it as a UserBean on
 * the event bus).
 */
public class StarsChildFragment extends BaseFragment {

    /** GET style, today ("1" for today's hot anchors): {"list": [{uid, nickname, avatar, followed}]}. */
    static final String HOT_ANCHORS = "https://" + HttpConstant.HOST + "/recommend/hotAnchors";

    /**
     * Shared by the adapter, the load answer and updateFollowState; every change to it is followed
     * by a notify call so the RecyclerView matches it.
     */
    private final List<Star> stars = new ArrayList<>();
    private final StarsAdapter adapter = new StarsAdapter();
    private ViewLoading loadingView;
    private ViewEmpty emptyView;
    private ViewError errorView;

    /**
     * load reads these back: style defaults to "" and isTodayHotUser turns into today "1" or "0".
     */
    public static StarsChildFragment newInstance(String style, boolean isTodayHotUser) {
        StarsChildFragment fragment = new StarsChildFragment();
        Bundle args = new Bundle();
        args.putString("style", style);
        args.putBoolean("isTodayHotUser", isTodayHotUser);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stars_child_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.stars_child_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(adapter);
        // These must be found before load() runs below, because show() sets their visibility and
        // touches all three.
        loadingView = view.findViewById(com.qihoo.qchatkit.R.id.loading_view);
        emptyView = view.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        errorView = view.findViewById(com.qihoo.qchatkit.R.id.error_view);
        // Retry calls load again, which first puts the loading view back in place of the error
        // view.
        errorView.retryButton.setOnClickListener(v -> load());
        load();
    }

    /**
     * A follow (followed true) or unfollow (false) of uid has answered; state 1 is a success, which
     * the uid's row then shows. The last flag is passed as false by the host and not read.
     */
    public void updateFollowState(int state, String uid, boolean followed, boolean unused) {
        // A failed follow or unfollow, or a null uid, leaves every row as it is.
        if (state != 1 || uid == null) {
            return;
        }
        // The loop does not stop at the first match, so every row carrying this uid is updated and
        // redrawn.
        for (int i = 0; i < stars.size(); i++) {
            if (uid.equals(stars.get(i).uid)) {
                stars.get(i).followed = followed;
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * At most one of the three views is visible; passing null hides all of them and leaves the
     * list in view.
     */
    private void show(View shown) {
        loadingView.setVisibility(shown == loadingView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(shown == emptyView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(shown == errorView ? View.VISIBLE : View.GONE);
    }

    private void load() {
        show(loadingView);
        Bundle args = getArguments();
        ModelAdapterRequest<Stars> request = new ModelAdapterRequest<>(0, HOT_ANCHORS, new ModelRequestListener<Stars>() {
            @Override
            public void onAsyncResponse(Stars response) {
            }

            @Override
            public void onResponse(Stars response) {
                // When isFragmentInvalid reports true the answer is dropped, so no list or view is
                // touched.
                if (isFragmentInvalid()) {
                    return;
                }
                // The rows are replaced as a whole, not appended to.
                stars.clear();
                stars.addAll(response.list);
                adapter.notifyDataSetChanged();
                // Zero rows shows the empty view; three rows passes null, hiding all state views
                // so the list shows.
                show(stars.isEmpty() ? emptyView : null);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Stars response) {
                if (!isFragmentInvalid()) {
                    show(errorView);
                }
            }
        }, new Stars.Parser());
        request.setResponseClass(Stars.class);
        // For example newInstance("hot", true) sends style=hot and today=1; with no arguments it
        // sends style="" and today=0.
        request.addGetParameter("style", args == null ? "" : args.getString("style", ""));
        request.addGetParameter("today", args != null && args.getBoolean("isTodayHotUser") ? "1" : "0");
        HttpClient.addRequest(request);
    }

    /**
     * One row; followed is the only field changed after parsing, by updateFollowState.
     */
    static class Star {
        String uid;
        String nickname;
        String avatar;
        boolean followed;
    }

    static class Stars {
        final List<Star> list = new ArrayList<>();

        static class Parser implements IParser<Stars> {
            @Override
            public Stars parse(JSONObject json) {
                Stars stars = new Stars();
                // A null body or a missing "list" array gives an empty Stars, which the fragment
                // shows as the empty view.
                JSONArray rows = json == null ? null : json.optJSONArray("list");
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    // Rows without a uid are skipped: [{uid:"7"}, {nickname:"a"}] yields one star.
                    if (row == null || TextUtils.isEmpty(row.optString("uid"))) {
                        continue;
                    }
                    Star star = new Star();
                    // Missing text fields become "" through optString, and a missing followed
                    // becomes false.
                    star.uid = row.optString("uid");
                    star.nickname = row.optString("nickname");
                    star.avatar = row.optString("avatar");
                    star.followed = row.optBoolean("followed");
                    stars.list.add(star);
                }
                return stars;
            }
        }
    }

    /**
     * An inner class, so it reads the fragment's stars list directly rather than holding a copy.
     */
    private class StarsAdapter extends RecyclerView.Adapter<StarHolder> {
        @NonNull
        @Override
        public StarHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StarHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stars_child_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StarHolder holder, int position) {
            holder.bind(stars.get(position));
        }

        @Override
        public int getItemCount() {
            return stars.size();
        }
    }

    private static class StarHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView avatar;
        private final TextView name;
        private final TextView follow;

        StarHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.stars_child_avatar);
            name = itemView.findViewById(R.id.stars_child_name);
            follow = itemView.findViewById(R.id.stars_child_follow);
        }

        /**
         * Holders are recycled across rows, so the text and both click listeners are set again on
         * every bind for the star now shown.
         */
        void bind(Star star) {
            FrescoImageLoader.getInstance().loadImage(avatar, star.avatar, "user_avatar");
            name.setText(star.nickname);
            // The label and the selected state both follow star.followed, so the two always agree.
            follow.setText(star.followed ? R.string.stars_child_followed : R.string.stars_child_follow);
            follow.setSelected(star.followed);
            itemView.setOnClickListener(v -> PersonalActivity.start(v.getContext(), star.uid, "today_hot_anchors", 0));
            // The row is not flipped here; star.followed changes only when the host passes the
            // answer to updateFollowState.
            follow.setOnClickListener(v -> {
                if (star.followed) {
                    UserNetHelper.followCancel(star.uid, new FollowCancelListener(star.uid));
                } else {
                    // The tag "today_hot_anchors" is the same source tag the row's profile open
                    // passes.
                    UserNetHelper.follow(star.uid, null, "today_hot_anchors", null);
                }
            });
        }
    }
}
