/*
 * Dialog button handler that opens a map query for the address part of the selected result.
 */
package com.galvonex.batol;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows the selected result's address (its second "，" field) in a map app.
 */
class GpsMapClickListener implements DialogInterface.OnClickListener {
	final GpsActivity activity;

	GpsMapClickListener(GpsActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		String[] fields = activity.selectedItem.split("，");
		// An item with no "，" splits into one field, so the whole item is used as the query.
		String address = fields.length > 1 ? fields[1] : fields[0];
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}
}
