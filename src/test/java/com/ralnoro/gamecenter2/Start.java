/*
 * Also supplies install and page, which GameCenterTest imports, so the tests and the start command
 * set up the box the same way. start installs packages first, then resolves the launch intent,
 * builds the activity and idles the looper, and only then reads tiles and draws the window.
 */
package com.ralnoro.gamecenter2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralnoro.iwawaextensionpage.IwawaPageActivity;
import com.ralnoro.key.gamepadcenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): Robolectric is the box. Installs the packages named in
 * -Dinstalled (comma separated) with a launcher activity each, starts GameCenter as the launcher
 * does, through the manifest's launcher entry (or IwawaPageActivity with -Dactivity=iwawa), prints the first page's tiles and writes a
 * screenshot of the window to target/. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** Installs a package on the box, with an activity that the launcher can start. */
	public static void install(String packageName) {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
		// The launcher activity is the package name plus ".Main", e.g. com.sega.sonic2.Main for
		// com.sega.sonic2.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
		filter.addCategory("android.intent.category.LAUNCHER");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		// MAIN with LAUNCHER is the pairing a launch-intent lookup matches, so the package gets a
		// launch intent.
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void start() throws Exception {
		// An unset property gives one empty name, which the trim check skips; " a, ,b" installs a
		// and b.
		for (String name : System.getProperty("installed", "").split(",")) {
			if (!name.trim().isEmpty()) {
				install(name.trim());
			}
		}
		boolean iwawa = "iwawa".equals(System.getProperty("activity"));
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = iwawa ? new Intent(app, IwawaPageActivity.class)
				: app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the resolved component, so the manifest decides which activity
		// runs.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs posted work so the pages are filled before they are read.
		shadowOf(activity.getMainLooper()).idle();
		if (!iwawa) {
			AppListGridView grid = page(activity, 0);
			for (int i = 0; i < grid.getCount(); i++) {
				AppItemBean item = (AppItemBean) grid.getItemAtPosition(i);
				System.out.println("tile " + i + ": " + item.getApp_name() + " ("
						+ (item.getInstalled() == 0 ? "installed" : "not installed") + ")");
			}
		}
		View root = activity.getWindow().getDecorView();
		// The decor view's size comes from the 1280 by 720 mdpi qualifiers once setup has laid out
		// the window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// target/ must already exist, since FileOutputStream does not create directories.
		String file = "target/" + (iwawa ? "iwawa" : "gamecenter") + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	/** Page index of the pager, found where the pager lays it out: index times the pager's width. */
	public static AppListGridView page(Activity activity, int index) {
		// Matches by left edge because the pager's child order need not follow page order: page 2
		// on a 1280 px pager sits at left 2560. Empty grids are skipped.
		android.view.ViewGroup pager = activity.findViewById(R.id.app_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child instanceof AppListGridView && child.getLeft() == index * pager.getWidth()
					&& ((AppListGridView) child).getCount() > 0) {
				return (AppListGridView) child;
			}
		}
		// Only pages the pager keeps attached can be found, so callers move the pager and idle
		// first.
		throw new AssertionError("page " + index + " is not in the pager");
	}
}
