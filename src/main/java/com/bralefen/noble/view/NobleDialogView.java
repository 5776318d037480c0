/*
 * A RelativeLayout that inflates its own child layout, fills it from a PushNobleBean and can
 * resize its children proportionally. The constructors inflate the layout and find the child views
 * once. bindData then stores the bean and writes its image and texts. The action button reads that
 * stored bean only when tapped, so a tap before any bindData does nothing. scaleViews works from
 * whatever sizes the views hold at the moment it is called.
 */
package com.bralefen.noble.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.push.bean.PushNobleBean;
import com.bralefen.utils.JumpUtils;
import com.ixvavan.kuaiya.R;

public class NobleDialogView extends RelativeLayout {

    private SimpleDraweeView nobleImage;
    private TextView titleText;
    private TextView nobleText;
    private TextView actionButton;
    private TextView nextUpText;
    /**
     * Latest bean passed to bindData, null included; the click listener reads this field at click
     * time rather than capturing a bean.
     */
    private PushNobleBean pushBean;

    public NobleDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NobleDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's views to it, which is why the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.aa7, this);
        nobleImage = findViewById(R.id.cgq);
        titleText = findViewById(R.id.cgp);
        nobleText = findViewById(R.id.cgu);
        actionButton = findViewById(R.id.rs);
        nextUpText = findViewById(R.id.cgn);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pushBean != null && !TextUtils.isEmpty(pushBean.jump_url)) {
                    JumpUtils.H5Inner.create(pushBean.jump_url).start(v.getContext());
                }
            }
        });
    }

    public void bindData(PushNobleBean bean) {
        pushBean = bean;
        if(bean != null && bean.noble_config != null) {
            // Prefers noble_pic and loads noble_icon when it is null or empty. Nothing is written
            // unless both bean and noble_config are non-null, so a null bean leaves the earlier
            // content on screen while still clearing the click target.
            FrescoImageLoader.getInstance().loadImage(nobleImage,
                    TextUtils.isEmpty(bean.noble_config.noble_pic) ? bean.noble_config.noble_icon : bean.noble_config.noble_pic, "noble");
            nobleText.setText(bean.noble_config.noble_text);
            nextUpText.setText(bean.next_up_content);
        }
    }

    /**
     * Multiplies the current values, so calls compound: ratio 0.8 applied twice leaves 0.64 of the
     * original size. The int casts truncate, so a 25 px margin at 0.9 becomes 22. Text sizes are
     * read and set in pixels, so no density conversion alters the ratio. Each cast requires the
     * view's parent to be a RelativeLayout.
     */
    public void scaleViews(float ratio) {
        if (nobleImage != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nobleImage.getLayoutParams();
            layoutParams.topMargin = (int) (layoutParams.topMargin * ratio);
            layoutParams.width = (int) (layoutParams.width * ratio);
            layoutParams.height = (int) (layoutParams.height * ratio);
            nobleImage.setLayoutParams(layoutParams);
        }
        if (titleText != null) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleText.getTextSize() * ratio);
        }
        if (nobleText != null) {
            nobleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nobleText.getTextSize() * ratio);
        }
        if (actionButton != null) {
            actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionButton.getTextSize() * ratio);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
            layoutParams.topMargin = (int) (layoutParams.topMargin * ratio);
            layoutParams.width = (int) (layoutParams.width * ratio);
            layoutParams.height = (int) (layoutParams.height * ratio);
            actionButton.setLayoutParams(layoutParams);
        }
        if (nextUpText != null) {
            nextUpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextUpText.getTextSize() * ratio);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nextUpText.getLayoutParams();
            layoutParams.topMargin = (int) (layoutParams.topMargin * ratio);
            nextUpText.setLayoutParams(layoutParams);
        }
    }
}
