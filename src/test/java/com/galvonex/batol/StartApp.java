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
 * The start: plays the device and its network, starts the launcher (or -Dactivity=NAME), taps the
 * list rows given by -Dpick (1-based, comma-separated; a showing dialog's list takes the tap), and
 * prints what each screen shows and says; the last screen is drawn to target/screen.png.
 */
@RunWith(NetRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.setUp();
		String name = System.getProperty("activity", "");
		if (name.length() == 0) {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			name = launcher.getComponent().getClassName();
		} else if (!name.contains(".")) {
			name = "com.galvonex.batol." + name;
		}
		Activity activity = open(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
		print(activity);
		for (String pick : System.getProperty("pick", "").split(",")) {
			if (pick.trim().length() == 0) {
				continue;
			}
			int row = Integer.parseInt(pick.trim()) - 1;
			System.out.println("-- tap row " + (row + 1));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null) {
				((AlertDialog) dialog).getListView().performItemClick(null, row, row);
			} else {
				shadowOf(list(activity.getWindow().getDecorView())).performItemClick(row);
			}
			settle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				activity = open(next);
			}
			print(activity);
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

	static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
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

	static ListView list(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void print(Activity activity) {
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
