/*
 * Hosts the screen that posts a shared item to the user's own feed. A caller starts it through one
 * of the static starters, which put a ShareHJBean into the intent. onCreate reads the bean back,
 * shows its text and picture, and wires the two buttons. Tapping publish calls publish(), which
 * sends content, type and the optional relateid, urls and extends fields to URL_SHARE_TO_FEED. The
 * publishing flag ties the tap handler to the two response callbacks.
 */
package com.bralefen.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareHJEvent;
import com.bralefen.utils.ToastUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

import org.json.JSONObject;

/**
 * Posts shared content (a picture, a video or a feed by its relate id) to the user's own feed, with
 * a line of text the user writes. A successful post is announced with ShareHJEvent(1) and closes the
 * screen; a failure shows the server's message and keeps the text.
 */
public class ShareToHJActivity extends BaseFragmentActivity {

    /**
     * Intent key of the bean; onCreate reads it back with getParcelableExtra.
     */
    public static final String EXTRA_BEAN = "share_hj_bean";
    public static final String EXTRA_OPEN_IN_HJ = "open_in_hj";
    public static final String URL_SHARE_TO_FEED = "https://" + HttpConstant.HOST + "/feed/shareToFeed";
    public static final int EVENT_PUBLISHED = 1;

    private ShareHJBean bean;
    private EditText contentView;
    /**
     * Set when a request is sent and cleared in both callbacks, so it is true only while a post is
     * in flight.
     */
    private boolean publishing;

    public static void startFromContext(Context context, ShareHJBean bean) {
        // A null context or bean starts nothing. A context that is not an Activity has no task to
        // start into, so FLAG_ACTIVITY_NEW_TASK is added for it.
        if (context == null || bean == null) {
            return;
        }
        Intent intent = new Intent(context, ShareToHJActivity.class);
        intent.putExtra(EXTRA_BEAN, bean);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFromActivity(Activity activity, ShareHJBean bean) {
        startFromContext(activity, bean);
    }

    /** openInHj: open the feed page after posting. */
    public static void startWithMultiImage(Activity activity, ShareHJBean bean, boolean openInHj) {
        if (activity == null || bean == null) {
            return;
        }
        // Always started from an Activity, so no new-task flag is added; unlike startFromContext,
        // it also carries EXTRA_OPEN_IN_HJ.
        Intent intent = new Intent(activity, ShareToHJActivity.class);
        intent.putExtra(EXTRA_BEAN, bean);
        intent.putExtra(EXTRA_OPEN_IN_HJ, openInHj);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = getIntent().getParcelableExtra(EXTRA_BEAN);
        // Without a bean the screen closes before any layout is set, so the rest of the class can
        // use bean without null checks.
        if (bean == null) {
            finish();
            return;
        }
        setContentView(R.layout.share_to_hj_me);
        contentView = findViewById(R.id.share_hj_content_me);
        SimpleDraweeView picView = findViewById(R.id.share_hj_pic_me);
        if (!TextUtils.isEmpty(bean.content)) {
            contentView.setText(bean.content);
        }
        if (!TextUtils.isEmpty(bean.picPath)) {
            String pic = bean.picPath.startsWith("http") || bean.picPath.startsWith("file://") ? bean.picPath : "file://" + bean.picPath;
            FrescoImageLoader.getInstance().loadImage(picView, pic, "share");
        } else {
            picView.setVisibility(View.GONE);
        }
        findViewById(R.id.share_hj_cancel_me).setOnClickListener(v -> finish());
        TextView publish = findViewById(R.id.share_hj_publish_me);
        publish.setOnClickListener(v -> publish());
    }

    void publish() {
        // A second tap while a post is pending is dropped, so one tap sends one request.
        if (publishing) {
            return;
        }
        publishing = true;
        HttpRequest request = new JsonRequest(1, URL_SHARE_TO_FEED, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                // The flag is cleared before finish(), matching the failure path.
                publishing = false;
                EventBusManager.getInstance().getEventBus().post(new ShareHJEvent(EVENT_PUBLISHED));
                ToastUtils.showToast(ShareToHJActivity.this, getString(R.string.share_hj_done_me));
                finish();
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject jsonObj) {
                // On failure the screen stays open with the typed text, so the user can tap
                // publish again.
                publishing = false;
                ToastUtils.showToast(ShareToHJActivity.this,
                        TextUtils.isEmpty(errmsg) ? getString(R.string.share_hj_failed_me) : errmsg);
            }
        });
        // Content is sent even when empty, whatever is in the text field at tap time.
        request.addPostParameter("content", contentView.getText().toString());
        request.addPostParameter("type", String.valueOf(bean.type));
        if (!TextUtils.isEmpty(bean.relateId)) {
            request.addPostParameter("relateid", bean.relateId);
        }
        // A non-empty bean.urls wins. Otherwise picPath is sent only when it is a remote http(s)
        // address; a local file path is never sent as urls.
        if (!TextUtils.isEmpty(bean.urls)) {
            request.addPostParameter("urls", bean.urls);
        } else if (!TextUtils.isEmpty(bean.picPath) && bean.picPath.startsWith("http")) {
            request.addPostParameter("urls", bean.picPath);
        }
        // The extends field is added only when the bean yields a non-empty string.
        String sizes = bean.toExtendsStr();
        if (!TextUtils.isEmpty(sizes)) {
            request.addPostParameter("extends", sizes);
        }
        // The request goes out here; onResponse or onFailure runs later and clears the publishing
        // flag.
        HttpClient.send(request);
    }
}
