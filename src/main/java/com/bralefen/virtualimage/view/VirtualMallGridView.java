/*
 * Shows a three-column vertical grid of mall item packs, where each cell has an icon, a name,
 * optional corner and right icons, expiry text, a price or owned mark, and a selection border.
 * setData copies the given list into the view's own list, records the VIP flag and computes where
 * the last row starts. The inner adapter then binds each cell from that shared list. Binding
 * recomputes each pack's worn state from the person info and stores it on the item, and a tap
 * later reads that stored flag to tell the listener whether to wear or remove the pack.
 * setPersonInfo must come before the next bind to be reflected, because it triggers no refresh
 * itself.
 */
package com.bralefen.virtualimage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.virtualimage.info.VirtualMallItemInfo;
import com.bralefen.virtualimage.info.VirtualPersonInfo;
import com.bralefen.virtualimage.listener.IVirtualMallOnClickListener;
import com.bralefen.virtualimage.manager.VirtualGoodsListManager;
import com.bralefen.virtualimage.manager.VirtualMineListManager;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class VirtualMallGridView extends RelativeLayout {
    private RecyclerView recyclerView;
    private RecyclerViewGridAdapter adapter;
    private IVirtualMallOnClickListener listener = null;
    /**
     * Owned by this view: setData clears and refills it rather than keeping the caller's list, and
     * both the adapter and the click handler index into it by position.
     */
    private List<VirtualMallItemInfo> itemList = new ArrayList<>();
    private VirtualPersonInfo personInfo = null;
    /**
     * Chooses which pricing branch bind uses; it is overwritten on every setData call.
     */
    private boolean isVip = false;
    /**
     * Index of the first cell in the last grid row; cells at or after this index show the mask
     * overlay.
     */
    private int dividerStartIndex = 0;

    public VirtualMallGridView(Context context) {
        this(context, null);
    }

    public VirtualMallGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualMallGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        RelativeLayout.inflate(context, R.layout.apv, this);
        recyclerView = (RecyclerView) findViewById(R.id.d1i);
        // Three spans per row, which is the same row width that the divider calculation in setData
        // assumes.
        LinearLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerViewGridAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebinds every cell without changing the list, so owned, price and worn states are recomputed
     * from the current person info and manager state.
     */
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setData(List<VirtualMallItemInfo> list, boolean hasDivider, boolean isVip) {
        this.isVip = isVip;
        if (itemList != null) {
            itemList.clear();
            itemList.addAll(list);
            if (list.size() > 0) {
                int size = list.size();
                // Rounds the size down to a multiple of 3. Example: 7 items gives 6, which is
                // below 7, so the last row starts at 6. With 6 items the result is 6, which equals
                // the size, so the full last row starts at 3 instead. An empty list skips this
                // step, and no cells are bound then.
                int dividerPos = (size / 3) * 3;
                if (dividerPos < size) {
                    this.dividerStartIndex = dividerPos;
                } else {
                    this.dividerStartIndex = dividerPos - 3;
                }
            }
        }
        // 滚动到列表最顶部
        if (hasDivider) {
            recyclerView.smoothScrollToPosition(0);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(IVirtualMallOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only takes effect at the next bind; callers use notifyDataChanged or setData to see it.
     */
    public void setPersonInfo(VirtualPersonInfo info) {
        this.personInfo = info;
    }

    private class RecyclerViewGridAdapter extends RecyclerView.Adapter<RecyclerViewGridAdapter.GridViewHolder> implements View.OnClickListener {

        private Context context;

        public RecyclerViewGridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                // The tag is the position that bind stored on the cell. The size check drops taps
                // on a position that is no longer in the list after a data change.
                int pos = (int) v.getTag();
                if (itemList != null && itemList.size() > pos) {
                    VirtualMallItemInfo clickedItem = itemList.get(pos);
                    // 未被穿戴时isWear为true，已被穿戴时isWear为false
                    boolean isWear = !clickedItem.isSelect();
                    // isSelect here is the flag updateSelectState wrote during the last bind, not
                    // a fresh check against the person info.
                    if (isWear) {
                        if (listener != null) {
                            listener.onItemClick(clickedItem, true);
                        }
                    } else {
                        if (listener != null) {
                            listener.onItemClick(clickedItem, false);
                        }
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull GridViewHolder viewHolder, int i) {
            if (itemList != null && itemList.size() > i) {
                viewHolder.bind(itemList.get(i), i);
            }
        }

        @Override
        public int getItemCount() {
            return itemList != null ? itemList.size() : 0;
        }

        @NonNull
        @Override
        public GridViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Every cell shares the adapter as its click listener. Inflating with a null parent
            // means the layout params from the item layout's root are not applied.
            View view = View.inflate(context, R.layout.apu, null);
            view.setOnClickListener(this);
            return new GridViewHolder(view);
        }

        /**
         * 所有商品是否都已拥有或者免费
         */
        private boolean isAllGoodsUnlocked(VirtualMallItemInfo item) {
            // Null or empty goods count as not unlocked. Each unit must be either in the owned
            // list or free, and the first unit that is neither returns false.
            if (item != null && item.getGoods() != null && item.getGoods().size() > 0) {
                for (int j = 0; j < item.getGoods().size(); j++) {
                    if (!(VirtualMineListManager.getInstance().containsUnit(item.getGoods().get(j).getUnit()) || VirtualGoodsListManager.getInstance().isFree(item.getGoods().get(j).getUnit()))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * 所有商品是否都为作者不过期的商品或者免费
         */
        private boolean isAllGoodsOwned(VirtualMallItemInfo item) {
            // Same scan as isAllGoodsUnlocked, but it checks the person's author no-expire goods
            // instead of the owned list, and it needs personInfo to be set.
            if (personInfo != null && item != null && item.getGoods() != null && item.getGoods().size() > 0) {
                for (int j = 0; j < item.getGoods().size(); j++) {
                    if (!(personInfo.isAuthorNoExpireGoods(item.getGoods().get(j).getUnit()) || VirtualGoodsListManager.getInstance().isFree(item.getGoods().get(j).getUnit()))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        // 所有穿戴的商品ID和礼包包含的商品ID比对，如果全部包含则为true，表示已穿戴
        private boolean updateSelectState(VirtualMallItemInfo item) {
            // Writes the result onto the item with setSelect, which onClick later reads. Without
            // person info or goods, the item keeps its previous flag but is still drawn with the
            // unselected border.
            if (personInfo != null && item != null && item.getGoods() != null && item.getGoods().size() > 0) {
                for (int j = 0; j < item.getGoods().size(); j++) {
                    if (!personInfo.isWearing(item.getGoods().get(j).getUnit())) {
                        item.setSelect(false);
                        return false;
                    }
                }
                item.setSelect(true);
                return true;
            }
            return false;
        }

        public class GridViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView icon;
            private TextView nameText;
            private TextView priceText;
            private TextView expireText; // 展示过期时间
            private ImageView ownedIcon;  // 展示已拥有的状态
            private SimpleDraweeView cornerIcon;
            private SimpleDraweeView rightIcon;
            private RelativeLayout container;
            private View maskView; // 最后一行显示的遮罩
            private View rootView;
            private ImageView badgeIcon;  // 0豆时显示的角标

            public GridViewHolder(View v) {
                super(v);
                rootView = v;
                icon = (SimpleDraweeView) v.findViewById(R.id.b6n);
                nameText = (TextView) v.findViewById(R.id.dsj);
                expireText = (TextView) v.findViewById(R.id.dsk);
                priceText = (TextView) v.findViewById(R.id.dte);
                ownedIcon = (ImageView) v.findViewById(R.id.b6f);
                cornerIcon = (SimpleDraweeView) v.findViewById(R.id.b6y);
                rightIcon = (SimpleDraweeView) v.findViewById(R.id.b7b);
                container = (RelativeLayout) v.findViewById(R.id.d2y);
                maskView = v.findViewById(R.id.eqo);
                badgeIcon = (ImageView) v.findViewById(R.id.b6p);
            }

            private void updateBorder(boolean isSelect) {
                // This mutates a per-view copy of the background drawable. It assumes the container
                // background inflates as a GradientDrawable, otherwise the cast throws.
                GradientDrawable bd = (GradientDrawable) container.getBackground().mutate();
                if (isSelect) {
                    // The stroke stays 2dp in both branches; only its color changes between pink
                    // and transparent.
                    bd.setStroke(DisplayUtils.dip2px(2.0F), Color.parseColor("#FF7483"));
                } else {
                    bd.setStroke(DisplayUtils.dip2px(2.0F), BaseApplication.getContext().getResources().getColor(com.qihoo.qchat.R.color.color_transparent));
                }
                container.setBackgroundDrawable(bd);
            }

            public void bind(VirtualMallItemInfo item, int index) {
                // Stores the adapter position so onClick can find the tapped item.
                rootView.setTag(index);
                nameText.setText(item.getName());
                FrescoImageLoader.getInstance().loadImage(icon, item.getIcon(), "xunixingxiang");

                // Each optional element is set visible or gone in both branches, because holders
                // are recycled and would otherwise keep the previous cell's state.
                if (!TextUtils.isEmpty(item.getCorner())) {
                    cornerIcon.setVisibility(View.VISIBLE);
                    FrescoImageLoader.getInstance().loadImage(cornerIcon, item.getCorner(), "xunixingxiang");
                } else {
                    cornerIcon.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(item.getRightIcon())) {
                    rightIcon.setVisibility(View.VISIBLE);
                    FrescoImageLoader.getInstance().loadImage(rightIcon, item.getRightIcon(), "xunixingxiang");
                } else {
                    rightIcon.setVisibility(View.GONE);
                }

                // 页签类型为-1时展示过期时间
                if (item.getTabType() == -1) {
                    expireText.setVisibility(View.VISIBLE);
                    // The text comes from the owned-goods manager, which formats the item's expire
                    // time.
                    String expireString = VirtualMineListManager.getInstance().formatExpireTime(item.getExpireTime());
                    expireText.setText(expireString);
                } else {
                    expireText.setVisibility(View.GONE);
                }
                // 已拥有或者免费时，价格换成勾，代表“已拥有”的状态
                if (isAllGoodsUnlocked(item) && !isVip) {
                    ownedIcon.setVisibility(View.VISIBLE);
                    priceText.setVisibility(View.GONE);
                    badgeIcon.setVisibility(View.GONE);
                } else {
                    if(isVip && isAllGoodsOwned(item)){
                        ownedIcon.setVisibility(View.GONE);
                        priceText.setVisibility(View.VISIBLE);
                        priceText.setText("0豆");
                        badgeIcon.setVisibility(View.VISIBLE);
                    }else{
                        badgeIcon.setVisibility(View.GONE);
                        ownedIcon.setVisibility(View.GONE);
                        priceText.setVisibility(View.VISIBLE);
                        priceText.setText(item.getAmount() + "豆");
                    }
                }
                // 是否穿戴状态
                updateBorder(updateSelectState(item));

                // Example: with 7 items dividerStartIndex is 6, so only cell 6 is masked. With 6
                // items it is 3, so cells 3 to 5 are masked.
                if (index >= dividerStartIndex) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                }
            }
        }
    }
}
