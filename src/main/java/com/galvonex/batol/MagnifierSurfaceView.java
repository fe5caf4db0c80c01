/*
 * SurfaceView for the video magnifier activity that holds a reference to that activity. onMeasure
 * only calls the SurfaceView implementation, so sizing follows the normal SurfaceView rules.
 */
package com.galvonex.batol;

import android.content.Context;
import android.view.SurfaceView;

public class MagnifierSurfaceView extends SurfaceView {
	
	final VideoMagnifierActivity activity;

	public MagnifierSurfaceView (VideoMagnifierActivity activity, Context context) {
		super (context);
		this.activity = activity;
	}
	
	@Override
	protected void onMeasure (int widthSpec, int heightSpec) {
		super.onMeasure (widthSpec, heightSpec);
	} // ==============================
	// Method name:           onMeasure 
	// ==============================
} // ======================
// Class name:      MagnifierSurfaceView extends SurfaceView 
// ======================
