package com.galvonex.batol;

/** Cancel button of a DialogActivity form. */
class DialogResetClickListener extends DialogSkipClickListener {
	DialogResetClickListener(DialogActivity activity) {
		super(activity);
	}
}
