/*
 * Shows one group search result in a RecyclerView row and opens that group's chat when the row is
 * tapped. The constructor looks up the row's views once and installs a row click handler. bind()
 * fills those views from a SearchGroupBean and stores it in groupBean, which the handler reads at
 * tap time to build the chat link. A tap checks the network, then the login, then records an event
 * and starts a VIEW intent; isAllTab only decides which tab value that event reports.
 */
package com.bralefen.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.search.bean.SearchGroupBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

public class SearchGroupViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout itemLayout;
    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView totalText;
    private TextView firstTagText;
    private TextView secondTagText;
    private TextView thirdTagText;

    /**
     * Set at the end of every bind(), including to null, and read by the click handler for its
     * gid.
     */
    private SearchGroupBean groupBean;

    /**
     * isAllTab is captured by the listener, so one holder reports the same tab value for its whole
     * life.
     */
    public SearchGroupViewHolder(View view ,final boolean isAllTab) {
        super(view);

        itemLayout = (RelativeLayout)view.findViewById(R.id.d33);
        avatarView = (SimpleDraweeView)view.findViewById(R.id.dcs);
        nameText = (TextView)view.findViewById(R.id.dcz);
        totalText = (TextView)view.findViewById(R.id.dct);
        firstTagText = (TextView)view.findViewById(R.id.dcw);
        secondTagText = (TextView)view.findViewById(R.id.dcx);
        thirdTagText = (TextView)view.findViewById(R.id.dcy);

        RelativeLayout joinLayout = (RelativeLayout)view.findViewById(R.id.d2x);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network is checked first: without a connection a toast is shown, and neither
                // login nor the chat is opened.
                if(!HttpUtilsLite.isNetworkAvailable(v.getContext())){
                    ToastUtils.showToast(v.getContext(), StringUtils.getString(R.string.ay9));
                    return;
                }
                if (v == null || v.getContext() == null) {
                    return;
                }
                Context context = v.getContext();
                // Logged-out users go to login instead of the chat; the cast requires the row's
                // context to be an Activity.
                if (!UserUtilsLite.isLoggedIn()) {
                    ActivityJumpUtils.jumpLoginActivity((Activity)context);
                    return;
                }

                if (isAllTab) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_connect_click", "tab", "all", "type", "join_group");
                } else {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_connect_click", "tab", "group", "type", "join_group");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The group id becomes the gid query parameter, e.g. a gid of 42 ends the link
                // with gid=42.
                intent.setData(Uri.parse("bralefen://bralefen.com/goto/groupChat?gid="+groupBean.gid));
                // NEW_TASK lets the intent start even when the view's context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Fills the row for the item at position in a list of size items; key is not read. A null
     * group hides the row and skips every view update, but still clears groupBean.
     */
    void bind(SearchGroupBean group,int position,String key,int size){
        if(group == null){
            itemView.setVisibility(View.GONE);
        }else{
            itemView.setVisibility(View.VISIBLE);
        FrescoImageLoader.getInstance().loadImage(avatarView, group.avatar, "search");

        nameText.setText(group.gname);
        totalText.setText(group.total);

        if (group.tags != null) {

            // Each tag view is shown only when the list has that index and its text is non-empty,
            // so ["a", "", "c"] shows the first and third tags and hides the second; entries past
            // the third are ignored.
            if (group.tags.size() > 2 && !TextUtils.isEmpty(group.tags.get(2))) {
                thirdTagText.setVisibility(View.VISIBLE);
                thirdTagText.setText(group.tags.get(2));
            } else {
                thirdTagText.setVisibility(View.GONE);
            }

            if (group.tags.size() > 1 && !TextUtils.isEmpty(group.tags.get(1))) {
                secondTagText.setVisibility(View.VISIBLE);
                secondTagText.setText(group.tags.get(1));
            } else {
                secondTagText.setVisibility(View.GONE);
            }

            if (group.tags.size() > 0 && !TextUtils.isEmpty(group.tags.get(0))) {
                firstTagText.setVisibility(View.VISIBLE);
                firstTagText.setText(group.tags.get(0));
            } else {
                firstTagText.setVisibility(View.GONE);
            }
        }else{
            // Hiding all three here keeps a recycled row from showing the previous group's tags.
            firstTagText.setVisibility(View.GONE);
            secondTagText.setVisibility(View.GONE);
            thirdTagText.setVisibility(View.GONE);
        }
        // First and last items get their own backgrounds, the rest a plain white one
        if(position == 0){
            // A one-item list (position 0, size 1) matches both ends and gets its own background
            // instead of the first-item one.
            if(position == size-1){
                itemLayout.setBackgroundResource(R.drawable.a8m);
            }else{
                itemLayout.setBackgroundResource(R.drawable.a8n);
            }
        }else if(position == size-1){
            // With size 5, only position 4 lands here; positions 1 to 3 take the white color
            // below.
            itemLayout.setBackgroundResource(R.drawable.a8l);
        }else {
            itemLayout.setBackgroundColor(AppEnvLite.getContext().getResources().getColor(com.qihoo.qchat.R.color.color_white_ffffff));
        }
        }
        // Stored after the views are filled, so the click handler sees the bean from the latest
        // bind.
        groupBean = group;
    }
}
