/*
 * Drives the bus timetable screens through Robolectric, with network requests answered by the
 * handlers in NetworkStandIn.sites. The helpers chain in a fixed order: city opens a city from the
 * menu, category opens one of its route lists, and pick taps a row and waits for the query to end
 * so the adapter rows can be read. setUp and tearDown delete the favourites file, so each test
 * starts and ends with no saved favourites. Some tests remove a host's handler from that shared
 * map to force a failure or a fallback, and put it back in finally.
 */
package com.galvonex.batol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.NetworkStandIn;

@RunWith(NetRunner.class)
public class BusTest {
	/**
	 * The favourites file the route screen writes to; tests read it directly to check the saved
	 * line.
	 */
	static final File FAVORITES = new File("/sdcard/csr/favoriteBus.txt");

	@Before
	public void setUp() throws Exception {
		// Device.setUp mounts /sdcard and clears SpeechHelper.tts, so the speech helper gets its
		// context and is initialised only after it.
		Device.setUp();
		FAVORITES.delete();
		SpeechHelper.context = org.robolectric.RuntimeEnvironment.getApplication();
		SpeechHelper.init();
	}

	/** The phone keeps none of the tests' favourites. */
	@After
	public void tearDown() {
		FAVORITES.delete();
	}

	/**
	 * Copies every adapter row into a list, so a whole screen compares in one assertEquals; an
	 * empty adapter gives an empty list.
	 */
	static List<Object> rows(ListAdapter adapter) {
		Object[] rows = new Object[adapter.getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = adapter.getItem(i);
		}
		return Arrays.asList(rows);
	}

	/** Picks a city on the bus menu and waits for its route categories. */
	static BusCategoryActivity city(int row) throws Exception {
		final BusMainActivity menu = Robolectric.buildActivity(BusMainActivity.class).setup().get();
		shadowOf((ListView) menu.findViewById(R.id.busmain_list)).performItemClick(row);
		// The category screen is started only after the click's work is done, so this idles until
		// a started activity is queued; Device.next then builds it from that intent.
		Device.idleUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
		return Device.next(menu, BusCategoryActivity.class);
	}

	/**
	 * Unlike city, this does not idle, and callers read the route rows at once.
	 */
	static BusActivity category(BusCategoryActivity categories, int row) {
		shadowOf((ListView) categories.findViewById(R.id.buscategory_list)).performItemClick(row);
		return Device.next(categories, BusActivity.class);
	}

	/** Taps a row of the route screen and waits for the query it starts. */
	static void pick(final BusActivity bus, int row) throws Exception {
		shadowOf(bus.getListView()).performItemClick(row);
		// Done when no progress dialog was made or it has closed; idleUntil gives up after 10 s
		// without failing, so a hang surfaces as a wrong row in a later assertion.
		Device.idleUntil(() -> bus.progressDialog == null || !bus.progressDialog.isShowing());
	}

