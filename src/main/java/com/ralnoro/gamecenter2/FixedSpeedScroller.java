/*
 * Makes every scroll started through startScroll last one fixed time, discarding the duration the
 * caller passes.
 */
package com.ralnoro.gamecenter2;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller put into the ViewPager by reflection: every page scroll lasts mDuration ms, whatever
 * duration the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 250;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	/**
	 * Applies from the next startScroll; a scroll already running keeps the duration it started
	 * with.
	 */
	public void setmDuration(int time) {
		mDuration = time;
	}
}
