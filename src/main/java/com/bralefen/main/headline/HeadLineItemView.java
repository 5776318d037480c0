/*
 * A compound view showing one headline: two Fresco images, a title and a subtitle, bound from a
 * HeadLineDataBean. Clicking opens the bound target in the in-app H5 page and logs a
 * "headline_banner" event carrying the title; with no target the click does nothing.
 */
package com.bralefen.main.headline;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.feed.HeadLineFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.JumpUtils;
import com.ixvavan.kuaiya.R;

public class HeadLineItemView extends RelativeLayout {

    private SimpleDraweeView imageLeft = null;
    private SimpleDraweeView imageRight = null;
    private TextView titleView = null;
    private TextView descView = null;
    private String targetUrl = null;
    private String trackTitle = "";

    public HeadLineItemView(Context context) {
        this(context, null);

    }

    public HeadLineItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public HeadLineItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context) {
        // Inflates into this view itself, so the ids looked up below are children of the inflated
        // layout.
        RelativeLayout.inflate(context, R.layout.xx, this);
        imageLeft = (SimpleDraweeView) findViewById(R.id.b6v);
        imageRight = (SimpleDraweeView) findViewById(R.id.b7a);
        titleView = (TextView) findViewById(com.qihoo.qchatkit.R.id.text_title);
        descView = (TextView) findViewById(com.qihoo.qchatkit.R.id.text_des);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(targetUrl)) {
                    JumpUtils.H5Inner.create(targetUrl).start(getContext());
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "headline_banner", "title", trackTitle);
                }
            }
        });
    }

    public void bindData(HeadLineFeed.HeadLineDataBean data) {
        // Target and title are cleared first so a null bean disables the click; the images and
        // texts from the previous bind stay on screen in that case.
        targetUrl = null;
        trackTitle = "";
        if (data != null) {
            setImageLeft(data.getImageL());
            setImageRight(data.getImageR());
            // Kept so the click event reports the title of the headline currently bound.
            trackTitle = data.getTitle();
            setTitle(trackTitle);
            setSubTitle(data.getSubTitle());
            targetUrl = data.getTarget();
        }
    }

    public void setSubTitle(String subTitle) {
        if (descView != null) {
            descView.setText(subTitle);
        }
    }

    public void setImageLeft(String url) {
        if (imageLeft != null) {
            FrescoImageLoader.getInstance().loadImage(imageLeft, url, "feed");
        }
    }

    public void setImageRight(String url) {
        if (imageRight != null) {
            FrescoImageLoader.getInstance().loadImage(imageRight, url, "feed");
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

}
