/*
 * Inflates a layout with a cover image, a title and five buttons, and routes every button to
 * onClick. bindData must come first with a clip. onAttached then loads the cover, and each share
 * button asks the invisibility question before sharing. Closing goes through the
 * LiveRecordCallback, which onDialogDismiss drops, so close requests after that do nothing.
 */
package com.prinono.zego.record.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.base.viewcontroller.BaseViewController;
import com.bralefen.screenrecorder.BundleData;
import com.bralefen.share.SharePopupMenu;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.NobleInvisibleHelper;
import com.rallavel.lib.asocial.share.ShareManager;

/**
 * The publish page of a clip recorded in a live room, shown in LiveRecordView's dialog once the
 * clip is uploaded: the clip's cover and words, and its link shared to a channel (an invisible
 * noble is asked first whether to leave invisibility, as the screenshot share does). Closing it,
 * by its button or by back, closes the dialog.
 */
public class LiveRecordPublishView extends BaseViewController implements View.OnClickListener {

    /** Closes the dialog that holds the page. */
    public interface LiveRecordCallback {
        void close();
    }

    /**
     * Page tag passed both to the image loader and to the share call.
     */
    private static final String PAGE = "liverecord";

    private Activity activity;
    private BundleData data;
    private LiveRecordCallback liveRecordCallback;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;
    private SimpleDraweeView coverView;
    private TextView titleView;

    public void initView(Activity activity, int layoutId) {
        this.activity = activity;
        inflateView(activity, layoutId);
    }

    @Override
    public void initView() {
        View root = getRootView();
        coverView = root.findViewById(R.id.live_record_publish_cover);
        titleView = root.findViewById(R.id.live_record_publish_title);
        root.findViewById(R.id.live_record_publish_weixin).setOnClickListener(this);
        root.findViewById(R.id.live_record_publish_circle).setOnClickListener(this);
        root.findViewById(R.id.live_record_publish_qq).setOnClickListener(this);
        root.findViewById(R.id.live_record_publish_weibo).setOnClickListener(this);
        root.findViewById(R.id.live_record_publish_close).setOnClickListener(this);
    }

    /** False, and nothing shown, while another clip is still uploading or without a clip. */
    public boolean bindData(Activity activity, BundleData data, boolean uploading) {
        // A null root means the layout was never inflated, so titleView would not exist yet.
        if (uploading || data == null || getRootView() == null) {
            return false;
        }
        this.activity = activity;
        this.data = data;
        // An empty clip text falls back to the default share title.
        titleView.setText(TextUtils.isEmpty(data.getContent()) ? SharePopupMenu.SHARE_TITLE : data.getContent());
        return true;
    }

    public View getView() {
        return getRootView();
    }

    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack invisibleCallBack) {
        this.invisibleCallBack = invisibleCallBack;
    }

    public void setLiveRecordCallback(LiveRecordCallback liveRecordCallback) {
        this.liveRecordCallback = liveRecordCallback;
    }

    /** The dialog is on screen: the cover loads. */
    public void onAttached() {
        // The cover loads only when a clip was bound before attaching; coverView is null until
        // initView has run.
        if (data != null && coverView != null) {
            FrescoImageLoader.getInstance().displayImage(coverView, data.getCoverUrl(), PAGE);
        }
    }

    public void onBackPressed() {
        dismiss();
    }

    public void dismiss() {
        if (liveRecordCallback != null) {
            liveRecordCallback.close();
        }
    }

    /** The dialog is gone: the invisibility question goes with it. */
    public void onDialogDismiss() {
        // Clearing the callback makes any later dismiss a no-op, so close is not called again.
        liveRecordCallback = null;
        NobleInvisibleHelper.getInstance().dismissDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each share button maps to one ShareManager channel; any other id is ignored.
        if (id == R.id.live_record_publish_close) {
            dismiss();
        } else if (id == R.id.live_record_publish_weixin) {
            checkInvisibleAndShare(ShareManager.ShareChannel.WEIXIN);
        } else if (id == R.id.live_record_publish_circle) {
            checkInvisibleAndShare(ShareManager.ShareChannel.WEIXIN_CIRCLE);
        } else if (id == R.id.live_record_publish_qq) {
            checkInvisibleAndShare(ShareManager.ShareChannel.QQ);
        } else if (id == R.id.live_record_publish_weibo) {
            checkInvisibleAndShare(ShareManager.ShareChannel.WEIBO);
        }
    }

    private void checkInvisibleAndShare(final ShareManager.ShareChannel channel) {
        // Without an activity or a bound clip nothing happens, since shareTo reads both.
        if (activity == null || data == null) {
            return;
        }
        NobleInvisibleHelper.getInstance().showInvisibleDialog(activity, new NobleInvisibleHelper.InvisibleDialogCallBack() {
            @Override
            public void onConfirm() {
                // Confirming shares first and then runs invisibleCallBack, if one is set.
                shareTo(channel);
                if (invisibleCallBack != null) {
                    invisibleCallBack.run();
                }
            }

            @Override
            public void onSkip() {
                // Skipping shares without running invisibleCallBack.
                shareTo(channel);
            }

            // Cancelling shares nothing.
            @Override
            public void onCancel() {
            }
        });
    }

    private void shareTo(ShareManager.ShareChannel channel) {
        // The share URL is preferred; an empty one falls back to the preview URL.
        String url = TextUtils.isEmpty(data.getShareUrl()) ? data.getPreviewUrl() : data.getShareUrl();
        // The title is always the default share title, with the clip text as the description.
        SharePopupMenu.shareDirectly(activity, data.liveId, url, SharePopupMenu.SHARE_TITLE, data.getContent(),
                data.getCoverUrl(), channel.getValue(), PAGE, null, null, 0);
    }
}
