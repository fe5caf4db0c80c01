/*
 * Once the camera's autofocus finishes, triggers the picture capture on the banknote activity and
 * posts message code 2 to its handler. The success flag is ignored, so a failed focus still
 * captures.
 */
package com.galvonex.batol;

import android.hardware.Camera;

// 處理自動對焦的程式工作，在焦距取得後啟動擷取圖片的工作
public final class BankNoteAutoFocusCallback implements Camera.AutoFocusCallback {
	
	final BankNoteRcgActivity activity;
	
	public BankNoteAutoFocusCallback (BankNoteRcgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		activity.takePicture ();
		activity.handler.sendEmptyMessage (2);
	}
} // ============================================================
// Class name:      BankNoteAutoFocusCallback 
// 處理自動對焦的程式工作，在焦距取得後啟動擷取圖片的工作
// ============================================================
