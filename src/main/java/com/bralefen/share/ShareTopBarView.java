package com.bralefen.share;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

/**
 * The top bar of the share preview pages (video and screenshot previews): a TopBarView whose title
 * the pages look up by the id R.id.dz4, and whose back button can show the back arrow alone.
 */
public class ShareTopBarView extends TopBarView {

    public ShareTopBarView(Context context) {
        this(context, null);
    }

    public ShareTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView.setId(R.id.dz4);
    }

    /** The back button shows only the back arrow, no text. */
    public void setLeftIcon() {
        backButton.setText(null);
        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_bar_back, 0, 0, 0);
    }
}
