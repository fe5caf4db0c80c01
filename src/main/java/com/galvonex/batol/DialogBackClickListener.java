package com.galvonex.batol;

/** Cancel button of a DialogActivity form. */
class DialogBackClickListener extends DialogSkipClickListener {
	DialogBackClickListener(DialogActivity activity) {
		super(activity);
	}
}
