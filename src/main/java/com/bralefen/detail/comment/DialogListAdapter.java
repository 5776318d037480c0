/*
 * Backs a ListView of DialogItemData rows. getView reuses a recycled row only when its holder has
 * the same viewType as the data, and otherwise inflateItemView builds a new layout and fills a
 * DialogItemView holder for that type. bindView then writes the data into the holder. setTitle
 * supplies the text for type 3 rows, and currentUid decides which user row shows the lucky label.
 */
package com.bralefen.detail.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.RoundedImageView;
import com.qihoo.qchatkit.R;

import java.util.ArrayList;

public class DialogListAdapter extends BaseAdapter {

    private ArrayList<DialogItemData> items;

    /**
     * Compared with each user's t_uid to decide whether the lucky label shows.
     */
    String currentUid;

    /**
     * Read at bind time, so it appears in type 3 rows bound after setTitle.
     */
    String title;

    private LayoutInflater inflater;

    private Context context;

    public DialogListAdapter(ArrayList<DialogItemData> items, String currentUid, Context context) {
        this.items = items;
        this.currentUid = currentUid;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Type 3 finds only numView, from head_title, type 1 finds all five views, and type 2 finds
     * none. For other types, or a null holder, it returns null. Rows are inflated with no parent.
     */
    public View inflateItemView(DialogItemView itemView, int viewType) {
        if(itemView == null) {
            return null;
        }

        View layout = null;
        switch (viewType) {
            case 3:
                layout = inflater.inflate(R.layout.dialog_list_item_first_red_bag, null);
                itemView.numView = (TextView)layout.findViewById(R.id.head_title);
                break;

            case 1:
                layout = inflater.inflate(R.layout.dialog_list_item_normal_red_bag, null);
                itemView.avatarView = (RoundedImageView)layout.findViewById(R.id.user_head);
                itemView.numView = (TextView)layout.findViewById(R.id.tv_num);
                itemView.nameView = (TextView)layout.findViewById(R.id.tv_username);
                itemView.robTimeView = (TextView)layout.findViewById(R.id.tv_rob_time);
                itemView.luckyView = (TextView)layout.findViewById(R.id.tv_lucky);
                break;

            case 2:
                layout = inflater.inflate(R.layout.dialog_list_item_end, null);
                break;

            default:
                break;
        }

        return layout;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Type 1 needs a holder from a type 1 inflation and data.user set. The amount is converted to
     * a string and formatted into comment_bean_total.
     */
    public void bindView(DialogItemView itemView, int viewType, DialogItemData data) {
        if(itemView == null || data == null) {
            return;
        }

        switch (viewType) {
            case 1:

                FrescoImageLoader.getInstance().loadImage(itemView.avatarView, data.user.icon, "user_avatar");
                itemView.numView.setText(StringUtilsLite.getString(R.string.comment_bean_total, String.valueOf(data.user.amount)));
                itemView.nameView.setText(data.user.getVerifiedName());
                itemView.robTimeView.setText(data.user.addtime);
                // TextUtils.equals also counts two nulls as equal. For example, currentUid "42"
                // and t_uid "42" show the label.
                if(TextUtils.equals(currentUid, data.user.t_uid)) {
                    itemView.luckyView.setVisibility(View.VISIBLE);
                } else {
                    itemView.luckyView.setVisibility(View.GONE);
                }
                break;

            case 3:

                itemView.numView.setText(title);
                break;

            default:
                break;
        }
    }


    @Override
    public DialogItemData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        DialogItemData item = getItem(position);
        // Returns the row's own viewType, so the value decides both the holder and the layout.
        return item.viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        DialogItemData data = getItem(position);
        DialogItemView itemView = null;
        if(convertView != null) {
            itemView = (DialogItemView) convertView.getTag();
            // A holder of another type lacks the views this row needs; a type 3 holder, for
            // instance, has no avatarView. So the recycled view is dropped and a new one is
            // inflated.
            if (itemView.viewType != data.viewType) {
                itemView = null;
                convertView = null;
            }
        }
        if(convertView == null) {
            itemView = new DialogItemView();
            itemView.viewType = data.viewType;
            view = inflateItemView(itemView, itemView.viewType);
        } else {
            view = convertView;
        }
        bindView(itemView, itemView.viewType, data);
        // The tag is set on every call so the next recycle finds the holder.
        view.setTag(itemView);

        return view;
    }

}
