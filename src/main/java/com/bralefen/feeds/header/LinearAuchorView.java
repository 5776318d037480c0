/*
 * Shows the author's name, a description and the formatted publish time on a feed card, with bind
 * filling the three text views. A tap on the name goes to the listener together with the bound
 * author.
 */
package com.bralefen.feeds.header;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.feeds.R;
import com.bralefen.utils.TimeUtils;

/**
 * The author line of a feed card that has no feed text (a replay collection): the author's name,
 * what was posted and when. A tap on the name reports the author.
 */
public class LinearAuchorView extends LinearLayout {

    private final TextView nameView;
    private final TextView descView;
    private final TextView timeView;
    private AuchorBean auchor;
    private Listener listener;

    public LinearAuchorView(Context context) {
        this(context, null);
    }

    public LinearAuchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.linear_auchor_view, this);
        nameView = findViewById(R.id.linear_auchor_name);
        descView = findViewById(R.id.linear_auchor_desc);
        timeView = findViewById(R.id.linear_auchor_time);
        nameView.setOnClickListener(v -> {
            // Does nothing until both a listener and an author are set.
            if (listener != null && auchor != null) {
                listener.onAuchorClick(auchor, v);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void bind(AuchorBean auchor, String desc, String publishtime) {
        this.auchor = auchor;
        // A null author leaves the name empty, and taps on it are then ignored.
        nameView.setText(auchor == null ? "" : auchor.getVerifiedName());
        descView.setText(desc == null ? "" : desc);
        // An empty or null publish time shows nothing and is not formatted.
        timeView.setText(TextUtils.isEmpty(publishtime) ? "" : TimeUtils.formatPublishTime(publishtime));
    }

    public interface Listener {
        void onAuchorClick(AuchorBean auchor, View view);
    }
}
