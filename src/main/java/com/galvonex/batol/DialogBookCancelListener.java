package com.galvonex.batol;

/** Cancel button of a DialogActivity form. */
class DialogBookCancelListener extends DialogSkipClickListener {
	DialogBookCancelListener(DialogActivity activity) {
		super(activity);
	}
}