	@Test
	public void taipeiRouteShowsDirectionsAndStopEstimates() throws Exception {
		BusMainActivity menu = Robolectric.buildActivity(BusMainActivity.class).setup().get();
		assertEquals(5, ((ListView) menu.findViewById(R.id.busmain_list)).getAdapter().getCount());

		// Row 2 of the five-row menu is Taipei, as the title check confirms.
		BusCategoryActivity categories = city(2);
		assertEquals("選擇台北市路線", categories.getTitle());
		assertEquals(Arrays.asList("搜尋", "紅線", "藍線"), rows(((ListView) categories.findViewById(R.id.buscategory_list)).getAdapter()));
		// Row 1 is 紅線, whose routes are 紅1 and 紅2.
		BusActivity bus = category(categories, 1);
		assertEquals(Arrays.asList("紅1", "紅2"), rows(bus.getListAdapter()));

		// Picking 紅2 replaces the routes with its two directions on the same screen; picking row 0
		// then loads that direction's stops.
		pick(bus, 1);
		assertEquals(Arrays.asList("紅2往忠孝敦化方向", "紅2往市政府方向"), rows(bus.getListAdapter()));
		pick(bus, 0);
		List<Object> stops = rows(bus.getListAdapter());
		assertEquals("重新整理", stops.get(0));
		// Estimates change with the time of day, so only their form is checked: minutes or 進站中.
		assertTrue(stops.get(1).toString(), stops.get(1).toString().matches("1\\. 市政府,(\\d+分|進站中)"));
		assertEquals("2. 國父紀念館,交管不停靠", stops.get(2));
		// Row 0 is 重新整理; it reloads the same stops, so the count and viewState 2 are unchanged.
		pick(bus, 0);
		assertEquals(stops.size(), bus.getListAdapter().getCount());
		assertEquals(2, bus.viewState);

		// Row 3 is stop 3 忠孝敦化; the first item of its dialog adds it to favourites, announced by
		// both a toast and speech.
		shadowOf(bus.getListView()).performItemClick(3);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Device.idle();
		String added = "台北市紅2往忠孝敦化方向3.忠孝敦化加入我的最愛";
		assertEquals(added, ShadowToast.getTextOfLatestToast());
		assertEquals(added, Device.lastSpoken());
		// The favourite is saved as one comma-separated line ending in a newline.
		assertEquals("台北市,1002,紅2,0,往忠孝敦化方向,2013,忠孝敦化\n", new String(Files.readAllBytes(FAVORITES.toPath()), "UTF-8"));

		// Each back press steps one level up: from stops (viewState 2) to directions (1), then to
		// the route list.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		bus.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, bus.viewState);
		bus.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(Arrays.asList("紅1", "紅2"), rows(bus.getListAdapter()));
		// Menu item 1 finishes with RESULT_OK and GO_HOME set.
		shadowOf(bus).clickMenuItem(1);
		assertEquals(Activity.RESULT_OK, shadowOf(bus).getResultCode());
		assertTrue(shadowOf(bus).getResultIntent().getBooleanExtra("GO_HOME", false));
	}

	@Test
	public void newTaipeiAndTaichungCataloguesAndTheBuiltInFallback() throws Exception {
		// Row 3 is New Taipei, whose categories are districts.
		BusCategoryActivity newTaipei = city(3);
		assertEquals(Arrays.asList("板橋區", "新莊區"), rows(((ListView) newTaipei.findViewById(R.id.buscategory_list)).getAdapter()));
		BusActivity bus = category(newTaipei, 0);
		pick(bus, 0);
		assertEquals(Arrays.asList("99往府中站牌方向", "99往板橋車站方向"), rows(bus.getListAdapter()));
		pick(bus, 1);
		// New Taipei estimates take other forms than Taipei's, such as 約N分鐘 or 將到站.
		assertTrue(rows(bus.getListAdapter()).get(1).toString().matches("1\\. 捷運府中,(約\\d+分鐘|將到站|進站中)"));

		// Row 4 is Taichung; its category 1 lists only route 160, and two picks of row 0 choose a
		// direction and then load its stops.
		BusActivity taichung = category(city(4), 1);
		assertEquals(Arrays.asList("160"), rows(taichung.getListAdapter()));
		pick(taichung, 0);
		pick(taichung, 0);
		assertTrue(rows(taichung.getListAdapter()).get(3).toString().matches("3\\. 逢甲大學,(\\d+分|進站中)"));

		// With this host's handler removed and area set to 1, picking a route must show the
		// network error dialog and leave viewState at 0.
		Object feed = NetworkStandIn.sites.remove("203.0.113.23");
		try {
			BusActivity failing = category(city(3), 0);
			failing.area = 1;
			pick(failing, 0);
			assertEquals("無法取得資料，請確認網路連線後再試一次。", Device.dialogMessage());
			assertEquals(0, failing.viewState);
		} finally {
			// The handler goes back even if an assertion fails, since NetworkStandIn.sites
			// outlasts this test.
			NetworkStandIn.sites.put("203.0.113.23", (com.sun.net.httpserver.HttpHandler) feed);
		}

		// With this host gone, Taipei shows a built-in catalogue of 11 categories, whose row 1
		// still lists 紅1 and 紅2.
		Object server = NetworkStandIn.sites.remove("203.0.113.10");
		try {
			BusCategoryActivity builtIn = city(2);
			assertEquals(11, ((ListView) builtIn.findViewById(R.id.buscategory_list)).getAdapter().getCount());
			assertEquals(Arrays.asList("紅1", "紅2"), rows(category(builtIn, 1).getListAdapter()));
		} finally {
			NetworkStandIn.sites.put("203.0.113.10", (com.sun.net.httpserver.HttpHandler) server);
		}
	}

