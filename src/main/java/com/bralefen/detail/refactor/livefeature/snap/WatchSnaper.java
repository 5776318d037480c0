/*
 * Copies the current video frame from the render surface with PixelCopy, paints the H5 view scaled
 * onto that bitmap and hands the result to a PopupImageCapture built on the PlayView. snapshot and
 * shareQrCode both go through capture; they differ only in whether QRCodeUtil's card info is
 * cleared before the popup opens. The snap button's visibility is recomputed from three flags by
 * refreshSnapView whenever one of them changes. release drops the per-room strings; destroy also
 * drops the views and listeners, so capture does nothing until an activity is supplied again
 * through init or the listener.
 */
package com.bralefen.detail.refactor.livefeature.snap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.View;

import com.bralefen.detail.refactor.livefeature.share.QRCodeUtil;
import com.bralefen.screenrecorder.PopupImageCapture;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayView;

/**
 * The snapshot of a live room: it copies the video from the render surface, draws the H5 layer
 * over it and offers the picture for saving and sharing (PopupImageCapture, which adds the share
 * card of QRCodeUtil). The snapshot button follows the room's state: hidden while the screen is
 * cleared, the room hides it, or the room is left.
 */
public class WatchSnaper {

    /**
     * Fallback host for the popup; activity() prefers the listener's activity over this one.
     */
    private Activity activity;
    private PlayView playView;
    private TargetScreenSurface screenSurface;
    private View h5View;
    private View snapView;
    private WatchSnaperListener snaperListener;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallback;
    private PopupImageCapture popup;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Per-room values, all cleared by release.
     */
    private String image;
    private String roomId;
    private String anchorUid;
    private String detailUrl;
    private boolean hidden;
    private boolean screenCleared;
    /**
     * Starts true, so the button shows unless the room hides it or the screen is cleared.
     */
    private boolean snapVisible = true;
    private boolean landscape;

    public void init(Activity activity, PlayView playView, TargetScreenSurface screenSurface, View h5View) {
        this.activity = activity;
        this.playView = playView;
        this.screenSurface = screenSurface;
        this.h5View = h5View;
    }

    public void setWatchSnaperListener(WatchSnaperListener listener) {
        this.snaperListener = listener;
    }

    public void setInvisibleCallback(NobleInvisibleHelper.InvisibleCallBack callback) {
        this.invisibleCallback = callback;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setAnchorUid(String anchorUid) {
        this.anchorUid = anchorUid;
    }

    /** The snapshot button of the room, when the room gave one. */
    public View getSnapView() {
        return snapView;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        refreshSnapView();
    }

    public void setScreenCleared(boolean screenCleared) {
        this.screenCleared = screenCleared;
        refreshSnapView();
    }

    public void setSnapVisible(boolean visible, boolean animate) {
        this.snapVisible = visible;
        refreshSnapView();
    }

    public void onOrientationChanged(boolean landscape, boolean videoLandscape) {
        updateLayout(landscape, videoLandscape);
    }

    public void updateLayout(boolean landscape, boolean videoLandscape) {
        this.landscape = landscape;
        refreshSnapView();
    }

    /**
     * Does nothing while snapView is null; otherwise VISIBLE only when all three hold: not hidden,
     * not cleared and snapVisible, so setScreenCleared(true) hides it even while snapVisible is
     * true.
     */
    private void refreshSnapView() {
        if (snapView != null) {
            snapView.setVisibility(!hidden && !screenCleared && snapVisible ? View.VISIBLE : View.GONE);
        }
    }

    private Activity activity() {
        // A non-null activity from the listener wins over the init activity; a null one falls back
        // to it.
        if (snaperListener != null && snaperListener.getActivity() != null) {
            return snaperListener.getActivity();
        }
        return activity;
    }

    /** A snapshot of the room; from names where it was asked for. */
    public void snapshot(int themeIndex, String from) {
        capture(false);
    }

    /** A snapshot with the share card (QRCodeUtil's info was set by the caller). */
    public void shareQrCode(boolean hidden, boolean landscape, String detailUrl) {
        this.detailUrl = detailUrl;
        this.landscape = landscape;
        capture(true);
    }

    private void capture(final boolean withCard) {
        final Activity host = activity();
        // A missing or finishing host means no capture and no popup.
        if (host == null || host.isFinishing()) {
            return;
        }
        Surface surface = screenSurface == null ? null : screenSurface.getSurface();
        int width = screenSurface == null ? 0 : screenSurface.getWidth();
        int height = screenSurface == null ? 0 : screenSurface.getHeight();
        // Without a valid, non-empty surface, or below API 24 where the Surface form of PixelCopy
        // is not available, only the H5 layer is drawn; if the H5 view is not laid out either,
        // overlay returns null and showPopup shows nothing.
        if (surface == null || !surface.isValid() || width <= 0 || height <= 0
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            showPopup(host, overlay(null, width, height), withCard);
            return;
        }
        // Sized to the surface, e.g. 1080x1920 gives an ARGB bitmap of 1080*1920*4 = 8,294,400
        // bytes.
        final Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        PixelCopy.request(surface, frame, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int result) {
                // The callback runs on mainHandler, so the H5 view is drawn on the main thread; a
                // failed copy discards the frame and the picture falls back to the H5 layer alone,
                // sized to the H5 view.
                Bitmap picture = result == PixelCopy.SUCCESS ? frame : null;
                showPopup(host, overlay(picture, frame.getWidth(), frame.getHeight()), withCard);
            }
        }, mainHandler);
    }

    /** Draws the H5 layer over the video frame; without a frame the H5 layer alone. */
    private Bitmap overlay(Bitmap frame, int width, int height) {
        if (h5View == null || h5View.getWidth() <= 0 || h5View.getHeight() <= 0) {
            // An H5 view that is not laid out adds nothing; the frame comes back as it is,
            // possibly null.
            return frame;
        }
        Bitmap result = frame;
        if (result == null) {
            result = Bitmap.createBitmap(h5View.getWidth(), h5View.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        // Maps H5 view coordinates onto the bitmap, e.g. a 1080x1920 frame under a 540x960 H5 view
        // scales by 2 on both axes so the layer covers the whole frame; differing aspect ratios
        // stretch it unevenly.
        canvas.scale(result.getWidth() / (float) h5View.getWidth(), result.getHeight() / (float) h5View.getHeight());
        h5View.draw(canvas);
        return result;
    }

    private void showPopup(Activity host, Bitmap picture, boolean withCard) {
        // A null picture means there is nothing to show; the PlayView is required because the
        // popup is built on it.
        if (picture == null || host.isFinishing() || playView == null) {
            return;
        }
        if (!withCard) {
            // A plain snapshot clears QRCodeUtil's info, so a card set for an earlier shareQrCode
            // does not carry into it.
            QRCodeUtil.getInstance().clear();
        }
        // Only one popup reference is kept; the previous one is dropped before the new popup is
        // created.
        dismissPopup();
        popup = new PopupImageCapture(host, false, playView);
        popup.setInvisibleCallback(invisibleCallback);
        popup.show(new PopupImageCapture.CaptureEntry(null, picture, true), false);
    }

    private void dismissPopup() {
        popup = null;
    }

    /** The room was left. */
    public void release() {
        dismissPopup();
        image = null;
        roomId = null;
        anchorUid = null;
        detailUrl = null;
    }

    /**
     * Besides the per-room values, drops every view and listener handed in by init and the
     * setters.
     */
    public void destroy() {
        release();
        activity = null;
        playView = null;
        screenSurface = null;
        h5View = null;
        snaperListener = null;
        invisibleCallback = null;
    }
}
