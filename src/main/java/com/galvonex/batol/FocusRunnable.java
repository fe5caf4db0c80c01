package com.galvonex.batol;

class FocusRunnable implements Runnable {

	final VideoMagnifierActivity activity;
	FocusRunnable (VideoMagnifierActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.setFrozen (true);
	}

}
