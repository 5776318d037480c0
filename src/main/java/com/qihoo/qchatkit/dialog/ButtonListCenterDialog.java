/*
 * Builds a centered menu from parallel arrays of labels and actions, with one TextView row per
 * label. Each row's view id is set to its array index, so onClick maps a tapped row straight back
 * to the action at that index, runs it, and then dismisses. Rows after the first get a
 * LineDrawable background that paints a thin divider along their top edge. The rows are created in
 * onCreate, so the arrays given to the constructor are read only when the dialog is first shown.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.Tools;


public class ButtonListCenterDialog extends Dialog implements View.OnClickListener {
    /**
     * The arrays are kept as given; either may be null, and they need not have the same length.
     */
    public ButtonListCenterDialog(Context context, String[] TextArray1 , Runnable[] TextListenningArray1) {
        super(context, R.style.QCCustomDialog);
        this.TextArray = TextArray1;
        this.TextListenningArray = TextListenningArray1;
    }

    private String[] TextArray = null;
    private Runnable[] TextListenningArray = null;
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View arg0) {
        // With no actions, a tap neither runs anything nor closes the dialog.
        if (this.TextListenningArray == null){
            return;

        }
        if (this.TextListenningArray.length == 0){
            return;
        }
        int id = arg0.getId();
        // A row beyond the end of the action array stays open when tapped; with three labels and
        // two actions, tapping the row with index 2 returns here.
        if ( id >= this.TextListenningArray.length){
            return;

        }
        // A throwing or null action is caught and printed, and the dialog still dismisses below.
        try {
            //如果没有指令直接什么都不做就行了
            this.TextListenningArray[id].run();//被点击了
        }catch (Exception e){
            e.printStackTrace();

        }
        dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_menu_center);
        LinearLayout LL =(LinearLayout) this.findViewById(R.id.TextViewOut);
        // The layout has already been set, so a null label array gives an empty menu.
        if (TextArray == null){

            return;

        }

        final int padding = Tools.dip2px(this.getContext(), 10);//上下左右
        // One paint, set to the FC1 color, is shared by every divider drawable.
        Paint CC =new  Paint();
        CC.setColor(getContext().getResources().getColor(R.color.FC1));
        // Half a dp, converted to pixels, is the divider thickness.
        final int  LineSize  = Tools.dip2px(this.getContext(), 0.5f); //分割线分割线也是大小
        //背景方式
        for (int index = 0; index < TextArray.length; index ++){
                           TextView TV =  new TextView(this.getContext());
                           // The index doubles as the view id that onClick uses to find the
                           // action.
                           TV.setId(index);
                           TV.setOnClickListener(this);
                           TV.setGravity(Gravity.CENTER_VERTICAL);
                            TV.setPadding(padding, padding, padding, padding);
                            TV.setTextColor(getContext().getResources().getColor(R.color.FC11));
                            TV.setTextSize(17);
                           TV.setText(TextArray[index]);
                           TV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            // The first row has no divider above it.
                            if (index != 0){
                                TV.setBackgroundDrawable(new LineDrawable( CC , LineSize));

                            }

                          LL.addView(TV);
        }

        ALog.i("wjw02","--ButtonListCenterDialog--onCreate--last--TextArray.length-->>"+TextArray.length);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void show() {
        try {
            super.show();
        }catch (Exception ee){

            ALog.i("wjw02","--ButtonListCenterDialog--show--Exception-->>"+ee);

        }
    }

    /**
     * Draws only a strip LineHeight pixels high at the top of its bounds and leaves the rest
     * undrawn.
     */
    public class LineDrawable extends Drawable {
        Paint mPaint =  new Paint();
        float LineHeight;
        public  LineDrawable(Paint mPaint1, int   LineHeight1){
            // Replaces the paint created by the field initializer, so the caller's color is what
            // gets drawn.
            mPaint = mPaint1;
            LineHeight    = LineHeight1;

        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds =  getBounds();
            if (bounds.isEmpty()){
                return;
            }
            float left = bounds.left;
            float top = bounds.top;
            float right = bounds.right;
            // The strip height is fixed and does not depend on the height of the bounds.
            float bottom = top + LineHeight;
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        @Override
        public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }


}
