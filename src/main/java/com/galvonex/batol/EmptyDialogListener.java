/*
 * Click listener that ignores every click; the stored activity is never read here.
 */
package com.galvonex.batol;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener
{
	final AppActivity activity;
	
	EmptyDialogListener(AppActivity activity)
	{
		this.activity=activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {} //什麼事都不用做 
}
