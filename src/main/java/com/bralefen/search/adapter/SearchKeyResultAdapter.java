/*
 * Shows search suggestions for a typed keyword in a RecyclerView, with the keyword highlighted in
 * each row. updateResults stores the keyword and rows and redraws the list. getItemCount then sets
 * hintOffset, which onBindViewHolder subtracts from each position to find the row, so binding
 * relies on the count having been taken first. onBindViewHolder works out divider flags for each
 * row from its neighbours. SearchKeyViewHolder.bind then shows either a live row (avatar,
 * dividers, a profile or live link) or a plain suggestion row. A click on either kind of row logs
 * an event and is passed to the listener set through setOnItemClickListener.
 */
package com.bralefen.search.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.search.SearchActivity;
import com.bralefen.search.bean.SearchKeyItemInfo;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.views.LivePowerRoundedView;
import com.ixvavan.kuaiya.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Every row uses view type 2, so one view holder class serves both live rows and suggestion rows.
 */
public class SearchKeyResultAdapter extends RecyclerView.Adapter {


    /**
     * Receives the clicked row's word, its adapter position (which includes hintOffset) and the
     * keyword the list was built for.
     */
    public interface OnItemClickLitener {
        void onItemClick(String word, int position, String keyword);
    }

    private OnItemClickLitener itemClickListener;
    /**
     * The adapter owns this list: updateResults copies the given rows into it rather than keeping
     * the caller's list.
     */
    private List<SearchKeyItemInfo> items = new ArrayList<SearchKeyItemInfo>();
    /**
     * The keyword holds the last value passed to updateResults for this adapter, and it is read
     * again when highlighting and in click callbacks.
     */
    private String keyword;
    /**
     * It is 1 while the keyword is empty and 0 otherwise; only getItemCount sets it, and it is
     * subtracted from adapter positions to index items.
     */
    private int hintOffset = 0;

    /**
     * Held weakly so the adapter does not keep the activity alive; bind reads it for the highlight
     * colour and stops if it is gone.
     */
    private WeakReference<SearchActivity> activityRef;

    public SearchKeyResultAdapter(SearchActivity activity) {
        activityRef = new WeakReference<SearchActivity>(activity);
    }

    /**
     * Example: an empty keyword with 3 items gives hintOffset 1 and a count of 4, so positions 1
     * to 3 map to items 0 to 2 and position 0 has no row.
     */
    @Override
    public int getItemCount() {
        // an empty keyword reserves one extra leading position
        if (TextUtils.isEmpty(keyword)) {
            hintOffset = 1;
        } else {
            hintOffset = 0;
        }
        return items.size() + hintOffset;
    }

