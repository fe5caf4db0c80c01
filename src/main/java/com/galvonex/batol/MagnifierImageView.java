/*
 * ImageView for the video magnifier activity that keeps a reference to it. Measuring defers fully
 * to ImageView, so it sizes itself like a plain ImageView.
 */
package com.galvonex.batol;

import android.content.Context;
import android.widget.ImageView;

public class MagnifierImageView extends ImageView {

	final VideoMagnifierActivity activity;

	public MagnifierImageView (VideoMagnifierActivity activity, Context context) {
		super (context);
		this.activity = activity;
	}
	
	@Override
	protected void onMeasure (int widthSpec, int heightSpec) {
		super.onMeasure (widthSpec, heightSpec);
	}
} // ======================
// Class name:      MagnifierImageView extends ImageView 
// ======================
