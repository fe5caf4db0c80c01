/*
 * Maps utility menu positions to actions. 0 to 3 build time, date, battery and app information. 4
 * and 5 set the shared list text size to 40 or 14 and close the activity. 6 clears preferences and
 * shows a logged-out message, and 7 closes the activity.
 */
package com.galvonex.batol;

import android.view.View;
import android.widget.AdapterView;

class UtlMenuClickListener implements AdapterView.OnItemClickListener {

	final UtlActivity activity;
	
	UtlMenuClickListener (UtlActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
			// 報時
			case 0: 
				activity.buildTimeInfo();
				break;
			
			// 日期
			case 1: 
				activity.buildDateInfo();
				break;
			
			// 電池電量
			case 2: 
				activity.showBatteryInfo();
				break;
			
			case 3: 
				activity.buildAppInfo();
				break;
			
			// 系統外觀
			case 4: 
				StringListAdapter.textSize = 40.0f;
				activity.finish();
				break;
			
			case 5: 
				StringListAdapter.textSize = 14.0f;
				activity.finish();
				break;
			
			case 6: 
				activity.clearPreferences ();
				activity.showMessage ("提示", "已登出!");
				break;
			
			case 7: 
				activity.finish ();
				break;
		}
	}
}