    /**
     * Always 2, so onCreateViewHolder only ever builds SearchKeyViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        // Skips the reserved leading position when hintOffset is 1, which leaves that holder
        // unbound.
        if (position-hintOffset<0) return;
        if (getItemViewType(position) == 2) {
            boolean liveStyle = false;
            boolean showTopDivider = false;
            boolean showBottomDivider = false;
            // Only live rows (type 300) get dividers; rows of other types keep all three flags
            // false.
            SearchKeyItemInfo info = items.get(position - hintOffset);
            if (info.type == 300) {
                liveStyle = true;
                // The first live row in the list always gets a top divider, and a bottom one when
                // the next row is not live.
                if (position - hintOffset == 0) {
                    showTopDivider = true;
                    showBottomDivider = items.size() > 1 && items.get(1).type != 300;
                } else if (position - hintOffset > 0) {
                    // A live row gets a top divider only when the row before it is not live, so a
                    // run of live rows shares one top edge.
                    SearchKeyItemInfo lastInfo = items.get(position - hintOffset - 1);
                    if (lastInfo.type == 300) {
                        showTopDivider = false;
                    } else {
                        showTopDivider = true;
                    }
                    // This bound compares the item index with items.size() - 1, so the last item
                    // takes the else branch, which hides the bottom divider.
                    if (position - hintOffset < items.size() - 1) {
                        // Example: types [300, 300, 100] give row 0 only a top divider and row 1
                        // only a bottom divider, so the live run is framed once.
                        SearchKeyItemInfo nextInfo = items.get(position - hintOffset + 1);
                        if (nextInfo.type == 300) {
                            showBottomDivider = false;
                        } else {
                            showBottomDivider = true;
                        }
                    } else {
                        showBottomDivider = false;
                    }
                } else {
                    showTopDivider = false;
                    showBottomDivider = false;
                }
            }
            ((SearchKeyViewHolder) holder).bind(
                    info,
                    position,
                    liveStyle,
                    showTopDivider,
                    showBottomDivider);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 2:
                // The row is inflated without attaching it to the parent, so RecyclerView can add
                // it itself.
                holder = new SearchKeyViewHolder(layoutInflater.inflate(R.layout.agu, parent, false));
                break;
            default:
                holder = null;
        }
        return holder;
    }

    /**
     * Only affects rows bound after the call, because the click listeners are set inside bind.
     */
    public void setOnItemClickListener(OnItemClickLitener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces all rows and the keyword, then redraws the whole list, because
     * positions and dividers depend on neighbouring items.
     */
    public void updateResults(String keyword, List<SearchKeyItemInfo> result) {
        this.keyword = keyword;
        items.clear();
        // The result must not be null, since addAll throws a NullPointerException on a null
        // collection.
        items.addAll(result);
        notifyDataSetChanged();
    }

    /**
     * An inner (non-static) class, so bind can read the adapter's keyword, listener and activity
     * reference.
     */
    public class SearchKeyViewHolder extends RecyclerView.ViewHolder {

        private TextView wordView;
        private ImageView leftIcon;
        private ImageView typeIcon;
        //live
        private RelativeLayout liveContainer;
        private SimpleDraweeView avatarView;
        private LivePowerRoundedView liveAvatarView;
        private TextView liveWordView;
        private View topDivider;
        private View bottomDivider;
        private LinearLayout clickArea;

        /**
         * Both flags are set on every bind, even when info is null: firstInGroup copies the live
         * flag and lastInGroup copies the bottom-divider flag.
         */
        public boolean firstInGroup = false;
        public boolean lastInGroup = false;

        public SearchKeyViewHolder(View itemView) {
            super(itemView);
            // Forces the row to full width and creates wrap-content height
            // params when the inflated view has none.
            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (layoutParams == null) layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            else layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams(layoutParams);
            wordView = (TextView) itemView.findViewById(com.qihoo.qchatkit.R.id.search_key_tv);
            leftIcon = (ImageView) itemView.findViewById(R.id.b7d);
            typeIcon = (ImageView) itemView.findViewById(R.id.b7i);

            liveContainer = (RelativeLayout) itemView.findViewById(R.id.d3_);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.b7o);
            liveAvatarView = (LivePowerRoundedView) itemView.findViewById(R.id.bvd);
            liveWordView = (TextView) itemView.findViewById(R.id.ddk);
            topDivider = itemView.findViewById(R.id.eru);
            bottomDivider = itemView.findViewById(R.id.ept);
            clickArea = (LinearLayout) itemView.findViewById(R.id.bsf);
        }

        void bind(final SearchKeyItemInfo info, final int position, boolean liveStyle, boolean showTopDivider, boolean showBottomDivider) {
            firstInGroup = liveStyle;
            lastInGroup = showBottomDivider;
            if (info == null)
                return;
            itemView.setTag(info);

            final String text = info == null ? "" : info.word;
            int offset = 0;

            Activity activity = activityRef.get();
            // Binding stops here, before any view is changed, when the activity has been collected
            // or is finishing, because the highlight colour is read from its resources.
            if (activity == null || activity .isFinishing()) return;
            ForegroundColorSpan span = new ForegroundColorSpan(activity.getResources().getColor(com.qihoo.qchat.R.color.color_red_ff962a));
            SpannableStringBuilder sp = new SpannableStringBuilder(text);
            // The offset is -1 when the keyword is empty or does not occur in the word, and that
            // selects the plain-text branches below.
            offset = TextUtils.isEmpty(keyword) ? -1 : text.indexOf(keyword);
            if (info.type == 300) {//Live Style
                leftIcon.setVisibility(View.GONE);
                wordView.setVisibility(View.GONE);
                typeIcon.setVisibility(View.GONE);
                liveContainer.setVisibility(View.VISIBLE);

                // A liveid of "0" shows the plain avatar loaded through Fresco. Any other value
                // shows the live avatar, built from a new AuchorBean, with its effect at scale
                // 1.15.
                if (TextUtils.equals(info.liveid, "0")) {
                    avatarView.setVisibility(View.VISIBLE);
                    liveAvatarView.setVisibility(View.GONE);
                    FrescoImageLoader.getInstance().loadImage(avatarView, info.avatar, "search");
                } else {
                    liveAvatarView.setVisibility(View.VISIBLE);
                    AuchorBean auchorBean = new AuchorBean();
                    auchorBean.uid = info.id;
                    auchorBean.avatar = info.avatar;
                    liveAvatarView.setAuthorBean(auchorBean);
                    liveAvatarView.showLiveEffect(true, 1.15f);
                    avatarView.setVisibility(View.GONE);
                }

                // The divider flags come from onBindViewHolder and are applied only to live rows;
                // suggestion rows hide both dividers.
                if (showTopDivider) {
                    topDivider.setVisibility(View.VISIBLE);
                } else {
                    topDivider.setVisibility(View.GONE);
                }
                if (showBottomDivider) {
                    bottomDivider.setVisibility(View.VISIBLE);
                } else {
                    bottomDivider.setVisibility(View.GONE);
                }

                if (offset != -1) {
                    // highlight every occurrence of the keyword
                    do {
                        // Example: with the word "abab" and the keyword "ab", spans cover 0–2 and
                        // then 2–4. The offset then reaches 4, the word's length, and the loop
                        // stops without searching again.
                        sp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(com.qihoo.qchat.R.color.color_red_ff962a)), offset, offset + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        offset = offset + keyword.length();
                        if (offset >= text.length()) {
                            break;
                        }
                        // A miss returns -1, which ends the loop through the while test.
                        offset = text.indexOf(keyword, offset);
                    } while (offset >= 0);

                    liveWordView.setText(sp);
                } else {
                    liveWordView.setText(text);
                }
                // The inner click area opens the user's profile when liveid is "0" and the live
                // room otherwise, apart from the whole-row click set below.
                clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_suggest_click","type","suggest_popular_go");
                        if (TextUtils.equals(info.liveid, "0")) {
                            PersonalActivity.start(v.getContext(), info.id, "search", 0);
                        } else {
                            SearchActivity.openLive(v.getContext(), info.id, "", "search");
                        }
                    }
                });

                // The row click is set only while a listener exists. The position is the adapter
                // position captured at bind time, so it includes hintOffset.
                if (itemClickListener != null && info != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_suggest_click","type","suggest_popular_search");
                            itemClickListener.onItemClick(info.word, position, keyword);
                        }
                    });
                }

            } else {//Search Suggest
                // Suggestion rows show the word view and hide the live container and both
                // dividers.
                leftIcon.setVisibility(View.VISIBLE);
                wordView.setVisibility(View.VISIBLE);
                topDivider.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
                liveContainer.setVisibility(View.GONE);

                if (offset != -1) {
                    // highlight every occurrence of the keyword
                    do {
                        // Same highlight loop as in the live branch, but the result goes to
                        // wordView.
                        sp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(com.qihoo.qchat.R.color.color_red_ff962a)), offset, offset + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        offset = offset + keyword.length();
                        if (offset >= text.length()) {
                            break;
                        }
                        offset = text.indexOf(keyword, offset);
                    } while (offset >= 0);

                    wordView.setText(sp);
                } else {
                    wordView.setText(text);
                }

                // Suggestions of type 200 also show the type icon; every other non-live type hides
                // it.
                if (info.type == 200) {
                    typeIcon.setVisibility(View.VISIBLE);
                } else {
                    typeIcon.setVisibility(View.GONE);
                }

                if (itemClickListener != null && info != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs a different event type from the live row click, but hands the
                            // same word, position and keyword to the listener.
                            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_suggest_click","type","suggest_search");
                            itemClickListener.onItemClick(info.word, position, keyword);
                        }
                    });
                }
            }
        }
    }

}
