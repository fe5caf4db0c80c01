package com.galvonex.batol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemVibrator;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: plays the phone and its network, starts the launcher (or -Dactivity=NAME), takes the
 * steps given by -Dpick (comma-separated, see act), and prints what each screen shows and says;
 * the last screen is drawn to target/screen.png. The phone moves between screens as Android does:
 * the covered screen is paused and stopped, comes back restarted with its result, and
 * FLAG_ACTIVITY_CLEAR_TOP closes the screens above an existing one of that class.
 */
@RunWith(NetRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { DeviceCamera.class, DeviceMediaStore.class, PhoneAndSmsTest.RecordingSmsManager.class, StartApp.Screen.class, StartApp.Voice.class,
		StartApp.Speaker.class, StartApp.Buzzer.class })
public class StartApp {

	/** The phone's window for a screen: an options menu the app opens itself is shown. */
	@Implements(Activity.class)
	public static class Screen extends ShadowActivity {
		@RealObject
		Activity activity;

		@Implementation
		protected void openOptionsMenu() {
			showMenu(activity);
		}
	}

	/**
	 * The phone's speech engine: it reports ready once it is bound, and speaks about four
	 * characters a second, telling the app when an utterance is done.
	 */
	@Implements(TextToSpeech.class)
	public static class Voice extends ShadowTextToSpeech {
		final Handler engine = new Handler(Looper.getMainLooper());
		long speakingUntil;
		Runnable done;

		@Implementation
		protected int initTts() {
			engine.post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
			return super.initTts();
		}

		@Implementation
		protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
			engine.removeCallbacks(done);
			speakingUntil = SystemClock.uptimeMillis() + 250L * text.length();
			done = () -> {
				if (utteranceId != null && getUtteranceProgressListener() != null) {
					getUtteranceProgressListener().onDone(utteranceId);
				}
			};
			engine.postAtTime(done, speakingUntil);
			return super.speak(text, queueMode, params, null);
		}

		@Implementation
		protected boolean isSpeaking() {
			return SystemClock.uptimeMillis() < speakingUntil;
		}

