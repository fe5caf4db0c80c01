/*
 * Shows a list of bus route categories for the area number passed in the launching intent, and
 * sets the title to match that area. The categories come either from intent extras, along with
 * per-category code and name arrays and counts, or from a string-array resource for the area. Row
 * clicks are handed to CategoryItemClickListener, which receives this activity. A "go home"
 * request, from the options menu or from a child result, is passed back to the caller as a GO_HOME
 * result before the activity finishes.
 */
package com.galvonex.batol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusCategoryActivity extends Activity {

	ListView listView;
	String[] categories;
	/**
	 * Indexed by category position, one row per category; filled only when the extras path is
	 * taken, otherwise left null.
	 */
	String[][] categoryCodes;
	String[][] categoryNames;
	int[] categoryCounts;

	int mode = 0;
	int area = 0;


	int categoryLength = 0;
	int maxLength = 0;

	final String arrayIndexKey = "ARRAY_INDEX";
	/**
	 * Prefix for per-category extras: the codes for category i are read under this prefix plus i,
	 * for example "ARRAYCODE_INDEX0".
	 */
	final String arrayCodeKey = "ARRAYCODE_INDEX";
	final String arrayNameKey = "ARRAYNAME_INDEX";
	boolean fromExtras = false;


	private void findViews() {
		listView = (ListView) findViewById(R.id.buscategory_list);
	}

	private void setupList() {

		Bundle bundle = this.getIntent().getExtras();
		// Area 1, 2 and 3 each pick their own title and fallback resource; KEY_B_GET then decides
		// between extras and that resource.
		this.area = bundle.getInt("KEY_I_AREA");

		if (area == 1) {
			setTitle("選擇台北市路線");
			fromExtras = bundle.getBoolean("KEY_B_GET");
			if (fromExtras) {
				categoryLength = bundle.getInt("KEY_I_CATEGORYLENGTH");
				maxLength = bundle.getInt("KEY_I_MAXLENGTH");
				categories = new String[categoryLength];
				categoryCodes = new String[categoryLength][maxLength];
				categoryNames = new String[categoryLength][maxLength];
				categories = bundle.getStringArray("KEY_SA_CATEGORY");
				// The loop length follows the categories array read from the bundle, not
				// categoryLength, so each bundled category needs matching code and name extras.
				for (int i = 0; i < categories.length; i++) {
					categoryCodes[i] = bundle.getStringArray(arrayCodeKey
							+ i);
					categoryNames[i] = bundle.getStringArray(arrayNameKey
							+ i);
				}
				categoryCounts = bundle.getIntArray("KEY_SA_SATAIONCOUNT");
			} else {
				categories = getResources().getStringArray(
						R.array.buscategory_t_sa);
			}
		} else if (area == 2) {
			setTitle("選擇新北市路線");
			fromExtras = bundle.getBoolean("KEY_B_GET");
			if (fromExtras) {
				categoryLength = bundle.getInt("KEY_I_CATEGORYLENGTH");
				maxLength = bundle.getInt("KEY_I_MAXLENGTH");
				categories = new String[categoryLength];
				categoryCodes = new String[categoryLength][maxLength];
				categoryNames = new String[categoryLength][maxLength];
				categories = bundle.getStringArray("KEY_SA_CATEGORY");
				for (int i = 0; i < categories.length; i++) {
					categoryCodes[i] = bundle.getStringArray(arrayCodeKey
							+ i);
					categoryNames[i] = bundle.getStringArray(arrayNameKey
							+ i);
				}
				categoryCounts = bundle.getIntArray("KEY_SA_SATAIONCOUNT");
			} else {
				categories = getResources().getStringArray(
						R.array.buscategory_nt_sa);
			}

		} else if (area == 3) {
			setTitle("選擇台中市路線");
			fromExtras = bundle.getBoolean("KEY_B_GET");
			if (fromExtras) {
				categoryLength = bundle.getInt("KEY_I_CATEGORYLENGTH");
				maxLength = bundle.getInt("KEY_I_MAXLENGTH");
				categories = new String[categoryLength];
				categoryCodes = new String[categoryLength][maxLength];
				categoryNames = new String[categoryLength][maxLength];
				categories = bundle.getStringArray("KEY_SA_CATEGORY");
				for (int i = 0; i < categories.length; i++) {
					categoryCodes[i] = bundle.getStringArray(arrayCodeKey
							+ i);
					categoryNames[i] = bundle.getStringArray(arrayNameKey
							+ i);
				}
				categoryCounts = bundle.getIntArray("KEY_SA_SATAIONCOUNT");
			} else {
				categories = getResources().getStringArray(
						R.array.buscategory_tc_sa);
			}

		}

		List<String> myList = new ArrayList<String>();
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size and cannot
		// take the insert at position 0.
		myList.addAll(Arrays.asList(categories));
		// A search entry is prepended for every area except New Taipei
		if(area!=2)
		myList.add(0, "搜尋");
		// With the search entry prepended, row positions are shifted by one from the categories
		// array, except in area 2.
		StringListAdapter adapter = new StringListAdapter(this,
				R.layout.mylist, myList);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(new PinchZoomListener());
		listView.setOnItemClickListener(new CategoryItemClickListener(this));

	}

	/**
	 * Only sets the result; each caller follows it with finish() so the flag reaches the previous
	 * activity.
	 */
	private void returnHome() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("GO_HOME", true);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a request-code-0 result carrying GO_HOME true makes this activity pass the flag on
		// to its own caller and close itself.
		if (resultCode == RESULT_OK && requestCode == 0) {
			boolean isGoHome = data.getExtras().getBoolean("GO_HOME");
			if (isGoHome) {
				returnHome();
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.buscategorylist);

		findViews();

		setupList();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Removing ids 0 and 1 before adding keeps repeated preparation from stacking duplicate
		// entries.
		menu.removeItem(0);
		menu.removeItem(1);
		menu.add(0, 0, 0, "回主選單");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {

			returnHome();
			finish();
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forces every visible row to be redrawn each time the activity returns to the foreground.
		listView.invalidateViews();
	}
}
