/*
 * Shows a full-screen popup that previews a captured bitmap merged with a QR code and offers
 * buttons to share it. show() sizes the preview from the anchor view, builds the popup once,
 * writes the merged JPEG to the app cache, loads it into the preview and registers for live-finish
 * events so the popup closes when the live ends. A share click goes through the invisible-mode
 * dialog, then shareTo records the image path in the CaptureEntry and hands it to
 * ImageShareManager for the chosen channel. When the popup is dismissed, every path recorded in
 * the entry is deleted, the bitmap is recycled, the QR state is cleared and the observer is
 * removed. Setters only affect shares made after they are called.
 */
package com.bralefen.screenrecorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.detail.refactor.livefeature.share.QRCodeUtil;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finish.LiveFinishManager;
import com.bralefen.newimchat.share.ShareContactActivity;
import com.bralefen.newimchat.share.ShareSendCarBean;
import com.bralefen.share.ImageShareManager;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareInfoCallBack;
import com.bralefen.share.ShareOperation;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.NobleInvisibleHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 屏幕截取的弹窗窗口
 *
 */

public class PopupImageCapture implements View.OnClickListener, LiveFinishManager.LiveFinishObserver {

    /**
     * 图片到边屏幕的间距
     */
    private int sidePadding;
    /**
     * Set by computeSize on each show() and applied to the content view by applyLayoutSize.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Subtracted from the preview width only when a screen capture is shown.
     */
    private int topOffset;

    private View rootView;
    private View contentView;

    private PopupWindow popupWindow;
    private SimpleDraweeView imageView;

    /**
     * Holds the same activity as the strong field below. Popup creation, the finishing check and
     * the invisible dialog read through this weak reference, while sendShareToFriends uses the
     * strong field.
     */
    private WeakReference<Activity> activityRef = null;

    private boolean isAnchor;

    private View anchorView;

    private String shareSource;
    private String eventName;
    /**
     * Set from isScreen in show(). It decides whether share clicks log the horizontal-play event.
     */
    private boolean trackEvents;

    private String customTitle;
    private String customDesc;

    /**
     * Passed to setShareImage. The value 27 also makes sendShareToFriends skip filling in icon,
     * title, text and link.
     */
    private int shareType = 0;
    private String iconUrl;
    /**
     * When empty, friend shares take their title and text from the ShareInfo; otherwise they take
     * customTitle and customDesc.
     */
    private String tsId;
    private String shareFrom;

    private NobleInvisibleHelper.InvisibleCallBack invisibleCallback;

    private final Activity activity;

    private ImageShareManager shareManager;

    /**
     * Cache file of the merged image, named from the current time and remade on each show().
     * shareTo does nothing while it is empty.
     */
    private String combinedPath;

    private CaptureEntry entry;

