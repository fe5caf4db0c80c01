/*
 * Starts at most one recognition run: initialized blocks further presses until the result handler
 * clears it. finishing and candidateCount are reset before the worker starts.
 */
package com.galvonex.batol;

import android.view.View;

class StartRecognizeClickListener implements View.OnClickListener {

	final tlasrActivity activity;
	
	StartRecognizeClickListener (tlasrActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (!activity.initialized) {
			activity.finishing = false;
			activity.initialized = true;
			activity.candidateCount = 0;
			
			activity.workerThread = new BeepRecognizeThread (activity);
			activity.workerThread.start ();
		} 
	}
}
