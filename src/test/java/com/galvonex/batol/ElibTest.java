/*
 * Drives the e-library screen against local servers, with every AsyncTask download held in a
 * PausedExecutorService until waitForList runs it. setUp clears elib.ini, so each test starts with
 * no saved login; saveLogin writes an encrypted user and password under the keys the screen reads.
 * Tests click rows or answer the form activities through receiveResult, then call waitForList so
 * queued downloads run and post their results before any row is read. Server-side effects such as
 * bookmarks and favourites are checked through the maps in ElibStandIn.
 */
package com.galvonex.batol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import standin.ElibStandIn;

@RunWith(NetRunner.class)
public class ElibTest {

	/** The e-library's downloads wait here until the test lets them run, as a slow network would. */
	static PausedExecutorService network;

	/**
	 * The executor is swapped in before any activity is built, so the first download already
	 * queues instead of running.
	 */
	@Before
	public void setUp() throws Exception {
		Device.setUp();
		network = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(network);
		// commit, not apply, so the cleared preferences are on disk before the screen reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("elib.ini", 0).edit().clear().commit();
	}

	/**
	 * Both values go through AesCrypto.encrypt and are stored under the keys 1qaz and 2wsx.
	 */
	static void saveLogin(String user, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("elib.ini", 0).edit()
				.putString("1qaz", AesCrypto.encrypt(user.getBytes())).putString("2wsx", AesCrypto.encrypt(password.getBytes())).commit();
	}

	/** Opens the e-library with the given intent and waits for its first list. */
	static ElibActivity open(Intent intent) throws Exception {
		final ElibActivity elib = Robolectric.buildActivity(ElibActivity.class, intent).setup().get();
		waitForList(elib);
		return elib;
	}

	/**
	 * Runs up to five rounds, because a download's result can queue another; it stops early once
	 * nothing is queued, and tasks chained beyond five rounds stay unrun.
	 */
	static void waitForList(final ElibActivity elib) throws Exception {
		for (int i = 0; i < 5 && network.hasQueuedTasks(); i++) {
			network.runAll();
			Device.idle();
		}
	}

	/**
	 * Reuses the bus test's helper, since both screens read their rows from a ListAdapter.
	 */
	static List<Object> rows(ElibActivity elib) {
		return BusTest.rows(elib.getListAdapter());
	}

	static void click(ElibActivity elib, int row) throws Exception {
		shadowOf(elib.getListView()).performItemClick(row);
		waitForList(elib);
	}

