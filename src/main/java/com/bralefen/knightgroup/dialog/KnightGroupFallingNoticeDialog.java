/*
 * Shows a knight group push notice as an activity styled as a dialog. The static show method
 * copies the push bean's fields into intent extras and starts the activity. onCreate reads those
 * extras back into fields and calls initView, which fills in the content text, the name and an
 * avatar view built from the avatar and equipment. The close view just finishes the activity. The
 * jump view opens the push's url with a VIEW intent and then finishes, but only when the url is
 * non-empty.
 */
package com.bralefen.knightgroup.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.push.bean.KnightGroupBefallingBean;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class KnightGroupFallingNoticeDialog extends BaseFragmentActivity {
    private Context context;
    private String avatar;
    private View closeView;
    private EquipmentsBean equipments;
    private String content;
    private TextView contentView;
    private String name;
    private TextView nameView;
    private View jumpView;
    private String url;

    /**
     * wishFallingBean must not be null, because its fields are read directly. equipments travels
     * as a Parcelable, matching getParcelableExtra in onCreate.
     */
    public static void show(Context context, KnightGroupBefallingBean wishFallingBean) {
        Intent intent = new Intent(context, KnightGroupFallingNoticeDialog.class);
        intent.putExtra("content", wishFallingBean.content);
        intent.putExtra("liveId", wishFallingBean.liveid);
        intent.putExtra("url", wishFallingBean.url);
        intent.putExtra("name", wishFallingBean.name);
        intent.putExtra("avatar", wishFallingBean.avatar);
        intent.putExtra("equipments", wishFallingBean.equipments);
        // FLAG_ACTIVITY_NEW_TASK is needed because the caller may pass a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = context;
        setImmersiveStatusBar(false);
        setContentView(R.layout.nw);
        // If there is no intent, the fields stay null and initView sets null text on the views.
        Intent intent = getIntent();
        if (intent != null) {
            this.content = intent.getStringExtra("content");
            intent.getStringExtra("liveId");
            this.url = intent.getStringExtra("url");
            this.name = intent.getStringExtra("name");
            this.avatar = intent.getStringExtra("avatar");
            this.equipments = (EquipmentsBean) intent.getParcelableExtra("equipments");
        }
        // This must run after setContentView so the findViewById lookups inside initView can find
        // the layout's views.
        initView();
    }

    private void initView() {
        this.contentView = (TextView) findViewById(R.id.e40);
        this.jumpView = findViewById(R.id.bfu);
        this.closeView = findViewById(com.qihoo.qchatkit.R.id.iv_close);
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KnightGroupFallingNoticeDialog.this.finish();
            }
        });
        this.jumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty url makes the jump view do nothing and leaves the dialog open.
                if (!TextUtils.isEmpty(KnightGroupFallingNoticeDialog.this.url)) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // Surrounding whitespace is trimmed before parsing so it does not become part
                    // of the Uri.
                    intent.setData(Uri.parse(KnightGroupFallingNoticeDialog.this.url.trim()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    KnightGroupFallingNoticeDialog.this.startActivity(intent);
                    KnightGroupFallingNoticeDialog.this.finish();
                }
            }
        });
        this.contentView.setText(this.content);
        this.nameView = (TextView) findViewById(R.id.em_);
        this.nameView.setText(this.name);
        GoldBorderRoundedView goldBorderRoundedView = (GoldBorderRoundedView) findViewById(com.qihoo.qchatkit.R.id.golder_layout);
        // The AuchorBean is built only to carry the avatar and equipments into
        // GoldBorderRoundedView.setAuthor.
        AuchorBean bean = new AuchorBean();
        bean.avatar = this.avatar;
        bean.equipments = this.equipments;
        goldBorderRoundedView.setAuthor(bean);
    }
}
