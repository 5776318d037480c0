/*
 * TextView that draws a user level badge: the number sits on a background drawable chosen by level
 * range, with right padding sized to the number's digit count. The sizeType attribute, read in the
 * two-argument constructor, makes applySizes pick one of five text sizes and a matching set of
 * three padding widths, and updateLevel later chooses among those widths. Every setLevel overload
 * ends in updateLevel. The four-argument form then lays the official or mystery text over it and
 * sets an optional gold stroke as the foreground.
 */
package com.bralefen.knightgroup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.bralefen.knightgroup.R;
import com.bralefen.utils.DisplayUtils;

/**
 * 用户等级显示View
 */
public class UserLevelView extends TextView {

	/**
	 * Values 0 to 4 select a size set in applySizes; any other value leaves the text size
	 * untouched and all three paddings at 0.
	 */
	private int sizeType = 0;

	/**
	 * Right paddings in px, filled by applySizes: short for one digit, medium for two, long for
	 * three or more, picked per level in updateLevel.
	 */
	private int mediumPadding;
	private int shortPadding;
	private int longPadding;
	private int paddingBottom;
	private int paddingRight;

	public UserLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout preview skips attribute reading and sizing, so there the badge shows as a
		// plain TextView.
		if (isInEditMode()) {
			return;
		}
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserLevelView);
		sizeType = a.getInt(R.styleable.UserLevelView_sizeType, 0);
		applySizes(context);
		a.recycle();
	}

	public UserLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (isInEditMode()) {
			return;
		}
		applySizes(context);
	}

	private void applySizes(Context context) {
	    // Defaults match a level 1-10 badge; updateLevel overwrites the color and background on
	    // every call.
	    setTextColor(Color.WHITE);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.level_bg_1_10);
		if (sizeType == 0) {
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.66f);
		} else if (sizeType == 1) {
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.33f);
		} else if (sizeType == 2) {
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9.33f);
		} else if (sizeType == 3) {
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.72f);
		} else if (sizeType == 4) {
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.33f);
		}

		// Example: sizeType 1 yields 16.2112, 11.44916 and 6.38316 dip for the short, medium and
		// long paddings, each converted to px by DisplayUtils.dip2px; in every set the width
		// narrows as the digit count grows.
		if (sizeType == 0) {
			shortPadding = DisplayUtils.dip2px(13.0048f);
			mediumPadding = DisplayUtils.dip2px(9.18464f);
			longPadding = DisplayUtils.dip2px(5.12064f);
		} else if (sizeType == 1) {
			shortPadding = DisplayUtils.dip2px(16.2112f);
			mediumPadding = DisplayUtils.dip2px(11.44916f);
			longPadding = DisplayUtils.dip2px(6.38316f);
		} else if (sizeType == 2) {
			shortPadding = DisplayUtils.dip2px(11.3472f);
			mediumPadding = DisplayUtils.dip2px(8.01396f);
			longPadding = DisplayUtils.dip2px(5.17716f);
		} else if (sizeType == 3) {
			shortPadding = DisplayUtils.dip2px(12.97024f);
			mediumPadding = DisplayUtils.dip2px(9.160232f);
			longPadding = DisplayUtils.dip2px(5.107032f);
		} else if (sizeType == 4) {
			shortPadding = DisplayUtils.dip2px(8.9152f);
			mediumPadding = DisplayUtils.dip2px(6.29636f);
			longPadding = DisplayUtils.dip2px(3.51036f);
		}
	}

	/**
	 * Plain number badge; it does not touch the foreground, so a gold frame from an earlier
	 * four-argument call stays.
	 */
	public void setLevel(int level) {
		updateLevel(level, false);
	}

	public void setLevel(int level, boolean official) {
		setLevel(level, official, false, false);
	}

	public void setLevel(int level, boolean vipClub, boolean mystery) {
		setLevel(level, false, vipClub, mystery);
	}

	public void setOfficialLevel(int level, boolean official, boolean vipClub, boolean mystery) {
		setLevel(level, official, vipClub, mystery);
	}

	public void setLevelInfo(int level, boolean official, boolean vipClub, boolean mystery) {
		setLevel(level, official, vipClub, mystery);
	}

	/**
	 * The level badge; an official account shows its own badge, a mystery (hidden) user shows no
	 * number and a VIP club member gets a gold frame.
	 */
	public void setLevel(int level, boolean official, boolean vipClub, boolean mystery) {
		// updateLevel runs first so the branches below can overwrite its text and background.
		// Official wins over mystery and forces the badge visible even for a level below 1.
		// Mystery keeps the level background and visibility.
		updateLevel(level, false);
		if (official) {
			setVisibility(VISIBLE);
			setText(R.string.beans_level_official);
			setBackgroundResource(R.color.beans_level_official);
		} else if (mystery) {
			setText(R.string.beans_level_mystery);
		}
		GradientDrawable frame = null;
		if (vipClub) {
			frame = new GradientDrawable();
			frame.setStroke(DisplayUtils.dip2px(1), getResources().getColor(R.color.beans_gold));
		}
		// Passing null clears a frame left by an earlier bind of this view.
		setForeground(frame);
	}

	public void updateLevel(int level, boolean isScore) {
		// Levels 96 to 140 use the dark color #45291B; all others, including 0 and negatives, use
		// white.
		if (level > 140) {
			setTextColor(Color.WHITE);
		} else if (level > 95) {
			setTextColor(Color.parseColor("#45291B"));
		} else {
			setTextColor(Color.WHITE);
		}
		setVisibility(VISIBLE);
		// Score mode shows the score background with no text and keeps whatever padding was last
		// set.
		if (isScore) {
			setText("");
			setBackgroundResource(R.drawable.level_bg_score);
		} else {
			// The view is hidden, but the branches below still run: for 0 or a negative level it
			// gets the 1-10 background, short padding and the number as text.
			if (level < 1) {
				setVisibility(GONE);
			}

			int bgResId = R.drawable.level_bg_1_10;

			// Example: level 10 uses medium padding like 11-99, and level 100 uses long padding
			// like 101 and above. Backgrounds step every 10 up to 40, every 5 from 40 to 100 and
			// every 10 up to 150, with one more for anything above 150.
			if (level <= 10) {
				if (level == 10) {
					paddingRight = mediumPadding;
				} else {
					paddingRight = shortPadding;
				}
			} else if (level > 10 && level <= 20) {
				bgResId = R.drawable.level_bg_11_20;
				paddingRight = mediumPadding;
			} else if (level > 20 && level <= 30) {
				bgResId = R.drawable.level_bg_21_30;
				paddingRight = mediumPadding;
			} else if (level > 30 && level <= 40) {
				bgResId = R.drawable.level_bg_31_40;
				paddingRight = mediumPadding;
			} else if (level > 40 && level <= 45) {
				bgResId = R.drawable.level_bg_41_45;
				paddingRight = mediumPadding;
			} else if (level > 45 && level <= 50) {
				bgResId = R.drawable.level_bg_46_50;
				paddingRight = mediumPadding;
			} else if (level > 50 && level <= 55) {
				bgResId = R.drawable.level_bg_51_55;
				paddingRight = mediumPadding;
			} else if (level > 55 && level <= 60) {
				bgResId = R.drawable.level_bg_56_60;
				paddingRight = mediumPadding;
			} else if (level > 60 && level <= 65) {
				bgResId = R.drawable.level_bg_61_65;
				paddingRight = mediumPadding;
			} else if (level > 65 && level <= 70) {
				bgResId = R.drawable.level_bg_66_70;
				paddingRight = mediumPadding;
			} else if (level > 70 && level <= 75) {
				bgResId = R.drawable.level_bg_71_75;
				paddingRight = mediumPadding;
			} else if (level > 75 && level <= 80) {
				bgResId = R.drawable.level_bg_76_80;
				paddingRight = mediumPadding;
			} else if (level > 80 && level <= 85) {
				bgResId = R.drawable.level_bg_81_85;
				paddingRight = mediumPadding;
			} else if (level > 85 && level <= 90) {
				bgResId = R.drawable.level_bg_86_90;
				paddingRight = mediumPadding;
			} else if (level > 90 && level <= 95) {
				bgResId = R.drawable.level_bg_91_95;
				paddingRight = mediumPadding;
			} else if (level > 95 && level <= 100) {
                bgResId = R.drawable.level_bg_96_100;
				if (level < 100) {
					paddingRight = mediumPadding;
				} else {
					paddingRight = longPadding;
				}
			} else if (level > 100 && level <= 110) {
				bgResId = R.drawable.level_bg_101_110;
				paddingRight = longPadding;
			} else if (level > 110 && level <= 120) {
				bgResId = R.drawable.level_bg_111_120;
				paddingRight = longPadding;
			} else if (level > 120 && level <= 130) {
				bgResId = R.drawable.level_bg_121_130;
				paddingRight = longPadding;
			} else if (level > 130 && level <= 140) {
				bgResId = R.drawable.level_bg_131_140;
				paddingRight = longPadding;
			} else if (level > 140 && level <= 150) {
				bgResId = R.drawable.level_bg_141_150;
				paddingRight = longPadding;
			} else if (level > 150) {
				bgResId = R.drawable.level_bg_above_150;
				paddingRight = longPadding;
			}
			setBackgroundResource(bgResId);
			setText(String.valueOf(level));
			// Left and top padding are reset to 0 on every call.
			setPadding(0, 0, paddingRight, paddingBottom);
		}
	}
}
