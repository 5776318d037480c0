/*
 * Shows a full-width dialog at the bottom of the screen with camera, album and cancel choices, and
 * reports the first two through OnSelectedListener. Each button dismisses the dialog before its
 * callback runs, and a tap outside closes it with no callback.
 */
package com.bralefen.picturecreate.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.album.R;

public class PhotoSourceSelectionDialog extends Dialog {

    /**
     * Callbacks for the two source choices; the cancel button has none.
     */
    public interface OnSelectedListener {
        void onSourceCamera();
        void onSourceAlbum();
    }

    public OnSelectedListener selectedListener;

    public PhotoSourceSelectionDialog(Context context) {
        super(context, R.style.styleDefault);
    }

    public void setSelectedListener(OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_layout_primary);
        setCanceledOnTouchOutside(true);
        Window mWindow = getWindow();
        // The window is anchored to the bottom edge, spans the full width and wraps its content
        // height.
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        mWindow.setAttributes(lp);

        findViewById(R.id.idThird);
        findViewById(R.id.idFirst).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The listener is optional; with none set, the dialog just closes.
                if (null != selectedListener) {
                    selectedListener.onSourceCamera();
                }

            }
        });
        findViewById(R.id.idSecond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (null != selectedListener) {
                    selectedListener.onSourceAlbum();
                }
            }
        });
        findViewById(R.id.idThird).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }
}
