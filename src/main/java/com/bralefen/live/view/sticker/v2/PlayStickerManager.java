package com.bralefen.live.view.sticker.v2;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.detail.view.ScrollController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncListener;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.SyncValue;

import org.jetbrains.annotations.NotNull;

/**
 * The stickers an anchor put on the live, shown to a watcher: the "live_sticker" sync value lists
 * them (a picture or a text, each placed by fractions of the video) and they are laid over the
 * video in the sticker layout. They hide while the watcher records the screen or has cleared it,
 * and while the room's panels ask for it (setStickerVisible).
 */
public class PlayStickerManager {

    public interface PlayStickerListener {
        /** Whether stickers are now shown over the video. */
        void onStickerShow(boolean isShow);

        /** The video's place in the sticker layout, or null for the whole layout. */
        Rect getStickerRect();
    }

    private final RelativeLayout stickerLayout;
    private final PlayStickerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScrollController scrollController;
    private StickerSyncData.StickerInfo stickers;
    private boolean visible = true;
    private boolean recording;
    private boolean screenCleared;
    private boolean destroyed;

    private final MultiSyncListener syncListener = new MultiSyncListener() {
        @Override
        public void onSyncData(@NotNull MultiSyncData result) {
            SyncValue value = result.getValue("live_sticker");
            if (value == null || !(value.getValue() instanceof StickerSyncData)) {
                return;
            }
            final StickerSyncData data = (StickerSyncData) value.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        stickers = data.sticker_info;
                        showStickers();
                    }
                }
            });
        }
    };

    public PlayStickerManager(RelativeLayout stickerLayout, PlayStickerListener listener) {
        this.stickerLayout = stickerLayout;
        this.listener = listener;
        MultiSyncPull.Companion.getInstance().addSyncListener(syncListener);
    }

    /** Lays the listed stickers over the video, in place of the ones shown before. */
    private void showStickers() {
        if (stickerLayout == null) {
            return;
        }
        stickerLayout.removeAllViews();
        if (stickers != null) {
            Rect video = listener == null ? null : listener.getStickerRect();
            if (video == null) {
                video = new Rect(0, 0, stickerLayout.getWidth(), stickerLayout.getHeight());
            }
            for (StickerSyncData.StickerSyncItemData item : stickers) {
                if (item == null || item.position == null) {
                    continue;
                }
                View view = createStickerView(item);
                if (view == null) {
                    continue;
                }
                int left = video.left + Math.round(item.position.left * video.width());
                int top = video.top + Math.round(item.position.top * video.height());
                int width = Math.round(item.position.width() * video.width());
                int height = Math.round(item.position.height() * video.height());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.max(width, 1), Math.max(height, 1));
                params.leftMargin = left;
                params.topMargin = top;
                stickerLayout.addView(view, params);
            }
        }
        updateVisibility();
    }

    /** A text sticker (fenlei_id 3) shows its text, the others their picture. */
    @SuppressLint("ClickableViewAccessibility")
    private View createStickerView(StickerSyncData.StickerSyncItemData item) {
        View view;
        if (item.fenlei_id == 3 || (TextUtils.isEmpty(item.image) && !TextUtils.isEmpty(item.text))) {
            TextView textView = new TextView(stickerLayout.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setText(item.text);
            view = textView;
        } else if (!TextUtils.isEmpty(item.image)) {
            SimpleDraweeView imageView = new SimpleDraweeView(stickerLayout.getContext());
            imageView.setImageURI(item.image);
            view = imageView;
        } else {
            return null;
        }
        // A touch on a sticker stays on the room: the room pager does not take it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scrollController != null) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        scrollController.requestDisallowInterceptTouchEvent(true);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        scrollController.requestDisallowInterceptTouchEvent(false);
                    }
                }
                return scrollController != null;
            }
        });
        return view;
    }

    private void updateVisibility() {
        if (stickerLayout == null) {
            return;
        }
        boolean show = visible && !recording && !screenCleared && stickerLayout.getChildCount() > 0;
        stickerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onStickerShow(show);
        }
    }

    public void setStickerVisible(boolean visible) {
        this.visible = visible;
        updateVisibility();
    }

    /** Takes the stickers off the video until the next sync value lists them again. */
    public void hideSticker() {
        stickers = null;
        if (stickerLayout != null) {
            stickerLayout.removeAllViews();
        }
        updateVisibility();
    }

    /** While the screen is recorded the stickers are hidden. */
    public void setRecording(boolean recording) {
        this.recording = recording;
        updateVisibility();
    }

    /** While the watcher has cleared the screen the stickers are hidden. */
    public void setScreenCleared(boolean cleared) {
        this.screenCleared = cleared;
        updateVisibility();
    }

    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
    }

    public void destroy() {
        destroyed = true;
        MultiSyncPull.Companion.getInstance().removeSyncListener(syncListener);
        handler.removeCallbacksAndMessages(null);
        if (stickerLayout != null) {
            stickerLayout.removeAllViews();
        }
    }
}
