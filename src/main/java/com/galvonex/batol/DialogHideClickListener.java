package com.galvonex.batol;

/** Cancel button of a DialogActivity form. */
class DialogHideClickListener extends DialogSkipClickListener {
	DialogHideClickListener(DialogActivity activity) {
		super(activity);
	}
}
