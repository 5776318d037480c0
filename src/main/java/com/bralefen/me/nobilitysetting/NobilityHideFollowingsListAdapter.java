/*
 * Shows a list of followed users, each with a switch that hides or shows that follow, and sends
 * each switch change to the server. getView inflates or reuses a row and caches its child views in
 * a Holder. bindItem then fills the row and tags the switch and the row with the bean. Tapping the
 * switch posts the opposite of the bean's current is_hide through requestHideChange. Only when the
 * server answers with errno 0 does the response handler find the row again by uid, set the flag,
 * push the bean to the hosting activity's cache and refresh. Tapping the row opens the live room
 * when the user's feed type is "living", otherwise the personal page.
 */
package com.bralefen.me.nobilitysetting;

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
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.PersonFeed;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.qihoo.qchat.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Description: 贵族隐形关注列表 Adapter
 */

public class NobilityHideFollowingsListAdapter extends BaseAdapter {
    private Activity                   activity;
    private LayoutInflater             inflater       = null;
    /**
     * Backing list in display order for getCount, getItem and getView; responses look rows up in
     * it by uid because it can change while a request is in flight.
     */
    private List<AuchorBean>          items          = new ArrayList<>();
    private int                        maxNameWidth;

    public NobilityHideFollowingsListAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity.getApplicationContext());
        // Room left for the name: screen width minus 220dp, e.g. a 1080px screen at density 3
        // gives 1080 - 660 = 420px; on narrow screens this can be zero or negative, and getView
        // then applies no cap.
        maxNameWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220f);
        DisplayUtils.getScreenWidth();
        DisplayUtils.dip2px(110f);
    }

    public void setHideClickListener(HideClickListener listener) {
    }

    public interface HideClickListener{
        void onHideClick(AuchorBean bean);
    }

    /**
     * Linear scan that returns the first row whose uid matches, or -1 when none does;
     * TextUtils.equals treats two nulls as equal.
     */
    private int indexOfUid(String uid) {
        int pos = -1;
        int count = getCount();
        for (int i = 0; i < count; i++) {
            AuchorBean feed = items.get(i);
            if (TextUtils.equals(feed.getUid(), uid)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Sends the new hide value ("Y" or "N") for one followed user; local state is left untouched
     * until the server confirms success.
     */
    private void requestHideChange(final AuchorBean item, String value) {
        if (item == null) {
            return;
        }

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Drops the response once the screen is closing so no row or toast is touched on a
                // dead activity.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                LivingLog.logDebug("nobility_hide","关注隐身设置成功");
                if (response != null) {
                    try {
                        int errno = response.getInt("errno");
                        if (errno == 0) {
                            // Finds the row again by uid instead of keeping the tapped position,
                            // since setItems may have replaced the list meanwhile; if the user is
                            // gone the result is dropped.
                            int pos = indexOfUid(item.getUid());
                            if (pos < 0 || pos >= getCount()) {
                                return;
                            }

                            // Any value other than "N" counts as hidden, so "Y" sets is_hide to
                            // true.
                            boolean bHide = true;
                            if (TextUtils.equals("N", value)) {
                                bHide = false;
                            }
                            items.get(pos).is_hide = bHide;
                            ((NobilityHideFollowingsListActivity)activity).updateCacheHideState(items.get(pos));
                            notifyDataSetChanged();
                        } else {
                            String errmsg = response.optString("errmsg");
                            if (!TextUtils.isEmpty(errmsg)) {
                                ToastUtils.showToast(BaseApplication.getContext(), errmsg);
                            }
                        }
                    } catch (Exception e) {
                        // A response without an int errno throws here, so nothing changes and no
                        // toast is shown.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (!TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), errmsg);
                }
            }
        };
        HashMap<String, String> postdata = new HashMap<>();
        // The server gets the followed user's uid as fid and the target state as is_hide.
        postdata.put("fid", item.getUid());
        postdata.put("is_hide", value);
        // 1 = POST
        JsonRequest jsonRequest = new JsonRequest(1, HttpConstant.Login.HIDE_FOLLOWING, listener);
        jsonRequest.setPostParameters(postdata);
        HttpClient.addRequest(jsonRequest);
    }

    // 点击隐身关注开关
    private View.OnClickListener hideToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // bindItem put the bean on the switch as its plain tag.
            final AuchorBean item = (AuchorBean) v.getTag();
            if (item == null) {
                return;
            }
            if (!HttpUtilsLite.isNetworkAvailable(BaseApplication.getContext())) {
                ToastUtils.showToast(BaseApplication.getContext(), R.string.network_disabled);
                return;
            }

            // Flips the state: a hidden follow sends "N" to unhide, a visible one sends "Y".
            requestHideChange(item, item.is_hide ? "N" : "Y");
        }
    };

    // 点击个人信息：直播中进入直播间，否则打开个人详情界面
    private View.OnClickListener personClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AuchorBean item = (AuchorBean) v.getTag();
            if (item == null) {
                return;
            }
            boolean isOnliving = false;
            PersonFeed feed = item.feed;
            // Same living test as in bindItem, so the live badge and the click target agree.
            if (feed != null && TextUtils.equals(feed.type, "living")) {
                isOnliving = true;
            }
            if (isOnliving) {
                Intent i = new Intent(activity, ActivityJumpCenter.class);
                i.putExtra("playtid", item.feed.resid);
                activity.startActivity(i);
            } else {
                PersonalActivity.start(activity, item.uid, "", 1001);
            }
        }
    };

    /**
     * Fills every view in the row on each call; each visibility is set in both branches because
     * recycled rows keep the previous user's state.
     */
    private void bindItem(Holder holder, AuchorBean item, int position) {
        // 头像
        FrescoImageLoader.getInstance().loadImage(holder.avatar, item.avatar, "user_avatar");
        holder.avatar.setVerifiedAndMedal(item.getVerifiedType(), item.getTuHaoMedal());
        // 性别和昵称
        holder.nameView.setText(item.getVerifiedName());
        // Gender is compared ignoring case; any other value, including null, hides the icon.
        if ("F".equalsIgnoreCase(item.gender)) {
            holder.genderIcon.setVisibility(View.VISIBLE);
            holder.genderIcon.setImageResource(com.ixvavan.kuaiya.R.drawable.bd9);
        } else if ("M".equalsIgnoreCase(item.gender)) {
            holder.genderIcon.setVisibility(View.VISIBLE);
            holder.genderIcon.setImageResource(com.ixvavan.kuaiya.R.drawable.bd_);
        } else {
            holder.genderIcon.setVisibility(View.GONE);
        }
        // 描述
        String desc = item.getVerifiedDes();
        if (TextUtils.isEmpty(desc)) {
            // Falls back to the shared default text when the user has no verified description.
            holder.descView.setText(activity.getString(com.qihoo.qchatkit.R.string.desc_default_text));
        } else {
            holder.descView.setText(desc);
        }
        // 隐身按钮
        holder.hideToggle.setTag(item);
        holder.hideToggle.setOnClickListener(hideToggleListener);
        // Stores the position under a resource-id key alongside the bean, which stays the plain
        // tag read by the click listener.
        holder.hideToggle.setTag(com.ixvavan.kuaiya.R.id.cgg, position);
        // 个人信息项
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(personClickListener);
        // 直播状态标识
        boolean isOnliving = false;
        PersonFeed feed = item.feed;
        if (feed != null && TextUtils.equals(feed.type, "living")) {
            isOnliving = true;
        }
        if (isOnliving) {
            holder.liveBadge.setVisibility(View.VISIBLE);
        } else {
            holder.liveBadge.setVisibility(View.GONE);
        }
        // 关注/隐身
        if (item.is_hide) {
            // The switch image mirrors is_hide, so it changes only after a successful response or
            // setAllHidden.
            holder.hideToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        } else {
            holder.hideToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }
    }

    /**
     * With update true the list is replaced, otherwise new items are appended; a null or empty
     * list is ignored even when update is true, so this cannot clear the adapter.
     */
    public void setItems(ArrayList<AuchorBean> newitems, boolean update) {
        if (newitems == null || newitems.size() <= 0) {
            return;
        }
        if (update) {
            items.clear();
        }
        items.addAll(newitems);
        notifyDataSetChanged();
    }

    public Collection<? extends AuchorBean> getItems() {
        // Returns the live backing list, so callers see later changes.
        return items;
    }

    @Override
    public AuchorBean getItem(int position) {
        // Out-of-range positions yield null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View view;
        if (convertView == null) {
            holder = new Holder();
            // Rows are inflated without a parent and carry a Holder as their tag so later recycled
            // calls skip the view lookups.
            view = inflater.inflate(com.ixvavan.kuaiya.R.layout.aa6, null);
            holder.itemView = view.findViewById(com.ixvavan.kuaiya.R.id.bmw);
            holder.avatar = (RoundedImageView) view.findViewById(com.ixvavan.kuaiya.R.id.b_j);
            holder.nameView = (TextViewWithFont) view.findViewById(com.ixvavan.kuaiya.R.id.eaw);
            holder.liveBadge = (TextView) view.findViewById(com.ixvavan.kuaiya.R.id.bht);
            holder.genderIcon = (ImageView) view.findViewById(com.ixvavan.kuaiya.R.id.eev);
            holder.hideToggle = (ImageView) view.findViewById(com.ixvavan.kuaiya.R.id.cgg);
            holder.descView = (TextView) view.findViewById(com.ixvavan.kuaiya.R.id.eb4);
            holder.divider = view.findViewById(com.ixvavan.kuaiya.R.id.dzh);
            // The cap is applied once per inflated row, since maxNameWidth is fixed at
            // construction.
            if (maxNameWidth > 0) {
                holder.nameView.setMaxWidth(maxNameWidth);
            }
            view.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            view = convertView;
        }

        // The divider shows only above the first row; later rows hide it explicitly for recycling.
        if (position == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        bindItem(holder, getItem(position), position);
        return view;
    }
    /**
     * 把所有item的隐身标志置为指定值
     *
     * @param visibility 隐身标志
     * */
    public void setAllHidden(boolean visibility) {
        // Changes only local flags and refreshes; no request is sent to the server.
        for (AuchorBean item : items) {
            item.is_hide = visibility;
        }
        notifyDataSetChanged();
    }

    /**
     * Per-row view cache kept as the row's tag and reused with convertView.
     */
    private class Holder {
        View itemView;
        RoundedImageView avatar;
        TextViewWithFont nameView;
        TextView liveBadge;
        ImageView genderIcon;
        ImageView hideToggle;
        TextView descView;
        View divider;
    }
}
