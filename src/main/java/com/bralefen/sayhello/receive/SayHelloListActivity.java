/*
 * Sets up the received-greetings screen: the back button closes it, and every view of the layout
 * is handed to a SayHelloSwipeManager, which then drives the cards, the voice and the actions. The
 * manager lives from onCreate until onDestroy, where it is released.
 */
package com.bralefen.sayhello.receive;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.base.BaseActivity;
import com.bralefen.sayhello.view.swipe.SayHelloSwipeStack;
import com.bralefen.views.common.ViewError;
import com.ixvavan.kuaiya.R;

/**
 * The greetings received, one card at a time: SayHelloSwipeManager fetches the cards, plays their
 * voice and posts the reply when a card is swiped. In a live room the caller turns voice autoplay
 * off ("enable_auto_voice") and gives the toast shown instead ("disable_voice_msg").
 */
public class SayHelloListActivity extends BaseActivity {

    private SayHelloSwipeManager swipeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold every id looked up below; a missing one gives null, and the casts
        // pass that null on unchanged.
        setContentView(R.layout.say_hello_list_activity);
        findViewById(R.id.say_hello_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeManager = new SayHelloSwipeManager(this);
        // Autoplay defaults to on when the extra is absent; the message extra may be null.
        swipeManager.setVoicePolicy(getIntent().getBooleanExtra("enable_auto_voice", true),
                getIntent().getStringExtra("disable_voice_msg"));
        swipeManager.setSwipeStack((SayHelloSwipeStack) findViewById(R.id.say_hello_stack));
        swipeManager.setTipsView((TextView) findViewById(R.id.say_hello_tips));
        swipeManager.setActionsView(findViewById(R.id.say_hello_actions));
        swipeManager.setCountdownView((TextView) findViewById(R.id.say_hello_countdown));
        swipeManager.setMoreButton((ImageView) findViewById(R.id.say_hello_more));
        swipeManager.setCloseButton((ImageView) findViewById(R.id.say_hello_close));
        swipeManager.setLikeButton((ImageView) findViewById(R.id.say_hello_like));
        swipeManager.setLoadingView(findViewById(R.id.say_hello_loading));
        swipeManager.setEmptyView(findViewById(R.id.say_hello_empty));
        swipeManager.setErrorView((ViewError) findViewById(R.id.say_hello_error));
        swipeManager.setVoiceViews((ViewGroup) findViewById(R.id.say_hello_voice),
                (LottieAnimationView) findViewById(R.id.say_hello_voice_anim), findViewById(R.id.say_hello_no_voice));
        // Called last, once the voice policy and every view have been handed over.
        swipeManager.initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and clearing the field make release run at most once for this manager and
        // drop the activity's hold on it.
        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }
    }
}
