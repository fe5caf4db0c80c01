/*
 * Submenu that shows five entries through StringListAdapter, with pinch handling and clicks passed
 * to BmpSubMenuClickListener. onResume rebuilds the rows so they reflect current adapter state
 * such as the shared text size.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

public class BmpSubActivity extends Activity {

	List<String> menuItems = Arrays.asList( 
			"1 緊急求救",
			"2 電話簿",
			"3 通話記錄",
			"4 簡訊匣",
			"5 報平安");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlist);

		ListView listView = (ListView) findViewById(R.id.main_list);
		listView.setAdapter(new StringListAdapter(this, R.layout.mylist, menuItems));
		listView.setOnTouchListener(new PinchZoomListener());
		listView.setOnItemClickListener(new BmpSubMenuClickListener(this));
	}
	
	@Override
	public void onResume() {
		super.onResume();

		ListView lv = (ListView) findViewById(R.id.main_list);
		lv.invalidateViews();
	}

}
