package com.galvonex.batol;

/**
 * Repeats the search at the interval chosen from the refresh menu, until cancelTimeout removes it.
 */
class GpsPeriodicRunnable implements Runnable {
	final GpsActivity activity;
	long delay;

	GpsPeriodicRunnable(GpsActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.listMode == 1) {
			activity.startSearch();
		}
		activity.handler.postDelayed(this, delay);
	}
}
