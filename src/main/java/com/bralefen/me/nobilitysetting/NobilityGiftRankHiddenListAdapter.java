/*
 * Shows a ranking list in which each row has a toggle that asks the server to set that user's
 * hidden state; row taps open either a live room or the user's profile. Rows come in through
 * updateData, and getView reuses row views through Holder while bindHolder fills them. bindHolder
 * puts each row's RankInfoBean on its views as a tag, and two shared click listeners read it back
 * from there. A toggle changes local state only after the server reports success, which also calls
 * back into the hosting activity, so that activity must be a NobilityGiftRankHiddenListActivity.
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
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.qihoo.qchat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NobilityGiftRankHiddenListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Backing list for every row. Only updateData and a successful hide response change it;
     * getRankList hands out this same list, so a caller that edits it must call
     * notifyDataSetChanged itself.
     */
    private List<RankInfoBean> rankList = new ArrayList<>();
    private Activity activity;
    /**
     * Name width cap, computed as screen width minus 220dp. For example, a 1080px screen at
     * density 3 gives 1080 - 660 = 420px; if the result is zero or less, getView applies no cap.
     */
    private int maxNameWidth;
    /**
     * Caches a row's child views and is stored as the row view's tag, so recycled rows skip
     * findViewById.
     */
    private class Holder {
        View container;
        RoundedImageView avatarView;
        TextViewWithFont nameView;
        TextView liveTag;
        ImageView genderIcon;
        TextView scoreView;
        ImageView hideToggle;
        View divider;
    }

    public NobilityGiftRankHiddenListAdapter(Activity a) {
        this.activity = a;
        inflater = LayoutInflater.from(a.getApplicationContext());
        maxNameWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(220.0F);
        DisplayUtils.getScreenWidth();
        DisplayUtils.dip2px(110.0F);
    }

    /**
     * Linear scan that returns the first row whose uid matches, or -1. The hide response uses it
     * so the row is found by user even if the list was refreshed while the request was pending.
     */
    private int indexOfUid(String uid) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(rankList.get(i).uid, uid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null or empty batch is ignored entirely, so even a fresh load with no results keeps the
     * old rows. Otherwise isFresh replaces the list and false appends the batch, with no duplicate
     * check.
     */
    public void updateData(ArrayList<RankInfoBean> data, boolean isFresh) {
        if (data != null && data.size() > 0) {
            if (isFresh) {
                rankList.clear();
            }
            rankList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Shared toggle handler. The bean tag is null for rows without a user, and then nothing
     * happens. When offline it only shows a toast; otherwise is_hide 1 requests 0 and any other
     * value requests 1.
     */
    private View.OnClickListener hideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final RankInfoBean rankInfoBean = (RankInfoBean) v.getTag();
            if (rankInfoBean != null) {
                if (!HttpUtilsLite.isNetworkConnected(BaseApplication.getContext())) {
                    ToastUtils.showResToast(BaseApplication.getContext(),R.string.network_disabled);
                    return;
                }
                int newHiddenState = 0;
                if (rankInfoBean.is_hide == 1) {
                    newHiddenState = 0;
                } else {
                    newHiddenState = 1;
                }
                setUserHidden(rankInfoBean, newHiddenState);
            }
        }
    };

    /**
     * A user whose feed type is "living" opens ActivityJumpCenter with the feed's resid as
     * "playtid". Any other user, including one with no feed, opens the profile page.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RankInfoBean bean = (RankInfoBean) v.getTag();
            if (bean != null) {
                AuchorBean user = bean.user;
                if (user != null) {
                    PersonFeed feed = user.feed;
                    if (feed != null && TextUtils.equals(feed.type, "living")) {
                        Intent intent = new Intent(activity, ActivityJumpCenter.class);
                        intent.putExtra("playtid", user.feed.resid);
                        activity.startActivity(intent);
                    } else {
                        PersonalActivity.start(activity, user.uid, "", 1001);
                    }
                }
            }
        }
    };

    /**
     * Sends the hide request and returns silently when the bean or its user is missing. The bean
     * is not changed here; it changes only in onResponse when errno is 0.
     */
    private void setUserHidden(final RankInfoBean rankInfoBean, final int newHiddenState) {
        if (rankInfoBean == null) {
            return;
        }
        final AuchorBean user = rankInfoBean.user;
        if (user == null) {
            return;
        }

        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Drops the response once the activity is finishing, so neither the activity nor
                // the adapter is touched after it closes.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if( null == response ){
                    return;
                }
                LivingLog.log("rank_hidden" , "榜单隐身设置response===" + response.toString());
                if (response == null) {
                    return;
                }
                try {
                    // getInt throws if errno is absent or not numeric, and the catch below only
                    // logs that.
                    int errorno = response.getInt("errno");
                    if (errorno == 0) {
                        // Looks the row up again by uid rather than by the captured bean, because
                        // the list may have been cleared and refilled in the meantime.
                        int index = indexOfUid(user.getUid());
                        if (index >= 0 && index < getCount()) {
                            rankList.get(index).is_hide = newHiddenState;
                            //list 回调通知
                           ((NobilityGiftRankHiddenListActivity)activity).updateHiddenStatus(rankList.get(index));
                            notifyDataSetChanged();
                        }
                    } else {
                        // A nonzero errno shows errmsg as a toast only when it is non-empty;
                        // otherwise the toggle silently stays as it was.
                        String errmsg = response.optString("errmsg");
                        if (!TextUtils.isEmpty(errmsg)) {
                            ToastUtils.showToast(BaseApplication.getContext(),errmsg);
                        }
                    }
                } catch (Throwable e) {
                    LivingLog.log("rank_hidden", "解析出错");
                }
            }
            @Override
            public void onAsyncJsonResponse(JSONObject responseJsonObject) {
            }
            @Override
            public void onFailure(HttpError error, int errno, String erroemsg, JSONObject extra) {
                if (!TextUtils.isEmpty(erroemsg)) {
                    ToastUtils.showToast(BaseApplication.getContext(),erroemsg);
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        // "f" goes in the URL query, while relateid, is_hide and type go through the secure POST
        // parameters.
        params.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.LASHOU.SET_RANK_HIDE, params);
        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, listener);
        request.addSecurityPostParameter("relateid", user.getUid());
        request.addSecurityPostParameter("is_hide", String.valueOf(newHiddenState));
        request.addSecurityPostParameter("type", "1");
        HttpClient.addRequest(request);
    }

    private void bindHolder(final Holder holder, final RankInfoBean itemData, int position) {
        AuchorBean item = itemData.user;

        // With no user the avatar, name and listeners are left as the recycled row had them, and
        // the tags are cleared so a tap does not act on that row's bean; only score and toggle
        // image are rebound below.
        if (item != null) {
            FrescoImageLoader.getInstance().loadImage(holder.avatarView, item.avatar, "user_avatar");
            holder.avatarView.setVerifiedAndMedal(item.getVerifiedType(), item.getTuHaoMedal());
            holder.nameView.setText(item.getVerifiedName());
            if ("F".equalsIgnoreCase(item.gender)) {
                //女
                holder.genderIcon.setVisibility(View.VISIBLE);
                holder.genderIcon.setImageResource(com.ixvavan.kuaiya.R.drawable.icon_gender_female);
            } else if ("M".equalsIgnoreCase(item.gender)) {
                //男
                holder.genderIcon.setVisibility(View.VISIBLE);
                holder.genderIcon.setImageResource(com.ixvavan.kuaiya.R.drawable.icon_gender_male);
            } else {
                holder.genderIcon.setVisibility(View.GONE);
            }
            holder.hideToggle.setTag(itemData);
            holder.hideToggle.setOnClickListener(hideClickListener);
            // Also stores the row position under a separate key on the toggle, next to the bean
            // kept in the default tag.
            holder.hideToggle.setTag(com.ixvavan.kuaiya.R.id.hide_toggle,position);
            holder.container.setTag(itemData);
            holder.container.setOnClickListener(userClickListener);
            // The live tag shows only for a feed of type "living", the same test the row click
            // uses.
            boolean isLiveUser = item.feed != null && TextUtils.equals(item.feed.type, "living");
            if (isLiveUser) {
                holder.liveTag.setVisibility(View.VISIBLE);
            } else {
                holder.liveTag.setVisibility(View.GONE);
            }
        } else {
            holder.hideToggle.setTag(null);
            holder.container.setTag(null);
        }

        String score = String.valueOf(itemData.score);
        holder.scoreView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.rank_score,score));
        // Only is_hide 1 shows the on image, and every other value shows off. This matches the
        // toggle handler, which sends 1 for those values.
        if (itemData.is_hide == 1) {
            holder.hideToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        } else {
            holder.hideToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }
    }

    @Override
    public RankInfoBean getItem(int position) {
        // Returns null outside 0..getCount()-1. bindHolder reads itemData.user without a null
        // check, so getView expects positions within range, as a ListView supplies.
        if (position < 0 || position >= rankList.size()) {
            return null;
        }
        return rankList.get(position);
    }

    public List<RankInfoBean> getRankList() {
        return rankList;
    }

    @Override
    public int getCount() {
        return rankList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // The row is inflated with no parent, so the root's layout attributes from the XML are
            // not applied as LayoutParams.
            convertView = inflater.inflate(com.ixvavan.kuaiya.R.layout.item_nobility_rank_hidden,
                    null);
            holder.container = convertView.findViewById(com.ixvavan.kuaiya.R.id.rank_item_layout);
            holder.avatarView = (RoundedImageView) convertView.findViewById(com.ixvavan.kuaiya.R.id.user_avatar);
            holder.nameView =  (TextViewWithFont) convertView.findViewById(com.ixvavan.kuaiya.R.id.user_name);
            holder.liveTag = (TextView)convertView.findViewById(com.ixvavan.kuaiya.R.id.living_tag);
            holder.genderIcon =  (ImageView) convertView.findViewById(com.ixvavan.kuaiya.R.id.gender_icon);
            holder.hideToggle = (ImageView) convertView.findViewById(com.ixvavan.kuaiya.R.id.hide_toggle);
            holder.scoreView = (TextView) convertView.findViewById(com.ixvavan.kuaiya.R.id.score_text);
            holder.divider = convertView.findViewById(com.ixvavan.kuaiya.R.id.top_divider);
            // The cap is applied once, when a row is inflated; recycled rows keep it.
            if (maxNameWidth > 0) {
                holder.nameView.setMaxWidth(maxNameWidth);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Only the first row shows the top divider. Both branches set visibility because a
        // recycled view may come from a different position.
        if (position == 0) {
            holder.divider.setVisibility(View.VISIBLE);
        }else{
            holder.divider.setVisibility(View.GONE);
        }
        RankInfoBean item = getItem(position);
        bindHolder(holder, item, position);
        return convertView;
    }
}
