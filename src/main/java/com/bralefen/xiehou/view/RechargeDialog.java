/*
 * Inflates the recharge layout and exposes its countdown text, two pay buttons, close button and
 * like section as public fields. The caller fills these and wires them; the dialog itself sets no
 * text and no click action. The like list inside the section is a horizontal RecyclerView fed
 * through the public likeAdapter, whose setData replaces its contents.
 */
package com.bralefen.xiehou.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.xiehou.R;
import com.bralefen.xiehou.bean.XiehouLikeBean;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown when the free encounters are used up: the time left to the next free round, the anchors
 * who liked the user, and paying for another round with sunshine or beans.
 */
public class RechargeDialog extends Dialog {

    public TextView countdownText;
    public TextView sunPayButton;
    public TextView beanPayButton;
    public View closeButton;
    public View likeSection;
    public LikeAdapter likeAdapter;

    public RechargeDialog(Context context) {
        super(context, R.style.SayHelloCommonDialogStyle);
        setContentView(R.layout.xiehou_recharge_dialog);
        countdownText = findViewById(R.id.xiehou_recharge_countdown);
        sunPayButton = findViewById(R.id.xiehou_recharge_sun);
        beanPayButton = findViewById(R.id.xiehou_recharge_bean);
        closeButton = findViewById(R.id.xiehou_recharge_close);
        likeSection = findViewById(R.id.xiehou_recharge_likes);
        RecyclerView likeList = findViewById(R.id.xiehou_recharge_like_list);
        // Horizontal and not reversed, so avatars run left to right in list order.
        likeList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        likeAdapter = new LikeAdapter();
        likeList.setAdapter(likeAdapter);
    }

    /** The avatars of the anchors who liked the user; an entry without a uid is the "more" cell. */
    public static class LikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<XiehouLikeBean.ListBean> items = new ArrayList<>();

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list do
         * not show until setData is called again. The list must not be null, because addAll would
         * throw.
         */
        public void setData(List<XiehouLikeBean.ListBean> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SimpleDraweeView avatar = new SimpleDraweeView(parent.getContext());
            // A 36dp square avatar with a sixth of that as right margin: at density 3.0 this is
            // 108px with an 18px gap.
            int size = (int) (36 * parent.getResources().getDisplayMetrics().density);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            params.rightMargin = size / 6;
            avatar.setLayoutParams(params);
            avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            return new RecyclerView.ViewHolder(avatar) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SimpleDraweeView avatar = (SimpleDraweeView) holder.itemView;
            XiehouLikeBean.ListBean item = items.get(position);
            // An entry with a null uid is the "more" cell and gets the favourite icon as its
            // placeholder. Every other entry gets the cover placeholder until its avatar is shown.
            avatar.getHierarchy().setPlaceholderImage(item.uid == null
                    ? R.drawable.icon_favorite : R.drawable.xiehou_cover_placeholder);
            FrescoImageLoader.getInstance().displayImage(avatar, item.avatar, "xiehou");
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
