package com.galvonex.batol;

/** Cancel button of a DialogActivity form. */
class DialogGpsCancelListener extends DialogSkipClickListener {
	DialogGpsCancelListener(DialogActivity activity) {
		super(activity);
	}
}
