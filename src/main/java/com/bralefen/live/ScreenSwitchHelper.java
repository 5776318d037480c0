/*
 * Subclasses apply a given live-screen orientation: landscape, portrait or none.
 */
package com.bralefen.live;

public abstract class ScreenSwitchHelper {
	/**
	 * 直播屏幕方向的类型
	 */
	public enum ScreenMode {
		Landscape, Portrait, none,
	}

	public abstract void applyScreenMode(ScreenMode screenMode);
}
