/*
 * Adapter that turns a list of EmojiModel items into grid cells of two kinds, chosen by each
 * item's emojiFlags value. getView builds or reuses a row through EmojiViewHolder and sizes it
 * from EmojiHelper dimensions for its kind. It then picks the picture: a fixed drawable, nothing,
 * a bitmap from EmojiCache, or the resource id stored in emojiWidth. Items of kind 1 are also
 * checked against the user's level from UserUtilsLite, which decides whether a lock is shown and
 * the image is dimmed.
 */
package com.bralefen.face.faceview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.baseui.R;
import com.bralefen.face.facehelper.EmojiCache;
import com.bralefen.face.facehelper.EmojiHelper;
import com.bralefen.face.model.EmojiModel;
import com.bralefen.user.UserUtilsLite;

import java.util.List;

public class EmojiViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<EmojiModel> emojis;
    /**
     * getCount reports this value, taken from the list size in the constructor; it is public, so
     * callers may change it, and it does not follow later changes to the list.
     */
    public int count = 0;
    public int mode;

    @Override
    public int getViewTypeCount() {
        // Two kinds of cell, matching the emojiFlags values 0 and 1 that getView builds.
        return 2;
    }

    public EmojiViewAdapter(Context context, List<EmojiModel> emojis, int mode) {
        inflater = LayoutInflater.from(context);
        this.emojis = emojis;
        this.mode = mode;
        count = emojis.size();
        this.context = context;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int i) {
        return emojis.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Shared across getView calls and reassigned on each one, so it only ever holds the holder of
     * the row being bound.
     */
    private EmojiViewHolder holder = null;

    @Override
    public synchronized int getItemViewType(int position) {
        int ret = 0;
        if (emojis.size() > position) {
            ret = emojis.get(position).emojiFlags;
        }
        return ret;
    }

    private Context context;

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        EmojiModel item = emojis.get(position);
        int itemType = getItemViewType(position);
        // The list view only passes back a convertView created for the same view type, so a reused
        // row already has the sizes set below for its kind.
        if (convertView == null) {
            if (itemType == 0) {
                holder = new EmojiViewHolder();
                convertView = inflater.inflate(R.layout.V, null);
                holder.image = (ImageView) convertView.findViewById(R.id.v0);
                holder.container = convertView.findViewById(R.id.x0);
                holder.lockIcon = (ImageView) convertView.findViewById(R.id.w0);
                // Kind 0 makes the image a square of emojiIconSize inside a square container of
                // bigEmojiSize; the casts need both views to sit inside RelativeLayouts.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                lp.width = lp.height = EmojiHelper.emojiIconSize;
                holder.image.setLayoutParams(lp);
                RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
                clp.width = clp.height = EmojiHelper.bigEmojiSize;
                holder.container.setLayoutParams(clp);
                convertView.setTag(holder);
            } else if (itemType == 1) {
                holder = new EmojiViewHolder();
                convertView = inflater.inflate(R.layout.V, null);
                holder.image = (ImageView) convertView.findViewById(R.id.v0);
                holder.container = convertView.findViewById(R.id.x0);
                holder.lockIcon = (ImageView) convertView.findViewById(R.id.w0);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                // Kind 1 sizes the image to one cell and the container to the padded cell
                // dimensions.
                lp.width = EmojiHelper.cellWidth;
                lp.height = EmojiHelper.cellHeight;
                holder.image.setLayoutParams(lp);
                RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
                clp.width = EmojiHelper.paddedCellWidth;
                clp.height = EmojiHelper.paddedCellHeight;
                holder.container.setLayoutParams(clp);
                convertView.setTag(holder);
            }
        } else {
            holder = (EmojiViewHolder) convertView.getTag();
        }
        // Picture choice, shared by every branch: the fixed drawable C is shown directly, an empty
        // name clears the image, and otherwise a cached bitmap is used with the emojiWidth
        // resource as fallback.
        if (itemType == 0) {
            holder.lockIcon.setVisibility(View.GONE);
            if (item.emojiWidth == R.drawable.C) {
                holder.image.setImageResource(item.emojiWidth);
            } else {
                if (TextUtils.isEmpty(item.emojiName)) {
                    holder.image.setImageDrawable(null);
                } else {
                    // Stores the model on the image view itself; the holder tag sits on the row
                    // view.
                    holder.image.setTag(item);
                    if (EmojiCache.getBitmap(item.emojiName) != null) {
                        holder.image.setImageBitmap(EmojiCache.getBitmap(item.emojiName));
                    } else {
                        holder.image.setImageResource(item.emojiWidth);
                    }
                }

            }
        } else if (itemType == 1) {
            // An item is unlocked when emojiDuration is at most the user's level; for example,
            // emojiDuration 5 with level 3 takes the locked branch.
            if (item.emojiDuration <= UserUtilsLite.getLevel()) {
                holder.lockIcon.setVisibility(View.GONE);
                // Reset to full opacity because a recycled row may have been dimmed while locked.
                holder.image.setAlpha(1f);
                if (item.emojiWidth == R.drawable.C) {
                    holder.image.setImageResource(item.emojiWidth);
                } else {
                    if (TextUtils.isEmpty(item.emojiName)) {
                        holder.image.setImageDrawable(null);
                    } else {
                        holder.image.setTag(item);
                        if (EmojiCache.getBitmap(item.emojiName) != null) {
                            holder.image.setImageBitmap(EmojiCache.getBitmap(item.emojiName));
                        } else {
                            holder.image.setImageResource(item.emojiWidth);
                        }
                    }

                }
            } else {
                holder.lockIcon.setVisibility(View.VISIBLE);
                if (item.emojiWidth == R.drawable.C) {
                    holder.image.setImageResource(item.emojiWidth);
                } else {
                    if (TextUtils.isEmpty(item.emojiName)) {
                        holder.image.setImageDrawable(null);
                    } else {
                        holder.image.setTag(item);
                        if (EmojiCache.getBitmap(item.emojiName) != null) {
                            holder.image.setImageBitmap(EmojiCache.getBitmap(item.emojiName));
                        } else {
                            holder.image.setImageResource(item.emojiWidth);
                        }
                        // Locked images are dimmed to 40% opacity; the unlocked branch sets alpha
                        // back to full.
                        holder.image.setAlpha(0.4f);
                    }

                }
            }
        }
        return convertView;
    }

    public static class EmojiViewHolder {
        public View container;
        public ImageView image;
        public ImageView lockIcon;
    }
}
