package com.galvonex.batol;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Searches the web for the selected result's name (its first "，" field, without the "n." number).
 */
class GpsSearchClickListener implements DialogInterface.OnClickListener {
	final GpsActivity activity;

	GpsSearchClickListener(GpsActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		String name = activity.selectedItem.split("，")[0];
		name = name.substring(name.indexOf('.') + 1);
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		intent.putExtra(SearchManager.QUERY, name);
		activity.startActivity(intent);
	}
}