	/** A reminder of 5 minutes on a stop whose bus is due sounds at the next refresh (30 s). */
	@Test
	public void arrivalReminderSoundsAtTheNextRefresh() throws Exception {
		// Category 2 is opened in both Taipei and Taichung, so the reminder is checked for each
		// area.
		BusActivity taipei = category(city(2), 2);
		BusActivity taichung = category(city(4), 2);
		for (BusActivity bus : new BusActivity[] { taipei, taichung }) {
			// Menu item 2 offers four refresh intervals; the first is taken, which the test's own
			// comment puts at 30 s.
			shadowOf(bus).clickMenuItem(2);
			AlertDialog intervals = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(4, intervals.getListView().getCount());
			intervals.getListView().performItemClick(null, 0, 0);
			pick(bus, 0);
			pick(bus, 0);
			// Row 1 is the first stop; items 1 and then 4 of the dialogs that follow set a
			// 5-minute reminder.
			shadowOf(bus.getListView()).performItemClick(1);
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
			assertEquals(5, bus.remindMinutes);
			// The user waits with the phone's screen off: the screen is paused and stopped.
			Instrumentation phone = ReflectionHelpers.getField(bus, "mInstrumentation");
			phone.callActivityOnPause(bus);
			phone.callActivityOnStop(bus);
		}
		// Sleeps past the 30 s refresh in real time, then idles so the refresh results post and
		// the reminder can sound.
		Thread.sleep(31000);
		Device.idle();
		for (BusActivity bus : new BusActivity[] { taipei, taichung }) {
			SoundPool sounds = ReflectionHelpers.getField(bus, "soundPool");
			// The failure message names the area of the screen that stayed silent.
			assertTrue(bus.area + "", shadowOf(sounds).wasResourcePlayed(R.raw.bus));
		}
	}

	@Test
	public void stopsWithoutWholeNamesGiveNoDirections() throws Exception {
		// New Taipei's category 1 lists 635 and 636; route 636's stops have no whole names, so
		// picking it empties the list.
		BusActivity bus = category(city(3), 1);
		assertEquals(Arrays.asList("635", "636"), rows(bus.getListAdapter()));
		pick(bus, 1);
		// The progress dialog must have been made and then closed, not left showing.
		assertTrue(!bus.progressDialog.isShowing());
		assertEquals(Arrays.asList(), rows(bus.getListAdapter()));
	}

	@Test
	public void moreThanTwentyAreasAreAllListed() throws Exception {
		// Builds an area page with 21 select boxes, each holding a blank-valued label option and
		// one valued option.
		final StringBuilder page = new StringBuilder("<form>\n");
		for (int i = 1; i <= 21; i++) {
			page.append("<select name=\"a" + i + "\">\n<option value=\"\">區" + i + "</option>\n<option value='" + i + "'>" + i + "</option></select>\n");
		}
		// put returns the previous handler, which the finally block restores.
		Object areas = NetworkStandIn.sites.put("e-bus.tpc.gov.tw", exchange -> NetworkStandIn.reply(exchange, 200, page.toString()));
		try {
			// All 21 areas must appear, not just the first twenty.
			assertEquals(21, ((ListView) city(3).findViewById(R.id.buscategory_list)).getAdapter().getCount());
		} finally {
			NetworkStandIn.sites.put("e-bus.tpc.gov.tw", (com.sun.net.httpserver.HttpHandler) areas);
		}
	}

	@Test
	public void announcementsListEachPieceOfTheNotice() {
		BusAnnouncement notices = Robolectric.buildActivity(BusAnnouncement.class).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.main_list);
		// Clicking row 0 replaces the list with the pieces of that notice.
		shadowOf(list).performItemClick(0);
		assertEquals(Arrays.asList("緊急公告：台北車站站位調整", "0501 起 307 路改道繞駛"), rows(list.getAdapter()));
	}
}
