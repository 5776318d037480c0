/*
 * Flattens a multi-section search response into one list of typed rows for a ListView, and binds
 * each row to a layout chosen by its type. appendResults turns each section of SearchInfoAll
 * (public rooms, users, live feeds, replays, topics) into rows, and records where each section
 * starts in the flat list. It adds a header and a trailing "more" row only on the first page
 * (offset "0"). getView inflates a layout by type, keeps one ViewHolder in each row view's tag,
 * and calls the matching bind method. Click listeners read the holder back from the clicked view's
 * tag to open screens, follow users or ask SearchActivity to show more, and content clicks report
 * the keyword, section and in-section position through sendSearchStat.
 */
package com.ixvavan.kuaiya.search.search;

import com.bralefen.search.SearchActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.jump.JumpActivityUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.replay.ReplayActivity;
import com.ixvavan.kuaiya.search.search.bean.SearchResultBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Row type codes are shared by getView, getRelativePosition and appendResults: 1 header, 6 public
 * room, 7 more rooms, 2 user, 3 more users, 8 live feed, 9 more lives, 10 replay, 11 more replays,
 * 12 topic, 13 more topics.
 */
public class SearchResultAdapter extends BaseAdapter {

    /**
     * Index in items of the first live row of the latest page that carried lives; each such
     * appendResults call overwrites it, so relative positions count from that page's first row.
     */
    private int liveOffset;
    private int replayOffset;
    private int topicOffset;
    /**
     * Unlike the other offsets, this one is set only when offset is "0", so user rows from later
     * pages are numbered from the first page's first user row.
     */
    private int userOffset;
    /**
     * Raw section data gathered across pages. These lists hold the same objects that the rows in
     * items point to, so changes made through them (as in updateFollowed) show up in bound rows.
     * The getters return these lists themselves.
     */
    private List<AnchorProomBean> publicRooms = new ArrayList<>();
    private List<AuchorBean> users = new ArrayList<>();
    private List<String> topics = new ArrayList<>();
    private List<BaseFocusFeed> lives = new ArrayList<>();
    private List<BaseFocusFeed> replays = new ArrayList<>();
    /**
     * The flat list the ListView shows: an index here is the adapter position, and each entry's
     * type picks its layout and binder.
     */
    private ArrayList<SearchResultBean> items = new ArrayList<>();
    /**
     * Search term the current rows belong to; appendResults ignores responses for another keyword,
     * and sendSearchStat reports it.
     */
    private String keyword;
    private int publicRoomOffset;

