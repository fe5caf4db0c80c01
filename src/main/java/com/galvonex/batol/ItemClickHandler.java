package com.galvonex.batol;

import android.content.Intent;
import android.net.Uri;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * Rows 0-2 start the phone's dialler, alarm clock and the social app's page; row 3 reports which
 * TalkBack part is installed, or opens TalkBack's store page when neither is.
 */
class ItemClickHandler implements AdapterView.OnItemClickListener
{
	final AppActivity activity;
	
	ItemClickHandler(AppActivity activity)
	{
		this.activity=activity;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = null;
		switch (position) {
		case 0:
			intent = new Intent(Intent.ACTION_DIAL);
			break;
		case 1:
			intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
			break;
		case 2:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"));
			break;
		case 3:
			if (activity.isPackageInstalled(activity.talkbackPackage)) {
				activity.showDialog(1);
			} else if (activity.isPackageInstalled(activity.preferencesPackage)) {
				activity.showDialog(2);
			} else {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + activity.talkbackPackage));
			}
			break;
		}
		if (intent != null) {
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(activity, "無法啟動", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
