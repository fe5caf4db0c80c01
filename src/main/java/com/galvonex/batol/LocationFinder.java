/*
 * Registers for location updates from whichever of the GPS and network providers are enabled and
 * arms a 30-second timer. LocationTimeoutTask then stops the updates and reports the newest
 * last-known fix. The listeners and public fields are shared with that task.
 */
package com.galvonex.batol;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;

public class LocationFinder {

	public Timer timeoutTimer;
	
	public LocationCallback callback;
	
	public LocationManager locationManager;
	
	public boolean gpsEnabled = false;
	public boolean networkEnabled = false;
	
	LocationListener gpsListener = new GpsLocationListener (this);
	LocationListener networkListener = new NetworkLocationListener (this);
	
	public boolean startLocating (Context context, LocationCallback callback) {
		this.callback = callback;
		
		if (locationManager == null) {
			locationManager = 
					(LocationManager) context.getSystemService (
							Context.LOCATION_SERVICE);
		}
		
		// A provider check that throws leaves its flag at the previous value, which is false on
		// the first call.
		try {
			gpsEnabled = locationManager.isProviderEnabled (
					LocationManager.GPS_PROVIDER);
		} catch (Exception e) { }
		
		try {
			networkEnabled = locationManager.isProviderEnabled (
					LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) { }
		
		// With no enabled provider nothing is registered and no timer starts, so the callback is
		// not called for this request.
		if (!gpsEnabled && !networkEnabled) return (false);
		
		if (gpsEnabled) {
			locationManager.requestLocationUpdates (
					LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
		}
		
		if (networkEnabled) {
			locationManager.requestLocationUpdates (
					LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
		}
		
		// A timer from an earlier call ends before a new one replaces it.
		if (timeoutTimer != null) timeoutTimer.cancel ();
		timeoutTimer = new Timer ();
		timeoutTimer.schedule (new LocationTimeoutTask(this), 30000);
		
		return (true);
	}
}
