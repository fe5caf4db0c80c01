package com.galvonex.batol;

/** Cancel button of a DialogActivity form. */
class DialogHelpCancelListener extends DialogSkipClickListener {
	DialogHelpCancelListener(DialogActivity activity) {
		super(activity);
	}
}
