/*
 * A GridView that replaces part of the D-pad handling, with one row spanning 4 positions. With
 * Ctrl held, the arrows move the selection by one item or one row, and key A launches the selected
 * installed game or opens its install address. Without Ctrl, left and right cross between
 * positions 3 and 4, and two flags set by the owner decide whether the grid keeps or releases the
 * key at its first and last items.
 */
package com.ralnoro.gamecenter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.GridView;

public class AppListGridView extends GridView {

	private Context context;
	/**
	 * When true, left at position 0 is kept in this grid instead of being released.
	 */
	private  boolean  isFirstGridview = false;
	/**
	 * When true, right on the last item is consumed instead of being passed on.
	 */
	private  boolean  isLastGridView = false;


	public AppListGridView(Context context) {
		
		super(context);
		this.context = context;
	}

	public AppListGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AppListGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public boolean isLastGridView() {
		return isLastGridView;
	}

	public void setLastGridView(boolean isLastGridView) {
		this.isLastGridView = isLastGridView;
	}

	public boolean isFirstGridview() {
		return isFirstGridview;
	}

	public void setFirstGridview(boolean isFirstGridview) {
		this.isFirstGridview = isFirstGridview;
	}

	@SuppressLint("NewApi") @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// false leaves the key unhandled, so it can move focus out of this grid.
		boolean handled = true;

		Log.e("TAG", " ===> " +event.getKeyCode());
		if (event.isCtrlPressed()) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				// From position 5 the selection moves to 1. From position 2, 2 - 4 is -2, so
				// nothing moves, but the key still counts as handled.
				if (getSelectedItemPosition() - 4 > -1) {
					setSelection(getSelectedItemPosition() - 4);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// With 12 items, down from 9 would give 13, which is not below 12, so the
				// selection stays.
				if (getSelectedItemPosition() + 4 < getCount())
					setSelection(getSelectedItemPosition() + 4);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (getSelectedItemPosition() > 0) {
					setSelection(getSelectedItemPosition() - 1);
				} else {
					// This also covers the case where nothing is selected, which is position -1.
					setSelection(0);
					handled = false;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (getSelectedItemPosition() < getCount() - 1) {
					setSelection(getSelectedItemPosition() + 1);
				} else {
					handled = false;
				}
				break;
			case KeyEvent.KEYCODE_A: {

				// With nothing selected the position is -1, and getItemAtPosition then yields
				// null, which the next check catches.
				AppItemBean appInfo = (AppItemBean) this
						.getItemAtPosition(getSelectedItemPosition());
				if (appInfo == null) {
					break;
				}
                //已经安装
				if (appInfo.getInstalled() == 0) {
					// The launch intent is null when the package has no launchable activity, and
					// then the key does nothing.
					Intent itent = context.getPackageManager()
							.getLaunchIntentForPackage(appInfo.getPackgeName());
					if (itent != null) {
						try {
							context.startActivity(itent);
						} catch (Exception e) {
						}
					}
				} else {
					// 打开安装地址
					// installUrl is expected to hold a store address for the app. A missing address
					// or no app to open it is ignored, as a failed launch is.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(appInfo.getInstallUrl());
						intent.setData(uri);
						context.startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
				break;
			default:
				// Any other key pressed with Ctrl gets the default GridView handling.
				handled = super.onKeyDown(keyCode, event);
				break;
			}
		} else {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// Left from 4 goes to 3, crossing from the start of the second row to the end of
				// the first.
				if (getSelectedItemPosition() == 4) {
					setSelection(3);
				} else if (getSelectedItemPosition() == 0) {
					if (isFirstGridview) {
						setSelection(0);
					}else{
						// Releasing the key lets focus move to a view to the left of this grid.
						handled = false;
					}
				} else {
					handled = super.onKeyDown(keyCode, event);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// The empty branch keeps handled true, so the key is consumed and the selection
				// stays put.
				if (getSelectedItemPosition() == (getCount() - 1) && isLastGridView) {
					// 最后一个网格的最后一项：消费按键，不移出
				} else if (getSelectedItemPosition() == 3) {
					// Right from 3 goes to 4, the mirror of the left move above.
					setSelection(4);
				}else {
					handled = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
			}

		}
		Log.e("TAG", getSelectedItemPosition() + "-------------");
		// A false value lets the parent layout move focus out of this grid.
		return handled;
	}

}
