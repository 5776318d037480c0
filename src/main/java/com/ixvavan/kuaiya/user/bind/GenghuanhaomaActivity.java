/*
 * Shows the current mobile number and, on confirm, opens NewSmsLoginActivity in type 2 with the
 * number and any stored region and code. When that screen returns OK for request 100, its result
 * intent is passed unchanged to this screen's caller and this screen closes. AccoutSafeActivity
 * opens it with request 100 and reads a "mobile" extra from the result.
 */
package com.ixvavan.kuaiya.user.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.bralefen.user.NewSmsLoginActivity;

public class GenghuanhaomaActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TopBarView topBar;
    private TextView mobileText;
    private Button confirmButton;
    private String mobile;

    /**
     * Must run after mobile is read in onCreate, because it puts that value into the text view.
     * The button's layout params are overwritten to full width and wrap-content height.
     */
    private void initView(){
        topBar = (TopBarView) findViewById(R.id.d6n);
        topBar.titleView.setText(StringUtils.getString(R.string.ca5));
        mobileText = (TextView)findViewById(R.id.bpv);
        mobileText.setText(mobile);
        confirmButton = (Button) findViewById(R.id.rq);
        confirmButton.setOnClickListener(this);
        confirmButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.bing_dialog_confirm_btn_selector);
        confirmButton.setTextColor(getResources().getColor(R.color.wo));
        ViewGroup.LayoutParams layoutParams = confirmButton.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        confirmButton.setLayoutParams(layoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or other results leave this screen open so the user can try again.
        if (requestCode == 100 && resultCode==RESULT_OK) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rq){
            Intent intent = new Intent(GenghuanhaomaActivity.this,NewSmsLoginActivity.class);
            intent.putExtra("type", 2);
            if (!TextUtils.isEmpty(mobile))
                intent.putExtra("mobile",mobile);

            // Region and code are sent only when UserUtils holds non-empty values.
            if (!TextUtils.isEmpty(UserUtils.getInstance().getMbRegion())){
                intent.putExtra("mbregion",UserUtils.getInstance().getMbRegion());
            }
            if (!TextUtils.isEmpty(UserUtils.getInstance().getMbCode())){
                intent.putExtra("mbcode",UserUtils.getInstance().getMbCode());
            }
            startActivityForResult(intent,100);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as);
        try {
            // The extra is optional. When it is absent, mobile stays null, the text view is empty,
            // and no "mobile" extra is sent on.
            mobile = getIntent().getStringExtra("mobile");
        } catch (Exception e) {

        }
        initView();
    }
}
