package com.galvonex.batol;

/**
 * Freezes the magnifier on the current frame, as a touch on the preview does.
 */
class FreezeFrameRunnable implements Runnable {

	final VideoMagnifierActivity activity;
	FreezeFrameRunnable (VideoMagnifierActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.setFrozen (true);
	}

}
