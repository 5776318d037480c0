/*
 * Shows a card for a collection of replays: the author row, the author's avatar, the item count
 * and the formatted publish time, plus a tappable area that reports the bound collection. bind
 * fills the views from a ReplayCollectionInfo and keeps it for that click. setListener passes the
 * same listener on to the author row.
 */
package com.bralefen.feeds.replaycollection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.ReplayCollectionInfo;
import com.bralefen.feeds.R;
import com.bralefen.feeds.header.LinearAuchorView;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.TimeUtils;

public class LinearReplayCollectionView extends LinearLayout {
    private LinearAuchorView auchorView;
    private SimpleDraweeView avatarView;
    private TextView countView;
    private TextView timeView;

    private ReplayCollectionInfo info;

    private Listener listener;

    public LinearReplayCollectionView(Context context) {
        super(context);
        initView(context);
    }

    public LinearReplayCollectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LinearReplayCollectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates into this view. The count's typeface is set once here, so it holds for every later
     * bind.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.p);

        LayoutInflater.from(context).inflate(R.layout.r, this);

        auchorView = findViewById(R.id.F);

        avatarView = findViewById(R.id.s0);
        countView = findViewById(R.id.t0);
        countView.setTypeface(GlobalFunctionsLite.getTypeface());
        findViewById(R.id.v0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before any successful bind do nothing, since info stays null until then.
                if (listener != null && info != null) {
                    listener.onCollectionClick(info, v);
                }
            }
        });

        timeView = findViewById(R.id.Y0);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        auchorView.setListener(listener);
    }

    public void bind(ReplayCollectionInfo replayCollectionInfo) {
        // A null argument leaves the views and the stored info from the previous bind unchanged.
        if (replayCollectionInfo == null) {
            return;
        }

        this.info = replayCollectionInfo;

        AuchorBean auchorBean = replayCollectionInfo.author;
        // The same publish time feeds both the author row and the separate time view below.
        auchorView.bind(auchorBean, StringUtilsLite.getString(R.string.d), replayCollectionInfo.publishtime);

        timeView.setText(TimeUtils.formatTime(replayCollectionInfo.publishtime));

        countView.setText(String.valueOf(replayCollectionInfo.count));
        // With no author the avatar is not reloaded, so a reused view keeps its previous image.
        if (auchorBean != null) {
            FrescoImageLoader.getInstance().loadImage(avatarView, auchorBean.getAvatarM(),
                    "user_avatar");
        }
    }

    /**
     * Extends the author row's listener so one object handles both author-row events and
     * collection clicks.
     */
    public interface Listener extends LinearAuchorView.Listener {
        void onCollectionClick(ReplayCollectionInfo info, View view);
    }
}
