package com.qihoo.qchatkit.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The root of a full-screen overlay dialog's view (the @-member search): a frame over the whole screen. */
public class DialogFullFrame extends FrameLayout {
    public DialogFullFrame(Context context) {
        super(context);
    }

    public DialogFullFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
