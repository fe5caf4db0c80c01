/*
 * Drives the file browser, and the readers and players it launches, inside Robolectric against
 * files written into a folder on the emulated SD card. setUp resets the device through
 * Device.setUp and writes five one-byte files whose extensions cover the music, video, image,
 * package and other rows. Tests add their own text or braille files with write and bytes. openDocs
 * builds the chooser and clicks into the docs folder, and row finds a listed file by its trailing
 * name, so no test hard-codes list positions. Readers are reached either through the intents the
 * chooser starts or by building them directly from an intent carrying the FileName and BookmarkPos
 * extras.
 */
package com.galvonex.batol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(NetRunner.class)
public class FileReaderTest {
	/**
	 * Absolute folder that setUp and every test write into; openDocs looks for its last segment,
	 * docs, in the chooser's list.
	 */
	static final String DOCS = "/sdcard/docs";

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// mkdirs also creates missing parents, and its false result for an existing folder is
		// ignored, so running setUp before every test is harmless.
		new File(DOCS).mkdirs();
		// Only the extension of these one-byte files matters to the tests that list or open them.
		// Text and braille files are not written here; each test writes its own content.
		for (String name : new String[] { "c.mp3", "d.mp4", "e.jpg", "f.apk", "g.dat" }) {
			write(name, new byte[] { 1 });
		}
	}

	/**
	 * Creates or truncates DOCS/name with the given bytes and returns the full path, which tests
	 * pass on as the FileName extra.
	 */
	static String write(String name, byte[] content) throws Exception {
		FileOutputStream out = new FileOutputStream(DOCS + "/" + name);
		out.write(content);
		out.close();
		return DOCS + "/" + name;
	}

	/**
	 * Returns head followed by text encoded in the named charset. For example, the three-byte
	 * UTF8_BOM plus a six-byte body gives a nine-byte array. Pass an empty head for a file without
	 * a mark. An unknown charset name makes Charset.forName throw.
	 */
	static byte[] bytes(byte[] head, String text, String charset) {
		byte[] body = text.getBytes(Charset.forName(charset));
		byte[] all = new byte[head.length + body.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(body, 0, all, head.length, body.length);
		return all;
	}

	/** A UTF-8 byte-order mark. */
	static final byte[] UTF8_BOM = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };

	/**
	 * Builds and fully starts a FileChooser and checks the two fixed rows at positions 0 and 1. It
	 * then clicks each row whose text ends with the docs folder label. The count and items are
	 * re-read on each pass, so after the click the loop goes on over the rows of the folder just
	 * opened.
	 */
	private FileChooser openDocs() {
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class).setup().get();
		assertEquals("1 [目錄] 重新整理", chooser.getListAdapter().getItem(0));
		assertEquals("2 [目錄] 回上一層", chooser.getListAdapter().getItem(1));
		for (int i = 0; i < chooser.getListAdapter().getCount(); i++) {
			if (chooser.getListAdapter().getItem(i).toString().endsWith("[目錄] docs")) {
				shadowOf(chooser.getListView()).performItemClick(i);
			}
		}
		return chooser;
	}

	/**
	 * Returns the adapter position of the first row whose text ends with a space and then name.
	 * The leading space keeps a.txt from matching a longer name such as xa.txt. When no row
	 * matches, the test fails with the name as its message.
	 */
	private static int row(FileChooser chooser, String name) {
		for (int i = 0; i < chooser.getListAdapter().getCount(); i++) {
			if (chooser.getListAdapter().getItem(i).toString().endsWith(" " + name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void browsingListsByTypeAndOpensEachKind() throws Exception {
		write("a.txt", bytes(UTF8_BOM, "\r\n第一行\r\n", "UTF-8"));
		write("b.brl", "ab\r\n".getBytes());
		FileChooser chooser = openDocs();
		// Position i+2 shows the number i+3; for example, a.txt at position 2 reads as row 3,
		// because the two fixed rows come first and numbering starts at 1.
		String[] kinds = { "[文件] a.txt", "[點字] b.brl", "[音樂] c.mp3", "[影片] d.mp4", "[影像] e.jpg", "[安裝包] f.apk", "[其他] g.dat" };
		for (int i = 0; i < kinds.length; i++) {
			assertEquals((i + 3) + " " + kinds[i], chooser.getListAdapter().getItem(i + 2));
		}
		// Text and braille open BookActivity and music opens PlayActivity by component. The rest
		// start implicit intents, so for those rows the MIME type is compared instead of a class
		// name.
		String[] opened = { BookActivity.class.getName(), BookActivity.class.getName(), PlayActivity.class.getName(),
				"video/*", "image/*", "application/vnd.android.package-archive", "application/*" };
		for (int i = 0; i < opened.length; i++) {
			// getNextStartedActivity removes the launch it returns, so each pass sees only the
			// intent its own click produced.
			shadowOf(chooser.getListView()).performItemClick(i + 2);
			Intent intent = shadowOf(chooser).getNextStartedActivity();
			assertEquals(opened[i], intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getType());
		}
		// Position 1 is the second fixed row; after it is clicked, the docs folder must be listed
		// again.
		shadowOf(chooser.getListView()).performItemClick(1);
		assertTrue(chooser.getListAdapter().getItem(row(chooser, "docs")).toString().contains("[目錄] docs"));
	}

	@Test
	public void bookIsReadAloudAndResumesAtItsBookmark() throws Exception {
		// A leading CRLF, then twelve sentences, one per line. Since index 0 is the first sentence
		// and index 11 the twelfth, the blank first line yields no spoken entry.
		StringBuilder text = new StringBuilder("\r\n");
		for (int i = 1; i <= 12; i++) {
			text.append("第").append(i).append("句。\r\n");
		}
		write("a.txt", bytes(UTF8_BOM, text.toString(), "UTF-8"));
		FileChooser chooser = openDocs();
		shadowOf(chooser.getListView()).performItemClick(row(chooser, "a.txt"));
		// peek leaves the launch queued for Device.next and keeps the intent for rebuilding the
		// book and for receiveResult below.
		Intent open = shadowOf(chooser).peekNextStartedActivity();
		assertEquals(0, open.getIntExtra("BookmarkPos", -1));
		BookActivity book = Device.next(chooser, BookActivity.class);
		List<String> spoken = Device.readAloud();
		assertEquals("第1句。", spoken.get(0));
		assertEquals("第12句。", spoken.get(11));
		assertTrue(book.isFinishing());

		// The book is rebuilt from the same intent, so its result is matched with the chooser's
		// original request.
		book = Robolectric.buildActivity(BookActivity.class, open).setup().get();
		book.BookmarkPos = 9;
		book.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Delivers the book's result intent to the chooser as if the book had closed with
		// RESULT_OK.
		shadowOf(chooser).receiveResult(open, Activity.RESULT_OK, shadowOf(book).getResultIntent());
		shadowOf(chooser.getListView()).performItemClick(row(chooser, "a.txt"));
		// The book was left at 9, yet the reopening intent must carry 7, so the bookmark handed
		// back is not the raw field value.
		assertEquals(7, shadowOf(chooser).getNextStartedActivity().getIntExtra("BookmarkPos", -1));
	}

	@Test
	public void charsetsFollowTheByteOrderMark() throws Exception {
		// The same two lines in three encodings: UTF-16LE with the mark encoded from U+FEFF as
		// text, UTF-8 with the explicit mark, and GBK with no mark. Each must read back to the
		// same sentences.
		String[] files = {
				write("u16.txt", bytes(new byte[0], "\uFEFF一行。\r\n二行。\r\n", "UTF-16LE")),
				write("u8.txt", bytes(UTF8_BOM, "一行。\r\n二行。\r\n", "UTF-8")),
				write("gbk.txt", bytes(new byte[0], "一行。\r\n二行。\r\n", "GBK")) };
		for (String file : files) {
			Robolectric.buildActivity(BookActivity.class, new Intent().putExtra("FileName", file).putExtra("BookmarkPos", 0)).setup();
			List<String> spoken = Device.readAloud();
			// The file path is the assertion message, so a failure names the encoding that broke.
			assertEquals(file, "一行。", spoken.get(0));
			assertEquals(file, "二行。", spoken.get(1));
		}
	}

	@Test
	public void brailleIsDecodedThroughTheTables() throws Exception {
		List<String> table = Files.readAllLines(Paths.get("/sdcard/bmp/p2m.txt"));
		String ab = null, ac = null;
		for (String line : table) {
			// A table line is one output character followed by its code. Only lines whose code is
			// exactly ab or ac are picked, and a later match overwrites an earlier one.
			if (line.substring(1).equals("ab")) ab = line.substring(0, 1);
			if (line.substring(1).equals("ac")) ac = line.substring(0, 1);
		}
		String file = write("b.brl", "\r\nab1ac4\r\nabac\r\n".getBytes());
		Robolectric.buildActivity(BookActivity.class, new Intent().putExtra("FileName", file).putExtra("BookmarkPos", 0)).setup();
		List<String> spoken = Device.readAloud();
		// In ab1ac4 both codes become their table characters and the digits 1 and 4 come out as
		// the two punctuation marks, so the first spoken sentence ends at the second mark.
		assertEquals(ab + "，" + ac + "。", spoken.get(0));
		// The last line, "aba" then "c", ends with no symbol and is spoken once the text ends.
		assertEquals(2, spoken.size());
		assertTrue(spoken.get(1).endsWith("c"));
	}

	@Test
	public void shortOrMissingTablesStillRead() throws Exception {
		File table = new File("/sdcard/bmp/p2m.txt"), signs = new File("/sdcard/bmp/p2m_sign.txt");
		List<String> codes = Files.readAllLines(table.toPath()), symbols = Files.readAllLines(signs.toPath());
		String file = write("b.brl", "\r\nab1ac4\r\n".getBytes());
		// ab is taken only from the first thirty lines, the part kept in the first pass: the
		// three-character line whose code is ab.
		String ab = codes.subList(0, 30).stream().filter(line -> line.length() == 3 && line.endsWith("ab")).findFirst().get().substring(0, 1);
		// The finally block rewrites both tables from the lists read at the start, so later tests
		// see the full files even when an assertion fails.
		try {
			// Thirty lines hold "ab" but not "ac"; ten hold too few codes for the twenty symbols,
			// so the text stays plain.
			for (int lines : new int[] { 30, 10 }) {
				Files.write(table.toPath(), codes.subList(0, lines));
				Robolectric.buildActivity(BookActivity.class, new Intent().putExtra("FileName", file).putExtra("BookmarkPos", 0)).setup();
				assertEquals(lines == 30 ? ab + "，ac。" : "ab1ac4", Device.readAloud().get(0));
			}
			// Full code table but no sign file: the text must then be spoken exactly as written.
			Files.write(table.toPath(), codes);
			signs.delete();
			Robolectric.buildActivity(BookActivity.class, new Intent().putExtra("FileName", file).putExtra("BookmarkPos", 0)).setup();
			assertEquals("ab1ac4", Device.readAloud().get(0));
		} finally {
			Files.write(table.toPath(), codes);
			Files.write(signs.toPath(), symbols);
		}
	}

	@Test
	public void readerMenuMovesThroughTheText() throws Exception {
		String file = write("m.txt", bytes(UTF8_BOM, "\r\n一。\r\n", "UTF-8"));
		BookActivity book = Robolectric.buildActivity(BookActivity.class,
				new Intent().putExtra("FileName", file).putExtra("BookmarkPos", 0)).setup().get();
		// BookmarkPos carries over from move to move. Starting at 150, item 2 gives 140, then item
		// 3 gives 40, item 4 gives 50, item 5 gives 150 again and item 1 gives 0.
		book.BookmarkPos = 150;
		int[][] moves = { { 2, 140 }, { 3, 40 }, { 4, 50 }, { 5, 150 }, { 1, 0 } };
		for (int[] move : moves) {
			shadowOf(book).clickMenuItem(move[0]);
			assertEquals(move[1], book.BookmarkPos);
		}
		// Item 0 is clicked before the menu is prepared again, and the first item's title must
		// then be the one asserted below.
		shadowOf(book).clickMenuItem(0);
		android.view.Menu menu = shadowOf(book).getOptionsMenu();
		book.onPrepareOptionsMenu(menu);
		assertEquals("繼續自動朗讀", menu.getItem(0).getTitle().toString());
	}

	@Test
	public void musicPlayerSeeksPausesAndReturnsItsPosition() throws Exception {
		String mp3 = DOCS + "/c.mp3";
		// Gives the path a 60000 ms duration with no preparation delay, so the player can start
		// and seek within it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 0));
		PlayActivity player = Robolectric.buildActivity(PlayActivity.class,
				new Intent().putExtra("FileName", mp3).putExtra("BookmarkPos", 10000)).setup().get();
		assertEquals("音樂播放", player.getTitle());
		// The looper is drained before each click so that work posted by the previous click has
		// run. The position returned must fall in 5000–5999, well away from the 10000 start.
		for (int row : new int[] { 0, 1, 1, 2 }) {
			Device.idle();
			shadowOf(player.getListView()).performItemClick(row);
		}
		assertEquals("3 繼續播放", player.getListAdapter().getItem(2));
		shadowOf(player.getListView()).performItemClick(3);
		assertTrue(player.isFinishing());
		Intent result = shadowOf(player).getResultIntent();
		assertEquals(mp3, result.getStringExtra("FileName"));
		int position = result.getIntExtra("BookmarkPos", -1);
		assertTrue(String.valueOf(position), position >= 5000 && position < 6000);

		// Past the end and back again, with the phone's player refusing calls in a wrong state.
		org.robolectric.android.controller.ActivityController<PlayActivity> near = Robolectric.buildActivity(PlayActivity.class,
				new Intent().putExtra("FileName", mp3).putExtra("BookmarkPos", 58000));
		near.setup();
		// The most recently added shadow in Device.players is taken as this activity's player.
		ShadowMediaPlayer shadow = Device.players.get(Device.players.size() - 1);
		// EMULATE makes the shadow answer calls made in a wrong state the way the platform player
		// does.
		shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		for (int row : new int[] { 0, 1, 2 }) {
			shadowOf(near.get().getListView()).performItemClick(row);
		}
		// After the clicks near the 60000 end the player must be playing, and tearing the activity
		// down must bring it to END, the state after release.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		near.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadow.getState());

		String unreadable = DOCS + "/x.mp3";
		// setDataSource on this path throws IOException. The player must finish at once and hand
		// back the 7000 it was given, unchanged.
		ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable), new java.io.IOException("unreadable"));
		player = Robolectric.buildActivity(PlayActivity.class,
				new Intent().putExtra("FileName", unreadable).putExtra("BookmarkPos", 7000)).setup().get();
		assertTrue(player.isFinishing());
		assertEquals(7000, shadowOf(player).getResultIntent().getIntExtra("BookmarkPos", -1));
	}

	@Test
	public void streamPlaysPausesAndCloses() {
		String stream = "http://radio.example/news";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
		// The TitleName extra becomes the screen title, and the test reads the activity's player
		// field directly to see each button's effect.
		VideoPlayer video = Robolectric.buildActivity(VideoPlayer.class,
				new Intent().putExtra("FileName", stream).putExtra("TitleName", "新聞")).setup().get();
		assertEquals("新聞", video.getTitle());
		assertTrue(video.player.isPlaying());
		video.findViewById(R.id.btn_pause).performClick();
		assertFalse(video.player.isPlaying());
		video.findViewById(R.id.btn_play).performClick();
		assertTrue(video.player.isPlaying());
		video.findViewById(R.id.btn_cancel).performClick();
		assertTrue(video.isFinishing());
	}
}
