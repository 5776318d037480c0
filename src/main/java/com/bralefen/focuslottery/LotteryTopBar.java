/*
 * Custom top bar that inflates its own child layout into itself and exposes a title text, a tip
 * text and a cover view. Each setter checks its view for null before touching it, so a call does
 * nothing if the inflated layout lacks that view. The cover and the tip can share one click
 * listener through setClickListener.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

public class LotteryTopBar extends RelativeLayout{
    public TextView titleView;
    public TextView tipView;
    public View coverView;

    public LotteryTopBar(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with a default style attribute of 0, so
        // inflation runs on both paths.
        this(context, attrs,0);
    }

    public LotteryTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated children directly to this layout rather
        // than returning a detached tree.
        LayoutInflater.from(context).inflate(R.layout.a83,this);
        coverView = findViewById(R.id.c4c);
        titleView = (TextView) findViewById(R.id.c4e);
        tipView = (TextView) findViewById(R.id.c4d);
    }

    public void hideCover(){
        if(coverView!=null){
            coverView.setVisibility(GONE);
        }
    }

    public void hideTip(){
        if(tipView!=null){
            tipView.setVisibility(GONE);
        }
    }

    public void setTipColor(int color){
        if(tipView!=null){
            tipView.setTextColor(color);
        }
    }

    public void setTipText(String text){
        if(tipView!=null){
            tipView.setText(text);
        }
    }

    public void setTitle(String text){
        if(titleView!=null){
            titleView.setText(text);
        }
    }

    /**
     * Any earlier listener on either view is replaced, and passing null clears both.
     */
    public void setClickListener(OnClickListener listener){
        if(coverView!=null){
            coverView.setOnClickListener(listener);
        }
        if(tipView!=null){
            tipView.setOnClickListener(listener);
        }
    }

    public void showTip(){
        if(tipView!=null){
            tipView.setVisibility(VISIBLE);
        }
    }
}
