package com.galvonex.batol;

import android.location.Location;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Searches the places near the fix for the activity's keyword and lists their details. The search
 * runs off the UI thread; taps are ignored while detailPending is set. No fix, or a failed search,
 * shows the network alert.
 */
class GpsGeocodeLocationListener extends LocationCallback {
	final GpsActivity activity;

	GpsGeocodeLocationListener(GpsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocation(final Location location) {
		activity.handler.post(new Runnable() {
			public void run() {
				if (location == null) {
					activity.showDialog(1);
					return;
				}
				activity.detailPending = 1;
				// The waiting row stays on screen from a copy while the results list is refilled.
				activity.setListAdapter(new StringListAdapter(activity, R.layout.mylist,
						new ArrayList<String>(activity.searchResults)));
				new Thread(new Runnable() {
					public void run() {
						search(location);
					}
				}).start();
			}
		});
	}

	void search(Location location) {
		boolean failed = false;
		activity.searchResults.clear();
		try {
			String url = String.format(Locale.US,
					"https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=%f,%f&rankby=distance&keyword=%s&key=YOUR_API_KEY&language=zh-TW",
					location.getLatitude(), location.getLongitude(), URLEncoder.encode(activity.keyword, "UTF-8"));
			activity.fetchPlaceDetails(url);
		} catch (IOException e) {
			failed = true;
		}
		final boolean showAlert = failed;
		activity.handler.post(new Runnable() {
			public void run() {
				activity.detailPending = 0;
				activity.setListAdapter(new StringListAdapter(activity, R.layout.mylist, activity.searchResults));
				if (showAlert) {
					activity.showDialog(1);
				}
			}
		});
	}
}
