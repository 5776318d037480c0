package com.bralefen.detail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.bralefen.dialog.DownloadIndicatorDialog;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.thread.ThreadUtils;

/**
 * The start-live button while the on-demand modules download: it fills from left to right with
 * the progress and shows the percentage, then the done text. The texts come from a StateDelegate,
 * so the owner can word them for its state; with no default text the idle button shows the done
 * text, and with no done text the word its layout gives.
 */
public class DownloadIndicator extends TextView implements DynamicLoadListener {

    /** The texts the indicator shows; override the ones to change. */
    public abstract static class StateDelegate {
        protected String getDefaultText() {
            return "";
        }

        protected String getProgressText(int percent) {
            return percent + "%";
        }

        protected String getDoneText() {
            return "";
        }
    }

    static final int STATE_IDLE = 0;
    static final int STATE_DOWNLOADING = 1;
    static final int STATE_DONE = 2;

    private StateDelegate delegate = new StateDelegate() {
    };
    private DownloadIndicatorDialog.DownloadListener downloadListener;
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_IDLE;
    private float progress;
    private final CharSequence layoutText;

    public DownloadIndicator(Context context) {
        this(context, null);
    }

    public DownloadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progressPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        layoutText = getText();
    }

    public void setStateDelegate(StateDelegate delegate) {
        this.delegate = delegate != null ? delegate : new StateDelegate() {
        };
        updateText();
    }

    public void setDownloadListener(DownloadIndicatorDialog.DownloadListener listener) {
        downloadListener = listener;
    }

    public void startDownload() {
        state = STATE_DOWNLOADING;
        progress = 0;
        updateText();
        DynamicLoaderMgr.getInstance().addListener(this);
        DynamicLoaderMgr.getInstance().beginDownload();
    }

    public boolean isDownloading() {
        return state == STATE_DOWNLOADING;
    }

    /** The screen goes away: no more progress reaches this view or its listener. */
    public void release() {
        DynamicLoaderMgr.getInstance().removeListener(this);
        downloadListener = null;
    }

    /** f: the share loaded, 0 to 1. */
    @Override
    public void onProgress(final float f) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (state != STATE_DOWNLOADING) {
                    return;
                }
                progress = Math.max(0f, Math.min(1f, f));
                updateText();
                invalidate();
            }
        });
    }

    @Override
    public void onComplete(final boolean succ, final CompleteType type) {
        DynamicLoaderMgr.getInstance().removeListener(this);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                state = succ ? STATE_DONE : STATE_IDLE;
                progress = succ ? 1f : 0f;
                updateText();
                invalidate();
                if (downloadListener != null) {
                    if (succ) {
                        downloadListener.onComplete(type);
                    } else {
                        downloadListener.onDownloadFailed(type);
                    }
                }
            }
        });
    }

    private void updateText() {
        switch (state) {
            case STATE_DOWNLOADING:
                setText(delegate.getProgressText((int) (progress * 100)));
                break;
            case STATE_DONE:
                setText(doneText());
                break;
            default:
                String text = delegate.getDefaultText();
                setText(text == null || text.isEmpty() ? doneText() : text);
                break;
        }
    }

    private CharSequence doneText() {
        String text = delegate.getDoneText();
        return text == null || text.isEmpty() ? layoutText : text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_DOWNLOADING && progress > 0) {
            canvas.drawRect(0, 0, getWidth() * progress, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
