/*
 * Runs once when LocationFinder's timer fires. It stops updates on both listeners, reads the last
 * known fix of each enabled provider, and passes the more recent one to the callback, or null if
 * neither provider has a fix.
 */
package com.galvonex.batol;

import android.location.Location;
import android.location.LocationManager;

import java.util.TimerTask;

class LocationTimeoutTask extends TimerTask {

	final LocationFinder owner;
	
	LocationTimeoutTask (LocationFinder owner) {
		super ();
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// This timer has nothing more to run, so its thread ends.
		owner.timeoutTimer.cancel ();
		Location gpsLocation = null;
		owner.locationManager.removeUpdates (owner.gpsListener);
		owner.locationManager.removeUpdates (owner.networkListener);
		
		if (owner.gpsEnabled) {
			gpsLocation = owner.locationManager.getLastKnownLocation (
					LocationManager.GPS_PROVIDER);
		}
		
		Location networkLocation = null;
		if (owner.networkEnabled) {
			networkLocation = owner.locationManager.getLastKnownLocation (
					LocationManager.NETWORK_PROVIDER);
		}
		
		// Example: a GPS time of 1000 and a network time of 900 report the GPS fix; equal times
		// report the network fix.
		if (gpsLocation != null && networkLocation != null) {
			// 最後選擇比較新的定位點
			if (gpsLocation.getTime() > networkLocation.getTime()) {
				owner.callback.onLocation(gpsLocation);
			} else {
				owner.callback.onLocation (networkLocation);
			}
		} else if (gpsLocation != null) {
			owner.callback.onLocation (gpsLocation);
		} else if (networkLocation != null) {
			owner.callback.onLocation (networkLocation);
		} else {
			owner.callback.onLocation (null);
		}
	}

}
