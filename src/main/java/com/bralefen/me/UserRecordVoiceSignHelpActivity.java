/*
 * Shows a help screen for voice signatures; launch starts it from any Context with no extras.
 * onCreate sets the layout, binds the text views and the button, sets the top bar title and hides
 * the controls on the right side of the bar.
 */
package com.bralefen.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

public class UserRecordVoiceSignHelpActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView knowButton;
    private TopBarView topBar;

    /**
     * The intent carries no data; everything shown comes from the layout.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, UserRecordVoiceSignHelpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ft);

        TextView knowTips = (TextView) findViewById(R.id.edq);

        TextView identityText = (TextView) findViewById(R.id.edp);

        knowButton = (TextView) findViewById(R.id.edo);
        knowButton.setOnClickListener(this);

        topBar = (TopBarView) findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        topBar.titleView.setText("语音签名和声音鉴定");
        topBar.titleView.setTextSize(18);
        topBar.rightTextView.setVisibility(View.GONE);
        topBar.rightButtonView.setVisibility(View.GONE);
        topBar.rightImageView.setImageResource(com.qihoo.qchatkit.R.drawable.common_icon_explain);
        // INVISIBLE rather than GONE keeps the view's space in the bar's layout while hiding it.
        topBar.rightImageView.setVisibility(View.INVISIBLE);
        topBar.rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
