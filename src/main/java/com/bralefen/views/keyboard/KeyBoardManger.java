package com.bralefen.views.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Keeps a form visible above the soft keyboard: while the keyboard is open the scroll view is
 * scrolled so the focused field (or the given view) sits offset dp above the keyboard.
 */
public class KeyBoardManger {

    public static class Builder {
        private int offset;

        public Builder setOffset(int offsetDp) {
            this.offset = offsetDp;
            return this;
        }

        public KeyBoardManger build() {
            return new KeyBoardManger(offset);
        }
    }

    private final int offsetDp;

    private KeyBoardManger(int offsetDp) {
        this.offsetDp = offsetDp;
    }

    /** target may be null: the focused view inside the scroll view is used. */
    public void attach(final ScrollView scrollView, final View target) {
        final View root = scrollView.getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int keyboardHeight = root.getHeight() - visible.bottom;
                if (keyboardHeight <= root.getHeight() / 5) {
                    return;
                }
                View focused = target != null ? target : scrollView.findFocus();
                if (focused == null) {
                    return;
                }
                int[] location = new int[2];
                focused.getLocationInWindow(location);
                int offsetPx = (int) (offsetDp * scrollView.getResources().getDisplayMetrics().density);
                int overlap = location[1] + focused.getHeight() + offsetPx - visible.bottom;
                if (overlap > 0) {
                    scrollView.smoothScrollBy(0, overlap);
                }
            }
        });
    }
}
