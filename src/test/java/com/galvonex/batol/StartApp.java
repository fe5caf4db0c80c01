package com.galvonex.batol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start: plays the device and its network, starts the launcher (or -Dactivity=NAME), takes the
 * steps given by -Dpick (comma-separated, see act), and prints what each screen shows and says;
 * the last screen is drawn to target/screen.png.
 */
@RunWith(NetRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = { DeviceCamera.class, DeviceMediaStore.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.setUp();
		// What is in front of the camera, and the pitch the microphone hears.
		DeviceCamera.look(android.graphics.Color.parseColor(System.getProperty("scene", "#4664BE")));
		SpeechRecognitionTest.microphoneHears(Double.parseDouble(System.getProperty("tone", "0")));
		String name = System.getProperty("activity", "");
		if (name.length() == 0) {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			name = launcher.getComponent().getClassName();
		} else if (!name.contains(".")) {
			name = "com.galvonex.batol." + name;
		}
		java.util.Deque<Activity> screens = new java.util.ArrayDeque<Activity>();
		java.util.Map<Activity, Intent> startedBy = new java.util.HashMap<Activity, Intent>();
		Activity activity = open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
		screens.push(activity);
		print(activity);
		for (String step : System.getProperty("pick", "").split(",")) {
			step = step.trim();
			if (step.length() == 0) {
				continue;
			}
			System.out.println("-- " + step);
			printed = null;
			act(activity, step);
			settle();
			// Screens that were asked for open; finished ones hand their results back.
			for (Activity current = activity; current != null;) {
				Intent next = shadowOf(current).getNextStartedActivity();
				if (next != null && next.getComponent() == null) {
					System.out.println("opens another app: " + next);
				} else if (next != null) {
					Activity opened = open(next);
					startedBy.put(opened, next);
					screens.push(opened);
					print(opened);
					current = opened;
				} else {
					current = null;
				}
			}
			while (screens.size() > 1 && screens.peek().isFinishing()) {
				Activity done = screens.pop();
				if (startedBy.containsKey(done)) {
					shadowOf(screens.peek()).receiveResult(startedBy.get(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
					settle();
				}
			}
			activity = screens.peek();
			if (activity != printed) {
				print(activity);
			}
		}

		View decor = activity.getWindow().getDecorView();
		int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
	}

	/**
	 * One step: a number taps that list row (a showing dialog's list first), "b:LABEL" presses the
	 * button with that label, "t:A|B" types into the screen's edit fields in order, "back" presses
	 * Back, "focus" lets the camera finish focusing (and so take the photo).
	 */
	static void act(Activity activity, String step) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		boolean showing = dialog instanceof AlertDialog && dialog.isShowing();
		if (step.equals("focus")) {
			VisualHelpTest.focus(activity);
		} else if (step.equals("back")) {
			activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		} else if (step.startsWith("b:")) {
			View button = find(showing ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), Button.class, step.substring(2));
			button.performClick();
		} else if (step.startsWith("t:")) {
			String[] texts = step.substring(2).split("\\|");
			for (int i = 0; i < texts.length; i++) {
				((TextView) find(activity.getWindow().getDecorView(), android.widget.EditText.class, "#" + i)).setText(texts[i]);
			}
		} else {
			int row = Integer.parseInt(step) - 1;
			if (showing && ((AlertDialog) dialog).getListView() != null) {
				((AlertDialog) dialog).getListView().performItemClick(null, row, row);
			} else {
				shadowOf((ListView) find(activity.getWindow().getDecorView(), ListView.class, "#0")).performItemClick(row);
			}
		}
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

	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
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
		// The speech engine reports ready.
		if (SpeechHelper.tts != null) {
			shadowOf(SpeechHelper.tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
		}
		settle();
		return activity;
	}

	/** Lets the screen's network replies and delayed work come in for three seconds. */
	static void settle() throws InterruptedException {
		final long until = System.currentTimeMillis() + 3000;
		Device.idleUntil(() -> System.currentTimeMillis() > until);
	}

	static Activity printed;

	static void print(Activity activity) {
		printed = activity;
		StringBuilder screen = new StringBuilder();
		screen.append("title: ").append(activity.getTitle()).append('\n');
		describe(activity.getWindow().getDecorView(), screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			screen.append("dialog: ").append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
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
		screen.append("spoken: ").append(Device.lastSpoken()).append('\n');
		if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null) {
			screen.append("read aloud: ").append(Device.readAloud()).append('\n');
		}
		System.out.print(screen);
	}

	/** Texts of the visible views; a list gives its rows. */
	static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				out.append("  row: ").append(adapter.getItem(i)).append('\n');
			}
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
