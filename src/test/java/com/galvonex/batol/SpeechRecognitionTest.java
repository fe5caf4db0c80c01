/*
 * Exercises voice commands end to end: a ShadowAudioRecord source feeds the microphone a sine
 * tone, tlasrActivity records and sends it, and each test picks a pitch and checks the screen that
 * opens. take builds the activity, waits for its workerThread and drains the looper before the
 * result is read. Lower-level tests drive AsrSession, AudioRecorder and ResponseParser directly,
 * some by replacing ShadowLog.stream to act at the moment a given log line is printed. setUp
 * points SpeechHelper at the application and initialises it, and tearDown clears the audio source
 * so no tone reaches the next test.
 */
package com.galvonex.batol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Contacts;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(NetRunner.class)
public class SpeechRecognitionTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// The context is static and is reset here because
		// speechOutputUsesTheFirstEngineAndSkipsEmptyText changes it.
		SpeechHelper.context = RuntimeEnvironment.getApplication();
		SpeechHelper.init();
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	/** The user says something whose pitch is hz (0: silence) into the microphone. */
	static void microphoneHears(final double hz) {
		microphoneHears(hz, 0);
	}

	/** The same, but its first reads fail as a microphone not yet started does. */
	static void microphoneHears(final double hz, final int failedReads) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Kept across reads: sample keeps the sine continuous from one read to the next, and
			// failures counts down the reads still to fail.
			long sample;
			int failures = failedReads;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Post-decrement: with failedReads 1 the first read fails and every later read
				// succeeds.
				if (failures-- > 0) {
					return android.media.AudioRecord.ERROR_INVALID_OPERATION;
				}
				// Writes 16-bit little-endian samples at 16000 per second with amplitude 8000; for
				// example, 400 hz gives a 40-sample period, and 0 hz gives all zeros. An odd last
				// byte is left unwritten although size is still returned.
				for (int i = 0; i + 1 < size; i += 2, sample++) {
					short value = (short) (8000 * Math.sin(2 * Math.PI * hz * sample / 16000));
					data[offset + i] = (byte) value;
					data[offset + i + 1] = (byte) (value >> 8);
				}
				return size;
			}
		});
	}

	/** One take: the screen beeps, records what the microphone hears and acts on the answer. */
	static tlasrActivity take(double hz) throws InterruptedException {
		microphoneHears(hz);
		tlasrActivity activity = Robolectric.buildActivity(tlasrActivity.class).setup().get();
		// The 30 s limit lets join return even if the worker hangs; Device.idle then runs what the
		// worker posted to the main thread.
		activity.workerThread.join(30000);
		Device.idle();
		return activity;
	}

	private static Intent opened(Activity activity) {
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void voiceCommandsOpenTheirScreens() throws Exception {
		// Each pitch maps to one command: 400 contacts, 600 call log, 800 messages, 1000 the news
		// stream in VideoPlayer, 1200 the library voice command, and 1400 HelpMeSeeActivity.
		assertEquals(Contacts.People.CONTENT_TYPE, opened(take(400)).getType());
		assertEquals("vnd.android.cursor.dir/calls", opened(take(600)).getType());
		assertEquals("vnd.android-dir/mms-sms", opened(take(800)).getType());
		Intent radio = opened(take(1000));
		assertEquals(VideoPlayer.class.getName(), radio.getComponent().getClassName());
		assertEquals("http://radio.example/news", radio.getStringExtra("FileName"));
		assertEquals("新聞;", radio.getStringExtra("TitleName"));
		Intent elib = opened(take(1200));
		assertEquals("vc1=ct&vc2=12", elib.getStringExtra("VoiceCommand"));
		assertEquals(HelpMeSeeActivity.class.getName(), opened(take(1400)).getComponent().getClassName());
	}

	@Test
	public void saySomethingIsShownAndAnythingElseIsNoResult() throws Exception {
		// 1600 yields free text that is only shown, so the screen stays open. Silence yields the
		// no-result text, which is shown and also spoken.
		tlasrActivity say = take(1600);
		assertEquals("今天天氣晴", ((TextView) say.findViewById(R.id.tvRcgResult)).getText().toString());
		assertEquals(false, say.isFinishing());

		tlasrActivity nothing = take(0);
		assertEquals("沒有辨識結果", ((TextView) nothing.findViewById(R.id.tvRcgResult)).getText().toString());
		assertEquals("沒有辨識結果", Device.lastSpoken());

		// The same activity takes again through its start button, and a 400 tone this time opens
		// contacts.
		microphoneHears(400);
		nothing.findViewById(R.id.btnStart).performClick();
		nothing.workerThread.join(30000);
		Device.idle();
		assertEquals(Contacts.People.CONTENT_TYPE, opened(nothing).getType());
	}

	@Test
	public void severalCandidatesAreChosenFromAList() throws Exception {
		// 1800 yields two candidates, so the activity starts TlasrSubActivity. The list screen is
		// built from that intent, and its result is passed back by hand.
		tlasrActivity activity = take(1800);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		TlasrSubActivity list = Robolectric.buildActivity(TlasrSubActivity.class, chooser).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.main_list);
		assertEquals("1 電話簿", rows.getAdapter().getItem(0));
		assertEquals("2 新聞", rows.getAdapter().getItem(1));
		shadowOf(rows).performItemClick(1);
		shadowOf(activity).receiveResult(chooser, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("http://radio.example/news", opened(activity).getStringExtra("FileName"));
	}

	/** The reader is started many times, since it may or may not run before the check. */
	@Test
	public void theWaitForTheFirstReplyBeginsWhenItsReaderIsStarted() {
		for (int take = 0; take < 20; take++) {
			app.speech.recognition.AsrSession session = new app.speech.recognition.AsrSession();
			assertTrue(session.connect());
			// startSendThread is private, and ackPending is read by reflection right after it
			// returns. The flag must already be set then, whether or not the new thread has run.
			ReflectionHelpers.callInstanceMethod(session, "startSendThread");
			boolean waiting = ReflectionHelpers.getField(session, "ackPending");
			session.disconnect();
			assertTrue(waiting);
		}
	}

	/** The log stalls the take once its reader runs, and the reader takes all 20 s of sound meanwhile. */
	@Test
	public void aTakeStartsRecordingBeforeItsReaderReads() {
		microphoneHears(400);
		ShadowLog.stream = new java.io.PrintStream(new java.io.ByteArrayOutputStream()) {
			@Override
			public void println(String line) {
				if (line.contains("vStartRecord()")) {
					java.util.concurrent.locks.LockSupport.parkNanos(500000000L);
				}
			}
		};
		// The test has no assertion: it passes if startRecording completes without throwing.
		new app.speech.recognition.AudioRecorder().startRecording(20000);
	}

	@Test
	public void aFailedReadAddsNothingAndTheBeepIsReleased() throws Exception {
		microphoneHears(400, 1);
		tlasrActivity activity = Robolectric.buildActivity(tlasrActivity.class).setup().get();
		activity.workerThread.join(30000);
		Device.idle();
		assertEquals(Contacts.People.CONTENT_TYPE, opened(activity).getType());
		// The first player created in the test is taken as the beep's, and it must have reached
		// END, the state after release.
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, Device.players.get(0).getState());
	}

	/** The log tells the moment a full take stops, before anything else can read it. */
	@Test
	public void aFullTakeHoldsItsLastChunkWhenItStops() throws Exception {
		microphoneHears(400);
		final app.speech.recognition.AudioRecorder recorder = new app.speech.recognition.AudioRecorder();
		// -1 means no stop has been logged yet, so only the first vStopRecord line sets the value.
		final java.util.concurrent.atomic.AtomicInteger atStop = new java.util.concurrent.atomic.AtomicInteger(-1);
		ShadowLog.stream = new java.io.PrintStream(new java.io.ByteArrayOutputStream()) {
			@Override
			public void println(String line) {
				if (line.contains("vStopRecord()") && atStop.get() < 0) {
					atStop.set(recorder.getAvailableBytes());
				}
			}
		};
		recorder.startRecording(2000);
		// Polls up to 100 times at 50 ms intervals, about 5 s at most.
		for (int i = 0; i < 100 && atStop.get() < 0; i++) {
			Thread.sleep(50);
		}
		// 2000 ms at 16000 two-byte samples per second is 64000 bytes, so the whole take must
		// still be available at the stop.
		assertEquals(64000, atStop.get());
	}

	@Test
	public void infosInChineseReachTheServerWhole() {
		app.speech.recognition.AsrSession session = new app.speech.recognition.AsrSession();
		// Infos are set once before connect and once after. The second call's true result is the
		// check that the multibyte text arrives whole.
		session.setInfos(new String[] { "ClientName" }, new String[] { "語音隨身助理" });
		assertTrue(session.connect());
		assertTrue(session.setInfos(new String[] { "AsrEngName" }, new String[] { "中文" }));
		session.disconnect();
	}

	@Test
	public void speechOutputUsesTheFirstEngineAndSkipsEmptyText() {
		// With tts null, speak must neither throw nor create an engine.
		SpeechHelper.tts = null;
		SpeechHelper.speak("沒有引擎");
		assertEquals(null, SpeechHelper.tts);
		SpeechHelper.init();
		android.speech.tts.TextToSpeech first = SpeechHelper.tts;
		SpeechHelper.context = Robolectric.buildActivity(BmpSubActivity.class).get();
		// A second init with another context must keep the first engine.
		SpeechHelper.init();
		assertTrue(first == SpeechHelper.tts);
		SpeechHelper.speak("你好");
		SpeechHelper.speak("");
		// Only the non-empty text reaches the engine.
		assertEquals(java.util.Arrays.asList("你好"), shadowOf(first).getSpokenTextList());
	}

	@Test
	public void aClosedServerGivesNoResult() throws Exception {
		standin.NetworkStandIn.TcpService server = standin.NetworkStandIn.tcp;
		// With tcp set to null there is no server to connect to. The take must show the no-result
		// text and stay open, and finally restores the server.
		standin.NetworkStandIn.tcp = null;
		try {
			tlasrActivity activity = take(400);
			assertEquals("沒有辨識結果", ((TextView) activity.findViewById(R.id.tvRcgResult)).getText().toString());
			assertEquals(false, activity.isFinishing());
		} finally {
			standin.NetworkStandIn.tcp = server;
		}
	}

	@Test
	public void onlyTextEndingInASemicolonHoldsCandidates() {
		app.speech.recognition.ResponseParser parser = new app.speech.recognition.ResponseParser();
		// Text with no trailing semicolon holds no candidates. With one, each semicolon-ended
		// record of comma-separated key=value pairs is a candidate, and getFirstColumn collects
		// one key across the records.
		parser.setSource("1 電話簿");
		assertEquals(0, parser.getCount());
		parser.setSource("category=phone,keyword=電話簿,cmd=1;category=radio,cmd=2;");
		assertEquals(2, parser.getCount());
		assertEquals(Arrays.asList("phone", "radio"), Arrays.asList(parser.getFirstColumn("category")));
		assertEquals("電話簿", parser.getFirstColumn("keyword")[0]);
	}
}
