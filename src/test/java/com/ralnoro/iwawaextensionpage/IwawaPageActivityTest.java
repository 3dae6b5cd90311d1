/*
 * Checks that IwawaPageActivity sizes its parts from the screen at one landscape and one portrait
 * size, and what its download and close buttons do.
 */
package com.ralnoro.iwawaextensionpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IwawaPageActivityTest {

	/** Lays the page out on a screen of the given size and checks the sizes it derives from it. */
	private static void assertLaidOutFor(int width, int height) {
		// At mdpi one dp is one pixel, so width and height are the pixel sizes the page divides.
		RuntimeEnvironment.setQualifiers("w" + width + "dp-h" + height + "dp-mdpi");
		IwawaPageActivity page = Robolectric.buildActivity(IwawaPageActivity.class).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.iwawaicon).getVisibility());
		// E.g. at 1280 by 720 the bottom half is 360, the margins 32 and the padding 12, since
		// integer division turns 12.8 into 12.
		assertEquals(height / 2, page.findViewById(R.id.bottom_layout).getLayoutParams().height);
		View close = page.findViewById(R.id.close);
		View download = page.findViewById(R.id.download);
		assertEquals(width / 40, ((RelativeLayout.LayoutParams) close.getLayoutParams()).rightMargin);
		assertEquals(width / 40, ((RelativeLayout.LayoutParams) download.getLayoutParams()).rightMargin);
		assertEquals(width / 100, download.getPaddingLeft());
		assertEquals(width / 100, download.getPaddingRight());
		assertEquals("Download", ((Button) download).getText().toString());
	}

	@Test
	public void pageScalesToTheScreen() {
		assertLaidOutFor(1280, 720);
		// At 480 by 800 the values are 400, 12 and 4 (480 / 100 truncated).
		assertLaidOutFor(480, 800);
	}

	@Test
	public void closeFinishesAndDownloadOpensTheStorePage() {
		IwawaPageActivity page = Robolectric.buildActivity(IwawaPageActivity.class).setup().get();
		page.findViewById(R.id.download).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.ralnoro.iwawa.iwawahome"),
				intent.getData());
		page.findViewById(R.id.close).performClick();
		// Close starts nothing; it only finishes the page.
		assertTrue(page.isFinishing());
	}
}
