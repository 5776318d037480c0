/*
 * Shows up to five movable stickers over a live view, from a downloaded folder with a config file
 * and images, from a local bitmap, or as text that the server must accept first. A touch gesture
 * on the view either drags the top sticker under the finger, pinch-scales it around its centre, or
 * counts as a click. Dropping a dragged sticker over the bottom delete strip removes it. The
 * selected sticker gets a border that a delayed handler message clears two seconds later. Changes
 * go out through StickerListener; text edits depend on the sticker recorded by the last click.
 */
package com.bralefen.live.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.live.bean.StickerItem;
import com.bralefen.live.view.LiveContainerLayout;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerView extends View implements WeakHandler.IHandler {

    /**
     * Default placement for the first sticker, in dp, converted with dpToPx each time it is used.
     */
    private static int defaultX = 133;
    private static int defaultY = 100;

    /**
     * Cap in pixels for the longer side of a local image, computed once when the class loads.
     */
    private final static int maxStickerSize = DisplayUtils.dpToPx(110);

    private StickerListener listener;

    /**
     * DRAG is set on the first finger down, ZOOM on a second finger, and DEFAULT after any finger
     * lifts, which makes ACTION_MOVE ignore the rest of the gesture.
     */
    enum MODE {
        DEFAULT,
        MODE_DRAG,
        MODE_ZOOM
    }

    private MODE mode = MODE.DEFAULT;
    /**
     * Sticker under the current gesture; set by findStickerAt on ACTION_DOWN and cleared on
     * ACTION_UP or ACTION_CANCEL.
     */
    private Sticker selectedSticker;
    /**
     * Last clicked sticker, kept after the gesture ends so editStickerText knows which text
     * sticker to change.
     */
    private Sticker editingSticker;
    /**
     * Drawn in list order, so later entries paint on top and findStickerAt checks them first.
     */
    private List<Sticker> stickers = new ArrayList<>();
    /**
     * Delete strip along the bottom, built lazily on the first ACTION_DOWN once bottomMargin is
     * positive; it stays empty while bottomMargin is zero.
     */
    private RectF boundsRect = new RectF();

    //是否已在开关范围内
    private boolean inBounds = false;
    //是否拖动过
    private boolean hasMoved = false;
    /**
     * Pixel offset from a dimension resource that isOverTrash subtracts from its probe point.
     */
    private int borderPadding;
    private int bottomMargin;

    /**
     * Pixel position given to the previous sticker; computeStickerPosition steps from it to
     * stagger new stickers.
     */
    private int[] lastPosition = new int[2];

    private boolean enabled = true;

    /**
     * Last accepted pinch factor, which scaleSticker compares against to tell growing from
     * shrinking.
     */
    private float scale = 1;

    /**
     * Finger spread when the second finger lands; later spreads are divided by it to get the
     * scale.
     */
    private double initialZoomDistance;
    /**
     * Sticker bounds copied at the start of a drag or pinch; scaling is always applied to this
     * copy, not to the current rect, so factors do not compound.
     */
    private RectF originalRect = new RectF();

    private WeakHandler handler = new WeakHandler(this);

    public StickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        borderPadding = context.getResources().getDimensionPixelOffset(R.dimen.sticker_trash_offset);
    }

    /**
     * Returns the new sticker or null when the view is disabled, five stickers already exist, or
     * loading fails. A text sticker is returned but only joins the list after the server accepts
     * it in sendText, and use is reported before that reply.
     */
    public Sticker addSticker(String liveId, StickerItem item) {
        if (!enabled) {
            return null;
        }
        // Refuses when the size is already above four, so at most five stickers pass through here.
        if (stickers.size() > 4) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.sticker_count_limit));
            return null;
        }

        if (item.isLocalImage()) {
            return addLocalSticker(item);
        } else {
            String dir = item.getFolderPath();
            String configPath = dir + File.separator + "config";
            String imagesPath = dir + File.separator + "images";
            String json = FileUtilsLite.readTextFile(configPath);
            // An empty or unreadable config file falls through to return null with no toast.
            if (!TextUtils.isEmpty(json)) {
                StickerConfig stickerConfig = StickerConfig.fromJson(json);
                if (stickerConfig == null) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.sticker_config_error));
                    return null;
                }
                // Image paths resolve against the images folder before isValid is checked.
                stickerConfig.parseImageRes(imagesPath);
                if (stickerConfig.isValid()) {
                    StickerImp sticker = StickerImp.create(false, item.isText(), item.texiao_text);

                    sticker.setConfig(stickerConfig);
                    int[] position = computeStickerPosition();
                    sticker.setPosition(position[0], position[1]);
                    if (getVisibility() != VISIBLE) {
                        setVisibility(VISIBLE);
                    }
                    // Text stickers wait for the server's reply; sendText with an empty editId
                    // adds them on success.
                    if (sticker instanceof StickerText) {
                        sendText(liveId, (StickerText) sticker, "");
                    } else {
                        stickers.add(sticker);
                        if (listener != null) {
                            listener.onStickerAdded(sticker);
                        }
                    }
                    reportStickerUse();
                    return sticker;
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.sticker_load_failed));
                    // An invalid sticker folder is deleted from disk.
                    FileUtilsLite.deleteFile(dir);
                }
            }
        }
        return null;
    }

    /**
     * Decodes the bitmap, shrinks it to fit maxStickerSize keeping its aspect, places it, selects
     * it and shows its border until the delayed hide message arrives.
     */
    private Sticker addLocalSticker(StickerItem item) {
        Bitmap bitmap = BitmapUtils.decodeBitmap(item.texiao_url);
        if (bitmap == null) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.sticker_load_failed));
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int x = w;
        int y = h;

        // Scaling starts once either side reaches the cap. For a 400 x 200 bitmap the width
        // becomes maxStickerSize and the height half of it; a square bitmap takes the else branch
        // and both sides become the cap.
        if (w >= maxStickerSize || h >= maxStickerSize) {
            if (w > h) {
                x = maxStickerSize;
                y = (int) (x * (h * 1.0 / w));
            } else {
                y = maxStickerSize;
                x = (int) (y * (w * 1.0 / h));
            }
        }

        StickerConfig stickerConfig = new StickerConfig();
        stickerConfig.size_x = x;
        stickerConfig.size_y = y;
        stickerConfig.imageList = new ArrayList<>();
        stickerConfig.imageList.add(item.texiao_url);
        // Both the displayed size and the bitmap's real size are stored; scaleSticker later
        // refuses to shrink below size_x or size_y.
        stickerConfig.real_x = w;
        stickerConfig.real_y = h;

        if (stickerConfig.isValid()) {
            Sticker sticker = StickerImp.create(true, false, "");
            sticker.setConfig(stickerConfig);
            // Top third of the sticker's height; ACTION_DOWN recomputes it from the current rect.
            sticker.mThirdHeight = stickerConfig.size_y / 3;
            int[] position = computeStickerPosition();
            int px = position[0];
            int py = position[1];
            sticker.mRect.set(px, py, px + x, py + y);
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            stickers.add(sticker);

            if (listener != null) {
                listener.onStickerAdded(sticker);
            }
            selectedSticker = sticker;
            refreshBorders();
            scheduleHideBorders();
            reportStickerUse();
            return sticker;
        }
        return null;
    }

    /**
     * Walks the list from the end so the topmost drawn sticker wins when stickers overlap. The
     * selection is cleared first, so a miss leaves nothing selected.
     */
    private boolean findStickerAt(float x, float y) {
        selectedSticker = null;
        final int count = stickers.size();
        if (count > 0) {
            for (int i = count - 1; i > -1; i--) {
                Sticker mSticker = stickers.get(i);
                if (mSticker != null && mSticker.isPointInRect(x, y)) {
                    selectedSticker = mSticker;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Local image stickers have their border flag turned off on removal; callers send
     * onStickerRemoved themselves.
     */
    private void removeSticker(Sticker sticker) {
        stickers.remove(sticker);
        if (sticker.isLocalImage) {
            sticker.setNeedDrawBorder(false);
        }
        invalidate();
    }

    /**
     * Matches are gathered first and removed after the loop, because removing from stickers while
     * iterating it would throw. The toast shows once for any number of matches, and each removal
     * is reported to the listener.
     */
    public void removeTextStickers(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        List<Sticker> list = new ArrayList<>();
        for (Sticker sticker : stickers) {
            if (sticker != null && sticker instanceof StickerText) {
                if (TextUtils.equals(text, ((StickerText) sticker).getText())) {
                    list.add(sticker);
                }
            }
        }
        if (list.size() > 0) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.sticker_text_removed));
        }
        for (Sticker sticker : list) {
            removeSticker(sticker);
            if (listener != null) {
                listener.onStickerRemoved(sticker);
            }
        }
    }

    /**
     * Straight-line distance between pointers 0 and 1, so it needs an event with at least two
     * pointers.
     */
    private double getFingerDistance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        double distance = Math.sqrt(x * x + y * y);
        return distance;
    }

    /**
     * Leaves borders in place while a drag or pinch is active, so a hide message arriving
     * mid-gesture has no effect.
     */
    private void clearBorders() {
        if (mode != MODE.MODE_ZOOM && mode != MODE.MODE_DRAG) {
            for (Sticker sticker : stickers) {
                sticker.setNeedDrawBorder(false);
                invalidate();
            }
        }
    }

    /**
     * The first sticker, or any sticker after the list was emptied, goes to the default spot.
     * Later ones step 10 dp right and down from the last spot; for example from 133 dp, 100 dp to
     * 143 dp, 110 dp. x returns to the default once it passes the width minus 130 dp, y once it
     * passes the height minus 200 dp, each on its own.
     */
    private int[] computeStickerPosition() {
        int px = 0;
        int py = 0;

        int[] position = new int[2];

        if (stickers.size() > 0 && lastPosition[0] > 0) {
            int step = DisplayUtils.dpToPx(10);
            px = lastPosition[0] + step;
            if (px > getWidth() - DisplayUtils.dpToPx(130)) {
                px = DisplayUtils.dpToPx(defaultX);
            }
            position[0] = px;
            lastPosition[0] = px;
            py = lastPosition[1] + step;
            if (py > getHeight() - DisplayUtils.dpToPx(200)) {
                py = DisplayUtils.dpToPx(defaultY);
            }
            position[1] = py;
            lastPosition[1] = py;
        } else {
            lastPosition[0] = DisplayUtils.dpToPx(defaultX);
            lastPosition[1] = DisplayUtils.dpToPx(defaultY);
            position[0] = lastPosition[0];
            position[1] = lastPosition[1];
        }
        return position;
    }

    /**
     * Called on the WeakHandler's thread for the delayed border-hide message posted by
     * scheduleHideBorders.
     */
    @Override
    public void handleMessage(Message msg) {
        // message that hides the sticker borders
        if (msg.what == 4627) {
            clearBorders();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Pending hide messages are dropped so no callback reaches a detached view.
            handler.removeMessages(4627);
        }
    }

    /**
     * Only the selected sticker draws a border; with no selection every border is turned off.
     */
    private void refreshBorders() {
        for (Sticker sticker : stickers) {
            if (sticker == selectedSticker) {
                sticker.setNeedDrawBorder(true);
            } else {
                sticker.setNeedDrawBorder(false);
            }
        }
        invalidate();
    }

    /**
     * Only local image stickers count. The probe point is the horizontal centre at two thirds of
     * the height minus borderPadding, clamped to no less than the top; for a 90 px tall sticker
     * and 20 px padding that is 40 px below the top.
     */
    private boolean isOverTrash() {
        float r1 = Math.max(0, selectedSticker.mRect.height() * 2 / 3 - borderPadding);
        return selectedSticker != null && selectedSticker.isLocalImage && boundsRect.contains(selectedSticker.centerX(), selectedSticker.mRect.top + r1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A disabled view draws nothing even though its stickers stay in the list.
        if (enabled) {
            for (Sticker mSticker : stickers) {
                mSticker.onDraw(canvas);
            }
        }
    }

    /**
     * Returns true only when a sticker was hit on ACTION_DOWN; otherwise Android stops sending the
     * rest of that gesture to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        boolean handle = false;
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mode = MODE.MODE_DRAG;
                // boundsRect is set from the view's left, right and bottom in its parent and kept
                // until its bottom is nonzero, so it is computed at most once.
                if (bottomMargin > 0) {
                    if (boundsRect.bottom == 0) {
                        boundsRect.set(getLeft(), getBottom() - bottomMargin, getRight(), getBottom());
                    }
                }
                inBounds = false;
                if (findStickerAt(x, y)) {
                    if (selectedSticker != null) {
                        selectedSticker.onDown(x, y);
                        selectedSticker.mThirdHeight = selectedSticker.mRect.height() / 3;
                        originalRect = new RectF(selectedSticker.mRect);
                        // Parent interception is turned off so the container cannot take the drag
                        // of a local image; ACTION_UP turns it back on.
                        if (selectedSticker.isLocalImage) {
                            setParentInterceptEnabled(false);
                            scale = 1;
                        }
                        handle = true;
                    }
                }
                refreshBorders();
                LivingLog.debug("devuser", "MotionEvent.ACTION_DOWN hanlde:" + handle);
                break;
            }
            // A second finger switches to pinch mode, resets the drag flag and the scale baseline,
            // and copies the bounds that scaleSticker scales from.
            case MotionEvent.ACTION_POINTER_DOWN: {
                LivingLog.debug("devuser", "MotionEvent.ACTION_POINTER_DOWN");
                mode = MODE.MODE_ZOOM;
                hasMoved = false;
                listener.onDragStateChanged(hasMoved);
                initialZoomDistance = getFingerDistance(event);
                if (selectedSticker != null) {
                    selectedSticker.onDown(x, y);
                    originalRect = new RectF(selectedSticker.mRect);
                    scale = 1;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                mode = MODE.DEFAULT;
                LivingLog.debug("devuser", "MotionEvent.ACTION_POINTER_UP");
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mode == MODE.MODE_ZOOM) {
                    LivingLog.debug("devuser", "MotionEvent.ACTION_MOVE -MODE_ZOOM");
                    double distance = getFingerDistance(event);
                    // Spreads of 10 px or less are skipped, which also keeps near-zero distances
                    // out of the ratio.
                    if (distance > 10f) {
                        // Ratio to the spread at the second finger's landing; for example 300 px
                        // now over 200 px then gives 1.5.
                        double scale = distance / initialZoomDistance;
                        scaleSticker((float) scale);
                    }
                    invalidate();
                } else if (mode == MODE.MODE_DRAG) {
                    LivingLog.debug("devuser", "MotionEvent.ACTION_MOVE -MODE_DRAG");
                    if (selectedSticker == null) {
                        return handle;
                    }
                    selectedSticker.onMove(x, y, getWidth(), getHeight());
                    // The sticker counts as over the delete area when its centre is inside
                    // boundsRect or isOverTrash holds. The listener hears only changes, tracked by
                    // inBounds, not every move.
                    if (boundsRect.contains(selectedSticker.centerX(), selectedSticker.centerY()) || isOverTrash()) {
                        if (!inBounds && listener != null) {
                            listener.onDeleteAreaChanged(true);
                        }
                        inBounds = true;
                    } else {
                        if (inBounds && listener != null) {
                            listener.onDeleteAreaChanged(false);
                        }
                        inBounds = false;
                    }

                    // hasMoved is set at most once per gesture, and only when a listener exists to
                    // be told.
                    if (!hasMoved && selectedSticker.isMove(x, y)) {
                        if (listener != null) {
                            hasMoved = true;
                            listener.onDragStateChanged(hasMoved);
                        }
                    }
                    if (listener != null) {
                        listener.onStickerMoved(selectedSticker);
                    }
                    invalidate();
                } else {
                    return handle;
                }
                handle = true;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                LivingLog.debug("devuser", "MotionEvent.ACTION_UP");
                mode = MODE.DEFAULT;
                if (selectedSticker != null) {
                    handle = true;
                    if (selectedSticker.isLocalImage) {
                        setParentInterceptEnabled(true);
                    }
                    // A click records editingSticker for editStickerText, but only when a listener
                    // is set.
                    if (selectedSticker.isClick(x, y)) {
                        if (listener != null) {
                            listener.onStickerClicked(selectedSticker);
                            editingSticker = selectedSticker;
                        }
                    }
                    // Removal needs both a real drag this gesture and a drop over the delete area,
                    // so a plain tap in the strip does not delete.
                    if (hasMoved && (boundsRect.contains(selectedSticker.centerX(), selectedSticker.centerY()) || isOverTrash())) {
                        removeSticker(selectedSticker);
                        if (listener != null) {
                            listener.onStickerRemoved(selectedSticker);
                        }
                    }
                    // Restarts the two-second timer so the border of a touched local image fades
                    // after release.
                    if (selectedSticker.isLocalImage && selectedSticker.needDrawBorder) {
                        scheduleHideBorders();
                    }
                }
                // Lifting the finger ends the drag state and the listener is told it is over.
                if (hasMoved) {
                    if (listener != null) {
                        hasMoved = false;
                        listener.onDragStateChanged(hasMoved);
                    }
                }
                selectedSticker = null;
                inBounds = false;
                break;
            }
        }
        return handle;
    }

    /**
     * Scales originalRect by the factor about its centre. For a 100 x 50 rect at left 10, top 10,
     * a factor of 1.2 gives 120 x 60 at left 0, top 5. Growth is refused if any edge would reach
     * the view's edges or the size would reach the view's size, so this example is rejected.
     * Shrinking is refused once the width or height would reach the config's size_x or size_y. A
     * refused call changes nothing.
     */
    private void scaleSticker(float scale) {
        int w = getWidth();
        int h = getHeight();
        if (selectedSticker != null) {
            float w1 = originalRect.width();
            float h1 = originalRect.height();
            float left = originalRect.left;
            float top = originalRect.top;
            float w2 = w1 * scale;
            float h2 = h1 * scale;
            float left1 = left - (w2 - w1) / 2;
            float top1 = top - (h2 - h1) / 2;
            float right = left1 + w2;
            float bottom = top1 + h2;
            if (this.scale < scale) {
                if (left1 <= 0 || top1 <= 0 || right >= w || bottom >= h || w2 >= w || h2 >= h) {
                    return;
                }
            } else {
                if (selectedSticker.mConfig != null && (w2 <= selectedSticker.mConfig.size_x || h2 <= selectedSticker.mConfig.size_y)) {
                    return;
                }
            }
            // Remembered so the next call can tell growing from shrinking. It is reset to 1 on
            // each ACTION_DOWN on a local image and whenever a second finger lands.
            this.scale = scale;

            selectedSticker.mRect.left = left1;
            selectedSticker.mRect.top = top1;
            selectedSticker.mRect.right = right;
            selectedSticker.mRect.bottom = bottom;
            if (listener != null) {
                listener.onStickerMoved(selectedSticker);
            }
        }
    }

    /**
     * Callbacks run on the thread that delivers touch events or request responses.
     */
    public interface StickerListener {
        void onDeleteAreaChanged(boolean bounds);

        void onDragStateChanged(boolean moved);

        void onStickerMoved(Sticker mSelectedSticker);

        void onStickerRemoved(Sticker sticker);

        void onTextStickerSent();

        void onStickerClicked(Sticker sticker);

        void onStickerAdded(Sticker sticker);

        void onStickerTextChanged(Sticker sticker);
    }

    /**
     * Height of the delete strip in pixels; only read when boundsRect is first built on
     * ACTION_DOWN.
     */
    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    /**
     * Text changes only go to the last clicked sticker, and only when its type is 1. The new text
     * is sent as editId, so sendText takes the edit branch.
     */
    public void editStickerText(String liveId, String text) {
        if (!enabled) {
            return;
        }
        // type 1 is a text sticker
        if (editingSticker != null && (editingSticker.getType() == 1)) {
            sendText(liveId, (StickerText) editingSticker, text);
        }
    }

    private void showError(String msg, String editId) {
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(getContext(), StringUtils.getString(com.qihoo.qchatkit.R.string.send_fail));
        } else {
            ToastUtils.showToast(getContext(), msg);
        }
    }

    /**
     * An empty editId asks the server to accept the sticker's current text and adds it to the list
     * on success. A non-empty editId is sent as the new text and applied with setText on success.
     * Retries are off, so a failed request is not repeated.
     */
    private void sendText(String liveId, final StickerText sticker, final String editId) {
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean arg0) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean basemode) {
                showError(errmsg, editId);
            }

            @Override
            public void onResponse(BaseBean bean) {
                if (null != bean) {
                    // A nonzero errno is treated as a refusal and its message shown; a null bean
                    // shows the generic send-failure text.
                    if (0 != bean.errno) {
                        showError(bean.errmsg, editId);
                    } else {
                        if (TextUtils.isEmpty(editId)) {
                            // The count is checked again at response time, since other stickers
                            // may have been added while the request was pending.
                            if (stickers.size() > 4) {
                                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.sticker_count_limit));
                                return;
                            }
                            stickers.add(sticker);
                            if (StickerView.this.listener != null) {
                                StickerView.this.listener.onStickerAdded(sticker);
                            }
                        } else {
                            sticker.setText(editId);
                            if (StickerView.this.listener != null) {
                                StickerView.this.listener.onStickerTextChanged(sticker);
                            }
                        }
                        if (StickerView.this.listener != null) {
                            StickerView.this.listener.onTextStickerSent();
                        }
                    }
                } else {
                    showError("", editId);
                }
            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.LIVE.STICKER_TEXT, listener);
        request.addPostParameter("liveid", liveId);
        if (TextUtils.isEmpty(editId)) {
            request.addPostParameter("text", sticker.getText());
        } else {
            request.addPostParameter("text", editId);
        }
        request.setRetry(false);
        HttpClient.addRequest(request);
    }

    /**
     * Sends a use_stickers event with a Unix time in seconds; all response callbacks are empty, so
     * the result is ignored.
     */
    private void reportStickerUse() {
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean arg0) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean basemode) {
            }

            @Override
            public void onResponse(BaseBean bean) {

            }
        };
        ModelRequest request = new ModelRequest(1, HttpConstant.FEED.USER_EVENT, listener);
        request.addPostParameter("event", "use_stickers");

        try {
            String time = String.valueOf(System.currentTimeMillis() / 1000L);
            request.addPostParameter("time", time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient.addRequest(request);
    }

    /**
     * Only has an effect when the direct parent is a LiveContainerLayout.
     */
    private void setParentInterceptEnabled(boolean enable) {
        ViewParent parent = getParent();
        if (parent instanceof LiveContainerLayout) {
            ((LiveContainerLayout) parent).setInterceptEnabled(enable);
        }
    }

    /**
     * Drops any pending hide message before posting a new one, so each call restarts the 2000 ms
     * countdown.
     */
    private void scheduleHideBorders() {
        if (handler != null) {
            handler.removeMessages(4627);
            handler.sendEmptyMessageDelayed(4627, 2000);
        }
    }
}