    /**
     * The WeakReference is built and then dropped, so the adapter keeps no reference to the
     * activity. Listeners reach SearchActivity through the clicked view's context instead.
     */
    public SearchResultAdapter(SearchActivity context) {
        new WeakReference(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem returns null for positions outside items, and such positions fall back to type
        // 8.
        SearchResultBean item = getItem(position);
        if (item != null) {
            return item.type;
        }
        return 8;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType to lie in 0..count-1; the highest code
        // used is 13, hence 14.
        return 14;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The type picks the layout at inflation time. ListView only passes back views it created
        // for the same type, so a recycled view's tag holds a holder built for this layout.
        int itemViewType = getItemViewType(position);
        ViewHolder holder;
        if (view == null) {
            switch (itemViewType) {
                case 1:
                    view = View.inflate(viewGroup.getContext(), R.layout.a_f, null);
                    break;

                case 2:
                    view = View.inflate(viewGroup.getContext(), R.layout.a_h, null);
                    break;

                case 6:
                    view = View.inflate(viewGroup.getContext(), R.layout.a_e, null);
                    break;

                case 12:
                    view = View.inflate(viewGroup.getContext(), R.layout.a_g, null);
                    break;

                case 3:
                case 7:
                case 9:
                case 11:
                case 13:
                    // Types 3, 7, 9, 11 and 13 are the "more" rows; they share one layout and one
                    // label and differ only in the click listener.
                    view = View.inflate(viewGroup.getContext(), R.layout.a_d, null);
                    break;

                case 8:
                case 10:
                    // Live (8) and replay (10) rows share one card layout; bindFeed switches which
                    // stats block and labels are visible.
                    view = View.inflate(viewGroup.getContext(), R.layout.a_i, null);
                    break;

                default:
                    break;
            }
            // The holder is built once per inflated view and stored as its tag; every click
            // listener later reads it back with getTag.
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SearchResultBean item = items.get(position);
        if (item != null) {
            // bind runs first so that item and position are current before any type binder runs or
            // a later click calls getRelativePosition.
            holder.bind(item, position);
            switch (itemViewType) {
                case 1:
                    holder.bindHeader();
                    break;

                case 6:
                    holder.bindPublicRoom();
                    break;

                case 2:
                    holder.bindUser();
                    break;

                case 12:
                    holder.bindTopic();
                    break;

                case 3:
                    holder.bindMoreUsers();
                    break;

                case 13:
                    holder.bindMoreTopics();
                    break;

                case 7:
                    holder.bindMore();
                    break;

                case 10:
                    // bindFeed branches on its own code (1 live, 2 replay), not on the row type.
                    holder.bindFeed(2, replays);
                    break;

                case 11:
                    holder.bindMoreReplays();
                    break;

                case 8:
                    holder.bindFeed(1, lives);
                    break;

                case 9:
                    holder.bindMoreLives();
                    break;

                default:
                    break;
            }
        }

        return view;
    }


    /**
     * Caches a row's child views and the row it is bound to; a holder stays with its view while
     * the ListView reuses that view for other positions.
     */
    private class ViewHolder {


        public int position;
        public TextView titleView;
        private GoldBorderRoundedView anchorAvatar;
        private TextView anchorName;
        private TextView anchorWatches;
        public TextView actionText;
        public View itemView;
        /**
         * The row last bound here; listeners read this instead of looking up the adapter position.
         */
        public SearchResultBean item;
        private GoldBorderRoundedView userAvatar;
        private TextView userName;
        private TextView userDesc;
        private TextView userStats;
        private ImageView followButton;
        private TextView topicText;

        private SimpleDraweeView coverImage;
        private TextView typeLabel;
        private TextView durationText;
        private TextView feedTitle;
        private TextView authorText;
        private TextView timeText;
        private RelativeLayout liveStatsLayout;
        private RelativeLayout replayStatsLayout;
        private TextView liveWatchCount;
        private TextView liveLikeCount;
        private TextView replayWatchCount;
        private TextView replayLikeCount;


        public ViewHolder(View view) {
            this.itemView = view;
            // Every id is looked up in every layout, and ids missing from the inflated layout
            // leave their field null, so a binder must only run for row types whose layout
            // contains the views it uses.
            if (view != null) {
                titleView = (TextView) view.findViewById(R.id.cmv);
                actionText = (TextView) view.findViewById(R.id.cmp);
                coverImage = (SimpleDraweeView) view.findViewById(R.id.cnw);
                typeLabel = (TextView) view.findViewById(R.id.cnq);
                durationText = (TextView) view.findViewById(R.id.cnt);
                feedTitle = (TextView) view.findViewById(R.id.cny);
                authorText = (TextView) view.findViewById(R.id.cno);
                timeText = (TextView) view.findViewById(R.id.cnx);
                liveStatsLayout = (RelativeLayout) view.findViewById(R.id.cjm);
                replayStatsLayout = (RelativeLayout) view.findViewById(R.id.cjn);
                liveWatchCount = (TextView) view.findViewById(R.id.cnr);
                liveLikeCount = (TextView) view.findViewById(R.id.cnp);
                replayWatchCount = (TextView) view.findViewById(R.id.cnu);
                replayLikeCount = (TextView) view.findViewById(R.id.cns);
                userAvatar = (GoldBorderRoundedView) view.findViewById(R.id.cmz);
                userName = (TextView) view.findViewById(R.id.cn1);
                userDesc = (TextView) view.findViewById(R.id.cmx);
                userStats = (TextView) view.findViewById(R.id.cmy);
                followButton = (ImageView) view.findViewById(R.id.aie);
                anchorAvatar = (GoldBorderRoundedView) view.findViewById(R.id.cmr);
                anchorName = (TextView) view.findViewById(R.id.cmq);
                anchorWatches = (TextView) view.findViewById(R.id.cmt);
                topicText = (TextView) view.findViewById(R.id.cmw);
            }
        }

        /**
         * Public room "more" row; a click asks SearchActivity to show more rooms.
         */
        public void bindMore() {
            itemView.setOnClickListener(moreClickListener);
            actionText.setText(StringUtils.getString(R.string.byk, new Object[]{}));
        }

        /**
         * Hides the row when the bean has no user; otherwise it fills the avatar, name,
         * description, and follower and praise counts from the bean.
         */
        void bindUser() {
            AuchorBean user = this.item.user;
            if (user == null) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);

                userAvatar.setAuthor(user, null, 0, 0);
                userName.setText(user.getVerifiedName());
                userDesc.setText(user.getVerifiedDes());
                userStats.setText(StringUtils.getString(R.string.by9, new Object[]{user.followers, user.praises}));
                // The follow button is active only for users not yet followed who are not the
                // logged-in user; both other cases show the disabled image.
                if (!user.followed) {
                    followButton.setEnabled(true);
                    followButton.setImageResource(R.drawable.n5);
                } else {
                    followButton.setEnabled(false);
                    followButton.setImageResource(R.drawable.buv);
                }

                // the current user cannot follow themselves
                if (TextUtils.equals(UserUtilsLite.getUserId(), user.uid)) {
                    followButton.setEnabled(false);
                    followButton.setImageResource(R.drawable.buv);
                }

                // The button carries the holder as its own tag because followListener reads the
                // tag of the clicked view, which here is the button and not the row.
                followButton.setTag(this);
                followButton.setOnClickListener(followListener);
                itemView.setOnClickListener(anchorClickListener);
            }
        }


        /**
         * Only header rows reach this; the null check guards layouts without a title view.
         */
        public void bindHeader() {
            if (titleView != null) {
                titleView.setText(item.title);
            }
        }

        /**
         * Each rebind on reuse overwrites both fields, so a listener reads the row the view
         * currently shows.
         */
        public void bind(SearchResultBean item, int position) {
            this.item = item;
            this.position = position;
        }

        public void bindTopic() {
            String topic = item.topic;
            if (topic == null) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                topicText.setText(topic);
                itemView.setOnClickListener(topicClickListener);
            }
        }

