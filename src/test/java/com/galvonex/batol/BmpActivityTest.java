/*
 * Tests BmpActivity's start menu, the text size it keeps in the private file bmp.ini, pinch zoom
 * on the list, and its storage and authorization gates. The size lives in the static
 * StringListAdapter.textSize, so tests set it directly and read it back after loadSettings,
 * saveSettings or a fresh start. pinch builds the touch events by hand, and write puts raw text in
 * bmp.ini.
 */
package com.galvonex.batol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(NetRunner.class)
public class BmpActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@Test
	public void mainMenuShowsTenRowsAndSpeaksTheWelcome() {
		BmpActivity activity = Robolectric.buildActivity(BmpActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.main_list);
		assertEquals("語音隨身助理", activity.getTitle());
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("1 電話功能", list.getAdapter().getItem(0));
		assertEquals("10 行動學習", list.getAdapter().getItem(9));
		assertEquals("歡迎使用語音隨身助理。", Device.lastSpoken());
		assertEquals(true, new File("/sdcard/bmp/2.0.txt").exists());
	}

	@Test
	public void textSizeIsKeptInBmpIniAcrossStarts() throws Exception {
		ActivityController<BmpActivity> controller = Robolectric.buildActivity(BmpActivity.class).setup();
		// The size is changed before pause and stop, so the file shows the save happens on
		// leaving: 40 is written as "40.0" followed by CRLF.
		StringListAdapter.textSize = 40;
		controller.pause().stop();
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("40.0\r\n", new String(Files.readAllBytes(context.getFileStreamPath("bmp.ini").toPath())));
		// Resetting to 14 before a fresh start shows that the 40 comes back from the file and not
		// from the leftover static.
		StringListAdapter.textSize = 14;
		Robolectric.buildActivity(BmpActivity.class).setup();
		assertEquals(40f, StringListAdapter.textSize, 0);
	}

	@Test
	public void textSizeIsClampedTo5Through120And14WithoutAFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Values in the file are clamped on load: 200 becomes 120 and 3 becomes 5.
		write(context, "200");
		BmpActivity.loadSettings(context);
		assertEquals(120f, StringListAdapter.textSize, 0);
		write(context, "3");
		BmpActivity.loadSettings(context);
		assertEquals(5f, StringListAdapter.textSize, 0);
		// The same limit holds on save: 500 is written as 120.0. Without the file, 14 is loaded.
		StringListAdapter.textSize = 500;
		BmpActivity.saveSettings(context);
		assertEquals("120.0\r\n", new String(Files.readAllBytes(context.getFileStreamPath("bmp.ini").toPath())));
		context.deleteFile("bmp.ini");
		BmpActivity.loadSettings(context);
		assertEquals(14f, StringListAdapter.textSize, 0);
	}

	@Test
	public void pinchZoomResizesTheRows() {
		BmpActivity activity = Robolectric.buildActivity(BmpActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.main_list);
		// The fingers start 100 apart and end 200 apart, so the assert expects 14 × 200 / 100 =
		// 28.
		StringListAdapter.textSize = 14;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 100));
		list.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		list.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 200));
		assertEquals(28f, StringListAdapter.textSize, 0.01);
		TextView row = (TextView) list.getAdapter().getView(0, null, list);
		// getTextSize is in pixels; dividing by scaledDensity turns it back into the sp value that
		// setTextSize received.
		assertEquals(28f, row.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01);
	}

	@Test
	public void withoutStorageTheAppClosesAndRowFourNeedsTheGate() {
		// With external storage pointing at a path that does not exist, start-up shows the no-card
		// dialog, and its positive button finishes the activity.
		ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get("/proc/no-sdcard"));
		BmpActivity closed = Robolectric.buildActivity(BmpActivity.class).setup().get();
		assertEquals("未安裝記憶卡，無法使用本軟體。", Device.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertTrue(closed.isFinishing());

		ShadowEnvironment.setExternalStorageDirectory(new File("/sdcard").toPath());
		BmpActivity activity = Robolectric.buildActivity(BmpActivity.class).setup().get();
		// notified controls the fourth row: false gives the refusal dialog, and true starts
		// ElibActivity.
		activity.notified = false;
		shadowOf((ListView) activity.findViewById(R.id.main_list)).performItemClick(3);
		assertEquals("抱歉！此手機未授權使用本軟體", Device.dialogMessage());
		activity.notified = true;
		shadowOf((ListView) activity.findViewById(R.id.main_list)).performItemClick(3);
		assertEquals(ElibActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds an event with both fingers on one line, distance apart. Only ACTION_DOWN reports a
	 * single pointer, since the second finger is not down yet.
	 */
	private static MotionEvent pinch(long time, int action, float distance) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 10;
		at[1].x = 10 + distance;
		int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
		return MotionEvent.obtain(time, time, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Writes the text without the CRLF that saveSettings adds, so these loads read a bare number.
	 */
	private static void write(Context context, String text) throws Exception {
		FileOutputStream out = context.openFileOutput("bmp.ini", Context.MODE_PRIVATE);
		out.write(text.getBytes());
		out.close();
	}
}
