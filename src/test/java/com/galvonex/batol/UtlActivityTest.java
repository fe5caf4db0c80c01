/*
 * Clicks rows of the utility screen's main list and checks what each one does: rows 0, 1 and 3
 * lead through Device.next into BookActivity and its spoken lines, row 2 reads a battery
 * broadcast, rows 4 and 5 set the list text size, and row 6 logs out.
 */
package com.galvonex.batol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

@RunWith(NetRunner.class)
public class UtlActivityTest {
	UtlActivity activity;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		activity = Robolectric.buildActivity(UtlActivity.class).setup().get();
	}

	/**
	 * Returns Device.readAloud's lines after the click; the date row gives its heading and the
	 * date as two separate entries.
	 */
	private List<String> pickAndRead(int row) {
		ListView list = (ListView) activity.findViewById(R.id.main_list);
		shadowOf(list).performItemClick(row);
		Device.next(activity, BookActivity.class);
		return Device.readAloud();
	}

	@Test
	public void timeDateAndAboutAreReadAloud() {
		assertTrue(pickAndRead(0).get(0).matches("現在時間：\\d\\d:\\d\\d:\\d\\d。"));
		List<String> date = pickAndRead(1);
		assertEquals("今天日期：", date.get(0));
		// Four-digit year, unpadded month and day, and a weekday character from 日 through 六.
		assertTrue(date.get(1).matches("\\d{4}年\\d+月\\d+日 星期[日一二三四五六]。"));
		assertEquals("語音隨身助理1.0版。", pickAndRead(3).get(0));
	}

	@Test
	public void batteryIsReadOnceForItsFirstReport() {
		ListView list = (ListView) activity.findViewById(R.id.main_list);
		shadowOf(list).performItemClick(2);
		// Plugged value 1 is BatteryManager.BATTERY_PLUGGED_AC, which is spoken as a mains
		// connection.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("present", true).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_PLUGGED, 1);
		activity.sendBroadcast(battery);
		Device.idle();
		Device.next(activity, BookActivity.class);
		List<String> spoken = Device.readAloud();
		assertEquals("電池電量：80%。", spoken.get(0));
		assertEquals("電源插座連線中。", spoken.get(1));
		// An identical second report starts no screen, so only the first report after the click is
		// read.
		activity.sendBroadcast(battery);
		Device.idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void textSizeRowsAndLogout() {
		ListView list = (ListView) activity.findViewById(R.id.main_list);
		shadowOf(list).performItemClick(4);
		assertEquals(40f, StringListAdapter.textSize, 0);
		shadowOf(list).performItemClick(5);
		assertEquals(14f, StringListAdapter.textSize, 0);

		SharedPreferences prefs = activity.getSharedPreferences("elib.ini", 0);
		// commit writes both keys at once, so the logout row has stored values to remove.
		prefs.edit().putString("1qaz", "x").putString("2wsx", "y").commit();
		shadowOf(list).performItemClick(6);
		assertEquals(false, prefs.contains("1qaz") || prefs.contains("2wsx"));
		assertEquals("已登出!", Device.dialogMessage());
	}
}