		@Implementation
		protected int stop() {
			engine.removeCallbacks(done);
			speakingUntil = 0;
			return super.stop();
		}
	}

	/** The phone's speaker for SoundPool: each sound the app plays is heard, with its resource and how many times it plays. */
	@Implements(SoundPool.class)
	public static class Speaker extends ShadowSoundPool {
		final android.util.SparseIntArray resources = new android.util.SparseIntArray();

		@Implementation
		@Override
		protected int load(Context context, int resId, int priority) {
			int id = super.load(context, resId, priority);
			resources.put(id, resId);
			return id;
		}

		@Implementation
		@Override
		protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
			android.content.res.Resources app = RuntimeEnvironment.getApplication().getResources();
			int resId = resources.get(soundID);
			heard.add("sound: R." + app.getResourceTypeName(resId) + "." + app.getResourceEntryName(resId) + ", plays " + (loop + 1) + " times");
			return super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
		}
	}

	/** The phone's vibrator: each vibration the app starts is felt, with its pattern. */
	@Implements(className = "android.os.SystemVibrator", isInAndroidSdk = false)
	public static class Buzzer extends ShadowSystemVibrator {
		@Override
		protected void recordVibratePattern(long[] pattern, int repeat) {
			heard.add("vibration: " + Arrays.toString(pattern) + " ms");
			super.recordVibratePattern(pattern, repeat);
		}
	}

	/** The sounds and vibrations of the phone, and how many of them have been printed. */
	static final List<String> heard = new ArrayList<String>();
	static int heardShown;
	static final Deque<Activity> screens = new ArrayDeque<Activity>();
	static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
	/** The intent of each screen that was opened for a result. */
	static final Map<Activity, Intent> forResult = new HashMap<Activity, Intent>();
	static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** The reading service's speech engine, and how many of its lines have been printed. */
	static TextToSpeech reader;
	static int readShown;
	static Activity menuOwner;
	static RoboMenu menu;
	static Location fix;
	static int smsShown;
	static int notificationsShown;
	/** Whether the phone's screen is off. */
	static boolean asleep;

	@Test
	public void start() throws Exception {
		Device.setUp();
		// What is in front of the camera, and the pitch the microphone hears.
		DeviceCamera.look(android.graphics.Color.parseColor(System.getProperty("scene", "#4664BE")));
		DeviceCamera.faces = Integer.parseInt(System.getProperty("faces", "0"));
		DeviceCamera.focusTime = 300;
		SpeechRecognitionTest.microphoneHears(Double.parseDouble(System.getProperty("tone", "0")));
		// Where the phone is, and its battery.
		String[] at = System.getProperty("fix", "25.1702,121.4410").split(",");
		fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(at[0]));
		fix.setLongitude(Double.parseDouble(at[1]));
		deliverFix();
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("present", true)
				.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(System.getProperty("battery", "80"))).putExtra(BatteryManager.EXTRA_SCALE, 100));
		storeSong(new File("/sdcard/Music/song.mp3"));
		String name = System.getProperty("activity", "");
		if (name.length() == 0) {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			name = launcher.getComponent().getClassName();
		} else if (!name.contains(".")) {
			name = "com.galvonex.batol." + name;
		}
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name), -1);
		print(screens.peek());
		String push = System.getProperty("push", "");
		if (push.length() > 0) {
			// GCM's receiver starts the app's service with the message.
			System.out.println("-- push: " + push);
			printed = null;
			Robolectric.buildIntentService(GCMIntentService.class, new Intent().putExtra("message", push)).create().handleIntent().destroy();
			follow();
		}
		for (String step : System.getProperty("pick", "").split("(?<!\\\\),")) {
			step = step.trim();
			if (step.length() == 0) {
				continue;
			}
			System.out.println("-- " + step);
			printed = null;
			act(screens.peek(), step);
			follow();
		}

		View decor = screens.peek().getWindow().getDecorView();
		int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
	}

	/**
	 * Lets the step's work come in, then opens the screens that were asked for and closes the
	 * finished ones, handing their results back, until the screens stand still; prints each.
	 */
	static void follow() throws Exception {
		settle();
		while (true) {
			ShadowActivity.IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent() == null) {
				System.out.println("opens another app: " + next.intent.toUri(0));
			} else if (next != null) {
				open(next.intent, next.requestCode);
				print(screens.peek());
			} else if (screens.size() > 1 && screens.peek().isFinishing()) {
				Activity done = screens.pop();
				Activity back = screens.peek();
				controllers.get(done).pause();
				controllers.get(back).restart();
				Intent request = forResult.remove(done);
				if (request != null) {
					shadowOf(back).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				}
				controllers.get(back).resume();
				controllers.remove(done).stop().destroy();
				settle();
			} else {
				break;
			}
		}
		if (screens.peek() != printed) {
			print(screens.peek());
		}
	}

	/**
	 * Starts the services the app asked for (a running one gets the new command) and ends those
	 * stopped by the app or by themselves, as the phone does.
	 */
	static void runServices() {
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		for (Map.Entry<String, ServiceController<? extends Service>> service : services.entrySet()) {
			if (shadowOf(service.getValue().get()).isStoppedBySelf()
					|| stopped != null && stopped.getComponent().getClassName().equals(service.getKey())) {
				services.remove(service.getKey()).destroy();
				break;
			}
		}
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (started != null) {
			String name = started.getComponent().getClassName();
			if (!services.containsKey(name)) {
				try {
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			services.get(name).withIntent(started).startCommand(0, 1);
			if (services.get(name).get() instanceof MyService) {
				reader = ((MyService) services.get(name).get()).tts;
				readShown = 0;
			}
		}
	}

	/**
	 * One step: a number taps that list row (a showing dialog's list first), "b:LABEL" presses the
	 * button with that label, "t:A|B" types into the screen's edit fields in order ("\," types a
	 * comma), "s:N" picks item N of the screen's drop-down, "m:LABEL" opens the options menu and
	 * picks that item, "k:NAME" presses the key KEYCODE_NAME ("k:POWER" turns the screen off or
	 * on), "back" presses Back, "w:N" lets N seconds pass without a touch.
	 */
	static void act(Activity activity, String step) throws InterruptedException {
		Dialog dialog = dialogOf(activity);
		boolean showing = dialog instanceof AlertDialog;
		if (step.startsWith("w:")) {
			pass(Integer.parseInt(step.substring(2)));
		} else if (step.equals("k:POWER")) {
			// The power key turns the screen off, pausing and stopping the screen in front, and on again.
			asleep = !asleep;
			if (asleep) {
				controllers.get(activity).pause().stop();
			} else {
				controllers.get(activity).restart().resume();
			}
		} else if (step.equals("back") && menuOwner == activity) {
			closeMenu();
		} else if (step.equals("back") || step.startsWith("k:")) {
			int code = step.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(2));
			// The key goes to the window in front: a showing dialog, else the screen.
			Window.Callback target = dialog != null ? dialog : activity;
			boolean handled = target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			handled |= target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			if (!handled && code == KeyEvent.KEYCODE_MENU && target == activity) {
				activity.openOptionsMenu();
			}
		} else if (step.startsWith("m:")) {
			if (menuOwner != activity) {
				showMenu(activity);
			}
			activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findMenuItem(step.substring(2)));
			closeMenu();
		} else if (step.startsWith("b:")) {
			View button = find(showing ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), Button.class, step.substring(2));
			button.performClick();
		} else if (step.startsWith("t:")) {
			String[] texts = step.substring(2).split("\\|");
			for (int i = 0; i < texts.length; i++) {
				((TextView) find(activity.getWindow().getDecorView(), android.widget.EditText.class, "#" + i)).setText(texts[i].replace("\\,", ","));
			}
		} else if (step.startsWith("s:")) {
			((Spinner) find(activity.getWindow().getDecorView(), Spinner.class, "#0")).setSelection(Integer.parseInt(step.substring(2)) - 1);
		} else {
			int row = Integer.parseInt(step) - 1;
			if (showing && ((AlertDialog) dialog).getListView() != null) {
				((AlertDialog) dialog).getListView().performItemClick(null, row, row);
			} else {
				shadowOf((ListView) find(activity.getWindow().getDecorView(), ListView.class, "#0")).performItemClick(row);
			}
		}
	}

	/**
	 * Lets that many seconds pass on the phone, its clock keeping pace with this machine's, so that
	 * the app's timers and threads and the servers all see them; the screen is printed whenever
	 * what it shows changes, or the phone makes a sound or vibrates.
	 */
	static void pass(int seconds) throws InterruptedException {
		long start = System.currentTimeMillis();
		for (long passed = 250; passed <= seconds * 1000L; passed += 250) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
			deliverFix();
			runServices();
			if (!looks(screens.peek()).equals(shown) || heardShown < heard.size()) {
				print(screens.peek());
			}
			Thread.sleep(Math.max(0, start + passed - System.currentTimeMillis()));
		}
	}

	/** Opens the screen's options menu as the phone does: built, prepared and shown over the screen, which loses focus. */
	static void showMenu(Activity activity) {
		RoboMenu built = new RoboMenu(activity);
		if (activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, built) && activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, built)
				&& built.size() > 0) {
			menuOwner = activity;
			menu = built;
			activity.onWindowFocusChanged(false);
		}
	}

	static void closeMenu() {
		Activity owner = menuOwner;
		menuOwner = null;
		owner.onPanelClosed(Window.FEATURE_OPTIONS_PANEL, menu);
		owner.onWindowFocusChanged(true);
	}

	/** The dialog shown last, when it is showing over that screen. */
	static Dialog dialogOf(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Context owner = dialog == null || !dialog.isShowing() ? null : dialog.getContext();
		while (owner instanceof android.content.ContextWrapper && owner != activity) {
			owner = ((android.content.ContextWrapper) owner).getBaseContext();
		}
		return owner == activity ? dialog : null;
	}

	/** The view of that type with that text, or the n-th one for "#n". */
	static View find(View root, Class<?> type, String text) {
		java.util.List<View> found = new java.util.ArrayList<View>();
		collect(root, type, found);
		for (int i = 0; i < found.size(); i++) {
			View view = found.get(i);
			if (text.equals("#" + i) || (view instanceof TextView && ((TextView) view).getText().toString().equals(text))) {
				return view;
			}
		}
		throw new IllegalArgumentException("no " + type.getSimpleName() + " " + text);
	}

	static void collect(View view, Class<?> type, java.util.List<View> found) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), type, found);
		}
	}

	/**
	 * Opens the screen that the intent asks for over the top one, which is paused, then stopped.
	 * With FLAG_ACTIVITY_CLEAR_TOP and a screen of that class open, that screen and those above it
	 * close and a new one takes the intent, as with Android's standard launch mode.
	 */
	static void open(Intent intent, int requestCode) throws Exception {
		Activity top = screens.peek();
		boolean clear = false;
		for (Activity screen : screens) {
			clear |= (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && screen.getClass().getName().equals(intent.getComponent().getClassName());
		}
		while (clear) {
			Activity closing = screens.pop();
			if (closing == top) {
				controllers.get(closing).pause();
			}
			controllers.remove(closing).stop().destroy();
			clear = !closing.getClass().getName().equals(intent.getComponent().getClassName());
			top = null;
		}
		if (top != null) {
			controllers.get(top).pause();
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		Activity activity = controller.get();
		if (top != null) {
			controllers.get(top).stop();
		}
		screens.push(activity);
		controllers.put(activity, controller);
		if (requestCode >= 0) {
			forResult.put(activity, intent);
		}
		// Camera previews appear on the screen.
		java.util.List<View> surfaces = new java.util.ArrayList<View>();
		collect(activity.getWindow().getDecorView(), android.view.SurfaceView.class, surfaces);
		for (View surface : surfaces) {
			android.view.SurfaceHolder holder = ((android.view.SurfaceView) surface).getHolder();
			for (android.view.SurfaceHolder.Callback callback : shadowOf((android.view.SurfaceView) surface).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, 0, 480, 640);
			}
		}
		settle();
	}

	/** The phone's location service hands its fix to the app's requests, and keeps it as the last known one. */
	static void deliverFix() {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = new Location(fix);
			location.setProvider(provider);
			location.setTime(System.currentTimeMillis());
			shadowOf(locations).simulateLocation(location);
		}
	}

	/** A song in the phone's music folder: three minutes of silent MPEG-1 Layer III frames, mono at 32 kbit/s. */
	static void storeSong(File song) throws Exception {
		if (song.exists()) {
			return;
		}
		song.getParentFile().mkdirs();
		byte[] frame = new byte[104];
		frame[0] = (byte) 0xff;
		frame[1] = (byte) 0xfb;
		frame[2] = (byte) 0x10;
		frame[3] = (byte) 0xc0;
		FileOutputStream out = new FileOutputStream(song);
		for (int i = 0; i < 6891; i++) {
			out.write(frame);
		}
		out.close();
	}

	/**
	 * Lets the screen's network replies and delayed work come in for three seconds, the phone's
	 * GPS reporting its fix and its services starting and stopping as they are asked to.
	 */
	static void settle() throws InterruptedException {
		final long until = System.currentTimeMillis() + 3000;
		Device.idleUntil(() -> {
			deliverFix();
			runServices();
			return System.currentTimeMillis() > until;
		});
	}

	static Activity printed;
	/** What the screen printed last showed. */
	static String shown;

	static void print(Activity activity) {
		printed = activity;
		shown = looks(activity);
		StringBuilder screen = new StringBuilder(shown);
		for (ShadowMediaPlayer player : Device.players) {
			ShadowMediaPlayer.State state = player.getState();
			if (state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PAUSED) {
				screen.append("media: ").append(ReflectionHelpers.<String>getField(player.getDataSource(), "dataSource"))
						.append(' ').append(state.toString().toLowerCase()).append(" at ").append(player.getCurrentPositionRaw() / 1000)
						.append(" s of ").append(player.getDurationRaw() / 1000).append(" s\n");
			}
		}
		for (; heardShown < heard.size(); heardShown++) {
			screen.append(heard.get(heardShown)).append('\n');
		}
		List<String> sent = PhoneAndSmsTest.RecordingSmsManager.sent;
		for (; smsShown < sent.size(); smsShown++) {
			screen.append("sms to ").append(sent.get(smsShown)).append('\n');
		}
		List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (; notificationsShown < posted.size(); notificationsShown++) {
			Notification notification = posted.get(notificationsShown);
			screen.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
					.append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		screen.append("spoken: ").append(Device.lastSpoken()).append('\n');
		List<String> read = reader == null ? java.util.Collections.<String>emptyList() : shadowOf(reader).getSpokenTextList();
		if (readShown < read.size()) {
			screen.append("read aloud: ").append(read.subList(readShown, read.size())).append('\n');
			readShown = read.size();
		}
		System.out.print(screen);
	}

	/** What the screen shows: its title and views, the camera it holds open, its options menu, dialog and the toast. */
	static String looks(Activity activity) {
		StringBuilder screen = new StringBuilder();
		screen.append(asleep ? "screen: off\n" : "").append("title: ").append(activity.getTitle()).append('\n');
		describe(activity.getWindow().getDecorView(), screen);
		Camera camera = cameraOf(activity);
		if (camera != null && !shadowOf(camera).isReleased()) {
			Camera.Parameters parameters = camera.getParameters();
			screen.append("camera: zoom ").append(parameters.getZoom()).append(", effect ").append(parameters.getColorEffect())
					.append(", flash ").append(parameters.getFlashMode()).append('\n');
		}
		for (int i = 0; menuOwner == activity && i < menu.size(); i++) {
			screen.append("  menu: ").append(menu.getItem(i).getTitle()).append('\n');
		}
		Dialog dialog = dialogOf(activity);
		if (dialog instanceof AlertDialog) {
			CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
			screen.append("dialog: ").append(title.length() > 0 ? "[" + title + "] " : "").append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
			ListView items = ((AlertDialog) dialog).getListView();
			for (int i = 0; items != null && i < items.getCount(); i++) {
				screen.append("  item: ").append(items.getItemAtPosition(i)).append('\n');
			}
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					screen.append("  button: ").append(button.getText()).append('\n');
				}
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return screen.toString();
	}

	/** The camera that the screen holds, or null. */
	static Camera cameraOf(Activity activity) {
		try {
			return ReflectionHelpers.getField(activity, "camera");
		} catch (RuntimeException none) {
			return null;
		}
	}

	/** Texts of the visible views and the pictures shown; a list gives its rows, and the text size they are drawn in. */
	static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Spinner) {
			out.append("  spinner: ").append(((Spinner) view).getSelectedItem()).append('\n');
		} else if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				out.append("  row: ").append(adapter.getItem(i)).append('\n');
			}
			View row = ((AdapterView<?>) view).getChildAt(0);
			if (row instanceof TextView) {
				out.append("  rows' text size: ").append(Math.round(((TextView) row).getTextSize() / view.getResources().getDisplayMetrics().scaledDensity)).append(" sp\n");
			}
		} else if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
			Bitmap picture = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) view).getDrawable()).getBitmap();
			out.append(String.format("  picture: %dx%d, #%06X in the middle%n", picture.getWidth(), picture.getHeight(),
					picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) & 0xffffff));
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0 && ((TextView) view).getHint() != null) {
				text = "(" + ((TextView) view).getHint() + ")";
			}
			if (text.length() > 0) {
				out.append("  ").append(view.getClass().getSimpleName().toLowerCase()).append(": ").append(text).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}
}
