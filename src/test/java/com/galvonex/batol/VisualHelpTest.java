/*
 * Exercises the camera screens: bank notes, the volunteer question flow, the cloud vision modes,
 * the video magnifier and face detection, along with their failure paths. The helpers do what the
 * phone would: showSurface drives the surface callbacks, focus and photographNote report a
 * finished autofocus, and Device.idleUntil waits until a result appears. Before each shot,
 * DeviceCamera.look is given the colour whose result the test then asserts, both on screen and as
 * Device.lastSpoken. setUp gives SpeechHelper the application context and stores a library login.
 */
package com.galvonex.batol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.VisionStandIn;

/**
 * NATIVE graphics gives Robolectric real bitmap pixels, which the colour-based results below rely
 * on.
 */
@RunWith(NetRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { DeviceCamera.class, DeviceMediaStore.class })
public class VisualHelpTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		SpeechHelper.context = RuntimeEnvironment.getApplication();
		SpeechHelper.init();
		// The user name reader01 is the first field of the question records that the volunteer
		// test expects.
		ElibTest.saveLogin("reader01", "pass01");
	}

	/** The preview surface appears, as the screen does on the phone. */
	static void showSurface(Activity activity, int id) {
		SurfaceView view = (SurfaceView) activity.findViewById(id);
		SurfaceHolder holder = view.getHolder();
		// Robolectric creates no surface by itself, so each registered callback gets
		// surfaceCreated and then surfaceChanged at 480 by 640, the order a phone uses.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 480, 640);
		}
	}

	/** The camera finishes focusing. */
	static void focus(Activity activity) {
		// Read by field name through reflection because the helper takes any Activity; true
		// reports a successful focus.
		Camera camera = org.robolectric.util.ReflectionHelpers.getField(activity, "camera");
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// Sets the colour before pressing button1 so the photo carries it, then reports focus and
	// waits for textView1 to fill; a fresh screen on each call keeps earlier results out.
	static BankNoteRcgActivity photographNote(int colour) throws Exception {
		final BankNoteRcgActivity activity = Robolectric.buildActivity(BankNoteRcgActivity.class).setup().get();
		showSurface(activity, R.id.mSurfaceView);
		DeviceCamera.look(colour);
		activity.findViewById(R.id.button1).performClick();
		shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
		Device.idleUntil(() -> text(activity, R.id.textView1).length() > 0);
		return activity;
	}

	@Test
	public void bankNoteValueIsSpokenAndRepeated() throws Exception {
		BankNoteRcgActivity blue = photographNote(Color.rgb(70, 100, 190));
		assertEquals("　　這張是新台幣1000元", text(blue, R.id.textView1));
		assertEquals("　　這張是新台幣1000元", Device.lastSpoken());
		// Speaking another line first means the volume-up check passes only if the key repeats the
		// note's result.
		SpeechHelper.speak("別的");
		blue.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("　　這張是新台幣1000元", Device.lastSpoken());
		assertEquals("　不知道是哪國鈔票!", text(photographNote(Color.rgb(250, 0, 250)), R.id.textView1));
		assertEquals("　無法辨識，請再拍一次", text(photographNote(Color.BLACK), R.id.textView1));
	}

	@Test
	public void volunteerAnswersTheQuestionAboutThePhoto() throws Exception {
		BmpSub2Activity menu = Robolectric.buildActivity(BmpSub2Activity.class).setup().get();
		// With helpmesee.ini removed, row 3 is expected to show the photo warning first; its
		// negative button goes on to the form.
		RuntimeEnvironment.getApplication().deleteFile("helpmesee.ini");
		shadowOf((ListView) menu.findViewById(R.id.main_list)).performItemClick(3);
		assertTrue(Device.dialogMessage().startsWith("請勿拍攝色情、暴力、違法等相關照片。"));
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		Device.idle();
		Intent form = shadowOf(menu).getNextStartedActivity();
		// A cancelled form starts nothing; an OK result passes its word extra, space included, on
		// as the Question extra.
		assertEquals(8, form.getIntExtra("DialogType", 0));
		shadowOf(menu).receiveResult(form, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
		shadowOf(menu).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("word", "這是什麼 顏色?"));
		Intent help = shadowOf(menu).getNextStartedActivity();
		assertEquals("這是什麼 顏色?", help.getStringExtra("Question"));

		final HelpMeSeeActivity activity = Robolectric.buildActivity(HelpMeSeeActivity.class, help).setup().get();
		showSurface(activity, R.id.mSurfaceView);
		// Records are compared from this offset so that entries already in VisionStandIn.questions
		// do not count; each photo should add one user|0|question record.
		int asked = VisionStandIn.questions.size();
		for (int photo = 0; photo < 2; photo++) {
			DeviceCamera.look(Color.rgb(220, 40, 40));
			activity.lastPressTime = 0;
			activity.findViewById(R.id.button1).performClick();
			focus(activity);
			Device.idleUntil(() -> activity.recognizedText.length() > 0);
			assertEquals("這是紅色的東西。", text(activity, R.id.textView1));
			assertEquals("這是紅色的東西。", Device.lastSpoken());
		}
		assertEquals("reader01|0|這是什麼 顏色?", VisionStandIn.questions.get(asked));
		assertEquals("reader01|0|這是什麼 顏色?", VisionStandIn.questions.get(asked + 1));
	}

	/** Photographs each colour in the cloud mode of that spinner row; what is shown, and spoken, for each. */
	static java.util.List<String> cloudVision(int mode, int... colours) throws Exception {
		final HelpMeSeeActivity activity = Robolectric.buildActivity(HelpMeSeeActivity.class).setup().get();
		showSurface(activity, R.id.mSurfaceView);
		// The phone's media store opens the saved photo.
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(android.net.Uri.parse("file://" + activity.defaultPath),
				() -> { try { return new java.io.FileInputStream(activity.defaultPath); } catch (java.io.IOException e) { throw new RuntimeException(e); } });
		android.widget.Spinner spinner = (android.widget.Spinner) activity.findViewById(R.id.spinner1);
		// Calls the listener directly with mode as both position and id: 0 reads text, 1 names
		// labels, 2 landmarks and 3 faces, as the tests below use it.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, mode, mode);
		java.util.List<String> results = new java.util.ArrayList<String>();
		for (int colour : colours) {
			DeviceCamera.look(colour);
			// Clearing recognizedText makes idleUntil wait for this photo's answer instead of
			// stopping at the previous one.
			activity.recognizedText = "";
			activity.lastPressTime = 0;
			activity.findViewById(R.id.button1).performClick();
			focus(activity);
			Device.idleUntil(() -> activity.recognizedText.length() > 0);
			assertEquals(text(activity, R.id.textView1), Device.lastSpoken());
			results.add(text(activity, R.id.textView1));
		}
		return results;
	}

	// Each cloud mode below answers this colour with 辨識結果:\n無, the second expected entry.
	static final int MAGENTA = Color.rgb(250, 0, 250);

	@Test
	public void cloudVisionNamesWhatItSeesInChinese() throws Exception {
		// A result is 辨識結果: and a line break, then each item with a trailing comma; when nothing
		// is found, 無 has no comma.
		assertEquals(java.util.Arrays.asList("辨識結果:\n藍色,", "辨識結果:\n無"), cloudVision(1, Color.rgb(40, 70, 220), MAGENTA));
	}

	@Test
	public void cloudVisionReadsTheTextOfASign() throws Exception {
		assertEquals(java.util.Arrays.asList("辨識結果:\n禁止停車,", "辨識結果:\n無"), cloudVision(0, Color.rgb(220, 40, 40), MAGENTA));
	}

	@Test
	public void cloudVisionNamesTheLandmarkInChinese() throws Exception {
		assertEquals(java.util.Arrays.asList("辨識結果:\n中正紀念堂,", "辨識結果:\n無"), cloudVision(2, Color.rgb(240, 240, 240), MAGENTA));
	}

	@Test
	public void cloudVisionCountsFacesAndTellsEachOnesMood() throws Exception {
		// For two faces: the count, then anger, joy, sorrow and surprise for each face in turn,
		// each Chinese likelihood followed by a comma.
		assertEquals(java.util.Arrays.asList("辨識結果:\n偵測到人臉:2,生氣:可能,快樂:非常不可能,悲傷:不太可能,驚訝:非常可能,"
				+ "生氣:非常不可能,快樂:可能,悲傷:非常不可能,驚訝:不太可能,", "辨識結果:\n無"), cloudVision(3, Color.rgb(40, 70, 220), MAGENTA));
	}

	@Test
	public void withoutALoginVisualHelpSendsTheUserToLogIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("elib.ini", 0).edit().clear().commit();
		BmpSub2Activity menu = Robolectric.buildActivity(BmpSub2Activity.class).setup().get();
		shadowOf((ListView) menu.findViewById(R.id.main_list)).performItemClick(3);
		// Without a login, row 3 starts a screen with an empty Question extra, and row 4 starts
		// HelpMeSeeActivity.
		assertEquals("", shadowOf(menu).getNextStartedActivity().getStringExtra("Question"));
		shadowOf((ListView) menu.findViewById(R.id.main_list)).performItemClick(4);
		assertEquals(HelpMeSeeActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		HelpMeSeeActivity activity = Robolectric.buildActivity(HelpMeSeeActivity.class).setup().get();
		// Already during setup, the help screen starts ElibActivity and passes E_HelpMeSee as
		// VoiceCommand.
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(ElibActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("E_HelpMeSee", login.getStringExtra("VoiceCommand"));
	}

	@Test
	public void magnifierZoomsFreezesAndKeepsItsSettings() {
		VideoMagnifierActivity activity = Robolectric.buildActivity(VideoMagnifierActivity.class).setup().get();
		SurfaceHolder holder = activity.preview.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(activity.preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 480, 640);
		}
		Camera camera = activity.camera;
		int zoom = camera.getParameters().getZoom();
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(zoom + 1, camera.getParameters().getZoom());

		// DPAD_CENTER freezes the picture: the next preview frame becomes an image on overlay,
		// which replaces the preview as the root's first child until BACK.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		Camera.Parameters size = camera.getParameters();
		size.setPreviewSize(64, 48);
		camera.setParameters(size);
		// A 64 by 48 frame in the default NV21 preview format needs 64 * 48 * 3 / 2 = 4608 bytes:
		// one luma byte per pixel plus quarter-size chroma.
		byte[] frame = new byte[64 * 48 * 3 / 2];
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals(activity.overlay, activity.root.getChildAt(0));
		assertTrue(((android.widget.ImageView) activity.overlay).getDrawable() != null);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.preview, activity.root.getChildAt(0));

		// Menu item 0 opens the effects list; row 1 should select mono once the looper has run.
		shadowOf(activity).clickMenuItem(0);
		android.app.AlertDialog effects = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		effects.getListView().performItemClick(null, 1, 1);
		Device.idle();
		assertEquals("mono", activity.effect);
	}

	@Test
	public void magnifierWithoutColourEffectsOrSurfaceStillRuns() {
		Robolectric.buildActivity(VideoMagnifierActivity.class).setup().pause();
		VideoMagnifierActivity activity = Robolectric.buildActivity(VideoMagnifierActivity.class).setup().get();
		SurfaceHolder holder = activity.preview.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(activity.preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			// Removing effect-values between the two callbacks leaves the camera listing no colour
			// effects, so the screen keeps none and menu item 0 opens no dialog.
			Camera.Parameters plain = activity.camera.getParameters();
			plain.remove("effect-values");
			activity.camera.setParameters(plain);
			callback.surfaceChanged(holder, 0, 480, 640);
		}
		assertEquals("none", activity.effect);
		shadowOf(activity).clickMenuItem(0);
		assertEquals(null, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aCameraHeldElsewhereOrNoCardLeavesTheScreensRunning() {
		// held is static, so finally resets it for later tests even when an assertion fails; each
		// screen must still survive its surface callbacks, the face screen by finishing.
		DeviceCamera.held = true;
		try {
			FaceRcgActivity faces = Robolectric.buildActivity(FaceRcgActivity.class).setup().get();
			showSurface(faces, R.id.camerapreview);
			assertTrue(faces.isFinishing());
			showSurface(Robolectric.buildActivity(HelpMeSeeActivity.class).setup().get(), R.id.mSurfaceView);
			showSurface(Robolectric.buildActivity(BankNoteRcgActivity.class).setup().get(), R.id.mSurfaceView);
		} finally {
			DeviceCamera.held = false;
		}
		// With storage unmounted, volume up on a new note screen leaves textView1 empty.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		BankNoteRcgActivity noCard = Robolectric.buildActivity(BankNoteRcgActivity.class).setup().get();
		noCard.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals("", text(noCard, R.id.textView1));
	}

	@Test
	public void faceScreenCountsFacesAndSavesThePhoto() throws Exception {
		FaceRcgActivity activity = Robolectric.buildActivity(FaceRcgActivity.class).setup().get();
		showSurface(activity, R.id.camerapreview);
		Camera.Face face = new Camera.Face();
		// Camera.Face rectangles span -1000 to 1000 on each axis, so this face covers the central
		// tenth of the width and height.
		face.rect = new android.graphics.Rect(-100, -100, 100, 100);
		activity.faceDetectionListener.onFaceDetection(new Camera.Face[] { face }, activity.camera);
		assertEquals("偵測到人臉數 1", text(activity, R.id.prompt));
		assertEquals("偵測到人臉數 1", Device.lastSpoken());

		DeviceCamera.look(Color.GRAY);
		// Files are counted in the parent folder of createPhotoFile's result; button2 plus a
		// successful autofocus must add exactly one.
		java.io.File folder = FaceRcgActivity.createPhotoFile().getParentFile();
		int before = folder.list().length;
		activity.findViewById(R.id.button2).performClick();
		shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
		assertEquals(before + 1, folder.list().length);
		activity.findViewById(R.id.button1).performClick();
		assertTrue(activity.isFinishing());
	}
}
