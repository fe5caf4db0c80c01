/*
 * Freezes the magnifier while a finger is down: a press runs the activity's freezeFrame task, and
 * a release or cancel removes any pending autofocus post and unfreezes the view.
 */
package com.galvonex.batol;

import android.view.MotionEvent;
import android.view.View;

class MagnifierTouchListener implements View.OnTouchListener {
	
	final VideoMagnifierActivity activity;
	
	MagnifierTouchListener (VideoMagnifierActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean result = true;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.freezeFrame.run();
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activity.preview.removeCallbacks (activity.autoFocus);
			activity.setFrozen(false);
			break;
			
		default:
			// Returning false for other actions, such as moves, leaves them to the view's own
			// handling.
			result = false;
			break;
		}
		
		return result;
	} // ==============================
	// Method name:           onTouch 
	// ==============================

} // ======================
// Class name:      MagnifierTouchListener 
// 用來取得螢幕的觸控動作，並對動作進行解碼與反應
// ======================
