/*
 * Checks the nearby-place search: a preset keyword row or a typed keyword starts a search, a
 * simulated GPS fix supplies the position, and the result rows offer call, map and search actions.
 * Each test gets a fresh GpsActivity from setUp after Device.setUp, and fixAt feeds one fix
 * through the shadow LocationManager. Tests wait on the activity's detailPending and searchResults
 * fields rather than on a fixed time.
 */
package com.galvonex.batol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(NetRunner.class)
public class GpsActivityTest {
	GpsActivity activity;

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		activity = Robolectric.buildActivity(GpsActivity.class).setup().get();
	}

	/**
	 * Sends one GPS-provider fix to the listeners registered with the location service. Tests call
	 * it only after the search has been started.
	 */
	private void fixAt(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	@Test
	public void keywordSearchListsTheNearestPlacesWithActions() throws Exception {
		ListAdapter presets = activity.getListAdapter();
		assertEquals("1 醫院", presets.getItem(0));
		assertEquals("自行輸入關鍵字", presets.getItem(presets.getCount() - 1));

		shadowOf(activity.getListView()).performItemClick(0);
		assertEquals("正在搜尋附近的「醫院」請稍候", activity.getListAdapter().getItem(0));
		fixAt(25.1702, 121.4410);
		// Waits for three results and no outstanding detail lookups before the row text, which
		// includes address and phone, is read.
		Device.idleUntil(() -> activity.detailPending == 0 && activity.searchResults.size() == 3);
		assertEquals("1.淡水馬偕醫院，251新北市淡水區民生路45號，電話:0228094661", activity.getListAdapter().getItem(0));
		assertEquals("3.台大醫院，100台北市中正區中山南路7號，電話:0223123456", activity.getListAdapter().getItem(2));

		shadowOf(activity.getListView()).performItemClick(0);
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		// The one dialog is reused: positive dials, neutral opens a map query on the encoded
		// address and negative starts a search with the place name as query. Each click is
		// followed by idle so the launch is queued before it is read.
		actions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals("tel:0228094661", shadowOf(activity).getNextStartedActivity().getData().toString());
		actions.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Device.idle();
		assertEquals("geo:0,0?q=" + android.net.Uri.encode("251新北市淡水區民生路45號"),
				shadowOf(activity).getNextStartedActivity().getData().toString());
		actions.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.idle();
		assertEquals("淡水馬偕醫院", shadowOf(activity).getNextStartedActivity().getStringExtra("query"));
	}

	@Test
	public void ownKeywordComesFromTheInputDialog() throws Exception {
		shadowOf(activity.getListView()).performItemClick(activity.getListAdapter().getCount() - 1);
		Intent form = shadowOf(activity).getNextStartedActivity();
		// The keyword row must launch the input form with DialogType 7.
		assertEquals(7, form.getIntExtra("DialogType", 0));
		// Stands for the form returning the typed keyword in the word extra.
		shadowOf(activity).receiveResult(form, android.app.Activity.RESULT_OK, new Intent().putExtra("word", "郵局"));
		fixAt(25.0458, 121.5134);
		Device.idleUntil(() -> activity.detailPending == 0 && activity.searchResults.size() == 2);
		assertEquals("1.台北郵局，100台北市中正區忠孝西路一段114號，電話:0223114211", activity.getListAdapter().getItem(0));
	}
}
