/*
 * Turns a tap on the BmpSubActivity menu list into an intent chosen by its position. Positions 0
 * and 4 both open GPSSMSActivity and differ only in the GPSSMSTYPE extra. Positions 1 and 2 send
 * ACTION_VIEW intents on the legacy contacts URI with different MIME types. Position 3 starts a
 * main activity by the messaging MIME type. Any other position does nothing.
 */
package com.galvonex.batol;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class BmpSubMenuClickListener implements AdapterView.OnItemClickListener {

	final BmpSubActivity activity;

	BmpSubMenuClickListener(final BmpSubActivity bmpSubActivity) {
		activity = bmpSubActivity;
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view,
			final int position, final long id) {
		
		Bundle intentBundle;
		Intent intent;
		
		switch (position) {
			case 0:
				intentBundle = new Bundle();
				intent = new Intent();
				intent.setClass(activity, GPSSMSActivity.class);
				// The GPSSMSTYPE value 0 is the only difference from position 4, which sends 1 to
				// the same screen.
				intentBundle.putInt("GPSSMSTYPE", 0);
				intent.putExtras(intentBundle);
				activity.startActivity(intent);
				break;
			case 1:
				try {
					intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Contacts.People.CONTENT_URI);
					intent.setType("vnd.android.cursor.dir/person");
					activity.startActivity(intent);
				} catch (Exception ex) {
					// Any exception from building or starting this intent, such as no activity
					// able to handle it, ends in a long toast instead of leaving the click
					// handler.
					Toast.makeText(activity, "無法啟動電話簿", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				try {
					intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Contacts.People.CONTENT_URI);
					intent.setType("vnd.android.cursor.dir/calls");
					activity.startActivity(intent);
				} catch (Exception ex) {
					Toast.makeText(activity, "無法啟動簡訊", Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				// Position 3 has no try block, so an exception from its launch is not caught in
				// this method.
				intent = new Intent(Intent.ACTION_MAIN);
				intent.setType("vnd.android-dir/mms-sms");
				PendingIntent.getActivity(
						activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				activity.startActivity(intent);
				break;
			case 4:
				intentBundle = new Bundle();
				intent = new Intent();
				intent.setClass(activity, GPSSMSActivity.class);
				intentBundle.putInt("GPSSMSTYPE", 1);
				intent.putExtras(intentBundle);
				activity.startActivity(intent);
				break;
			default:
				break;
		}
	}
}
