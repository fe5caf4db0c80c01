package com.galvonex.batol;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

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
		int width = size.width, height = size.height;
		// NV21: a full-size luma plane, then interleaved V and U at half resolution.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int luma = (data[y * width + x] & 0xff) - 16;
				int chroma = width * height + (y / 2) * width + (x / 2) * 2;
				int v = (data[chroma] & 0xff) - 128;
				int u = (data[chroma + 1] & 0xff) - 128;
				int c = 1192 * Math.max(luma, 0);
				int r = Math.min(Math.max((c + 1634 * v) >> 10, 0), 255);
				int g = Math.min(Math.max((c - 833 * v - 400 * u) >> 10, 0), 255);
				int b = Math.min(Math.max((c + 2066 * u) >> 10, 0), 255);
				pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		Matrix rotation = new Matrix();
		rotation.postRotate(90);
		Bitmap frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		frame = Bitmap.createBitmap(frame, 0, 0, width, height, rotation, true);
		activity.overlay.setImageBitmap(frame);
		activity.root.removeAllViews();
		activity.root.addView(activity.overlay);
	}
}
