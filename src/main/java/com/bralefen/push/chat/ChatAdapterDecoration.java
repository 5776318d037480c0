/*
 * Adds a fixed gap below each RecyclerView item, sized once in the constructor from the dimension
 * resource eh.
 */
package com.bralefen.push.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvavan.kuaiya.R;

public class ChatAdapterDecoration extends RecyclerView.ItemDecoration{

    private int  bottomSpace;

    public ChatAdapterDecoration(Context context){
        bottomSpace = context.getResources().getDimensionPixelSize(R.dimen.eh);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom is set, so the space falls between consecutive items and after the last
        // one.
        outRect.bottom = bottomSpace;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

    }
}
