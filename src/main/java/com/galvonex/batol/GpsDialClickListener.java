/*
 * Dialog button handler that places a call to the number inside the selected result.
 */
package com.galvonex.batol;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Calls the number after "電話:" in the selected result.
 */
class GpsDialClickListener implements DialogInterface.OnClickListener {
	final GpsActivity activity;

	GpsDialClickListener(GpsActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		String item = activity.selectedItem;
		// +3 skips the three characters of "電話:", so the rest of the item, up to its end, becomes
		// the number.
		String phone = item.substring(item.indexOf("電話:") + 3);
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}
}
