/*
 * Horizontal strip of sub-gifts shown for a multi-mode gift, letting the user choose which variant
 * the main gift uses. showSubGifts hands the main gift and its variants to the inner
 * RecyclerAdapter and scrolls to the variant that the main gift currently resolves to. Each
 * ViewHolder renders the name, the price with any price buff, a discount badge, the selection
 * background, and astro or tag marks. A click records the chosen variant on the main gift and in
 * GiftManagerCache, redraws the list and raises an event through the GiftEventSubject set by
 * setEventSubject; a long click posts a GiftLongClickEvent on the event bus.
 */
package com.bralefen.giftnew.manager.top.multimode;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.bralefen.giftnew.event.GiftLongClickEvent;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.utils.NumberUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

public class GiftMultiModeContainer extends RelativeLayout {
    public static final int firstItemSpacing = DisplayUtils.dip2px(6f);
    public static final int itemSpacing = DisplayUtils.dip2px(4f);

    private RecyclerView recyclerView;
    private RecyclerAdapter adapter;
    private GiftEventSubject eventSubject;

    public GiftMultiModeContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftMultiModeContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wa, this);
        recyclerView = findViewById(R.id.aw1);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
        adapter = new RecyclerAdapter();
        // The decoration receives firstItemSpacing. itemSpacing is added only before the first
        // item, giving 6dp + 4dp = 10dp on its left, and every item gets 6dp on its right.
        recyclerView.addItemDecoration(new SpacesItemDecoration(firstItemSpacing));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The manager is built during field initialization, which runs after the RelativeLayout super
     * constructor and before initView, so it already exists when setEventSubject forwards to it.
     */
    public GiftMultiModeContainerManager containerManager = new GiftMultiModeContainerManager(this);

    public void release() {
        if (containerManager != null) {
            containerManager.release();
        }
    }

    public GiftEventSubject getEventSubject() {
        return eventSubject;
    }

    public void hide() {
        // Only a VISIBLE container is changed, so an INVISIBLE one stays INVISIBLE rather than
        // becoming GONE.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Set this before any sub-gift click can happen, because onClick calls
     * getEventSubject().notifyEvent without checking for null.
     */
    public void setEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
        containerManager.setEventSubject(eventSubject);
    }

    public void setAnchor(AuchorBean anchor) {
        adapter.setAnchor(anchor);
    }

    public void showSubGifts(GiftModel mainGift, ArrayList<GiftModel> subGifts) {
        // A null main gift or list leaves the current items and scroll position untouched.
        if (mainGift == null || subGifts == null) {
            return;
        }
        LogManager.getInstance().i("MultiModeGift", "GiftMultiModeContainer-maingift:" + mainGift.giftid + ",subgifts size:" + subGifts.size());

        if (adapter != null) {
            adapter.setGifts(mainGift, subGifts);
        }

        // Matching is by reference: the strip scrolls to the first variant that is the very object
        // returned by getRealGiftModel(), and falls back to position 0 when none matches.
        int targetIndex = 0;
        for (int i = 0; i < subGifts.size(); i++) {
            GiftModel model = subGifts.get(i);
            if (mainGift.getRealGiftModel() == model) {
                targetIndex = i;
                break;
            }
        }

        if (recyclerView != null) {
            recyclerView.scrollToPosition(targetIndex);
        }
    }

    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        /**
         * The adapter keeps its own list, filled by setGifts, so later changes to the caller's
         * list do not show until setGifts is called again.
         */
        public ArrayList<GiftModel> subGifts = new ArrayList<>();
        public GiftModel mainGift;
        public AuchorBean anchor;

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wb, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
            GiftModel gift = subGifts.get(pos);
            // Null entries are skipped, so a recycled holder at that position keeps whatever it
            // showed before.
            if (gift != null) {
                holder.bind(gift, pos, anchor);
            }
        }

        @Override
        public int getItemCount() {
            return subGifts.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private TextView nameText;
            private SimpleDraweeView iconView, tagIconView;
            private TextView priceText, discountText, longClickTagText;
            private ImageView astroMark;
            private View rootView;
            public GiftModel gift;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                rootView.setOnClickListener(this);
                rootView.setOnLongClickListener(this);
                nameText = itemView.findViewById(R.id.eh2);
                priceText = itemView.findViewById(R.id.e52);
                discountText = itemView.findViewById(R.id.b91);
                iconView = itemView.findViewById(R.id.b_a);
                tagIconView = itemView.findViewById(R.id.bcc);
                astroMark = itemView.findViewById(R.id.bc9);
                longClickTagText = itemView.findViewById(R.id.dx9);
            }

            public void bind(GiftModel gift, int pos, AuchorBean anchor) {
                // The tag lets the shared click handlers recover this holder from the clicked
                // view.
                rootView.setTag(this);
                this.gift = gift;
                nameText.setText(gift.giftname);

                GiftPropertyModel propertyModel = this.gift.property;
                try {
                    // Without a description, the price line shows the gift name instead.
                    if (propertyModel == null || TextUtils.isEmpty(propertyModel.desc)) {
                        String name = this.gift.giftname;
                        priceText.setText(name);
                    } else {
                        // the leading number of desc is the price; the rest is kept as suffix
                        String retain = StringUtils.extractLeadingNumber(propertyModel.desc);
                        // Gifts that need a buff for their platform, or a desc with no leading
                        // number, show the desc unchanged.
                        if (TextUtils.isEmpty(retain) || BuffGiftManager.needsBuff(NumberUtils.parseInt(gift.platform, 0), this.gift)) {
                            priceText.setText(propertyModel.desc);
                        } else {
                            // The suffix after the leading number: desc "100 coins" with retain
                            // "100" leaves " coins".
                            String property_other = propertyModel.desc.substring(retain.length());
                            long amount;
                            if (BuffGiftManager.getInstance().hasItem("price")) {
                                // The price buff scales the base amount and rounds up. For
                                // example, amount 99 with buff 0.8 gives 79.2, shown as 80.
                                amount = (long) Math.ceil(this.gift.amount * BuffGiftManager.getInstance().getBuffValue("price"));
                            } else {
                                amount = this.gift.amount;
                            }

                            // Records the displayed amount on the gift model, after any buff has
                            // been applied.
                            this.gift.setDisplayAmount(amount);

                            // A zero amount falls back to the raw desc instead of showing "0" plus
                            // the suffix.
                            if (amount == 0) {
                                priceText.setText(propertyModel.desc);
                            } else {
                                String display = amount + property_other;
                                priceText.setText(display);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the price logic falls back to the gift name, or to the raw
                    // desc when a property exists.
                    if (propertyModel == null) {
                        priceText.setText(this.gift.giftname);
                    } else {
                        priceText.setText(propertyModel.desc);
                    }
                }

                // The discount badge shows only for gifts that do not need a buff while a price
                // buff is active.
                if (BuffGiftManager.needsBuff(NumberUtils.parseInt(gift.platform, 0), gift) == false && BuffGiftManager.getInstance().hasItem("price")) {
                    discountText.setVisibility(View.VISIBLE);
                    // The buff value times 10 gives the discount figure. For example, 0.8 gives
                    // 8.0, which is shown as "8", and 0.75 gives 7.5, which keeps its decimal.
                    float after = BuffGiftManager.getInstance().getBuffValue("price") * 10;
                    int after2 = (int) after;

                    if (Math.abs(after - after2) > 0) {
                        String discount = StringUtils.getString(R.string.abx, "" + after);
                        discountText.setText(discount);
                    } else {
                        String discount = StringUtils.getString(R.string.abx, "" + after2);
                        discountText.setText(discount);
                    }

                } else {
                    discountText.setVisibility(View.GONE);
                }

                // The background follows the model's selection flag, which onClick updates before
                // redrawing the list.
                if(gift.isSelected()) {
                    rootView.setBackgroundResource(R.drawable.axg);
                } else {
                    rootView.setBackgroundResource(R.drawable.ab6);
                }
                FrescoImageLoader.getInstance().load(iconView, gift.icon, "gift");
                longClickTagText.setText(gift.getLongClickTagText());
                // The astro mark wins over the tag icon when the gift's non-empty astro equals the
                // anchor's; the tag icon is then hidden even if a tag exists.
                boolean isTarAstro = gift != null && anchor != null && !TextUtils.isEmpty(gift.getAstro()) && TextUtils.equals(anchor.astro, gift.getAstro());
                if (isTarAstro) {
                    astroMark.setVisibility(View.VISIBLE);
                    tagIconView.setVisibility(View.GONE);
                } else {
                    astroMark.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(gift.getTag())) {
                        tagIconView.setVisibility(View.GONE);
                    } else {
                        tagIconView.setVisibility(View.VISIBLE);
                        FrescoImageLoader.getInstance().load(tagIconView, gift.getTag(), "gift");
                    }
                }
            }

            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder != null) {
                    GiftModel gift = holder.gift;
                    if (gift != null) {
                        // Clicks made before setGifts, while mainGift is still null, do nothing.
                        if (mainGift != null) {
                            // The selected id is set on the main gift, the selection status is
                            // reset, the choice is saved, and then the whole list is redrawn so
                            // the previously chosen item loses its selected background.
                            mainGift.setSelectMultiModeGiftId(gift.giftid);
                            mainGift.resetMultiModeGiftSelectStatus();

                            GiftManagerCache.getInstance().saveMultiModeGiftId(mainGift.giftid,gift.giftid);
                            LogManagerLite.getInstance().i("MultiModeGift", "GiftMultiModeContainer----onClick-- mainGiftId:" + mainGift.giftid + ",mainGiftName:" +
                                    mainGift.giftname + ",subGiftId:" + gift.giftid + ",subGiftName:" + gift.giftname);
                            notifyDataSetChanged();
                            // Listeners learn of the change through the main gift's id, not the
                            // sub-gift's id.
                            getEventSubject().notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.GIFT_ITEM_VIEW_CHANGED, "multigift-click", mainGift.giftid));
                        }
                    }
                }
            }

            @Override
            public boolean onLongClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder == null) {
                    // Long clicks are always consumed by returning true, even when no scheme
                    // exists, so a normal click does not also fire.
                    return true;
                }
                GiftModel gift = holder.gift;
                // The scheme and id come from the item's real gift model rather than from the item
                // itself.
                if (gift != null && gift.getRealGiftModel() != null && !TextUtils.isEmpty(gift.getRealGiftModel().getLongClickTagScheme())) {
                    GiftLongClickEvent event = new GiftLongClickEvent();
                    event.url = gift.getRealGiftModel().getLongClickTagScheme();
                    event.giftId = gift.getRealGiftModel().giftid;
                    EventBusManager.getInstance().getBus().post(event);
                }
                return true;
            }
        }

        public void setGifts(GiftModel mainGift, ArrayList<GiftModel> subGifts) {
            this.mainGift = mainGift;
            // mainGift is updated even when subGifts is null, but the list then stays as it was.
            if (subGifts == null) {
                return;
            }
            this.subGifts.clear();
            this.subGifts.addAll(subGifts);
            notifyDataSetChanged();
        }

        public void setAnchor(AuchorBean anchor) {
            this.anchor = anchor;
        }
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only position 0 gets a left offset; the other items rely on the previous item's
            // right offset for the gap between them.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacing + itemSpacing;
                outRect.right = spacing;
            } else {
                outRect.right = spacing;
            }
        }
    }

}
