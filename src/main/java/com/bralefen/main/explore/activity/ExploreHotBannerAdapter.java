package com.bralefen.main.explore.activity;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bralefen.main.home.bean.CardInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages of the activity view: one image per card. With loop on and more than one card the
 * pager gets many rounds of the cards, so it can be swiped either way; page p shows card
 * p % count.
 */
public class ExploreHotBannerAdapter extends PagerAdapter {

    /** Rounds of the cards a looping pager holds. */
    private static final int LOOP_ROUNDS = 400;

    public interface Listener {
        void onCardBannerClick(CardInfo cardInfo, int position);
    }

    private final Context context;
    private final boolean loop;
    private final List<CardInfo> cardInfos = new ArrayList<>();
    private Listener listener;

    public ExploreHotBannerAdapter(Context context, boolean loop) {
        this.context = context;
        this.loop = loop;
    }

    public void setCardInfos(List<CardInfo> infos) {
        cardInfos.clear();
        if (infos != null) {
            cardInfos.addAll(infos);
        }
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The card at a banner index, null when out of range. */
    public CardInfo getCardInfo(int index) {
        if (index < 0 || index >= cardInfos.size()) {
            return null;
        }
        return cardInfos.get(index);
    }

    @Override
    public int getCount() {
        int size = cardInfos.size();
        return loop && size > 1 ? size * LOOP_ROUNDS : size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int index = position % cardInfos.size();
        final CardInfo info = cardInfos.get(index);
        SimpleDraweeView image = new SimpleDraweeView(context);
        if (!TextUtils.isEmpty(info.image)) {
            image.setImageURI(Uri.parse(info.image));
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCardBannerClick(info, index);
                }
            }
        });
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
