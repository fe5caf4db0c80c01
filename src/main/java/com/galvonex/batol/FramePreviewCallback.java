package com.galvonex.batol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

/**
 * Turns the one preview frame asked for by setFrozen(true) into a picture, turned upright as the
 * preview is, and makes the overlay showing it root's only child.
 */
class FramePreviewCallback implements Camera.PreviewCallback {
	final VideoMagnifierActivity activity;

	FramePreviewCallback(VideoMagnifierActivity activity) {
		this.activity = activity;
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		image.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, jpeg);
		Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
		Matrix rotation = new Matrix();
		rotation.postRotate(90);
		frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), rotation, true);
		activity.overlay.setImageBitmap(frame);
		activity.root.removeAllViews();
		activity.root.addView(activity.overlay);
	}
}
