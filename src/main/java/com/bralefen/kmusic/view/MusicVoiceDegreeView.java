/*
 * Draws a fixed scale of labels from -6 to 6 across the view's width. Negative values sit on an
 * upper baseline, and 0 to 6 on a lower one. onSizeChanged computes the spacing and baselines that
 * onDraw uses.
 */
package com.bralefen.kmusic.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixvavan.kuaiya.R;

public class MusicVoiceDegreeView extends View {
	private Paint textPaint = new Paint();
	private int textSize = 0;
	private int sidePadding = 0;
	private int stepWidth = 0;
	private int upperBaselineY = 0;
	private int lowerBaselineY = 0;
	private int baselineGap = 0;

	public MusicVoiceDegreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	private void initPaint(Context context) {
		final Resources resource = context.getResources();
		textSize = resource.getDimensionPixelOffset(R.dimen.yh);
		sidePadding = resource.getDimensionPixelOffset(R.dimen.yg);
		baselineGap = resource.getDimensionPixelOffset(R.dimen.yf);

		textPaint.setColor(0x60ffffff);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With width 1240 and sidePadding 20, stepWidth is (1240 - 40) / 12 = 100. Label -6 is
		// then centred at x 20, 0 at x 620 and 6 at x 1220.
		for (int i = -6; i < 0; i++) {
			canvas.drawText("" + i, sidePadding + (6 + i) * stepWidth,
					upperBaselineY, textPaint);
		}
		for (int i = 0; i <= 6; i++) {
			canvas.drawText("" + i, sidePadding + (6 + i) * stepWidth,
					lowerBaselineY, textPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero size keeps the previous layout values; before the first non-zero size every value
		// is 0, so all labels draw at sidePadding.
		if (w > 0 && h > 0) {
			stepWidth = (w - sidePadding * 2) / 12;
			int verticalMiddle = h / 2;
			upperBaselineY = verticalMiddle - baselineGap;
			// The extra 0.7 of the text size pushes the lower row further down, so its glyphs
			// clear the middle as far as the upper row's do.
			lowerBaselineY = (int) (verticalMiddle + baselineGap + 0.7f
					* textSize);
		}
	}
}
