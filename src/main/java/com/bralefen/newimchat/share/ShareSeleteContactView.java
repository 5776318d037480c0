/*
 * A FrameLayout that inflates its own layout into itself when constructed; its two-argument
 * constructor is the one the framework calls when the view is declared in XML.
 */
package com.bralefen.newimchat.share;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

public class ShareSeleteContactView extends FrameLayout {

    public ShareSeleteContactView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.ahf, this);
        SimpleDraweeView iconImg = (SimpleDraweeView) findViewById(R.id.b2b);
    }
}
