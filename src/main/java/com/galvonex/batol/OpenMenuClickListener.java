/*
 * Click listener that opens the video magnifier activity's options menu from a view click.
 */
package com.galvonex.batol;

import android.view.View;

class OpenMenuClickListener implements View.OnClickListener {

	final VideoMagnifierActivity activity;
	
	OpenMenuClickListener (VideoMagnifierActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.openOptionsMenu ();
	}
}
