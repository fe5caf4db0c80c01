/*
 * View click listener that closes the banknote recognition activity by calling finish on it.
 */
package com.galvonex.batol;

import android.view.View;

class BankNoteFinishListener implements View.OnClickListener {

	final BankNoteRcgActivity activity;
	
	BankNoteFinishListener (BankNoteRcgActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish ();
	}
}