        public void bindMoreReplays() {
            itemView.setOnClickListener(moreReplaysListener);
            actionText.setText(StringUtils.getString(R.string.byk, new Object[]{}));
        }

        /**
         * Topic "more" row; the listener calls SearchActivity.showMoreTopics.
         */
        public void bindMoreTopics() {
            itemView.setOnClickListener(retryClickListener);
            actionText.setText(StringUtils.getString(R.string.byk, new Object[]{}));
        }
        public void bindMoreUsers() {
            itemView.setOnClickListener(anotherClickListener);
            actionText.setText(StringUtils.getString(R.string.byk, new Object[]{}));
        }

        public void bindMoreLives() {
            itemView.setOnClickListener(moreLivesListener);
            actionText.setText(StringUtils.getString(R.string.byk, new Object[]{}));
        }

        /**
         * A public room passes only its avatar URL to setAuthor, with no user bean, and its watch
         * count is a label string followed by NumberUtils.formatCount.
         */
        public void bindPublicRoom() {
            AnchorProomBean proom = item.publicRoom;
            if (proom == null) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                anchorAvatar.setAuthor(null, proom.avatar, 0, 0);
                anchorName.setText(proom.prname);
                anchorWatches.setText(itemView.getContext().getString(R.string.byq) + NumberUtils.formatCount(proom.watches));
                itemView.setOnClickListener(publicRoomClickListener);
            }
        }


        /**
         * Position of the item within its own section, or -1 for non-content rows.
         */
        public int getRelativePosition() {
            // Subtracts the section start recorded by appendResults. Example: on a first page with
            // a header at 0, rooms at 1 and 2 (publicRoomOffset 1), a more row at 3, a users
            // header at 4 and users from 5 (userOffset 5), the user at position 6 gives 6 - 5 = 1.
            // Headers and "more" rows keep -1.
            int i = -1;
            if (item != null) {
                switch (item.type) {
                    case 6:
                        i = position - publicRoomOffset;
                        break;

                    case 2:
                        i = position - userOffset;
                        break;

                    case 10:
                        i = position - replayOffset;
                        break;

                    case 12:
                        i = position - topicOffset;
                        break;

                    case 8:
                        i = position - liveOffset;
                        break;

                    default:
                        break;
                }
            }
            return i;
        }

        /**
         * The list argument is only null-checked, and the data come from item.liveFeed or
         * item.replayFeed. The click listener is set before the checks, so hidden rows carry it as
         * well.
         */
        public void bindFeed(int type, List<BaseFocusFeed> lives) {
            if (type == 1) {
                itemView.setOnClickListener(playbackLiveListener);
                BaseFocusFeed feed = item.liveFeed;
                // Rows missing a feed or author are hidden instead of bound, which also keeps the
                // author calls below from failing.
                if (feed == null || feed.author == null || lives == null) {
                    itemView.setVisibility(View.GONE);
                } else {
                    // The cast relies on liveFeed having been filled from r.lives, whose entries
                    // must be LiveFeed instances.
                    LiveFeed live = (LiveFeed) feed;
                    itemView.setVisibility(View.VISIBLE);
                    FrescoImageLoader.getInstance().loadImage(coverImage, live.image, "feed");

                    typeLabel.setVisibility(View.VISIBLE);

                    durationText.setVisibility(View.GONE);

                    liveStatsLayout.setVisibility(View.VISIBLE);
                    replayStatsLayout.setVisibility(View.GONE);

                    // Live cards show the count without a suffix, while replay cards below append
                    // watch and like words.
                    setLeftIcon(liveWatchCount, R.drawable.bwp);
                    liveWatchCount.setText(live.watches + "");

                    setLeftIcon(liveLikeCount, R.drawable.bwo);
                    liveLikeCount.setText(live.praises + "");

                    // The label is chosen in order: VR first, then private, and otherwise the
                    // default live label.
                    if (live.isVR()) {
                        typeLabel.setText("VR");

                    } else if (live.isPrivacy()) {
                        typeLabel.setText(StringUtils.getString(R.string.byr, new Object[]{}));
                    } else {
                        typeLabel.setText(StringUtils.getString(R.string.aso, new Object[]{}));
                    }

                    feedTitle.setText(live.title);

                    if (live.author != null) {
                        authorText.setText("@ " + live.author.getVerifiedName());
                    }
                    timeText.setText(TimeUtils.formatPublishTime(live.publishtime));
                }
            } else if (type == 2) {
                itemView.setOnClickListener(playbackReplayListener);
                BaseFocusFeed feed2 = item.replayFeed;
                if (feed2 == null || feed2.author == null || lives == null) {
                    itemView.setVisibility(View.GONE);
                } else {
                    ReplayFeed live = (ReplayFeed) feed2;
                    itemView.setVisibility(View.VISIBLE);
                    FrescoImageLoader.getInstance().loadImage(coverImage, live.image, "feed");

                    typeLabel.setVisibility(View.GONE);

                    durationText.setVisibility(View.VISIBLE);
                    liveStatsLayout.setVisibility(View.GONE);
                    replayStatsLayout.setVisibility(View.VISIBLE);

                    setLeftIcon(replayWatchCount, R.drawable.bwp);
                    replayWatchCount.setText(live.watches + "观看");

                    setLeftIcon(replayLikeCount, R.drawable.bwo);
                    replayLikeCount.setText(live.praises + "赞");

                    // formatDuration can throw NumberFormatException on a duration it cannot
                    // parse; the row then shows "-" and still binds.
                    try {
                        durationText.setText(TimeUtils.formatDuration(live.duration));
                    } catch (NumberFormatException e) {
                        durationText.setText("-");
                    }

                    // An empty title falls back to the author's verified name followed by "的直播".
                    feedTitle.setText(TextUtils.isEmpty(live.title) ? live.author.getVerifiedName() + "的直播" : live.title);
                    authorText.setText(live.author.getVerifiedName());
                    timeText.setText(TimeUtils.formatReplayTime(live.publishtime));
                }
            } else {
                itemView.setVisibility(View.GONE);
            }
        }

        /**
         * setCompoundDrawables draws nothing unless the drawable has bounds, so they are set first
         * to a 12dp square; the icon sits left of the count with 4dp padding.
         */
        private void setLeftIcon(TextView num, int drawableRes) {
            Drawable drawable = BaseApplication.getContext().getResources().getDrawable(drawableRes);
            drawable.setBounds(0, 0, DensityUtil.dip2px(12), DensityUtil.dip2px(12));
            num.setCompoundDrawables(drawable, null, null, null);
            num.setCompoundDrawablePadding(DensityUtil.dip2px(4));
        }
    }

    /**
     * Header rows carry only a title and type 1, so getRelativePosition gives them -1 and
     * bindHeader shows the title.
     */
    private void addHeader(String string) {
        SearchResultBean bean = new SearchResultBean();
        bean.type = 1;
        bean.title = string;
        items.add(bean);
    }

    @Override
    public SearchResultBean getItem(int position) {
        // Out-of-range positions return null instead of throwing, and getItemViewType relies on
        // this.
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void matchKeyword(String str) {
        if (!TextUtils.isEmpty(str)) {
            str.equals(keyword);
        }
    }

    /**
     * Replaces the keyword and clears rooms, users and rows but leaves topics, lives and replays;
     * appendResults clears those as well when offset is "0".
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        publicRooms.clear();
        users.clear();
        items.clear();
        notifyDataSetChanged();
    }


    public List<String> getTopics() {
        return this.topics;
    }

    public List<AuchorBean> getUsers() {
        return this.users;
    }

    /**
     * 设置搜索结果
     */
    public void appendResults(SearchInfoAll r, String keyWord, String offset) {
        // With no current keyword the incoming one is adopted, so the first response is accepted;
        // after that, only responses for the same keyword pass the check below.
        if (TextUtils.isEmpty(keyword)) {
            setKeyword(keyWord);
        }
        if (keyWord != null && keyWord.equals(this.keyword)) {
            // Offset "0" marks a first page: all section data are cleared and headers and "more"
            // rows are added. Other offsets only append content rows, at the end of items after
            // every section already there.
            if ("0".equals(offset)) {
                items.clear();
                users.clear();
                publicRooms.clear();
                topics.clear(); // 清空话题数据
                lives.clear();
                replays.clear();
            }
            if (r.publicroom != null && Utils.isNotEmpty(r.publicroom.publicrooms)) {
                List<AnchorProomBean> proomBeans = r.publicroom.publicrooms;
                if ("0".equals(offset)) {
                    addHeader(StringUtils.getString(R.string.asd, new Object[]{}));
                }
                // Recorded after the header is added, so the first room gets relative position 0.
                publicRoomOffset = items.size();
                for (int i = 0; i < proomBeans.size(); i++) {
                    AnchorProomBean proomBean = proomBeans.get(i);
                    SearchResultBean bean = new SearchResultBean();
                    bean.type = 6;
                    bean.publicRoom = proomBean;
                    items.add(bean);
                }
                // The "more" row is added only on a first page, and only when the server marks the
                // section as having more.
                if ("0".equals(offset) && r.publicroom.more) {
                    SearchResultBean moreItem = new SearchResultBean();
                    moreItem.type = 7;
                    items.add(moreItem);
                }
                publicRooms.addAll(proomBeans);
            }
            if (r.user != null && Utils.isNotEmpty(r.user.users)) {
                List<AuchorBean> authors = r.user.users;
                if ("0".equals(offset)) {
                    addHeader(StringUtils.getString(R.string.c_q, new Object[]{}));
                }
                // Only the first page sets userOffset; see that field.
                if ("0".equals(offset)) {
                    userOffset = items.size();
                }
                for (int i = 0; i < authors.size(); i++) {
                    AuchorBean user = authors.get(i);
                    SearchResultBean bean = new SearchResultBean();
                    bean.type = 2;
                    bean.user = user;
                    items.add(bean);
                }
                if ("0".equals(offset) && r.user.more) {
                    SearchResultBean moreItem = new SearchResultBean();
                    moreItem.type = 3;
                    items.add(moreItem);
                }
                users.addAll(authors);
            }
            if (Utils.isNotEmpty(r.lives)) {
                List<BaseFocusFeed> fd = r.lives;
                if ("0".equals(offset)) {
                    addHeader(StringUtils.getString(R.string.aph, new Object[]{}));
                }
                // Each page with lives moves liveOffset to its own first row, so relative
                // positions start again at 0 for a later page.
                this.liveOffset = items.size();
                for (int i = 0; i < fd.size(); i++) {
                    BaseFocusFeed feed = fd.get(i);
                    SearchResultBean bean = new SearchResultBean();
                    bean.type = 8;
                    bean.liveFeed = feed;
                    items.add(bean);
                }
                if ("0".equals(offset) && r.moreLive) {
                    SearchResultBean moreItem = new SearchResultBean();
                    moreItem.type = 9;
                    items.add(moreItem);
                }
                lives.addAll(fd);
            }
            if (Utils.isNotEmpty(r.replays)) {
                List<BaseFocusFeed> fd = r.replays;
                if ("0".equals(offset)) {
                    addHeader(StringUtils.getString(R.string.bks, new Object[]{}));
                }
                // Replays and topics use the same offset scheme as lives.
                this.replayOffset = items.size();
                for (int i = 0; i < fd.size(); i++) {
                    BaseFocusFeed feed = fd.get(i);
                    SearchResultBean bean = new SearchResultBean();
                    bean.type = 10;
                    bean.replayFeed = feed;
                    items.add(bean);
                }
                if ("0".equals(offset) && r.morereplay) {
                    SearchResultBean moreItem = new SearchResultBean();
                    moreItem.type = 11;
                    items.add(moreItem);
                }
                this.replays.addAll(fd);
            }
            if (Utils.isNotEmpty(r.topics)) {
                List<String> topic = r.topics;
                if ("0".equals(offset)) {
                    addHeader(StringUtils.getString(R.string.c97, new Object[]{}));
                }
                this.topicOffset = items.size();
                for (int i = 0; i < topic.size(); i++) {
                    String t = topic.get(i);
                    SearchResultBean bean = new SearchResultBean();
                    bean.type = 12;
                    bean.topic = t;
                    items.add(bean);
                }
                if ("0".equals(offset) && r.moreTopic) {
                    SearchResultBean moreItem = new SearchResultBean();
                    moreItem.type = 13;
                    items.add(moreItem);
                }
                this.topics.addAll(topic);
            }
            // The list is redrawn once after all sections are appended.
            notifyDataSetChanged();
        } else {
            // A response for another keyword adds nothing, but the list is still notified.
            notifyDataSetChanged();
        }
    }

    /**
     * Walks the users list, whose beans are the same objects the user rows hold, so changing
     * followed and followers here changes what bindUser shows. Example: followers 10 and an event
     * with followed true give 11 and a disabled button on redraw; a repeated event with the same
     * state changes nothing because of the inequality check.
     */
    public void updateFollowed(String uid, boolean followed) {
        for (AuchorBean user : this.users) {
            if (user != null && TextUtils.equals(user.uid, uid) && user.followed != followed) {
                user.followed = followed;
                if (followed) {
                    ++user.followers;
                } else {
                    --user.followers;
                }
                // Notifies once per matching bean, so a uid listed twice causes two redraws.
                notifyDataSetChanged();
            }
        }
    }

    public List<AnchorProomBean> getPublicRooms() {
        return publicRooms;
    }

    /**
     * Users "more" row: logs the event and asks the hosting SearchActivity for more users; other
     * hosts do nothing.
     */
    private View.OnClickListener anotherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventAgentWrapper.onEvent(v.getContext(), "seach_another_click");
            Context context = v.getContext();
            if (context instanceof SearchActivity) {
                ((SearchActivity) context).showMoreUsers();
            }
        }
    };

    /**
     * Live card click: reads the holder from the row's tag and acts only for feeds whose type is
     * 1.
     */
    private View.OnClickListener playbackLiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventAgentWrapper.onEvent(v.getContext(), "seach_playback_click");
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder != null) {
                SearchResultBean item = holder.item;
                if (item != null) {
                    BaseFeed feed = item.liveFeed;
                    if (feed != null && feed.type == 1) {
                        LiveFeed live = (LiveFeed) feed;
                        // VR lives are not opened here; a toast is shown, but the click is still
                        // reported below.
                        if (live.isVR()) {
                            ToastUtils.showToast(v.getContext(), StringUtils.getString(R.string.be_, new Object[]{}));
                        } else {
                            // A MinisizeWatchInfo with from 0 is posted on the event bus before
                            // the watch screen starts.
                            MinisizeWatchInfo watch = new MinisizeWatchInfo();
                            watch.setFrom(0);
                            EventBusManager.getInstance().getEventBus().post(watch);
                            Intent intent = WatchesListActivity.WatchIntent.createIntent(v.getContext(), live, "search", 0, "", 0);
                            v.getContext().startActivity(intent);
                        }

                        // Reported in both the VR and the normal case, with the row's position
                        // inside the live section.
                        sendSearchStat(keyword, "live", holder.getRelativePosition(), live.title, live.relateid);
                    }
                }
            }
        }
    };

    /**
     * Replay card click: only feeds with type 2 open ReplayActivity, and the click is reported
     * with type "live", as for live cards.
     */
    private View.OnClickListener playbackReplayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventAgentWrapper.onEvent(v.getContext(), "seach_playback_click");
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder != null) {
                SearchResultBean item = holder.item;
                if (item != null) {
                    BaseFeed feed2 = item.replayFeed;
                    if (feed2 != null && feed2.type == 2) {
                        ReplayFeed live = (ReplayFeed) feed2;
                        ReplayActivity.start(v.getContext(), live, "");
                        sendSearchStat(keyword, "live", holder.getRelativePosition(), live.title, live.relateid);
                    }
                }
            }
        }
    };

    /**
     * Follow button click; the tag is the holder set in bindUser.
     */
    private View.OnClickListener followListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            EventAgentWrapper.onEvent(view.getContext(), "seach_follow_click");
            ViewHolder holder = ((ViewHolder) view.getTag());
            if (holder == null) {
                return;
            }
            SearchResultBean item = holder.item;
            if (item == null) {
                return;
            }
            AuchorBean user = item.user;
            // Logged-out users are sent to login; the cast needs the button's context to be an
            // Activity.
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(((Activity) view.getContext()));
            } else {

                // Chooses follow or unfollow from the bean's current flag; the flag and follower
                // count are changed only by updateFollowed.
                if (user != null) {
                    if (user.followed) {
                        UserNetHelper.unfollow(user.uid);
                    } else {
                        UserNetHelper.follow(user.uid, "0");
                    }
                    sendSearchStat(keyword, "user", holder.getRelativePosition(), user.getVerifiedName(), user.getUid());
                }
            }
        }
    };

    /**
     * User row click: opens the profile for the uid and reports the click with the in-section
     * position.
     */
    private View.OnClickListener anchorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventAgentWrapper.onEvent(v.getContext(), "seach_anchor_click");
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder == null) {
                return;
            }
            SearchResultBean item = holder.item;
            if (item == null) {
                return;
            }
            AuchorBean user = item.user;
            if (user != null) {
                PersonalActivity.launch(v.getContext(), user.uid, "", 0);
                sendSearchStat(keyword, "user", holder.getRelativePosition(), user.getVerifiedName(), user.getUid());
            }
        }
    };

    /**
     * Public room click needs a network connection and a non-empty liveid; it passes the
     * in-section position to the room screen and sends no search report.
     */
    private View.OnClickListener publicRoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventAgentWrapper.onEvent(v.getContext(), "publicroom_search_click");
            if (!HttpUtilsLite.isNetworkConnected(v.getContext())) {
                ToastUtils.showToast(v.getContext(), StringUtils.getString(R.string.arp, new Object[]{}));
                return;
            }
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder == null) {
                return;
            }
            SearchResultBean item = holder.item;
            if (item == null) {
                return;
            }
            AnchorProomBean proom = item.publicRoom;
            if (proom != null) {
                String liveid = proom.liveid;
                if (!TextUtils.isEmpty(liveid)) {
                    ActivityJumpUtils.gotoPublicLivingRoom(v.getContext(), liveid, holder.getRelativePosition());
                }
            }
        }
    };

    /**
     * Topic click: checks the network first, then opens the topic.
     */
    private View.OnClickListener topicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventAgentWrapper.onEvent(v.getContext(), "topic_click");
            if (!HttpUtilsLite.isNetworkConnected(v.getContext())) {
                ToastUtils.showToast(v.getContext(), StringUtils.getString(R.string.arp, new Object[]{}));
                return;
            }
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder == null) {
                return;
            }
            SearchResultBean item = holder.item;
            if (item == null) {
                return;
            }
            String topic = item.topic;
            // Null and empty topics are skipped, so the substring below has at least one character
            // to work on.
            if (topic != null && !TextUtils.isEmpty(topic)) {
                // drop the leading marker character
                topic = topic.substring(1);
                JumpActivityUtils.jumpToTopic(v.getContext(),topic);
            }
        }
    };


    /**
     * Public room "more" row; only a SearchActivity host reacts.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            EventAgentWrapper.onEvent(view.getContext(), "publicroom_search_click_more");
            Context context = view.getContext();
            if (context instanceof SearchActivity) {
                ((SearchActivity) context).showMorePublicRooms();
            }
        }
    };

    /**
     * Topic "more" row: asks SearchActivity for more topics and logs no event.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            if (context instanceof SearchActivity) {
                ((SearchActivity) context).showMoreTopics();
            }
        }
    };
    /**
     * Gives SearchActivity the adapter's own lives list, which holds every live feed appended so
     * far.
     */
    private View.OnClickListener moreLivesListener = view -> {
        EventAgentWrapper.onEvent(view.getContext(), "publicroom_search_click_more");
        Context context = view.getContext();
        if (context instanceof SearchActivity) {
            ((SearchActivity) context).showMoreLives(lives);
        }
    };
    /**
     * Works like moreLivesListener, with the gathered replays.
     */
    private View.OnClickListener moreReplaysListener = view -> {
        EventAgentWrapper.onEvent(view.getContext(), "publicroom_search_click_more");
        Context context = view.getContext();
        if (context instanceof SearchActivity) {
            ((SearchActivity) context).showMoreReplays(replays);
        }
    };

    /**
     * Builds a GET click report to CLICK_REPORT with keyword, type, position and content, and
     * hands it to HttpClient.addRequest; position is -1 for rows outside a section.
     */
    private void sendSearchStat(String key, String type, int position, String content, String resid) {
        HttpRequest request = new ModelRequest(HttpConstant.SEARCH.CLICK_REPORT, null);
        request.addGetParameter("keyword", key);
        request.addGetParameter("type", type);
        request.addGetParameter("position", String.valueOf(position));
        request.addGetParameter("content", content);
        // resid is sent only when it is non-empty.
        if (!TextUtils.isEmpty(resid)) {
            request.addGetParameter("resid", resid);
        }
        HttpClient.addRequest(request);
    }

}
