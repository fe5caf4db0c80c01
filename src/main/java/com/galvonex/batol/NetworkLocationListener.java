package com.galvonex.batol;

/**
 * The network provider's listener; a network fix ends the search as a GPS fix does.
 */
class NetworkLocationListener extends GpsLocationListener {

	NetworkLocationListener (LocationFinder owner) {
		super (owner);
	}
}
