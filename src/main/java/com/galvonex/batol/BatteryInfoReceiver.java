/*
 * Handles one battery broadcast for UtlActivity. It reads the battery extras and builds a short
 * status text into infoText: the level with an optional plugged-in line, or a no-battery message.
 * It then writes that text through writeInfoFile and opens the book activity.
 */
package com.galvonex.batol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BatteryInfoReceiver extends BroadcastReceiver {
	
	final UtlActivity activity;
	
	BatteryInfoReceiver (UtlActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// One report is enough: later battery changes must not open the reader again.
		activity.unregisterReceiver (this);
		// Integer extras that are missing default to 0.
		int health = intent.getIntExtra ("health", 0);
		int iconSmall = intent.getIntExtra ("icon-small", 0);
		int level = intent.getIntExtra ("level", 0);
		int plugged = intent.getIntExtra ("plugged", 0);
		// getBoolean returns false when the extra is missing, which leads to the no-battery
		// branch.
		boolean present = intent.getExtras().getBoolean ("present");
		int scale = intent.getIntExtra ("scale", 0);
		int status = intent.getIntExtra ("status", 0);
		String technology = intent.getExtras().getString ("technology");
		int temperature = intent.getIntExtra ("temperature", 0);
		int voltage = intent.getIntExtra ("voltage", 0);
		
		activity.infoText = "Health: " + health + "\nIcon Small:" + iconSmall +
				"\r\nLevel: " + level +
				"\r\nPlugged: " + plugged + 
				"\r\nPresent: " + present + 
				"\r\nScale: " + scale + 
				"\r\nStatus: " + status + 
				"\r\nTechnology: " + technology + 
				"\r\nTemperature: " + temperature + 
				"\r\nVoltage: " + voltage + "\r\n";
		
		// Example: present with level 80 and plugged 2 gives the 80% sentence plus the plugged-in
		// line; plugged 0 gives the level sentence alone.
		if (present) {
			activity.infoText = "電池電量：" + level + "%。";
			if (plugged != 0) activity.infoText += "\r\n電源插座連線中。";
		} else {
			activity.infoText = "目前手機內沒有電池！";
		}
		
		activity.writeInfoFile ();
		activity.openBookActivity ();
	}

}
