package com.galvonex.batol;

/** Cancel button of a DialogActivity form. */
class DialogCancelClickListener extends DialogSkipClickListener {
	DialogCancelClickListener(DialogActivity activity) {
		super(activity);
	}
}