    public void setShareSource(String shareSource) {
        this.shareSource = shareSource;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setShareFrom(String shareFrom) {
        this.shareFrom = shareFrom;
    }

    public void setInvisibleCallback(NobleInvisibleHelper.InvisibleCallBack callback) {
        this.invisibleCallback = callback;
    }

    /**
     * Holds the captured bitmap and every file path recorded for one capture, so the dismiss
     * listener can delete those files and recycle the bitmap.
     */
    public static class CaptureEntry {

        public CaptureEntry(Uri uri, Bitmap bitmap, boolean keepAspect) {
            this.bitmap = bitmap;
            this.keepAspect = keepAspect;
        }

        /**
         * Adds to the list even if the path is already in it, so combinedPath is recorded once by
         * show() and again for every share.
         */
        public void addPath(String path) {
            currentPath = path;
            paths.add(path);
        }

        String currentPath;
        final LinkedList<String> paths = new LinkedList<>();
        Bitmap bitmap;
        boolean keepAspect;

    }

    /**
     * anchorView is measured later in show(), so it must already be laid out by then or
     * computeSize receives zero sizes.
     */
    public PopupImageCapture(Activity activity, boolean isAnchor, View anchorView) {
        this.activity = activity;
        this.activityRef = new WeakReference<>(activity);
        this.sidePadding = activity.getResources().getDimensionPixelOffset(R.dimen.a2g);
        this.topOffset = activity.getResources().getDimensionPixelOffset(R.dimen.a2h);
        this.isAnchor = isAnchor;
        this.shareManager = new ImageShareManager(activity);
        this.anchorView = anchorView;
    }

    /**
     * 根据容器尺寸计算图片显示的宽高
     * @param isScreen
     * @param containerWidth
     * @param containerHeight
     */
    private void computeSize(boolean isScreen, int containerWidth, int containerHeight) {
        // For a screen capture the longer side is used as the width. For example, a 1080x1920
        // container with topOffset 0 is swapped to 1920x1080. That gives width (int)(1920 × 0.618)
        // = 1186 and height 1186 × 1080 / 1920 = 667, so the image keeps the container's shape.
        // Multiplying before dividing keeps integer division from losing the ratio.
        if (isScreen) {
            /**
             * 以较长的一边作为宽
             */
            if (containerWidth < containerHeight) {
                int temp = containerWidth;
                containerWidth = containerHeight;
                containerHeight = temp;
            }
            imageWidth = (int) (containerWidth * 0.618f - topOffset);
            imageHeight = imageWidth * containerHeight / containerWidth;
        } else {
            // Otherwise the shorter side minus sidePadding is used, capped at 300dp, with height
            // at 1.31 times the width. A width of 900 gives a height of about 1179.
            int minSize = containerWidth > containerHeight ?
                    containerHeight : containerWidth;
            imageWidth = minSize - sidePadding;
            imageWidth = Math.min(imageWidth, DisplayUtils.dip2px(300.0f));
            imageHeight = (int) (imageWidth * 1.31f);
        }
    }

    /**
     * Returns without doing anything once the activity is gone. Confirm and skip both share, and
     * cancel does nothing. invisibleCallback runs only after a confirmed share.
     */
    private void checkInvisibleAndShare(final int id) {
        if (activityRef == null) {
            return;
        }
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        NobleInvisibleHelper.getInstance().showInvisibleDialog(activity,
                new NobleInvisibleHelper.InvisibleDialogCallBack() {
                    @Override
                    public void onConfirm() {
                        shareTo(id);
                        if(invisibleCallback != null) {
                            invisibleCallback.run();
                        }
                    }

                    @Override
                    public void onSkip() {
                        shareTo(id);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * While the activity is finishing, the window is not dismissed, so the file cleanup in the
     * dismiss listener is not triggered from here. The observer is removed either way.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (!isActivityFinishing()) {
                popupWindow.dismiss();
            }
        }
        LiveFinishManager.getInstance().removeObserver(this);
    }

    /**
     * The window and its views are built once and reused across show() calls; later calls only
     * reapply the size computed for the new capture.
     */
    private void createPopup() {
        if (popupWindow == null) {
            if (activityRef == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            rootView = LayoutInflater.from(activity).inflate(R.layout.ade, null);
            popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            // Deletes every non-empty path recorded for the capture, the merged image included. It
            // then recycles the bitmap and nulls entry, so any later shareTo returns at once.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (entry != null) {
                        for (String path : entry.paths) {
                            if (!TextUtils.isEmpty(path)) {
                                FileUtilsLite.deleteFile(path);
                            }
                        }
                    }
                    if (entry != null && entry.bitmap != null) {
                        BitmapUtilsLite.recycle(entry.bitmap);
                    }
                    entry = null;
                    QRCodeUtil.getInstance().clear();
                    LiveFinishManager.getInstance().removeObserver(PopupImageCapture.this);
                }
            });
            ColorDrawable colorDrawable = new ColorDrawable(activity.getResources().getColor(com.qihoo.qchatkit.R.color.alpha20_black));
            popupWindow.setBackgroundDrawable(colorDrawable);
            imageView = (SimpleDraweeView) rootView.findViewById(R.id.vv);
            // Every button sends its clicks to onClick, which tells them apart by view id.
            rootView.findViewById(R.id.aum).setOnClickListener(this);
            rootView.findViewById(R.id.dia).setOnClickListener(this);
            rootView.findViewById(R.id.dic).setOnClickListener(this);
            rootView.findViewById(R.id.dhp).setOnClickListener(this);
            rootView.findViewById(R.id.di7).setOnClickListener(this);
            rootView.findViewById(R.id.dhc).setOnClickListener(this);
            rootView.findViewById(R.id.d90).setOnClickListener(this);
            contentView = rootView.findViewById(R.id.b6i);
        }
        applyLayoutSize(contentView); // 布局大小
    }

