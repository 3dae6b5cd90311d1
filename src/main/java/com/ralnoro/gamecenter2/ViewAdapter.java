/*
 * Feeds a pager a prebuilt list of page views, each view being its own page key: it is added to
 * the container when the page is instantiated and removed when it is destroyed.
 */
package com.ralnoro.gamecenter2;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over GameCenter's grid pages. Holds the caller's list itself, so a rebuilt list
 * shows after notifyDataSetChanged.
 */
public class ViewAdapter extends PagerAdapter {
	private List<View> views;

	public ViewAdapter(List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity is the whole match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A view may have only one parent, so its earlier destroyItem must have run before this
		// position is instantiated again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
