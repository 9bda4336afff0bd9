package com.google.ads;

/**
 * Stand-in for the AdMob banner size, which can't be had here.
 */
public final class AdSize {
	/**
	 * Unlike AdMob's AdSize, it carries no width or height.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
