/*
 * start puts the push bean in the intent, and onCreate reads it back. If the bean has no ext, or
 * the ext reports itself invalid, the activity finishes before any layout is set. Otherwise the
 * icon, reason, sub-reason and expiry come from the ext, and each text view with an empty value is
 * hidden. The button takes btn_txt when it is given and keeps the layout's label when it is not. A
 * press only finishes the activity.
 */
package com.bralefen.live.hard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.bean.chat.PushLiveForbiddenExtBean;
import com.bralefen.push.PushLiveForbiddenBean;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

/**
 * Shows why the user may not go live now (reason, detail, until when) over the current screen. The
 * button or back closes it; nothing else can be done from here.
 */
public class LiveForbiddenDialogActivity extends BaseActivity {

    /**
     * Key of the parcelable bean between start and onCreate.
     */
    private static final String EXTRA_INFO = "forbidden_info";

    public static void start(Activity activity, PushLiveForbiddenBean info) {
        // A null activity or bean opens nothing.
        if (activity == null || info == null) {
            return;
        }
        Intent intent = new Intent(activity, LiveForbiddenDialogActivity.class);
        intent.putExtra(EXTRA_INFO, info);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushLiveForbiddenBean info = getIntent().getParcelableExtra(EXTRA_INFO);
        PushLiveForbiddenExtBean ext = info != null ? info.getExt() : null;
        // Checked before setContentView, so an unusable push never draws a screen.
        if (ext == null || ext.isInValid()) {
            finish();
            return;
        }
        setContentView(R.layout.live_forbidden_golive);
        SimpleDraweeView icon = findViewById(R.id.live_forbidden_icon_golive);
        // An empty icon address hides the image instead of leaving a blank space.
        if (TextUtils.isEmpty(ext.getIcon())) {
            icon.setVisibility(View.GONE);
        } else {
            FrescoImageLoader.getInstance().loadImage(icon, ext.getIcon());
        }
        setText(R.id.live_forbidden_reason_golive, ext.getReason());
        setText(R.id.live_forbidden_reason_sub_golive, ext.getReason_sub());
        setText(R.id.live_forbidden_expire_golive, ext.getExpire());
        TextView button = findViewById(R.id.live_forbidden_button_golive);
        if (!TextUtils.isEmpty(ext.getBtn_txt())) {
            button.setText(ext.getBtn_txt());
        }
        button.setOnClickListener(v -> finish());
    }

    private void setText(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