	/**
	 * Collects the message of every alert dialog shown, not only the latest, because a later
	 * dialog can cover the one being checked.
	 */
	static List<String> shownMessages() {
		List<String> messages = new java.util.ArrayList<String>();
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			}
		}
		return messages;
	}

	@Test
	public void loginFormAndStoredLoginOpenTheLibrary() throws Exception {
		// With a wrong stored password no dialog appears until the queued login runs; then it
		// reports 登入失敗.
		saveLogin("reader01", "wrong");
		ElibActivity elib = Robolectric.buildActivity(ElibActivity.class).setup().get();
		assertEquals(null, Device.dialogMessage());
		waitForList(elib);
		assertEquals("登入失敗", Device.dialogMessage());
		// OK on that dialog opens the login form (DialogType 2); the answer it is given holds a
		// password with &, + and a space, and the menu still loads.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent form = shadowOf(elib).getNextStartedActivity();
		assertEquals(2, form.getIntExtra("DialogType", 0));
		shadowOf(elib).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("1qaz", "reader03").putExtra("2wsx", "p&ss+w 3"));
		waitForList(elib);
		assertEquals("1 會員登入", rows(elib).get(0));
		assertEquals("# 回主選單", rows(elib).get(rows(elib).size() - 1));

		// A second open with no form shows the same menu, so the login from the form was stored.
		ElibActivity again = open(new Intent());
		assertEquals(rows(elib), rows(again));
	}

	@Test
	public void unauthorisedPhoneIsRefusedAndTheLibraryCloses() throws Exception {
		// reader02 is refused: the dialog shows, no list is set, and OK finishes the screen.
		saveLogin("reader02", "pass02");
		ElibActivity elib = Robolectric.buildActivity(ElibActivity.class).setup().get();
		waitForList(elib);
		assertEquals("抱歉！此手機未授權使用本軟體", Device.dialogMessage());
		assertEquals(null, elib.getListAdapter());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertTrue(elib.isFinishing());
	}

	@Test
	public void bookIsReadAloudAndItsPositionKeptOnTheServer() throws Exception {
		saveLogin("reader01", "pass01");
		ElibActivity elib = open(new Intent());
		// Row 2 lists the books, ending with the back row.
		click(elib, 2);
		assertEquals(Arrays.asList("1 小王子", "2 龜兔賽跑", "# 回主選單"), rows(elib));
		shadowOf(elib.getListView()).performItemClick(0);
		waitForList(elib);
		Intent reader = shadowOf(elib).getNextStartedActivity();
		// A book never read before starts at position 0.
		assertEquals(0, reader.getIntExtra("BookmarkPos", -1));
		// Setting up the reader starts the reading service; Device.readAloud runs it and returns
		// what was spoken.
		Robolectric.buildActivity(BookActivity.class, reader).setup();
		assertEquals("小王子住在一顆很小的星球上。", Device.readAloud().get(0));

		BookActivity book = Robolectric.buildActivity(BookActivity.class, reader).setup().get();
		// Back from the reader at position 8 returns its result to the library, which sends it to
		// the server; the server then holds 6 for this user and book.
		book.BookmarkPos = 8;
		book.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(elib).receiveResult(reader, Activity.RESULT_OK, shadowOf(book).getResultIntent());
		waitForList(elib);
		assertEquals(Integer.valueOf(6), ElibStandIn.bookmarks.get("reader01|prince.txt"));
		assertEquals(Arrays.asList("1 小王子", "2 龜兔賽跑", "# 回主選單"), rows(elib));
		shadowOf(elib.getListView()).performItemClick(0);
		waitForList(elib);
		// Reopening the same book starts at the position kept on the server.
		assertEquals(6, shadowOf(elib).getNextStartedActivity().getIntExtra("BookmarkPos", -1));

		// The first back returns to the book list and the second to the main menu.
		for (String first : new String[] { "1 小王子", "1 會員登入" }) {
			elib.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			waitForList(elib);
			assertEquals(first, rows(elib).get(0));
		}
	}

	@Test
	public void audioLessonsAndWebLinksOpenOutside() throws Exception {
		saveLogin("reader01", "pass01");
		ElibActivity elib = open(new Intent());
		// Row 3 opens FileChooser with the lesson's link and name, and row 5 opens the web page by
		// its URI.
		shadowOf(elib.getListView()).performItemClick(3);
		Intent lesson = shadowOf(elib).getNextStartedActivity();
		assertEquals(FileChooser.class.getName(), lesson.getComponent().getClassName());
		assertEquals("https://books.elib.example/learn/lesson1.mp3", lesson.getStringExtra("LearnFile"));
		assertEquals("有聲課程", lesson.getStringExtra("LearnName"));
		shadowOf(elib.getListView()).performItemClick(5);
		assertEquals("https://www.example.org/", shadowOf(elib).getNextStartedActivity().getData().toString());
		// Drains anything the clicks queued, so no download is left for the next test.
		waitForList(elib);
	}

	@Test
	public void searchFormsSendBig5ValuesAndListTheResults() throws Exception {
		saveLogin("reader01", "pass01");
		ElibActivity elib = open(new Intent());
		// Each row holds the menu row, the expected DialogType, the field to fill, its value and
		// the expected first result.
		Object[][] forms = { { 1, 3, "bookname", "龜兔", "1 龜兔賽跑" }, { 6, 4, "name", "台積電", "1 台積電" },
				{ 7, 5, "word", "apple", "1 apple" }, { 8, 6, "point", "合谷", "1 合谷" } };
		for (Object[] form : forms) {
			shadowOf(elib.getListView()).performItemClick((Integer) form[0]);
			Intent dialog = shadowOf(elib).getNextStartedActivity();
			assertEquals(form[1], dialog.getIntExtra("DialogType", 0));
			// Every field is sent as an empty string, with only this form's own field filled in.
			Intent values = new Intent().putExtra("bookname", "").putExtra("author", "").putExtra("publisher", "")
					.putExtra("name", "").putExtra("s_no", "").putExtra("subject", "").putExtra("word", "")
					.putExtra("line", "").putExtra("point", "").putExtra("area", "").putExtra("point_no", "")
					.putExtra((String) form[2], (String) form[3]);
			shadowOf(elib).receiveResult(dialog, Activity.RESULT_OK, values);
			waitForList(elib);
			assertEquals(Arrays.asList(form[4], "# 回主選單"), rows(elib));
			// Back returns to the menu before the next form is opened.
			elib.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			waitForList(elib);
		}
		// Row 6 again, searching 鴻海; opening its first result reads the company's entry aloud.
		click(elib, 6);
		shadowOf(elib).receiveResult(shadowOf(elib).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("name", "鴻海").putExtra("s_no", "").putExtra("subject", ""));
		waitForList(elib);
		shadowOf(elib.getListView()).performItemClick(0);
		waitForList(elib);
		Robolectric.buildActivity(BookActivity.class, shadowOf(elib).getNextStartedActivity()).setup();
		assertEquals("鴻海，股票代號2317，電子業。", Device.readAloud().get(0));
	}

	@Test
	public void favouritesAreAddedAndRemovedFromTheLongPressMenu() throws Exception {
		saveLogin("reader01", "pass01");
		// Server favourites are cleared first, so the list after the add holds only this book.
		ElibStandIn.favorites.clear();
		ElibActivity elib = open(new Intent());
		click(elib, 2);
		ListView list = elib.getListView();
		// A long press on row 1, then FAVORITE_ID, adds 龜兔賽跑; the server stores it for reader01 as
		// 3/2.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf(elib).clickMenuItem(ElibActivity.FAVORITE_ID);
		assertEquals("已將「龜兔賽跑」加到我的最愛。", Device.dialogMessage());
		assertEquals(Arrays.asList("3/2"), ElibStandIn.favorites.get("reader01"));

		ElibActivity favourites = open(new Intent());
		// Row 4 lists the favourites.
		click(favourites, 4);
		assertEquals(Arrays.asList("1 龜兔賽跑", "# 回主選單"), rows(favourites));
		list = favourites.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(favourites).clickMenuItem(ElibActivity.DELETE_ID);
		// shownMessages is used because the reload after removal can show a later dialog.
		assertTrue(shownMessages().contains("已將「龜兔賽跑」移除我的最愛。"));
		waitForList(favourites);
		// After the reload only the back row is left.
		assertEquals(Arrays.asList("# 回主選單"), rows(favourites));
	}

	@Test
	public void learningVoiceQueryPushLinkAndHelpMeSeeHandOff() throws Exception {
		saveLogin("reader01", "pass01");
		// VoiceCommand E_Learning opens the learning list directly, so back finishes the screen
		// instead of going to the menu.
		ElibActivity learning = open(new Intent().putExtra("VoiceCommand", "E_Learning"));
		assertEquals(Arrays.asList("1 第一課 認識手機", "# 回主選單"), rows(learning));
		learning.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(learning.isFinishing());

		// A query-style VoiceCommand and a push message id also open lists directly; message 99
		// fails with a network error dialog.
		assertEquals("1 小王子", rows(open(new Intent().putExtra("VoiceCommand", "vc1=ct&vc2=3"))).get(0));
		assertEquals("1 第一課 認識手機", rows(open(new Intent().putExtra("message", "12"))).get(0));
		open(new Intent().putExtra("message", "99"));
		assertEquals("網路連線失敗", Device.dialogMessage());

		// E_HelpMeSee hands off to HelpMeSeeActivity with FLAG_ACTIVITY_CLEAR_TOP set.
		ElibActivity handOff = open(new Intent().putExtra("VoiceCommand", "E_HelpMeSee"));
		Intent next = shadowOf(handOff).getNextStartedActivity();
		assertEquals(HelpMeSeeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void formsReturnTheirFieldsAndAnEmptyFormCancels() {
		// The login form returns its two fields under 1qaz and 2wsx with RESULT_OK.
		DialogActivity form = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("DialogType", 2)).setup().get();
		((android.widget.EditText) form.findViewById(R.id.edit_userid)).setText("reader01");
		((android.widget.EditText) form.findViewById(R.id.edit_password)).setText("pass01");
		form.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("reader01", shadowOf(form).getResultIntent().getStringExtra("1qaz"));
		assertEquals("pass01", shadowOf(form).getResultIntent().getStringExtra("2wsx"));

		// A phone without push messages still logs in.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.google.android.gsf");
		// With the push framework package removed, the same form still finishes with RESULT_OK.
		DialogActivity noPush = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("DialogType", 2)).setup().get();
		((android.widget.EditText) noPush.findViewById(R.id.edit_userid)).setText("reader01");
		((android.widget.EditText) noPush.findViewById(R.id.edit_password)).setText("pass01");
		noPush.findViewById(R.id.btn_ok).performClick();
		assertTrue(noPush.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(noPush).getResultCode());

		// Form type 6 submitted with nothing filled in finishes with RESULT_CANCELED.
		DialogActivity empty = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("DialogType", 6)).setup().get();
		empty.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
		assertTrue(empty.isFinishing());
	}
}
