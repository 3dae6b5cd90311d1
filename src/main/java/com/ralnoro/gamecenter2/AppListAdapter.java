/*
 * Binds a list of AppItemBean rows to fixed-size grid tiles, reusing recycled views through a
 * ViewHolder kept in each view's tag. Each tile shows the row's icon resource as its background
 * and its name. A row whose installed value is 1 gets a dimmed icon and one of two badges: an
 * animated one when app_free is 1, a static one otherwise.
 */
package com.ralnoro.gamecenter2;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.key.gamepadcenter.R;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
	private List<AppItemBean> apps;
	private Context context;
	private LayoutInflater inflater;

	public AppListAdapter(List<AppItemBean> apps, Context context) {
		super();
		// The list is kept by reference, and getCount and getView read it on each call.
		this.apps = apps;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return apps.size();
	}

	public Object getItem(int position) {
		return apps.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so it changes when rows are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			// Inflating with a null parent drops the root layout params from the XML, so explicit
			// grid params built from the two dimension resources are set next.
			convertView = inflater.inflate(R.layout.app_item_layout, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					(int) context.getResources().getDimension(
							R.dimen.gird_item_width), (int) context
							.getResources().getDimension(
									R.dimen.grid_item_height)));
			viewHolder = new ViewHolder();
			viewHolder.appIcon = (ImageView) convertView
					.findViewById(R.id.app_imageView);
			viewHolder.appName = (TextView) convertView
					.findViewById(R.id.app_textView);
			viewHolder.appHot = (ImageView) convertView
					.findViewById(R.id.app_hot);
			viewHolder.appFree = (ImageView) convertView
					.findViewById(R.id.app_free);

			// The holder is stored in the tag so that a recycled view, handled in the else branch,
			// skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		viewHolder.appIcon.setBackgroundResource(apps.get(position).getApp_icon());
		
		viewHolder.appName.setText(apps.get(position).getApp_name());

		
		// Alpha is set on both branches, and both badges are hidden first, because a recycled view
		// may still carry the dimmed icon (150 of 255) or a badge of an earlier row that was not
		// installed.
		viewHolder.appHot.setVisibility(View.INVISIBLE);
		viewHolder.appFree.setVisibility(View.INVISIBLE);
		if (apps.get(position).getInstalled() == 1) {
			viewHolder.appIcon.getBackground().setAlpha(150);
			if(apps.get(position).getApp_free()==1){
			
				viewHolder.appHot.setVisibility(View.VISIBLE);
				// The cast requires app_hot's background to be an AnimationDrawable; start is
				// called again on every bind of such a row.
				AnimationDrawable anim = (AnimationDrawable) viewHolder.appHot
						.getBackground();
				anim.start();
			}else{
				viewHolder.appFree.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.appIcon.getBackground().setAlpha(255);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView appIcon;
		ImageView appHot;
		ImageView appFree;
		TextView appName;
	}
}
