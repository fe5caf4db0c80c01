/*
 * Opens one of three fixed web pages or closes the screen when a row of the announcement list is
 * tapped. BusAnnouncement supplies the isMainMenu gate, openUrl and finish.
 */
package com.galvonex.batol;

import android.view.View;
import android.widget.AdapterView;

class AnnouncementItemClickListener implements AdapterView.OnItemClickListener{
	
	AnnouncementItemClickListener(BusAnnouncement activity){
		
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Taps are ignored until the activity sets isMainMenu.
		if (false == activity.isMainMenu)
			return;
		
		// Rows 0 to 2 open a page and row 4 closes the screen. Row 3 and any other position do
		// nothing.
		switch (position) {
		case 0:
			activity.openUrl("http://its.taipei.gov.tw/atis_index/data/em.aspx");
			break;
		case 1:
			activity.openUrl("http://its.taipei.gov.tw/atis_index/data/tc.aspx");
			break;
		case 2:
			activity.openUrl("http://its.taipei.gov.tw/atis_index/data/tg.aspx");
			break;
		case 3:
			break;
		case 4:
			// Close this screen
			activity.finish();
			break;
		default:
			break;
		}

	}
	
	final BusAnnouncement activity;
}
