/*
 * Builds and animates a push bar on top of a page. make() creates the bar with its line of text;
 * the setters fill in the title and icon. show() only registers managerCallback with
 * SnackbarManager, and the manager later calls that callback's show or dismiss. Both calls are
 * posted to the main looper, where showView adds the view and slides it down, then starts the
 * timeout. hideView slides the view up, removes it and tells the manager it is gone. The same
 * managerCallback instance identifies this bar in every manager call.
 */
package com.bralefen.snackbar.bar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;

/**
 * A push bar that slides in at the top of a page: an icon, a title, a line of text and an action
 * button. One bar shows at a time (SnackbarManager queues them) and it hides itself after its
 * duration.
 */
public class TSnackbar {
    /** Dismiss event of a dismiss() call (2 is a timeout, 4 a replacement, as SnackbarManager sends). */
    private static final int DISMISS_EVENT_MANUAL = 3;

    /**
     * Length in milliseconds of both the slide-in and the slide-out.
     */
    private static final int ANIMATION_MS = 250;

    /**
     * Both hooks are empty, so a caller overrides only what it needs. onShown fires after the
     * slide-in ends; onDismissed fires after the view is removed and carries the manager's event
     * code.
     */
    public abstract static class Callback {
        public void onDismissed(TSnackbar snackbar, int event) {
        }

        public void onShown(TSnackbar snackbar) {
        }
    }

    /**
     * The bar is added with FrameLayout.LayoutParams and Gravity.TOP, so the top placement takes
     * effect in a FrameLayout parent.
     */
    private final ViewGroup parent;
    private final SnackbarLayout view;
    /**
     * Passed unchanged to SnackbarManager.show; the manager decides how it is used.
     */
    private final int duration;
    /**
     * Every view change from the manager or the image loader is posted here, so it runs on the
     * main looper whatever thread the call came from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Callback callback;

    /**
     * This instance is the bar's key in SnackbarManager. show, dismiss, isShowing, restoreTimeout
     * and onDismissed all pass this same object.
     */
    private final SnackbarManager.Callback managerCallback = new SnackbarManager.Callback() {
        @Override
        public void show() {
            mainHandler.post(TSnackbar.this::showView);
        }

        @Override
        public void dismiss(final int event) {
            mainHandler.post(() -> hideView(event));
        }
    };

    /**
     * Private; bars are made through make().
     */
    private TSnackbar(Context context, ViewGroup parent, int duration) {
        this.parent = parent;
        this.duration = duration;
        this.view = new SnackbarLayout(context);
    }

    /**
     * The text goes to the subtitle line. The title stays empty and the icon unset until the
     * setters are called.
     */
    public static TSnackbar make(Context context, ViewGroup parent, CharSequence text, int duration) {
        TSnackbar snackbar = new TSnackbar(context, parent, duration);
        snackbar.setSubTitle(text);
        return snackbar;
    }

    public View getView() {
        return view;
    }

