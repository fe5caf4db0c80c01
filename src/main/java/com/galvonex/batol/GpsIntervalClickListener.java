package com.galvonex.batol;

import android.content.DialogInterface;

/**
 * Items 0-3 of the refresh menu repeat the search every 30 s, 1, 2 or 3 minutes, keeping the
 * screen on meanwhile.
 */
class GpsIntervalClickListener implements DialogInterface.OnClickListener {
	static final long[] INTERVALS = { 30000, 60000, 120000, 180000 };

	final GpsActivity activity;

	GpsIntervalClickListener(GpsActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		GpsPeriodicRunnable task = (GpsPeriodicRunnable) activity.periodicSearchTask;
		task.delay = INTERVALS[which];
		activity.getListView().setKeepScreenOn(true);
		activity.handler.removeCallbacks(task);
		activity.handler.postDelayed(task, task.delay);
	}
}
