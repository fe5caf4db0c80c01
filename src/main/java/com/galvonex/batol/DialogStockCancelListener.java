package com.galvonex.batol;

/** Cancel button of a DialogActivity form. */
class DialogStockCancelListener extends DialogSkipClickListener {
	DialogStockCancelListener(DialogActivity activity) {
		super(activity);
	}
}
