/*
 * Starts at most one camera autofocus pass at a time. previewReady is set before the call and
 * cleared by AutoFocusCallbackImpl, so runs in between do nothing.
 */
package com.galvonex.batol;

class AutoFocusTask implements Runnable {
	
	final VideoMagnifierActivity activity;

	AutoFocusTask (VideoMagnifierActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.camera != null && !activity.previewReady) {
			activity.previewReady = true;
			activity.camera.autoFocus (new AutoFocusCallbackImpl(this));
		}
	}
} // ====================
// Class name:      AutoFocusTask 
// ====================
