/*
 * A GridView that spreads a fixed number of rows evenly over its measured height. setRow_num
 * records the row count and the rows' combined height. Each onMeasure call with a new non-zero
 * height sets the vertical spacing to the leftover height divided by the gaps between rows.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.Tools;

public class ExpandGridView extends GridView{
    public int row_num;
    int space_row_num;
    Context context; 
    int EmojiFace_height_toatl;

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
	public ExpandGridView(Context context) {
		super(context);
		init(context);
	}

    public void init(Context context) {
        this.context = context;
        EmojiFace_height_toatl = Tools.dip2px(context, 27) * 3;
    }

    
    /**
     * Starting at -4 guarantees the first real height, which is never negative, counts as new.
     */
    int height_now = -4;
    int height_last = -4;
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height_now = MeasureSpec.getSize(heightMeasureSpec);  
        ALog.i("wjw02", "--ExpandGridView--onMeasure--height_now-->>"+height_now);
        ALog.i("wjw02", "--ExpandGridView--onMeasure--height_last-->>"+height_last);
        // A zero height and a repeat of the previous height are both skipped, so the spacing is
        // recomputed only when the height changes.
        if(height_now != 0 && height_now != height_last){
        	height_last = height_now;
        	int VerticalSpacing = 0;
	        // space_row_num stays 0 until setRow_num is called, or when only one row is set, and
	        // no spacing is applied in that case. For example, height 400 with 3 rows, if the
	        // per-row size is 81, gives (400-243)/2 = 78.
	        if (space_row_num > 0) {
	        	VerticalSpacing = (height_now-EmojiFace_height_toatl)/space_row_num;
	        }
	        ALog.i("wjw02", "--ExpandGridView--onMeasure--VerticalSpacing-->>"+VerticalSpacing);
	        // A non-positive result, when the rows already fill the height, leaves the previous
	        // spacing in place.
	        if (VerticalSpacing > 0) {
	        	setVerticalSpacing(VerticalSpacing);
		        	
	        }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
    }
    
    

    public void onMeasure__2(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
    
    public void setRow_num(int row_num){
    	this.row_num = row_num;
    	// Rows minus one, which is the number of gaps the leftover height is shared among.
    	space_row_num = row_num-1;
    	EmojiFace_height_toatl = Tools.dip2px(context, 27) * row_num;
    }

}
