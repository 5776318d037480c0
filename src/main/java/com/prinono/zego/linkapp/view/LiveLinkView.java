/*
 * Shows the state of a link request in one panel and turns its single action button into the
 * matching request. State changes arrive through the LiveLinkViewCallback methods, and each swaps
 * the icon, message and button look, except onLoading, which leaves only the progress bar. A press
 * on the action button goes to onActionClick, which picks what to do from the button's current
 * text. It reports to the LinkCallback passed to the constructor, sometimes by way of an invite
 * dialog whose onSuccess starts the link. Every view field is filled in onViewCreated, so no state
 * method may run before it.
 */
package com.prinono.zego.linkapp.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.dialog.DownloadIndicatorDialog;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.video.utils.VideoUtil;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.lianmaipk.bean.LinkPkEvent;
import com.prinono.zego.linkapp.callback.LinkCallback;
import com.prinono.zego.linkapp.callback.LiveLinkViewCallback;
import com.prinono.zego.widgets.LianMaiInviteDialog;

public class LiveLinkView extends BaseViewController implements View.OnClickListener, LiveLinkViewCallback, DownloadIndicatorDialog.DownloadListener {

    private View content;
    private ImageView iconView;
    private TextView messageButtonView;
    private ProgressBar progressBar;
    private Button actionButton;
    private LinkCallback callback;

    public LiveLinkView(LinkCallback callback) {
        this.callback = callback;
    }

    /**
     * A null or empty msg is replaced by a default string, which is how onError and stage 2 get
     * their message.
     */
    private void showFailure(String msg) {
        progressBar.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.bl6);
        if (TextUtils.isEmpty(msg)) {
            msg = StringUtils.getString(R.string.avj);
        }
        messageButtonView.setText(msg);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setBackgroundResource(R.drawable.d2);
        actionButton.setTextColor(resolveColor(R.color.a22));
        actionButton.setText(R.string.av5);
    }

    private void showWaiting() {
        progressBar.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

        iconView.setImageResource(R.drawable.bl4);
        messageButtonView.setText(StringUtils.getString(R.string.asu));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setBackgroundResource(R.drawable.d2);
        actionButton.setTextColor(resolveColor(R.color.a22));
        actionButton.setText(R.string.avi);
    }

    /**
     * With ignoreTip true the action fires at once, as if the button had been pressed; the label
     * was just set to the arc string, so onActionClick takes its invite branch.
     */
    private void showInvite(String msg, boolean ignoreTip) {
        progressBar.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

        iconView.setImageResource(R.drawable.bl4);
        messageButtonView.setText(msg);

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setBackgroundResource(R.drawable.ct);
        actionButton.setTextColor(resolveColor(R.color.a21));
        actionButton.setText(R.string.arc);

        if (ignoreTip) {
            onActionClick();
        }
    }

    /**
     * The branch is chosen by comparing the button's text with string resources, so the label set
     * by each show method decides what a press does; changing a label string changes the behavior.
     */
    private void onActionClick() {
        String btnT = actionButton.getText().toString();
        if (btnT.equals(StringUtils.getString(R.string.arc))) {
            // When showIfNeeded returns true, starting the link is left to the dialog, which
            // reports back through onSuccess. Otherwise the link starts here, unless video is
            // already occupied, in which case a tip is shown and the request is cancelled.
            if (LianMaiInviteDialog.showIfNeeded(getActivity(), this)) {
                // the dialog reports back through onSuccess
            } else {
                if (VideoUtil.isVideoOccupied()) {
                    VideoUtil.showVideoOccupiedTip(getActivity());
                    if (callback != null) {
                        callback.onCancel();
                    }
                } else {
                    if (callback != null) {
                        callback.onStartLink();
                    }
                }
            }
        } else if (btnT.equals(StringUtils.getString(R.string.as_))) {
            if (callback != null) {
                callback.onPkStart();
                // The sticky LinkPkEvent is posted only when a callback is set, so without one the
                // PK action has no effect at all.
                EventBusManager.getInstance().getEventBus().postSticky(new LinkPkEvent(1));
            }
        } else {
            // Any other label, including an empty one, ends in onSecondaryAction.
            if (callback != null) {
                callback.onSecondaryAction();
            }
        }

    }

    private int resolveColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    @Override
    public void onLinkStatus(int status, String msg) {
        // Status 2 means failure, and every other value is treated as an invite whose action runs
        // at once; for example, status 0 with message m shows m and then calls onActionClick.
        if (status == 2) {
            showFailure(msg);
        } else {
            showInvite(msg, true);
        }
    }

    @Override
    public void onLoading() {
        // Loading hides both the content and the button, leaving only the progress bar.
        progressBar.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        showFailure("");
    }

    @Override
    public void onDisconnect() {
        resetView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rk:
                onActionClick();
                break;
            // This id cancels directly, without going through the text-based dispatch of the
            // action button.
            case R.id.bua:
                if (callback != null) {
                    callback.onCancel();
                }
                break;
        }
    }

    /**
     * Called when the invite dialog finishes, completing the path that onActionClick handed to it.
     */
    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onStartLink();
        }
    }

    @Override
    public void onViewCreated() {
        findViewById(R.id.bua).setOnClickListener(this);
        content = findViewById(R.id.buf);
        iconView = (ImageView) findViewById(R.id.b_y);
        messageButtonView = (TextView) findViewById(R.id.eji);
        progressBar = (ProgressBar) findViewById(R.id.bub);
        actionButton = (Button) findViewById(R.id.rk);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onComplete(DynamicLoadListener.CompleteType completeType) {
    }

    @Override
    public void resetView() {
        // The idle state hides the action button, so no request can be made until a status or
        // stage shows the button again.
        progressBar.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.bl5);
        messageButtonView.setText(StringUtils.getString(R.string.av1));
        actionButton.setVisibility(View.GONE);
    }

    @Override
    public void onStageChanged(int newStage) {
        // Stage 1 shows the invite without firing it, unlike onLinkStatus; stage 2 shows the
        // default failure and stage 4 the waiting state, and any other stage leaves the view
        // unchanged.
        switch (newStage) {
            case 1:
                showInvite(StringUtils.getString(R.string.avh), false);
                break;
            case 2:
                showFailure("");
                break;
            case 4:
                showWaiting();
                break;
        }
    }

}
