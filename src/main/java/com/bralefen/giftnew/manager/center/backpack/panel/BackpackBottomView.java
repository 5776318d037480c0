/*
 * Renders the bottom bar of the backpack panel: a title, an expiry line, a proxy avatar, a cancel
 * control and an action button. Clicks on the action button, the cancel control and the expiry
 * line are forwarded to one BackpackBottomListener. The proxying flag, set by bindProxy when a
 * proxy anchor is present, keeps the action button enabled through disableButtons, so a proxy can
 * still be cancelled while the other controls are locked. updateProxy chooses between the proxy
 * layout and the plain use layout, and bindItem fills the expiry text.
 */
package com.bralefen.giftnew.manager.center.backpack.panel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.ixvavan.kuaiya.R;

public class BackpackBottomView extends RelativeLayout implements View.OnClickListener {

    private TextView titleView, expireView;
    private SimpleDraweeView avatarView;
    private View cancelView;
    private Button actionButton;

    /**
     * True while a proxy anchor is bound; disableButtons then leaves the action button enabled.
     */
    private boolean proxying;

    private BackpackBottomListener listener;

    public BackpackBottomView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.a1e, this);
        titleView = (TextView) findViewById(R.id.kj);
        expireView = (TextView) findViewById(R.id.ke);
        avatarView = (SimpleDraweeView) findViewById(R.id.kd);
        cancelView = findViewById(R.id.ki);
        actionButton = (Button) findViewById(R.id.kh);
        cancelView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // Clickable, so taps on empty parts of the bar are consumed here instead of reaching views
        // behind it.
        setClickable(true);
    }

    /**
     * Full reset for when nothing is selected: hides the avatar, the action button and the expiry
     * line, restores the use title and disables the controls, subject to the proxying rule.
     */
    void resetLabels() {
        avatarView.setVisibility(GONE);
        actionButton.setVisibility(INVISIBLE);
        titleView.setText("使用");
        disableButtons();
        expireView.setVisibility(INVISIBLE);
    }

    void disableButtons() {
        cancelView.setEnabled(false);
        if (!proxying) {
            actionButton.setEnabled(false);
        }
    }

    void enableCancel() {
        cancelView.setEnabled(true);
    }

    void enableButtons() {
        cancelView.setEnabled(true);
        actionButton.setEnabled(true);
    }

    void hideExpire() {
        expireView.setVisibility(INVISIBLE);
    }

    /**
     * Like resetLabels, but it leaves the buttons' enabled state and the expiry line untouched.
     */
    void resetState() {
        avatarView.setVisibility(GONE);
        actionButton.setVisibility(INVISIBLE);
        titleView.setText("使用");
    }

    public void setListener(BackpackBottomListener listener) {
        this.listener = listener;
    }

    /**
     * When proxying is allowed, the action button is shown and bindProxy picks its mode; otherwise
     * the bar falls back to the plain use title with no avatar or action button.
     */
    void updateProxy(boolean canProxy, AuchorBean proxyAuchor, boolean multiPeriscope) {
        if (canProxy) {
            actionButton.setVisibility(VISIBLE);
            bindProxy(proxyAuchor, multiPeriscope);
        } else {
            avatarView.setVisibility(GONE);
            actionButton.setVisibility(INVISIBLE);
            titleView.setText("使用");
        }
    }

    /**
     * With an anchor, it shows the avatar, the proxy title and a cancel-style button, which is
     * enabled so the proxy can be dropped. Without one, the button offers proxying and is disabled
     * unless multiPeriscope is set, in which case its enabled state is left as it was.
     */
    void bindProxy(AuchorBean proxyAuchor, boolean multiPeriscope) {
        if (proxyAuchor != null) {
            FrescoImageLoader.getInstance().loadImage(avatarView, proxyAuchor.avatar, "beibao");
            avatarView.setVisibility(VISIBLE);
            titleView.setText("代送");
            actionButton.setText("取消");
            actionButton.setBackgroundResource(R.drawable.qx);
            actionButton.setEnabled(true);
            proxying = true;
        } else {
            proxying = false;
            avatarView.setVisibility(GONE);
            titleView.setText("使用");
            actionButton.setText("代送");
            actionButton.setBackgroundResource(com.qihoo.qchat.R.drawable.selector_gift_proxy_btn_circle);
            if (!multiPeriscope) {
                actionButton.setEnabled(false);
            }
        }
    }

    /**
     * A null item changes nothing. The expiry text is always replaced, but the line is made
     * visible, given an arrow icon and made clickable only when desc_url is non-empty; otherwise
     * its current visibility is kept.
     */
    void bindItem(BackpackItem item) {
        if (item == null) {
            return;
        }
        String expiredTime = item.expire_time_str;
        if (!TextUtils.isEmpty(item.desc_url)) {
            expireView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.qihoo.qchatkit.R.drawable.gift_icon_arrow, 0);
            expireView.setVisibility(VISIBLE);
            expireView.setOnClickListener(this);
        } else {
            expireView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            expireView.setOnClickListener(null);
        }
        expireView.setText(expiredTime);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so the ids must match those used in init; clicks are dropped
        // when no listener is set.
        switch (v.getId()) {
            case R.id.kh:
                if (listener != null) {
                    listener.onActionClick(v);
                }
                break;
            case R.id.ki:
                if (listener != null) {
                    listener.onCancelClick(v);
                }
                break;
            case R.id.ke:
                if (listener != null) {
                    listener.onExpireClick(v);
                }
                break;
        }
    }

    public interface BackpackBottomListener {

        void onExpireClick(View v);

        void onActionClick(View v);

        void onCancelClick(View v);

    }
}
