/*
 * A single tab label for the mall tab strip: it sets the label text and switches the label's
 * background and text color between a selected look and an unselected look.
 */
package com.bralefen.virtualimage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixvavan.kuaiya.R;

public class VirtualMallTabItemView extends LinearLayout {

    private TextView nameText = null;

    public VirtualMallTabItemView(Context context) {
        this(context, null);
    }

    public VirtualMallTabItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualMallTabItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout.inflate(context, R.layout.apx, this);
        nameText = (TextView) findViewById(com.qihoo.qchatkit.R.id.text_name);
    }

    public void setName(String name) {
        // Null or empty names are ignored, so the label keeps whatever text it had before.
        if (!TextUtils.isEmpty(name) && nameText != null) {
            nameText.setText(name);
        }
    }

    /**
     * Does not call the superclass, so only the label's look changes and the view's own selected
     * state is left as it was.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            if (nameText != null) {
                nameText.setBackgroundResource(R.drawable.aku);
                nameText.setTextColor(getContext().getResources().getColor(com.qihoo.qchatkit.R.color.white));
            }
        } else {
            if (nameText != null) {
                nameText.setBackgroundResource(R.drawable.akv);
                nameText.setTextColor(getContext().getResources().getColor(com.qihoo.qchatkit.R.color.color_T4));
            }
        }
    }
}
