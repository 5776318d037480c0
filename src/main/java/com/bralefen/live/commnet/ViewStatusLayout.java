/*
 * FrameLayout that inflates a status layout holding error, loading and empty views. It passes taps
 * on the error view's retry button to a callback given through setCallBack. Both constructors run
 * the same setup.
 */
package com.bralefen.live.commnet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.ixvavan.kuaiya.R;

public class ViewStatusLayout extends FrameLayout {

    private ViewError errorView;
    private ViewStateLayoutCallBack callBack;

    public ViewStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ai9, this);
        errorView = (ViewError) findViewById(com.qihoo.qchatkit.R.id.error_view);
        // retryButton is reached directly as a field of ViewError.
        errorView.retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads callBack when the tap happens, so a callback set later still
                // gets the tap. A null callback means the tap is ignored.
                if (callBack != null) {
                    callBack.onRetry();
                }

            }
        });


        ViewLoading loadingView = (ViewLoading) findViewById(com.qihoo.qchatkit.R.id.loading_view);

        ViewEmpty emptyView = (ViewEmpty) findViewById(com.qihoo.qchatkit.R.id.empty_view);

    }


    public ViewStatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public interface ViewStateLayoutCallBack{
        void onRetry();
    }
}
