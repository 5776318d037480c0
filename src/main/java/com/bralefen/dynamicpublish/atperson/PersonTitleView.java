package com.bralefen.dynamicpublish.atperson;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.DisplayUtils;

import org.jetbrains.annotations.Nullable;

/**
 * 常用联系title栏
 */
public final class PersonTitleView extends TextView
{
	public PersonTitleView(@Nullable final Context context)
	{
		super(context);
		// Takes the full width and is 38dp tall, so it can be used as a
		// RecyclerView row.
		setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(38.0F)));
		// The text sits on the bottom edge of the row.
		setGravity(Gravity.BOTTOM);
		setPadding(DisplayUtils.dpToPx(16.0F),0,0,0);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		setTextColor(Color.parseColor("#999999"));
	}

}
