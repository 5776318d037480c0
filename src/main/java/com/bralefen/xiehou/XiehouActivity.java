/*
 * Opens the encounter screen and wires its layout to one SwipeManager. onCreate hands each view to
 * the manager before calling initCards. onResume and onDestroy pass the lifecycle on to the same
 * manager.
 */
package com.bralefen.xiehou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralefen.base.BaseActivity;
import com.bralefen.views.TopBarView;
import com.bralefen.xiehou.manager.SwipeManager;

/**
 * The encounter ("meet") screen: a stack of live anchors' cards, swiped right to like and left to
 * pass, with a button that enters the top card's live room. Opened by bralefen://goto?method=xiehou.
 * SwipeManager runs the stack on the views of this screen.
 */
public class XiehouActivity extends BaseActivity {

    private SwipeManager swipeManager;

    public static void start(Context context) {
        Intent intent = new Intent(context, XiehouActivity.class);
        // A context that is not an Activity has no task to start the screen in, so
        // FLAG_ACTIVITY_NEW_TASK is added. When started from an Activity, the screen joins that
        // Activity's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiehou_activity);
        TopBarView topBar = findViewById(R.id.xiehou_top_bar);
        topBar.titleView.setText(R.string.xiehou_title);
        swipeManager = new SwipeManager(this);
        swipeManager.setSwipeStack(findViewById(R.id.xiehou_swipe_stack));
        swipeManager.setLoadingView(findViewById(R.id.xiehou_loading));
        swipeManager.setErrorView(findViewById(R.id.xiehou_error));
        swipeManager.setEmptyView(findViewById(R.id.xiehou_empty));
        swipeManager.setTipView(findViewById(R.id.xiehou_like_tip));
        swipeManager.setLikeBadge(findViewById(R.id.xiehou_like_badge));
        swipeManager.setMeetButton(findViewById(R.id.xiehou_meet));
        swipeManager.setLikeButton(findViewById(R.id.xiehou_like));
        swipeManager.setDislikeButton(findViewById(R.id.xiehou_dislike));
        swipeManager.setFavoriteButton(findViewById(R.id.xiehou_favorite));
        swipeManager.setFilterButton(findViewById(R.id.xiehou_filter));
        // initCards comes last, after every view above has been handed to the manager.
        swipeManager.initCards();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes every return to the screen on to the manager, including the first one right after
        // onCreate.
        swipeManager.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the manager before the activity's own teardown runs.
        swipeManager.destroy();
        super.onDestroy();
    }
}
