package com.galvonex.batol;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
		StringListAdapter.textSize = 40;
		controller.pause().stop();
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("40.0\r\n", new String(Files.readAllBytes(context.getFileStreamPath("bmp.ini").toPath())));
		StringListAdapter.textSize = 14;
		Robolectric.buildActivity(BmpActivity.class).setup();
		assertEquals(40f, StringListAdapter.textSize, 0);
	}

	@Test
	public void textSizeIsClampedTo5Through120And14WithoutAFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		write(context, "200");
		BmpActivity.loadSettings(context);
		assertEquals(120f, StringListAdapter.textSize, 0);
		write(context, "3");
		BmpActivity.loadSettings(context);
		assertEquals(5f, StringListAdapter.textSize, 0);
		StringListAdapter.textSize = 500;
		BmpActivity.saveSettings(context);
		assertEquals("120.0\r\n", new String(Files.readAllBytes(context.getFileStreamPath("bmp.ini").toPath())));
		context.deleteFile("bmp.ini");
		BmpActivity.loadSettings(context);
		assertEquals(14f, StringListAdapter.textSize, 0);
	}

	private static void write(Context context, String text) throws Exception {
		FileOutputStream out = context.openFileOutput("bmp.ini", Context.MODE_PRIVATE);
		out.write(text.getBytes());
		out.close();
	}
}
