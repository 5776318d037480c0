/*
 * Adapts one user's moment for a ListView: position 0 is a header built from MomentHeadBean, then
 * one row per MomentItemBean, then an optional footer from MomentFootBean. getCount and
 * getItemViewType read the same state (items, head, foot, smallVideoCount), so they always agree
 * on whether the footer exists. The setters only store that state, and the list shows it the next
 * time it queries the adapter. ViewHolder.bind fills each row and stores a uid or video id in a
 * view's tag. The shared click listeners read that tag back to open a profile, open a video, or
 * follow.
 */
package com.bralefen.moment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.moment.bean.MomentFootBean;
import com.bralefen.moment.bean.MomentHeadBean;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

public class MomentAdapter extends BaseAdapter {

    /**
     * Supplies the page tag and scene for opening a video; without a callback, video clicks still
     * log events but open nothing.
     */
    public interface MomentsAapterCallback {
        String getPageTag();

        String getScene();
    }

    /**
     * 集锦视频数
     */
    private int smallVideoCount = 0;

    private MomentsAapterCallback callback;
    private MomentHeadBean head;
    private MomentFootBean foot;
    /**
     * This same list reference is handed to openMomentVideoDetail when a video row is clicked.
     */
    private ArrayList<MomentItemBean> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Passed to the video detail screen and compared with "wonderful_moment" to decide whether an
     * extra event is logged.
     */
    private String source;

    public MomentAdapter(Context context, String source) {

        this.context = context;
        this.source = source;
        inflater = LayoutInflater.from(context);
    }

    /*打开个人主页*/
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is the uid that bind stored on the avatar, header root or followed button; a
            // null or empty tag does nothing.
            String uid = (String) v.getTag();

