/*
 * Seek bar that snaps to steps of 10 and reports a value of progress / 10 - 6, so progress 0 gives
 * -6 and progress 60 gives 0. User drags are snapped and passed to the listener. setValue moves
 * the bar from code without calling the listener.
 */
package com.bralefen.kmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ixvavan.kuaiya.R;

public class VoiceChangeProgressView extends RelativeLayout {

	public interface VoiceChangeListener {
		void onValueChanged(int value);
	}

	private SeekBar seekBar;
	private int currentValue = 0;
	private int stepSize = 10;
	private VoiceChangeListener listener;

	public VoiceChangeProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		View view = inflate(context, R.layout.aql, this);
		seekBar = (SeekBar) view.findViewById(R.id.ewh);
		seekBar.setProgressDrawable(context.getResources().getDrawable(
				R.drawable.al0));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					// snap the user's progress to the nearest step
					int remained = progress % stepSize;
					if (remained > 4) {
						progress += stepSize;
					}
					int finalProgress = progress - remained;
					currentValue = finalProgress / stepSize - 6;
					// Because this setProgress comes from code, the callback it triggers has
					// fromUser false and does not snap or notify again.
					VoiceChangeProgressView.this.seekBar
							.setProgress(finalProgress);
					if (listener != null) {
						listener.onValueChanged(currentValue);
					}
				}
			}
		});
	}

	/**
	 * Set progress point value
	 * 
	 * @param value
	 *            point value, 0 as default
	 */
	public void setValue(int value) {
		currentValue = value;
		// Inverse of the mapping in onProgressChanged, so value 0 gives progress 60 and value -6
		// gives progress 0.
		int progress = (value + 6) * stepSize;
		seekBar.setProgress(progress);
	}

	public void setListener(VoiceChangeListener listener) {
		this.listener = listener;
	}

}
