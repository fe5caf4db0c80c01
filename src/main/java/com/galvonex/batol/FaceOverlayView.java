package com.galvonex.batol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.View;

/**
 * Marks each detected face with a frame. Face rectangles run from -1000 to 1000 on both axes and
 * are mapped onto the view.
 */
class FaceOverlayView extends View {
	final FaceRcgActivity activity;
	final Paint paint = new Paint();

	FaceOverlayView(FaceRcgActivity activity, Context context) {
		super(context);
		this.activity = activity;
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (activity.faces == null) {
			return;
		}
		float w = getWidth() / 2000f;
		float h = getHeight() / 2000f;
		for (Camera.Face face : activity.faces) {
			canvas.drawRect((face.rect.left + 1000) * w, (face.rect.top + 1000) * h,
					(face.rect.right + 1000) * w, (face.rect.bottom + 1000) * h, paint);
		}
	}
}
