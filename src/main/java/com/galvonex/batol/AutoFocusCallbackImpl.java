/*
 * When an autofocus pass started by AutoFocusTask ends, clears the activity's previewReady flag so
 * a new pass can start, then applies any camera parameters queued while it ran.
 */
package com.galvonex.batol;

import android.hardware.Camera;

class AutoFocusCallbackImpl implements Camera.AutoFocusCallback {

	final AutoFocusTask task;
	
	AutoFocusCallbackImpl (AutoFocusTask task) {
		this.task = task;
	}
	
	@Override
	public void onAutoFocus (boolean success, Camera c) {
		task.activity.previewReady = false; // 對焦完成
		if (task.activity.hasPendingParams) {  // 如果有新的參數指定
			task.activity.applyParameters (task.activity.unappliedParams);
			task.activity.hasPendingParams = false;
		}
	}
}
