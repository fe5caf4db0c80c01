package com.galvonex.batol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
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
 * The start: plays the device and its network, starts the launcher (or -Dactivity=NAME), and
 * prints what the screen shows and says; the screen is drawn to target/screen.png.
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
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		StringBuilder screen = new StringBuilder();
		screen.append("title: ").append(activity.getTitle()).append('\n');
		View decor = activity.getWindow().getDecorView();
		describe(decor, screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen.append("dialog: ").append(shadowOf(dialog) instanceof org.robolectric.shadows.ShadowAlertDialog
					? ((org.robolectric.shadows.ShadowAlertDialog) shadowOf(dialog)).getMessage() : "").append('\n');
			if (dialog instanceof AlertDialog) {
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
					Button button = ((AlertDialog) dialog).getButton(which);
					if (button != null && button.getVisibility() == View.VISIBLE) {
						screen.append("  button: ").append(button.getText()).append('\n');
					}
				}
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		screen.append("spoken: ").append(Device.lastSpoken()).append('\n');
		System.out.print(screen);

		int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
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
