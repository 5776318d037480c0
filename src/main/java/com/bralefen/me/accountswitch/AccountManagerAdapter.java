/*
 * Binds a list of bound accounts into RecyclerView rows, each showing an avatar, a verified name,
 * a uid line and a notice badge. Each row's more button reports the item and its position to a
 * listener registered through setMoreListener. setAccountList replaces the whole list and redraws
 * every row, while a partial bind with an Integer payload refreshes only that row's badge. The
 * list is held by reference, so a caller that edits the list returned by getAccountList must
 * notify the adapter itself.
 */
package com.bralefen.me.accountswitch;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.me.bean.BindAccountInfo;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.List;

public class AccountManagerAdapter extends RecyclerView.Adapter<AccountManagerAdapter.ViewHolder> {
    /**
     * Null until setAccountList is called; getItemCount then reports 0, so no row is bound.
     */
    private List<BindAccountInfo> accountList;
    private OnAccountManagerMoreListener moreListener;

    public interface OnAccountManagerMoreListener {
        void onMoreClick(BindAccountInfo item, int index);
    }

    @Override
    public int getItemCount() {
        return accountList==null?0:accountList.size();
    }

    public List<BindAccountInfo> getAccountList() {
        return accountList;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(accountList.get(position),position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads fall back to a full bind. An Integer first payload updates only the badge
        // and leaves the avatar and texts untouched. Any other payload type changes nothing.
        if(payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else if(payloads.get(0) instanceof Integer){
            holder.noticeBadge.setVisibility(accountList.get(position).is_notice!=0?View.INVISIBLE:View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yn,parent,false);
        return new ViewHolder(view);
    }

    public void setMoreListener(OnAccountManagerMoreListener moreListener) {
        this.moreListener = moreListener;
    }

    public void setAccountList(List<BindAccountInfo> accountList) {
        this.accountList = accountList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView nameText, uidText, noticeBadge;
        ImageButton moreButton;
        public ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.dbg);
            nameText = itemView.findViewById(R.id.eb5);
            uidText = itemView.findViewById(R.id.e14);
            noticeBadge = itemView.findViewById(R.id.ebc);
            moreButton = itemView.findViewById(R.id.b4m);
        }

        /**
         * Returns early when the item or its user_info is null, leaving the recycled row showing
         * whatever it held before.
         */
        public void bind(final BindAccountInfo item, final int position) {
            if(item==null){
                return;
            }
            final AuchorBean auchorBean=item.user_info;
            if(auchorBean==null){
                return;
            }
            FrescoImageLoader.getInstance().loadImage(avatar, auchorBean.avatar, "user_avatar");
            nameText.setText(auchorBean.getVerifiedName());
            // A non-empty display_uid is shown with one format string; otherwise the numeric uid
            // is shown with another.
            String uid=TextUtils.isEmpty(auchorBean.display_uid)?StringUtils.getString(com.qihoo.qchatkit.R.string.bralefen_number, auchorBean.uid):StringUtils.getString(R.string.aip, auchorBean.display_uid);
            uidText.setText(uid);
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks, but the position passed is the one captured at bind time.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(moreListener!=null){
                        moreListener.onMoreClick(item, position);
                    }
                }
            });
            // The badge is visible only when is_notice is 0, and INVISIBLE (keeping its space)
            // otherwise; this is the same rule as the payload path above.
            noticeBadge.setVisibility(item.is_notice!=0?View.INVISIBLE:View.VISIBLE);
        }
    }
}
