package com.galvonex.batol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import standin.NetworkStandIn;

/**
 * Plays the device for the start and the tests: external storage mounted at /sdcard (the code
 * names /sdcard literally), the app's data unpacked there once by its own first start, the
 * outside network answered by the stand-ins on this machine, the speech engine reporting
 * ready, a media player that plays every file and stream it is handed, and the Google services
 * framework that push messages need.
 */
final class Device {
	private static boolean unpacked;
	/** The media players the app made, oldest first. */
	static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	private Device() {
	}

	static void setUp() throws Exception {
		File sdcard = new File("/sdcard");
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		NetworkStandIn.start();
		// The app's clock shows the time of day that the stand-in servers see.
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		players.clear();
		// The Google services framework that push messages run on.
		android.content.pm.PackageInfo gsf = new android.content.pm.PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(playTime(ReflectionHelpers.getField(source, "dataSource")), 0));
		SpeechHelper.tts = null;
		if (!unpacked) {
			new File("/sdcard/bmp/2.0.txt").delete();
			Robolectric.buildActivity(BmpActivity.class).create();
			shadowOf(SpeechHelper.tts).clearLastSpokenText();
			unpacked = true;
		}
	}

	/**
	 * The play time in ms of a media file: a WAV's from its header, a constant-rate MP3's from its
	 * size and its first frame's bit rate, else (a stream, an unreadable file) three minutes.
	 */
	static int playTime(String path) {
		try {
			AudioFileFormat wav = AudioSystem.getAudioFileFormat(new File(path));
			return (int) (wav.getFrameLength() * 1000L / (long) wav.getFormat().getFrameRate());
		} catch (Exception notWav) {
		}
		try (InputStream in = new FileInputStream(path)) {
			byte[] header = new byte[3];
			// An MPEG-1 Layer III frame header, its bit rate index in the third byte.
			if (in.read(header) == 3 && (header[0] & 0xff) == 0xff && (header[1] & 0xfe) == 0xfa) {
				int kbps = new int[] { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 }[(header[2] >> 4) & 0xf];
				return (int) (new File(path).length() * 8 / kbps);
			}
		} catch (Exception unreadable) {
		}
		return 180000;
	}

	/** The text last spoken through any TextToSpeech, or null. */
	static String lastSpoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return tts == null ? null : shadowOf(tts).getLastSpokenText();
	}

	/** Starts, as the system would, the activity that from asked for last. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Runs the reading service the app started last: the engine reports ready and reads it all,
	 * and the service is ended once it stops itself.
	 */
	static List<String> readAloud() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<MyService> controller = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 0);
		MyService service = controller.get();
		shadowOf(service.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		List<String> spoken = shadowOf(service.tts).getSpokenTextList();
		if (shadowOf(service).isStoppedBySelf()) {
			controller.destroy();
			idle();
		}
		return spoken;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets background work post its results, until done says so or 10 s have passed; the app's
	 * clock runs five times faster meanwhile, so its delayed tasks come in time.
	 */
	static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
			if (done.getAsBoolean()) {
				Thread.sleep(50);
				idle();
				return;
			}
			Thread.sleep(50);
		}
	}

	/** The message of the dialog shown last, or null. */
	static String dialogMessage() {
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

}
