package com.galvonex.batol;

/** Cancel button of a DialogActivity form. */
class DialogDictCancelListener extends DialogSkipClickListener {
	DialogDictCancelListener(DialogActivity activity) {
		super(activity);
	}
}
