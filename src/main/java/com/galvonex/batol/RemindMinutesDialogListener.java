/*
 * Handles the choice in the reminder-minutes dialog that TimetableFavoriteDialogListener opens. It
 * stores the choice and its minutes on that listener's activity, then shows and speaks a
 * confirmation.
 */
package com.galvonex.batol;

import android.content.DialogInterface;
import android.widget.Toast;

class RemindMinutesDialogListener implements DialogInterface.OnClickListener
{
	final TimetableFavoriteDialogListener parentListener;
	
	RemindMinutesDialogListener(TimetableFavoriteDialogListener parentListener)
	{
		this.parentListener=parentListener;
	}
	
	public void onClick(DialogInterface dialog, int which) 
	{
		parentListener.activity.remindChoice = which;
		// Items 0 to 4 map to 1 to 5 minutes; any other index keeps the previous remindMinutes.
		switch (parentListener.activity.remindChoice) 
		{
		case 0:
			parentListener.activity.remindMinutes = 1;
			break;
		case 1:
			parentListener.activity.remindMinutes = 2;
			break;
		case 2:
			parentListener.activity.remindMinutes = 3;
			break;
		case 3:
			parentListener.activity.remindMinutes = 4;
			break;
		case 4:
			parentListener.activity.remindMinutes = 5;
			break;
		}
		// With item 2 chosen, the text is remindTitle followed by "3分鐘".
		String title=parentListener.activity.remindTitle+String.valueOf(parentListener.activity.remindMinutes)+"分鐘";
		parentListener.activity.toast=Toast.makeText(parentListener.activity, title, Toast.LENGTH_LONG);
		parentListener.activity.toast.show();
		SpeechHelper.speak(title);
	}
}
