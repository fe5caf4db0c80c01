package com.google.android.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the old GCM client library: talks to no server, and checkDevice throws, as the
 * library does, on a phone without the Google services framework. The registration
 * id is whatever is kept in the "gcm" preferences under "regId" ("" when none); register() only
 * asks for registration, which no push service answers here.
 */
public final class GCMRegistrar {
	static final String PREFS = "gcm";
	static final String KEY = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gsf", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
		}
	}

	public static void checkManifest(Context context) {
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
	}

	public static void register(Context context, String... senderIds) {
	}
}
