/*
 * Shows one public room search result in a RecyclerView row with a join control and a tap-to-open
 * action. The constructor finds the views and wires two handlers: the join control passes the
 * room's prid to an OnHolderClickListener, and the whole row opens the room's live page. bind()
 * fills the views from an AnchorProomBean and sets roomBean and position, which both handlers read
 * at tap time. Joining does nothing until setClickListener has supplied a listener, and isAllTab
 * only changes the tab value in the statistics events.
 */
package com.bralefen.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

public class SearchPublicRoomViewHolder extends RecyclerView.ViewHolder {

    /**
     * Callback through which the join control hands the room's prid to the owner; the holder sends
     * no join request itself.
     */
    public interface OnHolderClickListener {
        void onJoinRoom(String prid);
    }

    private RelativeLayout rootLayout;
    private SimpleDraweeView avatarView;
    private TextView nameText;
    private TextView collectText;
    private TextView heatText;
    private RelativeLayout joinLayout;
    private TextView joinHint;

    private AnchorProomBean roomBean;
    private OnHolderClickListener clickListener;
    /**
     * Set only when a non-null bean is bound, and passed along when the room is opened from
     * search.
     */
    private int position;

    public void setClickListener(OnHolderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public SearchPublicRoomViewHolder(View view, final boolean isAllTab) {
        super(view);

        rootLayout = (RelativeLayout)view.findViewById(R.id.d33);
        avatarView = (SimpleDraweeView)view.findViewById(R.id.ddp);
        nameText = (TextView)view.findViewById(R.id.dd2);
        collectText = (TextView)view.findViewById(R.id.dd1);
        heatText = (TextView)view.findViewById(R.id.dd3);
        joinLayout = (RelativeLayout)view.findViewById(R.id.d2x);
        joinHint = (TextView)view.findViewById(R.id.dse);

        joinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns when there is no context, then sends logged-out users to login; the cast
                // requires an Activity context.
                if (v == null || v.getContext() == null) {
                    return;
                }
                Context context = v.getContext();
                if (!UserUtilsLite.isLoggedIn()) {
                    ActivityJumpUtils.jumpLoginActivity((Activity)context);
                    return;
                }

                // The event is recorded for any tap with a bound room, even an already collected
                // one, but the callback fires only for rooms not yet collected and only once a
                // listener is set.
                if (roomBean != null) {
                    if (isAllTab) {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_connect_click", "tab", "all", "type", "focus_room");
                    } else {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_connect_click", "tab", "room", "type", "focus_room");
                    }
                    if (!roomBean.isCollected && clickListener != null) {
                        clickListener.onJoinRoom(roomBean.prid);
                    }
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the join control, the row checks the network first and needs no login to
                // open a room.
                if(!HttpUtilsLite.isNetworkAvailable(v.getContext())){
                    ToastUtils.showToast(v.getContext(), StringUtils.getString(R.string.ay9));
                    return;
                }
                if (roomBean != null) {
                    if (isAllTab) {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_detail_click", "tab", "all", "type", "detail_room");
                    } else {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "search_result_detail_click", "tab", "room", "type", "detail_room");
                    }
                    // The room opens only from an Activity context; with any other context the tap
                    // ends after the event is sent.
                    if (v.getContext() instanceof Activity) {
                        ActivityJumpUtils.gotoPublicLivingRoomFromSearch((Activity) v.getContext(), roomBean.liveid, position);
                    }
                }
            }
        });
    }

    /**
     * Fills the row for the item at position in a list of size items; key is not read. A null bean
     * hides the row, leaves position as it was and clears roomBean.
     */
    void bind(AnchorProomBean bean,int position,String key,int size){
        if (bean == null) {
            itemView.setVisibility(View.GONE);
        } else {
            this.position = position;
            itemView.setVisibility(View.VISIBLE);

            FrescoImageLoader.getInstance().loadImage(avatarView, bean.avatar, "search");
            nameText.setText(bean.prname);
            // Each count is a localized label followed by the number as formatted by
            // NumberUtils.formatCount.
            collectText.setText(itemView.getContext().getString(com.bralefen.R.string.c7x) + NumberUtils.formatCount(bean.collect));
            heatText.setText(itemView.getContext().getString(R.string.c7z) + NumberUtils.formatCount(bean.current_heat));

            // A collected room gets a disabled, unclickable join control with another background
            // and no hint; both branches set all four properties because rows are recycled.
            if(!bean.isCollected) {
                joinLayout.setEnabled(true);
                joinLayout.setClickable(true);
                joinLayout.setBackgroundResource(R.drawable.a8h);
                joinHint.setVisibility(View.VISIBLE);
            } else {
                joinLayout.setEnabled(false);
                joinLayout.setClickable(false);
                joinLayout.setBackgroundResource(R.drawable.cdo);
                joinHint.setVisibility(View.GONE);
            }

            // First and last items get their own backgrounds, the rest a plain white one
            if(position == 0){
                // Same end-of-list rule as group rows: size 1 gives the single-item background,
                // the first of several gets the top one.
                if(position == size-1){
                    rootLayout.setBackgroundResource(R.drawable.a8m);
                }else{
                    rootLayout.setBackgroundResource(R.drawable.a8n);
                }
            }else if(position == size-1){
                rootLayout.setBackgroundResource(R.drawable.a8l);
            }else {
                rootLayout.setBackgroundColor(AppEnvLite.getContext().getResources().getColor(com.qihoo.qchat.R.color.color_white_ffffff));
            }
        }

        // Stored after the views are filled; both handlers read it at tap time.
        roomBean = bean;
    }
}
