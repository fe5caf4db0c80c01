/*
 * Click listener that closes the video player activity by calling finish on it.
 */
package com.galvonex.batol;

import android.view.View;

class VideoFinishListener implements View.OnClickListener {

	final VideoPlayer activity;
	
	VideoFinishListener (VideoPlayer activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish ();
	}
}
