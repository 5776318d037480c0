package com.bralefen.lashou.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.lashou.bean.LashouSubscriptPKBean;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The avatar of one side of a PK in the activities sheet: it shows the side's picture and keeps
 * the side it shows, so that PKStatusSetting can mark it when the PK ends.
 */
public class PKSimpleDraweeView extends SimpleDraweeView {

    private LashouSubscriptPKBean.UserInformation user;

    public PKSimpleDraweeView(Context context) {
        super(context);
    }

    public PKSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindUser(LashouSubscriptPKBean.UserInformation user) {
        this.user = user;
        // a new side starts unmarked
        setAlpha(1f);
        FrescoImageLoader.getInstance().loadImage(this, com.qihoo.qchatkit.R.drawable.head_default, 0, 0,
                user != null ? user.avatar : null, "pk_avatar");
    }

    public LashouSubscriptPKBean.UserInformation getUser() {
        return user;
    }
}
