/*
 * Shows a fixed catalogue of games as pages of eight icons in a ViewPager, with a bobbing air
 * bubble, previous and next buttons and a circle indicator. getAllInstalledApps builds the item
 * list from the GameAppInfo arrays, marking each game installed or not, and initView slices that
 * list into one adapter and grid per page. Tapping an item either launches the installed game or
 * opens its install URL. A package receiver, registered in onStart and unregistered in onDestroy,
 * rebuilds the pages when a listed package is added or removed.
 */
package com.ralnoro.gamecenter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnoro.iwawaextensionpage.IwawaPageActivity;
import com.ralnoro.key.gamepadcenter.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class GameCenter extends Activity implements View.OnClickListener {
	/**
	 * Message code for the bubble animation; TIME_ROTATE is the delay in milliseconds between
	 * frames.
	 */
	private static final int PLAY=0;
	private static final int TIME_ROTATE = 120;
	private static int count = 0;
	/**
	 * Pages handed to ViewAdapter; the extra empty page at the end is added straight to the pager
	 * instead.
	 */
	private List<View> viewGroup;
	private ViewPager viewPager;
	private ImageButton bt_previous;
	private ImageButton bt_next;
	private CirclePageIndicator indicator;
	/**
	 * Parallel arrays with one grid and one adapter per page, sized in initView and refilled in
	 * place by the receiver.
	 */
	private AppListGridView[] gridview;
	private AppListAdapter[] appListAdapter;
	private List<AppItemBean> appList;
	private List<AppItemBean> temp;
	private List<String> packageNames;
	private ViewAdapter viewAdapter;
	private FixedSpeedScroller mScroller;
	private RelativeLayout mRlyCenterBg;
	private ImageView mIvTitle;
	private ImageView mIvAirbubble;
	private int mHeight;
	/**
	 * Only shows that this field was set to 0 when the activity was created.
	 */
	private long exitTime =0;
	/**
	 *气泡按钮初始数据
	 */
	private int moveDistance = 2;
	/**
	 * Bottom padding of the bubble, kept between 0 and 20 by the handler.
	 */
	private int mTop = 0;
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each PLAY message moves the bubble one step and reposts itself. mTop runs 0, 2, …
			// 20; at 20 the step flips to -2 and runs back to 0, where it flips to +2 again. The
			// loop stops only when onDestroy removes pending PLAY messages.
			switch (msg.what) {
			case PLAY:
				if(mTop >=20){
					moveDistance =-moveDistance;
				}
				else if(mTop <=0){
					moveDistance =Math.abs(moveDistance);
				}
				mTop +=moveDistance;
				mIvAirbubble.setPadding(0, 0, 0, mTop);
				mHandler.sendEmptyMessageDelayed(PLAY, TIME_ROTATE);
				break;
			default:
				break;			
			}
		}
	};

	/**
	 *第一次进入此Activity时，调用布局
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_main);
		initView();

	}

	/**
	 *注册广播，接收应用安装或卸载的广播消息
	 */
	protected void onStart() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		this.registerReceiver(receiver, filter);
		super.onStart();
	}

	/**
	 * @Description : 布局初始化
	 *
	 */
	public void initView() {
		// Determine the height of screen
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mHeight = dm.heightPixels;
		} else {
			Point point = new Point();
			getWindowManager().getDefaultDisplay().getSize(point);
			mHeight = point.y;
		}
		//Initialize views
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		bt_previous = (ImageButton) findViewById(R.id.bt_previous);
		bt_next = (ImageButton) findViewById(R.id.bt_next);
		mRlyCenterBg = (RelativeLayout) findViewById(R.id.bg_center);
		mIvTitle = (ImageView) findViewById(R.id.title);
		mIvAirbubble = (ImageView) findViewById(R.id.airbubble);
		//Airbubble button
		mIvAirbubble.setOnClickListener(GameCenter.this);
		// Starts the bubble loop at once.
		mHandler.sendEmptyMessageDelayed(PLAY, 0);

		int mlayouth = getResources().getDimensionPixelSize(R.dimen.linearLayout1_height);
		int mTitleh = getResources().getDimensionPixelSize(R.dimen.title_height);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIvTitle.getLayoutParams();
		// Integer arithmetic: with a layout height of 300 and a title height of 80, the margin is
		// 300/3 - (80/4)*3 = 100 - 60 = 40.
		layoutParams.topMargin = mlayouth / 3 - (mTitleh / 4) * 3;
		
		// Only screens taller than 600 pixels get a background offset. With height 720, layout 300
		// and background 400, 360 - 150 - 220 = -10, and abs makes it 10.
		if (mHeight>600) {
			RelativeLayout.LayoutParams lpBg = (RelativeLayout.LayoutParams) mRlyCenterBg
					.getLayoutParams();
			int dimenBg = getResources().getDimensionPixelSize(
					R.dimen.bg_center_height);
			lpBg.topMargin = Math.abs((mHeight / 2) - (mlayouth / 2) - (dimenBg / 20 * 11));
		}

		bt_previous.setOnClickListener(GameCenter.this);
		bt_next.setOnClickListener(GameCenter.this);
		viewPager = (ViewPager) findViewById(R.id.app_pager);
		viewGroup = new ArrayList<View>();
		appList = getAllInstalledApps();
		int length = appList.size();
		//Initialize page of gameCenter
		int size = (int) Math.ceil(length / 8.0) + 1;
		gridview = new AppListGridView[size];
		appListAdapter = new AppListAdapter[size];
		int j=0;
		for (int i = 0; i < length+8; i+=8,j++) {
			// Full pages take eight items. Otherwise the page takes what is left: for 10 items, i
			// = 8 takes items 8–9. At i = 16, start is past end, so getSubList returns an empty
			// list.
			if(i+7<length){
				temp = getSubList(appList,i,i+7);
				appListAdapter[j]=new AppListAdapter(temp,GameCenter.this);
			}
			else{//for the last page
				temp = getSubList(appList,i,length-1);
				appListAdapter[j]=new AppListAdapter(temp,GameCenter.this);
			}

			gridview[j] = (AppListGridView) LayoutInflater.from(GameCenter.this)
					.inflate(R.layout.gridview_layout, null);
			if(j==0){
				gridview[j].setFirstGridview(true);
			}
			// Flags every page that starts within eight of the end; for 10 items that is the pages
			// at i = 8 and i = 16.
			if(i+8>=length){
				gridview[j].setLastGridView(true);
			}
			
			gridview[j].setGravity(Gravity.CENTER);
			gridview[j].setAdapter(appListAdapter[j]);
			gridview[j].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						// On each finger lift, the last page's adapter is told its data changed.
						// Returning false leaves the touch to the grid, so scrolling and item
						// clicks still work.
						appListAdapter[size - 1].notifyDataSetChanged();
					}
					return false;
				}
			});
			// Pages holding items go to the adapter's list; the trailing empty page is attached to
			// the pager as a plain child view.
			if(i<length){
				viewGroup.add(gridview[j]);
			}else{
				//Add the last page to viewPager
				viewPager.addView(gridview[j], 10, 10);
			}

			
			   //set gridView item click listener
			   gridview[j].setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override			  
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					// The item index is page times eight plus position, so position 3 on page 1 is
					// item 11.
					gotoInstallPage(appList.get(viewPager.getCurrentItem()*8+position).getInstalled(),position);
				}		   
			   }); 
				
			
		}
		viewAdapter = new ViewAdapter(viewGroup);
		//Replace the pager's scroller to set speed
		try {
			// Swaps ViewPager's private scroller for a FixedSpeedScroller through reflection so
			// button presses can set the scroll duration. If this throws, the trace is printed and
			// setup goes on.
			Field mSField = ViewPager.class.getDeclaredField("mScroller"); 
			mSField.setAccessible(true);
			mScroller = new FixedSpeedScroller(viewPager.getContext());
			mSField.set(viewPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		//set pageAdapter
		viewPager.setAdapter(viewAdapter);
		//set indicator
		indicator.setViewPager(viewPager);

	}

	/**
	 *取消注册广播
	 */
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Stops the bubble loop so no delayed message runs after the activity is gone.
		mHandler.removeMessages(PLAY);
		receiver = null;
		super.onDestroy();
	}
    
	/**
	 * @Description : 点击事件
	 */
	@SuppressLint("NewApi")
	private void gotoInstallPage(int isInstalled,int position)
	{
		// The same page-times-eight index as the click listener, so both refer to the same item.
		AppItemBean appInfo=appList.get(viewPager.getCurrentItem()*8+position);
		// 0 means installed. The launch intent is null when the package has no launcher activity,
		// and a failed start is ignored. Uninstalled apps open their Play Store page, and that too
		// is ignored when no app can open it.
		if(isInstalled==0) {
			Intent itent = getPackageManager().getLaunchIntentForPackage(appInfo.getPackgeName());
			if (itent != null) {
				try {
					startActivity(itent);
				} catch (Exception e) {
				}
			}
		}
		else{
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri_url=Uri.parse(appInfo.getInstallUrl());
				intent.setData(uri_url);
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	}
	/**
	 *查询应用包名并获取所有已安装应用信息
	 */
	public List<AppItemBean> getAllInstalledApps(){
		//get delete list
		ArrayList<String> deleteGameList = new ArrayList<String>();
		// Any game whose name appears in DeleteGameName is left out of the list.
		for (int i = 0; i < GameAppInfo.DeleteGameName.length; i++) {
			deleteGameList.add(GameAppInfo.DeleteGameName[i]);
		}
		packageNames= new ArrayList<>();
		List<AppItemBean> beans= new ArrayList<AppItemBean>();
		// Entry i of the name, icon, URL and free-flag arrays belongs to packgeAttrs[i].
		int length= GameAppInfo.packgeAttrs.length;
		//Combination data list
		for(int i=0;i<length;i++) {
			AppItemBean item = new AppItemBean();
			PackageInfo packageInfo;
			try {
				// A missing package throws NameNotFoundException, which leaves packageInfo null
				// and marks the game not installed.
				packageInfo = getPackageManager().getPackageInfo(GameAppInfo.packgeAttrs[i], 0);
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo = null;
				e.printStackTrace();
			}
			//determine if the data is in the delete list
			if (deleteGameList.indexOf(GameAppInfo.GameNameAttrs[i]) == -1) {
				// packageNames is rebuilt on each call and holds only the listed games; the
				// receiver checks incoming packages against it.
				packageNames.add(GameAppInfo.packgeAttrs[i]);
				item.setApp_icon(GameAppInfo.appIconIDattrs[i]);
				item.setApp_name(GameAppInfo.GameNameAttrs[i]);
				item.setPackgeName(GameAppInfo.packgeAttrs[i]);
				item.setInstallUrl(GameAppInfo.installUrlPrefix + GameAppInfo.packgeAttrs[i]);
				item.setApp_free(GameAppInfo.appFreeAttrs[i]);
				if(packageInfo != null) {
					item.setInstalled(0);
				}else {
					item.setInstalled(1);
				}
				beans.add(item);
			}
		}
		//Sort the game list
		Collections.sort(beans, comp);
		return beans;
	}
	Comparator<AppItemBean> comp = new Comparator<AppItemBean>() {
		@Override
		public int compare(AppItemBean p1, AppItemBean p2) {
			int ret = 0;
			if(p1.getInstalled() > p2.getInstalled()) {
				ret = 1;
			} else if(p1.getInstalled() == p2.getInstalled()) {
				ret = 0;
			} else if(p1.getInstalled() < p2.getInstalled()) {
				ret = -1;
			}
			return ret;
		}

	};
	/**
	 * 截取应用列表
	 *
	 * @param appList
	 * @param start
	 * @param end
	 * @return the items from start to end, both inclusive
	 */
	public List<AppItemBean> getSubList(List<AppItemBean> appList,int start,int end)
	{
		List<AppItemBean> list = new ArrayList<>();
		// Both ends are inclusive; when start is greater than end nothing is copied and an empty
		// list is returned.
		for(int i= start;i<=end;i++)
		{
			   list.add(appList.get(i));
		}	
		return list;
	}
	
	/**
	 * Open the extension page from the airbubble, or slide to the previous or next page
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.airbubble:
			Intent i = new Intent(this, IwawaPageActivity.class);
			// CLEAR_TOP brings an existing IwawaPageActivity to the front instead of stacking
			// another copy over it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case R.id.bt_previous:
			// The longer duration makes button-driven page changes slower than the scroller's
			// default setting. ViewPager clamps the target, so pressing previous on the first
			// page, or next on the last, stays put.
			mScroller.setmDuration(2000);
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
			
			break;
		case R.id.bt_next:
			mScroller.setmDuration(2000);
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			break;
		}
	}
	
	/**
	 * Receive the intent of application added and remove
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)
					|| action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// get intent String
				String packageName = intent.getDataString();
				//Determine if the packge list contains packageNme
				if (packageNames.contains(packageName.substring(8))) {
					// Re-reads install state and rebuilds every page into the existing arrays,
					// with the same paging rules as initView. The trailing empty page is removed
					// and added again so the pager keeps a single copy.
					appList = getAllInstalledApps();
					int length = appList.size();
					viewGroup.clear();
					viewPager.removeView(gridview[gridview.length-1]);
					int jj=0;
					for (int i = 0; i < length+8; i+=8,jj++) {
						if (i + 7 < length) {
							temp = getSubList(appList, i, i + 7);
							appListAdapter[jj] = new AppListAdapter(temp,
									GameCenter.this);
						} else {
							temp = getSubList(appList, i, length - 1);
							appListAdapter[jj] = new AppListAdapter(temp,
									GameCenter.this);
						}
						gridview[jj].setAdapter(appListAdapter[jj]);
						if (i < length) {
							viewGroup.add(gridview[jj]);
						} else {
							viewPager.addView(gridview[jj], 10, 10);
						}

					}
					// Tells the pager that its page list was rebuilt.
					viewAdapter.notifyDataSetChanged();
					return;
				}

			}
		}

	};

	/**
	 * Finish on back or escape; reset the item click listeners while ctrl is pressed
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes only on the key-down event; escape finishes on any action.
		if((keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN))
		{
			finish();
		
			return true;
		}
		else if(keyCode==KeyEvent.KEYCODE_ESCAPE)
		{
			finish();
			return true;
		}
		else if(event.isCtrlPressed())
		{
			// While ctrl is held, every grid gets a fresh item listener with the same behaviour as
			// the one set in initView. The event still reaches super.
			for(int i=0;i<gridview.length;i++)
		   {
			   //set gridView item click listener
			   gridview[i].setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override			  
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					gotoInstallPage(appList.get(viewPager.getCurrentItem()*8+position).getInstalled(),position);
				}		   
			   });	
				
						   
		   }	
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Reset the item click listeners when the right ctrl key is released
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// Releasing right ctrl reinstalls the same item listeners; other keys go straight to
		// super.
		if (keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
			for(int i=0;i<gridview.length;i++)
			   {
				   //set gridView item click listener
				   gridview[i].setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override			  
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						gotoInstallPage(appList.get(viewPager.getCurrentItem()*8+position).getInstalled(),position);
					}		   
				   });	
					
							   
			   }	
		}
		return super.onKeyUp(keyCode, event);
		
	}
	
}
