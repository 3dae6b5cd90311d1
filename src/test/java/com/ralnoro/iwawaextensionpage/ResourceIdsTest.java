/*
 * Checks that the int constants of both R classes equal the ids the runtime resource table gives
 * for the same type and name in com.ralnoro.key.gamepadcenter. It also checks that every icon id
 * in GameAppInfo loads a drawable.
 */
package com.ralnoro.iwawaextensionpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import com.ralnoro.gamecenter2.GameAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void everyResourceInTheTableHasTheIdOfTheCommittedR() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> r : new Class<?>[] {R.class, com.ralnoro.key.gamepadcenter.R.class}) {
			for (Class<?> type : r.getClasses()) {
				for (Field field : type.getFields()) {
					// styleable holds attribute arrays and indexes, not resource ids, so it is
					// skipped.
					if (field.getType() != int.class || type.getSimpleName().equals("styleable")) {
						continue;
					}
					int id = resources.getIdentifier(field.getName(), type.getSimpleName(),
							"com.ralnoro.key.gamepadcenter");
					// Names the table lacks give 0 and are not counted.
					if (id != 0) {
						assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
						checked++;
					}
				}
			}
		}
		// Pins how many names matched, so a resource dropped from either side changes the count.
		assertEquals(230, checked);
		for (int icon : GameAppInfo.appIconIDattrs) {
			assertNotNull(resources.getDrawable(icon, null));
		}
	}
}
