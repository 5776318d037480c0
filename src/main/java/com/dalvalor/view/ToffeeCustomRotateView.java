package com.dalvalor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An icon button of the short-video screens (close, confirm, rotate, effects, music). */
public class ToffeeCustomRotateView extends AppCompatImageView {
    public ToffeeCustomRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
