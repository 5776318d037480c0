/*
 * Top bar for the "me" page that starts fully transparent and fades a gradient layer in with a
 * 0-to-1 scroll offset. Its only interaction is the back button, which is forwarded to the
 * listener set with setListener.
 */
package com.bralefen.profile.me;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class MeTopBarView extends RelativeLayout implements View.OnClickListener {
    public ImageView backButton;
    private LayoutInflater inflater;
    private Listener listener;
    private float scrollOffset = 0;
    private View gradientView;




    public MeTopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MeTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor nothing is inflated, so the fields stay null.
        if (isInEditMode()) {
            return;
        }
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.a9j, this);
        GoldBorderRoundedView verifyIcon = (GoldBorderRoundedView) findViewById(R.id.dyx);
        TextView person_name = (TextView) findViewById(R.id.dz5);

        backButton = (ImageView) findViewById(R.id.e03);
        backButton.setOnClickListener(this);

        gradientView = findViewById(R.id.co8);
        this.setBackgroundColor(Color.WHITE);
        // The offset starts at 0, so the white background begins fully transparent.
        this.getBackground().setAlpha((int) (scrollOffset * 255));

        updateAlpha();
    }


    /**
     * Below 0.3 the gradient is hidden, up to 1 it takes the offset as its alpha, and beyond that
     * it is opaque; an offset of 0.5 gives alpha 0.5, and 0.2 gives 0.
     */
    private void updateAlpha() {
        if (scrollOffset < 0.3) {
            gradientView.setAlpha(0);
        } else if (scrollOffset < 1) {
            gradientView.setAlpha(scrollOffset);
        } else {
            gradientView.setAlpha(1);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The click is dropped while no listener is set.
        if (v.getId() == R.id.e03) {
            if (listener != null) {
                listener.onClick3(v);
            }
        }
    }

     /**
      * Implemented by the host to handle a back button click.
      */
     public interface Listener {
        void onClick3(View view);
    }
}
