/*
 * Spinner selection handler that copies the chosen label into mode and maps it to a Cloud Vision
 * feature name in labelFeature.
 */
package com.galvonex.batol;

import android.view.View;
import android.widget.AdapterView;

/**
 * The spinner picks the recognition mode and the Cloud Vision feature that goes with it.
 */
class HelpMeSeeModeListener implements AdapterView.OnItemSelectedListener {
	final HelpMeSeeActivity activity;

	HelpMeSeeModeListener(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position indexes spinnerItems, so that array must list the labels in the spinner's own
		// order.
		activity.mode = activity.spinnerItems[position];
		if (activity.mode.equals("文字辨識")) {
			activity.labelFeature = "TEXT_DETECTION";
		} else if (activity.mode.equals("地標辨識")) {
			activity.labelFeature = "LANDMARK_DETECTION";
		} else if (activity.mode.equals("人臉辨識")) {
			activity.labelFeature = "FACE_DETECTION";
		} else {
			// Any label not matched above gets LABEL_DETECTION.
			activity.labelFeature = "LABEL_DETECTION";
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
