/*
 * Decodes the saved capture at reduced size, has the activity save a scaled copy, then uploads the
 * file. It posts handler message 0 or 1 to match the result; any other result posts nothing.
 */
package com.galvonex.batol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BankNoteRecognizeThread extends Thread {
	final BankNoteRcgActivity activity;
	
	public BankNoteRecognizeThread (BankNoteRcgActivity activity) {
		super();
		this.activity = activity;
	} // ====== 建構子 ====== //
	
	@Override
	public void run () {
		activity.uploading = true;
		activity.lastResult = activity.snapPath;

		// 上傳圖檔前先縮小圖檔容量
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// Sample size 2 halves each side, so a 3264x2448 photo decodes as 1632x1224.
		ops.inSampleSize = 2;
		Bitmap picture = BitmapFactory.decodeFile (activity.lastResult, ops);

		// 縮小解析度
		activity.saveScaledBitmap (picture, picture.getWidth(), picture.getHeight());
		picture.recycle ();
		
		int recognizeResult = activity.uploadPhoto (activity.lastResult);
		if (recognizeResult == 0) {
			activity.handler.sendEmptyMessage (0);
		} else if (recognizeResult == 1){
			activity.handler.sendEmptyMessage (1);
		}
		activity.uploading = false;
	}
}
