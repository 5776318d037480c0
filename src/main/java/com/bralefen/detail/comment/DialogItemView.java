/*
 * Holder for the views found in one inflated row, stored as the row's tag so the row can be
 * reused.
 */
package com.bralefen.detail.comment;

import android.widget.TextView;

import com.bralefen.views.RoundedImageView;

public class DialogItemView {

    public int viewType;

    public RoundedImageView avatarView;

    public TextView numView;

    public TextView nameView;

    public TextView robTimeView;

    public TextView luckyView;

}