    private boolean isActivityFinishing() {
        return activityRef != null
                && activityRef.get() != null
                && activityRef.get().isFinishing();
    }

    /**
     * Reads entry.currentPath, so it has to run after shareTo's addPath call so that the combined
     * image is the file shared. The event id depends on whether the anchor opened the popup.
     */
    private void reportShare() {
        String path = entry.currentPath;
        String eventId = isAnchor ? "share_screen_capture_anchor" : "share_screen_capture_play";
        shareManager.setStatParams(shareSource, eventId, "pic");
        shareManager.setShareImage(path, "", shareType);
        shareManager.setShareFrom(shareFrom);
        shareManager.setShowPanel(false);
    }

    /**
     * Unless shareType is 27, the card gets the icon, the title and text (custom ones when tsId is
     * set) and a deep link built from the info's releateId and author. The info's ts_id is
     * overwritten with tsId before the contact picker opens.
     */
    private void sendShareToFriends(ShareInfo info) {
        if(null == info){
            return;
        }

        ShareSendCarBean bean = new ShareSendCarBean();
        if(shareType != 27){
            bean.icon = iconUrl;

            bean.text = TextUtils.isEmpty(tsId) ? info.desc : customDesc;
            bean.title = TextUtils.isEmpty(tsId) ? info.title : customTitle;

            StringBuilder sb = new StringBuilder();
            sb.append("app://app.example/goto/live?liveid=");
            sb.append(info.releateId);
            sb.append("&playtid=");
            sb.append(info.releateId);
            sb.append("&userid=");
            sb.append(info.author);
            sb.append("&from=huajiaofriends&share=shareToBralefenFriends&where=living");
            bean.url = sb.toString();
        }

        bean.from = info.from;
        bean.page = info.page;
        info.ts_id = tsId;

        bean.guide = "立即查看";
        bean.imgPath = info.imageUrl;
        ShareContactActivity.start(activity, bean, info);
    }

    /**
     * Needs both a live entry and a merged image. Each channel sets its label on QRCodeUtil,
     * records the path, configures the share manager and then starts the channel share.
     */
    private void shareTo(int id) {
        if (entry == null || TextUtils.isEmpty(combinedPath)) return;
        if (id == R.id.dia) {//微信
            QRCodeUtil.getInstance().setFrom("wx");
            entry.addPath(combinedPath);
            reportShare();
            shareManager.shareToWeixin();
        } else if (id == R.id.dic) {//朋友圈
            QRCodeUtil.getInstance().setFrom("circle");
            entry.addPath(combinedPath);
            reportShare();
            shareManager.shareToMoments();
        } else if (id == R.id.dhp) {//QQ
            QRCodeUtil.getInstance().setFrom("qq");
            entry.addPath(combinedPath);
            reportShare();
            shareManager.shareToQQ();
        } else if (id == R.id.di7) {//微博
            QRCodeUtil.getInstance().setFrom("weibo");
            entry.addPath(combinedPath);
            reportShare();
            shareManager.shareToWeibo();
        } else if (id == R.id.dhc) {//好友
            final ShareOperation shareOper = new ShareOperation();

            QRCodeUtil.getInstance().setFrom("huajiaofriends");
            entry.addPath(combinedPath);
            reportShare();
            shareManager.shareToFriends();
            final ShareInfo info = shareManager.getShareInfo();

            // For from values 13, 14 and 27 the card is sent with the info as it stands. Any other
            // value first fetches fuller info through ShareOperation, and the card is sent from
            // that callback.
            if(info.from == 13 || info.from == 14
                    || info.from == 27){
                sendShareToFriends(info);
            }else{
                shareOper.setShareInfo(info);

                shareOper.getShareInfo(new ShareInfoCallBack() {
                    @Override
                    public void onShareInfo(ShareInfo info) {
                        sendShareToFriends(info);
                    }
                });
            }
        }
    }

