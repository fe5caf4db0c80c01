package com.galvonex.batol;

/** Cancel button of a DialogActivity form. */
class DialogExitClickListener extends DialogSkipClickListener {
	DialogExitClickListener(DialogActivity activity) {
		super(activity);
	}
}
