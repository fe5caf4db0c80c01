/*
 * Applies the color effect picked in a dialog. The clicked index selects an entry of the given
 * colors array, which is stored on the activity and pushed to the camera parameters.
 */
package com.galvonex.batol;

import android.content.DialogInterface;
import android.hardware.Camera;

class ColorEffectListener implements DialogInterface.OnClickListener {

	final VideoMagnifierActivity activity;
	
	private final String[] colors;
	
	ColorEffectListener (VideoMagnifierActivity activity, String[] colors) {
		this.activity = activity;
		this.colors = colors;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Camera.Parameters params = activity.camera.getParameters();
		activity.effect = 
			colors[which];
		params.setColorEffect (
			colors[which]);
		activity.applyParameters (params);
	}
}
