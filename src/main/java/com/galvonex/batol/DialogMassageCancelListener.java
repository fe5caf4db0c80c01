package com.galvonex.batol;

/** Cancel button of a DialogActivity form. */
class DialogMassageCancelListener extends DialogSkipClickListener {
	DialogMassageCancelListener(DialogActivity activity) {
		super(activity);
	}
}
