package com.galvonex.batol;

import android.view.View;

/**
 * Cancel button of a DialogActivity form: closes it with RESULT_CANCELED. The other forms' cancel
 * buttons do the same.
 */
class DialogSkipClickListener implements View.OnClickListener {
	final DialogActivity activity;

	DialogSkipClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