    public void setTitle(CharSequence title) {
        view.titleView.setText(title);
        // A null or empty title hides the title line, leaving the text line alone.
        view.titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setSubTitle(CharSequence text) {
        view.subTitleView.setText(text);
    }

    public void setImageRes(int resId) {
        // A resource id of 0 hides the icon instead of clearing it.
        if (resId != 0) {
            view.imageView.setImageResource(resId);
            view.imageView.setVisibility(View.VISIBLE);
        } else {
            view.imageView.setVisibility(View.GONE);
        }
    }

    public void setImageUrl(final String url) {
        // The icon is shown at once and stays blank until the bitmap arrives. A failed load leaves
        // it visible but empty.
        view.imageView.setVisibility(View.VISIBLE);
        FrescoImageLoader.getInstance().loadBitmap(url, view.getContext(), new FrescoImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadSuccess(String u, final Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                // The pipeline may recycle its bitmap after this call, so a copy is shown.
                final Bitmap copy = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
                // The copy keeps the source config, falling back to ARGB_8888 when getConfig()
                // returns null.
                mainHandler.post(() -> view.imageView.setImageBitmap(copy));
            }

            @Override
            public void onLoadFailed(String u, Throwable throwable) {
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        // This only queues the bar; the view appears when the manager calls managerCallback.show.
        SnackbarManager.getInstance().show(duration, managerCallback);
    }

    public void dismiss() {
        // Dismissal also goes through the manager, which calls back dismiss and so runs hideView
        // with this event.
        SnackbarManager.getInstance().dismiss(managerCallback, DISMISS_EVENT_MANUAL);
    }

    public boolean isShown() {
        // The answer comes from the manager's state, not from whether the view is attached.
        return SnackbarManager.getInstance().isShowing(managerCallback);
    }

    private void showView() {
        // The view is attached only once, so a repeated show reuses it.
        if (view.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            parent.addView(view, lp);
        }
        // Posting waits for layout so getHeight is the measured height. A 120px bar starts at -120
        // and slides to 0; before layout the height would be 0 and nothing would slide.
        view.post(() -> {
            view.setTranslationY(-view.getHeight());
            view.animate().translationY(0).setDuration(ANIMATION_MS).withEndAction(() -> {
                // The timeout starts only after the slide-in ends, so the duration counts from a
                // fully visible bar.
                SnackbarManager.getInstance().restoreTimeout(managerCallback);
                if (callback != null) {
                    callback.onShown(TSnackbar.this);
                }
            }).start();
        });
    }

    private void hideView(final int event) {
        // The bar slides up by its own height before it is removed.
        view.animate().translationY(-view.getHeight()).setDuration(ANIMATION_MS).withEndAction(() -> {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The manager is told only after removal, so it can go on to another bar.
            SnackbarManager.getInstance().onDismissed(managerCallback);
            if (callback != null) {
                callback.onDismissed(TSnackbar.this, event);
            }
        }).start();
    }

    /** The bar's view: content row with icon, title, text and the action button. */
    public static class SnackbarLayout extends FrameLayout {
        /**
         * These views are built once in the constructor; callers reach them through the getters.
         */
        private final LinearLayout contentView;
        private final ImageView imageView;
        private final TextView titleView;
        private final TextView subTitleView;
        private final TextView actionView;

        public SnackbarLayout(Context context) {
            super(context);
            // 10dp of padding is used on the outer frame, the content row and the action button's
            // sides.
            int pad = dp(10);
            setPadding(pad, pad, pad, pad);
            contentView = new LinearLayout(context);
            contentView.setOrientation(LinearLayout.HORIZONTAL);
            contentView.setGravity(Gravity.CENTER_VERTICAL);
            contentView.setPadding(pad, pad, pad, pad);
            contentView.setBackgroundColor(Color.parseColor("#E6333333"));
            addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            contentView.addView(imageView, new LinearLayout.LayoutParams(dp(40), dp(40)));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            // Width 0 with weight 1 gives the text column all space left between the icon and the
            // action button.
            LinearLayout.LayoutParams textsLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            contentView.addView(texts, textsLp);

            titleView = new TextView(context);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleView.setSingleLine(true);
            texts.addView(titleView);

            subTitleView = new TextView(context);
            subTitleView.setTextColor(Color.parseColor("#CCFFFFFF"));
            subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // The text may wrap to two lines, while the title is kept to one.
            subTitleView.setMaxLines(2);
            texts.addView(subTitleView);

            // The action text is never set here; callers fill it through getActionView.
            actionView = new TextView(context);
            actionView.setTextColor(Color.WHITE);
            actionView.setBackgroundColor(Color.parseColor("#FF4A6C"));
            actionView.setPadding(pad, dp(5), pad, dp(5));
            actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            contentView.addView(actionView);
        }

        private int dp(int value) {
            // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, which is 28.
            return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
        }

        public View getContentView() {
            return contentView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getSubTitleView() {
            return subTitleView;
        }

        public TextView getActionView() {
            return actionView;
        }
    }
}
