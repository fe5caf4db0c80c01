package com.galvonex.batol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List rows from R.layout.mylist (a bare TextView). Every row takes the shared text size when it is
 * drawn, so changing textSize and invalidating the list resizes all rows.
 */
public class StringListAdapter extends ArrayAdapter<String> {
	static float textSize = 14;

	public StringListAdapter(Context context, int resource, List<String> items) {
		super(context, resource, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setTextSize(textSize);
		return view;
	}
}
