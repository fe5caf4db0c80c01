package com.galvonex.batol;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press picks the row for the favourites menu and opens that menu; the tap that follows
 * the press is swallowed.
 */
class ElibItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ElibActivity activity;

	ElibItemLongClickListener(ElibActivity activity) {
		this.activity = activity;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedItem = position;
		activity.skipNextClick = true;
		activity.openOptionsMenu();
		return false;
	}
}
