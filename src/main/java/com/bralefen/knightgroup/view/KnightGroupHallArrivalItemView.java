/*
 * Builds a vertical tile of an avatar, a one-line member name and a smaller one-line club name,
 * filled by bind from a GroupHallBefallItem. bind also keeps the item and the source live id,
 * which onClick checks before it starts a VIEW intent for the item's room. A tap does nothing
 * without an item or live id. It shows a toast instead of opening when the room is the one the
 * hall was opened from, or when the user is broadcasting and a source is set.
 */
package com.bralefen.knightgroup.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.bean.GroupHallBefallItem;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

/**
 * One knight group that just arrived in a room, in the knight hall: the member's avatar and name
 * over the group's name. A tap opens that room the way the hall's top-three slots do (source is
 * the live id of the room the hall was opened from).
 */
public class KnightGroupHallArrivalItemView extends LinearLayout implements View.OnClickListener {

    private final SimpleDraweeView avatarView;
    private final TextView nameView;
    private final TextView clubView;
    private GroupHallBefallItem item;
    private String source;

    public KnightGroupHallArrivalItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 44 dp in pixels: at density 2.0 the avatar is 88 by 88 pixels.
        int size = (int) (44 * context.getResources().getDisplayMetrics().density);
        avatarView = new SimpleDraweeView(context);
        addView(avatarView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setMaxLines(1);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        clubView = new TextView(context);
        clubView.setMaxLines(1);
        clubView.setTextSize(10);
        addView(clubView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void bind(GroupHallBefallItem item, String source) {
        this.item = item;
        this.source = source;
        if (item.userInfo != null) {
            FrescoImageLoader.getInstance().loadImage(avatarView, item.userInfo.avatar, "user_avatar");
            nameView.setText(item.userInfo.nickname);
        }
        // A missing club clears the text, so a reused tile does not keep an earlier group's name.
        clubView.setText(item.clubInfo != null ? item.clubInfo.clubName : "");
    }

    @Override
    public void onClick(View v) {
        if (item == null || TextUtils.isEmpty(item.liveId)) {
            return;
        }
        // This check runs before the broadcasting check, so a broadcaster who taps their own room
        // gets the already-in-room message.
        if (!TextUtils.isEmpty(source) && source.equals(item.liveId)) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.already_in_current_live));
            return;
        }
        if (AppEnvLite.isLiving() && !TextUtils.isEmpty(source)) {
            ToastUtils.showToast(AppEnvLite.getContext(), "请专心直播哦");
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("bralefen://bralefen.com/goto/live?liveid=" + item.liveId));
        // NEW_TASK lets the view's context start the activity even when that context is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