            if (!TextUtils.isEmpty(uid)) {
                PersonalActivity.start(context, uid, "", 0);
            }
        }
    };
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // bind stores item.videoid on each item row's root view; an empty id stops here,
            // before any event is logged.
            String videoId = (String) v.getTag();

            if (TextUtils.isEmpty(videoId)) {

                return;
            }
            if (callback != null) {
                VideoUtil.openMomentVideoDetail(context, source, callback.getPageTag(), videoId, callback.getScene(), items);
            }
            // The roomview_moment event is logged only for this source; click_highlights_details
            // is logged for every non-empty id.
            if (TextUtils.equals(source, "wonderful_moment")) {
                EventAgentWrapper.onEvent(context, "roomview_moment");
            }
            EventAgentWrapper.onEvent(context, "click_highlights_details");
        }
    };
    private View.OnClickListener followClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A user without a token is sent to login instead; the cast requires the adapter's
            // context to be an Activity.
            if (!UserUtilsLite.hasToken()) {

                ActivityJumpUtils.jumpLoginActivity((Activity) context);

                return;
            }
            String uid = (String) v.getTag();

            if (!TextUtils.isEmpty(uid)) {

                // The result is not handled here, so the buttons change only when bind runs again
                // with an updated head.followed.
                UserNetHelper.followUser(uid, "");
            }
        }
    };

    @Override
    public int getCount() {

        // With no items, the header shows only if head has user info: for example, 0 rows without
        // it, 1 with it, and 2 when a foot is also set.
        if (items == null || items.size() == 0) {
            if (head == null || head.userInfo == null)
                return 0;
            else {

                if (foot != null) {

                    return 2;
                }
                return 1;
            }
        }
        // The footer is added only when every video counted in smallVideoCount is already in
        // items. For example, 5 items with head.smallvideos 8 give 6 rows, while 5 with a foot
        // give 7.
        if (smallVideoCount == items.size() && foot != null) {

            return items.size() + 2;
        }

        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {

        // Returns the position, not the bean; getView reads items directly.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getViewTypeCount() {

        // Must cover every value getItemViewType returns: 0 header, 1 item, 2 footer.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {

            return 0;
        } else if (foot != null && position == getCount() - 1
                && (items == null || items.size() == 0 || smallVideoCount == items.size())) {
            // Uses the same footer condition as getCount. For example, 3 items with a matching
            // count and a foot give 5 rows, so position 4 is the footer.
            return 2;
        }

        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        int type = getItemViewType(position);

        // ListView recycles only views of the same type, so a reused holder always has the fields
        // for this type filled and the rest null.
        if (convertView == null) {

            holder = new ViewHolder();

            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.a9u, parent, false);

                    holder.headRoot = convertView.findViewById(R.id.c_w);
                    holder.headBackground = convertView.findViewById(R.id.c_v);
                    holder.headAvatar = convertView.findViewById(R.id.em2);
                    holder.headNickname = convertView.findViewById(R.id.em_);
                    holder.headGenderIcon = convertView.findViewById(R.id.emg);
                    holder.headTime = convertView.findViewById(R.id.emi);
                    holder.headLocation = convertView.findViewById(R.id.em9);

                    holder.headVideoCount = convertView.findViewById(R.id.elw);
                    holder.addFollowButton = convertView.findViewById(R.id.c_t);
                    holder.followedButton = convertView.findViewById(R.id.c_u);

                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.a9v, parent, false);
                    holder.itemRoot = convertView.findViewById(R.id.c_y);
                    holder.itemAvatar = convertView.findViewById(R.id.ca7);
                    holder.itemCover = convertView.findViewById(R.id.c_x);
                    holder.itemDuration = convertView.findViewById(R.id.ca5);
                    holder.itemPraises = convertView.findViewById(R.id.ca9);
                    holder.itemWatches = convertView.findViewById(R.id.ca1);
                    holder.bestBadge = convertView.findViewById(R.id.ca0);
                    holder.itemDivider = convertView.findViewById(R.id.c_s);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.a9t, parent, false);
                    holder.footAvatar = convertView.findViewById(R.id.as0);
                    holder.footDuration = convertView.findViewById(R.id.ary);
                    holder.footWatches = convertView.findViewById(R.id.as8);
                    holder.footPraises = convertView.findViewById(R.id.as5);
                    break;
            }
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        MomentItemBean item = null;

        if (type == 1) {
            // Row 1 shows items[0]; the clamp keeps the index inside the list.
            int index = position - 1;
            if (index < 0) {
                index = 0;
            } else if (index >= items.size()) {
                index = items.size() - 1;
            }

            item = items.get(index);
        }
        holder.bind(type, item, position);

        return convertView;
    }

    /**
     * A null list is ignored and the old list kept. A non-null one resets smallVideoCount to its
     * size, which a later setHead replaces.
     */
    public void setItems(ArrayList<MomentItemBean> items) {

        if (items != null) {
            this.items = items;
            smallVideoCount = items.size();
        }
    }

    /**
     * When items exist, this also resets smallVideoCount to items.size(), so calling setFoot after
     * setHead drops head.smallvideos. For example, 8 becomes 5 with 5 items, and the footer
     * appears.
     */
    public void setFoot(MomentFootBean foot) {

        this.foot = foot;
        if (items != null) {
            smallVideoCount = items.size();
        }
    }

    public void setHead(MomentHeadBean head) {

        // A null head is ignored and the previous head stays in place.
        if (head != null) {
            this.head = head;
            // The header's smallvideos value replaces the count taken from setItems, and that
            // count decides whether the footer row appears.
            smallVideoCount = head.smallvideos;
        }
    }

    public void setCallback(MomentsAapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the fields for the row type it was inflated for are set; the other fields stay null.
     */
    class ViewHolder {

        public RelativeLayout headRoot;
        public SimpleDraweeView headBackground;
        public RoundedImageView headAvatar;
        public TextView headNickname;
        public ImageView headGenderIcon;
        public TextView headTime;
        public TextView headLocation;

        public TextView headVideoCount;
        public ImageView addFollowButton;
        public ImageView followedButton;

        public RelativeLayout itemRoot;
        public TextView bestBadge;
        public RoundedImageView itemAvatar;
        public SimpleDraweeView itemCover;
        public TextView itemDuration;
        public TextView itemPraises;
        public TextView itemWatches;

        public RoundedImageView footAvatar;
        public TextView footWatches;
        public TextView footDuration;
        public TextView footPraises;

        public View itemDivider;

        /**
         * type decides which fields are touched, item is used only for type 1, and pos is the
         * adapter position.
         */
        public void bind(int type, MomentItemBean item, int pos) {
            switch (type) {
                case 0:
                    // Without user info the header is left as it was; a new view keeps its
                    // inflated defaults and a recycled one keeps its old content.
                    if (head != null && head.userInfo != null) {

                        FrescoImageLoader.getInstance().displayImage(headAvatar, head.userInfo.avatar, "user_avatar");
                        headAvatar.setVerifiedAndMedal(head.userInfo.getVerifiedType(), head.userInfo.getTuHaoMedal());
                        headAvatar.setTag(head.userInfo.getUid());
                        headAvatar.setOnClickListener(userClickListener);
                        headRoot.setTag(head.userInfo.getUid());
                        headRoot.setOnClickListener(userClickListener);
                        FrescoImageLoader.getInstance().displayImage(headBackground, head.userInfo.avatar_l, "user_avatar");
                        headNickname.setText(head.userInfo.getVerifiedName());
                        headTime.setText(TimeUtils.formatTime(head.publishtime, StringUtils.getString(R.string.bg2)));
                        headLocation.setText(head.location);
                        headVideoCount.setText(StringUtils.getString(R.string.bg5, head.smallvideos));


                        // Width in dp kept free for the gender icon; the nickname's max width is
                        // the screen width minus dip2px(170) with an icon, or dip2px(155) without.
                        int padding = 15;

                        // Gender is matched as F or M in either case; any other value, including
                        // null, hides the icon.
                        if ("F".equals(head.userInfo.gender) || "f".equals(head.userInfo.gender)) {

                            headGenderIcon.setBackgroundResource(R.drawable.bd9);
                            headGenderIcon.setVisibility(View.VISIBLE);
                        } else if ("M".equals(head.userInfo.gender) || "m".equals(head.userInfo.gender)) {

                            headGenderIcon.setBackgroundResource(R.drawable.bd_);
                            headGenderIcon.setVisibility(View.VISIBLE);
                        } else {

                            padding = 0;
                            headGenderIcon.setVisibility(View.GONE);
                        }
                        headNickname.setMaxWidth(DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(155 + padding));


                        // Neither follow button shows on the signed-in user's own moment. The
                        // followed button opens the profile, and the add button follows the user.
                        if (!TextUtils.equals(head.userInfo.getUid(), UserUtilsLite.getUid())) {

                            if (head.userInfo.followed) {

                                followedButton.setTag(head.userInfo.getUid());
                                followedButton.setVisibility(View.VISIBLE);
                                addFollowButton.setVisibility(View.GONE);
                                followedButton.setOnClickListener(userClickListener);
                            } else {

                                addFollowButton.setTag(head.userInfo.getUid());
                                followedButton.setVisibility(View.GONE);
                                addFollowButton.setVisibility(View.VISIBLE);
                                addFollowButton.setOnClickListener(followClickListener);
                            }
                        } else {

                            followedButton.setVisibility(View.GONE);
                            addFollowButton.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 1:
                    if (item != null) {
                        FrescoImageLoader.getInstance().displayImage(itemAvatar, item.avatar, "user_avatar");
                        itemAvatar.setTag(item.uid);
                        itemAvatar.setOnClickListener(userClickListener);
                        FrescoImageLoader.getInstance().displayImage(itemCover, item.cover, "feed");
                        itemRoot.setTag(item.videoid);
                        itemRoot.setOnClickListener(videoClickListener);

                        if (item.is_best == 1) {
                            bestBadge.setVisibility(View.VISIBLE);

                        } else {
                            bestBadge.setVisibility(View.GONE);
                        }

                        // Reads head without a null check, so setHead must run before item rows
                        // bind. The item's recordtime minus the parsed publish time is divided by
                        // 1000; for example, a difference of 90000 gives formatDuration(90).
                        long t = TimeUtils.parseTime(head.publishtime, "yyyy-MM-dd HH:mm:ss");
                        itemDuration.setText(TimeUtils.formatDuration((item.recordtime - t) / 1000));
                        itemPraises.setText(StringUtils.getString(R.string.bg3, NumberUtils.formatCount(item.praises)));
                        itemWatches.setText(StringUtils.getString(R.string.bg4, NumberUtils.formatCount(item.watches)));
                        // Item rows run from position 1 to items.size(), so the divider is hidden
                        // only on the last one; with 4 items, that is position 4.
                        if (itemDivider != null) {
                            if (pos == items.size())
                                itemDivider.setVisibility(View.GONE);
                            else
                                itemDivider.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2:
                    // The footer shows the moment owner's avatar from head and totals from foot;
                    // each part is filled only when its source is set.
                    if (head != null && head.userInfo != null) {

                        FrescoImageLoader.getInstance().displayImage(footAvatar, head.userInfo.avatar, "user_avatar");
                        footAvatar.setTag(head.userInfo.getUid());
                        footAvatar.setOnClickListener(userClickListener);
                    }
                    if (foot != null) {
                        footWatches.setText(NumberUtils.formatCount(foot.watches));
                        footDuration.setText(TimeUtils.formatDuration(foot.duration));
                        footPraises.setText(NumberUtils.formatCount(foot.praises));
                    }
                    break;
            }
        }
    }
}
