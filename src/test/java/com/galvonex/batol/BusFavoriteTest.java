/*
 * Tests the favourites screen, and the route timetable it opens, against estimates that change
 * from run to run. The favourites file is rewritten before each test and deleted after it. Each
 * line has seven comma fields, and a row shows fields 0, 2, 4 and 6 followed by an estimate.
 * Helpers build the screen, tap rows, press dialog buttons, count refresh threads and open routes.
 * Refresh rounds take 30 s, so some tests sleep past one round.
 */
package com.galvonex.batol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.SoundPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(NetRunner.class)
public class BusFavoriteTest {
	static final File FAVORITES = BusTest.FAVORITES;
	static final String TAIPEI = "台北市,1011,藍1,0,往古亭方向,2021,公館\n";
	static final String NEW_TAIPEI = "新北市,1101,99,0,往府中站牌方向,板橋車站,板橋車站\n";
	static final String TAICHUNG = "台中市,300,300,0,往市政府方向,3011,台中車站\n";
	static final String CLOSED = "台北市,1002,紅2,0,往忠孝敦化方向,2012,國父紀念館\n";

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		SpeechHelper.context = RuntimeEnvironment.getApplication();
		SpeechHelper.init();
		FAVORITES.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(FAVORITES);
		out.write((TAIPEI + NEW_TAIPEI + TAICHUNG + CLOSED).getBytes("UTF-8"));
		out.close();
	}

	/** The phone keeps none of the tests' favourites. */
	@After
	public void tearDown() {
		FAVORITES.delete();
	}

	static BusFavoriteActivity favorites() throws Exception {
		final BusFavoriteActivity activity = Robolectric.buildActivity(BusFavoriteActivity.class).setup().get();
		// Rows read 查詢中 until their first query answers, so the screen is returned only after
		// every row has settled.
		Device.idleUntil(() -> !BusTest.rows(activity.getListAdapter()).toString().contains("查詢中"));
		return activity;
	}

	static AlertDialog tap(BusFavoriteActivity activity, int row) {
		shadowOf(activity.getListView()).performItemClick(row);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling after the click runs the work it posts before the next assert.
		Device.idle();
	}

	@Test
	public void favouritesShowLiveEstimatesForEachCity() throws Exception {
		List<Object> rows = BusTest.rows(favorites().getListAdapter());
		assertEquals(4, rows.size());
		assertEquals("台北市,藍1,往古亭方向,公館,進站中", rows.get(0));
		// Estimates vary, so these rows are matched against the forms each city prints and not
		// compared with fixed text.
		assertTrue(rows.get(1).toString(), rows.get(1).toString().matches("新北市,99,往府中站牌方向,板橋車站,(約\\d+分鐘|將到站|進站中)"));
		assertTrue(rows.get(2).toString(), rows.get(2).toString().matches("台中市,300,往市政府方向,台中車站,(\\d+分|進站中)"));
		assertEquals("台北市,紅2,往忠孝敦化方向,國父紀念館,交管不停靠", rows.get(3));
	}

	@Test
	public void unknownStopCannotBeQueriedAndUnknownCityTakesThePreviousOne() throws Exception {
		FileOutputStream out = new FileOutputStream(FAVORITES);
		// The unknown city comes right after a Taipei line, and the last line names a stop that
		// does not exist.
		out.write((TAIPEI + "高雄市,1002,紅2,0,往忠孝敦化方向,2012,國父紀念館\n" + "新北市,1101,99,0,往府中站牌方向,不存在,不存在\n").getBytes("UTF-8"));
		out.close();
		List<Object> rows = BusTest.rows(favorites().getListAdapter());
		assertEquals("高雄市,紅2,往忠孝敦化方向,國父紀念館,交管不停靠", rows.get(1));
		assertEquals("新北市,99,往府中站牌方向,不存在,目前暫不提供查詢", rows.get(2));
	}

	@Test
	public void removingAskesFirstAndRewritesTheFile() throws Exception {
		BusFavoriteActivity activity = favorites();
		// Negative on the row dialog asks to remove the row; negative on the confirmation cancels,
		// so the file stays as it was.
		press(tap(activity, 1), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		press(confirm, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(TAIPEI + NEW_TAIPEI + TAICHUNG + CLOSED, new String(Files.readAllBytes(FAVORITES.toPath()), "UTF-8"));
		press(tap(activity, 1), AlertDialog.BUTTON_NEGATIVE);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// Row 1 was NEW_TAIPEI, so the other three lines stay in order.
		assertEquals(TAIPEI + TAICHUNG + CLOSED, new String(Files.readAllBytes(FAVORITES.toPath()), "UTF-8"));
		Device.idleUntil(() -> !BusTest.rows(activity.getListAdapter()).toString().contains("查詢中"));
		assertEquals(3, activity.getListAdapter().getCount());
		// The old rows' refresh chains end at their next round, leaving one for each row.
		Thread.sleep(31000);
		Device.idleUntil(() -> refreshChains(activity) == 3);
		assertEquals(3, refreshChains(activity));
	}

	static int refreshChains(BusFavoriteActivity activity) {
		int running = 0;
		// && binds tighter than ||, so each type check pairs with its own activity test, and
		// threads of other screens are not counted.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof FavoriteTaipeiRefreshThread && ((FavoriteTaipeiRefreshThread) thread).activity == activity
					|| thread instanceof FavoriteNewTaipeiRefreshThread && ((FavoriteNewTaipeiRefreshThread) thread).activity == activity
					|| thread instanceof FavoriteTaichungRefreshThread && ((FavoriteTaichungRefreshThread) thread).activity == activity) {
				running++;
			}
		}
		return running;
	}

	/** Opens the route of favourite row and waits for its stop list. */
	static BusFavoriteTimetableActivity route(int row) throws Exception {
		BusFavoriteActivity activity = favorites();
		// Positive on the row dialog opens the route, finishes the favourites screen and starts
		// the timetable.
		press(tap(activity, row), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		final BusFavoriteTimetableActivity timetable = Device.next(activity, BusFavoriteTimetableActivity.class);
		// A count above two means the back row plus at least two stops.
		waitAcrossRefresh(() -> timetable.dataReady && timetable.getListAdapter().getCount() > 2);
		return timetable;
	}

	/**
	 * The first query and the 30 s refresh chain share one status; when the chain's reset wins,
	 * the list says 目前暫不提供查詢 until the next refresh redraws it.
	 */
	static void waitAcrossRefresh(java.util.function.BooleanSupplier listed) throws InterruptedException {
		// There are at most four idleUntil calls, and each loop first checks listed, so a list
		// drawn only after a later refresh is still caught.
		for (int wait = 0; wait < 4 && !listed.getAsBoolean(); wait++) {
			Device.idleUntil(listed);
		}
	}

	@Test
	public void routeOfAFavouriteListsItsStopsAndAddsAnother() throws Exception {
		BusFavoriteTimetableActivity timetable = route(1);
		assertEquals("我的最愛 - 新北市,99,往府中站牌方向", timetable.getTitle());
		List<Object> rows = BusTest.rows(timetable.getListAdapter());
		assertEquals("返回我的最愛", rows.get(0));
		// Stop rows are numbered from 1, so row index 2 shows stop "2.".
		assertTrue(rows.get(2).toString(), rows.get(2).toString().matches("2\\. 府中站牌,(約\\d+分鐘|將到站|進站中)"));

		shadowOf(timetable.getListView()).performItemClick(2);
		// Item 0 of the stop's dialog adds a favourite; the toast and the speech share one text,
		// and the new line repeats the stop name in its last two fields.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Device.idle();
		String added = "99新北市往府中站牌方向2.府中站牌加入我的最愛";
		assertEquals(added, ShadowToast.getTextOfLatestToast());
		assertEquals(added, Device.lastSpoken());
		assertTrue(new String(Files.readAllBytes(FAVORITES.toPath()), "UTF-8")
				.endsWith(CLOSED + "新北市,1101,99,0,往府中站牌方向,府中站牌,府中站牌\n"));

		// Row 0 finishes the timetable and goes back to the favourites screen.
		shadowOf(timetable.getListView()).performItemClick(0);
		assertTrue(timetable.isFinishing());
		assertEquals(BusFavoriteActivity.class.getName(), shadowOf(timetable).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRouteWithoutWholeStopNamesListsNoStops() throws Exception {
		FileOutputStream out = new FileOutputStream(FAVORITES);
		out.write("新北市,1202,636,0,往乙方向,甲,甲\n".getBytes("UTF-8"));
		out.close();
		BusFavoriteActivity activity = favorites();
		press(tap(activity, 0), AlertDialog.BUTTON_POSITIVE);
		final BusFavoriteTimetableActivity timetable = Device.next(activity, BusFavoriteTimetableActivity.class);
		// The wait ends only when row 0 is not one of emptyMessages, so a status message is not
		// taken for an empty stop list.
		waitAcrossRefresh(() -> timetable.dataReady && !timetable.emptyMessages.contains(timetable.getListAdapter().getItem(0)));
		assertEquals(java.util.Arrays.asList("返回我的最愛"), BusTest.rows(timetable.getListAdapter()));
	}

	/** A reminder on a stop whose bus is due sounds at the next refresh (30 s). */
	@Test
	public void arrivalReminderSoundsAtTheNextRefresh() throws Exception {
		BusFavoriteTimetableActivity taipei = route(0);
		BusFavoriteTimetableActivity taichung = route(2);
		for (BusFavoriteTimetableActivity timetable : new BusFavoriteTimetableActivity[] { taipei, taichung }) {
			shadowOf(timetable.getListView()).performItemClick(1);
			// Item 1 sets a reminder, and item 4 of the next list gives remindMinutes 5.
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
			assertEquals(5, timetable.remindMinutes);
			// The user waits with the phone's screen off: the screen is paused and stopped.
			Instrumentation phone = ReflectionHelpers.getField(timetable, "mInstrumentation");
			// The sound check below needs the refresh chain to keep running while the screen is
			// paused and stopped.
			phone.callActivityOnPause(timetable);
			phone.callActivityOnStop(timetable);
		}
		// 31 s covers one 30 s sleep, and idling then runs the handler that redraws the list and
		// checks the reminder.
		Thread.sleep(31000);
		Device.idle();
		for (BusFavoriteTimetableActivity timetable : new BusFavoriteTimetableActivity[] { taipei, taichung }) {
			SoundPool sounds = ReflectionHelpers.getField(timetable, "soundPool");
			// The title is the failure message, so a failure names the route that stayed silent.
			assertTrue(timetable.getTitle().toString(), shadowOf(sounds).wasResourcePlayed(R.raw.bus));
		}
	}
}
