package com.galvonex.batol;

import android.location.Location;

/**
 * Appends the fix as "latitude,longitude" to the message, whose preset text ends in "我的GPS座標是".
 * The fix may come from the timeout's timer thread, so the field is written on the UI thread. No
 * fix leaves the message as it is.
 */
class GpsSmsLocationListener extends LocationCallback {
	final GPSSMSActivity activity;

	GpsSmsLocationListener(GPSSMSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocation(final Location location) {
		if (location == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.messageField.append(location.getLatitude() + "," + location.getLongitude());
			}
		});
	}
}
