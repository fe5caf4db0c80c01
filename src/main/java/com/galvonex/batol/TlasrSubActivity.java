/*
 * Lists several recognition results for the user to choose from, one numbered row each, parsed
 * from the "asr" extra; clicks go to ResultItemClickListener.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public class TlasrSubActivity extends Activity {
	private ArrayList<String> items;
	String asrResult = new String();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlist);
		setTitle("有多筆查詢結果，請選擇：");
		
		ListView lv = (ListView) findViewById(R.id.main_list);
		
		try {
			Bundle bundle = new Bundle();
			bundle = getIntent().getExtras();
			asrResult = bundle.getString("asr");
		} catch (Exception e) {
			// finish only schedules closing; the rest still runs with the empty default, giving
			// the single row "1 ".
			finish();
		}
		
		items = new ArrayList<String>();
		items.clear();
		
		// 解析辨識結果
		String[] outerItems = new String[1];
		String[] innerItems = new String[1];
		int extraInfoPos = -1;
		
		// Example: "a vc1=x 台北 y;foo" gives "vc1=x 台北 y", whose second token yields "1 台北", and
		// "foo", which has one token and yields "2 foo".
		outerItems = asrResult.split(";");
		for (int i = 0; i < outerItems.length; i++) {
			// drop anything before "vc1=", if present
			extraInfoPos = outerItems[i].indexOf("vc1=");
			if (extraInfoPos!=-1) {
				outerItems[i] = outerItems[i].substring(extraInfoPos);
			}
			
			innerItems = outerItems[i].split(" ");
			
			String subItem1 = (i+1) + " ";
			
			if (innerItems.length>=2) {
				subItem1 = subItem1 + innerItems[1];
			} else {
				subItem1 = subItem1 + innerItems[0];
			}
			
			items.add(subItem1);
		}
		
		lv.setAdapter(new StringListAdapter(this, R.layout.mylist, items));
		lv.setOnTouchListener(new PinchZoomListener());
		
		lv.setOnItemClickListener(new ResultItemClickListener(this));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ListView lv = (ListView) findViewById(R.id.main_list);
		// Redraws the visible rows each time the activity returns to the front.
		lv.invalidateViews();
	}
	
}
