/*
 * Receives the location result, or null when no fix was found.
 */
package com.galvonex.batol;

import android.location.Location;

public abstract class LocationCallback {
	public abstract void onLocation (Location location);
}
