package com.bralefen.music.chooseasong.views;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.contacts.views.TouchIndexView;

/**
 * The letter index drawn beside a list (the country/region code list): a TouchIndexView whose
 * touched letter the list scrolls to through OnTouchLetterChangedListener.
 */
public class ListViewTouchIndexView extends TouchIndexView {

    public ListViewTouchIndexView(Context context) {
        super(context);
    }

    public ListViewTouchIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewTouchIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
