package com.galvonex.batol;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The phone's camera for the visual help tests: it can zoom, detect faces, apply colour effects
 * and light its torch, and its photo is whatever scene the test puts in front of it; while face
 * detection runs it reports the faces in front of it about once a second, and while the preview
 * runs it hands the preview callback frames of the scene. As on the phone, its parameters are
 * copies that take effect only when set.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	static byte[] scene = new byte[0];
	/** The scene's colour. */
	static int colour;
	/** How long the camera takes to focus by itself, in ms; below 0 it waits for the test's invokeAutoFocusCallback. */
	static long focusTime = -1;
	/** How many faces are in front of the camera. */
	static int faces;
	/** Another app holds the camera, so opening it fails. */
	static boolean held;

	@Implementation
	protected static Camera open() {
		if (held) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return ShadowCamera.open();
	}

	@RealObject
	Camera camera;
	Camera.FaceDetectionListener faceListener;
	final android.os.Handler reports = new android.os.Handler(android.os.Looper.getMainLooper());
	final Runnable report = new Runnable() {
		public void run() {
			Camera.Face[] found = new Camera.Face[faces];
			int width = 2000 / Math.max(faces, 1);
			for (int i = 0; i < faces; i++) {
				found[i] = new Camera.Face();
				found[i].rect = new android.graphics.Rect(-1000 + i * width + width / 8, -width * 3 / 8, -1000 + (i + 1) * width - width / 8, width * 3 / 8);
				found[i].score = 100;
			}
			if (faceListener != null) {
				faceListener.onFaceDetection(found, camera);
			}
			reports.postDelayed(this, 1000);
		}
	};

	final Runnable focused = new Runnable() {
		public void run() {
			if (hasRequestedAutoFocus()) {
				invokeAutoFocusCallback(true, camera);
			}
		}
	};
	/** The preview callback, and whether it is for one frame only. */
	Camera.PreviewCallback frames;
	boolean oneShot;
	final Runnable frame = new Runnable() {
		public void run() {
			Camera.PreviewCallback callback = frames;
			if (callback == null || !isPreviewing()) {
				return;
			}
			if (oneShot) {
				frames = null;
			} else {
				reports.postDelayed(this, 100);
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			callback.onPreviewFrame(nv21(size.width, size.height), camera);
		}
	};

	/** Puts a plain scene of one colour in front of the camera. */
	static byte[] look(int colour) {
		DeviceCamera.colour = colour;
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		scene = jpeg.toByteArray();
		return scene;
	}

	/** The scene as a preview frame in NV21: the luma plane, then V and U for each 2x2 block. */
	static byte[] nv21(int width, int height) {
		int r = android.graphics.Color.red(colour), g = android.graphics.Color.green(colour), b = android.graphics.Color.blue(colour);
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, 0, width * height, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
		for (int i = width * height; i < frame.length; i += 2) {
			frame[i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
			frame[i + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
		}
		return frame;
	}

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		if (parameters.get("max-zoom") == null) {
			parameters.set("zoom-supported", "true");
			parameters.set("max-zoom", "4");
			parameters.set("max-num-detected-faces-hw", "3");
			parameters.set("effect-values", "none,mono,negative");
			parameters.set("flash-mode-values", "off,torch");
			parameters.setColorEffect("none");
			parameters.setFlashMode("off");
		}
		Camera.Parameters copy = org.robolectric.util.ReflectionHelpers.callConstructor(Camera.Parameters.class,
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(Camera.class, camera));
		copy.unflatten(parameters.flatten());
		return copy;
	}

	@Implementation
	@Override
	protected void setParameters(Camera.Parameters parameters) {
		super.getParameters().unflatten(parameters.flatten());
	}

	@Implementation
	@Override
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		reports.removeCallbacks(focused);
		if (focusTime >= 0) {
			reports.postDelayed(focused, focusTime);
		}
	}

	@Implementation
	@Override
	protected void setPreviewCallback(Camera.PreviewCallback callback) {
		super.setPreviewCallback(callback);
		deliver(callback, false);
	}

	@Implementation
	@Override
	protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
		super.setOneShotPreviewCallback(callback);
		deliver(callback, true);
	}

	@Implementation
	@Override
	protected void startPreview() {
		super.startPreview();
		nextFrame();
	}

	/** Preview frames go to that callback, only the next one when once is true. */
	void deliver(Camera.PreviewCallback callback, boolean once) {
		frames = callback;
		oneShot = once;
		nextFrame();
	}

	/** While the preview runs, its next frame comes in 100 ms. */
	void nextFrame() {
		reports.removeCallbacks(frame);
		reports.postDelayed(frame, 100);
	}

	@Implementation
	protected void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
		faceListener = listener;
	}

	@Implementation
	protected void startFaceDetection() {
		reports.removeCallbacks(report);
		reports.postDelayed(report, 500);
	}

	@Implementation
	protected void stopFaceDetection() {
		reports.removeCallbacks(report);
	}

	@Implementation
	@Override
	protected void release() {
		reports.removeCallbacks(report);
		reports.removeCallbacks(frame);
		reports.removeCallbacks(focused);
		super.release();
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// Taking a picture stops the preview's face detection, as on the phone.
		camera.stopFaceDetection();
		if (shutter != null) {
			shutter.onShutter();
		}
		if (raw != null) {
			raw.onPictureTaken(null, camera);
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(scene, camera);
		}
	}
}
