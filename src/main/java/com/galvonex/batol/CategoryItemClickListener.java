/*
 * Turns a tap in the category list into an intent that opens BusActivity for a result, carrying
 * the chosen category and area. When the activity has fromExtras set, the category's code array,
 * name array and count also travel in the bundle.
 */
package com.galvonex.batol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class CategoryItemClickListener implements AdapterView.OnItemClickListener {

	CategoryItemClickListener(BusCategoryActivity act) {
		activity = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// Outside area 2 the list has an extra first row. Tapping it does nothing, and later rows
		// shift down by one, so row 3 becomes category 2.
		if (activity.area != 2) {
			if (0 == position) {
				return;
			} else {
				position = position - 1;
			}
		}

		Intent intent = new Intent();
		// Set to class scope
		intent.setClass(activity, BusActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("KEY_S_CATEGORY", position);
		bundle.putInt("KEY_I_AREA", activity.area);
		if (activity.fromExtras) {
			bundle.putBoolean("KEY_B_GET", true);
			// Areas 1, 2 and 3 copy the same three entries. Any other area sends only KEY_B_GET
			// set to true.
			if (1 == activity.area) {
				bundle.putStringArray("KEY_SA_BUSCODE",
						activity.categoryCodes[position]);
				bundle.putStringArray("KEY_SA_BUSNAME",
						activity.categoryNames[position]);
				bundle.putInt("KEY_I_SATAIONCOUNT",
						activity.categoryCounts[position]);
			} else if (2 == activity.area) {
				bundle.putStringArray("KEY_SA_BUSCODE",
						activity.categoryCodes[position]);
				bundle.putStringArray("KEY_SA_BUSNAME",
						activity.categoryNames[position]);
				bundle.putInt("KEY_I_SATAIONCOUNT",
						activity.categoryCounts[position]);
			} else if (3 == activity.area) {
				bundle.putStringArray("KEY_SA_BUSCODE",
						activity.categoryCodes[position]);
				bundle.putStringArray("KEY_SA_BUSNAME",
						activity.categoryNames[position]);
				bundle.putInt("KEY_I_SATAIONCOUNT",
						activity.categoryCounts[position]);
			}
		} else {
			bundle.putBoolean("KEY_B_GET", false);
		}
		intent.putExtras(bundle);

		activity.startActivityForResult(intent, 0);
	}

	final BusCategoryActivity activity;
}
