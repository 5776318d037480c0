/*
 * Shows a rating prompt that the user cannot dismiss by tapping outside it. The message comes from
 * the launching intent's "text" extra, or a built-in default. The user can either go to the app
 * store or decline. Both buttons log an analytics event and then close the screen. The store
 * button launches the intent from StorePraiseManager only when that intent is non-null.
 */
package com.ixvavan.kuaiya.praisedialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.praisedialog.StorePraiseManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;

public class ShangdianpingjiaActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        setHomeKeyEnabled(false);
        super.onCreate(bundle);
        setContentView(R.layout.ep);
        // Touches outside the window do not close it, so the prompt ends only through one of the
        // two buttons.
        setFinishOnTouchOutside(false);
        TextView demo = findViewById(R.id.dem);
        // An absent extra and an empty extra both fall back to the default message below.
        if (getIntent().hasExtra("text") && !TextUtils.isEmpty(getIntent().getStringExtra("text"))) {
            demo.setText(getIntent().getStringExtra("text"));
        } else {
            demo.setText("小哥哥小姐姐请留步~\n如果感觉幸福就给个五星好评好么");
        }
        // The stored praise text is reset to empty each time the prompt is created, after the
        // message has already been chosen from the intent.
        PreferenceManager.setStorePraiseText("");
        findViewById(R.id.dh6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "evaluate_click");

                // 跳应用商店
                Intent intent;
                // A null intent skips the launch, but the prompt still finishes below either way.
                intent = StorePraiseManager.getStoreIntent();
                if (intent != null) {
                    startActivity(intent);
                }
                finish();
            }
        });
        findViewById(R.id.dfd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "refuse_evaluate_click");
                finish();
            }
        });
    }
}
