/*
 * Shows saved mobile login records in a RecyclerView, one row per record with an avatar, a spaced
 * phone number and a delete icon. setRecords copies the given list and redraws everything. Binding
 * stores each record as the view tag on both the row and its delete icon, so one shared click
 * listener can tell which record was tapped. A row tap goes straight to onItemClick. A delete tap
 * first opens a confirmation dialog and reaches onItemDelete only on confirm. The adapter never
 * removes a record itself, so the caller must pass a new list to setRecords.
 */
package com.bralefen.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.dialog.CustomDialogV2;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

public class MobileListAdapter extends RecyclerView.Adapter<MobileListAdapter.RVHolder> {

    /**
     * The adapter's own list. setRecords copies elements into it, so later edits to the caller's
     * list change nothing here until setRecords runs again.
     */
    private ArrayList<LoginUserRecordManager.MobileUserRecord> records = new ArrayList<>();
    private OnItemCallBack callBack;

    /**
     * Shared by every row and every delete icon. The record comes from the clicked view's tag,
     * which onBindViewHolder sets.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any view other than the delete icon is the row's itemView, so it counts as a plain
            // item click.
            if (v.getId() != R.id.abj) {
                LoginUserRecordManager.MobileUserRecord mobileRecord = (LoginUserRecordManager.MobileUserRecord) v.getTag();
                if (callBack != null) {
                    callBack.onItemClick(mobileRecord);
                }
            } else {
                LoginUserRecordManager.MobileUserRecord mobileRecord = (LoginUserRecordManager.MobileUserRecord) v.getTag();
                showDeleteDialog(v.getContext(), mobileRecord);
            }
        }
    };

    public MobileListAdapter(OnItemCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The dialog text shows the record's mbcode and mobile. Confirm logs an event and hands the
     * record to onItemDelete. Cancel and trigger do nothing, so the list stays as it is.
     */
    private void showDeleteDialog(Context context, final LoginUserRecordManager.MobileUserRecord record) {
        CustomDialogV2 dialog = new CustomDialogV2(context);
        dialog.setTitleText("\u5220\u9664\u63d0\u793a");
        dialog.setContentText("\u786e\u5b9a\u5220\u9664\u8d26\u53f7" + record.mbcode + " " + record.mobile);
        dialog.setDismissListener(new CustomDialogV2.DismissListener() {

            @Override
            public void onTrigger(Object object) {

            }

            @Override
            public void onConfirm() {
                // The event is logged even when no callback is set.
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "verify_delete_account_click_register");
                if (callBack != null) {
                    callBack.onItemDelete(record);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RVHolder holder, int position) {
        LoginUserRecordManager.MobileUserRecord record = records.get(position);
        // A null entry skips all binding, so a recycled holder keeps the text, avatar and tags
        // from its last binding.
        if (record != null) {
            FrescoImageLoader.getInstance().loadImage(holder.avatar, record.avatar, "user_avatar");
            // 3 to 7 characters are split as 3 + rest, e.g. "1234567" becomes "123 4567". A
            // number shorter than 3 characters is shown as it is.
            if (record.mobile != null && record.mobile.length() >= 3 && record.mobile.length() <= 7) {
                holder.mobileText.setText(String.format("%s %s", new Object[]{
                        record.mobile.substring(0, 3),
                        record.mobile.substring(3),
                }));
            } else if (record.mobile != null && record.mobile.length() > 7 && record.mobile.length() <= 11) {
                // 8 to 11 characters are split as 3 + 4 + rest, e.g. "13812345678" becomes "138
                // 1234 5678".
                holder.mobileText.setText(String.format("%s %s %s", new Object[]{
                        record.mobile.substring(0, 3),
                        record.mobile.substring(3, 7),
                        record.mobile.substring(7),
                }));
            } else {
                // A null number or one longer than 11 characters is set unchanged.
                holder.mobileText.setText(record.mobile);
            }
            // Listeners and tags are reset on every bind because holders are recycled and would
            // otherwise still point at an earlier record.
            holder.deleteBtn.setOnClickListener(itemClickListener);
            holder.deleteBtn.setTag(record);
            holder.itemView.setOnClickListener(itemClickListener);
            holder.itemView.setTag(record);
        }
    }

    @NonNull
    @Override
    public RVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a9r, parent, false);
        return new RVHolder(view);
    }

    /**
     * Clears before adding, so this replaces the list rather than appending to it.
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void setRecords(ArrayList<LoginUserRecordManager.MobileUserRecord> records) {
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    /**
     * Looks up the avatar, number and delete views once per inflated row.
     */
    public static class RVHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;
        TextView mobileText;
        ImageView deleteBtn;

        public RVHolder(@NonNull View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.jm);
            mobileText = (TextView) itemView.findViewById(R.id.c_i);
            deleteBtn = (ImageView) itemView.findViewById(R.id.abj);
        }
    }

    /**
     * Implemented by the owner of the list, which handles login with the record and the actual
     * deletion.
     */
    public interface OnItemCallBack {
        void onItemClick(LoginUserRecordManager.MobileUserRecord record);
        void onItemDelete(LoginUserRecordManager.MobileUserRecord record);
    }
}
