/*
 * Shows a loading percentage in both a text label and a progress bar, and both are updated
 * together by setProgress.
 */
package com.bralefen.virtualimage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

public class VirtualPreloadView extends RelativeLayout {
    private TextView progressText;
    private ProgressBar progressBar;

    public VirtualPreloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualPreloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        RelativeLayout.inflate(context, R.layout.aq7, this);
        progressText = (TextView) findViewById(R.id.dsz);
        progressBar = (ProgressBar) findViewById(R.id.cvl);
    }

    public void setProgress(int progress) {
        // Values outside 0 to 100 are shown as 0. For example, 150 displays 0% with an empty bar,
        // while 100 is kept as it is.
        if (progress < 0 || progress > 100) {
            progress = 0;
        }
        if (progressText != null) {
            progressText.setText("酷炫虚拟形象正在加载中…" + progress + "%");
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }
}
