package com.galvonex.batol;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * The phone's camera for the visual help tests: it can zoom, detect faces and apply colour
 * effects, and its photo is whatever scene the test puts in front of it; while face detection
 * runs it reports the faces in front of it about once a second.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	static byte[] scene = new byte[0];
	/** How many faces are in front of the camera. */
	static int faces;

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

	/** Puts a plain scene of one colour in front of the camera. */
	static byte[] look(int colour) {
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		scene = jpeg.toByteArray();
		return scene;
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
		}
		return parameters;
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
