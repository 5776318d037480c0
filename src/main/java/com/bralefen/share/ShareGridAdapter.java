/*
 * Keeps its own copy of the entries and builds each cell in code: a vertical LinearLayout with the
 * icon first and the title second. A recycled cell is reused by reading those two children by
 * position. A tap goes through dispatch, which maps the entry's type to one ShareViewListener
 * method. The listener is read at tap time, so it can be set before or after the data.
 */
package com.bralefen.share;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.share.bean.ShareViewType;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a share panel: an icon and a title per entry; a tap calls the listener's callback for
 * the entry's type (0 WeChat, 1 Moments, 2 Weibo, 3 QQ, 4 QZone, 5 my feed, 7 copy link,
 * 12 download video, 14 friends/groups). A disabled entry is dimmed and ignores taps.
 */
public class ShareGridAdapter extends BaseAdapter {

    public static final int TYPE_WEIXIN = 0;
    public static final int TYPE_WEIXIN_CIRCLE = 1;
    public static final int TYPE_WEIBO = 2;
    public static final int TYPE_QQ = 3;
    public static final int TYPE_QZONE = 4;
    public static final int TYPE_MY_FEED = 5;
    public static final int TYPE_COPY_LINK = 7;
    public static final int TYPE_DOWNLOAD = 12;
    public static final int TYPE_HJ_IM = 14;
    /** Save the shared image (the live-finish sheet); handled as a download. */
    public static final int TYPE_SAVE = 16;

    private final Context context;
    /**
     * A private copy, so later changes to the caller's list do not show until setData is called
     * again.
     */
    private final List<ShareViewType> data = new ArrayList<>();
    private ShareViewListener listener;

    public ShareGridAdapter(Context context) {
        this.context = context;
    }

    public void setListener(ShareViewListener listener) {
        this.listener = listener;
    }

    /**
     * A null list clears the panel; notifyDataSetChanged then redraws the grid.
     */
    public void setData(List<ShareViewType> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ShareViewType getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item;
        ImageView icon;
        TextView title;
        // Any LinearLayout handed back is taken to be one built below, with an ImageView at child
        // 0 and a TextView at child 1; changing the build order breaks these casts.
        if (convertView instanceof LinearLayout) {
            item = (LinearLayout) convertView;
            icon = (ImageView) item.getChildAt(0);
            title = (TextView) item.getChildAt(1);
        } else {
            item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            int size = DisplayUtils.dpToPx(44);
            icon = new ImageView(context);
            item.addView(icon, new LinearLayout.LayoutParams(size, size));
            title = new TextView(context);
            title.setTextColor(Color.DKGRAY);
            title.setTextSize(12);
            title.setGravity(Gravity.CENTER);
            item.addView(title);
        }
        final ShareViewType type = getItem(position);
        // sortOrder is passed to setImageResource as the drawable resource id; a value of 0 skips
        // the call.
        if (type.sortOrder != 0) {
            icon.setImageResource(type.sortOrder);
        }
        title.setText(type.title);
        // A disabled entry is drawn at 40% opacity.
        item.setAlpha(type.enabled ? 1f : 0.4f);
        // The click listener is set again on every bind, so a reused cell acts for its current
        // entry; enabled is checked again when tapped.
        item.setOnClickListener(v -> {
            if (type.enabled) {
                dispatch(type.type);
            }
        });
        return item;
    }

    /** Calls the callback that belongs to a share type; unknown types do nothing. */
    void dispatch(int type) {
        // With no listener set, taps do nothing.
        if (listener == null) {
            return;
        }
        switch (type) {
            case TYPE_WEIXIN:
                listener.onWeixinShare();
                break;
            case TYPE_WEIXIN_CIRCLE:
                listener.onWeixinCircleShare();
                break;
            case TYPE_WEIBO:
                listener.onWeiboShare();
                break;
            case TYPE_QQ:
                listener.onQqShare();
                break;
            case TYPE_QZONE:
                listener.onQzoneShare();
                break;
            case TYPE_MY_FEED:
                listener.onHjShare();
                break;
            case TYPE_COPY_LINK:
                listener.onCopyLink();
                break;
            // Save and download fall through to the same onDownloadVideo callback.
            case TYPE_SAVE:
            case TYPE_DOWNLOAD:
                listener.onDownloadVideo();
                break;
            case TYPE_HJ_IM:
                listener.onHjImShare();
                break;
            default:
                break;
        }
    }
}
