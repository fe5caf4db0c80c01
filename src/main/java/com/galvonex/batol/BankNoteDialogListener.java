/*
 * Click listener for a dialog in the banknote activity. Its click handler takes no action, so a
 * click has only the effect the dialog itself gives it.
 */
package com.galvonex.batol;

import android.content.DialogInterface;

class BankNoteDialogListener implements DialogInterface.OnClickListener {
	final BankNoteRcgActivity activity;
	
	BankNoteDialogListener (BankNoteRcgActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 作用：不需要執行任何動作的空敘述
	}
} // ============================================================
// Class name:       BankNoteDialogListener 
// ============================================================
