/*
 * Receives waveform position changes in milliseconds and supplies the waveform's width.
 */
package com.dalvalor.listener;

public interface IToffeeWaveFormListener {
	void onPositionChanged(double durationMs);
	int getWaveFormWidth();

}
