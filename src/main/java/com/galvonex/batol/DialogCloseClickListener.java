package com.galvonex.batol;

/** Cancel button of a DialogActivity form. */
class DialogCloseClickListener extends DialogSkipClickListener {
	DialogCloseClickListener(DialogActivity activity) {
		super(activity);
	}
}
