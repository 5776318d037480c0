/*
 * The constructor builds the card's views in code and hooks the whole card to open. bind stores
 * the ListBean and the listener and fills the icon, name and detail line from them. open reads the
 * same two fields back to pick the schema to start. The remaining minutes are worked out at bind
 * time only. appendParam is a static url helper that does not touch the card's state.
 */
package com.bralefen.main.message.playwith.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.main.message.playwith.info.PlayWithCardInfo;
import com.bralefen.main.message.playwith.listener.PlayWithOnClickListener;
import com.bralefen.utils.JumpUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One play-with card: the skill's icon, name and price, and the time left of a running order.
 * A tap opens the skill's page (its room page while in a live).
 */
public class PlayWithItemView extends LinearLayout {

    private final SimpleDraweeView icon;
    private final TextView name;
    private final TextView detail;
    private PlayWithCardInfo.ListBean data;
    private PlayWithOnClickListener listener;

    public PlayWithItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 10dp is converted to pixels once and serves as the padding on all sides. Times four, it
        // sizes the square 40dp icon.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        icon = new SimpleDraweeView(context);
        addView(icon, new LayoutParams(pad * 4, pad * 4));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        name = new TextView(context);
        name.setTextColor(Color.parseColor("#333333"));
        detail = new TextView(context);
        detail.setTextColor(Color.parseColor("#999999"));
        texts.addView(name);
        texts.addView(detail);
        // A width of 0 with weight 1 makes the text column take all the width left after the icon.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
    }

    /** The url with key=value added as a query parameter (an existing one stays). */
    public static String appendParam(String url, String key, String value) {
        // An empty url or key, or a null value, returns the url unchanged.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || value == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter(key) != null) {
            return url;
        }
        return uri.buildUpon().appendQueryParameter(key, value).build().toString();
    }

    public void bind(PlayWithCardInfo.ListBean bean, PlayWithOnClickListener listener) {
        this.data = bean;
        this.listener = listener;
        PlayWithCardInfo.Skill skill = bean.skill;
        // With no skill, the views keep whatever they showed before. data and listener are still
        // stored, and open then returns early.
        if (skill == null) {
            return;
        }
        if (!TextUtils.isEmpty(skill.icon)) {
            icon.setImageURI(Uri.parse(skill.icon));
        }
        name.setText(skill.name);
        // An order counts as running while its local end time is still ahead. The minutes are the
        // floor plus one: 90 s left gives 90000/60000 = 1, plus 1 = 2, and exactly 120 s gives 2 +
        // 1 = 3.
        if (bean.order != null && bean.order.mLocalEndTime > System.currentTimeMillis()) {
            long minutes = (bean.order.mLocalEndTime - System.currentTimeMillis()) / 60000L + 1;
            detail.setText("服务中，剩余" + minutes + "分钟");
        } else {
            // When there is no order, or the order has already ended, the price replaces the
            // remaining time.
            detail.setText(skill.price);
        }
    }

    private void open() {
        if (data == null || data.skill == null) {
            return;
        }
        // With no listener, the card counts as outside a live and opens schema.
        boolean inLive = listener != null && listener.isInLive();
        String url = inLive ? data.skill.schema_room : data.skill.schema;
        if (!TextUtils.isEmpty(url)) {
            // An empty url opens nothing, but the listener below is still told of the click.
            JumpUtils.H5Inner.create(url).start(getContext());
        }
        if (listener != null) {
            listener.onPlayWithClick();
        }
    }
}
