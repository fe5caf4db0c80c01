/*
 * Stores the tapped row's zero-based position in the activity's selectedIndex and does nothing
 * else, so the activity reads the choice later.
 */
package com.galvonex.batol;

import android.view.View;
import android.widget.AdapterView;

/**
 * Remembers which query type was picked on BusMainTaipeiActivity's list.
 */
class TaipeiItemClickListener implements AdapterView.OnItemClickListener {
	final BusMainTaipeiActivity activity;

	TaipeiItemClickListener(BusMainTaipeiActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedIndex = position;
	}
}
