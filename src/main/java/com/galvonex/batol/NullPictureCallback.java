/*
 * Picture callback for the banknote activity that ignores the image bytes it is given. It serves
 * capture stages whose data is not needed.
 */
package com.galvonex.batol;

import android.hardware.Camera;

// 空的圖檔取得機制
class NullPictureCallback implements Camera.PictureCallback {

	final BankNoteRcgActivity activity;
	
	NullPictureCallback (BankNoteRcgActivity activity) {
		this.activity = activity;
	}
	
	@Override
	// 什麼事都不做
	public void onPictureTaken(byte[] data, Camera camera) { }
} // ==============
// Class name:       NullPictureCallback 
// ==============
