/*
 * Drives GameCenter in Robolectric on a 1280 by 720 landscape screen with two catalogue games
 * installed, and checks the tile pages, taps, key navigation, paging speed, the air bubble and
 * package broadcasts. Each test starts from startOnTheBox, which installs packages before the
 * activity is built so the first page already shows them as installed. The helpers tile and tap
 * always act on the page the pager currently shows. After a test moves the pager, it must idle the
 * main looper before using them.
 */
package com.ralnoro.gamecenter2;

import static com.ralnoro.gamecenter2.Start.install;
import static com.ralnoro.gamecenter2.Start.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.ralnoro.iwawaextensionpage.IwawaPageActivity;
import com.ralnoro.key.gamepadcenter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameCenterTest {
	/**
	 * A package name is appended to this to form the store link that a tap on a game that is not
	 * installed opens.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=";
	private GameCenter activity;
	private ViewPager pager;

	@Before
	public void startOnTheBox() {
		install("com.sega.sonic2");
		install("com.hg.aotl");
		activity = Robolectric.buildActivity(GameCenter.class).setup().get();
		pager = activity.findViewById(R.id.app_pager);
		// idle(0) runs the main-looper tasks already due, such as those posted during setup,
		// without moving the clock on.
		idle(0);
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Frames of the box's screen: each one draws the pager, which moves its scroller on. */
	private void frames(long millis) {
		// One step per 16 ms frame, so frames(1000) takes 63 steps and advances the clock 1008 ms;
		// computeScroll applies the scroller's position at the current clock, as drawing would.
		for (long t = 0; t < millis; t += 16) {
			idle(16);
			pager.computeScroll();
		}
	}

	private AppItemBean tile(int position) {
		// Reads the grid's adapter item rather than a child view, so the lookup does not depend on
		// which child is drawn where.
		return (AppItemBean) page(activity, pager.getCurrentItem()).getItemAtPosition(position);
	}

	private Intent tap(int position) {
		AppListGridView grid = page(activity, pager.getCurrentItem());
		// getChildAt(position) assumes the page's children start at item 0. getNextStartedActivity
		// takes the next intent off the queue of started activities and gives null when nothing
		// was started.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static KeyEvent key(int keyCode, boolean ctrl) {
		// A down event with zero times and no repeat; META_CTRL_ON is what makes the event report
		// ctrl pressed.
		return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, ctrl ? KeyEvent.META_CTRL_ON : 0);
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		// getDeclaredField searches only the given class, so callers pass the class that declares
		// the field, not a subclass.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void startShowsPagesOfEightTilesInstalledFirst() {
		// The launcher entry of the app's own package must resolve to GameCenter.
		assertEquals(GameCenter.class.getName(), activity.getPackageManager()
				.getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
		// There are 14 pages of 8 tiles in 4 columns, and the two installed games come first on
		// page 0.
		assertEquals(14, pager.getAdapter().getCount());
		AppListGridView first = page(activity, 0);
		assertEquals(8, first.getCount());
		assertEquals(4, first.getNumColumns());
		assertEquals("Aces", tile(0).getApp_name());
		assertEquals("Sonic 2", tile(1).getApp_name());
		// getInstalled is 0 for an installed game and 1 for one that is not.
		assertEquals(0, tile(1).getInstalled());
		assertEquals("Andrio's World", tile(2).getApp_name());
		assertEquals(1, tile(2).getInstalled());
	}

	@Test
	public void tilesOfGamesNotInstalledAreDimmedWithTheFreeBadgeOrTheHotAnimation() {
		// Child 0 is installed. Child 2 is not installed and shows the app_free view, and child 3
		// shows the running app_hot animation.
		View installed = page(activity, 0).getChildAt(0);
		View notFree = page(activity, 0).getChildAt(2);
		View free = page(activity, 0).getChildAt(3);
		// Alpha 255 is fully opaque, while 150 dims the icon of a game that is not installed.
		assertEquals(255, installed.findViewById(R.id.app_imageView).getBackground().getAlpha());
		assertEquals(View.INVISIBLE, installed.findViewById(R.id.app_free).getVisibility());
		assertEquals(150, notFree.findViewById(R.id.app_imageView).getBackground().getAlpha());
		assertEquals(View.VISIBLE, notFree.findViewById(R.id.app_free).getVisibility());
		assertEquals(View.VISIBLE, free.findViewById(R.id.app_hot).getVisibility());
		assertTrue(((AnimationDrawable) free.findViewById(R.id.app_hot).getBackground()).isRunning());
		AppListAdapter adapter = (AppListAdapter) page(activity, 0).getAdapter();
		// Handing getView a view made for tile 2 or 3 as the convert view for tile 0 checks that
		// getView hides the badge and animation again, not only that it shows them.
		View reused = adapter.getView(0, adapter.getView(2, null, page(activity, 0)), page(activity, 0));
		assertEquals(View.INVISIBLE, reused.findViewById(R.id.app_free).getVisibility());
		reused = adapter.getView(0, adapter.getView(3, null, page(activity, 0)), page(activity, 0));
		assertEquals(View.INVISIBLE, reused.findViewById(R.id.app_hot).getVisibility());
	}

	@Test
	public void tapLaunchesAnInstalledGameAndOpensTheStoreForOthers() {
		assertEquals("com.hg.aotl", tap(0).getComponent().getPackageName());
		Intent store = tap(2);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(STORE + "de.joergjahnke.mario.android.free"), store.getData());
		// checkActivities(true) makes a start with no matching activity fail, so the tap must
		// handle that failure and start nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertEquals(null, tap(2));
	}

	@Test
	public void tapOnALaterPageMapsToThatPagesGame() {
		pager.setCurrentItem(2, false);
		idle(100);
		// Tile 1 of page 2 is sorted position 17 (2 pages × 8 + 1), which must hold
		// packgeAttrs[17].
		assertEquals(Uri.parse(STORE + GameAppInfo.packgeAttrs[17]), tap(1).getData());
	}

	@Test
	public void ctrlKeysMoveTheSelectionAndALaunchesAsATapDoes() {
		AppListGridView grid = page(activity, 0);
		grid.requestFocus();
		grid.setSelection(0);
		// With ctrl, down moves one row of 4, from 0 to 4. The return value tells whether the grid
		// handled the key.
		assertTrue(grid.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, key(KeyEvent.KEYCODE_DPAD_DOWN, true)));
		assertEquals(4, grid.getSelectedItemPosition());
		grid.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, key(KeyEvent.KEYCODE_DPAD_RIGHT, true));
		assertEquals(5, grid.getSelectedItemPosition());
		grid.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, key(KeyEvent.KEYCODE_DPAD_UP, true));
		assertEquals(1, grid.getSelectedItemPosition());
		grid.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.KEYCODE_DPAD_LEFT, true));
		assertEquals(0, grid.getSelectedItemPosition());
		// Ctrl+left at position 0 is not handled, so the key is left to others.
		assertFalse(grid.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.KEYCODE_DPAD_LEFT, true)));

		// Ctrl+A acts on the selected tile as a tap does: position 0 launches the game, and
		// position 2 opens the store.
		activity.dispatchKeyEvent(key(KeyEvent.KEYCODE_A, true));
		assertEquals("com.hg.aotl", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		grid.setSelection(2);
		activity.dispatchKeyEvent(key(KeyEvent.KEYCODE_A, true));
		assertEquals(Uri.parse(STORE + "de.joergjahnke.mario.android.free"),
				shadowOf(activity).getNextStartedActivity().getData());
		shadowOf(activity.getApplication()).checkActivities(true);
		// Even when no activity matches the store link, Ctrl+A is still reported as consumed.
		assertTrue(activity.dispatchKeyEvent(key(KeyEvent.KEYCODE_A, true)));
	}

	@Test
	public void ctrlKeysStopAtTheEndsOfTheGrid() {
		AppListGridView grid = page(activity, 0);
		grid.requestFocus();
		grid.setSelection(7);
		// At the last tile, 7, ctrl+right is refused, while ctrl+down is consumed and the
		// selection stays at 7.
		assertFalse(grid.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, key(KeyEvent.KEYCODE_DPAD_RIGHT, true)));
		assertTrue(grid.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, key(KeyEvent.KEYCODE_DPAD_DOWN, true)));
		assertEquals(7, grid.getSelectedItemPosition());
	}

	@Test
	public void plainLeftAndRightWrapBetweenRowsAndKeepTheEnds() {
		AppListGridView grid = page(activity, 0);
		grid.requestFocus();
		grid.setSelection(4);
		// Plain left at 4, the start of row two, wraps to 3, the end of row one; plain right wraps
		// back to 4.
		grid.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.KEYCODE_DPAD_LEFT, false));
		assertEquals(3, grid.getSelectedItemPosition());
		grid.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, key(KeyEvent.KEYCODE_DPAD_RIGHT, false));
		assertEquals(4, grid.getSelectedItemPosition());
		grid.setSelection(0);
		// On page 0, left at 0 is consumed and the selection stays put.
		assertTrue(grid.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.KEYCODE_DPAD_LEFT, false)));
		assertEquals(0, grid.getSelectedItemPosition());

		pager.setCurrentItem(1, false);
		idle(100);
		AppListGridView second = page(activity, 1);
		second.requestFocus();
		second.setSelection(0);
		// On page 1 the same key at position 0 is not handled.
		assertFalse(second.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.KEYCODE_DPAD_LEFT, false)));

		pager.setCurrentItem(13, false);
		idle(100);
		AppListGridView last = page(activity, 13);
		last.requestFocus();
		// getCount rather than 7, since the last page may hold fewer than 8 tiles.
		last.setSelection(last.getCount() - 1);
		// On the last page, right at the last tile is consumed and, after idling, the selection
		// has not moved.
		assertTrue(last.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, key(KeyEvent.KEYCODE_DPAD_RIGHT, false)));
		idle(100);
		assertEquals(last.getCount() - 1, last.getSelectedItemPosition());
	}

	@Test
	public void previousAndNextScrollAPageSlowly() throws Exception {
		activity.findViewById(R.id.bt_next).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Reads ViewPager's private mScroller to check that the activity put a FixedSpeedScroller
		// there.
		Object scroller = field(pager, ViewPager.class, "mScroller");
		assertTrue(scroller instanceof FixedSpeedScroller);
		// The scroller reports the fixed 2000 ms, not the duration ViewPager asked for.
		assertEquals(2000, ((FixedSpeedScroller) scroller).getDuration());
		// Halfway through (about 1000 ms) the pager is between pages; after 2100 ms in total it
		// rests exactly one page width along.
		frames(1000);
		assertTrue(pager.getScrollX() > 0 && pager.getScrollX() < pager.getWidth());
		frames(1100);
		assertEquals(pager.getWidth(), pager.getScrollX());
		activity.findViewById(R.id.bt_previous).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Previous scrolls back with the same fixed duration and ends at 0.
		frames(2100);
		assertEquals(0, pager.getScrollX());
	}

	@Test
	public void airBubbleBouncesAndOpensTheExtensionPage() {
		View bubble = activity.findViewById(R.id.airbubble);
		// Samples the bottom padding every 120 ms: it climbs by 2 from 2 to 20 and then falls
		// back, 18 then 16.
		int[] seen = new int[12];
		for (int i = 0; i < seen.length; i++) {
			seen[i] = bubble.getPaddingBottom();
			idle(120);
		}
		assertEquals("[2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 18, 16]", java.util.Arrays.toString(seen));
		bubble.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(IwawaPageActivity.class.getName(), intent.getComponent().getClassName());
		// The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP and nothing else.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		// Builds the started page from the same intent and checks that its download button shows.
		IwawaPageActivity page = Robolectric.buildActivity(IwawaPageActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.download).getVisibility());
	}

	@Test
	public void packageBroadcastsMoveAGameAmongTheInstalledAndBack() {
		// After rtype is installed and announced, it becomes tile 2, right after the two installed
		// games, and the page count stays 14.
		install("com.dotemu.rtype");
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.dotemu.rtype")));
		// Lets the receiver's posted work run before the tiles are read.
		idle(100);
		assertEquals("R-TYPE", tile(2).getApp_name());
		assertEquals("com.dotemu.rtype", tap(2).getComponent().getPackageName());
		assertEquals(14, pager.getAdapter().getCount());

		// The package leaves the package manager before its removal is announced, so the tiles
		// return to their earlier order.
		shadowOf(activity.getPackageManager()).removePackage("com.dotemu.rtype");
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.dotemu.rtype")));
		idle(100);
		assertEquals("Andrio's World", tile(2).getApp_name());
		assertEquals(14, pager.getAdapter().getCount());
	}

	@Test
	public void aBroadcastForAnotherPackageChangesNothing() {
		install("com.dotemu.rtype");
		install("org.example.other");
		// rtype is installed but the broadcast names another package, so the tiles must not
		// change.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.other")));
		idle(100);
		assertEquals("Andrio's World", tile(2).getApp_name());
	}

	@Test
	public void backAndEscapeFinish() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// A second activity is built for escape because the first is already finishing.
		GameCenter other = Robolectric.buildActivity(GameCenter.class).setup().get();
		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
		assertTrue(other.isFinishing());
	}

	@Test
	public void tapsStillWorkAfterCtrlIsHeldOrRightCtrlReleased() {
		// A held left ctrl or a released right ctrl must neither block taps nor finish the
		// activity.
		activity.dispatchKeyEvent(key(KeyEvent.KEYCODE_CTRL_LEFT, true));
		assertEquals("com.hg.aotl", tap(0).getComponent().getPackageName());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_RIGHT));
		assertEquals(Intent.ACTION_VIEW, tap(2).getAction());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pageIndicatorFollowsThePager() throws Exception {
		View indicator = activity.findViewById(R.id.indicator);
		activity.findViewById(R.id.bt_next).performClick();
		frames(2100);
		// The indicator's private mCurrentPage follows the pager once the scroll ends, and setting
		// the indicator moves the pager.
		assertEquals(1, field(indicator, indicator.getClass(), "mCurrentPage"));
		((com.viewpagerindicator.CirclePageIndicator) indicator).setCurrentItem(3);
		assertEquals(3, pager.getCurrentItem());
	}
}
