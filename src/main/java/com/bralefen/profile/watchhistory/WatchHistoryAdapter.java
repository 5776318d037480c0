/*
 * A list adapter that renders watch-history rows, each holding a user, optional live ids and an
 * optional local history record. bindHolder tags every row container with its bean and its
 * position, and the two shared listeners read those tags back. A tap opens the first live id if
 * one exists, or otherwise the user's personal page. A long press, only inside
 * MyWatchHistoryActivity and only for rows with a history record, confirms and then deletes that
 * record from WatchHistoryManager and from the list. The owner learns of live entry and of the
 * list becoming empty through DeleteCallBack.
 */
package com.bralefen.profile.watchhistory;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.profile.watchhistory.helper.WatchHistoryBean;
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager;
import com.bralefen.profile.watchhistory.helper.WatchHistoryNetBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bind.BindDialogManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.LivePowerRoundedView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WatchHistoryAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater = null;
    private List<WatchHistoryNetBean> items = new ArrayList<WatchHistoryNetBean>();
    private int maxNameWidth;
    private DeleteCallBack deleteCallBack = null;

    /**
     * Shared by every row; the bean comes from the container tag set in bindHolder, so the
     * listener holds no per-row state.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            WatchHistoryNetBean bean = (WatchHistoryNetBean) v.getTag();
            if (bean != null) {
                AuchorBean user = bean.user;
                ArrayList<String> living = bean.living;
                // A non-empty living list means the user is on air now; its first id is the one
                // opened.
                if (living != null && living.size() > 0) {
                    String playId = living.get(0);
                    Intent intent = new Intent(activity, ActivityJumpCenter.class);
                    intent.putExtra("playtid", playId);
                    activity.startActivity(intent);
                    // Tells the owner a live room was started from this list, for example so it
                    // can react when the user comes back.
                    if (deleteCallBack != null) {
                        deleteCallBack.onEnterLive(true);
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("from", "watch_history");
                    map.put("playId", playId);
                    map.put("uid", user.uid);
                    EventAgentWrapper.onEvent(activity.getApplicationContext(), "live_play_success", map);
                } else {
                    // Without a live id the row falls back to the user's profile, and it is
                    // skipped if no user is attached.
                    if (user != null) {
                        PersonalActivity.start(activity, user.uid, "", 0);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("uid", user.uid);
                        EventAgentWrapper.onEvent(activity.getApplicationContext(), "enter_personal_page", map);
                    }
                }
            }
        }
    };
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Uses the same default tag as the click listener; a row without a bean is not handled
            // and returns false.
            final WatchHistoryNetBean bean = (WatchHistoryNetBean) v.getTag();
            if (bean != null) {
                // the item position is stored under the container's id
                final int position = (int) v.getTag(R.id.bmw);
                AuchorBean user = bean.user;
                ArrayList<String> living = bean.living;
                // Deletion is only offered when hosted by the watch-history screen and only for
                // rows backed by a local history record.
                if (activity instanceof MyWatchHistoryActivity) {
                    if (bean.watchHistoryBean != null) {
                        final BindDialogManager dialogManager = new BindDialogManager(activity);
                        dialogManager.showDialog(BindDialogManager.BindType.UnBindFail,
                                StringUtils.getString(R.string.bv4),
                                "", new BindDialogManager.ButtonClickListener() {
                                    @Override
                                    public void onCancelClick() {
                                        dialogManager.dismissDialog();
                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        // The record is removed from persistent history by its
                                        // live id, then from the in-memory list by the position
                                        // captured at bind time.
                                        WatchHistoryManager.getInstance().deleteByLiveId(bean.watchHistoryBean.liveid);
                                        removeItem(position);
                                        notifyDataSetChanged();
                                        // Fires only once the last row is gone, so the owner can
                                        // show its empty state.
                                        if (deleteCallBack != null && items.size() <= 0) {
                                            deleteCallBack.onAllDeleted();
                                        }
                                    }
                                });
                        // Returning true consumes the long press once the dialog is shown.
                        return true;
                    }

                }
            }
            return false;
        }
    };


    /**
     * Out-of-range positions are ignored, so a stale position cannot throw.
     */
    private void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * The inflater uses the application context, so inflated rows do not hold the activity.
     */
    public WatchHistoryAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity.getApplicationContext());
        int screenWidth = DisplayUtils.getScreenWidth();
        // Names may use the screen width minus 220dp; for example, a 1080px screen at density 3
        // gives 1080 - 660 = 420px.
        maxNameWidth = screenWidth - DisplayUtils.dip2px(220.0F);
        DisplayUtils.getScreenWidth();
        DisplayUtils.dip2px(110.0F);
    }

    /**
     * Appends, or replaces when clear is true, but a null or empty list is ignored entirely, so an
     * empty result never clears the rows already shown.
     */
    public void updateList(ArrayList<WatchHistoryNetBean> list, boolean clear) {
        if (list != null && list.size() > 0) {
            if (clear) {
                items.clear();
            }
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * View lookups cached per inflated row and stored as its tag, so recycled rows skip
     * findViewById.
     */
    private class Holder {
        View container;
        RoundedImageView avatar;
        LivePowerRoundedView livingAvatar;
        TextViewWithFont nameView;
        TextView badgeView;
        ImageView genderIcon;
        TextView timeView;
        TextView titleView;
        View topDivider;
    }

    @Override
    public WatchHistoryNetBean getItem(int position) {
        // Returns null outside the list instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated only when there is no recycled view; otherwise the cached Holder
        // is reused.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.a5c, null);
            holder.container = convertView.findViewById(R.id.bmw);
            holder.avatar = (RoundedImageView) convertView.findViewById(R.id.b_j);
            holder.livingAvatar = (LivePowerRoundedView) convertView.findViewById(R.id.bvd);
            holder.nameView = (TextViewWithFont) convertView.findViewById(R.id.eaw);
            holder.badgeView = (TextView) convertView.findViewById(R.id.bht);
            holder.genderIcon = (ImageView) convertView.findViewById(R.id.eev);
            holder.timeView = (TextView) convertView.findViewById(R.id.eb3);
            holder.titleView = (TextView) convertView.findViewById(R.id.eb4);
            holder.topDivider = convertView.findViewById(R.id.dzh);
            // A non-positive width, from a screen narrower than 220dp, leaves the name unbounded.
            if (maxNameWidth > 0) {
                holder.nameView.setMaxWidth(maxNameWidth);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Both branches set visibility so that a recycled row never keeps the divider of the first
        // row.
        if (position == 0) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }
        bindHolder(holder, getItem(position), position);
        return convertView;
    }

    /**
     * Expects a non-null bean and user, since getView passes only positions within the list.
     */
    private void bindHolder(Holder holder, WatchHistoryNetBean bean, int position) {
        AuchorBean user = bean.user;
        ArrayList<String> living = bean.living;
        WatchHistoryBean watchHistoryBean = bean.watchHistoryBean;
        FrescoImageLoader.getInstance().loadImage(holder.avatar, user.avatar, "user_avatar");
        holder.avatar.setVerifiedAndMedal(user.getVerifiedType(), user.getTuHaoMedal());
        holder.nameView.setText(user.getVerifiedName());
        // Gender match ignores case; any other value hides the icon so recycled rows do not show a
        // stale one.
        if ("F".equalsIgnoreCase(user.gender)) {
            holder.genderIcon.setVisibility(View.VISIBLE);
            holder.genderIcon.setImageResource(R.drawable.bd9);
        } else if ("M".equalsIgnoreCase(user.gender)) {
            holder.genderIcon.setVisibility(View.VISIBLE);
            holder.genderIcon.setImageResource(R.drawable.bd_);
        } else {
            holder.genderIcon.setVisibility(View.GONE);
        }
        // The bean and the position are stored under separate keys on the same view, and both
        // listeners read them back.
        holder.container.setTag(bean);
        holder.container.setOnClickListener(itemClickListener);
        holder.container.setTag(R.id.bmw, position);
        holder.container.setOnLongClickListener(itemLongClickListener);

        // Text is always reset, to blank when missing, because recycled rows would otherwise keep
        // the previous row's title and time.
        if (watchHistoryBean != null) {
            holder.titleView.setText(TextUtils.isEmpty(watchHistoryBean.livetitle) ? "" : watchHistoryBean.livetitle);
            holder.timeView.setText(TextUtils.isEmpty(watchHistoryBean.showtime) ? "" : watchHistoryBean.showtime);
        } else {
            holder.titleView.setText("");
            holder.timeView.setText("");
        }

        if (living != null && living.size() > 0) {
            holder.livingAvatar.setAvatar(null, user.avatar);
            holder.livingAvatar.showLiveEffect(true, 1.25f);
            holder.livingAvatar.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the plain avatar's space, so the layout does not
            // shift while the live avatar sits over it.
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.badgeView.setVisibility(View.GONE);
        } else {
            holder.livingAvatar.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.badgeView.setVisibility(View.GONE);
        }
    }

    public void setDeleteCallBack(DeleteCallBack callBack) {
        this.deleteCallBack = callBack;
    }

    /**
     * Owner hooks called by the listeners: onAllDeleted after a long-press delete empties the
     * list, and onEnterLive(true) after a tap opens a live room.
     */
    public interface DeleteCallBack {
        void onAllDeleted();

        void onEnterLive(boolean entered);
    }
}
