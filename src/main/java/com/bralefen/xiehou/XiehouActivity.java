package com.bralefen.xiehou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralefen.base.BaseActivity;
import com.bralefen.views.TopBarView;

/**
 * The encounter ("meet") screen: a stack of live anchors' cards, swiped right to like and left to
 * pass, with a button that enters the top card's live room. Opened by bralefen://goto?method=xiehou.
 */
public class XiehouActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, XiehouActivity.class);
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
    }
}
