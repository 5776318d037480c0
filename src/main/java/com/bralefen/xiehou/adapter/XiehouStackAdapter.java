/*
 * Binds a list of FeedCardBean cards to views for a swipeable card stack. For each position it
 * builds a SwipeStackItemView and fills it with the author's tags, age, distance, cover image,
 * name, zodiac sign and signature, plus a badge for special room modes. addItems appends cards and
 * refreshes the widget. clearItems empties the list without notifying, so the caller must refresh
 * before the widget reads counts again. Badge clicks go to the ReminderClickListener given at
 * construction, and each card's switch button toggles between two info layouts.
 */
package com.bralefen.xiehou.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.NumberUtils;
import com.bralefen.xiehou.R;
import com.bralefen.xiehou.bean.FeedCardBean;
import com.bralefen.xiehou.view.SwipeStackItemView;

import java.util.ArrayList;
import java.util.List;

public class XiehouStackAdapter extends BaseAdapter {

    /**
     * Starts empty and is not reassigned in this class, so the null checks in getCount and getItem
     * never fire here.
     */
    private List<FeedCardBean> items = new ArrayList<>();
    private Context context;
    /**
     * Must not be null, because the badge click handler calls it without a check.
     */
    private ReminderClickListener reminderListener;

    public XiehouStackAdapter(Context context, ReminderClickListener reminderListener) {
        this.context = context;
        this.reminderListener = reminderListener;
    }

    /**
     * Appends rather than replaces, so cards sent twice appear twice. Passing a null list makes
     * addAll throw NullPointerException.
     */
    public void addItems(List<FeedCardBean> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the widget still holds the old count until the next
     * addItems or an explicit refresh.
     */
    public void clearItems() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public FeedCardBean getItem(int position) {
        // Only positions at or past the end yield null; a negative position reaches items.get and
        // throws.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is cleared or rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Only SwipeStackItemView instances are created here, which is what lets a recycled
            // convertView be cast below.
            convertView = new SwipeStackItemView(context);
        }
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // get item
        FeedCardBean item = getItem(position);
        if (item != null) {
            // Cast the convert view
            final SwipeStackItemView itemView = (SwipeStackItemView) convertView;
            // Restores full opacity, because a recycled view may still carry an alpha that was
            // changed on its cover earlier.
            itemView.coverImage.setAlpha(1f);
            // author is dereferenced here without a check, so every card must carry an author; the
            // later author null checks come too late to guard this line.
            List<String> tags = item.author.tags;
            // With null or empty tags the tag layout is hidden, so a recycled view never shows
            // the tags of an earlier card.
            if (tags != null && tags.size() > 0) {
                itemView.tagsLayout.setVisibility(View.VISIBLE);
                itemView.tagsLayout.setTags(tags);
            } else {
                itemView.tagsLayout.setVisibility(View.INVISIBLE);
            }
            String birthday = item.author.birthday;
            // Age comes from a birthday string in yyyy-MM-dd form.
            int dset_age = NumberUtils.getAgeByDate("yyyy-MM-dd", birthday);
            itemView.genderAgeView.setGenderAndAge(item.author.gender, dset_age);

            if (item.feed != null){
                // With a missing feed or an empty distance the text reads "300km+". Otherwise the
                // string is parsed: "12.5" shows "12.5km", "450" shows "300km+", and exactly "300"
                // shows "300.0km". A non-numeric value makes Double.valueOf throw
                // NumberFormatException.
                if (TextUtils.isEmpty(item.feed.distance)){
                    itemView.distanceText.setText("距离您：" + "300km+");
                }else {
                    double distances = Double.valueOf(item.feed.distance);
                    if (distances > 300) {
                        itemView.distanceText.setText("距离您：" + "300km+");
                    }else {
                        itemView.distanceText.setText("距离您：" + distances + "km");
                    }
                }

            }else {
                itemView.distanceText.setText("距离您：" + "300km+");
            }
            if (item.feed != null) {
                // The cover is loaded only when a feed exists, through the shared loader under the
                // "xiehou" tag.
                FrescoImageLoader.getInstance().displayImage(itemView.coverImage, item.feed.image, "xiehou");
            }

            // The nickname is set first and replaced by the verified real name when that name is
            // non-empty.
            itemView.nameText.setText(item.author.nickname);
            if (item.author != null && item.author.verifiedinfo != null && !TextUtils.isEmpty(item.author.verifiedinfo.realname)){
                itemView.nameText.setText(item.author.verifiedinfo.realname);
            }

            // An empty or null sign falls back to "未知".
            String astro = TextUtils.isEmpty(item.author.astro) ? "未知" : item.author.astro;
            itemView.astroText.setText("星座：" +  astro);

            // The default signature is written first and overwritten only when the author has a
            // non-empty signature.
            itemView.signatureText.setText("个性签名:" + "这个人太忙，忘记签名了");
            if (item.author != null && !TextUtils.isEmpty(item.author.signature)){
                itemView.signatureText.setText("个性签名:" + item.author.signature);
            }

            // Every bind starts on the primary layout, so a recycled card that had been toggled to
            // the secondary layout shows the primary one again.
            itemView.primaryInfoLayout.setVisibility(View.VISIBLE);
            itemView.secondaryInfoLayout.setVisibility(View.INVISIBLE);
            // The listener is replaced on each bind and captures this itemView, so it always
            // toggles the card currently bound to the view.
            itemView.switchInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgentWrapper.onEvent(context, "meet_switch_information");
                    // isShown decides the direction: a shown primary layout swaps to the secondary
                    // one, and any other state returns to primary.
                    if (itemView.primaryInfoLayout.isShown()){
                        itemView.primaryInfoLayout.setVisibility(View.INVISIBLE);
                        itemView.secondaryInfoLayout.setVisibility(View.VISIBLE);
                    }else {

                        itemView.primaryInfoLayout.setVisibility(View.VISIBLE);
                        itemView.secondaryInfoLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // A null feed, a null showMode or an unknown mode hides the badge.
            if (item.feed != null && item.feed.showMode != null) {
                // Matches the exact mode strings. Both matching cases read showExtend.desc, so
                // those modes need a non-null showExtend or binding throws.
                switch (item.feed.showMode) {
                    case "派对房":
                        itemView.showModeView.setVisibility(View.VISIBLE);
                        itemView.showModeView.iconView.setImageResource(R.drawable.ic_xiehou_party);
                        itemView.showModeView.descView.setText(item.feed.showExtend.desc);
                        Log.d("wbb", "xiehou---------getView: XIEHOU_PARTY " + item.feed.showExtend.desc);
                        break;
                    case "PK":
                        itemView.showModeView.setVisibility(View.VISIBLE);
                        itemView.showModeView.iconView.setImageResource(R.drawable.ic_xiehou_pk);
                        itemView.showModeView.descView.setText(item.feed.showExtend.desc);
                        Log.d("wbb", "xiehou---------getView: XIEHOU_PK " + item.feed.showExtend.desc);
                        break;
                    default:
                        itemView.showModeView.setVisibility(View.INVISIBLE);
                }
            } else {
                itemView.showModeView.setVisibility(View.INVISIBLE);
            }
            // The listener is set on every bind whatever the badge's visibility, and it forwards
            // to the listener given at construction.
            itemView.showModeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reminderListener.onReminder();
                }
            });
        }

        return convertView;
    }

    /**
     * Lets the host react when a card's mode badge is tapped.
     */
    public interface ReminderClickListener {
        void onReminder();
    }
}
