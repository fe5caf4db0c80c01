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
 * effects, and its photo is whatever scene the test puts in front of it.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	static byte[] scene = new byte[0];

	@RealObject
	Camera camera;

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
