/*
 * Lets a two-finger pinch resize list text. It counts fingers from touch actions and tracks the
 * distance between the first two pointers. It then scales the static StringListAdapter.textSize by
 * the ratio of new to old distance and redraws the list. It must be set on a ListView, since the
 * view is cast to one. It returns false so the list still handles the events.
 */
package com.galvonex.batol;

import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class PinchZoomListener implements View.OnTouchListener {

	// 用來記錄上一次的觸控點之間的距離
	float lastDistance;
	
	// 用來紀錄觸控點的個數，以便在放開手指後歸零
	private int pointerCount = 0;
	
	// 計算觸控點之間的距離
	private float spacing (MotionEvent event) {
		float x = event.getX (0) - event.getX (1);
		float y = event.getY (0) - event.getY (1);
		return (FloatMath.sqrt (x * x + y * y));
	} // ==============================
	// Method name:           spacing 
	// ==============================
	
	// 縮放清單內文的字體
	private void scaleFontSize (float ratio) {
		StringListAdapter.textSize *= ratio;
	} // ==============================
	// Method name:           scaleFontSize 
	// ==============================
	
	@Override
	public boolean onTouch (View v, MotionEvent event) {
		// Masking removes the pointer index, so a second finger going down or up reaches the
		// POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				pointerCount = 1;
			} break;
			
			case MotionEvent.ACTION_UP: {
				pointerCount = 0;
			} break;
			
			case MotionEvent.ACTION_POINTER_DOWN: {
				lastDistance = spacing (event);
				
				// +1 表示多一支手指接觸
				pointerCount++;
			} break;
			
			case MotionEvent.ACTION_POINTER_UP: {
				// -1 表示有一支手指離開
				pointerCount--;
			} break;
			
			case MotionEvent.ACTION_MOVE: {
				// Scaling needs at least two fingers counted, so a one-finger drag only scrolls
				// the list.
				if (pointerCount >= 2) {
					// 計算觸控點之間距離
					float d = spacing (event);
					
					// 如果距離拉開夠大，則表示放大
					if (d > lastDistance + 1) {
						// Example: a distance going from 100 to 150 multiplies the size by 1.5. A
						// change of 1 pixel or less leaves both the size and lastDistance
						// unchanged.
						scaleFontSize (d / lastDistance);
						lastDistance = d;
					}
					
					// 如果距離減少夠多，則表示縮小
					if (d < lastDistance - 1) {
						scaleFontSize (d / lastDistance);
						lastDistance = d;
					}
					
					((ListView) v).invalidateViews ();
				}
			} break;
		} // =================
		// End of switch 
		// =================
		
		return (false);
	} // ==============================
	// Method name:           onTouch 
	// ==============================
} // ======================
// Class name:      PinchZoomListener implements OnTouchListener 
// ======================
