package com.galvonex.batol;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * The first fix ends the search: the timeout is cancelled, both listeners are removed and the fix
 * goes to the finder's callback.
 */
class GpsLocationListener implements LocationListener {

	final LocationFinder owner;
	
	GpsLocationListener (LocationFinder owner) {
		this.owner = owner;
	}
	
	@Override
	public void onLocationChanged (Location location) {
		owner.timeoutTimer.cancel ();
		owner.locationManager.removeUpdates (owner.gpsListener);
		owner.locationManager.removeUpdates (owner.networkListener);
		owner.callback.onLocation (location);
	}

	@Override
	public void onProviderDisabled (String provider) { }

	@Override
	public void onProviderEnabled (String provider) { }

	@Override
	public void onStatusChanged (String provider, int status, Bundle extras) { }
}