    /**
     * Casts to LinearLayout.LayoutParams, so the content view's parent layout must give it that
     * type, or a ClassCastException is thrown. Setting the params again makes the new size take
     * effect.
     */
    private void applyLayoutSize(View v) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        if (params != null) {
            params.width = imageWidth;
            params.height = imageHeight;
        } else {
            params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        }
        v.setLayoutParams(params);
    }

    /**
     * The friends button sets no shareChannel, so only the four other share buttons send the named
     * event.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        String shareChannel = null;
        if (id == R.id.d90) { // 取消
            this.dismissPopup();
        } else if (id == R.id.dia) { // 微信
            // The horizontal-play event is logged only for screen captures, because trackEvents
            // comes from isScreen.
            if(trackEvents) {
                EventAgentWrapper.onEvent(v.getContext(), "horizontal_play_cutscreen_share");
            }
            checkInvisibleAndShare(id);
            shareChannel = "wechatfriends";
        } else if (id == R.id.dic) { // 朋友圈
            if(trackEvents) {
                EventAgentWrapper.onEvent(v.getContext(), "horizontal_play_cutscreen_share");
            }
            checkInvisibleAndShare(id);
            shareChannel = "wechatmoments";
        } else if (id == R.id.dhp) { // qq
            if(trackEvents) {
                EventAgentWrapper.onEvent(v.getContext(), "horizontal_play_cutscreen_share");
            }
            checkInvisibleAndShare(id);
            shareChannel = "qq";
        } else if (id == R.id.di7) { // 微博
            if(trackEvents) {
                EventAgentWrapper.onEvent(v.getContext(), "horizontal_play_cutscreen_share");
            }
            checkInvisibleAndShare(id);
            shareChannel = "weibo";
        } else if (id == R.id.dhc) { // 好友
            if(trackEvents) {
                EventAgentWrapper.onEvent(v.getContext(), "horizontal_play_cutscreen_share");
            }
            checkInvisibleAndShare(id);
        }
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(shareChannel)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", shareChannel);
            EventAgentWrapper.onEvent(v.getContext(), eventName, map);
        }
    }

    /**
     * Closes the popup when the live ends, through the same path as the cancel button.
     */
    @Override
    public void onFinish() {
        dismissPopup();
    }

    public void setCustomText(String customTitle, String customDesc){
        this.customTitle = customTitle;
        this.customDesc = customDesc;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setTsId(String tsId) {
        this.tsId = tsId;
    }

    /**
     * The order matters here. Size is computed before createPopup applies it. The path is recorded
     * in the entry before the file is written, so dismissing still deletes it. The QR label is set
     * before the QR bitmap is read.
     */
    public void show(CaptureEntry entry, boolean isScreen) {
        this.trackEvents = isScreen;
        this.entry = entry;
        computeSize(isScreen, anchorView.getWidth(), anchorView.getHeight());
        createPopup();
        // The popup appears before the merged file is written, and the preview fills in once the
        // load below finishes.
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        combinedPath = FileUtilsLite.getAppCacheDir() + File.separator
                + "combined_" + System.currentTimeMillis() + ".jpg";
        this.entry.addPath(combinedPath);
        String from = "好友/群组";
        QRCodeUtil.getInstance().setFrom(from);
        BitmapUtils.saveCombinedBitmap(
                combinedPath,
                this.entry.bitmap,
                QRCodeUtil.getInstance().getQrBitmap(),
                this.entry.keepAspect);
        FrescoImageLoader.getInstance().loadImage(imageView, Uri.fromFile(new File(combinedPath)), "other");
        // Registered last; dismissPopup and the dismiss listener remove it again.
        LiveFinishManager.getInstance().addObserver(this);
    }
}
