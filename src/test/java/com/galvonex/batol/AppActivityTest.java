/*
 * Robolectric tests for AppActivity's main list: each row click is checked through the Intent the
 * activity starts next, and the fourth row's result depends on which package folders exist under
 * /data/data.
 */
package com.galvonex.batol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.AlarmClock;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;

@RunWith(NetRunner.class)
public class AppActivityTest {
	AppActivity activity;
	ListView list;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// setup() takes the activity through create, start and resume, so the list is laid out
		// before any click.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.main_list);
	}

	@Test
	public void rowsStartTheirApps() {
		// getNextStartedActivity removes the Intent it returns, so each click is checked right
		// after it.
		shadowOf(list).performItemClick(0);
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
		shadowOf(list).performItemClick(1);
		assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(activity).getNextStartedActivity().getAction());
		shadowOf(list).performItemClick(2);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	/** The device has TalkBack, then only its preferences app, then neither. */
	@Test
	public void talkbackRowSaysWhatIsInstalled() {
		// Each case is arranged by creating or deleting these folders, and the finally removes
		// both so later tests start without them.
		File talkback = new File("/data/data/" + activity.talkbackPackage);
		File preferences = new File("/data/data/" + activity.preferencesPackage);
		try {
			talkback.mkdirs();
			shadowOf(list).performItemClick(3);
			assertEquals("Talkback 已安裝。", Device.dialogMessage());
			talkback.delete();
			preferences.mkdirs();
			shadowOf(list).performItemClick(3);
			assertEquals("無障礙設定已安裝。", Device.dialogMessage());
			preferences.delete();
			shadowOf(list).performItemClick(3);
			assertEquals("market://details?id=com.google.android.marvin.talkback",
					shadowOf(activity).getNextStartedActivity().getData().toString());
		} finally {
			talkback.delete();
			preferences.delete();
		}
	}
}
