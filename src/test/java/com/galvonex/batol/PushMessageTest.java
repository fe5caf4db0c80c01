/*
 * Tests push-message handling. GCMIntentService turns a pushed message into one notification and a
 * launch of BmpActivity. BmpActivity shows the message in a dialog whose first button depends on a
 * marker in the text: phone, web address or click. press builds the activity with a message,
 * checks the dialog, clicks its positive button and returns whatever was launched. Two further
 * tests check that the stored registration is logged and that a menu row calls the portal check;
 * both use the shared maps of the standin network classes, and one changes a map and restores it
 * in finally.
 */
package com.galvonex.batol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.NetworkStandIn;
import standin.PortalStandIn;

@RunWith(NetRunner.class)
public class PushMessageTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	/**
	 * An explicit intent to BmpActivity carrying the message extra, as a push delivers it.
	 */
	private static Intent withMessage(String message) {
		return new Intent(RuntimeEnvironment.getApplication(), BmpActivity.class).putExtra("message", message);
	}

	/** Opens the main menu with a push message and presses the dialog's first button. */
	private static Intent press(String message, String button) {
		BmpActivity activity = Robolectric.buildActivity(BmpActivity.class, withMessage(message)).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, Device.dialogMessage());
		assertEquals(button, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		// The launch may come from the activity or from the application context, so both queues
		// are checked. null means nothing was started, as for a message with no marker.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void pushMessageIsNotifiedAndOpensTheMainMenu() {
		// The first push is handled and its launch discarded, so the next read sees only the
		// second push's launch.
		Robolectric.buildIntentService(GCMIntentService.class, new Intent().putExtra("message", "今天休館")).create().handleIntent();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent push = new Intent().putExtra("message", "客服專線\n電話：0800123456");
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BmpActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("客服專線\n電話：0800123456", opened.getStringExtra("message"));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two pushes leave one notification, and it carries the second message, so the second
		// replaces the first.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		android.app.PendingIntent tap = shadowOf(notifications).getNotification(0).contentIntent;
		assertEquals("客服專線\n電話：0800123456", shadowOf(tap).getSavedIntent().getStringExtra("message"));
	}

	@Test
	public void eachMarkerOffersItsAction() {
		// Each marker is followed by a full-width colon. The phone marker dials, the web-address
		// marker opens the address, the click marker opens ElibActivity with just the digits, and
		// a plain message gets an ok button and starts nothing.
		assertEquals("tel:0800123456", press("客服專線\n電話：0800123456", "打電話").getData().toString());
		assertEquals("https://x.example/y", press("網址：https://x.example/y", "開網址").getData().toString());
		Intent elib = press("新書上架\n點選：12", "請點選");
		assertEquals(ElibActivity.class.getName(), elib.getComponent().getClassName());
		assertEquals("12", elib.getStringExtra("message"));
		assertEquals(null, press("今天休館", "ok"));
	}

	@Test
	public void firstMarkerWinsInPhoneUrlClickOrder() {
		// With two markers, phone beats web address and web address beats click, whichever comes
		// first in the text.
		assertEquals("tel:02", press("網址：http://a.example\n電話：02", "打電話").getData().toString());
		assertEquals("http://a.example", press("點選：3\n網址：http://a.example", "開網址").getData().toString());
	}

	/**
	 * True when any log line under the BmpActivity tag equals message exactly, so logged("")
	 * matches only an empty line.
	 */
	static boolean logged(String message) {
		for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("BmpActivity")) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	/** The maker's service host has no bundled certificate, so its reply is "" without a connection. */
	@Test
	public void storedRegistrationIsHandedToTheRegistrationTask() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The registration id and the AesCrypto-encrypted user name are stored under the
		// preference names the activity reads. The expected log line is the decoded name followed
		// by a comma.
		context.getSharedPreferences("gcm", 0).edit().putString("regId", "reg-42").commit();
		context.getSharedPreferences("elib.ini", 0).edit()
				.putString("1qaz", AesCrypto.encrypt("user01".getBytes())).commit();
		Robolectric.buildActivity(BmpActivity.class).setup();
		Device.idleUntil(() -> logged("user01,"));
		assertTrue(logged("user01,"));
		// The gcm preferences are cleared so that later tests start without a registration.
		context.getSharedPreferences("gcm", 0).edit().clear().commit();
	}

	@Test
	public void menuPickChecksTheServiceAndSurvivesAFailingPortal() throws Exception {
		BmpActivity activity = Robolectric.buildActivity(BmpActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.main_list);
		// checks only grows, so the count before the click is the index of this click's entry.
		int before = PortalStandIn.checks.size();
		shadowOf(list).performItemClick(8);
		Device.idleUntil(() -> PortalStandIn.checks.size() > before && logged(""));
		// Row 8 sends the service id to the portal check and then opens UtlActivity.
		assertEquals("YOUR_SERVICE_ID", PortalStandIn.checks.get(before));
		assertEquals(UtlActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The portal handler is removed from the sites map: row 0 must still open BmpSubActivity,
		// and no check may be recorded. finally puts the handler back for the other tests.
		Object portal = NetworkStandIn.sites.remove("hamifans.emome.net");
		try {
			shadowOf(list).performItemClick(0);
			// A fixed wait, since no recorded check exists to wait for.
			Thread.sleep(500);
			assertEquals(before + 1, PortalStandIn.checks.size());
			assertEquals(BmpSubActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		} finally {
			NetworkStandIn.sites.put("hamifans.emome.net", (com.sun.net.httpserver.HttpHandler) portal);
		}
	}
}
