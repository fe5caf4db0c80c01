/*
 * Covers the phone menu and the location SMS screen, with SmsManager shadowed so that messages are
 * recorded instead of sent. One test clicks each of the five menu rows and checks the launched
 * intent. The other feeds a GPS fix, sends to two numbers and dials, then reopens the screen to
 * find the numbers kept and a send with an empty number field refused. The recorded list is static
 * and cleared in setUp, so every test counts from zero.
 */
package com.galvonex.batol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(NetRunner.class)
@Config(shadows = PhoneAndSmsTest.RecordingSmsManager.class)
public class PhoneAndSmsTest {

	/** The phone's SMS service: keeps every message handed to it. */
	@Implements(SmsManager.class)
	public static class RecordingSmsManager extends ShadowSmsManager {
		/**
		 * Static, so messages from any SmsManager instance land in one list. It persists across
		 * tests unless setUp clears it.
		 */
		static final List<String> sent = new ArrayList<String>();

		@Implementation
		@Override
		protected void sendTextMessage(String destination, String center, String text, PendingIntent sentIntent,
				PendingIntent deliveryIntent) {
			// Stored as destination, a colon, then the text; the service center and both pending
			// intents are ignored.
			sent.add(destination + ":" + text);
		}
	}

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		RecordingSmsManager.sent.clear();
	}

	@Test
	public void phoneRowsOpenTheirApps() {
		BmpSubActivity activity = Robolectric.buildActivity(BmpSubActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.main_list);
		// null marks the rows that open GPSSMSActivity: row 0 passes GPSSMSTYPE 0 and row 4 passes
		// 1. The other rows start intents identified by their MIME type.
		String[] types = { null, "vnd.android.cursor.dir/person", "vnd.android.cursor.dir/calls", "vnd.android-dir/mms-sms", null };
		for (int row = 0; row < 5; row++) {
			shadowOf(list).performItemClick(row);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (types[row] == null) {
				assertEquals(GPSSMSActivity.class.getName(), intent.getComponent().getClassName());
				assertEquals(row == 0 ? 0 : 1, intent.getIntExtra("GPSSMSTYPE", -1));
			} else {
				assertEquals(types[row], intent.getType());
			}
		}
	}

	@Test
	public void emergencySmsGoesToEachNumberWithTheLocation() {
		ActivityController<GPSSMSActivity> controller = Robolectric.buildActivity(GPSSMSActivity.class,
				new Intent().putExtra("GPSSMSTYPE", 0)).setup();
		GPSSMSActivity activity = controller.get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.1767);
		fix.setLongitude(121.4502);
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The fix reaches the activity's location listener, and idle lets the message field be
		// filled with the coordinates before it is read.
		shadowOf(locations).simulateLocation(fix);
		Device.idle();
		assertEquals("這是緊急求救簡訊，我需要幫助，我的GPS座標是25.1767,121.4502", activity.messageField.getText().toString());

		// Comma-separated numbers: each one is sent the same text, so two messages are recorded,
		// in the order typed.
		activity.phoneField.setText("0911000111,0922000222");
		activity.sendButton.performClick();
		assertEquals(2, RecordingSmsManager.sent.size());
		assertEquals("0911000111:這是緊急求救簡訊，我需要幫助，我的GPS座標是25.1767,121.4502", RecordingSmsManager.sent.get(0));
		assertTrue(RecordingSmsManager.sent.get(1).startsWith("0922000222:"));
		assertEquals("簡訊已發送成功", ShadowToast.getTextOfLatestToast());

		// Dialing uses only the first of the two numbers.
		activity.dialButton.performClick();
		assertEquals("tel:0911000111", shadowOf(activity).getNextStartedActivity().getData().toString());

		// The first screen is fully destroyed before the second opens, and the second still shows
		// the numbers typed earlier, so they are kept beyond the activity.
		controller.pause().stop().destroy();
		GPSSMSActivity again = Robolectric.buildActivity(GPSSMSActivity.class, new Intent().putExtra("GPSSMSTYPE", 1)).setup().get();
		assertEquals("0911000111,0922000222", again.phoneField.getText().toString());
		assertEquals("我已經平安到達，不要擔心喔，我的GPS座標是", again.messageField.getText().toString());
		// With an empty number field, the send is refused with a toast and the recorded count
		// stays at two.
		again.phoneField.setText("");
		again.sendButton.performClick();
		assertEquals("請輸入電話及簡訊內容", ShadowToast.getTextOfLatestToast());
		assertEquals(2, RecordingSmsManager.sent.size());
	}
}
